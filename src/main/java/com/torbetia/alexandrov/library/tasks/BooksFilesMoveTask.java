/*
 * Moves each book's cover and text files to or from external storage on a background thread under
 * a partial wake lock, and reports the start, each book and the end to an optional listener. A
 * book counts as moved only when both of its files move. If the text fails after the cover moved,
 * the cover is moved back so both files stay in the same place. The titles of failed books are
 * collected, one per line, into the string passed to onBooksFilesMoveEnd.
 */
package com.torbetia.alexandrov.library.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;

import java.io.FileNotFoundException;

public class BooksFilesMoveTask extends AsyncTask<BookInfoArray, BookInfo, String> {

	// Fields
	private IBooksFilesMoveListener m_listener;
	private FileManager m_fileManager;
	private PowerManager.WakeLock m_wakeLock;
	private int m_count;
	/**
	 * True targets external storage; passing the inverted flag sends a file back to where it came
	 * from.
	 */
	private boolean m_toExternal;

	// Constructor
	public BooksFilesMoveTask(boolean toExternal, IBooksFilesMoveListener listener) {
		m_toExternal = toExternal;
		m_listener = listener;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		// Get FileManager instance
		m_fileManager = FileManager.getInstance();
		// Get wake lock
		PowerManager pm = (PowerManager) LibraryApplication.getInstance().getSystemService(Context.POWER_SERVICE);
		m_wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		m_wakeLock.acquire();
		// Clear count
		m_count = 0;
		// onFilesMoveBegin
		if (m_listener != null) {
			m_listener.onBooksFilesMoveBegin(m_toExternal);
		}
	}

	@Override
	protected String doInBackground(BookInfoArray... params) {
		// Move files
		StringBuilder errorMsg = new StringBuilder();
		for (BookInfo bi : params[0]) {
			try {
				if (!m_fileManager.movePrivateFile(bi.fileCover, m_toExternal)) {
					// A failed book is recorded by at most the first 10 characters of its title,
					// so "War and Peace" becomes "War and Pe" followed by a newline.
					errorMsg.append(bi.title.substring(0, Math.min(10, bi.title.length())) + "\n");
				} else {
					// A text that is missing fails like one that doesn't move: the cover goes back.
					boolean textMoved = false;
					try {
						// Reached only after the cover moved.
						textMoved = m_fileManager.movePrivateFile(bi.fileText, m_toExternal);
					} catch (FileNotFoundException ex) {
					}
					if (!textMoved) {
						// Move back
						m_fileManager.movePrivateFile(bi.fileCover, !m_toExternal);
						errorMsg.append(bi.title.substring(0, Math.min(10, bi.title.length())) + "\n");
					}
				}
			} catch (FileNotFoundException ex) {
				// A missing cover fails the book too.
				errorMsg.append(bi.title.substring(0, Math.min(10, bi.title.length())) + "\n");
			}
			// Incremented for every book, failed or not, so a run over 5 books reaches 5 even if
			// some fail.
			m_count++;
			// onProgress
			publishProgress(bi);
		}
		// Return
		return errorMsg.toString();
	}

	@Override
	protected void onProgressUpdate(BookInfo... bookInfo) {
		// onProgress
		if (m_listener != null) {
			m_listener.onBookFilesMoved(m_count, bookInfo[0]);
		}
	}

	@Override
	protected void onPostExecute(String errorMsg) {
		super.onPostExecute(errorMsg);
		m_wakeLock.release();
		// onFilesMoveEnd
		if (m_listener != null) {
			m_listener.onBooksFilesMoveEnd(errorMsg);
		}
	}

	// IBooksFilesMoveListener
	public interface IBooksFilesMoveListener {
		void onBooksFilesMoveBegin(boolean toExternal);
		void onBookFilesMoved(int nCount, BookInfo bi);
		void onBooksFilesMoveEnd(String strError);
	}

}
