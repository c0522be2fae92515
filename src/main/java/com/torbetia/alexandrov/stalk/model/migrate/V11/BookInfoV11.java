/*
 * Reads every row of the book_info table through a raw query and turns each one into a current
 * BookInfo, filling in download and open times that this table layout does not store. The static
 * migrate(SQLiteDatabase) walks the cursor and copies each column into one reused BookInfoV11 by
 * matching column names. For each row it then calls the instance migrate(), which builds a fresh
 * BookInfo and collects it in a BookInfoArray. The instance migrate() copies the fields one to one
 * and takes the two times from the last-modified stamps of the cover and text files. The ORMLite
 * annotations describe the same layout, but the static reader queries SQLite directly instead of
 * going through ORMLite.
 */
package com.torbetia.alexandrov.stalk.model.migrate.V11;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.model.TextMarkArray;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.utils.SerializationUtils;

import java.io.File;

/**
 * The constants below serve both as ORMLite column names and as the switch labels in
 * migrate(SQLiteDatabase), so renaming one changes how both read the table.
 */
@DatabaseTable(tableName = "book_info")
public class BookInfoV11 {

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
     * The title is the id column, so each row is keyed by its title.
     */
    @DatabaseField(canBeNull = false, id = true, columnName = BookInfoV11.COLUMN_NAME_TITLE)
    public String title = "";
    @DatabaseField(canBeNull = false, columnName = BookInfoV11.COLUMN_NAME_AUTHORS)
    public String authors = "";

    @DatabaseField(canBeNull = false, columnName = BookInfoV11.COLUMN_NAME_SERIES)
    public String series = "";
    @DatabaseField(canBeNull = false, columnName = BookInfoV11.COLUMN_NAME_CYCLE)
    public String cycle = "";
    @DatabaseField(canBeNull = false, columnName = BookInfoV11.COLUMN_NAME_CYCLE_NUMBER)
    public Long cycleNumber = 0L;

    @DatabaseField(canBeNull = false, columnName = BookInfoV11.COLUMN_NAME_DESCRIPTION)
    public String description = "";

    @DatabaseField(canBeNull = false, columnName = BookInfoV11.COLUMN_NAME_URL_COVER)
    public String urlCover = "";
    @DatabaseField(canBeNull = false, columnName = BookInfoV11.COLUMN_NAME_URL_TEXT)
    public String urlText = "";
    /**
     * The two file names are the only nullable strings; a null here makes migrate() skip the
     * matching file time lookup.
     */
    @DatabaseField(canBeNull = true, columnName = BookInfoV11.COLUMN_NAME_FILE_COVER)
    public String fileCover = null;
    @DatabaseField(canBeNull = true, columnName = BookInfoV11.COLUMN_NAME_FILE_TEXT)
    public String fileText = null;

    /**
     * The -1 default survives only when the table has no start_offset column, because the reader
     * overwrites just the fields whose column is present.
     */
    @DatabaseField(canBeNull = false, columnName = BookInfoV11.COLUMN_NAME_START_OFFSET)
    public int startOffset = -1;
    /**
     * ORMLite stores this field as a Java-serialized blob; the raw reader below decodes that blob
     * itself.
     */
    @DatabaseField(canBeNull = true, columnName = BookInfoV11.COLUMN_NAME_TEXT_MARKS, dataType = DataType.SERIALIZABLE) public TextMarkArray textMarks = null;
    @DatabaseField(canBeNull = false, columnName = BookInfoV11.COLUMN_NAME_DB_VERSION)
    public int dbVersion = 0;
    @DatabaseField(canBeNull = false, columnName = BookInfoV11.COLUMN_NAME_FLAGS)
    public int flags = 0;
    @DatabaseField(canBeNull = false, columnName = BookInfoV11.COLUMN_NAME_INDEX)
    public int index = 0;



