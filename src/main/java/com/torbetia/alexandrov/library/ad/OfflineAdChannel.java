/*
 * Ad channel that shows locally held Ad items in a dedicated activity instead of a network ad. Ad
 * lists arrive through the event bus on ReadAds or DownloadAds events, and each arrival clamps the
 * rotation index and requests an ad. requestAd picks the next ad in round-robin order and reports
 * it loaded. showAd starts OfflineAdActivity for that ad and schedules the next request one second
 * later. The activity's create and destroy callbacks reach the channel through a static reference
 * and are reported as opened and closed.
 */
package com.torbetia.alexandrov.library.ad;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.torbetia.alexandrov.ad.AdChannel;
import com.torbetia.alexandrov.library.LibraryDefines;
import com.torbetia.alexandrov.library.activities.OfflineAdActivity;
import com.torbetia.alexandrov.library.events.AdEvent;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.events.EventBus;
import com.torbetia.alexandrov.library.model.data.Ad;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;

public class OfflineAdChannel extends AdChannel {
    //region Fields
    private static OfflineAdChannel m_instance = null;

    private ArrayList<Ad> m_ads = null;
    /**
     * Position of the next ad to offer in m_ads.
     */
    private int m_index = 0;
    /**
     * Position of the ad that is loaded and waiting to be shown, or -1 when none is ready.
     */
    private int m_indexShow = -1;
    //endregion

    //region Init
    protected Subscriber<Event> subscriber = new Subscriber<Event>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onNext(Event event) {
            switch (event.getTaskType()) {
                case ReadAds:
                case DownloadAds:
                    m_ads = ((AdEvent)event).getAds();
                    if (m_ads != null) {
                        // The index is clamped into the new list, which may be shorter: with
                        // m_index 5 and 3 ads it becomes 2. An empty list makes it -1, and
                        // requestAd then reports a failed load.
                        if (m_index < 0)
                            m_index = 0;
                        if (m_index >= m_ads.size())
                            m_index = m_ads.size() - 1;

                        requestAd();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public OfflineAdChannel(int priority, int groupFlag) {
        super("offline", priority, groupFlag, LibraryDefines.OFFLINE_AD_PERIOD_TICKS);
        // Each new channel replaces the static reference, so the activity callbacks reach only the
        // most recently constructed one.
        m_instance = this;
        EventBus.observeOn(subscriber);
    }
    //endregion

    //region AdManager
    @Override
    protected void requestAd() {
        if (m_ads != null && m_ads.size() > 0) {
            m_indexShow = m_index;
            // The index advances with wraparound: with 3 ads and m_index 2, ad 2 is shown and
            // m_index becomes 0.
            ++m_index;
            m_index %= m_ads.size();
            onAdLoaded();
        } else {
            onAdFailedToLoad();
        }
    }

    @Override
    protected synchronized boolean showAd() {
        boolean result = false;
        if (m_indexShow >= 0) {
            Activity activity = m_manager.getActivity();
            if (activity != null) {
                Log.i(m_adId, "Show AD");

                Intent intent = OfflineAdActivity.getStartIntent(activity, m_ads.get(m_indexShow));
                activity.startActivity(intent);

                // Clearing the ready slot keeps the same ad from being shown twice before the next
                // requestAd runs.
                m_indexShow = -1;
                scheduleRequestAd(TimeUnit.SECONDS.toMillis(1));

                result = true;
            }
        }
        return result;
    }
    //endregion

    //region OfflineAdActivity
    public static void onAdActivityCreate(OfflineAdActivity activity) {
        if (m_instance != null)
            m_instance.onAdOpened();
    }

    public static void onAdActivityDestroy(OfflineAdActivity activity) {
        if (m_instance != null)
            m_instance.onAdClosed();
    }
    //endregion
}
