/*
 * Opens and upgrades the app's SQLite library database, now at schema version 13, on top of
 * DbHelper and ORMLite. When an older database is found, upgrade picks a path by the old version
 * number and runs one or more migrateFromVn steps in order. Nearly every step follows the same
 * pattern: read all rows of the old-format tables into current model objects, drop the old tables,
 * create the current ones, then write the converted rows back with setAll. The two oldest formats
 * are read with raw SQL cursors over the my_books table. Later formats are read through getAll on
 * versioned legacy classes, each of which converts itself with migrate. One step also lowers two
 * counters kept by SettingsManager.
 */
package com.torbetia.alexandrov.stalk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.torbetia.alexandrov.library.db.DbHelper;
import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.BookArray;
import com.torbetia.alexandrov.library.model.BookViewParams;
import com.torbetia.alexandrov.library.model.BookViewParamsArray;
import com.torbetia.alexandrov.library.model.Bookmark;
import com.torbetia.alexandrov.library.model.BookmarkArray;
import com.torbetia.alexandrov.library.model.data.Ad;
import com.torbetia.alexandrov.library.model.data.Application;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.stalk.AppApplication;
import com.torbetia.alexandrov.stalk.content.SettingsManager;
import com.torbetia.alexandrov.stalk.model.FanficsInfo;
import com.torbetia.alexandrov.stalk.model.migrate.V10.BookInfoV10;
import com.torbetia.alexandrov.stalk.model.migrate.V11.BookInfoV11;
import com.torbetia.alexandrov.stalk.model.migrate.V12.BookInfoV12;
import com.torbetia.alexandrov.stalk.model.migrate.V3.BookInfoV3;
import com.torbetia.alexandrov.stalk.model.migrate.V3.BookV3;
import com.torbetia.alexandrov.stalk.model.migrate.V3.BookmarkV3;
import com.torbetia.alexandrov.stalk.model.migrate.V4.BookInfoV4;
import com.torbetia.alexandrov.stalk.model.migrate.V4.BookV4;
import com.torbetia.alexandrov.stalk.model.migrate.V4.BookmarkV4;
import com.torbetia.alexandrov.stalk.model.migrate.V5.BookInfoV5;
import com.torbetia.alexandrov.stalk.model.migrate.V5.BookV5;
import com.torbetia.alexandrov.stalk.model.migrate.V5.BookmarkV5;
import com.torbetia.alexandrov.stalk.model.migrate.V7.BookInfoV7;
import com.torbetia.alexandrov.stalk.model.migrate.V8.BookApplicationV8;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fixes the database file name and schema version for the parent helper and supplies the
 * version-specific migration steps through its upgrade override.
 */
public class AppDbHelper extends DbHelper {
    /**
     * getDbFileName returns this same constant, so the name handed to the parent and the name
     * reported outward cannot drift apart.
     */
    protected static final String DATABASE_NAME = "my_library_database.db";
    /**
     * Passed to the parent as the current schema version. When raising it, add a case to upgrade
     * for the version being left, because any old version without a case goes straight to
     * super.upgrade.
     */
    private static final int DATABASE_VERSION = 13;

    /**
     * Legacy table and column names, read only by migrateFromV1 and migrateFromV2 through raw SQL.
     * Later steps use the model classes instead.
     */
    private static final String BOOKS_TABLE = "my_books";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_AUTHORS = "authors";
    private static final String COLUMN_SERIES = "series";
    private static final String COLUMN_SERIES_NUMBER = "series_number";
    private static final String COLUMN_DESCRIPTION = "desc";
    private static final String COLUMN_URL_COVER = "cover_url";
    private static final String COLUMN_URL_TEXT = "url";
    private static final String COLUMN_FILE_COVER = "cover_filename";
    private static final String COLUMN_FILE_TEXT = "book_filename";


