/*
 * Reads the book_info table, whose text_marks column already deserializes as the library
 * TextMarkArray and which adds db_version and fanfic columns. migrate copies each field into a new
 * library BookInfo. It hands the text marks over by reference instead of converting them, and
 * encodes the fanfic boolean as an integer flag. Unlike BookInfoV3 and BookInfoV4, the column
 * names are public constants and the fields are public. BookV5 and BookmarkV5 call migrate on the
 * instance ORMLite loads through their foreign columns.
 */
package com.torbetia.alexandrov.stalk.model.migrate.V5;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.torbetia.alexandrov.library.model.TextMarkArray;
import com.torbetia.alexandrov.library.model.data.BookInfo;

@DatabaseTable(tableName = "book_info")
@SuppressWarnings("UnusedDeclaration")
public class BookInfoV5 {
    /**
     * These constants feed the annotations below and match the names written literally in
     * BookInfoV3 and BookInfoV4, so all three classes address the same columns.
     */
    public static final String COLUMN_NAME_TITLE = "title";
    public static final String COLUMN_NAME_AUTHORS = "authors";
    public static final String COLUMN_NAME_SERIES = "series";
    public static final String COLUMN_NAME_SERIES_NUMBER = "series_number";

    public static final String COLUMN_NAME_DESCRIPTION = "description";
    public static final String COLUMN_NAME_URL_COVER = "url_cover";
    public static final String COLUMN_NAME_URL_TEXT = "url_text";
    public static final String COLUMN_NAME_FILE_COVER = "file_cover";
    public static final String COLUMN_NAME_FILE_TEXT = "file_text";
    public static final String COLUMN_NAME_START_OFFSET = "start_offset";
    public static final String COLUMN_NAME_TEXT_MARKS = "text_marks";
    public static final String COLUMN_NAME_DB_VERSION = "db_version";
    public static final String COLUMN_NAME_FANFIC = "fanfic";


    /**
     * Primary key; the foreign book_info columns in book and bookmark rows hold this title.
     */
    @DatabaseField(columnName = COLUMN_NAME_TITLE, canBeNull = false, id = true)
    public String title = "";

    @DatabaseField(columnName = COLUMN_NAME_AUTHORS, canBeNull = false)
    public String authors = "";

    @DatabaseField(columnName = COLUMN_NAME_SERIES, canBeNull = false)
    public String series = "";

    @DatabaseField(columnName = COLUMN_NAME_SERIES_NUMBER, canBeNull = false)
    public Long seriesNumber = (long) 0;

    @DatabaseField(columnName = COLUMN_NAME_DESCRIPTION, canBeNull = false)
    public String description = "";

    @DatabaseField(columnName = COLUMN_NAME_URL_COVER, canBeNull = false)
    public String urlCover = "";

    @DatabaseField(columnName = COLUMN_NAME_URL_TEXT, canBeNull = false)
    public String urlText = "";

    @DatabaseField(columnName = COLUMN_NAME_FILE_COVER, canBeNull = true)
    public String fileCover = null;

    @DatabaseField(columnName = COLUMN_NAME_FILE_TEXT, canBeNull = true)
    public String fileText = null;

    @DatabaseField(columnName = COLUMN_NAME_START_OFFSET, canBeNull = false)
    public int startOffset = -1;

    /**
     * Holds library marks directly, so migrate needs no per-mark conversion.
     */
    @DatabaseField(columnName = COLUMN_NAME_TEXT_MARKS, canBeNull = true, dataType = DataType.SERIALIZABLE)
    public TextMarkArray textMarks = null;

    /**
     * Defaults to 0 and is copied to BookInfo.dbVersion unchanged.
     */
    @DatabaseField(columnName = COLUMN_NAME_DB_VERSION, canBeNull = false)
    public int dbVersion = 0;

    /**
     * A required boolean column, false by default; migrate folds it into BookInfo.flags.
     */
    @DatabaseField(columnName = COLUMN_NAME_FANFIC, canBeNull = false)
    public boolean fanfic = false;

    public BookInfoV5() {
    }

    public BookInfo migrate() {
        BookInfo migrated = new BookInfo();
        migrated.title = title;
        migrated.authors = authors;
        migrated.cycle = series;
        migrated.cycleNumber = seriesNumber;
        migrated.description = description;
        migrated.urlCover = urlCover;
        migrated.urlText = urlText;
        migrated.fileCover = fileCover;
        migrated.fileText = fileText;
        migrated.startOffset = startOffset;
        // The same TextMarkArray object is now referenced by both this mapping and the result, so
        // a change to the list through one is seen through the other.
        migrated.textMarks = textMarks;
        migrated.dbVersion = dbVersion;
        // Only one flag can be set: true picks Flags.Fanfic, false picks Flags.none, and toInt
        // turns the chosen flag into the integer stored in flags.
        migrated.flags = (fanfic ? BookInfo.Flags.Fanfic : BookInfo.Flags.none).toInt();
        return migrated;
    }
}
