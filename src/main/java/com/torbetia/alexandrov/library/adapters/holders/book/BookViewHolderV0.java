/*
 * A plain book cell with a background flash on press. Authors are shown through a label format.
 * The cover is loaded with no blur and no custom target. A "new" badge and a check mark on the
 * title reflect the adapter's flags. The item's original background colour is captured at
 * construction so push can restore it.
 */
package com.torbetia.alexandrov.library.adapters.holders.book;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.torbetia.alexandrov.library.LibraryDefines;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.BookListAdapter;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.utils.BookUtils;
import com.torbetia.alexandrov.library.utils.WidgetUtils;

public class BookViewHolderV0 extends BookViewHolder {

    protected int m_colorBack = 0;

    public BookViewHolderV0(View v, final BookListAdapter adapter) {
        super(v, adapter);

        // Read once before any press, so the colour captured is the resting one and not the pushed
        // tint.
        m_colorBack = WidgetUtils.getBackgroundColor(flItem);
    }

    @Override
    public void setContent(final Context context, BookInfo bookInfo, int width) {
        super.setContent(context, bookInfo, width);

        String format = context.getResources().getString(R.string.format_author_label);
        tvAuthors.setText(String.format(format, m_bookInfo.authors));
    }

    @Override
    protected void setCover(final Context context) {
        BookUtils.loadBookCover(context, m_bookInfo, ivCover, true, false, null);
    }

    @Override
    protected void setFlags() {
        ivNew.setVisibility(m_bookViewflags.is(BookViewFlags.F.New) ? View.VISIBLE : View.GONE);
        // The check mark needs both the MarkRead flag and a downloaded book. Otherwise all
        // compound drawables are cleared, which also removes a mark left by a recycled binding.
        if (m_bookViewflags.is(BookViewFlags.F.MarkRead) && BookUtils.isBookDownloaded(m_bookInfo))
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
        else
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    @Override
    protected void push(final Context context) {
        flItem.setBackgroundColor(ContextCompat.getColor(context, R.color.itemBackPushedV0));
        // Created inside the click callback, so it posts to the UI thread's looper. The background
        // is put back after TIME_PUSH_DISPLAY_MS.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                flItem.setBackgroundColor(m_colorBack);
            }
        }, LibraryDefines.TIME_PUSH_DISPLAY_MS);
    }

}
