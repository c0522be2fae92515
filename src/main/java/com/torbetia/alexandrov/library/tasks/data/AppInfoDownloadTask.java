/*
 * Fetches application metadata from two HTTP resources whose addresses come from string resources,
 * and stores the combined result as one AppInfo under the "app_info" setting. Each response is
 * split on "###". Field 0 is skipped, and the remaining fields fill AppInfo in a fixed order. When
 * neither response has enough fields, the stored entry is removed and the task reports Fail.
 * Otherwise it reports Success, or Unnecessary when DataService says no download is needed. The
 * download tasks for ads and applications read their target database version from this stored
 * AppInfo.
 */
package com.torbetia.alexandrov.library.tasks.data;

import android.support.annotation.NonNull;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.model.data.AppInfo;
import com.torbetia.alexandrov.library.services.DataService;
import com.torbetia.alexandrov.library.utils.HttpUtils;

public class AppInfoDownloadTask extends DataTask {

    public AppInfoDownloadTask(@NonNull final DataService service, @NonNull final DataTaskData data) {
        super(service, data);
    }

    // ---------------------------
    //  PUBLIC METHODS
    // ---------------------------

    @Override
    public boolean isBlockingTask(@NonNull final DataTask task) {
        // This task never blocks any other task.
        return false;
    }

    @Override
    public boolean isNetworkRequired() {
        // This task only runs with a network connection.
        return true;
    }

    @Override
    protected Event doInBackground(final Void... params) {
        // The result is set on m_data in every branch before the plain Event is returned.
        if (isDownloadNecessary()) {
            AppInfo appInfo = null;
            // downloading main data
            final String uri = m_service.getString(R.string.uri_app_info);
            {
                final String toParse = HttpUtils.readHttp(uri);
                // values are separated by "###"
                final String values[] = toParse.split("###");
                // At least 11 pieces are needed because reading starts at index 1 and takes ten
                // values, for example "x###7###pkg###...###ad" gives m_number 7 and m_packageName
                // "pkg".
                if (values.length >= 11) {
                    int i = 1;
                    appInfo = new AppInfo();
                    try {
                        // A parse failure here stops the remaining assignments, but the partly
                        // filled appInfo is still saved and counted as Success.
                        appInfo.m_number = Integer.parseInt(values[i++]);
                        appInfo.m_packageName = values[i++];
                        appInfo.m_urlWallpaper = values[i++];
                        appInfo.m_dbVersionBooks = Integer.parseInt(values[i++]);
                        appInfo.m_dbVersionFanfix = Integer.parseInt(values[i++]);
                        appInfo.m_dbVersionDevices = Integer.parseInt(values[i++]);
                        appInfo.m_appVersion = values[i++];
                        appInfo.m_appUpdateMessage = values[i++];
                        appInfo.m_dbVersionApps = Integer.parseInt(values[i++]);
                        appInfo.m_ad = values[i++];
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // downloading new application data
            {
                final String uriNewAppInfo = m_service.getString(R.string.uri_new_app_info);
                final String toParse = HttpUtils.readHttp(uriNewAppInfo);
                // values are separated by "###"
                final String values[] = toParse.split("###");
                // At least four pieces are needed, since index 0 is skipped and indices 1 to 3 are
                // read.
                if (values.length >= 4) {
                    int i = 1;
                    if (appInfo == null) {
                        // When the main data was unusable, the new-app fields alone still produce
                        // an AppInfo and a Success result.
                        appInfo = new AppInfo();
                    }
                    try {
                        appInfo.m_numberNew = Integer.parseInt(values[i++]);
                        appInfo.m_packageNameNew = values[i++];
                        appInfo.m_urlNew = values[i++];
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            final LibrarySettingsManager libMgr = LibraryApplication.getInstance().getSettingsManager();
            // appInfo is null only when both responses had too few pieces; the stale entry is then
            // removed so readers fall back to their no-data path.
            if (appInfo != null) {
                libMgr.setObject("app_info", appInfo);
                m_data.setTaskResult(DataTaskData.TaskResult.Success);
            } else {
                libMgr.remove("app_info");
                m_data.setTaskResult(DataTaskData.TaskResult.Fail);
            }
        } else {
            m_data.setTaskResult(DataTaskData.TaskResult.Unnecessary);
        }
        return new Event(m_data);
    }

    // ---------------------------
    //  PROTECTED METHODS
    // ---------------------------

    @Override
    protected boolean isDownloadNecessary() {
        // The decision comes from the static check in DataService.
        return DataService.isAppInfoDownloadNecessary();
    }
}
