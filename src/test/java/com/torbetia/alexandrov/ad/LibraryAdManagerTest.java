package com.torbetia.alexandrov.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.activities.OfflineAdActivity;
import com.torbetia.alexandrov.library.ad.LibraryAdManager;
import com.torbetia.alexandrov.library.events.AdEvent;
import com.torbetia.alexandrov.library.events.EventBus;
import com.torbetia.alexandrov.library.model.data.Ad;
import com.torbetia.alexandrov.library.tasks.data.DataTaskData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/**
 * The ads of the app as AppApplication.initAd sets them up: the online stand-in loads nothing, the
 * offline channel gets the stored ads from the event bus.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryAdManagerTest {
    private LibraryAdManager m_manager;
    private Activity m_activity;
    private int m_opened = 0;
    private int m_closed = 0;

    /** A channel that loads at once, as an online service with an ad would. */
    private static class LoadingChannel extends AdChannel {
        int shown = 0;

        LoadingChannel(int priority, int groupFlag, int periodTicks) {
            super("test", priority, groupFlag, periodTicks);
        }

        @Override
        protected void requestAd() {
            onAdLoaded();
        }

        @Override
        protected boolean showAd() {
            ++shown;
            return true;
        }
    }

    @Before
    public void setUp() {
        // The application of each test gives the singleton manager its channels (initAd).
        m_manager = LibraryAdManager.getInstance(LibraryApplication.getInstance());
        m_activity = Robolectric.buildActivity(Activity.class).setup().get();
        m_manager.setActivity(m_activity);
        m_manager.stopPeriodical();

        ArrayList<Ad> ads = new ArrayList<Ad>();
        for (String link : new String[] {"http://localhost:8765/a", "http://localhost:8765/b"}) {
            Ad ad = new Ad();
            ad.link = link;
            ad.fileCover = "cover.png";
            ads.add(ad);
        }
        EventBus.send(new AdEvent(new DataTaskData(DataTaskData.TaskType.ReadAds), ads));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        LibraryApplication.getInstance().getSettingsManager().set("promoted", false);
    }

    private Intent turnPages(int count) {
        for (int i = 0; i < count; ++i)
            m_manager.showPeriodical();
        return shadowOf(m_activity).getNextStartedActivity();
    }

    @Test
    public void readingShowsStoredAdsEverySixTicksAndTellsListeners() {
        m_manager.registerAdListener(new AdManager.IAdListener() {
            @Override
            public void onAdOpened() { ++m_opened; }

            @Override
            public void onAdClosed() { ++m_closed; }
        });
        m_manager.setAdGroupMask(0xffffffff);
        m_manager.startPeriodical(false);

        assertNull(turnPages(5));
        Intent intent = turnPages(1);
        assertEquals(OfflineAdActivity.class.getName(), intent.getComponent().getClassName());
        Ad ad = intent.getExtras().getParcelable("ad");
        assertEquals("http://localhost:8765/a", ad.link);

        ActivityController<OfflineAdActivity> controller =
                Robolectric.buildActivity(OfflineAdActivity.class, intent).setup();
        assertTrue(m_manager.isAdOpened());
        assertEquals(1, m_opened);
        // No ticks count while the ad is open.
        assertNull(turnPages(6));
        controller.pause().stop().destroy();
        assertFalse(m_manager.isAdOpened());
        assertEquals(1, m_closed);

        // The next stored ad is loaded a second after the show and comes after six more ticks.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNull(turnPages(5));
        ad = turnPages(1).getExtras().getParcelable("ad");
        assertEquals("http://localhost:8765/b", ad.link);
    }

    @Test
    public void promotedShowsNoAd() {
        LibraryApplication.getInstance().getSettingsManager().set("promoted", true);
        m_manager.setAdGroupMask(0xffffffff);
        m_manager.startPeriodical(false);

        assertNull(turnPages(12));
        m_manager.showNow();
        assertNull(shadowOf(m_activity).getNextStartedActivity());
    }

    @Test
    public void listScreensShowNoOfflineAdAndTakeTheOneAskedForWhenItLoads() {
        // A list screen: mask 1 leaves out the offline channel (group 2), however many ticks pass.
        m_manager.setAdGroupMask(1);
        m_manager.startPeriodical(false);
        assertNull(turnPages(12));

        // The library asks for an ad on open; the channel of its group shows it once loaded.
        m_manager.showNow();
        LoadingChannel online = new LoadingChannel(0, 1, 3);
        m_manager.addChannel(online);
        assertEquals(1, online.shown);
        assertNull(shadowOf(m_activity).getNextStartedActivity());
    }

    @Test
    public void readingPrefersTheSmallestPriorityValueWithItsOwnPeriod() {
        LoadingChannel online = new LoadingChannel(0, 1, 3);
        m_manager.addChannel(online);
        m_manager.setAdGroupMask(0xffffffff);
        m_manager.startPeriodical(false);

        turnPages(2);
        assertEquals(0, online.shown);
        assertNull(turnPages(1));
        assertEquals(1, online.shown);

        // Once the online ad is used, the offline channel (Integer.MAX_VALUE) is left, every six ticks.
        assertNull(turnPages(5));
        assertEquals(OfflineAdActivity.class.getName(),
                turnPages(1).getComponent().getClassName());
    }
}
