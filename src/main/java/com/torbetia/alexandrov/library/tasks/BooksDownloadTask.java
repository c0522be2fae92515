/*
 * Downloads the cover image and text for each book in a list, stores the updated records in the
 * database, and reports progress to an optional listener, all under a partial wake lock.
 * onPreExecute sets up the file manager, the database helper and the lock. doInBackground stops at
 * the first failed download or on cancellation, then reloads every stored book into m_bookInfos
 * for getBookInfos. The task passes itself to FileManager.downloadFile as the download listener,
 * so a transfer can query the task's cancel flag.
 */
package com.torbetia.alexandrov.library.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;

import java.util.Calendar;
import java.util.UUID;

public class BooksDownloadTask extends AsyncTask<BookInfoArray, BookInfo, String> implements FileManager.IFileDownloadListener {

	// Fields
	private IBooksDownloadListener m_listener;
	private FileManager m_fileManager;
	private BookInfoDbHelper m_bookInfoDbHelper;
	private PowerManager.WakeLock m_wakeLock;
	private int m_count;
	/**
	 * Stays null until doInBackground finishes, so getBookInfos only has data once the end or
	 * cancel callback has run.
	 */
	private BookInfoArray m_bookInfos = null;

	// Constructor
	public BooksDownloadTask(IBooksDownloadListener listener) {
		m_listener = listener;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		// Get FileManager instance
		m_fileManager = FileManager.getInstance();
		// Create BookInfoDbHelper
		m_bookInfoDbHelper = new BookInfoDbHelper();
		// Get wake lock
		PowerManager pm = (PowerManager) LibraryApplication.getInstance().getSystemService(Context.POWER_SERVICE);
		m_wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		m_wakeLock.acquire();
		// Clear count
		m_count = 0;
		// onDownloadExecuteBegin
		if (m_listener != null) {
			m_listener.onBooksDownloadBegin();
		}
	}

	@Override
	protected String doInBackground(BookInfoArray... params) {
		// Download
		String strError = null;
		for (BookInfo bi : params[0]) {
			// Each file gets a fresh random UUID name, so two books never share a local file.
			String fileCover = UUID.randomUUID().toString() + ".jpg";
			strError = m_fileManager.downloadFile(bi.urlCover, fileCover, this);
			// A non-null string is an error; only the cover file exists at this point, so only it
			// is removed before stopping.
			if (strError != null) {
				try {
					m_fileManager.deleteFile(fileCover);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Breaking leaves strError set, so the remaining books are skipped and the error
				// is reported at the end.
				break;
			}
			String fileText = UUID.randomUUID().toString() + ".txt";
			strError = m_fileManager.downloadFile(bi.urlText, fileText, this);
			if (strError != null) {
				try {
					m_fileManager.deleteFile(fileCover);
					m_fileManager.deleteFile(fileText);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			}
			// Update and store BookInfo
			bi.fileCover = fileCover;
			bi.fileText = fileText;
			// Records when both downloads finished, in epoch milliseconds.
			bi.downloaded = Calendar.getInstance().getTimeInMillis();
			m_bookInfoDbHelper.set(bi);
			// A book is counted only after its record is saved, so a failed download never adds to
			// the count.
			m_count++;
			// Cancellation is checked after the book is stored, so that book is saved and counted
			// but never published.
			if (this.isCancelled()) {
				break;
			}
			// onProgress
			publishProgress(bi);
		}
		// All books
		m_bookInfos = m_bookInfoDbHelper.getAllBooks();
		// Return
		return strError;
	}

	@Override
	protected void onProgressUpdate(BookInfo... bookInfo) {
		// onProgress
		if (m_listener != null) {
			m_listener.onBookDownloaded(m_count, bookInfo[0]);
		}
	}

	@Override
	protected void onPostExecute(String strError) {
		super.onPostExecute(strError);
		m_wakeLock.release();
		// Result message
		if (strError == null) {
			// A null result means every book succeeded. For example, two successful books give the
			// completion text, while a failure on the second gives the error prefix followed by
			// the message from downloadFile.
			strError = LibraryApplication.getInstance().getResources().getString(R.string.download_books_complete);
		} else {
			strError = LibraryApplication.getInstance().getResources().getString(R.string.download_books_error) + strError;
		}
		// onDownloadExecuteEnd
		if (m_listener != null) {
			m_listener.onBooksDownloadEnd(strError);
		}
	}

	@Override
	protected void onCancelled(String strError) {
		super.onCancelled(strError);
		m_wakeLock.release();
		// onDownloadExecuteCancel
		if (strError != null) {
			// strError is null when cancellation followed a successful book; the listener then
			// receives null rather than a prefixed message.
			strError = LibraryApplication.getInstance().getResources().getString(R.string.download_books_cancel) + strError;
		}
		if (m_listener != null) {
			m_listener.onBooksDownloadCancel(m_count, strError);
		}
	}

	@Override
	public boolean isFileDownloadCancelled() {
		// FileManager receives this task as its listener, so this answer is the task's own cancel
		// flag.
		return this.isCancelled();
	}

	// Getters
	public BookInfoArray getBookInfos() {
		return m_bookInfos;
	}

	// IBooksDownloadListener
	public interface IBooksDownloadListener {
		void onBooksDownloadBegin();
		void onBookDownloaded(int nCount, BookInfo bi);
		void onBooksDownloadCancel(int count, String strError);
		void onBooksDownloadEnd(String strError);
	}

}
