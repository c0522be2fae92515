// Stand-in for the Firebase Realtime Database (not served): the database is the JSON tree of the
// file <firebase.stub.dir>/database.json (see com.google.firebase.Stub), read for each query and
// written back on each change.
package com.google.firebase.database;

import com.google.firebase.Stub;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

public class FirebaseDatabase
{
	static final Gson GSON = new Gson();
	private static final FirebaseDatabase s_instance = new FirebaseDatabase();

	public static FirebaseDatabase getInstance()
	{
		return s_instance;
	}

	public DatabaseReference getReference()
	{
		return new DatabaseReference("");
	}

	public DatabaseReference getReference(String path)
	{
		return new DatabaseReference(path);
	}

	private static File file()
	{
		return Stub.file("database.json");
	}

	static synchronized JsonObject readTree() throws IOException
	{
		if (!file().exists())
			return new JsonObject();
		try (Reader reader = new InputStreamReader(new FileInputStream(file()), "UTF-8"))
		{
			JsonElement tree = GSON.fromJson(reader, JsonElement.class);
			return tree != null && tree.isJsonObject() ? tree.getAsJsonObject() : new JsonObject();
		}
		catch (RuntimeException e)
		{
			throw new IOException(e);
		}
	}

	static synchronized void writeTree(JsonObject tree) throws IOException
	{
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file()), "UTF-8"))
		{
			GSON.toJson(tree, writer);
		}
	}

	/** The node at path, or null where there is none; the client is always connected. */
	static JsonElement read(String path) throws IOException
	{
		if (path.equals(".info/connected"))
			return new JsonPrimitive(true);
		JsonElement node = readTree();
		for (String key : DatabaseReference.keys(path))
			node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
		return node;
	}

	/** Sets the node at path in tree to value; a null value removes the node. */
	static void put(JsonObject tree, String path, Object value)
	{
		String[] keys = DatabaseReference.keys(path);
		JsonObject parent = tree;
		for (int i = 0; i < keys.length - 1; i++)
		{
			JsonElement child = parent.get(keys[i]);
			if (child == null || !child.isJsonObject())
			{
				if (value == null)
					return;
				child = new JsonObject();
				parent.add(keys[i], child);
			}
			parent = child.getAsJsonObject();
		}
		if (value == null)
			parent.remove(keys[keys.length - 1]);
		else
			parent.add(keys[keys.length - 1], GSON.toJsonTree(value));
	}
}
