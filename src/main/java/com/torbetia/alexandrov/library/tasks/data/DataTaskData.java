/*
 * Carries a task's type and outcome, and flattens both into a Parcel as two ints, type first.
 * TaskType and TaskResult each map to a fixed int id, and fromInt is the reverse lookup, which
 * gives null for an unknown id. The result starts as undefined until a task sets it.
 */
package com.torbetia.alexandrov.library.tasks.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DataTaskData
		implements Parcelable
{
	public enum TaskType
	{
		ReadAds(1),
		ReadBooks(2),
		ReadFanfics(3),
		ReadApplications(4),
		ReadAllBooks(5),
		DownloadAppInfo(20),
		DownloadFileDb(40),
		DownloadAds(51),
		DownloadBooks(52),
		DownloadFanfics(53),
		/**
		 * These ids are what DataTask sorts on, so every Read type orders before every Download
		 * type.
		 */
		DownloadApplications(54);

		private int m_id;

		TaskType(int id)
		{
			m_id = id;
		}

		public int toInt()
		{
			return m_id;
		}

		public static TaskType fromInt(int id)
		{
			for (TaskType e : values())
				if (e.m_id == id)
					return e;
			return null;
		}
	}

	public enum TaskGroup
	{
		Reading,
		Downloading
	}

	public enum TaskResult
	{
		undefined(0),
		Unnecessary(1),
		Success(2),
		Fail(3);

		private int m_id;

		TaskResult(int id)
		{
			m_id = id;
		}

		public int toInt()
		{
			return m_id;
		}

		public static TaskResult fromInt(int id)
		{
			for (TaskResult e : values())
				if (e.m_id == id)
					return e;
			return null;
		}
	}

	private TaskType m_type;
	private TaskResult m_result;

	public DataTaskData(final TaskType taskType)
	{
		super();
		m_type = taskType;
		m_result = TaskResult.undefined;
	}

	public DataTaskData(DataTaskData data)
	{
		super();
		// Copies both fields, so later setTaskResult calls on either object do not affect the
		// other.
		m_type = data.m_type;
		m_result = data.m_result;
	}

	protected DataTaskData(Parcel in)
	{
		// Reads in the same order that writeToParcel writes: type, then result.
		m_type = TaskType.fromInt(in.readInt());
		m_result = TaskResult.fromInt(in.readInt());
	}

	@Override
	public int describeContents()
	{
		// No file descriptors are written, so there are no content flags.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(m_type.toInt());
		// The ids are stored rather than ordinals, so reordering the enum constants keeps parcels
		// readable.
		dest.writeInt(m_result.toInt());
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<DataTaskData> CREATOR = new Parcelable.Creator<DataTaskData>()
	{
		@Override
		public DataTaskData createFromParcel(Parcel in) {
			return new DataTaskData(in);
		}

		@Override
		public DataTaskData[] newArray(int size) {
			return new DataTaskData[size];
		}
	};

	public TaskType getTaskType()
	{
		return m_type;
	}

	public TaskResult getTaskResult()
	{
		return m_result;
	}

	public void setTaskResult(TaskResult result)
	{
		m_result = result;
	}

	@Override
	public String toString()
	{
		return "DownloadTaskData" +
				"{" +
				"type = " + m_type +
				" | result = " + m_result +
				"}";
	}
}
