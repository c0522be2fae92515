/*
 * Helpers for tasks that fetch a whole database file over the network, from Firebase Storage or
 * from an FTP server, into a new randomly named .json file obtained from FileManager. Storage
 * downloads are asynchronous, so the background thread blocks in waitLoaded until the success or
 * failure listener calls notifyLoaded. FTP downloads run on the calling thread over several
 * attempts. Both return null on failure or cancellation and delete files left by a failed or
 * cancelled download.
 */
package com.torbetia.alexandrov.library.tasks.data;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.torbetia.alexandrov.library.LibraryDefines;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.services.DataService;

import java.io.File;
import java.io.InputStream;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public abstract class FileDbDownloadTask
		extends DataTask
{
	private boolean m_loaded = false;

	public FileDbDownloadTask(DataService service, DataTaskData data)
	{
		super(service, data);
	}

	@Override
	public boolean isNetworkRequired()
	{
		return true;
	}

	@Override
	public boolean isBlockingTask(DataTask task)
	{
		boolean blocking = false;
		// Returns true only for a DownloadAppInfo task.
		switch (task.getTaskType())
		{
			case DownloadAppInfo:
				blocking = true;
				break;
		}
		return blocking;
	}

	protected File downloadFileFromStorage(StorageReference ref)
	{
		class FinalFile
		{
			File file = null;
		}
		final FinalFile finalFile = new FinalFile();

		try
		{
			long maxDownloadRetryMillis = TimeUnit.SECONDS.toMillis(LibraryDefines.TIMEOUT_FIREBASE_STORAGE_DOWNLOAD_S);
			// Sets the retry limit on the shared FirebaseStorage instance, so it holds for every
			// later download too.
			FirebaseStorage.getInstance().setMaxDownloadRetryTimeMillis(maxDownloadRetryMillis);
			final File file = FileManager.getInstance().getFile(UUID.randomUUID().toString() + ".json");
			ref.getFile(file)
					.addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>()
					{
						@Override
						public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot)
						{
							// The file is handed over only on success; otherwise it stays null.
							finalFile.file = file;
							try
							{
								notifyLoaded();
							}
							catch (InterruptedException ignored) { }
						}
					})
					.addOnFailureListener(new OnFailureListener()
					{
						@Override
						public void onFailure(@NonNull Exception exception)
						{
							// A failed download leaves no partial file.
							file.delete();
							try
							{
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
		}
		catch (Exception e)
		{
			// If setting up the download throws, the wait is skipped and null is returned.
			e.printStackTrace();
		}
		// A file that arrived after cancellation is deleted rather than returned.
		if (isCancelled())
		{
			if (finalFile.file != null)
			{
				finalFile.file.delete();
				finalFile.file = null;
			}
		}
		return finalFile.file;
	}

	protected File downloadFileFromFtp(String server, String user, String password, String fileFtpPath)
	{
		File ftpFile = null;
		for (int cnt = 0; cnt < LibraryDefines.FTP_LOAD_TRY_COUNT; cnt++)
		{
			Log.d("FTP", "try: " + String.valueOf(cnt + 1));
			// A fresh client for each attempt: with failures on tries 1 and 2 and success on try
			// 3, three connections are made and the loop stops after the third.
			FTPClient ftp = new FTPClient();
			try
			{
				ftp.connect(server);
				ftp.login(user, password);
				ftp.enterLocalPassiveMode();
				ftp.setFileType(FTP.BINARY_FILE_TYPE);
				InputStream storeFileStream = ftp.retrieveFileStream(fileFtpPath);
				// A null stream means the server gave no file; the attempt ends without one and
				// the next try starts.
				if (storeFileStream != null)
				{
					ftpFile = FileManager.getInstance().getFile(UUID.randomUUID().toString() + ".json");
					FileUtils.copyInputStreamToFile(storeFileStream, ftpFile);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				if (ftpFile != null)
				{
					ftpFile.delete();
					ftpFile = null;
				}
			}
			finally
			{
				// The control connection is closed after a failed attempt too.
				try
				{
					ftp.disconnect();
				}
				catch (Exception ignored) { }
			}
			// Cancellation stops further tries at once.
			if (isCancelled())
				break;

			if (ftpFile != null)
			{
				Log.d("FTP", "downloaded: " + ftpFile.getName());
				break;
			}
		}
		if (isCancelled())
		{
			if (ftpFile != null)
			{
				ftpFile.delete();
				ftpFile = null;
			}
		}
		return ftpFile;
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
}
