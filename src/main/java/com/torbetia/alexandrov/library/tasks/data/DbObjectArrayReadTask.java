/*
 * Reads a locally stored list of DbObjects with no download: doInBackground loads it through
 * getAll, always reports Success and returns the subclass's event.
 */
package com.torbetia.alexandrov.library.tasks.data;

import android.support.annotation.NonNull;

import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.model.data.DbObject;
import com.torbetia.alexandrov.library.services.DataService;

import java.util.ArrayList;

public abstract class DbObjectArrayReadTask<O extends DbObject, A extends ArrayList<O>>
		extends DataTask
{
	protected A m_array = null;

	protected DbObjectArrayReadTask(@NonNull DataService service, @NonNull DataTaskData data)
	{
		super(service, data);
	}

	@Override
	protected Event doInBackground(Void... params)
	{
		m_array = getAll();
		m_data.setTaskResult(DataTaskData.TaskResult.Success);
		return createEvent();
	}

	@Override
	public boolean isNetworkRequired()
	{
		return false;
	}

	/**
	 * Never blocked by another task, and it needs no network.
	 */
	@Override
	public boolean isBlockingTask(DataTask task)
	{
		return false;
	}

	protected abstract Event createEvent();
	protected abstract A getAll();
	
	@Override
	protected boolean isDownloadNecessary()
	{
		// Nothing is fetched, so this always answers false.
		return false;
	}
}