    public AppDbHelper(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    /**
     * Defers entirely to DbHelper. The V1 to V5 migrations call it after dropping tables so that
     * the current tables are built again before data is written back.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        super.onCreate(database, connectionSource);
    }

    @Override
    public void upgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Every case ends in break, and the only shared label is 7 with 6. For example, oldVersion
        // 8 runs V8, V9, V10 and then V11, in that order. Each chain starting at 6 through 11 ends
        // with migrateFromV11.
        switch (oldVersion) {
            case 11:
                migrateFromV11(database, connectionSource);
                break;

            case 10:
                migrateFromV10(database, connectionSource);
                migrateFromV11(database, connectionSource);
                break;

            case 9:
                migrateFromV9(database, connectionSource);
                migrateFromV10(database, connectionSource);
                migrateFromV11(database, connectionSource);
                break;

            case 8:
                migrateFromV8(database, connectionSource);
                migrateFromV9(database, connectionSource);
                migrateFromV10(database, connectionSource);
                migrateFromV11(database, connectionSource);
                break;

            // Versions 6 and 7 share one path starting at the V7 step, so a version-6 database is
            // treated exactly like a version-7 one.
            case 7:
            case 6:
                migrateFromV7(database, connectionSource);
                migrateFromV8(database, connectionSource);
                migrateFromV9(database, connectionSource);
                migrateFromV10(database, connectionSource);
                migrateFromV11(database, connectionSource);
                break;

            // Cases 5 down to 1 run only their own single step and then stop, unlike the chained
            // cases above. For example, oldVersion 3 runs migrateFromV3 alone.
            case 5:
                migrateFromV5(database, connectionSource);
                break;

            case 4:
                migrateFromV4(database, connectionSource);
                break;

            case 3:
                migrateFromV3(database, connectionSource);
                break;

            case 2:
                migrateFromV2(database, connectionSource);
                break;

            case 1:
                migrateFromV1(database, connectionSource);
                break;

            // Placed after the older cases, but switch order has no effect here because each case
            // breaks.
            case 12:
                migrateFromV12(database, connectionSource);
                break;

            // Any old version with no case, such as 0 or 13, is handled by the parent's upgrade.
            default:
                super.upgrade(database, connectionSource, oldVersion, newVersion);
        }
    }

    /**
     * Copies each my_books row into a BookInfo by looking up columns by name. The V1 layout has no
     * series columns, so cycle and cycleNumber stay at the BookInfo defaults.
     */
    private void migrateFromV1(SQLiteDatabase db, ConnectionSource connectionSource) {
        BookInfoArray books = new BookInfoArray();
        String query = "SELECT * FROM " + BOOKS_TABLE;
        Cursor cursor = db.rawQuery(query, null);

        while (cursor.moveToNext()) {

            BookInfo book = new BookInfo();
            book.title = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
            book.authors = cursor.getString(cursor.getColumnIndex(COLUMN_AUTHORS));
            book.description = cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION));
            book.urlCover = cursor.getString(cursor.getColumnIndex(COLUMN_URL_COVER));
            book.urlText = cursor.getString(cursor.getColumnIndex(COLUMN_URL_TEXT));
            book.fileCover = cursor.getString(cursor.getColumnIndex(COLUMN_FILE_COVER));
            book.fileText = cursor.getString(cursor.getColumnIndex(COLUMN_FILE_TEXT));

            books.add(book);
        }
        // The cursor must be closed and all rows held in memory before the drop below, since
        // dropping my_books destroys the only copy of the data.
        cursor.close();

        db.execSQL("DROP TABLE IF EXISTS " + BOOKS_TABLE);
        // Rebuilds the current schema so that setAll has BookInfo tables to write into.
        onCreate(db, connectionSource);

