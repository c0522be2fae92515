/*
 * Pages a book for a ViewPager, creating one PageFragment per position, with one position more
 * than the book's page count.
 */
package com.torbetia.alexandrov.library.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.torbetia.alexandrov.library.fragments.read.PageFragment;
import com.torbetia.alexandrov.library.model.Book;

public class ReadPagesAdapter extends FragmentStatePagerAdapter {

    private Book m_book;
    private boolean m_refreshPages = true;

    public ReadPagesAdapter(FragmentManager fm, Book book) {
        super(fm);
        m_book = book;
    }

    @Override
    public int getCount() {
        return m_book.getPagesCount() + 1;
    }

    @Override
    public Fragment getItem(int position) {
        // Only the position is passed; the fragment gets no reference to the book from here.
        return PageFragment.newInstance(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged recreate every page. The flag from the last
        // refresh call, true by default, keeps deciding this for later notifications too.
        return m_refreshPages ? POSITION_NONE : POSITION_UNCHANGED;
    }

    public void refresh(Book book, boolean refreshPages) {
        this.m_book = book;
        this.m_refreshPages = refreshPages;
        notifyDataSetChanged();
    }


}
