/*
 * Syncs a locally stored list of DbObjects with a remote copy. doInBackground reads the local list
 * and, if a download is needed, takes the remote list from a file or, when DataService allows it,
 * from Firebase Realtime Database. Deletable local objects missing remotely are removed, remote
 * objects are merged in or added, each one is saved, and the loaded db version is stored. The
 * Firebase read runs through listeners while the background thread blocks in waitLoaded until a
 * listener or the offline timer calls notifyLoaded.
 */
package com.torbetia.alexandrov.library.tasks.data;

import android.support.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.model.data.DbObject;
import com.torbetia.alexandrov.library.services.DataService;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public abstract class DbObjectArrayDownloadTask<O extends DbObject, A extends ArrayList<O>>
		extends DataTask
{
	/**
	 * Version of the remote data being applied; it stays -1 until remote data is found.
	 */
	private int m_dbVersion = -1;
	/**
	 * Set by notifyLoaded; nothing in this class resets it.
	 */
	private boolean m_loaded = false;
	protected A m_array = null;

	public enum ContentType
	{
		Ad,
		Application,
		BookInfo
	}

	protected DbObjectArrayDownloadTask(@NonNull DataService service, @NonNull DataTaskData data)
	{
		super(service, data);
	}

	@Override
	protected Event doInBackground(Void... params)
	{
		m_array = getAll();

		if (isDownloadNecessary())
		{
			A dbArray = loadFromFile();
			// Firebase is tried only when the file gives nothing.
			if (dbArray == null && m_service.isDownloadFirebaseDbAllowed(getContentType()))
				dbArray = loadFromFirebase();

			if (dbArray != null)
			{
				m_dbVersion = getLoadingDbVersion();

				for (int cnt = 0; cnt < m_array.size() && !isCancelled(); cnt++)
				{
					O object = m_array.get(cnt);
					// Walks by index so a removal can step back: with [a, b, c] locally and [a, c]
					// remotely, b is removed at index 1, cnt goes back to 0, and the next pass at
					// 1 checks c.
					if (dbArray.indexOf(object) < 0 && isObjectDeletable(object))
					{
						m_array.remove(cnt);
						deleteObject(object);
						cnt--;
					}
				}

				for (O dbObject : dbArray)
				{
					if (isCancelled())
						break;

					int index = m_array.indexOf(dbObject);
					if (index >= 0)
					{
						// dbObject.merge is given the local entry, then dbObject replaces that
						// entry at the same index.
						dbObject.merge(m_array.get(index));
						m_array.set(index, dbObject);
					}
					else
					{
						// Only new objects get the loading version; merged ones keep whatever
						// merge sets.
						dbObject.setDbVersion(m_dbVersion);
						m_array.add(dbObject);
					}
					saveObject(dbObject);
				}

				saveLoadedDbVersion(m_dbVersion);
				m_data.setTaskResult(DataTaskData.TaskResult.Success);
			}
			else
				m_data.setTaskResult(DataTaskData.TaskResult.Fail);
		}
		else
			m_data.setTaskResult(DataTaskData.TaskResult.Unnecessary);

		return createEvent();
	}

	@SuppressWarnings("unchecked")
	private A loadFromFirebase()
	{
		class FinalVars
		{
			A array = null;
			Timer timer = null;
		}
		final FinalVars finalVars = new FinalVars();

		// guard to check Firebase connection
		DatabaseReference connectedReference = FirebaseDatabase.getInstance().getReference(".info/connected");
		ValueEventListener connectedListener = new ValueEventListener()
		{
			@Override
			public void onDataChange(DataSnapshot snapshot)
			{
				boolean connected = snapshot.getValue(Boolean.class);
				// When Firebase reports the client offline, a 3 second timer ends the wait with no
				// data, unless a later online report cancels it first.
				if (connected)
				{
					if (finalVars.timer != null)
						finalVars.timer.cancel();

					System.out.println("firebase connected");
				}
				else
				{
					finalVars.timer = new Timer();
					finalVars.timer.schedule(
							new TimerTask() {
								@Override
								public void run() {
									try
									{
										notifyLoaded();
									}
									catch (InterruptedException ignored) { }
								}
							},
							TimeUnit.SECONDS.toMillis(3));

					System.out.println("firebase not connected");
				}
			}

			@Override
			public void onCancelled(DatabaseError error)
			{
				System.err.println("firebase listener was cancelled");
			}
		};
		connectedReference.addValueEventListener(connectedListener);

		System.out.println("start wait firebase");

		DatabaseReference dbReference = getFirebaseReference();
		dbReference.addListenerForSingleValueEvent(new ValueEventListener()
		{
			@Override
			public void onDataChange(DataSnapshot dataSnapshot)
			{
				// Cloned so the result has the list's concrete type A, then emptied; m_array must
				// be non-null here.
				finalVars.array = (A) m_array.clone();
				finalVars.array.clear();

				for (DataSnapshot snapshot : dataSnapshot.getChildren())
				{
					if (isCancelled())
						break;

					// Children that have no children of their own are skipped.
					if (snapshot.hasChildren())
					{
						O obj = createObject(snapshot);
						finalVars.array.add(obj);
					}
				}
				try
				{
					notifyLoaded();
				}
				catch (InterruptedException ignored) { }
			}

			@Override
			public void onCancelled(DatabaseError databaseError)
			{
				try
				{
					// A cancelled read also ends the wait, leaving the array null so the task
					// fails.
					notifyLoaded();
				}
				catch (InterruptedException ignored) { }
			}
		});

		try
		{
			waitLoaded();
		}
		catch (InterruptedException ignored) { }

		// The guard ends with this download: its listener and timer go.
		connectedReference.removeEventListener(connectedListener);
		if (finalVars.timer != null)
			finalVars.timer.cancel();

		// Null when the read was cancelled or the offline timer fired first.
		return finalVars.array;
	}

	/**
	 * Waits until notifyLoaded has run, which it may have done already: a listener called before
	 * the wait is not missed.
	 */
	protected synchronized void waitLoaded() throws InterruptedException
	{
		while (!m_loaded)
			this.wait();
	}

	protected synchronized void notifyLoaded() throws InterruptedException
	{
		m_loaded = true;
		this.notify();
	}

	@Override
	public boolean isNetworkRequired()
	{
		// The network is needed only if Firebase may be used for this content type.
		return m_service.isDownloadFirebaseDbAllowed(getContentType());
	}

	@Override
	public boolean isBlockingTask(DataTask task)
	{
		boolean blocking = false;
		// Returns true only for DownloadFileDb and DownloadAppInfo tasks.
		switch (task.getTaskType())
		{
			case DownloadFileDb:
			case DownloadAppInfo:
				blocking = true;
				break;
		}
		return blocking;
	}

	protected abstract Event createEvent();
	protected abstract A getAll();
	protected abstract A loadFromFile();
	protected abstract O createObject(DataSnapshot snapshot);
	protected abstract boolean isObjectDeletable(O object);
	protected abstract void deleteObject(O object);
	protected abstract void saveObject(O object);
	protected abstract void saveLoadedDbVersion(int dbVersion);
	protected abstract int getLoadingDbVersion();
	protected abstract ContentType getContentType();
	protected abstract DatabaseReference getFirebaseReference();
}
