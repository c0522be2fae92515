/*
 * Shows a three-tab bookshelf: books being read, cycles being read, and read books. On creation it
 * adds the tabs with zero counts, chooses the fragment types and asks DataService to run a
 * ReadAllBooks task; the ReadAllBooks event later passes the loaded books to setBookList.
 * updateFragmentBookLists sorts each book of m_bookInfos into the three per-tab lists by its read
 * state and refreshes the tab counts. The sort type and the show-cycles setting decide which
 * fragment type each tab uses, and they are reapplied after a sort or when that flag is toggled.
 */
package com.torbetia.alexandrov.stalk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

import com.torbetia.alexandrov.library.activities.TabBooksListActivity;
import com.torbetia.alexandrov.library.adapters.holders.book.BookViewFlags;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.content.SortType;
import com.torbetia.alexandrov.library.events.BookInfoEvent;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.tasks.data.DataTaskData;
import com.torbetia.alexandrov.library.utils.BookUtils;
import com.torbetia.alexandrov.stalk.R;
import com.torbetia.alexandrov.stalk.StalkerBookApplication;
import com.torbetia.alexandrov.stalk.content.SettingsManager;
import com.torbetia.alexandrov.stalk.services.DataService;

public class BookshelfActivity extends TabBooksListActivity {
    public BookshelfActivity() {
        // The 3 matches the three tabs added in onCreate and the per-tab lists indexed 0 to 2 in
        // updateFragmentBookLists.
        super(3, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each tab starts with a count of 0, and updateFragmentBookLists sets the real counts.
        m_tabLayout.addTab(m_tabLayout.newTab().setText(getString(R.string.tab_reading_book, 0)));
        m_tabLayout.addTab(m_tabLayout.newTab().setText(getString(R.string.tab_reading_cycle, 0)));
        m_tabLayout.addTab(m_tabLayout.newTab().setText(getString(R.string.tab_read, 0)));

        setFragmentTypes();
        showListFragment(ListFragment.FragmentType.Book);

        // Loading runs in the background service, and the result comes back through onEvent as a
        // ReadAllBooks event.
        Intent intent = new Intent(BookshelfActivity.this, DataService.class);

        DataTaskData data = new DataTaskData(DataTaskData.TaskType.ReadAllBooks);
        intent.putExtra("data_task_data", data);
        startService(intent);
    }

    @Override
    public void onEvent(Event event) {
        switch (event.getTaskType()) {
            // A ReadAllBooks event is cast to BookInfoEvent for its book list, and any other task
            // type goes only to the base handler.
            case ReadAllBooks: setBookList(((BookInfoEvent)event).getBookInfos());
                break;
        }

        // Runs for every event, so for ReadAllBooks the base class sees it after the list has been
        // set.
        super.onEvent(event);
    }

    @Override
    public BookViewFlags fillViewFlags(ListFragment fragment, @Nullable BookInfo bookInfo, BookViewFlags viewFlags) {
        viewFlags = super.fillViewFlags(fragment, bookInfo, viewFlags);
        // The cycle is shown on every bookshelf item, on top of whatever flags the base class set.
        viewFlags.set(BookViewFlags.F.ShowCycle);

        return viewFlags;
    }

    @Override
    @StringRes
    protected int getTitleResId() {
        return R.string.title_bookshelf;
    }

    @Override
    @IdRes
    protected int getFragmentContainerResId() {
        return R.id.pager;
    }

    @Override
    protected ViewGroup inflatePopupMenu() {
        ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.popup_menu_bookshelf, null);

        // The show-cycles control appears only on the read tab (position 2) and not in author
        // sort, because setFragmentTypes ignores that setting when sorting by author.
        if (m_sortType == SortType.Author || m_tabLayout.getSelectedTabPosition() != 2) {
            viewGroup.findViewById(R.id.v_separator).setVisibility(View.GONE);
            viewGroup.findViewById(R.id.fc_show_cycles).setVisibility(View.GONE);
        }

        return viewGroup;
    }

