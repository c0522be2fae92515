/*
 * Process-wide ad manager for the library app, created lazily with double-checked locking on a
 * volatile field. Ads stay active until the stored "promoted" setting becomes true, and the ad
 * source counts as reachable only while the network is connected.
 */
package com.torbetia.alexandrov.library.ad;

import android.content.Context;
import android.support.annotation.NonNull;

import com.torbetia.alexandrov.ad.AdManager;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.manager.NetworkManager;

public class LibraryAdManager extends AdManager {
    //region Init
    private static volatile LibraryAdManager m_instance = null;

    /**
     * Only the first call's context builds the instance; contexts passed on later calls are
     * ignored.
     */
    public static LibraryAdManager getInstance(Context context) {
        if (m_instance == null) {
            synchronized (LibraryAdManager.class) {
                if (m_instance == null) {
                    m_instance = new LibraryAdManager(context);
                }
            }
        }
        return m_instance;
    }

    private LibraryAdManager(@NonNull Context context) {
        super(context);
    }
    //endregion

    //region Ads
    @Override
    protected boolean isActive(Context context) {
        LibrarySettingsManager settings = LibraryApplication.getInstance().getSettingsManager();
        // A missing setting falls back to false, so ads are shown until "promoted" is stored as
        // true.
        return !settings.get("promoted", Boolean.valueOf(false)).booleanValue();
    }

    @Override
    protected boolean isSourceAccessible() {
        return NetworkManager.getInstance().isNetworkConnected(m_context);
    }
    //endregion
}
