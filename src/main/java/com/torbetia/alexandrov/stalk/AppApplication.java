/*
 * Sets up the application for the whole app and supplies its own parts to the shared
 * LibraryApplication base. ACRA is configured through the class annotation and started in
 * onCreate, and MultiDex is installed as soon as the base context is attached. initAd builds the
 * ad channels from the stored "app_info" object. startCommandActivity resolves a command, falling
 * back to stored settings, and opens MainActivity with it. The remaining overrides hand back this
 * app's data service intent, database helper, settings singleton, wallpaper request, side panel
 * drawables and a hard-coded version name.
 */
package com.torbetia.alexandrov.stalk;

import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.LibraryDefines;
import com.torbetia.alexandrov.library.acra.LocalReportSenderFactory;
import com.torbetia.alexandrov.library.activities.BaseActivity;
import com.torbetia.alexandrov.library.ad.AppodealAdChannel;
import com.torbetia.alexandrov.library.ad.GoogleAdChannel;
import com.torbetia.alexandrov.library.ad.LibraryAdManager;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.DbHelper;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.model.data.AppInfo;
import com.torbetia.alexandrov.stalk.activities.MainActivity;
import com.torbetia.alexandrov.stalk.ad.OfflineAdChannel;
import com.torbetia.alexandrov.stalk.content.SettingsManager;
import com.torbetia.alexandrov.stalk.db.AppDbHelper;
import com.torbetia.alexandrov.stalk.services.DataService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.DefaultReportSenderFactory;

/**
 * ACRA.init in onCreate reads this annotation. Each report carries only the listed fields, the
 * user confirms it in a dialog built from these string resources, and both sender factories
 * receive it.
 */
@ReportsCrashes(
        customReportContent =
                {
                        ReportField.APP_VERSION_CODE,
                        ReportField.APP_VERSION_NAME,
                        ReportField.ANDROID_VERSION,
                        ReportField.PHONE_MODEL,
                        ReportField.CUSTOM_DATA,
                        ReportField.STACK_TRACE,
                        ReportField.LOGCAT,
                },
        mode = ReportingInteractionMode.DIALOG,
        resDialogText = R.string.dialog_crash_text,
        resDialogTitle = R.string.app_name,
        resDialogOkToast = R.string.dialog_crash_ok_toast,
        mailTo = "crash.reports@mail.example, crash.log@mail.example",
        reportSenderFactoryClasses = {DefaultReportSenderFactory.class, LocalReportSenderFactory.class}
)
public class AppApplication extends LibraryApplication
{
    @Override
    public void onCreate()
    {
        super.onCreate();

        // Runs after super.onCreate, so crash reporting is set up as soon as the base
        // initialisation has finished.
        ACRA.init(this);
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // This has to run in attachBaseContext, before onCreate, so classes held in secondary dex
        // files can be loaded when onCreate and later code first use them.
        MultiDex.install(this);
    }

    @Override
    public void initAd()
    {
        LibraryAdManager adManager = LibraryAdManager.getInstance(this);
        // The manager is cleared before channels are added, so each call rebuilds the channel set
        // from the current settings.
        adManager.clear();

        // When no "app_info" object is stored this returns null, and ad keeps "default".
        AppInfo appInfo = SettingsManager.getInstance(this).getObject("app_info", AppInfo.class);
        String ad = "default";
        if (appInfo != null)
        {
            ad = appInfo.m_ad;
        }

        // "admob" picks the Google channel; "appodeal", "default" and any other value fall through
        // to the Appodeal channel.
        switch (ad)
        {
            case "admob":
                adManager.addChannel(new GoogleAdChannel(getString(R.string.ad_unit_id), 1, LibraryDefines.AD_GROUP_FLAG_ALL, LibraryDefines.AD_PERIOD_TICKS));
                break;

            case "appodeal":
            default:
                adManager.addChannel(new AppodealAdChannel(getString(R.string.appodeal_ad_key), 0, LibraryDefines.AD_GROUP_FLAG_ALL, LibraryDefines.AD_PERIOD_TICKS));
                break;
        }

        // The offline channel is always added, whichever network channel was picked, and it is
        // limited to the book-read group flag.
        adManager.addChannel(new OfflineAdChannel(this, Integer.MAX_VALUE, LibraryDefines.AD_GROUP_FLAG_BOOK_READ));
    }

    @Override
    public String getAppVersionName()
    {
        // Hard-coded here instead of being read from the package info.
        return "4.4.2";
    }

    @Override
    public String getAppPackageName()
    {
        return getPackageName();
    }

    @Override
    public void startCommandActivity(BaseActivity activity, int command)
    {
        // COMMAND_PREVIOUS restores the previous command; otherwise the bookshelf or the library is
        // opened
        if (command == LibraryDefines.COMMAND_PREVIOUS)
        {
            SettingsManager settingsManager = SettingsManager.getInstance(this);
            // With no stored previous command, the start-bookshelf setting picks the bookshelf or
            // the library; that setting must hold a Boolean or the cast fails.
            command = settingsManager.get("previous_command",
                    ((Boolean)settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_START_BOOKSHELF)) ? LibraryDefines.COMMAND_BOOKSHELF : LibraryDefines.COMMAND_LIBRARY);
        }

        // Every path ends here. For example, COMMAND_PREVIOUS with nothing stored and the
        // start-bookshelf setting true opens MainActivity with COMMAND_BOOKSHELF.
        activity.startActivity(MainActivity.getStartIntent(activity, command));
    }

    @Override
    public Intent getDataServiceStartIntent()
    {
        return new Intent(this, DataService.class);
    }

    @Override
    public DbHelper getDbHelper()
    {
        // A new helper is built on each call; nothing is cached here.
        return new AppDbHelper(this);
    }

    @Override
    public LibrarySettingsManager getSettingsManager()
    {
        // Returns the app's SettingsManager singleton, which is why the cast in loadWallpaper
        // holds.
        return SettingsManager.getInstance(this);
    }

    @Override
    public RequestCreator loadWallpaper()
    {
        SettingsManager settingsManager = (SettingsManager)getSettingsManager();
        String filePath = settingsManager.get("wallpaper_file");

        RequestCreator creator;
        // A stored wallpaper path is resolved through FileManager; if it is null, the bundled
        // drawable is used. Nothing loads until the caller runs the returned RequestCreator.
        if (filePath != null)
        {
            File file = FileManager.getInstance().getFile(filePath);
            creator = Picasso.with(this).load(file);
        }
        else
        {
            creator = Picasso.with(this).load(R.drawable.wallpaper);
        }

        return creator;
    }

    @Override
    public int getSidePanelHeaderWallpaper()
    {
        return R.drawable.side_panel_header;
    }

    @Override
    public int getSidePanelLogo()
    {
        // 0 is never a valid resource id, so no logo resource is supplied.
        return 0;
    }
}
