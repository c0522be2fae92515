/*
 * Adapts the shared admin screen to this app. It reads the restore package name from a string
 * resource and starts DataService with a task that downloads the app info.
 */
package com.torbetia.alexandrov.stalk.activities;

import android.content.Intent;

import com.torbetia.alexandrov.library.activities.AdminActivity;
import com.torbetia.alexandrov.library.tasks.data.DataTaskData;
import com.torbetia.alexandrov.stalk.R;
import com.torbetia.alexandrov.stalk.services.DataService;

public class AppAdminActivity extends AdminActivity
{
    @Override
    protected String getRestoreAppPackageName()
    {
        return getString(R.string.restore_package_name);
    }

    @Override
    protected void startDownloadService()
    {
        Intent intent = new Intent(this, DataService.class);
        // Uses the same "data_task_data" extra key as every DataService start in these activities;
        // the task type chosen here selects the app-info download.
        intent.putExtra("data_task_data", new DataTaskData(DataTaskData.TaskType.DownloadAppInfo));
        startService(intent);
    }
}
