/*
 * Runs DataService from a DownloadAppInfo task against the www and firebase folders that AppHost
 * serves. It then checks the books, fanfics, applications and ads stored through the DB helpers,
 * the db_version settings and the task types posted on EventBus. A subscription made before each
 * test records every event's task type and is dropped afterwards. One test cuts the network to
 * check that the connectivity receiver is registered while waiting and unregistered on destroy or
 * on finishing. Another edits the served app info and data JSON to announce books version 2, and
 * checks that a read book survives while unread ones are replaced.
 */
package com.torbetia.alexandrov.stalk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.torbetia.alexandrov.AppHost;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.AdDbHelper;
import com.torbetia.alexandrov.library.db.ApplicationDbHelper;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.events.EventBus;
import com.torbetia.alexandrov.library.model.data.Ad;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.tasks.data.DataTaskData;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;

/**
 * Catalogue download as the startup runs it: DataService's tasks read the app info over HTTP and
 * the data JSON from the storage stand-in, and fill the DB.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueDownloadTest {
    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();
    private File m_www;
    private File m_firebase;
    /**
     * Task types in arrival order; only containsAll is used on them, so order and duplicates do
     * not matter.
     */
    private final List<DataTaskData.TaskType> m_events = new ArrayList<>();
    private Subscription m_subscription;

    @Before
    public void setUp() throws Exception {
        m_www = m_tmp.newFolder("www");
        m_firebase = m_tmp.newFolder("firebase");
        AppHost.serve(m_firebase, m_www);
        // Subscribed before any service starts so that no event of the run is missed.
        m_subscription = EventBus.subscribe(new Subscriber<Event>() {
            @Override public void onCompleted() { }
            @Override public void onError(Throwable e) { }
            @Override public void onNext(Event event) {
                m_events.add(event.getTaskType());
            }
        });
    }

    @After
    public void tearDown() {
        // Without this the subscriber would outlive the test and keep adding to a list no later
        // test reads.
        m_subscription.unsubscribe();
    }

    /** Starts DataService as AppAdminActivity does and lets it run until it stops itself. */
    public static DataService runDataService() throws InterruptedException {
        Intent intent = new Intent(LibraryApplication.getInstance(), DataService.class);
        // DownloadAppInfo is the task the service is started with; the later download events are
        // checked as effects of this one task.
        intent.putExtra(DataService.INTENT_DATA_TASK_DATA, new DataTaskData(DataTaskData.TaskType.DownloadAppInfo));
        DataService service = Robolectric.buildService(DataService.class, intent).create().startCommand(0, 1).get();
        // Up to 1500 rounds of idling the main looper and sleeping 20 ms, about 30 seconds; it
        // returns even if the service never stopped, so callers assert isStoppedBySelf.
        for (int i = 0; i < 1500 && !shadowOf(service).isStoppedBySelf(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return service;
    }

    /**
     * Keyed by title, so two books with the same title collapse to one entry and the sizes checked
     * below count distinct titles.
     */
    private static Map<String, BookInfo> byTitle(BookInfoArray books) {
        Map<String, BookInfo> map = new HashMap<>();
        for (BookInfo book : books)
            map.put(book.title, book);
        return map;
    }

    @Test
    public void downloadFillsTheDbFromTheDataJson() throws Exception {
        assertTrue("DataService did not finish", shadowOf(runDataService()).isStoppedBySelf());

        Map<String, BookInfo> books = byTitle(new BookInfoDbHelper().getAllBooks());
        assertEquals(3, books.size());
        BookInfo second = books.get("Старый бункер");
        assertEquals("Илья Ковалёв", second.authors);
        assertEquals("Пограничье", second.cycle);
        assertEquals(2L, (long) second.cycleNumber);
        assertEquals(2, second.index);
        // The text URL points at the local HTTP server on port 8765 that serves the www folder.
        assertEquals("http://localhost:8765/books2.txt", second.urlText);
        // flags is a bit set; Flags.Gold.isSet tests a single bit of it.
        assertTrue(BookInfo.Flags.Gold.isSet(books.get("Тихий вечер").flags));
        Map<String, BookInfo> fanfics = byTitle(new BookInfoDbHelper().getAllFanfics());
        assertEquals(2, fanfics.size());
        assertTrue(BookInfo.Flags.Fanfic.isSet(fanfics.get("Ночная смена").flags));
        assertEquals("Заметки", new ApplicationDbHelper().getAll().get(0).name);
        ArrayList<Ad> ads = new AdDbHelper().getAll();
        assertEquals(1, ads.size());
        assertNotNull("the ad's cover is fetched over HTTP", ads.get(0).fileCover);

        LibrarySettingsManager settings = LibraryApplication.getInstance().getSettingsManager();
        assertEquals(1, settings.<Integer>get("db_version_books", -1).intValue());
        assertEquals(1, settings.<Integer>get("db_version_fanfics", -1).intValue());
        // containsAll only proves each download task was reported at least once.
        assertTrue(m_events.containsAll(Arrays.asList(DataTaskData.TaskType.DownloadBooks,
                DataTaskData.TaskType.DownloadFanfics, DataTaskData.TaskType.DownloadApplications,
                DataTaskData.TaskType.DownloadAds)));
    }

    /**
     * Offline, the service waits for the network: destroyed while waiting it stops listening, and
     * when the network is back it downloads and stops listening.
     */
    @Test
    public void offlineServiceWaitsForTheNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored later to bring the device back
        // online.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the service see the device as offline, so it waits instead
        // of downloading.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, DataService.class)
                .putExtra(DataService.INTENT_DATA_TASK_DATA, new DataTaskData(DataTaskData.TaskType.DownloadAppInfo));
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        ServiceController<DataService> waiting = Robolectric.buildService(DataService.class, intent).create().startCommand(0, 1);
        // While waiting, the service must hold exactly one receiver for CONNECTIVITY_ACTION.
        assertEquals(1, shadowOf(app).getReceiversForIntent(change).size());
        waiting.destroy();
        // Destroying the waiting service must unregister its receiver; otherwise it would still be
        // counted here.
        assertEquals(0, shadowOf(app).getReceiversForIntent(change).size());

        DataService service = Robolectric.buildService(DataService.class, intent).create().startCommand(0, 1).get();
        assertEquals(1, shadowOf(app).getReceiversForIntent(change).size());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The network is restored before the broadcast, so the receiver finds a connection and the
        // download starts.
        app.sendBroadcast(change);
        for (int i = 0; i < 1500 && !shadowOf(service).isStoppedBySelf(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(3, new BookInfoDbHelper().getAllBooks().size());
        // On finishing, the service drops its receiver as well, not only on destroy.
        assertEquals(0, shadowOf(app).getReceiversForIntent(change).size());
    }

    @Test
    public void newerCatalogueKeepsReadBooksAndDropsUnreadOnes() throws Exception {
        assertTrue("DataService did not finish", shadowOf(runDataService()).isStoppedBySelf());
        BookInfoDbHelper helper = new BookInfoDbHelper();
        BookInfo read = byTitle(helper.getAllBooks()).get("Дорога на север");
        read.flags = BookInfo.Flags.Read.set(read.flags);
        // Marks one book read and saves it; that book is renamed out of the catalogue below, so
        // only the read flag can keep it.
        helper.set(read);

        // The server announces books version 2: books1 and books3 are gone, books4 is new.
        File appInfo = new File(m_www, "app_info.txt");
        String info = new String(Files.readAllBytes(appInfo.toPath()), StandardCharsets.UTF_8);
        // Only this exact text is rewritten; if app_info.txt changed format, replace would do
        // nothing and the second run would see no new version.
        Files.write(appInfo.toPath(), info.replace("png###1###1###1###", "png###2###1###1###").getBytes(StandardCharsets.UTF_8));
        File data = new File(m_firebase, "storage/data.json");
        String json = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        // (?s) lets .*? span lines, and the lazy match stops at the first closing brace, so this
        // removes the books3 entry only while it holds no nested object.
        json = json.replace("\"books1\"", "\"books4\"").replace("Дорога на север", "Новая книга")
                .replaceAll("(?s),\\s*\"books3\": \\{.*?\\}", "");
        Files.write(data.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // Drops the saved app info so the second run reads the edited file instead of reusing the
        // first run's.
        LibraryApplication.getInstance().getSettingsManager().remove("app_info");
        assertTrue("DataService did not finish", shadowOf(runDataService()).isStoppedBySelf());

        Map<String, BookInfo> books = byTitle(helper.getAllBooks());
        // The titles are the failure message; the 3 are the kept read book, the unchanged second
        // book and the new one.
        assertEquals(books.keySet().toString(), 3, books.size());
        assertTrue(books.get("Дорога на север").isRead());
        // A book present in both versions keeps version 1, while the one added by the second
        // catalogue carries version 2.
        assertEquals(1, books.get("Старый бункер").dbVersion);
        assertEquals(2, books.get("Новая книга").dbVersion);
    }
}
