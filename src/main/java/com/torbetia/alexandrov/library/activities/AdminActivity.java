/*
 * Runs a fixed start-up sequence of stages and then finishes, handing over to the bookshelf or
 * library command screen. The stages are: restore another package's data, update the database,
 * download app info, notify about a new app, check the device registration, offer a move or
 * update, fetch the wallpaper and reopen the last book. m_step records the stage last entered, and
 * performNextStep reads it to choose the next one. Stages that wait on a task, a service event, a
 * Firebase read, a dialog or a shown fragment return early and resume through a later
 * performNextStep call. The downloaded app info is cached in settings and read again by each later
 * stage.
 */
package com.torbetia.alexandrov.library.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.torbetia.alexandrov.library.GlobalProgress;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.LibraryDefines;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.fragments.BaseFragment;
import com.torbetia.alexandrov.library.fragments.admin.MoveAppFragment;
import com.torbetia.alexandrov.library.fragments.admin.NewAppFragment;
import com.torbetia.alexandrov.library.fragments.admin.UpdateAppFragment;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.manager.GraphicsManager;
import com.torbetia.alexandrov.library.manager.NetworkManager;
import com.torbetia.alexandrov.library.model.data.AppInfo;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.services.DataService;
import com.torbetia.alexandrov.library.tasks.AppDataCopyTask;
import com.torbetia.alexandrov.library.tasks.DbUpdateTask;
import com.torbetia.alexandrov.library.tasks.WallpaperDownloadTask;
import com.torbetia.alexandrov.library.utils.BookUtils;
import com.torbetia.alexandrov.library.utils.ContactUtils;
import com.torbetia.alexandrov.library.utils.DeviceUtils;
import com.torbetia.alexandrov.library.utils.DialogUtils;
import com.torbetia.alexandrov.library.utils.PlayMarketUtils;
import com.torbetia.alexandrov.library.utils.SoftUtils;

import java.io.File;

/**
 * Administrative activity
 * Calls other activities
 */

