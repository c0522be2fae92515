package com.torbetia.alexandrov.ad;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Shows the ads of its channels in the current activity: at once on showNow, or in periodical mode
 * every periodTicks calls of showPeriodical. Only channels whose group flag is in the group mask
 * take part, and of those with a loaded ad the one with the smallest priority value is shown.
 */
public abstract class AdManager {
    public interface IAdListener {
        void onAdOpened();
        void onAdClosed();
    }

    //region Fields
    protected final Context m_context;

    private final ArrayList<AdChannel> m_channels = new ArrayList<AdChannel>();
    private final ArrayList<IAdListener> m_listeners = new ArrayList<IAdListener>();
    private WeakReference<Activity> m_activity = new WeakReference<Activity>(null);
    private int m_groupMask = 0xffffffff;
    private boolean m_periodical = false;
    private int m_ticks = 0;
    private boolean m_adOpened = false;
    private boolean m_paused = false;
    /**
     * The activity that asked for an ad by showNow while none was loaded; the ad is shown when one
     * loads while that activity is still the current one and not paused.
     */
    private WeakReference<Activity> m_showPending = new WeakReference<Activity>(null);
    //endregion

    //region Init
    public AdManager(Context context) {
        m_context = context;
    }

    /**
     * False when no ad is to be shown at all.
     */
    protected abstract boolean isActive(Context context);

    /**
     * False when ads cannot be requested now.
     */
    protected abstract boolean isSourceAccessible();

    /**
     * The activity that shows the ads; a new one is taken as not paused.
     */
    public void setActivity(Activity activity) {
        m_activity = new WeakReference<Activity>(activity);
        m_paused = false;
    }

    public Activity getActivity() {
        return m_activity.get();
    }
    //endregion

    //region Channels
    public void clear() {
        for (AdChannel channel : m_channels) {
            channel.m_handler.removeCallbacksAndMessages(null);
            channel.m_manager = null;
        }
        m_channels.clear();
    }

    public void addChannel(AdChannel channel) {
        channel.m_manager = this;
        m_channels.add(channel);
        if (isActive(m_context) && isSourceAccessible())
            channel.requestAd();
    }

    public void setAdGroupMask(int mask) {
        m_groupMask = mask;
    }

    private AdChannel getLoadedChannel() {
        AdChannel best = null;
        for (AdChannel channel : m_channels) {
            if (channel.m_loaded && (channel.m_groupFlag & m_groupMask) != 0
                    && (best == null || channel.m_priority < best.m_priority))
                best = channel;
        }
        return best;
    }

    private boolean show(AdChannel channel) {
        if (!channel.showAd())
            return false;
        channel.m_loaded = false;
        m_ticks = 0;
        m_showPending.clear();
        return true;
    }

    void onAdLoaded(AdChannel channel) {
        Activity activity = getActivity();
        if (activity != null && m_showPending.get() == activity && !m_paused)
            showNow();
    }
    //endregion

    //region Show
    public boolean showNow() {
        if (m_adOpened || !isActive(m_context))
            return false;
        AdChannel channel = getLoadedChannel();
        if (channel != null && show(channel))
            return true;

        m_showPending = new WeakReference<Activity>(getActivity());
        if (isSourceAccessible()) {
            for (AdChannel c : new ArrayList<AdChannel>(m_channels)) {
                if (!c.m_loaded && (c.m_groupFlag & m_groupMask) != 0)
                    c.requestAd();
            }
        }
        return false;
    }

    /**
     * @param showNow show an ad at once too, not only after the ticks
     */
    public void startPeriodical(boolean showNow) {
        m_periodical = true;
        m_ticks = 0;
        if (showNow)
            showNow();
    }

    public void stopPeriodical() {
        m_periodical = false;
    }

    /**
     * One tick of periodical mode; shows the best loaded ad once its channel's period has passed.
     */
    public void showPeriodical() {
        if (!m_periodical || m_adOpened || !isActive(m_context))
            return;
        ++m_ticks;
        AdChannel channel = getLoadedChannel();
        if (channel != null && m_ticks >= channel.m_periodTicks)
            show(channel);
    }

    public boolean isAdOpened() {
        return m_adOpened;
    }

    /**
     * While paused, an ad asked for by showNow is not shown when it loads, but on resume.
     */
    public void pause() {
        m_paused = true;
    }

    public void resume() {
        m_paused = false;
        Activity activity = getActivity();
        if (activity != null && m_showPending.get() == activity)
            showNow();
    }
    //endregion

    //region Listeners
    public void registerAdListener(IAdListener listener) {
        if (!m_listeners.contains(listener))
            m_listeners.add(listener);
    }

    public void unregisterAdListener(IAdListener listener) {
        m_listeners.remove(listener);
    }

    void onAdOpened() {
        m_adOpened = true;
        for (IAdListener listener : new ArrayList<IAdListener>(m_listeners))
            listener.onAdOpened();
    }

    void onAdClosed() {
        m_adOpened = false;
        for (IAdListener listener : new ArrayList<IAdListener>(m_listeners))
            listener.onAdClosed();
    }
    //endregion
}
