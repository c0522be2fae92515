/*
 * Supplies the app-specific pieces that the shared LibraryApplication asks for: the settings
 * manager, database helper, data service intent, ad channels, side panel images, wallpaper and the
 * activity to start for a command. It also turns on ACRA crash reporting, configured by the class
 * annotation, and installs MultiDex while the base context is attached. getSettingsManager returns
 * a shared instance, while getDbHelper builds a new helper on each call.
 */
package com.torbetia.alexandrov.stalk;

import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.LibraryDefines;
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

/**
 * On a crash, ACRA shows a dialog built from these string resources and mails only the listed
 * fields, including the stack trace and logcat, to the configured recipients.
 */
@ReportsCrashes(
        mode = ReportingInteractionMode.DIALOG,
        mailTo = "crash.reports@mail.example, crash.log@inbox.example",
        resDialogTitle = R.string.app_name,
        resDialogText = R.string.dialog_crash_text,
        customReportContent = {
                ReportField.APP_VERSION_CODE,
                ReportField.APP_VERSION_NAME,
                ReportField.ANDROID_VERSION,
                ReportField.PHONE_MODEL,
                ReportField.CUSTOM_DATA,
                ReportField.STACK_TRACE,
                ReportField.LOGCAT},
        resDialogOkToast = R.string.dialog_crash_ok_toast)
public class StalkerBookApplication extends LibraryApplication
{
    @Override
    public void onCreate()
    {
        super.onCreate();

        // Инициализируем ACRA
        ACRA.init(this);
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Installed right after the base context is attached, so classes outside the main dex file
        // can load before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void initAd() {
        // The same channels as AppApplication: AdMob or Appodeal as the app info says, then the
        // offline channel.
        LibraryAdManager adManager = LibraryAdManager.getInstance(this);
        // Clearing first means a repeated initAd call replaces the channel list instead of adding
        // to it.
        adManager.clear();
        AppInfo appInfo = SettingsManager.getInstance(this).getObject("app_info", AppInfo.class);
        // A missing app info, or any m_ad other than "admob" including null, falls to
        // AppodealAdChannel; the literal is the receiver of equals, so a null field does not
        // throw.
        if (appInfo != null && "admob".equals(appInfo.m_ad))
            adManager.addChannel(new GoogleAdChannel(getString(R.string.ad_unit_id), 1, LibraryDefines.AD_GROUP_FLAG_ALL, LibraryDefines.AD_PERIOD_TICKS));
        else
            adManager.addChannel(new AppodealAdChannel(getString(R.string.appodeal_ad_key), 0, LibraryDefines.AD_GROUP_FLAG_ALL, LibraryDefines.AD_PERIOD_TICKS));
        // The offline channel is added last and limited to the book-reading ad group.
        adManager.addChannel(new OfflineAdChannel(this, Integer.MAX_VALUE, LibraryDefines.AD_GROUP_FLAG_BOOK_READ));
    }

    @Override
    public String getAppVersionName() {
        // A fixed string, not read from the installed package.
        return "4.4.2";
    }

    @Override
    public Intent getDataServiceStartIntent() {
        return new Intent(this, DataService.class);
    }

    @Override
    public String getAppPackageName() {
        return getPackageName();
    }

    @Override
    public void startCommandActivity(BaseActivity activity, int command)
    {
        // Без команды откроем предыдущую, иначе книжную полку или список книг
        if (command == LibraryDefines.COMMAND_PREVIOUS) {
            // A saved previous_command wins. The fallback is still computed from the setting on
            // every call, because Java evaluates the argument before get runs.
            SettingsManager settings = SettingsManager.getInstance(this);
            // With no saved previous command, the bookshelf is used when the start-bookshelf setting
            // is on, otherwise the library; that setting must hold a Boolean.
            command = settings.get("previous_command", (Boolean) settings.get(LibrarySettingsManager.SETTINGS_NAME_START_BOOKSHELF) ? LibraryDefines.COMMAND_BOOKSHELF : LibraryDefines.COMMAND_LIBRARY);
        }

        final Intent intent = MainActivity.getStartIntent(activity, command);
        activity.startActivity(intent);
    }

    @Override
    public DbHelper getDbHelper() {
        // Each call builds a new AppDbHelper, so callers do not share one instance through this
        // method.
        return new AppDbHelper(this);
    }

    @Override
    public LibrarySettingsManager getSettingsManager() {
        return SettingsManager.getInstance(this);
    }

    @Override
    public int getSidePanelLogo() {
        // 0 is returned in place of a drawable id, so no logo resource is given.
        return 0;
    }

    @Override
    public int getSidePanelHeaderWallpaper() {
        return R.drawable.side_panel_header;
    }

    @Override
    public RequestCreator loadWallpaper()
    {
        // Загрузим картинку
        final String wallpaper = getSettingsManager().get("wallpaper_file");
        // A saved wallpaper_file name is turned into a File by FileManager; without one, the
        // bundled wallpaper drawable is loaded. Either way the caller gets a RequestCreator and
        // chooses the target itself.
        if (wallpaper != null) {
            File wallpaperFile = FileManager.getInstance().getFile(wallpaper);
            return Picasso.with(this).load(wallpaperFile);
        } else {
            return Picasso.with(this).load(R.drawable.wallpaper);
        }
    }
}
