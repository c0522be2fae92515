/*
 * Base Application that publishes itself as a static singleton. A concrete subclass supplies the
 * app-specific parts: ads, branding images, command navigation, database, settings and the
 * data-service intent. The instance is stored at construction, and ads are set up in onCreate.
 */
package com.torbetia.alexandrov.library;

import android.app.Application;
import android.content.Intent;

import com.torbetia.alexandrov.library.activities.BaseActivity;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.DbHelper;
import com.squareup.picasso.RequestCreator;

public abstract class LibraryApplication extends Application {
    private static LibraryApplication m_instance = null;
    /**
     * Returns null until the Application object has been constructed.
     */
    public static LibraryApplication getInstance() {return m_instance;}

    // ======================================================
    protected LibraryApplication() {
        super();
        // Assigned in the constructor, before onCreate runs, so code called from onCreate can
        // already use getInstance.
        m_instance = this;
    }

    // ======================================================
    @Override
    public void onCreate() {
        super.onCreate();
        // Called after super.onCreate so that the base application setup is finished first.
        initAd();
    }

    // ======================================================
    public abstract void initAd();
    public abstract String getAppPackageName();
    public abstract String getAppVersionName();

    public abstract int getSidePanelHeaderWallpaper();
    public abstract RequestCreator loadWallpaper();

    public abstract int getSidePanelLogo();
    public abstract void startCommandActivity(BaseActivity current, int command);

    public abstract DbHelper getDbHelper();
    public abstract LibrarySettingsManager getSettingsManager();

    public abstract Intent getDataServiceStartIntent();
}
