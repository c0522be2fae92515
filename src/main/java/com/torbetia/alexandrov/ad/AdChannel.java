package com.torbetia.alexandrov.ad;

import android.os.Handler;
import android.os.Looper;

/**
 * One source of ads. The manager shows a loaded ad of the channel with the smallest priority value
 * whose group flag is in its mask; in periodical mode, once periodTicks ticks have passed.
 */
public abstract class AdChannel {
    //region Fields
    protected AdManager m_manager = null;
    protected final String m_adId;

    final int m_priority;
    final int m_groupFlag;
    final int m_periodTicks;
    boolean m_loaded = false;

    final Handler m_handler = new Handler(Looper.getMainLooper());
    private final Runnable m_requestRunnable = new Runnable() {
        @Override
        public void run() {
            if (m_manager != null)
                requestAd();
        }
    };
    //endregion

    //region Init
    public AdChannel(String adId, int priority, int groupFlag, int periodTicks) {
        m_adId = adId;
        m_priority = priority;
        m_groupFlag = groupFlag;
        m_periodTicks = periodTicks;
    }
    //endregion

    //region Ads
    /**
     * Starts loading an ad; the result is told through onAdLoaded or onAdFailedToLoad.
     */
    protected abstract void requestAd();

    /**
     * Shows the loaded ad; false if it could not be shown.
     */
    protected abstract boolean showAd();

    protected void scheduleRequestAd(long delayMs) {
        m_handler.removeCallbacks(m_requestRunnable);
        m_handler.postDelayed(m_requestRunnable, delayMs);
    }
    //endregion

    //region Callbacks
    protected void onAdLoaded() {
        m_loaded = true;
        if (m_manager != null)
            m_manager.onAdLoaded(this);
    }

    protected void onAdFailedToLoad() {
        m_loaded = false;
    }

    protected void onAdOpened() {
        if (m_manager != null)
            m_manager.onAdOpened();
    }

    protected void onAdClosed() {
        if (m_manager != null)
            m_manager.onAdClosed();
    }
    //endregion
}
