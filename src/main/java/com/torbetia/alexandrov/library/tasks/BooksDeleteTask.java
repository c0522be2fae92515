/*
 * Deletes a list of books on a background thread while a partial wake lock keeps the CPU running,
 * and reports the start, each deletion, and the end or cancellation to an optional listener.
 * onPreExecute takes the lock and resets the counter on the UI thread. doInBackground deletes
 * books in order and publishes each one. Then either onPostExecute or onCancelled releases the
 * lock and sends the final callback.
 */
package com.torbetia.alexandrov.library.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.utils.BookUtils;

public class BooksDeleteTask extends AsyncTask<BookInfoArray, BookInfo, String> {

    // Fields
    private IBooksDeleteListener m_listener;
    /**
     * Held from onPreExecute until onPostExecute or onCancelled; each run acquires its own new
     * lock.
     */
    private PowerManager.WakeLock m_wakeLock;
    /**
     * Number of books deleted so far; it is written on the worker thread and read in the UI
     * callbacks.
     */
    private int m_count;

    // Constructor
    public BooksDeleteTask(IBooksDeleteListener listener) {
        m_listener = listener;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Get wake lock
        PowerManager pm = (PowerManager) LibraryApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        m_wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        m_wakeLock.acquire();
        // Clear count
        m_count = 0;
        // onDeleteBegin
        if (m_listener != null) {
            m_listener.onBooksDeleteBegin();
        }
    }

    @Override
    protected String doInBackground(BookInfoArray... params) {
        StringBuilder errorMsg = new StringBuilder();
        // Only the first array passed to execute is processed; any further arguments are ignored.
        for (BookInfo bi : params[0]) {
            BookUtils.deleteBook(bi);
            m_count++;
            // The count rises before the cancel check, so a book deleted as the task is cancelled
            // is counted but never published: cancelling during the third deletion reports 3
            // through onBooksDeleteCancel after only two onBookDeleted calls.
            if (isCancelled()) {
                break;
            }
            publishProgress(bi);
        }
        return errorMsg.toString();
    }

    @Override
    protected void onProgressUpdate(BookInfo... values) {
        if (m_listener != null) {
            // m_count is read when the UI thread runs this, so it can already be ahead of the book
            // passed in if several updates were queued.
            m_listener.onBookDeleted(m_count, values[0]);
        }
    }

    @Override
    protected void onPostExecute(String errorMsg) {
        super.onPostExecute(errorMsg);
        m_wakeLock.release();
        // onDeleteEnd
        if (m_listener != null) {
            m_listener.onBooksDeleteEnd(errorMsg);
        }
    }

    @Override
    protected void onCancelled(String errorMsg) {
        super.onCancelled(errorMsg);
        m_wakeLock.release();
        // onDeleteCancel
        if (errorMsg != null) {
            errorMsg = LibraryApplication.getInstance().getResources().getString(R.string.delete_books_cancel) + errorMsg;
        }
        if (m_listener != null) {
            m_listener.onBooksDeleteCancel(m_count, errorMsg);
        }
    }

    // IBooksDeleteListener interface
    public interface IBooksDeleteListener {
        void onBooksDeleteBegin();
        void onBookDeleted(int count, BookInfo bookInfo);
        void onBooksDeleteCancel(int count, String errorMsg);
        void onBooksDeleteEnd(String errorMsg);
    }

}
