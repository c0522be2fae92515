// Stand-in for the Firebase Realtime Database (not served): the value of a node of the JSON tree.
package com.google.firebase.database;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Map;

public class DataSnapshot
{
	private final DatabaseReference m_ref;
	private final JsonElement m_value;

	DataSnapshot(DatabaseReference ref, JsonElement value)
	{
		m_ref = ref;
		m_value = value;
	}

	public String getKey()
	{
		return m_ref.getKey();
	}

	public DatabaseReference getRef()
	{
		return m_ref;
	}

	public boolean hasChildren()
	{
		return m_value != null && m_value.isJsonObject() && !m_value.getAsJsonObject().entrySet().isEmpty();
	}

	public Iterable<DataSnapshot> getChildren()
	{
		ArrayList<DataSnapshot> children = new ArrayList<>();
		if (m_value != null && m_value.isJsonObject())
			for (Map.Entry<String, JsonElement> entry : m_value.getAsJsonObject().entrySet())
				children.add(new DataSnapshot(m_ref.child(entry.getKey()), entry.getValue()));
		return children;
	}

	/** The value as a String, Boolean, number or data object (by field names); null if none. */
	public <T> T getValue(Class<T> valueType)
	{
		return m_value == null ? null : FirebaseDatabase.GSON.fromJson(m_value, valueType);
	}
}
