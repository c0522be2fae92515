/*
 * Ad-list download step, declared abstract: each hook here is overridden from the generic array
 * download base, which calls them to sync ads. Ad records come from the Firebase "ads" node, and
 * each snapshot is mapped through FirebaseAd into a fresh Ad. An ad is stored in the local ad
 * table only after AdUtils has downloaded it, and removal goes through AdUtils. The stored version
 * is kept under "db_version_ads", and results are reported as an AdEvent built from the task data
 * and the collected array.
 */
package com.torbetia.alexandrov.library.tasks.data;

import android.support.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.AdDbHelper;
import com.torbetia.alexandrov.library.events.AdEvent;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.model.data.Ad;
import com.torbetia.alexandrov.library.model.data.AppInfo;
import com.torbetia.alexandrov.library.model.data.FirebaseAd;
import com.torbetia.alexandrov.library.services.DataService;
import com.torbetia.alexandrov.library.utils.AdUtils;

import java.util.ArrayList;

public abstract class AdArrayDownloadTask extends DbObjectArrayDownloadTask<Ad, ArrayList<Ad>> {

    // ---------------------------
    //  PROTECTED MEMBERS
    // ---------------------------

    protected AdDbHelper m_adDbHelper = new AdDbHelper();

    // ---------------------------
    //  CONSTRUCTOR
    // ---------------------------

    public AdArrayDownloadTask(final DataService service, final DataTaskData data)
    {
        super(service, data);
    }

    // ---------------------------
    //  PUBLIC METHODS
    // ---------------------------

    @Override
    public boolean isBlockingTask(@NonNull final DataTask task) {
        // Only a ReadAds task is reported as blocked by this one; any other type falls through to
        // the base rule.
        switch (task.getTaskType()) {
            case ReadAds:
                return true;
        }
        return super.isBlockingTask(task);
    }

    // ---------------------------
    //  PROTECTED METHODS
    // ---------------------------

    @Override
    protected ContentType getContentType() {
        // Tells the base class which kind of content this download handles.
        return ContentType.Ad;
    }

    @Override
    protected DatabaseReference getFirebaseReference() {
        // The root "ads" node of the default Firebase database; its children are the snapshots
        // passed to createObject.
        return FirebaseDatabase.getInstance().getReference("ads");
    }

    @Override
    protected int getLoadingDbVersion() {
        // The target version comes from the AppInfo saved under "app_info", which
        // AppInfoDownloadTask writes.
        final LibrarySettingsManager libMgr = LibraryApplication.getInstance().getSettingsManager();
        final AppInfo appInfo = libMgr.getObject("app_info", AppInfo.class);
        if (appInfo == null) {
            // With no stored AppInfo, -1 is returned as the version.
            return -1;
        }
        return appInfo.m_dbVersionApps;
    }

    @Override
    protected void saveLoadedDbVersion(final int dbVersion) {
        final LibrarySettingsManager libMgr = LibraryApplication.getInstance().getSettingsManager();
        // Written under "db_version_ads", which keeps the ad version apart from the key used for
        // applications.
        libMgr.set("db_version_ads", dbVersion);
    }

    @Override
    protected Event createEvent() {
        // Carries the task data and whatever is in m_array when the event is built.
        return new AdEvent(m_data, m_array);
    }

    @Override
    protected ArrayList<Ad> getAll() {
        return m_adDbHelper.getAll();
    }

    @Override
    protected Ad createObject(DataSnapshot item) {
        // Firebase maps the snapshot's fields onto FirebaseAd, and createAd then turns it into the
        // local model.
        final FirebaseAd firebaseAd = item.getValue(FirebaseAd.class);
        return createAd(firebaseAd);
    }

    @Override
    protected boolean isObjectDeletable(@NonNull Ad item) {
        // Every ad may be removed, whatever its flags.
        return true;
    }

    @Override
    protected void deleteObject(@NonNull Ad obj) {
        // Deletion is delegated to AdUtils rather than done directly on the ad helper.
        AdUtils.deleteAd(obj);
    }

    @Override
    protected void saveObject(@NonNull Ad obj) {
        // The row is written only when AdUtils.downloadAd returns true, so an ad whose download
        // fails is not stored.
        if (AdUtils.downloadAd(obj)) {
            m_adDbHelper.set(obj);
        }
    }

    protected Ad createAd(FirebaseAd firebaseAd) {
        // The remote url becomes link and cover becomes urlCover, and flags start cleared at none.
        final Ad ad = new Ad();
        ad.link = firebaseAd.url;
        ad.urlCover = firebaseAd.cover;
        ad.flags = Ad.Flags.none.toInt();
        return ad;
    }
}
