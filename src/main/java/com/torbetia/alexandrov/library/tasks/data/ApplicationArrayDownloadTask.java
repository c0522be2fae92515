/*
 * Application-list download step, declared abstract: each hook here is overridden from the generic
 * array download base, which calls them to sync the list of advertised applications. Records come
 * from the Firebase "apps" node, and each one is mapped through FirebaseApplication into an
 * Application with cleared flags. Before an application is written to the local table, saveObject
 * checks whether its url names an installed package and, if so, marks it installed. The target
 * version is read from the stored AppInfo, and the loaded version is saved under
 * "db_version_apps". Results are emitted as an ApplicationEvent.
 */
package com.torbetia.alexandrov.library.tasks.data;

import android.support.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.ApplicationDbHelper;
import com.torbetia.alexandrov.library.events.ApplicationEvent;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.model.data.AppInfo;
import com.torbetia.alexandrov.library.model.data.Application;
import com.torbetia.alexandrov.library.model.data.ApplicationArray;
import com.torbetia.alexandrov.library.model.data.FirebaseApplication;
import com.torbetia.alexandrov.library.services.DataService;
import com.torbetia.alexandrov.library.utils.SoftUtils;

public abstract class ApplicationArrayDownloadTask extends DbObjectArrayDownloadTask<Application, ApplicationArray> {

    // ---------------------------
    //  PROTECTED MEMBERS
    // ---------------------------

    protected ApplicationDbHelper m_appDbHelper = new ApplicationDbHelper();

    // ---------------------------
    //  CONSTRUCTOR
    // ---------------------------

    public ApplicationArrayDownloadTask(final DataService service, final DataTaskData data)
    {
        super(service, data);
    }

    // ---------------------------
    //  PUBLIC METHODS
    // ---------------------------

    @Override
    public boolean isBlockingTask(@NonNull final DataTask task) {
        switch (task.getTaskType()) {
            // Only a ReadApplications task is blocked by this download; any other type goes to the
            // base rule.
            case ReadApplications:
                return true;
        }
        return super.isBlockingTask(task);
    }

    // ---------------------------
    //  PROTECTED METHODS
    // ---------------------------

    @Override
    protected ContentType getContentType() {
        return ContentType.Application;
    }

    @Override
    protected DatabaseReference getFirebaseReference() {
        // Children of the root "apps" node are the snapshots handed to createObject.
        return FirebaseDatabase.getInstance().getReference("apps");
    }

    @Override
    protected int getLoadingDbVersion() {
        final LibrarySettingsManager libMgr = LibraryApplication.getInstance().getSettingsManager();
        final AppInfo appInfo = libMgr.getObject("app_info", AppInfo.class);
        // With no AppInfo saved by AppInfoDownloadTask, -1 is returned as the target version.
        if (appInfo == null) {
            return -1;
        }
        return appInfo.m_dbVersionApps;
    }

    @Override
    protected void saveLoadedDbVersion(final int dbVersion) {
        final LibrarySettingsManager libMgr = LibraryApplication.getInstance().getSettingsManager();
        // Kept under its own key, separate from "db_version_ads".
        libMgr.set("db_version_apps", dbVersion);
    }

    @Override
    protected Event createEvent() {
        return new ApplicationEvent(m_data, m_array);
    }

    @Override
    protected ApplicationArray getAll() {
        return m_appDbHelper.getAll();
    }

    @Override
    protected Application createObject(DataSnapshot item) {
        // Firebase fills FirebaseApplication from the snapshot, and createApplication copies its
        // fields into the local model.
        final FirebaseApplication firebaseApplication = item.getValue(FirebaseApplication.class);
        return createApplication(firebaseApplication);
    }

    @Override
    protected boolean isObjectDeletable(@NonNull Application item) {
        // Any application entry may be removed.
        return true;
    }

    @Override
    protected void deleteObject(@NonNull Application obj) {
        // Removal only touches the local table.
        m_appDbHelper.delete(obj);
    }

    @Override
    protected void saveObject(@NonNull Application obj) {
        // check if the application is already installed
        if (SoftUtils.isPackageInstalled(m_service, obj.url)) {
            // The url is used as the package name for the installed check, and the flag is set
            // before the write so it is stored with the row.
            obj.setInstalled();
        }
        // Saved whether or not the package is installed.
        m_appDbHelper.set(obj);
    }

    protected Application createApplication(FirebaseApplication firebaseApplication) {
        final Application application = new Application();
        application.url = firebaseApplication.url;
        application.name = firebaseApplication.name;
        application.cover = firebaseApplication.cover;
        application.desc = firebaseApplication.desc;
        // Flags always start at none, so the installed flag can only be added later in saveObject.
        application.flags = Application.Flags.none.toInt();
        return application;
    }
}
