/*
 * Drives the library and fanfics list screens end to end under Robolectric. Each test starts from
 * a catalogue that DataService downloads from the served directory, plus one Latin-titled book
 * written straight to the DB. It then opens the library through MainActivity and clicks views,
 * letting the shared AppHost settle between steps. A tab's contents are read by walking its
 * fragment's view tree for visible views of one id, so hidden or filtered rows never count. The
 * static helpers downloadCatalogue, open, popup and titles are also called from BookshelfTabsTest,
 * so changing them changes both suites.
 */
package com.torbetia.alexandrov.library.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
    /**
     * One host per test instance; every start and rest goes through it, and rest hands back the
     * activity that is in front once pending work has run.
     */
    private final AppHost m_host = new AppHost();
    private TabBooksListActivity m_library;

    @Before
    public void setUp() throws Exception {
        // Serving must come first: the DownloadAppInfo task started by downloadCatalogue fetches
        // from this directory.
        AppHost.serve(new File("target/test-firebase/lists"));
        downloadCatalogue(m_host);
        // Command 2 is expected to reach LibraryActivity, which the first test asserts; the cast
        // to TabBooksListActivity depends on that.
        m_library = (TabBooksListActivity) open(m_host, 2);
    }

    /** Downloads the catalogue as AppAdminActivity does. */
    static void downloadCatalogue(AppHost host) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The service is started directly with the DownloadAppInfo task, and rest lets it finish,
        // so the catalogue is already in the DB before the extra book is written.
        app.startService(new Intent(app, DataService.class)
                .putExtra("data_task_data", new DataTaskData(DataTaskData.TaskType.DownloadAppInfo)));
        host.rest();
        // Robolectric's regex drops non-Latin letters where Android's keeps them: title search
        // is checked on a Latin title
        BookInfo latin = new BookInfo();
        latin.title = "North Zone";
        latin.authors = "Ivan Petrov";
        // The extra book has no cycle and names Ivan Petrov as author; it shows as the fourth
        // title of the first tab and as the first author of the authors tab.
        new BookInfoDbHelper().set(latin);
    }

    /** Opens a list screen as AdminActivity and the side panel do, by a command to MainActivity. */
    static Activity open(AppHost host, int command) throws Exception {
        // MainActivity forwards the command to a list screen; the returned activity is that
        // screen, not MainActivity, which is why callers cast it.
        host.start(MainActivity.getStartIntent(RuntimeEnvironment.getApplication(), command), null, -1);
        return host.rest();
    }

    @Test
    public void libraryListsTheCatalogueInItsTabs() throws Exception {
        assertEquals(LibraryActivity.class, m_library.getClass());
        // newest first; every book of the catalogue is new to a first start
        assertEquals(Arrays.asList("Тихий вечер", "Старый бункер", "Дорога на север", "North Zone"), titles(m_library, 0));
        // findViewById on the tab root returns the first iv_new in the tree, that is, the mark of
        // the top row.
        assertEquals(View.VISIBLE, m_library.m_pagerAdapter.getFragment(0).getView().findViewById(R.id.iv_new).getVisibility());
        // Tab 1 lists cycles by name only; the catalogue has one cycle.
        assertEquals(Arrays.asList("Пограничье"), AppHost.texts(m_library.m_pagerAdapter.getFragment(1).getView()));
        assertEquals(Arrays.asList("Ivan Petrov", "Анна Лебедева", "Илья Ковалёв"),
                AppHost.texts(m_library.m_pagerAdapter.getFragment(2).getView()));

        // download-all is offered, but leads to the promotion while not promoted
        m_library.findViewById(R.id.iv_download).performClick();
        assertEquals(PromotionActivity.class, m_host.rest().getClass());
    }

    @Test
    public void fanficsOpenFromTheSidePanelAndTheLibraryIsNoLongerNew() throws Exception {
        // The side panel's library entry carries a new mark while the library has not yet been
        // left.
        assertEquals(View.VISIBLE, m_library.findViewById(R.id.di_library).findViewById(R.id.iv_new).getVisibility());
        m_library.findViewById(R.id.di_fanfics).performClick();
        TabBooksListActivity fanfics = (TabBooksListActivity) m_host.rest();
        assertEquals(FanficsActivity.class, fanfics.getClass());
        assertEquals(2, fanfics.m_tabLayout.getTabCount());
        assertEquals(Arrays.asList("Ночная смена", "Письмо с заставы"), titles(fanfics, 0));
        assertEquals(View.GONE, fanfics.findViewById(R.id.iv_download).getVisibility());
        // After the library is left, its side-panel mark is GONE, while the fanfics entry, still
        // being shown, keeps its mark.
        assertEquals(View.GONE, fanfics.findViewById(R.id.di_library).findViewById(R.id.iv_new).getVisibility());
        assertEquals(View.VISIBLE, fanfics.findViewById(R.id.di_fanfics).findViewById(R.id.iv_new).getVisibility());

        fanfics.findViewById(R.id.di_library).performClick();
        TabBooksListActivity library = (TabBooksListActivity) m_host.rest();
        // Back in the library, the top row's mark becomes INVISIBLE rather than GONE, so the row
        // keeps its layout.
        assertEquals(View.INVISIBLE, library.m_pagerAdapter.getFragment(0).getView().findViewById(R.id.iv_new).getVisibility());
    }

    @Test
    public void searchMatchesEveryTitleWordOrAnyAuthor() throws Exception {
        m_library.findViewById(R.id.iv_search).performClick();
        // "zone" is matched regardless of case against the single word of "North Zone" it equals.
        search("zone");
        assertEquals(Arrays.asList("North Zone"), titles(m_library, 0));
        // "south" is in no title, and every title word must match, so the list is empty.
        search("zone south");
        assertEquals(Arrays.asList(), titles(m_library, 0));
        // A comma splits authors and any one may match: Ivan Petrov gives North Zone, and Илья
        // Ковалёв gives the other two.
        search("ivan, Илья Ковалёв");
        assertEquals(Arrays.asList("Старый бункер", "Дорога на север", "North Zone"), titles(m_library, 0));
        m_library.findViewById(R.id.iv_clear).performClick();
        m_host.rest(5);
        // Clearing the field restores all four books of the first tab.
        assertEquals(4, titles(m_library, 0).size());
    }

    @Test
    public void authorTappedInThePreviewSearchesThatAuthorOnly() throws Exception {
        // a title that holds the author's words must not be found by the author search
        BookInfo namesake = new BookInfo();
        namesake.title = "Ivan Petrov Remembered";
        namesake.authors = "Anna Smith";
        // This book's title holds the words of the author name that is tapped below.
        new BookInfoDbHelper().set(namesake);
        // The lists are read again from the DB so the book added above is shown.
        readBooks();

        row(m_library, "North Zone").findViewById(R.id.fl_item).performClick();
        Activity preview = m_host.rest();
        preview.findViewById(R.id.ll_author).performClick();
        // The author tap returns to the same library instance, not a new one, and filters by
        // author only, so the namesake title is left out.
        assertEquals(m_library, m_host.rest(5));
        assertEquals(Arrays.asList("North Zone"), titles(m_library, 0));
    }

    @Test
    public void sortReadMarksAndHideReadReorderTheBooks() throws Exception {
        // With a title sort, the Latin title comes before the Cyrillic ones.
        popup(m_host, m_library, SortType.Title, null);
        assertEquals(Arrays.asList("North Zone", "Дорога на север", "Старый бункер", "Тихий вечер"), titles(m_library, 0));

        // mark read from the row menu, then hide read books
        row(m_library, "Дорога на север").findViewById(R.id.iv_menu).performClick();
        m_host.rest(3);
        // The row menu is the latest popup window; find takes the first ListView in it, and item 0
        // is the mark-read action.
        ListView items = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        items.performItemClick(items.getChildAt(0), 0, 0);
        m_host.rest(3);
        // The read mark of the row turns visible once the action has run.
        assertEquals(View.VISIBLE, row(m_library, "Дорога на север").findViewById(R.id.iv_read).getVisibility());
        // Hiding read books drops the one just marked read.
        popup(m_host, m_library, null, LibrarySettingsManager.SETTINGS_NAME_HIDE_READ_BOOKS);
        assertEquals(Arrays.asList("North Zone", "Старый бункер", "Тихий вечер"), titles(m_library, 0));

        // the author sort turns to the authors tab
        popup(m_host, m_library, SortType.Author, null);
        // Index 2 is the authors tab.
        assertEquals(2, m_library.m_viewPager.getCurrentItem());
    }

    /** On a wide screen a cycle's books, opened, fill their rows with as many as fit, not two a row. */
    @Test
    @Config(qualifiers = "w640dp-h480dp")
    public void wideScreenRowsHoldMoreBooks() throws Exception {
        // two more books of the catalogue's cycle, four in all
        for (String title : new String[]{"Third Post", "Fourth Post"}) {
            BookInfo book = new BookInfo();
            book.title = title;
            book.authors = "Илья Ковалёв";
            book.cycle = "Пограничье";
            // With the catalogue's two books of the cycle, the cycle now holds four.
            new BookInfoDbHelper().set(book);
        }
        readBooks();
        // Switching to the cycles tab lets its fragment build and lay out its rows.
        m_library.m_viewPager.setCurrentItem(1);
        m_host.rest(5);

        // find returns the name text; its parent is the clickable cycle header.
        View cycle = (View) find(m_library.m_pagerAdapter.getFragment(1).getView(), "Пограничье").getParent();
        cycle.performClick();
        m_host.rest(5);
        // The book rows sit beside the header, under the header's parent.
        RecyclerView rows = (RecyclerView) ((View) cycle.getParent()).findViewById(R.id.rv_books);
        assertEquals(1, rows.getAdapter().getItemCount());
        // On a 640dp-wide screen all four books fit one outer row, so its nested list holds four
        // items.
        assertEquals(4, ((RecyclerView) rows.getChildAt(0)).getAdapter().getItemCount());
    }

    /** The lists read the books again from the DB, as DataService hands them on. */
    private void readBooks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, DataService.class)
                .putExtra("data_task_data", new DataTaskData(DataTaskData.TaskType.ReadBooks)));
        // Waits for the service task and the lists to refresh before the test goes on.
        m_host.rest(5);
    }

    private void search(String text) throws Exception {
        ((TextView) m_library.findViewById(R.id.et_search)).setText(text);
        m_host.rest(5);
    }

    /** Opens the list's menu popup and clicks the sort control of a type or the check control of a setting. */
    static ViewGroup popup(AppHost host, Activity activity, SortType sort, String setting) throws Exception {
        activity.findViewById(R.id.iv_menu).performClick();
        // Robolectric records the popup the menu click opened; its content is the control
        // container scanned below.
        ViewGroup content = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // A null sort or setting disables that half of the match: equals(null) is false, and a
            // control's sort type is compared by identity. Every matching child is clicked, not
            // only the first.
            if (child instanceof SortControl && ((SortControl) child).getSortType() == sort
                    || child instanceof CheckControl && ((CheckControl) child).getSettingsKey().equals(setting))
                child.performClick();
        }
        host.rest(5);
        // The content is returned so callers can check the visibility of other controls in the
        // same popup.
        return content;
    }

    /** The titles of the books that a tab shows, in order. */
    static List<String> titles(TabBooksListActivity activity, int tab) {
        List<View> views = new ArrayList<>();
        // Only visible views are gathered, so rows hidden by hide-read or search do not appear
        // among the titles.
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
            // The parent of fl_item is the row holding the title and the menu button that callers
            // click.
            View item = (View) view.getParent();
            if (title.equals(((TextView) item.findViewById(R.id.tv_title)).getText().toString()))
                return item;
        }
        // A missing title fails the test, with the title as the message.
        throw new AssertionError(title);
    }

    private static void collect(View view, int id, List<View> views) {
        // Stopping at any view that is not VISIBLE also skips its whole subtree, so children of a
        // GONE or INVISIBLE row are never collected.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view.getId() == id)
            views.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), id, views);
    }

    /** The name view of a cycle or author that the list shows. */
    private static TextView find(View view, String text) {
        List<View> views = new ArrayList<>();
        // Cycle and author names both use tv_name; the first one whose text equals the given text
        // is returned.
        collect(view, R.id.tv_name, views);
        for (View name : views)
            if (text.equals(((TextView) name).getText().toString()))
                return (TextView) name;
        throw new AssertionError(text);
    }

    /**
     * A depth-first search in child order that returns the view itself if it is of the type, the
     * first match below otherwise, or null if there is none. Unlike collect, it does not skip
     * hidden views.
     */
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
