/*
 * Checks the startup messages that AppAdminActivity shows in its fragment slot, driven by app info
 * text files served from target/test-www/messages. Before starting, each test rewrites one marked
 * token in those files with serve(), so the served info calls for a new-app banner, an update
 * notice or a move to another package. startAdmin starts the activity through AppHost and returns
 * the activity at rest. shown reads the fragment in rl_fragment, and taken pulls the store page
 * the activity opened. storeAnswers installs a JVM-wide URL handler that answers https requests
 * with 200 and never connects.
 */
package com.torbetia.alexandrov.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.torbetia.alexandrov.AppHost;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.fragments.admin.MoveAppFragment;
import com.torbetia.alexandrov.library.fragments.admin.NewAppFragment;
import com.torbetia.alexandrov.library.fragments.admin.UpdateAppFragment;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.stalk.R;
import com.torbetia.alexandrov.stalk.activities.AppAdminActivity;
import com.torbetia.alexandrov.stalk.activities.LibraryActivity;
import com.torbetia.alexandrov.stalk.content.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Startup messages (job 15): AdminActivity's steps show the new-app banner, the update notice and
 * the app-moved notice from the app info served over HTTP, each once; the update block of the
 * side panel follows the same app info.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupMessagesTest {
    /**
     * Web folder served over HTTP next to the data folder; serve() rewrites files in it in place,
     * before the app reads them.
     */
    private static final File WWW = new File("target/test-www/messages");
    private final AppHost m_host = new AppHost();
    private Application m_app;

    @Before
    public void setUp() throws Exception {
        // Serves both the data folder and the web folder for this class's tests.
        AppHost.serve(new File("target/test-firebase/messages"), WWW);
        m_app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void newAppBannerAndUpdateNoticeShowOnce() throws Exception {
        // Replaces the marked values in both served files, so an update and a new-app banner are
        // both due on this start.
        serve("app_info.txt", "###4.4.2###", "###4.5.0###");
        serve("new_app_info.txt", "###0###", "###2###");
        // the third start: the count of new apps seen starts at -3 and goes up by one each start
        LibraryApplication.getInstance().getSettingsManager().set("notified_nmb_app_new", -1);

        Activity admin = startAdmin();
        assertTrue(shown(admin) instanceof NewAppFragment);
        // The banner's download button opens the store page of the advertised app, which taken
        // pulls from the activity's started intents.
        admin.findViewById(R.id.btn_download).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.notes", taken(admin).getDataString());
        // After the banner, the next step shows the update notice: the served change lines,
        // followed by the app_updated_text string.
        m_host.rest(5);
        assertTrue(shown(admin) instanceof UpdateAppFragment);
        assertEquals("Исправлены ошибки.\nБыстрее запуск.\n" + m_app.getString(R.string.app_updated_text),
                ((TextView) admin.findViewById(R.id.tv_update_text)).getText().toString());
        // Closing the notice ends the startup steps and hands over to LibraryActivity, whose side
        // panel shows the served version, the update block and its new mark.
        admin.findViewById(R.id.iv_close).performClick();
        Activity library = m_host.rest();
        assertEquals(LibraryActivity.class, library.getClass());
        assertEquals(m_app.getString(R.string.side_panel_version, "4.4.2"),
                ((TextView) library.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(View.VISIBLE, library.findViewById(R.id.ll_update).getVisibility());
        assertEquals(View.VISIBLE, library.findViewById(R.id.iv_update_new).getVisibility());

        // the next start goes straight on; the update block stays, without its "new" mark
        library.onBackPressed();
        // Back from the library leaves no activity running, so rest returns null.
        assertEquals(null, m_host.rest());
        library = startAdmin();
        assertEquals(LibraryActivity.class, library.getClass());
        assertEquals(View.VISIBLE, library.findViewById(R.id.ll_update).getVisibility());
        assertEquals(View.GONE, library.findViewById(R.id.iv_update_new).getVisibility());
    }

    @Test
    public void movedAppSavesItsDataAndOpensTheNewPackage() throws Exception {
        serve("app_info.txt", "###com.torbetia.alexandrov.stalk###", "###com.example.stalk.next###");
        // the store's page of the new package answers (this machine reaches no store)
        storeAnswers();

        // The served info names another package, and storeAnswers makes the store page check
        // succeed, so the first step is the app-moved notice.
        Activity admin = startAdmin();
        assertTrue(shown(admin) instanceof MoveAppFragment);
        admin.findViewById(R.id.btn_download).performClick();
        Intent store = null;
        // Polls up to 400 rounds, each an idle of the main looper plus a 50 ms sleep (about 20
        // seconds in all), until the activity has started something, since saving the data runs in
        // a background task.
        for (int i = 0; i < 400 && store == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            store = shadowOf(admin).peekNextStartedActivity();
        }
        assertEquals("https://play.google.com/store/apps/details?id=com.example.stalk.next", taken(admin).getDataString());
        // The activity finishes, and the shared folder for this package holds both settings.sav
        // and db.sav.
        assertTrue(admin.isFinishing());
        File saved = FileManager.getInstance().getSharedFile(m_app.getPackageName());
        assertTrue(new File(saved, "settings.sav").isFile());
        assertTrue(new File(saved, "db.sav").isFile());
    }

    /** The store check that ends while the startup screen is stopped still shows its notice. */
    @Test
    public void movedNoticeFoundWhileStoppedShowsOnReturn() throws Exception {
        // Uses the same served package change and https answers as the test above.
        serve("app_info.txt", "###com.torbetia.alexandrov.stalk###", "###com.example.stalk.next###");
        storeAnswers();
        // Built with a Robolectric controller rather than through AppHost, so each lifecycle step
        // can be taken by hand.
        ActivityController<AppAdminActivity> admin = Robolectric.buildActivity(AppAdminActivity.class).setup();
        // the user switches away at once; the startup goes on behind
        admin.pause().stop();
        // While the screen is stopped, rest lets the startup steps and the store check run to
        // their end.
        m_host.rest();
        // Coming back to the foreground must show the move notice that arrived while the screen
        // was stopped.
        admin.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(admin.get()) instanceof MoveAppFragment);

        // leaving while the data is saved: the copy ends without the screen, and opens nothing
        List<Runnable> copy = new ArrayList<>();
        // Captures the save task instead of running it, so the screen can be finished and
        // destroyed before the copy runs; the override is cleared right after the click.
        ShadowPausedAsyncTask.overrideExecutor(copy::add);
        admin.get().findViewById(R.id.btn_download).performClick();
        ShadowPausedAsyncTask.overrideExecutor(null);
        admin.get().finish();
        admin.pause().stop().destroy();
        // Running the captured copy after destroy must still write settings.sav, and nothing may
        // be started from the destroyed screen.
        copy.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(FileManager.getInstance().getSharedFile(m_app.getPackageName()), "settings.sav").isFile());
        assertNull(shadowOf(admin.get()).getNextStartedActivity());
    }

    private Activity startAdmin() throws Exception {
        m_host.start(new Intent(m_app, AppAdminActivity.class), null, -1);
        return m_host.rest();
    }

    /**
     * The fragment that currently fills the rl_fragment slot, where each startup step shows its
     * message.
     */
    private static Fragment shown(Activity admin) {
        return ((FragmentActivity) admin).getSupportFragmentManager().findFragmentById(R.id.rl_fragment);
    }

    /** Takes the store page that an activity opened, which AppHost would not start. */
    private static Intent taken(Activity activity) {
        // Drops the next queued start through the for-result accessor, then returns the start
        // after it, which is the store page the tests check.
        shadowOf(activity).getNextStartedActivityForResult();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Rewrites a served file in place, replacing every occurrence of from with to. The file must
     * already exist in WWW, and the call must come before the app reads the file.
     */
    private static void serve(String name, String from, String to) throws IOException {
        Path file = new File(WWW, name).toPath();
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        Files.write(file, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    private static void storeAnswers() {
        // The URL stream handler factory can be set only once per JVM, and a second call throws an
        // Error; that Error is swallowed because the factory an earlier test set answers in the
        // same way.
        try {
            // Returns null for every protocol but https, so those keep their default handlers;
            // https connections report 200 and never connect.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) {
                    return new HttpURLConnection(url) {
                        @Override public int getResponseCode() { return HTTP_OK; }
                        @Override public void connect() { }
                        @Override public void disconnect() { }
                        @Override public boolean usingProxy() { return false; }
                    };
                }
            });
        } catch (Error setByAnotherTestOfThisRun) {
        }
    }
}
