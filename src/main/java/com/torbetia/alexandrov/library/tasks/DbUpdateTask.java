/*
 * Opens the books table on a background thread so that DbHelper can run any pending database
 * upgrade, holding a partial wake lock meanwhile. A DbHelper listener is installed first. When an
 * upgrade starts, it lowers four stored data-version settings by one and publishes progress, which
 * becomes onDbUpdateBegin on the UI thread. onDbUpdateEnd follows when the work finishes. If no
 * upgrade happens, the listener sees only onDbUpdateEnd.
 */
package com.torbetia.alexandrov.library.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.j256.ormlite.dao.Dao;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.DbHelper;
import com.torbetia.alexandrov.library.model.data.BookInfo;

import java.sql.SQLException;

public class DbUpdateTask extends AsyncTask<Void, Void, Void> {

    // Fields
    private IDbUpdateListener m_listener;
    /**
     * Acquired in onPreExecute and released in onPostExecute.
     */
    private PowerManager.WakeLock m_wakeLock;

    // Constructor
    public DbUpdateTask(IDbUpdateListener listener) {
        m_listener = listener;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Get wake lock
        PowerManager pm = (PowerManager) LibraryApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        m_wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        m_wakeLock.acquire();
    }

    @Override
    protected Void doInBackground(Void... params) {
        DbHelper dbHelper = LibraryApplication.getInstance().getDbHelper();

        // Set before the DAO is requested, so the listener is in place when opening the table
        // starts an upgrade.
        dbHelper.setDbHelperListener(new DbHelper.IDbHelperListener() {
            @Override
            public void onUpgradeStart(int oldVersion, int newVersion) {
                // Decrement each stored db version by 1
                LibrarySettingsManager settings = LibraryApplication.getInstance().getSettingsManager();
                // Each key must already hold a non-null Integer for the cast and unboxing; for
                // example, a stored 5 becomes 4.
                settings.set("db_version_ads", ((Integer) settings.get("db_version_ads")) - 1);
                settings.set("db_version_apps", ((Integer) settings.get("db_version_apps")) - 1);
                settings.set("db_version_books", ((Integer) settings.get("db_version_books")) - 1);
                // publishProgress, rather than a direct listener call, carries the start event to
                // the UI thread through onProgressUpdate.
                settings.set("db_version_fanfics", ((Integer) settings.get("db_version_fanfics")) - 1);
                // Event
                publishProgress();
            }

            @Override
            public void onUpgradeEnd() {

            }
        });

        // Opening the table triggers the db upgrade if needed
        try {
            Dao daoBooks = dbHelper.getDao(BookInfo.class);
            // The returned flag is ignored; the call only serves to open the table.
            daoBooks.isTableExists();
        } catch (SQLException e) {
            // The exception is only printed, so onPostExecute still runs and reports the end.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Void... params) {
        // onBegin
        if (m_listener != null) {
            // Fires once for each upgrade start that DbHelper reports.
            m_listener.onDbUpdateBegin();
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        m_wakeLock.release();
        // onEnd
        if (m_listener != null) {
            m_listener.onDbUpdateEnd();
        }
    }

    // IDbUpdateListener interface
    public interface IDbUpdateListener {
        void onDbUpdateBegin();
        void onDbUpdateEnd();
    }

}
