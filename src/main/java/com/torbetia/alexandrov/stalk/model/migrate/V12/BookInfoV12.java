/*
 * Reads every row of the book_info table, which already stores download and open times, into
 * current BookInfo objects while discarding the serialized text marks this layout holds. The
 * static migrate(SQLiteDatabase) copies each row's columns by name into one reused BookInfoV12 and
 * calls the instance migrate() to get a fresh BookInfo. It also records which rows had a non-null
 * text_marks blob. After the cursor is closed it deletes the rows of the book table whose
 * book_info value equals each recorded title. It then returns all migrated books, the recorded
 * ones included.
 */
package com.torbetia.alexandrov.stalk.model.migrate.V12;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.torbetia.alexandrov.library.model.TextMarkArray;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;

@DatabaseTable(tableName = "book_info")
public class BookInfoV12 {

    public static final String COLUMN_NAME_TITLE = "title";
    public static final String COLUMN_NAME_AUTHORS = "authors";

    public static final String COLUMN_NAME_SERIES = "series";
    public static final String COLUMN_NAME_CYCLE = "cycle";
    public static final String COLUMN_NAME_CYCLE_NUMBER = "cycle_number";

    public static final String COLUMN_NAME_DESCRIPTION = "description";

    public static final String COLUMN_NAME_URL_COVER = "url_cover";
    public static final String COLUMN_NAME_URL_TEXT = "url_text";
    public static final String COLUMN_NAME_FILE_COVER = "file_cover";
    public static final String COLUMN_NAME_FILE_TEXT = "file_text";

    public static final String COLUMN_NAME_START_OFFSET = "start_offset";
    public static final String COLUMN_NAME_TEXT_MARKS = "text_marks";
    public static final String COLUMN_NAME_DB_VERSION = "db_version";
    public static final String COLUMN_NAME_FLAGS = "flags";
    public static final String COLUMN_NAME_INDEX = "index";
    /**
     * These two columns hold the times directly, so migrate() copies them instead of reading file
     * stamps as BookInfoV11.migrate() does.
     */
    public static final String COLUMN_NAME_DOWNLOADED = "downloaded";
    public static final String COLUMN_NAME_OPENED = "opened";

    @DatabaseField(canBeNull = false, id = true, columnName = BookInfoV12.COLUMN_NAME_TITLE)
    public String title = "";
    @DatabaseField(canBeNull = false, columnName = BookInfoV12.COLUMN_NAME_AUTHORS)
    public String authors = "";

    @DatabaseField(canBeNull = false, columnName = BookInfoV12.COLUMN_NAME_SERIES)
    public String series = "";
    @DatabaseField(canBeNull = false, columnName = BookInfoV12.COLUMN_NAME_CYCLE)
    public String cycle = "";
    @DatabaseField(canBeNull = false, columnName = BookInfoV12.COLUMN_NAME_CYCLE_NUMBER)
    public Long cycleNumber = 0L;

    @DatabaseField(canBeNull = false, columnName = BookInfoV12.COLUMN_NAME_DESCRIPTION)
    public String description = "";

    @DatabaseField(canBeNull = false, columnName = BookInfoV12.COLUMN_NAME_URL_COVER)
    public String urlCover = "";
    @DatabaseField(canBeNull = false, columnName = BookInfoV12.COLUMN_NAME_URL_TEXT)
    public String urlText = "";
    @DatabaseField(canBeNull = true, columnName = BookInfoV12.COLUMN_NAME_FILE_COVER)
    public String fileCover = null;
    @DatabaseField(canBeNull = true, columnName = BookInfoV12.COLUMN_NAME_FILE_TEXT)
    public String fileText = null;

    @DatabaseField(canBeNull = false, columnName = BookInfoV12.COLUMN_NAME_START_OFFSET)
    public int startOffset = -1;
    /**
     * The reader always leaves this null, whatever the column holds.
     */
    @DatabaseField(canBeNull = true, columnName = BookInfoV12.COLUMN_NAME_TEXT_MARKS, dataType = DataType.SERIALIZABLE) public TextMarkArray textMarks = null;
    @DatabaseField(canBeNull = false, columnName = BookInfoV12.COLUMN_NAME_DB_VERSION)
    public int dbVersion = 0;
    @DatabaseField(canBeNull = false, columnName = BookInfoV12.COLUMN_NAME_FLAGS)
    public int flags = 0;
    @DatabaseField(canBeNull = false, columnName = BookInfoV12.COLUMN_NAME_INDEX)
    public int index = 0;
    /**
     * Both times default to 0 and keep that value when the table lacks the column.
     */
    @DatabaseField(canBeNull = false, columnName = BookInfoV12.COLUMN_NAME_DOWNLOADED)
    public long downloaded = 0;
    @DatabaseField(canBeNull = false, columnName = BookInfoV12.COLUMN_NAME_OPENED)
    public long opened = 0;