    @Override
    protected void onClickControlFlag(String flag) {
        // Only the show-cycles flag changes the tab layout, and other flags are left alone here.
        if (LibrarySettingsManager.SETTINGS_NAME_SHOW_CYCLES_BOOKSHELF.equals(flag)) {
            setFragmentTypes();
        }
    }

    @Override
    protected void sort() {
        setFragmentTypes();
    }

    @Override
    protected boolean updateFragmentBookLists(BookInfo bookInfo) {
        // Rules kept: a read book is only in list 2, a book being read is in lists 0 and 1 but not
        // 2, and any other book is in none; returns true if any list gained or lost a book.
        boolean isDataChanged = false;

        for (BookInfo book : m_bookInfos) {
            // Read state is checked first, so a read book goes to the read tab even if
            // isBookReading would also hold for it.
            if (book.isRead()) {
                if (m_arrayBookInfos[0].remove(book)) {
                    isDataChanged = true;
                }

                if (m_arrayBookInfos[1].remove(book)) {
                    isDataChanged = true;
                }

                // The contains check stops a book from being added twice when this runs again.
                if (!m_arrayBookInfos[2].contains(book)) {
                    m_arrayBookInfos[2].add(book);
                    isDataChanged = true;
                }
            } else if (BookUtils.isBookReading(book)) {
                if (!m_arrayBookInfos[0].contains(book)) {
                    m_arrayBookInfos[0].add(book);
                    isDataChanged = true;
                }

                if (!m_arrayBookInfos[1].contains(book)) {
                    m_arrayBookInfos[1].add(book);
                    isDataChanged = true;
                }

                if (m_arrayBookInfos[2].remove(book)) {
                    isDataChanged = true;
                }
            } else {
                if (m_arrayBookInfos[0].remove(book)) {
                    isDataChanged = true;
                }

                if (m_arrayBookInfos[1].remove(book)) {
                    isDataChanged = true;
                }

                if (m_arrayBookInfos[2].remove(book)) {
                    isDataChanged = true;
                }
            }
        }

        TabLayout.Tab tab = m_tabLayout.getTabAt(0);
        tab.setText(getString(R.string.tab_reading_book, m_arrayBookInfos[0].size()));

        tab = m_tabLayout.getTabAt(1);
        // The second tab counts cycles through getCycleNumber, not books, so three books from one
        // cycle show 1.
        tab.setText(getString(R.string.tab_reading_cycle, m_arrayBookInfos[1].getCycleNumber()));

        tab = m_tabLayout.getTabAt(2);
        tab.setText(getString(R.string.tab_read, m_arrayBookInfos[2].size()));

        return isDataChanged;
    }

    protected void setFragmentTypes() {
        // In author sort the first and third tabs group by author and the middle tab shows cycles,
        // whatever the show-cycles setting is.
        if (m_sortType == SortType.Author) {
            m_pagerAdapter.setFragmentTypes(new ListFragment.FragmentType[] {ListFragment.FragmentType.Author,
                    ListFragment.FragmentType.Cycle, ListFragment.FragmentType.Author});
        }
        else {
            SettingsManager settingsManager = ((SettingsManager) StalkerBookApplication.getInstance().getSettingsManager());

            // The setting changes only the third (read) tab, showing it as cycles when true and as
            // books when false.
            if ((Boolean) settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_SHOW_CYCLES_BOOKSHELF)) {
                m_pagerAdapter.setFragmentTypes(new ListFragment.FragmentType[] {ListFragment.FragmentType.Book,
                        ListFragment.FragmentType.Cycle, ListFragment.FragmentType.Cycle});
            } else {
                m_pagerAdapter.setFragmentTypes(new ListFragment.FragmentType[] {ListFragment.FragmentType.Book,
                        ListFragment.FragmentType.Cycle, ListFragment.FragmentType.Book});
            }
        }
    }
}