        setAll(BookInfo.class, books);
    }

    /**
     * Same copy, drop and rebuild sequence as migrateFromV1, but the V2 layout also has series
     * columns, which map to cycle and cycleNumber.
     */
    private void migrateFromV2(SQLiteDatabase db, ConnectionSource connectionSource) {
        BookInfoArray books = new BookInfoArray();
        String query = "SELECT * FROM " + BOOKS_TABLE;
        Cursor cursor = db.rawQuery(query, null);

        while (cursor.moveToNext()) {

            BookInfo book = new BookInfo();
            book.title = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
            book.authors = cursor.getString(cursor.getColumnIndex(COLUMN_AUTHORS));
            book.cycle = cursor.getString(cursor.getColumnIndex(COLUMN_SERIES));
            // Read as a long. If a row holds NULL here, Android's getLong yields 0.
            book.cycleNumber = cursor.getLong(cursor.getColumnIndex(COLUMN_SERIES_NUMBER));
            book.description = cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION));
            book.urlCover = cursor.getString(cursor.getColumnIndex(COLUMN_URL_COVER));
            book.urlText = cursor.getString(cursor.getColumnIndex(COLUMN_URL_TEXT));
            book.fileCover = cursor.getString(cursor.getColumnIndex(COLUMN_FILE_COVER));
            book.fileText = cursor.getString(cursor.getColumnIndex(COLUMN_FILE_TEXT));

            books.add(book);
        }
        cursor.close();

        db.execSQL("DROP TABLE IF EXISTS " + BOOKS_TABLE);
        onCreate(db, connectionSource);

        setAll(BookInfo.class, books);
    }

    /**
     * Reads the view params, infos, books and bookmarks in the V3 format and converts each row
     * through its migrate method. Only then does it drop and recreate the tables, so nothing read
     * here is lost by the drop.
     */
    private void migrateFromV3(SQLiteDatabase db, ConnectionSource connectionSource) {
        List<BookViewParams> bookViewParams = getAll(BookViewParams.class);
        // getAll can return null, for example when the table is absent. An empty list is used
        // instead so the params wrapper is still built.
        if (bookViewParams == null) {
            bookViewParams = new ArrayList<>();
        }
        // View params keep their current class and are not converted. They are read here only
        // because their table is dropped and recreated below.
        BookViewParamsArray params = new BookViewParamsArray(bookViewParams);

        BookInfoArray infos = new BookInfoArray();
        List<BookInfoV3> listInfosV3 = getAll(BookInfoV3.class);
        // A null list leaves the array empty, so setAll later writes no rows for that table.
        if (listInfosV3 != null) {
            for (BookInfoV3 infoV3 : listInfosV3) {
                infos.add(infoV3.migrate());
            }
        }
        BookArray books = new BookArray();
        List<BookV3> listBooksV3 = getAll(BookV3.class);
        if (listBooksV3 != null) {
            for (BookV3 bookV3 : listBooksV3) {
                books.add(bookV3.migrate());
            }
        }
        BookmarkArray bookmarks = new BookmarkArray();
        List<BookmarkV3> listBookmarksV3 = getAll(BookmarkV3.class);
        if (listBookmarksV3 != null) {
            for (BookmarkV3 bookmarkV3 : listBookmarksV3) {
                bookmarks.add(bookmarkV3.migrate());
            }
        }

        try {

            // The true flag tells ORMLite to ignore errors during the drop, such as a table that
            // does not exist.
            TableUtils.dropTable(connectionSource, BookmarkV3.class, true);
            TableUtils.dropTable(connectionSource, BookV3.class, true);
            TableUtils.dropTable(connectionSource, BookInfoV3.class, true);
            TableUtils.dropTable(connectionSource, BookViewParams.class, true);

            // Recreates every current table before any of the four setAll calls write into them.
            onCreate(db, connectionSource);

            setAll(BookViewParams.class, params);
            setAll(BookInfo.class, infos);
            setAll(Book.class, books);
            setAll(Bookmark.class, bookmarks);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same sequence as migrateFromV3 for the V4 classes.
     */
    private void migrateFromV4(SQLiteDatabase db, ConnectionSource connectionSource) {
        List<BookViewParams> bookViewParams = getAll(BookViewParams.class);
        if (bookViewParams == null) {
            bookViewParams = new ArrayList<>();
        }
        BookViewParamsArray params = new BookViewParamsArray(bookViewParams);

        BookInfoArray infos = new BookInfoArray();
        List<BookInfoV4> listInfosV4 = getAll(BookInfoV4.class);
        if (listInfosV4 != null) {
            for (BookInfoV4 infoV4 : listInfosV4) {
                infos.add(infoV4.migrate());
            }
        }
        BookArray books = new BookArray();
        List<BookV4> listBooksV4 = getAll(BookV4.class);
        if (listBooksV4 != null) {
            for (BookV4 bookV4 : listBooksV4) {
                books.add(bookV4.migrate());
            }
        }
        BookmarkArray bookmarks = new BookmarkArray();
        List<BookmarkV4> listBookmarksV4 = getAll(BookmarkV4.class);
        if (listBookmarksV4 != null) {
            for (BookmarkV4 bookmarkV4 : listBookmarksV4) {
                bookmarks.add(bookmarkV4.migrate());
            }
        }

        try {

            TableUtils.dropTable(connectionSource, BookmarkV4.class, true);
            TableUtils.dropTable(connectionSource, BookV4.class, true);
            TableUtils.dropTable(connectionSource, BookInfoV4.class, true);
            TableUtils.dropTable(connectionSource, BookViewParams.class, true);
            // The FanficsInfo table is also dropped. Its rows are not read beforehand, so none of
            // them are written back.
            TableUtils.dropTable(connectionSource, FanficsInfo.class, true);

            onCreate(db, connectionSource);

            setAll(BookViewParams.class, params);
            setAll(BookInfo.class, infos);
            setAll(Book.class, books);
            setAll(Bookmark.class, bookmarks);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same sequence as migrateFromV3 for the V5 classes, plus an adjustment to the stored
     * settings.
     */
    private void migrateFromV5(SQLiteDatabase db, ConnectionSource connectionSource) {
        List<BookViewParams> bookViewParams = getAll(BookViewParams.class);
        if (bookViewParams == null) {
            bookViewParams = new ArrayList<>();
        }
        BookViewParamsArray params = new BookViewParamsArray(bookViewParams);

        BookInfoArray infos = new BookInfoArray();
        List<BookInfoV5> listInfosV5 = getAll(BookInfoV5.class);
        if (listInfosV5 != null) {
            for (BookInfoV5 infoV5 : listInfosV5) {
                infos.add(infoV5.migrate());
            }
        }
        BookArray books = new BookArray();
        List<BookV5> listBooksV5 = getAll(BookV5.class);
        if (listBooksV5 != null) {
            for (BookV5 bookV5 : listBooksV5) {
                books.add(bookV5.migrate());
            }
        }
        BookmarkArray bookmarks = new BookmarkArray();
        List<BookmarkV5> listBookmarksV5 = getAll(BookmarkV5.class);
        if (listBookmarksV5 != null) {
            for (BookmarkV5 bookmarkV5 : listBookmarksV5) {
                bookmarks.add(bookmarkV5.migrate());
            }
        }

        // Each counter is lowered by one, so a stored 5 becomes 4. The casts assume get returns an
        // Integer for both keys. This runs before the try block, so it happens even if the table
        // work below fails.
        SettingsManager manager = (SettingsManager) AppApplication.getInstance().getSettingsManager();
        manager.set("db_version_books", (Integer) manager.get("db_version_books") - 1);
        manager.set("db_version_fanfics", (Integer) manager.get("db_version_fanfics") - 1);

        try {

            TableUtils.dropTable(connectionSource, BookmarkV5.class, true);
            TableUtils.dropTable(connectionSource, BookV5.class, true);
            TableUtils.dropTable(connectionSource, BookInfoV5.class, true);
            TableUtils.dropTable(connectionSource, BookViewParams.class, true);

            onCreate(db, connectionSource);

            setAll(BookViewParams.class, params);
            setAll(BookInfo.class, infos);
            setAll(Book.class, books);
            setAll(Bookmark.class, bookmarks);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces only the BookInfo table. It uses createTable rather than onCreate, so the other
     * tables are left as they are.
     */
    private void migrateFromV7(SQLiteDatabase db, ConnectionSource connectionSource) {
        BookInfoArray infos = new BookInfoArray();
        List<BookInfoV7> listInfos = getAll(BookInfoV7.class);
        if (listInfos != null) {
            for (BookInfoV7 info : listInfos) {
                infos.add(info.migrate());
            }
        }

        try {

            TableUtils.dropTable(connectionSource, BookInfoV7.class, true);
            // BookInfo and BookInfoV7 share a table, so the drop above clears space for the
            // current layout. setAll then refills it with the converted rows.
            TableUtils.createTable(connectionSource, BookInfo.class);

            setAll(BookInfo.class, infos);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the BookApplicationV8 table for the Application table. No rows are copied, so the new
     * table starts empty.
     */
    private void migrateFromV8(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {

            TableUtils.dropTable(connectionSource, BookApplicationV8.class, true);
            TableUtils.createTable(connectionSource, Application.class);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only adds the Ad table. No existing data is read or changed.
     */
    private void migrateFromV9(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {

            TableUtils.createTable(connectionSource, Ad.class);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same read, drop, create and refill sequence as migrateFromV7, here from the V10 layout of
     * BookInfo.
     */
    private void migrateFromV10(SQLiteDatabase db, ConnectionSource connectionSource) {
        BookInfoArray infos = new BookInfoArray();
        List<BookInfoV10> listInfos = getAll(BookInfoV10.class);
        if (listInfos != null) {
            for (BookInfoV10 info : listInfos) {
                infos.add(info.migrate());
            }
        }

        try {

            TableUtils.dropTable(connectionSource, BookInfoV10.class, true);
            TableUtils.createTable(connectionSource, BookInfo.class);

            setAll(BookInfo.class, infos);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same sequence again from the V11 layout. Every chained upgrade path ends with this step.
     */
    private void migrateFromV11(SQLiteDatabase db, ConnectionSource connectionSource) {
        BookInfoArray infos = new BookInfoArray();
        List<BookInfoV11> listInfos = getAll(BookInfoV11.class);
        if (listInfos != null) {
            for (BookInfoV11 info : listInfos) {
                infos.add(info.migrate());
            }
        }

        try {

            TableUtils.dropTable(connectionSource, BookInfoV11.class, true);
            TableUtils.createTable(connectionSource, BookInfo.class);

            setAll(BookInfo.class, infos);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other steps, the V12 rows are read by BookInfoV12.migrate straight from the raw
     * SQLiteDatabase, not through getAll. The list it returns is already converted to BookInfo.
     */
    private void migrateFromV12(SQLiteDatabase db, ConnectionSource connectionSource) {
        BookInfoArray infos = BookInfoV12.migrate(db);

        try {

            // Drops the table mapped by BookInfoV11, then creates BookInfo and fills it with the
            // rows read above.
            TableUtils.dropTable(connectionSource, BookInfoV11.class, true);
            TableUtils.createTable(connectionSource, BookInfo.class);

            setAll(BookInfo.class, infos);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the same name the constructor passed to the parent.
     */
    @Override
    public String getDbFileName() {
        return DATABASE_NAME;
    }
}
