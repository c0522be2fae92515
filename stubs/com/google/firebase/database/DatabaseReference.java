// Stand-in for the Firebase Realtime Database (not served): a path in the JSON tree of
// FirebaseDatabase. Listeners are called later on the main thread.
package com.google.firebase.database;

import com.google.firebase.Stub;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DatabaseReference
{
	public interface CompletionListener
	{
		void onComplete(DatabaseError error, DatabaseReference ref);
	}

	private final String m_path;
	private static final Set<ValueEventListener> s_watching = Collections.synchronizedSet(new HashSet<ValueEventListener>());

	DatabaseReference(String path)
	{
		m_path = join(keys(path));
	}

	static String[] keys(String path)
	{
		ArrayList<String> keys = new ArrayList<>();
		for (String key : path.split("/"))
			if (!key.isEmpty())
				keys.add(key);
		return keys.toArray(new String[keys.size()]);
	}

	private static String join(String[] keys)
	{
		StringBuilder path = new StringBuilder();
		for (String key : keys)
			path.append(path.length() > 0 ? "/" : "").append(key);
		return path.toString();
	}

	String getKey()
	{
		String[] keys = keys(m_path);
		return keys.length > 0 ? keys[keys.length - 1] : null;
	}

	/**
	 * The path is joined with no check; in Firebase, child throws a DatabaseException for paths
	 * containing '.', '#', '$', '[' or ']', while here they become JSON keys.
	 */
	public DatabaseReference child(String pathString)
	{
		return new DatabaseReference(m_path + "/" + pathString);
	}

	public void setValue(Object value)
	{
		update(Collections.singletonMap("", value), null);
	}

	public void removeValue()
	{
		setValue(null);
	}

	/** Writes each value at its path below this one (null removes it), all in one write. */
	public void updateChildren(Map<String, Object> update, CompletionListener listener)
	{
		update(update, listener);
	}

	/**
	 * Writes the file before returning and can fail only on file errors; Firebase applies the
	 * write to its local cache and calls the listener once the server has committed it.
	 */
	private void update(Map<String, Object> update, final CompletionListener listener)
	{
		DatabaseError error = null;
		try
		{
			synchronized (FirebaseDatabase.class)
			{
				JsonObject tree = FirebaseDatabase.readTree();
				for (Map.Entry<String, Object> entry : update.entrySet())
					FirebaseDatabase.put(tree, m_path + "/" + entry.getKey(), entry.getValue());
				FirebaseDatabase.writeTree(tree);
			}
		}
		catch (IOException e)
		{
			error = new DatabaseError(e.toString());
		}
		final DatabaseError finalError = error;
		if (listener != null)
			Stub.post(new Runnable()
			{
				@Override
				public void run()
				{
					listener.onComplete(finalError, DatabaseReference.this);
				}
			});
	}

	public void addListenerForSingleValueEvent(final ValueEventListener listener)
	{
		DataSnapshot snapshot = null;
		DatabaseError error = null;
		try
		{
			snapshot = new DataSnapshot(this, FirebaseDatabase.read(m_path));
		}
		catch (IOException e)
		{
			error = new DatabaseError(e.toString());
		}
		final DataSnapshot finalSnapshot = snapshot;
		final DatabaseError finalError = error;
		Stub.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (finalError == null)
					listener.onDataChange(finalSnapshot);
				else
					listener.onCancelled(finalError);
			}
		});
	}

	/**
	 * Tells the current value once, unless the listener is removed first: the only node watched,
	 * .info/connected, never changes.
	 */
	public void addValueEventListener(final ValueEventListener listener)
	{
		s_watching.add(listener);
		addListenerForSingleValueEvent(new ValueEventListener()
		{
			@Override
			public void onDataChange(DataSnapshot snapshot)
			{
				if (s_watching.contains(listener))
					listener.onDataChange(snapshot);
			}

			@Override
			public void onCancelled(DatabaseError error)
			{
				if (s_watching.contains(listener))
					listener.onCancelled(error);
			}
		});
	}

	public void removeEventListener(ValueEventListener listener)
	{
		s_watching.remove(listener);
	}
}
