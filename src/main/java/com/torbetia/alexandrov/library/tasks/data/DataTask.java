/*
 * Base for background data jobs on AsyncTask: a subclass builds an Event in doInBackground, and
 * onPostExecute broadcasts it on EventBus, marks the task Completed and reports its data to
 * DataService. Equality, hash and order all use the TaskType id alone, so two tasks of one type
 * count as the same task. The state goes from Created to Started when either start method is
 * called, then to Completed.
 */
package com.torbetia.alexandrov.library.tasks.data;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.events.EventBus;
import com.torbetia.alexandrov.library.services.DataService;

public abstract class DataTask extends AsyncTask<Void, Void, Event>
        implements Comparable<DataTask>
{
	public enum TaskState
	{
		Created(0),
		Started(1),
		Completed(2);

		private int m_id;

		TaskState(int id)
		{
			m_id = id;
		}

		public int toInt()
		{
			return m_id;
		}

		public static TaskState fromInt(int id)
		{
			for (TaskState e : values())
				if (e.m_id == id)
					return e;
			// An id with no matching state gives null.
			return null;
		}
	}

	protected DataService m_service;
	protected DataTaskData m_data;
	protected TaskState m_state;

	protected DataTask(@NonNull DataService service, @NonNull DataTaskData data)
	{
		super();
		m_service = service;
		// Copied so that results set on m_data do not change the caller's object.
		m_data = new DataTaskData(data);
		m_state = TaskState.Created;
	}

	@Override
	public boolean equals(Object obj)
	{
		boolean equals = false;
		if (obj instanceof DataTask)
		{
			DataTask task = (DataTask) obj;
			equals = m_data.getTaskType().toInt() == task.m_data.getTaskType().toInt();
		}
		return equals;
	}

	@Override
	public int hashCode()
	{
		return String.valueOf(m_data.getTaskType().toInt()).hashCode();
	}

	@Override
	public int compareTo(@NonNull DataTask another)
	{
		// Sorts ascending by type id; for example ReadAds (1) against DownloadBooks (52) gives
		// -51.
		return m_data.getTaskType().toInt() - another.m_data.getTaskType().toInt();
	}

	@Override
	protected void onPostExecute(Event event)
	{
		super.onPostExecute(event);
		EventBus.send(event);
		// Set before downloadCompleted so the service already sees this task as finished.
		m_state = TaskState.Completed;
		m_service.downloadCompleted(m_data);
	}

	public abstract boolean isNetworkRequired();
	public abstract boolean isBlockingTask(DataTask task);
	protected abstract boolean isDownloadNecessary();

	public AsyncTask<Void, Void, Event> startSerial()
	{
		m_state = TaskState.Started;
		return execute();
	}

	public AsyncTask<Void, Void, Event> startParallel()
	{
		m_state = TaskState.Started;
		return executeOnExecutor(THREAD_POOL_EXECUTOR, (Void) null);
	}

	public DataTaskData.TaskType getTaskType()
	{
		return m_data.getTaskType();
	}

	public TaskState getTaskState()
	{
		return m_state;
	}

	public String getLog()
	{
		return this.getClass().getSimpleName();
	}
}
