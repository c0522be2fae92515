/*
 * Drives the applications screens end to end through AppHost. Each test serves a fresh stub copy
 * into its own directory, then launches or starts the app and calls rest after each click, so that
 * started activities and services get built and results get handed back. row fetches the single
 * list row afresh after each return to the list. storeIntent takes the intent that leaves the app
 * from the preview screen. install registers fake activities with intent filters, so the package
 * manager resolves both the listed app and a store app.
 */
package com.torbetia.alexandrov.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbetia.alexandrov.AppHost;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.db.ApplicationDbHelper;
import com.torbetia.alexandrov.library.tasks.data.DataTaskData;
import com.torbetia.alexandrov.stalk.activities.MainActivity;
import com.torbetia.alexandrov.stalk.services.DataService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

/**
 * Applications (job 12): the app of the data JSON is listed with a "new" mark until its preview has
 * been seen; the preview's download opens the app's store page (the store app when there is one,
 * else the web page); an app that is installed already is marked installed, not new.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationsScreenTest {
    /**
     * Package of the one app in the stub data; it keys the database lookup, the fake install and
     * both store addresses.
     */
    private static final String PACKAGE = "com.example.notes";
    private AppHost m_host;

    @Before
    public void setUp() throws Exception {
        // serve also clears a settings singleton left over from an earlier test's application.
        AppHost.serve(new File("target/test-firebase/applications-screen"));
        // A new host per test, since it tracks the activities and services of the current
        // application only.
        m_host = new AppHost();
    }

    @Test
    public void previewMarksTheAppViewedAndDownloadOpensTheStorePage() throws Exception {
        Activity library = m_host.launch();
        library.findViewById(R.id.di_applications).performClick();
        ApplicationsListActivity list = (ApplicationsListActivity) m_host.rest();
        View row = row(list);
        assertEquals("Заметки", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // Not yet previewed, so the row shows the new mark.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_new).getVisibility());

        row.findViewById(R.id.ll_item).performClick();
        ApplicationPreviewActivity preview = (ApplicationPreviewActivity) m_host.rest();
        assertTrue(AppHost.texts(preview.getWindow().getDecorView()).contains("Простые заметки на каждый день."));
        assertTrue(new ApplicationDbHelper().get(new com.torbetia.alexandrov.library.model.data.Application(PACKAGE)).isViewed());
        // Back finishes the preview; rest destroys it and restarts and resumes the list, which
        // then has to be the top activity again.
        preview.onBackPressed();
        assertEquals(list, m_host.rest());
        // The row is looked up again after the return because the list may have rebuilt its views;
        // the mark is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, row(list).findViewById(R.id.iv_new).getVisibility());

        row(list).findViewById(R.id.ll_item).performClick();
        preview = (ApplicationPreviewActivity) m_host.rest();
        preview.findViewById(R.id.btn_download).performClick();
        Intent store = storeIntent(preview);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + PACKAGE, store.getDataString());
        // Besides opening the store page, the download button finishes the preview.
        assertTrue(preview.isFinishing());
    }

    @Test
    public void installedAppIsMarkedInstalledAndDownloadGoesToTheStoreApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // With a launcher filter installed for the package, the app counts as installed.
        install(packages, new ComponentName(PACKAGE, PACKAGE + ".Main"), Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
        // A store activity that accepts market: addresses, so the download targets the store app
        // instead of the web page.
        install(packages, new ComponentName("com.android.vending", "com.android.vending.Store"),
                Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "market");
        // the startup's catalogue download, then the side panel's command 1
        app.startService(new Intent(app, DataService.class)
                .putExtra("data_task_data", new DataTaskData(DataTaskData.TaskType.DownloadAppInfo)));
        // Services started under Robolectric are only queued; rest builds DataService and runs the
        // catalogue download.
        m_host.rest();
        // No caller and request code -1, so nothing is handed back when it finishes.
        m_host.start(MainActivity.getStartIntent(app, 1), null, -1);
        ApplicationsListActivity list = (ApplicationsListActivity) m_host.rest();
        View row = row(list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_installed).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.iv_new).getVisibility());

        row.findViewById(R.id.ll_item).performClick();
        ApplicationPreviewActivity preview = (ApplicationPreviewActivity) m_host.rest();
        preview.findViewById(R.id.btn_download).performClick();
        Intent store = storeIntent(preview);
        assertEquals("market://details?id=" + PACKAGE, store.getDataString());
        assertEquals("com.android.vending", store.getComponent().getPackageName());
        // The download stored the catalogue in the database.
        assertFalse(new ApplicationDbHelper().getAll().isEmpty());
    }

    private static void install(ShadowPackageManager packages, ComponentName component, String action,
                                String category, String scheme) throws Exception {
        packages.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        // A null scheme leaves the filter without data, as a launcher filter has.
        if (scheme != null)
            filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(component, filter);
    }

    /** The intent that leaves the app, taken before the host would try to start it. */
    private static Intent storeIntent(Activity preview) {
        // As in AppHost.step, both queues are drained together, so the host's next rest finds
        // nothing left to start.
        shadowOf(preview).getNextStartedActivity();
        return shadowOf(preview).getNextStartedActivityForResult().intent;
    }

    private static View row(ApplicationsListActivity list) {
        ListView lvApps = (ListView) list.findViewById(R.id.lv_apps);
        // The stub data lists exactly one app; getChildAt(0) is the first laid-out row.
        assertEquals(1, lvApps.getAdapter().getCount());
        return lvApps.getChildAt(0);
    }
}