    /**
     * A new BookInfo is built on every call, so rows read through the one reused instance still
     * yield separate objects; reference fields such as textMarks are handed over as they are.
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

        // compute downloaded time
        if( this.fileCover != null ) {
            // The cover file's last-modified stamp stands in for the download time; the File comes
            // from FileManager for the stored name.
            File sdFileCover = FileManager.getInstance().getFile(this.fileCover);
            // The exists() check matters because File.lastModified() returns 0 for a missing file;
            // when missing, book.downloaded keeps whatever BookInfo starts with. Example: a cover
            // last changed at 1500000000000 ms gives downloaded = 1500000000000.
            if( sdFileCover.exists() ) {
                book.downloaded = sdFileCover.lastModified();
            }
        }
        // compute opened time
        if( this.fileText != null ) {
            // The same rule applies to the text file: its last-modified stamp becomes the opened
            // time only if the file exists, otherwise book.opened is left untouched.
            File sdFileText = FileManager.getInstance().getFile(this.fileText);
            if( sdFileText.exists() ) {
                book.opened = sdFileText.lastModified();
            }
        }

        return book;
    }

    /**
     * Queries all columns of all rows and returns one migrated BookInfo per row, in cursor order;
     * a null cursor or an empty table yields an empty array.
     */
    static public BookInfoArray migrate(SQLiteDatabase db) {
        BookInfoArray result = new BookInfoArray();
        Cursor cursor = db.query("book_info", null, null, null, null, null, null);
        if (cursor != null) {
            // One instance is reused for every row; since every row of a cursor has the same
            // columns, each row overwrites all fields that have a column, and fields without one
            // keep their initial values throughout.
            BookInfoV11 book = new BookInfoV11();
            int column_count = cursor.getColumnCount();
            if (cursor.moveToFirst()) {
                do {
                    // Columns are matched by name rather than position, so their order in the
                    // table does not matter and unlisted columns fall to the default branch.
                    for (int cnt = 0; cnt<column_count; cnt++) {
                        switch (cursor.getColumnName(cnt)) {
                            case BookInfoV11.COLUMN_NAME_TITLE:
                                book.title = cursor.getString(cnt);
                                break;
                            case BookInfoV11.COLUMN_NAME_AUTHORS:
                                book.authors = cursor.getString(cnt);
                                break;
                            case BookInfoV11.COLUMN_NAME_SERIES:
                                book.series = cursor.getString(cnt);
                                break;
                            case BookInfoV11.COLUMN_NAME_CYCLE:
                                book.cycle = cursor.getString(cnt);
                                break;
                            case BookInfoV11.COLUMN_NAME_CYCLE_NUMBER:
                                book.cycleNumber = cursor.getLong(cnt);
                                break;
                            case BookInfoV11.COLUMN_NAME_DESCRIPTION:
                                book.description = cursor.getString(cnt);
                                break;
                            case BookInfoV11.COLUMN_NAME_URL_COVER:
                                book.urlCover = cursor.getString(cnt);
                                break;
                            case BookInfoV11.COLUMN_NAME_URL_TEXT:
                                book.urlText = cursor.getString(cnt);
                                break;
                            case BookInfoV11.COLUMN_NAME_FILE_COVER:
                                book.fileCover = cursor.getString(cnt);
                                break;
                            case BookInfoV11.COLUMN_NAME_FILE_TEXT:
                                book.fileText = cursor.getString(cnt);
                                break;
                            case BookInfoV11.COLUMN_NAME_START_OFFSET:
                                book.startOffset = cursor.getInt(cnt);
                                break;
                            case BookInfoV11.COLUMN_NAME_TEXT_MARKS: {
                                // text marks are stored as a serialized blob
                                byte[] text_marks_bytes = cursor.getBlob(cnt);
                                // Assigning null explicitly for a null blob keeps the previous
                                // row's marks from carrying over through the reused instance;
                                // otherwise SerializationUtils turns the bytes back into a
                                // TextMarkArray.
                                book.textMarks = text_marks_bytes != null
                                        ? SerializationUtils.deserializeObject(text_marks_bytes, TextMarkArray.class) : null;
                                break;
                            }
                            case BookInfoV11.COLUMN_NAME_DB_VERSION:
                                book.dbVersion = cursor.getInt(cnt);
                                break;
                            case BookInfoV11.COLUMN_NAME_FLAGS:
                                book.flags = cursor.getInt(cnt);
                                break;
                            case BookInfoV11.COLUMN_NAME_INDEX:
                                book.index = cursor.getInt(cnt);
                                break;
                            default:
                                break;
                        }
                    }
                    // migrate() runs only after every column of the row is read, so its file time
                    // lookups see this row's file names.
                    result.add(book.migrate());

                } while (cursor.moveToNext());
            }
            // The cursor is closed only on the non-null path, after the last row has been read.
            cursor.close();
        }

        return result;
    }
}
