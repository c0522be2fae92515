package com.torbetia.alexandrov.library.activities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.torbetia.alexandrov.AppHost;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.content.SortType;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.tasks.data.DataTaskData;
import com.torbetia.alexandrov.library.widget.control.SortControl;
import com.torbetia.alexandrov.stalk.R;
import com.torbetia.alexandrov.stalk.activities.MainActivity;
import com.torbetia.alexandrov.stalk.services.DataService;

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

    @Test
    public void bookshelfSortsBooksIntoReadingAndRead() throws Exception {
        AppHost.serve(new File("target/test-firebase/bookshelf"));
        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, DataService.class)
                .putExtra("data_task_data", new DataTaskData(DataTaskData.TaskType.DownloadAppInfo)));
        m_host.rest();
        // two downloaded books, the later opened one first; one read book
        BookInfoDbHelper helper = new BookInfoDbHelper();
        for (BookInfo bookInfo : helper.getAllBooks()) {
            if (bookInfo.title.equals("Дорога на север"))
                bookInfo.setRead();
            else {
                bookInfo.fileCover = bookInfo.title + ".png";
                bookInfo.fileText = bookInfo.title + ".txt";
                bookInfo.opened = bookInfo.title.equals("Тихий вечер") ? 2000 : 1000;
            }
            helper.set(bookInfo);
        }

        m_host.start(MainActivity.getStartIntent(app, 4), null, -1);
        BookshelfActivity shelf = (BookshelfActivity) m_host.rest();
        // the book without a cycle counts as a cycle of its own
        assertEquals(Arrays.asList(app.getString(R.string.tab_reading_book, 2), app.getString(R.string.tab_reading_cycle, 2),
                app.getString(R.string.tab_read, 1)), Arrays.asList(tab(shelf, 0), tab(shelf, 1), tab(shelf, 2)));
        assertEquals(Arrays.asList("Тихий вечер", "Старый бункер"), BookListsTest.titles(shelf, 0));
        assertEquals(View.VISIBLE, shelf.m_pagerAdapter.getFragment(0).getView().findViewById(R.id.v_progress).getVisibility());
        // read books, by cycle
        assertEquals(Arrays.asList(), BookListsTest.titles(shelf, 2));
        assertEquals(Arrays.asList("Пограничье"), AppHost.texts(shelf.m_pagerAdapter.getFragment(2).getView()));

        // progress toggles on the reading tab; cycles toggle on the read tab only
        ViewGroup menu = BookListsTest.popup(m_host, shelf, null, LibrarySettingsManager.SETTINGS_NAME_SHOW_PROGRESS_BOOKSHELF);
        assertEquals(View.GONE, menu.findViewById(R.id.fc_show_cycles).getVisibility());
        assertEquals(View.INVISIBLE, shelf.m_pagerAdapter.getFragment(0).getView().findViewById(R.id.v_progress).getVisibility());
        shelf.m_tabLayout.getTabAt(2).select();
        menu = BookListsTest.popup(m_host, shelf, null, LibrarySettingsManager.SETTINGS_NAME_SHOW_CYCLES_BOOKSHELF);
        assertEquals(View.GONE, menu.findViewById(R.id.fc_show_progress).getVisibility());
        assertEquals(Arrays.asList("Дорога на север"), BookListsTest.titles(shelf, 2));

        // the sort is kept for the next visit
        shelf.m_tabLayout.getTabAt(0).select();
        BookListsTest.popup(m_host, shelf, SortType.Title, null);
        assertEquals(Arrays.asList("Старый бункер", "Тихий вечер"), BookListsTest.titles(shelf, 0));
        shelf.findViewById(R.id.di_library).performClick();
        m_host.rest().findViewById(R.id.di_bookshelf).performClick();
        shelf = (BookshelfActivity) m_host.rest();
        assertEquals((Object) SortType.Title.toInt(), LibraryApplication.getInstance().getSettingsManager().get("sort_bookshelf"));
        assertEquals(Arrays.asList("Старый бункер", "Тихий вечер"), BookListsTest.titles(shelf, 0));
    }

    private static String tab(BookshelfActivity shelf, int position) {
        return shelf.m_tabLayout.getTabAt(position).getText().toString();
    }
}
