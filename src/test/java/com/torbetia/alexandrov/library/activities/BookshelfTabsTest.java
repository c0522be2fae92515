/*
 * Tests the bookshelf screen over the catalogue from BookListsTest. Before the screen opens,
 * Дорога на север is marked read, North Zone is left alone, and the remaining books get file names
 * and open times. Those books are the ones the reading tab counts. The screen is reached by
 * command 4 through MainActivity, and its tabs, popup toggles and kept sort are checked. The popup
 * and title helpers are the ones from BookListsTest.
 */
package com.torbetia.alexandrov.library.activities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.torbetia.alexandrov.AppHost;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.content.SortType;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.stalk.R;
import com.torbetia.alexandrov.stalk.content.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/**
 * Bookshelf (job 6): books being read and read books in their tabs with counts, the sort kept in
 * the settings, and the popup's show-cycles and show-progress toggles.
 */
@RunWith(RobolectricTestRunner.class)
public class BookshelfTabsTest {
    private final AppHost m_host = new AppHost();
    private BookshelfActivity m_shelf;

    @Before
    public void setUp() throws Exception {
        AppHost.serve(new File("target/test-firebase/bookshelf"));
        BookListsTest.downloadCatalogue(m_host);
        // two downloaded books, the later opened one first; one read book
        BookInfoDbHelper helper = new BookInfoDbHelper();
        for (BookInfo bookInfo : helper.getAllBooks()) {
            // setRead puts this book in the read tab.
            if (bookInfo.title.equals("Дорога на север"))
                bookInfo.setRead();
            else if (!bookInfo.title.equals("North Zone")) {
                bookInfo.fileCover = bookInfo.title + ".png";
                bookInfo.fileText = bookInfo.title + ".txt";
                // Setting both files gives the book the state of a downloaded one; the larger open
                // time, 2000 against 1000, puts Тихий вечер first in the reading tab.
                bookInfo.opened = bookInfo.title.equals("Тихий вечер") ? 2000 : 1000;
            }
            // Every entry is written back, changed or not.
            helper.set(bookInfo);
        }
        m_shelf = (BookshelfActivity) BookListsTest.open(m_host, 4);
    }

    @Test
    public void bookshelfSortsBooksIntoReadingAndRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the book without a cycle counts as a cycle of its own
        assertEquals(Arrays.asList(app.getString(R.string.tab_reading_book, 2), app.getString(R.string.tab_reading_cycle, 2),
                app.getString(R.string.tab_read, 1)), Arrays.asList(tab(0), tab(1), tab(2)));
        assertEquals(Arrays.asList("Тихий вечер", "Старый бункер"), BookListsTest.titles(m_shelf, 0));
        // read books, by cycle
        assertEquals(Arrays.asList(), BookListsTest.titles(m_shelf, 2));
        assertEquals(Arrays.asList("Пограничье"), AppHost.texts(m_shelf.m_pagerAdapter.getFragment(2).getView()));
    }

    @Test
    public void popupTogglesAndTheKeptSort() throws Exception {
        // progress toggles on the reading tab; cycles toggle on the read tab only
        assertEquals(View.VISIBLE, m_shelf.m_pagerAdapter.getFragment(0).getView().findViewById(R.id.v_progress).getVisibility());
        // Toggling show-progress off hides each row's progress view but keeps its space
        // (INVISIBLE).
        ViewGroup menu = BookListsTest.popup(m_host, m_shelf, null, LibrarySettingsManager.SETTINGS_NAME_SHOW_PROGRESS_BOOKSHELF);
        // On the reading tab, the cycles toggle is GONE from the popup.
        assertEquals(View.GONE, menu.findViewById(R.id.fc_show_cycles).getVisibility());
        assertEquals(View.INVISIBLE, m_shelf.m_pagerAdapter.getFragment(0).getView().findViewById(R.id.v_progress).getVisibility());
        m_shelf.m_tabLayout.getTabAt(2).select();
        // On the read tab, turning cycles off lists the read book itself, and the progress toggle
        // is GONE instead.
        menu = BookListsTest.popup(m_host, m_shelf, null, LibrarySettingsManager.SETTINGS_NAME_SHOW_CYCLES_BOOKSHELF);
        assertEquals(View.GONE, menu.findViewById(R.id.fc_show_progress).getVisibility());
        assertEquals(Arrays.asList("Дорога на север"), BookListsTest.titles(m_shelf, 2));

        // the sort is kept for the next visit
        m_shelf.m_tabLayout.getTabAt(0).select();
        BookListsTest.popup(m_host, m_shelf, SortType.Title, null);
        // A title sort reverses the open-time order of the reading tab.
        assertEquals(Arrays.asList("Старый бункер", "Тихий вечер"), BookListsTest.titles(m_shelf, 0));
        m_shelf.findViewById(R.id.di_library).performClick();
        // Leaves for the library through the side panel and comes back through the library's own
        // bookshelf entry, so a new bookshelf activity is built.
        m_host.rest().findViewById(R.id.di_bookshelf).performClick();
        m_shelf = (BookshelfActivity) m_host.rest();
        // The cast makes assertEquals compare objects, so the boxed int from toInt is matched
        // against the stored setting value.
        assertEquals((Object) SortType.Title.toInt(), LibraryApplication.getInstance().getSettingsManager().get("sort_bookshelf"));
        assertEquals(Arrays.asList("Старый бункер", "Тихий вечер"), BookListsTest.titles(m_shelf, 0));
    }

    private String tab(int position) {
        // Tab captions carry the counts formatted from the tab string resources.
        return m_shelf.m_tabLayout.getTabAt(position).getText().toString();
    }
}