public abstract class AdminActivity extends WallpaperActivity implements BaseFragment.IFragmentListener,
        AppDataCopyTask.IAppDataCopyListener, WallpaperDownloadTask.IWallpaperDownloadListener {

    /**
     * Each stage method sets m_step to its own value first, so performNextStep's switch maps the
     * stage just finished to the next one; wait marks a sequence that ended while the activity was
     * in the background.
     */
    protected enum Step {
        start,
        UpdateDb,
        RestoreAppData,
        DownloadAppInfo,
        CheckNewApp,
        CheckRegistration,
        CheckMoveUpdate,
        DownloadWallpaper,
        CheckOpenLastBook,
        wait
    }

    /**
     * Begins at start so the first performNextStep, from onCreate, clears cached data and begins
     * the sequence.
     */
    protected Step m_step = Step.start;

    /**
     * Set to true by showFragment once a fragment has replaced the content area.
     */
    protected boolean m_action = false;                             // Fragment shown

    /**
     * Read when the sequence ends, to choose between closing at once and deferring to onResume.
     */
    protected boolean m_foreground = false;                         // Activity is visible

    /**
     * Holds the dialog from createProgress for the current copy or update task, so the end
     * callback can dismiss it.
     */
    protected ProgressDialog m_loadingDialog = null;                // Activity loading dialog


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_admin);

        performNextStep();
    }

    @Override
    protected void onResume() {
        super.onResume();

        m_foreground = true;

        // The sequence ended while the activity was hidden, so the close deferred from the
        // CheckOpenLastBook stage happens now that it is visible.
        if (m_step == Step.wait) {
            close();
        }
    }

    @Override
    protected void onPause() {
        m_foreground = false;

        super.onPause();
    }

    @Override
    public void onFragmentCreated(BaseFragment fragment) {
    }

    public void joinVkGroup() {
        ContactUtils.contactVk(this, getString(R.string.uri_app_group));
    }

    /**
     * Performs next step according current step
     */

    public void performNextStep() {
        // The global progress indicator is turned on before every stage; stages that show a dialog
        // or fragment, or that close, turn it off again.
        GlobalProgress.activate(this, true);

        // Public: stages that show a fragment return without calling this, so the sequence resumes
        // only when it is called from outside these stage methods.
        switch (m_step) {
            case start:
                clear();

                // When the data was already restored there is no break, so control falls into the
                // RestoreAppData case and the database update runs directly.
                if (!getLibrarySettingsManager().get("app_data_restored", false)) {
                    restoreAppData();

                    break;
                }
            case RestoreAppData:
                updateDb();

                break;
            case UpdateDb:
                downloadAppInfo();

                break;
            case DownloadAppInfo:
                // clear removed the cached app info at start, so this is null when the download
                // did not store a new one; the stages that need it are then skipped and the
                // sequence goes straight to the last-book check.
                AppInfo appInfo = getAppInfo();

                if (appInfo != null) {
                    // checkCacheReset does not change m_step, so checkNewApp sets the stage that
                    // follows.
                    checkCacheReset();
                    checkNewApp();
                }
                else {
                    checkOpenLastBook();
                }

                break;
            case CheckNewApp:
                checkRegistration();

                break;
            case CheckRegistration:
                checkMoveUpdate();

                break;
            case CheckMoveUpdate:
                downloadWallpaper();

                break;
            case DownloadWallpaper:
                checkOpenLastBook();

                break;
            case CheckOpenLastBook:
                // Both ways of reaching this stage end with close, either now or from onResume
                // once the activity is visible again.
                if (m_foreground) {
                    close();
                }
                else {
                    m_step = Step.wait;
                }

                break;
        }
    }

    /**
     * Drops the cached app info and deletes the database file named by the file_db setting, so
     * this run works from freshly downloaded data.
     */
    private void clear() {
        LibrarySettingsManager sM = getLibrarySettingsManager();

        sM.remove("app_info");

        String dbFileName = sM.get("file_db");

        if (dbFileName != null) {
            File file = FileManager.getInstance().getFile(dbFileName);

            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Restores data of application that can be already installed
     */

    protected void restoreAppData() {
        // Set before branching, so the next performNextStep call runs updateDb whether or not a
        // copy is started.
        m_step = Step.RestoreAppData;

        String restorePackageName = getRestoreAppPackageName();
        File file = FileManager.getInstance().getSharedFile(restorePackageName);

        // The copy runs only if a shared file for that package exists; otherwise the restore is
        // marked done so later launches skip this stage.
        if (file.exists()) {
            AppDataCopyTask appDataCopy = new AppDataCopyTask(restorePackageName, false, this);

            appDataCopy.execute();
        }
        else {
            getLibrarySettingsManager().set("app_data_restored", true);

            performNextStep();
        }
    }

    @Override
    public void onAppDataCopyBegin(int num) {
        GlobalProgress.activate(this, false);

        // The dialog is created cancellable but not shown, because the horizontal style and the
        // maximum must be set before show is called.
        m_loadingDialog = createProgress(getString(R.string.dialog_app_data_load_title), true, false);
        m_loadingDialog.setMax(num);
        m_loadingDialog.setProgress(0);
        m_loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_loadingDialog.show();
    }

    @Override
    public void onAppDataCopied(int num) {
        // num is the count of items copied so far, measured against the maximum set in
        // onAppDataCopyBegin.
        progress(num);
    }

    @Override
    public void onAppDataCopyEnd(String errMsg) {
        m_loadingDialog.dismiss();
        m_loadingDialog = null;

        // Only a null or empty message counts as success. After a failure the flag stays unset, so
        // the restore is tried again on the next launch, while this run goes on with the database
        // update after the error dialog.
        if (errMsg == null || errMsg.isEmpty()) {
            LibrarySettingsManager sM = getLibrarySettingsManager();

            sM.refresh(this);
            sM.set("app_data_restored", true);

            performNextStep();
        }
        else {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    performNextStep();
                }
            };

            DialogUtils.showErrorMessage(this, errMsg, listener);
        }
    }

    /**
     * Updates data base
     */

    protected void updateDb() {
        m_step = Step.UpdateDb;

        // The listener's end callback continues the sequence; m_step is already UpdateDb, so the
        // next stage is the app info download.
        DbUpdateTask task = new DbUpdateTask(new DbUpdateTask.IDbUpdateListener() {
            @Override
            public void onDbUpdateBegin() {
                GlobalProgress.activate(AdminActivity.this, false);

                // Not cancellable and shown at once, so the user cannot leave the update halfway.
                m_loadingDialog = createProgress(getString(R.string.dialog_db_update_title), false, true);
            }

            @Override
            public void onDbUpdateEnd() {
                // Guarded so the end handler also works when no dialog is held.
                if (m_loadingDialog != null) {
                    m_loadingDialog.dismiss();
                    m_loadingDialog = null;
                }

                performNextStep();
            }
        });

        task.execute();
    }

    /**
     * Starts service to download app info when network is available
     */

    protected void downloadAppInfo() {
        m_step = Step.DownloadAppInfo;

        // With a network connection the stage waits for the download event handled in onEvent.
        // Without one the sequence stops: an activity that was never promoted first shows a
        // connection warning, and in either case it closes.
        if (NetworkManager.getInstance().isNetworkConnected(this)) {
            startDownloadService();
        }
        else {
            GlobalProgress.activate(this, false);

            if (!getLibrarySettingsManager().get("promoted", false)) {
                String msg = getString(R.string.warning_internet_connection);

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        close();
                    }
                };

                DialogUtils.showErrorMessage(this, msg, listener);
            }
            else {
                close();
            }
        }
    }

    @Override
    protected void onEvent(Event event) {
        super.onEvent(event);

        switch (event.getTaskType()) {
            case DownloadAppInfo:
                // Only an event arriving while this stage is current advances the sequence, so a
                // late or repeated download event cannot advance it a second time.
                if (m_step == Step.DownloadAppInfo) {
                    performNextStep();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Cleans graphics cache when book infos have to be downloaded again
     */

    protected void checkCacheReset() {
        // Either of the two download-needed checks is enough to empty the graphics cache.
        if (DataService.isBookInfosDownloadNecessary(false) || DataService.isBookInfosDownloadNecessary(true)) {
            GraphicsManager.getInstance().cleanCache();
        }
    }

    /**
     * Notifies user about new application
     */

    protected void checkNewApp() {
        m_step = Step.CheckNewApp;

        AppInfo appInfo = getAppInfo();

        if (appInfo.m_numberNew > 0) {
            LibrarySettingsManager sM = getLibrarySettingsManager();
            // A negative stored count asks for the notification to be repeated and rises by one
            // per run until it reaches zero. For example, -2 becomes -1 and nothing is shown; next
            // run -1 becomes 0, and with m_numberNew 3 the fragment is shown and 3 is stored, so
            // later runs skip it until the number grows.
            Integer lastAppNumb = sM.get("notified_nmb_app_new");

            if (lastAppNumb < 0) {      // Specific case, when we need to repeat notification
                ++lastAppNumb;

                sM.set("notified_nmb_app_new", lastAppNumb);
            }

            if (lastAppNumb >= 0 && lastAppNumb < appInfo.m_numberNew) {
                // The count is stored before the install check, so a new app that is already
                // installed is never offered for that number.
                sM.set("notified_nmb_app_new", appInfo.m_numberNew);

                if (!SoftUtils.isPackageInstalled(this, appInfo.m_packageNameNew)) {
                    showFragment(NewAppFragment.getInstance());

                    return;
                }
            }
        }

        performNextStep();
    }

    /**
     * Checks that registered device is still present in devices database
     */

    protected void checkRegistration() {
        m_step = Step.CheckRegistration;

        final LibrarySettingsManager sM = getLibrarySettingsManager();
        final AppInfo appInfo = getAppInfo();

        if (sM.get("registered", false)) {
            // Firebase is queried only when the app info announces a newer devices database than
            // the one last checked.
            int dbVerDev = (Integer)sM.get("db_version_devices");

            if (dbVerDev < appInfo.m_dbVersionDevices) {
                FirebaseDatabase database = FirebaseDatabase.getInstance();
                DatabaseReference ref = database.getReference("devices");

                ref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        String deviceId = DeviceUtils.getDeviceId(AdminActivity.this);
                        boolean registered = false;

                        // The device counts as registered when any child key under devices equals
                        // this device's id.
                        for (DataSnapshot device : dataSnapshot.getChildren()) {
                            String devId = device.getKey();

                            if (devId.equals(deviceId)) {
                                registered = true;

                                break;
                            }
                        }

                        // An unknown device loses both the registered and the promoted flag, so a
                        // later offline start shows the connection warning again.
                        if (!registered) {
                            sM.set("promoted", false);
                            sM.set("registered", false);
                        }

                        // The version is recorded only after a successful read; after onCancelled
                        // it stays old, so the check repeats on the next launch.
                        sM.set("db_version_devices", appInfo.m_dbVersionDevices);

                        performNextStep();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        performNextStep();
                    }
                });

                return;
            }
        }

        performNextStep();
    }

    /**
     * Offers user to switch to new version of application
     */

    protected void checkMoveUpdate() {
        m_step = Step.CheckMoveUpdate;

        AppInfo appInfo = getAppInfo();
        LibraryApplication lA = LibraryApplication.getInstance();
        String appCurPackName = lA.getAppPackageName();

        // An empty package name means no move is offered. A different package is offered only when
        // the Play Market check reports that it works; otherwise the sequence continues.
        if (!appInfo.m_packageName.isEmpty() && !appCurPackName.equals(appInfo.m_packageName)) {
            PlayMarketUtils.checkPlayMarket(this, appInfo.m_packageName,
                    new PlayMarketUtils.ICheckPlayMarketListener() {
                        @Override
                        public void onPlayMarketChecked(boolean working) {
                            if (working) {
                                showFragment(MoveAppFragment.getInstance());
                            }
                            else {
                                performNextStep();
                            }
                        }
                    });
        }
        else {
            // A negative result is taken to mean the installed version is older than the announced
            // one.
            int versionComparison = SoftUtils.compareAppVersion(lA.getAppVersionName(), appInfo.m_appVersion);

            if (versionComparison < 0) {
                LibrarySettingsManager sM = getLibrarySettingsManager();
                String lastVer = sM.get("notified_ver_app_update");

                // The update is offered once per announced version. For example, installed 1.2,
                // announced 1.3 and stored 1.3 gives no fragment, while a stored 1.2 or none shows
                // it and stores 1.3.
                if (lastVer == null || SoftUtils.compareAppVersion(lastVer, appInfo.m_appVersion) < 0) {
                    sM.set("notified_ver_app_update", appInfo.m_appVersion);

                    showFragment(UpdateAppFragment.getInstance());

                    return;
                }
            }

            performNextStep();
        }
    }

    /**
     * Shows given fragment
     * @param fragment Fragment to show
     */

    private void showFragment(Fragment fragment) {
        // A finishing activity gets no fragment, and the sequence stops here.
        if (!isFinishing()) {
            GlobalProgress.activate(this, false);

            m_action = true;

            FragmentManager fragmentManager = getSupportFragmentManager();

            // An asynchronous step may end after the state was saved: the fragment is still
            // shown, so that the sequence goes on from it.
            try {
                fragmentManager.beginTransaction()
                        .replace(R.id.rl_fragment, fragment)
                        .commitAllowingStateLoss();
            }
            catch (IllegalStateException state) {
                // Fragment cannot be shown in this moment
                // Ignore exception
            }
        }
    }

    /**
     * Downloads wallpaper
     */

    protected void downloadWallpaper() {
        m_step = Step.DownloadWallpaper;

        AppInfo appInfo = getAppInfo();
        LibrarySettingsManager sM = getLibrarySettingsManager();
        String urlWallpaper = sM.get("wallpaper_url");

        // Nothing is downloaded when the stored wallpaper URL already equals the one in the app
        // info.
        if (urlWallpaper != null && urlWallpaper.equals(appInfo.m_urlWallpaper)) {
            performNextStep();
        }
        else {
            WallpaperDownloadTask wPDownload = new WallpaperDownloadTask(this);

            wPDownload.execute(appInfo.m_urlWallpaper);
        }
    }

    @Override
    public void onWallpaperReady(String wPPath) {
        performNextStep();
    }

    /**
     * Continue work with previous selected book
     */

    protected void checkOpenLastBook() {
        // Reached from the DownloadAppInfo stage when no app info exists, or after the wallpaper
        // stage.
        m_step = Step.CheckOpenLastBook;

        LibrarySettingsManager sM = getLibrarySettingsManager();

        boolean openLastBook = sM.get(LibrarySettingsManager.SETTINGS_NAME_OPEN_LAST_BOOK);

        if (openLastBook) {
            String lastOpenBookId = sM.get("last_opened_book");

            // A stored id is looked up in the database; only a book found there and already
            // downloaded makes the activity close immediately.
            if (lastOpenBookId != null && !lastOpenBookId.isEmpty()) {
                BookInfo bookInfo = new BookInfo();

                bookInfo.setId(lastOpenBookId);

                BookInfoDbHelper bookInfoHelper = new BookInfoDbHelper();

                bookInfo = bookInfoHelper.get(bookInfo);

                if (bookInfo != null && BookUtils.isBookDownloaded(bookInfo)) {
                    close();

                    return;
                }
            }
        }

        // m_step is now CheckOpenLastBook, so this call ends the sequence through the foreground
        // check.
        performNextStep();
    }

    /**
     * Returns package name of application whose data should be restored
     * Implemented by subclass
     * @return Package name
     */

    protected abstract String getRestoreAppPackageName();

    /**
     * Start download services
     * Implemented by subclass
     */

    protected abstract void startDownloadService();

    /**
     * Retrieves app info
     * @return App info
     */

    protected AppInfo getAppInfo() {
        LibrarySettingsManager sM = getLibrarySettingsManager();

        // Read from settings on every call without caching, so each stage sees the value stored by
        // the latest download.
        return sM.getObject("app_info", AppInfo.class);
    }

    /**
     * Finish this activity and show main commands toolbar
     */

    protected void close() {
        // Ads are initialised and progress hidden before the activity finishes and hands over to
        // the command activity.
        LibraryApplication.getInstance().initAd();

        GlobalProgress.activate(this, false);

        finish();

        LibrarySettingsManager sM = getLibrarySettingsManager();
        Boolean startBookshelf = sM.get(LibrarySettingsManager.SETTINGS_NAME_START_BOOKSHELF);

        // The setting picks the bookshelf or the library command. The setting must be present,
        // because it is unboxed here.
        LibraryApplication.getInstance().startCommandActivity(this, startBookshelf ? LibraryDefines.COMMAND_BOOKSHELF : LibraryDefines.COMMAND_LIBRARY);
    }
}
