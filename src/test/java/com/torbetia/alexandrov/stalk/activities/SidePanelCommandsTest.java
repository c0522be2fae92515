package com.torbetia.alexandrov.stalk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.torbetia.alexandrov.AppHost;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.activities.ApplicationsListActivity;
import com.torbetia.alexandrov.library.activities.BookmarksListActivity;
import com.torbetia.alexandrov.library.activities.BookshelfActivity;
import com.torbetia.alexandrov.library.activities.PromotionActivity;
import com.torbetia.alexandrov.library.activities.SettingsActivity;
import com.torbetia.alexandrov.stalk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Navigation (job 3): each side panel item hands its command back to MainActivity, which opens
 * the screen of that command; back on a list screen leaves the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SidePanelCommandsTest {
    @Test
    public void sidePanelItemsOpenTheirScreensThroughMainActivity() throws Exception {
        AppHost.serve(new File("target/test-firebase/navigation"));
        AppHost host = new AppHost();
        Application app = RuntimeEnvironment.getApplication();
        // as AdminActivity hands on at the end of the startup
        host.start(MainActivity.getStartIntent(app, 2), null, -1);
        Activity top = host.rest();
        assertEquals(LibraryActivity.class, top.getClass());
        // no app info, no update block
        assertEquals(View.GONE, top.findViewById(R.id.ll_update).getVisibility());

        Object[][] walk = {
                {R.id.di_fanfics, FanficsActivity.class},
                {R.id.di_bookshelf, BookshelfActivity.class},
                {R.id.di_bookmarks, BookmarksListActivity.class},
                {R.id.di_applications, ApplicationsListActivity.class},
                {R.id.di_settings, SettingsActivity.class},
                {R.id.di_faq, FaqActivity.class},
                {R.id.di_library, LibraryActivity.class}};
        for (Object[] step : walk) {
            top.findViewById((Integer) step[0]).performClick();
            top = host.rest();
            assertEquals(step[1], top.getClass());
        }

        // the promotion opens over the list, and its item goes once promoted
        top.findViewById(R.id.di_ad).performClick();
        Activity promotion = host.rest();
        assertEquals(PromotionActivity.class, promotion.getClass());
        promotion.onBackPressed();
        assertEquals(top, host.rest());
        LibraryApplication.getInstance().getSettingsManager().set("promoted", true);
        top.findViewById(R.id.di_fanfics).performClick();
        top = host.rest();
        assertEquals(View.GONE, top.findViewById(R.id.di_ad).getVisibility());

        top.onBackPressed();
        assertNull(host.rest());
    }
}
