/*
 * Ad channel that passes priority and group flag to the library base class, then asks DataService
 * to read and to download ads, each task sent as its own intent.
 */
package com.torbetia.alexandrov.stalk.ad;

import android.content.Context;
import android.content.Intent;

import com.torbetia.alexandrov.library.tasks.data.DataTaskData;
import com.torbetia.alexandrov.stalk.services.DataService;

public class OfflineAdChannel extends com.torbetia.alexandrov.library.ad.OfflineAdChannel
{
	public OfflineAdChannel(Context context, int priority, int groupFlag)
	{
		super(priority, groupFlag);

		Intent intentReadAds = new Intent(context, DataService.class);
		intentReadAds.putExtra("data_task_data", new DataTaskData(DataTaskData.TaskType.ReadAds));
		context.startService(intentReadAds);

		Intent intentDownloadAds = new Intent(context, DataService.class);
		intentDownloadAds.putExtra("data_task_data", new DataTaskData(DataTaskData.TaskType.DownloadAds));
		context.startService(intentDownloadAds);
	}
}
