package com.torbetia.alexandrov.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbetia.alexandrov.AppHost;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.content.SortType;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.tasks.data.DataTaskData;
import com.torbetia.alexandrov.library.widget.control.CheckControl;
import com.torbetia.alexandrov.library.widget.control.SortControl;
import com.torbetia.alexandrov.stalk.R;
import com.torbetia.alexandrov.stalk.activities.FanficsActivity;
import com.torbetia.alexandrov.stalk.activities.LibraryActivity;
import com.torbetia.alexandrov.stalk.activities.MainActivity;
import com.torbetia.alexandrov.stalk.services.DataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Library and fanfics (jobs 4, 5) over the catalogue that the startup downloads: tabs, search,
 * sort, read marks, hide-read, download-all, and the "new" marks that leaving a list clears.
 */
@RunWith(RobolectricTestRunner.class)
public class BookListsTest {
    private final AppHost m_host = new AppHost();

    @Test
    public void libraryAndFanficsListTheCatalogue() throws Exception {
        AppHost.serve(new File("target/test-firebase/lists"));
        Application app = RuntimeEnvironment.getApplication();
        // the catalogue download that AppAdminActivity starts, then its hand-over to the library
        app.startService(new Intent(app, DataService.class)
                .putExtra("data_task_data", new DataTaskData(DataTaskData.TaskType.DownloadAppInfo)));
        m_host.rest();
        // Robolectric's regex drops non-Latin letters where Android's keeps them: title search
        // is checked on a Latin title
        BookInfo latin = new BookInfo();
        latin.title = "North Zone";
        latin.authors = "Ivan Petrov";
        new BookInfoDbHelper().set(latin);
        m_host.start(MainActivity.getStartIntent(app, 2), null, -1);
        TabBooksListActivity library = (TabBooksListActivity) m_host.rest();
        assertEquals(LibraryActivity.class, library.getClass());
        System.out.println(AppHost.texts(library.getWindow().getDecorView()));

        // newest first; every book is new to a first start
        assertEquals(Arrays.asList("Тихий вечер", "Старый бункер", "Дорога на север", "North Zone"), titles(library, 0));
        assertEquals(View.VISIBLE, library.findViewById(R.id.di_library).findViewById(R.id.iv_new).getVisibility());
        assertEquals(View.VISIBLE, library.m_pagerAdapter.getFragment(0).getView().findViewById(R.id.iv_new).getVisibility());
        System.out.println("cycles " + AppHost.texts(library.m_pagerAdapter.getFragment(1).getView()));
        System.out.println("authors " + AppHost.texts(library.m_pagerAdapter.getFragment(2).getView()));

        // search by words of the title, and by author
        library.findViewById(R.id.iv_search).performClick();
        search(library, "zone");
        assertEquals(Arrays.asList("North Zone"), titles(library, 0));
        search(library, "zone south");
        assertEquals(Arrays.asList(), titles(library, 0));
        search(library, "ivan, Илья Ковалёв");
        assertEquals(Arrays.asList("Старый бункер", "Дорога на север", "North Zone"), titles(library, 0));
        library.findViewById(R.id.iv_clear).performClick();
        m_host.rest(5);
        assertEquals(4, titles(library, 0).size());

        // sort by title; sort by author turns to the authors tab
        popup(m_host, library, SortType.Title, null);
        assertEquals(Arrays.asList("North Zone", "Дорога на север", "Старый бункер", "Тихий вечер"), titles(library, 0));

        // mark read from the row menu, then hide read books
        View row = row(library, "Дорога на север");
        row.findViewById(R.id.iv_menu).performClick();
        m_host.rest(3);
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        ListView items = find(menu.getContentView(), ListView.class);
        System.out.println("menu " + AppHost.texts(items));
        items.performItemClick(items.getChildAt(0), 0, 0);
        m_host.rest(3);
        assertEquals(View.VISIBLE, row(library, "Дорога на север").findViewById(R.id.iv_read).getVisibility());
        popup(m_host, library, null, LibrarySettingsManager.SETTINGS_NAME_HIDE_READ_BOOKS);
        assertEquals(Arrays.asList("North Zone", "Старый бункер", "Тихий вечер"), titles(library, 0));

        // download-all is offered, but leads to the promotion while not promoted
        library.findViewById(R.id.iv_download).performClick();
        assertEquals(PromotionActivity.class, m_host.rest().getClass());
        m_host.top().onBackPressed();
        assertEquals(library, m_host.rest());

        popup(m_host, library, SortType.Author, null);
        assertEquals(2, library.m_viewPager.getCurrentItem());

        // the side panel goes to the fanfics; the library's books are no longer new
        library.findViewById(R.id.di_fanfics).performClick();
        TabBooksListActivity fanfics = (TabBooksListActivity) m_host.rest();
        assertEquals(FanficsActivity.class, fanfics.getClass());
        System.out.println(AppHost.texts(fanfics.getWindow().getDecorView()));
        assertEquals(2, fanfics.m_tabLayout.getTabCount());
        assertEquals(Arrays.asList("Ночная смена", "Письмо с заставы"), titles(fanfics, 0));
        assertEquals(View.GONE, fanfics.findViewById(R.id.iv_download).getVisibility());
        assertEquals(View.GONE, fanfics.findViewById(R.id.di_library).findViewById(R.id.iv_new).getVisibility());
        assertEquals(View.VISIBLE, fanfics.findViewById(R.id.di_fanfics).findViewById(R.id.iv_new).getVisibility());
        fanfics.findViewById(R.id.di_library).performClick();
        library = (TabBooksListActivity) m_host.rest();
        assertEquals(View.INVISIBLE, library.m_pagerAdapter.getFragment(0).getView().findViewById(R.id.iv_new).getVisibility());
    }

    private void search(Activity activity, String text) throws Exception {
        ((TextView) activity.findViewById(R.id.et_search)).setText(text);
        m_host.rest(5);
    }

    /** Opens the list's menu popup and clicks the sort control of a type or the check control of a setting. */
    static ViewGroup popup(AppHost host, Activity activity, SortType sort, String setting) throws Exception {
        activity.findViewById(R.id.iv_menu).performClick();
        ViewGroup content = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof SortControl && ((SortControl) child).getSortType() == sort
                    || child instanceof CheckControl && ((CheckControl) child).getSettingsKey().equals(setting))
                child.performClick();
        }
        host.rest(5);
        return content;
    }

    static List<String> titles(TabBooksListActivity activity, int tab) {
        List<View> views = new ArrayList<>();
        collect(activity.m_pagerAdapter.getFragment(tab).getView(), R.id.tv_title, views);
        List<String> titles = new ArrayList<>();
        for (View view : views)
            titles.add(((TextView) view).getText().toString());
        return titles;
    }

    /** The item view of a book in the first tab. */
    private static View row(TabBooksListActivity activity, String title) {
        List<View> views = new ArrayList<>();
        collect(activity.m_pagerAdapter.getFragment(0).getView(), R.id.fl_item, views);
        for (View view : views) {
            View item = (View) view.getParent();
            if (title.equals(((TextView) item.findViewById(R.id.tv_title)).getText().toString()))
                return item;
        }
        throw new AssertionError(title);
    }

    static void collect(View view, int id, List<View> views) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view.getId() == id)
            views.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), id, views);
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