    /**
     * This is a plain one-to-one copy into a new BookInfo with no file access; textMarks arrives
     * here as null from the reader.
     */
    public BookInfo migrate() {
        BookInfo book = new BookInfo();
        book.title = this.title;
        book.authors = this.authors;

        book.series = this.series;
        book.cycle = this.cycle;
        book.cycleNumber = this.cycleNumber;

        book.description = this.description;

        book.urlCover = this.urlCover;
        book.urlText = this.urlText;
        book.fileCover = this.fileCover;
        book.fileText = this.fileText;

        book.startOffset = this.startOffset;
        book.textMarks = this.textMarks;
        book.dbVersion = this.dbVersion;
        book.flags = this.flags;
        book.index = this.index;

        book.downloaded = this.downloaded;
        book.opened = this.opened;

        return book;
    }

    /**
     * Queries all columns of all rows, returns one BookInfo per row in cursor order, and
     * afterwards deletes from the book table the rows tied to titles whose text marks blob was
     * non-null.
     */
    static public BookInfoArray migrate(SQLiteDatabase db) {
        BookInfoArray result = new BookInfoArray();
        // Books to clean up are kept apart from result so that the deletes can run after reading
        // has finished.
        BookInfoArray deleteList = new BookInfoArray();
        Cursor cursor = db.query("book_info", null, null, null, null, null, null);
        if (cursor != null) {
            // One instance serves every row; each row overwrites every field that has a column,
            // and the rest keep their initial values.
            BookInfoV12 book = new BookInfoV12();
            int column_count = cursor.getColumnCount();
            if (cursor.moveToFirst()) {
                do {
                    // This is reset for each row so that a blob seen on an earlier row cannot flag
                    // this one.
                    byte[] text_marks_bytes = null;
                    for (int cnt = 0; cnt<column_count; cnt++) {
                        switch (cursor.getColumnName(cnt)) {
                            case BookInfoV12.COLUMN_NAME_TITLE:
                                book.title = cursor.getString(cnt);
                                break;
                            case BookInfoV12.COLUMN_NAME_AUTHORS:
                                book.authors = cursor.getString(cnt);
                                break;
                            case BookInfoV12.COLUMN_NAME_SERIES:
                                book.series = cursor.getString(cnt);
                                break;
                            case BookInfoV12.COLUMN_NAME_CYCLE:
                                book.cycle = cursor.getString(cnt);
                                break;
                            case BookInfoV12.COLUMN_NAME_CYCLE_NUMBER:
                                book.cycleNumber = cursor.getLong(cnt);
                                break;
                            case BookInfoV12.COLUMN_NAME_DESCRIPTION:
                                book.description = cursor.getString(cnt);
                                break;
                            case BookInfoV12.COLUMN_NAME_URL_COVER:
                                book.urlCover = cursor.getString(cnt);
                                break;
                            case BookInfoV12.COLUMN_NAME_URL_TEXT:
                                book.urlText = cursor.getString(cnt);
                                break;
                            case BookInfoV12.COLUMN_NAME_FILE_COVER:
                                book.fileCover = cursor.getString(cnt);
                                break;
                            case BookInfoV12.COLUMN_NAME_FILE_TEXT:
                                book.fileText = cursor.getString(cnt);
                                break;
                            case BookInfoV12.COLUMN_NAME_START_OFFSET:
                                book.startOffset = cursor.getInt(cnt);
                                break;
                            case BookInfoV12.COLUMN_NAME_TEXT_MARKS:
                                // old serialized text marks are discarded
                                text_marks_bytes = cursor.getBlob(cnt);
                                // The blob is read only so its presence can be tested after the
                                // column loop; textMarks is forced to null, so no migrated book
                                // carries text marks.
                                book.textMarks = null;
                                break;
                            case BookInfoV12.COLUMN_NAME_DB_VERSION:
                                book.dbVersion = cursor.getInt(cnt);
                                break;
                            case BookInfoV12.COLUMN_NAME_FLAGS:
                                book.flags = cursor.getInt(cnt);
                                break;
                            case BookInfoV12.COLUMN_NAME_INDEX:
                                book.index = cursor.getInt(cnt);
                                break;
                            case BookInfoV12.COLUMN_NAME_DOWNLOADED:
                                book.downloaded = cursor.getLong(cnt);
                                break;
                            case BookInfoV12.COLUMN_NAME_OPENED:
                                book.opened = cursor.getLong(cnt);
                                break;
                            default:
                                break;
                        }
                    }
                    // A new BookInfo is created for every row, so adding the same reference to
                    // both lists below shares only that one row's object.
                    BookInfo migrate_book = book.migrate();
                    result.add(migrate_book);
                    // Example: rows A (no blob), B (blob) and C (no blob) give result [A, B, C]
                    // and deleteList [B].
                    if( text_marks_bytes != null) {
                        deleteList.add(migrate_book);
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // Delete books if they have serialized text marks
        for( BookInfo bookInfo : deleteList) {

            // The title is passed as a bound argument to the where clause; with the example above
            // this runs once, for B, and removes every book row whose book_info equals B.
            db.delete("book", "book_info=?", new String[] { String.valueOf(bookInfo.title) });
        }

        // Deleted books stay in the returned array; only rows of the book table were removed.
        return result;
    }
}
