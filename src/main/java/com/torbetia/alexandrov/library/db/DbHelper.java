/*
 * Creates the six entity tables through OrmLite, rebuilds them when the database version changes,
 * and offers generic get, set, delete and list methods that each fetch the DAO for the given
 * class. Each data method catches SQLException, prints it and falls back to null, false or no
 * effect. Upgrades are wrapped in optional listener callbacks; subclasses supply the file name and
 * may override upgrade, while onUpgrade stays fixed.
 */
package com.torbetia.alexandrov.library.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.BookViewParams;
import com.torbetia.alexandrov.library.model.Bookmark;
import com.torbetia.alexandrov.library.model.data.Ad;
import com.torbetia.alexandrov.library.model.data.Application;
import com.torbetia.alexandrov.library.model.data.BookInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class DbHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Notified before and after a schema upgrade, with the old and new version numbers at the
     * start.
     */
    public interface IDbHelperListener {
        void onUpgradeStart(int oldVersion, int newVersion);

        void onUpgradeEnd();
    }

    protected IDbHelperListener m_listener = null;

    /**
     * The null passed on is the cursor factory, so the default one is used.
     */
    protected DbHelper(Context context, String dbName, int dbVersion) {
        super(context, dbName, null, dbVersion);
    }

    public abstract String getDbFileName();

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // BookInfo and BookViewParams are created before Book and Bookmark, which hold their ids;
        // an SQLException stops at the failing table, leaves the later ones uncreated and only
        // prints a stack trace.
        try {
            TableUtils.createTable(connectionSource, BookInfo.class);
            TableUtils.createTable(connectionSource, BookViewParams.class);
            TableUtils.createTable(connectionSource, Book.class);
            TableUtils.createTable(connectionSource, Bookmark.class);
            TableUtils.createTable(connectionSource, Application.class);
            TableUtils.createTable(connectionSource, Ad.class);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        if (m_listener != null)
            m_listener.onUpgradeStart(oldVersion, newVersion);
        upgrade(sqLiteDatabase, connectionSource, oldVersion, newVersion);
        if (m_listener != null)
            m_listener.onUpgradeEnd();
    }

    public void setDbHelperListener(IDbHelperListener listener) {
        m_listener = listener;
    }

    protected void upgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Drops Bookmark and Book before the tables they refer to, then recreates all of them, so
        // stored rows are lost on a version change; the true flag makes drop errors be ignored.
        try {
            TableUtils.dropTable(connectionSource, Bookmark.class, true);
            TableUtils.dropTable(connectionSource, Book.class, true);
            TableUtils.dropTable(connectionSource, BookViewParams.class, true);
            TableUtils.dropTable(connectionSource, BookInfo.class, true);
            TableUtils.dropTable(connectionSource, Application.class, true);
            TableUtils.dropTable(connectionSource, Ad.class, true);
            // after we drop the old tables, we create the new ones
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up the stored row whose id equals value's id; null when none exists or the query
     * throws.
     */
    protected <T> T get(Class<T> cls, T value) {
        T result = null;
        try {
            Dao<T, ?> dao = getDao(cls);
            result = dao.queryForSameId(value);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * createOrUpdate inserts value, or updates the row that has its id.
     */
    protected <T> void set(Class<T> cls, T value) {
        try {
            Dao<T, ?> dao = getDao(cls);
            dao.createOrUpdate(value);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True only when exactly one row was deleted; a missing row or an SQLException gives false
     * because nmb stays 0.
     */
    protected <T> boolean delete(Class<T> cls, T value) {
        int nmb = 0;
        try {
            Dao<T, ?> dao = getDao(cls);
            nmb = dao.delete(value);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return nmb == 1;
    }

    /**
     * Returns null, not an empty list, if fetching the DAO or querying throws.
     */
    protected <T> List<T> getAll(Class<T> cls) {
        List<T> result = null;
        try {
            Dao<T, ?> dao = getDao(cls);
            result = dao.queryForAll();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Each map entry names a column and the value it must equal, and all entries must match; e.g.
     * {book_info: 5} selects rows whose book_info is 5.
     */
    protected <T> List<T> getAll(Class<T> cls, Map<String, Object> values) {
        List<T> result = null;
        try {
            Dao<T, ?> dao = getDao(cls);
            result = dao.queryForFieldValuesArgs(values);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Replaces the table's contents: the table is cleared first, then each value is inserted; a
     * throw midway leaves only the rows inserted so far.
     */
    protected <T> void setAll(Class<T> cls, List<T> values) {
        try {
            Dao<T, ?> dao = getDao(cls);
            TableUtils.clearTable(getConnectionSource(), cls);
            for (T value : values) {
                dao.create(value);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs each BookInfo, BookViewParams, Book and Bookmark row under a numbered header, with its
     * getDump lines indented by two spaces; Application and Ad rows are not written.
     */
    public static <T extends DbHelper> void printDump(T dbHelper) {
        List<BookInfo> bookInfoList = dbHelper.getAll(BookInfo.class);
        for (int cnt = 0; cnt < bookInfoList.size(); cnt++) {
            BookInfo bookInfo = bookInfoList.get(cnt);
            print(String.format("BookInfo %d:", cnt));
            ArrayList<String> dump = bookInfo.getDump();
            for (String line : dump)
                print("  " + line);
        }
        List<BookViewParams> bookViewParamsList = dbHelper.getAll(BookViewParams.class);
        for (int cnt = 0; cnt < bookViewParamsList.size(); cnt++) {
            BookViewParams bookViewParams = bookViewParamsList.get(cnt);
            print(String.format("BookViewParams %d:", cnt));
            ArrayList<String> dump = bookViewParams.getDump();
            for (String line : dump)
                print("  " + line);
        }
        List<Book> bookList = dbHelper.getAll(Book.class);
        for (int cnt = 0; cnt < bookList.size(); cnt++) {
            Book book = bookList.get(cnt);
            print(String.format("Book %d:", cnt));
            ArrayList<String> dump = book.getDump();
            for (String line : dump)
                print("  " + line);
        }
        List<Bookmark> bookmarkList = dbHelper.getAll(Bookmark.class);
        for (int cnt = 0; cnt < bookmarkList.size(); cnt++) {
            Bookmark bookmark = bookmarkList.get(cnt);
            print(String.format("Bookmark %d:", cnt));
            ArrayList<String> dump = bookmark.getDump();
            for (String line : dump)
                print("  " + line);
        }
    }

    private static void print(String line) {
        // All dump lines go to the info log under the tag DBH.
        Log.i("DBH", line);
    }
}
