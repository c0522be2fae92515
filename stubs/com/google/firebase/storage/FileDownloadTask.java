// Stand-in for Firebase Storage (not served): copies a stored file, then tells the listeners
// later on the main thread whether it did.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.Stub;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the file during construction, unlike Firebase, which downloads in the background; a
 * listener is posted through Stub.post only if its outcome occurred.
 */
public class FileDownloadTask
{
	public class TaskSnapshot
	{
	}

	private Exception m_failure;

	FileDownloadTask(File source, File destination)
	{
		byte[] buffer = new byte[8192];
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination))
		{
			for (int count; (count = in.read(buffer)) != -1; )
				out.write(buffer, 0, count);
		}
		catch (Exception e)
		{
			m_failure = e;
		}
	}

	public FileDownloadTask addOnSuccessListener(final OnSuccessListener<? super TaskSnapshot> listener)
	{
		if (m_failure == null)
			Stub.post(new Runnable()
			{
				@Override
				public void run()
				{
					listener.onSuccess(new TaskSnapshot());
				}
			});
		return this;
	}

	public FileDownloadTask addOnFailureListener(final OnFailureListener listener)
	{
		if (m_failure != null)
			Stub.post(new Runnable()
			{
				@Override
				public void run()
				{
					listener.onFailure(m_failure);
				}
			});
		return this;
	}
}
