/*
 * Downloads the file DB from Firebase Storage in the background, records its file name under the
 * file_db setting and checks that DataService.getFileDb can read it. isDownloadNecessary decides
 * whether to fetch at all, from the stored file name, the app_info object and the per-kind
 * download checks. After a readable download the task seeds app_info with the file's versions when
 * none was stored. It then reports Success, Fail or Unnecessary through m_data inside the returned
 * Event.
 */
package com.torbetia.alexandrov.stalk.tasks.db;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.model.data.AppInfo;
import com.torbetia.alexandrov.library.tasks.data.DataTaskData;
import com.torbetia.alexandrov.stalk.AppApplication;
import com.torbetia.alexandrov.stalk.R;
import com.torbetia.alexandrov.stalk.content.SettingsManager;
import com.torbetia.alexandrov.stalk.model.data.FileDb;
import com.torbetia.alexandrov.stalk.services.DataService;

import java.io.File;

/**
 * Task for downloading file DB from Firebase
 *
 */
public class FileDbDownloadTask extends com.torbetia.alexandrov.library.tasks.data.FileDbDownloadTask
{
    //=============================================================================================
    // Constructor
    //=============================================================================================
    public FileDbDownloadTask(DataService dataService, DataTaskData data)
    {
        super(dataService, data);
    }

    //=============================================================================================
    // Implement BaseTask
    //=============================================================================================
    @Override
    protected boolean isDownloadNecessary()
    {
        // Check if download required
        boolean downloadNecessary = true;
        SettingsManager settingsManager =
                (SettingsManager)AppApplication.getInstance().getSettingsManager();
        Object fileDbName = settingsManager.get("file_db");
        // Without a stored file_db name the download is always needed.
        if (fileDbName != null)
        {
            // Check stuff for update required
            AppInfo appInfo = settingsManager.getObject("app_info", AppInfo.class);
            // Once a file exists, a new download needs app_info plus at least one of the four
            // checks; example: file_db set but no app_info gives false.
            downloadNecessary = (appInfo != null) &&
                    (DataService.isApplicationsDownloadNecessary() ||
                    DataService.isAdsDownloadNecessary() ||
                    DataService.isBookInfosDownloadNecessary(false) ||
                    DataService.isBookInfosDownloadNecessary(true));
        }

        return downloadNecessary;
    }

    @Override
    protected Event doInBackground(Void... params)
    {
        // Download file DB from Firebase
        if (isDownloadNecessary())
        {
            // Create reference to DB
            AppApplication app = (AppApplication)AppApplication.getInstance();
            StorageReference storage = FirebaseStorage.getInstance().getReference();
            // The object name in storage comes from the storage_filename string resource.
            StorageReference fileDbStorage = storage.child(app.getString(R.string.storage_filename));

            // Download file
            File downloadedFile = downloadFileFromStorage(fileDbStorage);

            // Save file name to settings
            SettingsManager settingsManager =
                    (SettingsManager)AppApplication.getInstance().getSettingsManager();
            // On a failed download the earlier file_db name stays, so the read below may use the
            // previous file and still report Success.
            if (downloadedFile != null)
            {
                // Save file name in settings
                settingsManager.set("file_db", downloadedFile.getName());
            }

            // Read downloaded file
            FileDb downloadedFileDb = null;
            // A cancelled task skips the read, leaving the result null and the outcome Fail.
            if (!isCancelled())
            {
                downloadedFileDb = DataService.getFileDb();
            }

            // Check result and save it or set fail result
            if (downloadedFileDb != null)
            {
                // Update version at first time (if not set)
                AppInfo appInfo = settingsManager.getObject("app_info", AppInfo.class);
                // Versions are seeded only the first time; an existing app_info is left as it is.
                if (appInfo == null)
                {
                    appInfo = new AppInfo();
                    appInfo.m_dbVersionBooks = downloadedFileDb.booksVersion;
                    appInfo.m_dbVersionFanfix = downloadedFileDb.fanficsVersion;
                    settingsManager.setObject("app_info", appInfo);
                }

                // Notify about success
                m_data.setTaskResult(DataTaskData.TaskResult.Success);
            }
            else
            {
                // Fail covers a cancelled task and any case where getFileDb returns null.
                m_data.setTaskResult(DataTaskData.TaskResult.Fail);
            }
        }
        else
        {
            // No download necessary
            m_data.setTaskResult(DataTaskData.TaskResult.Unnecessary);
        }

        // The event carries m_data whichever result was set.
        return new Event(m_data);
    }
}
