// Stand-in for Firebase Storage (not served): a path in the stand-in's storage folder.
package com.google.firebase.storage;

import com.google.firebase.Stub;

import java.io.File;

public class StorageReference
{
	private final String m_path;

	StorageReference(String path)
	{
		m_path = path;
	}

	public StorageReference child(String pathString)
	{
		return new StorageReference(m_path.isEmpty() ? pathString : m_path + "/" + pathString);
	}

	/** Copies the stored file into destinationFile. */
	public FileDownloadTask getFile(File destinationFile)
	{
		return new FileDownloadTask(Stub.file("storage/" + m_path), destinationFile);
	}
}
