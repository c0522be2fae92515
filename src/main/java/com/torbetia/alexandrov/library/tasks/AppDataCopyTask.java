/*
 * Backs up or restores the app's data in a shared directory as an AsyncTask. With share set, it
 * writes the settings, the database, and the files of downloaded books plus the wallpaper;
 * otherwise it reads the directory back and deletes it on success. onPreExecute holds a partial
 * wake lock and reports the number of steps to the listener. doInBackground returns an error
 * message, where null or empty means success, and progress is published after each step.
 * onPostExecute releases the lock and passes the message on.
 */
package com.torbetia.alexandrov.library.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.db.DbHelper;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.utils.AppDataUtils;
import com.torbetia.alexandrov.library.utils.BookUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class AppDataCopyTask extends AsyncTask<Void, Integer, String>
{
	// -----------------------------------------------------------------------------------------------------------------
	// Listener from task events
	public interface IAppDataCopyListener
	{
		/**
		 * Called before any work, with the highest progress value a full success reaches.
		 */
		void onAppDataCopyBegin(int count);
		void onAppDataCopied(int progress);
		void onAppDataCopyEnd(String result);
	}

	
	// -----------------------------------------------------------------------------------------------------------------
	private static final String SAVE_FILE_NAME_DB = "db.sav";
	private static final String SAVE_FILE_NAME_SETTINGS = "settings.sav";

	/**
	 * Filled only in share mode, in onPreExecute; each downloaded book adds two entries.
	 */
	private List<String> m_files = new ArrayList<>(); // Book and wallpaper files to copy on share
	private boolean m_share = false;
	/**
	 * Resolved through FileManager.getSharedFile in both onPreExecute and doInBackground.
	 */
	private String m_shareDir = "";

	private IAppDataCopyListener m_listener = null;

	private PowerManager.WakeLock m_wakeLock = null;
	private FileManager m_fileManager;


	public AppDataCopyTask(String _dirName, boolean _share, IAppDataCopyListener _listener)
	{
		m_shareDir = _dirName;
		m_share = _share;
		m_listener = _listener;
	}

	@Override
	public void onPreExecute()
	{
		super.onPreExecute();

		// Get instance of file manager
		m_fileManager = FileManager.getInstance();

		// Keep CPU awake while copying
		PowerManager pm = (PowerManager)LibraryApplication.getInstance().getSystemService(Context.POWER_SERVICE);
		m_wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		// Held until onPostExecute releases it.
		m_wakeLock.acquire();

		int count = 0;
		if ( m_share )
		{
			// Get list of book files to copy
			BookInfoDbHelper list = new BookInfoDbHelper();
			for ( BookInfo book : list.getAll() )
			{
				// We need book to be fully downloaded
				if ( BookUtils.isBookDownloaded(book) )
				{
					// Add cover and text files to list
					m_files.add(book.fileCover);
					m_files.add(book.fileText);
				}
			}

			// Add background image
			String bgPath = LibraryApplication.getInstance().getSettingsManager().get("wallpaper_file");
			if ( bgPath != null )
			{
				m_files.add(bgPath);
			}
			// Settings and database count one step each; e.g. three downloaded books and a
			// wallpaper give 7 files and a count of 9.
			count = 1 + 1 + m_files.size();
		}
		else
		{
			File dir = m_fileManager.getSharedFile(m_shareDir);
			// In load mode, a missing directory reports a count of 0.
			if ( dir.exists() && dir.isDirectory() )
			{
				count = dir.listFiles().length;
			}

		}

		// Notify listener
		if ( m_listener != null )
		{
			m_listener.onAppDataCopyBegin(count);
		}
	}

	/**
	 * Each stage runs only if the previous one succeeded. On any error the partly written
	 * directory is deleted, so no half-finished backup remains.
	 */
	protected String saveData(File _dir)
	{
		String error = "";

		// Clear directory
		if ( _dir.exists() )
		{
			// An existing directory is emptied first, so files from an earlier backup are not
			// mixed in.
			m_fileManager.cleanDirectory(_dir);
		}
		else
		{
			_dir.mkdir();
		}

		// Copy data
		LibraryApplication app = LibraryApplication.getInstance();
		// A failed mkdir leaves the directory missing and is reported as error_create_directory.
		if ( _dir.exists() )
		{
			int progress = 0;

			// Copy settings
			File save = new File(_dir.getPath(), SAVE_FILE_NAME_SETTINGS);
			LibrarySettingsManager settings = app.getSettingsManager();
			SharedPreferences sp = settings.getSharedPreferences();
			error = AppDataUtils.saveSharedPreferencesToFile(save, sp);
			if ( (error != null) && !error.isEmpty() )
			{
				error = app.getString(R.string.error_save_share_settings, save.getAbsolutePath(), error);
			}
			else
			{
				// Progress reaches 1 after the settings, 2 after the database, then rises by one
				// per copied file.
				publishProgress(++progress);

				// Copy database
				save = new File(_dir.getPath(), SAVE_FILE_NAME_DB);
				DbHelper helper = app.getDbHelper();
				error = AppDataUtils.saveDatabaseToFile(save, app, helper.getDbFileName());
				if ( (error != null) && !error.isEmpty() )
				{
					error = app.getString(R.string.error_save_share_db, save.getAbsolutePath(), error);
				}
				else
				{
					publishProgress(++progress);

					// Copy files
					for ( String file : m_files )
					{
						try
						{
							// The m_share flag is passed through; loadData calls the same method
							// with the flag false.
							error = m_fileManager.copyShareFile(_dir, file, m_share);
							if ((error != null) && !error.isEmpty())
							{
								error = app.getString(R.string.error_save_share_book_file, _dir.getAbsolutePath() + File.separator + file, error);
								break;
							}
						}
						catch ( FileNotFoundException _e )
						{
							error = app.getString(R.string.error_save_share_book_file, _dir.getAbsolutePath() + File.separator + file, _e.getMessage());
							break;
						}
						publishProgress(++progress);
					}
				}
			}
			if ( (error != null) && !error.isEmpty() )
			{
				m_fileManager.deleteDirectory(_dir);
			}
		}
		else
		{
			error = app.getString(R.string.error_create_directory, _dir.getAbsolutePath());
		}
		return error;
	}

	/**
	 * Entries are handled in listFiles order, which is unspecified, so settings, database and
	 * files can come in any order. The first error stops the loop and keeps the directory; a
	 * missing directory returns "" as success with nothing loaded.
	 */
	protected String loadData(File _dir)
	{
		String error = "";

		// Copy data
		LibraryApplication app = LibraryApplication.getInstance();
		if ( _dir.exists() )
		{
			int progress = 0;

			// Get settings back up and databse copies
			File[] files = _dir.listFiles();
			for ( File file : files )
			{
				// Settings file
				if ( file.getName().equals(SAVE_FILE_NAME_SETTINGS) )
				{
					LibrarySettingsManager settings = app.getSettingsManager();
					SharedPreferences sp = settings.getSharedPreferences();
					error = AppDataUtils.loadSharedPreferencesFromFile(sp, file);
					if ( (error != null) && !error.isEmpty() )
					{
						error = app.getString(R.string.error_load_share_settings, file.getAbsolutePath(), error);
						break;
					}
				}
				// Database file
				else if ( file.getName().equals(SAVE_FILE_NAME_DB) )
				{
					DbHelper helper = app.getDbHelper();
					error = AppDataUtils.loadDatabaseFromFile(file, app, helper.getDbFileName());
					if ( (error != null) && !error.isEmpty() )
					{
						error = app.getString(R.string.error_save_share_db, file.getAbsolutePath(), error);
						break;
					}
				}
				// Book file
				else
				{
					// Copy books to app's directory
					String bookFile = file.getName();
					try
					{
						error = m_fileManager.copyShareFile(_dir, bookFile, m_share);
						if ( (error != null) && !error.isEmpty() )
						{
							error = app.getString(R.string.error_load_share_book_file, _dir.getAbsolutePath() + File.separator + bookFile, error);
							break;
						}
					}
					catch ( FileNotFoundException _e )
					{
						error = app.getString(R.string.error_load_share_book_file, _dir.getAbsolutePath() + File.separator + bookFile, _e.getMessage());
						break;
					}
				}
				// Every entry, including settings and database, counts one step, so a full restore
				// ends at the count from onPreExecute.
				publishProgress(++progress);
			}
			if ( (error != null) && !error.isEmpty() )
			{
				return error;
			}
			else
			{
				m_fileManager.deleteDirectory(_dir);
			}
		}
		return error;
	}

	@Override
	protected String doInBackground(Void... _params)
	{
		String error;

		// Get source directory
		File dir = m_fileManager.getSharedFile(m_shareDir);

		if ( m_share )
		{
			error = saveData(dir);
		}
		else
		{
			error = loadData(dir);
		}
		return error;
	}

	@Override
	protected void onProgressUpdate(Integer... _values)
	{
		if ( m_listener != null )
		{
			// Only the first published value is forwarded.
			m_listener.onAppDataCopied(_values[0]);
		}
	}

	@Override
	protected void onPostExecute(String _result)
	{
		super.onPostExecute(_result);

		// Release power manager wake lock
		m_wakeLock.release();

		// Notify listener
		if ( m_listener != null )
		{
			m_listener.onAppDataCopyEnd(_result);
		}
	}	
}
