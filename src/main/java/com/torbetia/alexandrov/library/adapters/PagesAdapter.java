/*
 * Supplies one PageFragment per position to a ViewPager, with one more position than the book
 * reports pages, and uses the Book only for that count. refresh swaps the book and chooses whether
 * existing page fragments are rebuilt.
 */
package com.torbetia.alexandrov.library.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.torbetia.alexandrov.library.fragments.read.PageFragment;
import com.torbetia.alexandrov.library.model.Book;

public class PagesAdapter extends FragmentStatePagerAdapter {

    private Book m_book;
    private boolean m_refreshPages = true;

    public PagesAdapter(FragmentManager fm, Book book) {
        super(fm);
        m_book = book;
    }

    @Override
    public int getCount() {
        return m_book.getPagesCount()+1;
    }

    @Override
    public Fragment getItem(int position) {
        return PageFragment.newInstance(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
        // while POSITION_UNCHANGED keeps the current fragments.
        return m_refreshPages ? POSITION_NONE : POSITION_UNCHANGED;
    }

    public void refresh(Book book, boolean refreshPages) {
        m_book = book;
        m_refreshPages = refreshPages;
        notifyDataSetChanged();
    }
}
