/*
 * A richer book cell that adds a halo, a number-in-cycle label, cycle or series text, a progress
 * bar, a read icon and a menu button. The menu button reports to the listener's onBookMenuOpen.
 * setCover shows a background shape at once, then loads the cover, blurring it according to read
 * state and masking it to that shape. refreshBook also redraws the cover, because the blur depends
 * on read and download state that a refresh can change. setProgress adds a fractional value for
 * the progress view on top of the base page label.
 */
package com.torbetia.alexandrov.library.adapters.holders.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.BookListAdapter;
import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.utils.BookUtils;
import com.torbetia.alexandrov.library.widget.ProgressView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class BookViewHolderV1 extends BookViewHolder {

    protected View vHalo;
    protected TextView tvNumberInCycle;
    protected TextView tvCycle;
    protected ProgressView vProgress;
    protected ImageView ivRead;
    protected ImageView ivMenu;

    public BookViewHolderV1(View v, final BookListAdapter adapter) {
        super(v, adapter);

        vHalo = v.findViewById(R.id.v_halo);

        tvNumberInCycle = v.findViewById(R.id.tv_number_in_cycle);
        tvCycle = v.findViewById(R.id.tv_cycle);

        vProgress = v.findViewById(R.id.v_progress);

        ivRead = v.findViewById(R.id.iv_read);
        ivMenu = v.findViewById(R.id.iv_menu);

        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != m_listener)
                    m_listener.onBookMenuOpen(ivMenu, BookViewHolderV1.this);
            }
        });
    }

    @Override
    public void refreshBook(BookInfo bookInfo) {
        super.refreshBook(bookInfo);

        setCover(ivRead.getContext());
    }

    @Override
    public void setContent(final Context context, BookInfo bookInfo, int width) {
        super.setContent(context, bookInfo, width);

        tvNumberInCycle.setText(String.valueOf(m_bookInfo.cycleNumber));
        tvAuthors.setText(m_bookInfo.authors);
        // Checked for null because the layout may lack this view. An empty cycle name falls back
        // to the series text.
        if (null != tvCycle) {
            if (!m_bookInfo.cycle.isEmpty())
                tvCycle.setText(m_bookInfo.cycle);
            else
                tvCycle.setText(m_bookInfo.series);
        }
    }

    @Override
    protected void push(Context context) {
        // Do nothing in V1
    }

    @Override
    protected void setCover(final Context context) {
        // Shown first as a placeholder and used again below as the mask shape for the loaded
        // cover.
        ivCover.setImageResource(R.drawable.item_v1_image_background);

        boolean blur = false;

        // When MarkRead is set, a downloaded book is always blurred, while one that is not
        // downloaded is blurred only if it is marked read. Without MarkRead there is no blur.
        if (!BookUtils.isBookDownloaded(m_bookInfo)) {
            if (m_bookViewflags.is(BookViewFlags.F.MarkRead) &&
                    m_bookInfo.isRead())
                blur = true;
        } else if (m_bookViewflags.is(BookViewFlags.F.MarkRead))
            blur = true;

        BookUtils.loadBookCover(context, m_bookInfo, ivCover, true, blur, new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Bitmap cover = null;

                try {
                    // A fresh bitmap of the cover's size receives the shape first. SRC_IN then
                    // draws cover pixels only where the shape is opaque, clipping the cover to the
                    // shape's outline.
                    cover = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

                    Canvas canvas = new Canvas(cover);
                    Paint paint = new Paint();

                    Drawable shape = context.getResources().getDrawable(R.drawable.item_v1_image_background);
                    shape.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    shape.draw(canvas);

                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(bitmap, 0, 0, paint);
                } catch (OutOfMemoryError e) {
                    // If there is not enough memory for the copy, the unmasked bitmap is shown
                    // instead of no cover.
                    cover = bitmap;
                }

                ivCover.setImageBitmap(cover);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });
    }

    @Override
    protected void setFlags() {
        // INVISIBLE rather than GONE keeps each overlay's space, so cells keep the same layout
        // whichever flags are set.
        vHalo.setVisibility(m_bookInfo.isGold() ? View.VISIBLE : View.INVISIBLE);
        ivNew.setVisibility(m_bookViewflags.is(BookViewFlags.F.New) ? View.VISIBLE : View.INVISIBLE);
        tvNumberInCycle.setVisibility(m_bookViewflags.is(BookViewFlags.F.ShowCycleNumber) ? View.VISIBLE : View.INVISIBLE);
        if (m_bookViewflags.is(BookViewFlags.F.ShowMenu))
            ivMenu.setVisibility(View.VISIBLE);
        else
            ivMenu.setVisibility(View.INVISIBLE);
        // A book marked read shows the read icon in place of progress. An unread one shows
        // progress only if it is downloaded. Without MarkRead both are hidden.
        if (m_bookViewflags.is(BookViewFlags.F.MarkRead)) {
            if (m_bookInfo.isRead()) {
                vProgress.setVisibility(View.INVISIBLE);
                ivRead.setVisibility(View.VISIBLE);
            } else {
                vProgress.setVisibility(BookUtils.isBookDownloaded(m_bookInfo) ? View.VISIBLE : View.INVISIBLE);
                ivRead.setVisibility(View.INVISIBLE);
            }
        } else {
            vProgress.setVisibility(View.INVISIBLE);
            ivRead.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void setProgress(Book book) {
        super.setProgress(book);

        float progressValue = 0.0f;

        if (null != book)
            progressValue = (float) (book.getPageNumber(book.getStartOffset()) + 1) / book.getPagesCount();

        vProgress.setValue(progressValue);
    }

}
