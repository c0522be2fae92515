/*
 * Shows one named cycle of books as a collapsible row. setContent writes the cycle name into a
 * scrolling title, hands the cycle's books to m_adapter and collapses the list. A tap on the row
 * briefly shows a pushed colour and toggles the book list. The base constructor wires the views
 * and the click handler but leaves m_adapter unset, so a subclass constructor must assign it
 * before setContent or refreshBook runs. Whether the row is expanded is held only in the
 * visibility of llBooks, not in a field.
 */
package com.torbetia.alexandrov.library.adapters.holders.cycle;

import android.graphics.Typeface;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbetia.alexandrov.library.LibraryDefines;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.LibraryAdapter;
import com.torbetia.alexandrov.library.adapters.holders.LibraryViewHolder;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.utils.WidgetUtils;

public class CycleViewHolder extends LibraryViewHolder {

    /**
     * Groups books under a cycle name. Equality, hash and ordering all use the name alone, so two
     * Cycle objects with the same name count as the same key in a set or map, whatever books each
     * holds.
     */
    public static class Cycle implements Comparable<Object> {

        public String   name;
        public BookInfoArray bookInfos = new BookInfoArray();

        public Cycle(String name)
        {
            this.name = name;
        }

        @Override
        public boolean equals(Object other) {

            boolean result = false;

            if (other instanceof Cycle) {
                Cycle that = (Cycle) other;

                result = this.name.equals(that.name);
            }
            return result;
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public int compareTo(@NonNull Object o)
        {
            // The argument is cast without a check, so comparing with anything but a Cycle throws
            // ClassCastException. The order is the case-sensitive String order of the names.
            return this.name.compareTo(((Cycle) o).name);
        }
    }

    private Cycle m_cycle;

    /**
     * Assigned by the subclass constructors after super returns, so it is null for the whole of
     * this constructor.
     */
    protected LibraryAdapter m_adapter;

    private LinearLayout llItem;
    private TextView tvName;
    private ImageView ivArrow;
    private LinearLayout llBooks;

    public CycleViewHolder( ListFragment fragment,
                            View view,
                            Typeface typeface,
                            ListFragment.IBookListListener listener)
    {
        super(view);

        llItem = view.findViewById(R.id.ll_item);
        tvName = view.findViewById(R.id.tv_name);
        ivArrow = view.findViewById(R.id.iv_arrow);
        llBooks = view.findViewById(R.id.ll_books);

        tvName.setTypeface(typeface);

        // Read once, before any tap, so the delayed restore always returns the row to its original
        // colour, even after several quick taps.
        final int colorBack = WidgetUtils.getBackgroundColor(llItem);

        llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //  The click effect.
                llItem.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.itemBackPushedV0));
                // The Handler binds to the looper of the thread that runs the click, which is the
                // UI thread. The posted runnable puts the colour back after TIME_PUSH_DISPLAY_MS.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        llItem.setBackgroundColor(colorBack);
                    }
                }, LibraryDefines.TIME_PUSH_DISPLAY_MS);

                // The choice depends only on the current visibility of the books container:
                // VISIBLE collapses it, and any other state expands it.
                if (isExpanded())
                    collapseBookList();
                else
                    expandBookList();
            }
        });
    }

    @Override
    public void refreshBook(BookInfo book)
    {
        // Goes to whichever adapter the subclass installed.
        m_adapter.refreshBook(book);
    }

    public void setContent(Cycle cycle)
    {
        m_cycle = cycle;

        tvName.setText(m_cycle.name);
        // A marquee needs single-line text and a selected view; a repeat limit of -1 makes it
        // scroll without end, and setSelected(true) is what starts the scrolling.
        tvName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tvName.setSingleLine(true);
        tvName.setMarqueeRepeatLimit(-1);
        tvName.setSelected(true);

        m_adapter.setBooks(m_cycle.bookInfos);

        // Holders are reused for other rows, so every bind starts collapsed, whatever state the
        // previous cycle was left in.
        collapseBookList();
    }

    private boolean isExpanded()
    {
        // INVISIBLE counts as collapsed here, the same as GONE.
        return (llBooks.getVisibility() == View.VISIBLE);
    }

    private void expandBookList()
    {
        ivArrow.setImageResource(R.drawable.ic_keyboard_arrow_down_white_36dp);

        llBooks.setVisibility(View.VISIBLE);
    }

    private void collapseBookList()
    {
        llBooks.setVisibility(View.GONE);

        ivArrow.setImageResource(R.drawable.ic_keyboard_arrow_right_white_36dp);
    }
}
