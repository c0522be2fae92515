/*
 * Maps a row of the book_info table in its V7 column layout for ORMLite and turns it into the
 * current BookInfo model. ORMLite fills the public fields from the columns named by the constants,
 * with title as the primary key. migrate() then copies the fields across one by one. Two columns
 * change shape on the way: series becomes cycle, and the fanfic boolean is folded into the integer
 * flags field.
 */
package com.torbetia.alexandrov.stalk.model.migrate.V7;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.torbetia.alexandrov.library.model.TextMarkArray;
import com.torbetia.alexandrov.library.model.data.BookInfo;

/**
 * BookInfo: information about book (for DB)
 *
 */
@DatabaseTable(tableName = "book_info")
public class BookInfoV7
{
    //=============================================================================================
    // Constants
    //=============================================================================================
    public static final String COLUMN_NAME_TITLE = "title";
    /**
     * Each constant is the column name given to the matching annotation below, so changing one
     * changes which column ORMLite reads from the old table.
     */
    public static final String COLUMN_NAME_AUTHORS = "authors";
    public static final String COLUMN_NAME_SERIES = "series";
    public static final String COLUMN_NAME_SERIES_NUMBER = "series_number";
    public static final String COLUMN_NAME_DESCRIPTION = "description";
    public static final String COLUMN_NAME_URL_COVER = "url_cover";
    public static final String COLUMN_NAME_URL_TEXT = "url_text";
    public static final String COLUMN_NAME_FILE_COVER = "file_cover";
    public static final String COLUMN_NAME_FILE_TEXT = "file_text";
    /**
     * The start_offset column may not be null; an object built in code starts at -1 unless a value
     * is set.
     */
    public static final String COLUMN_NAME_START_OFFSET = "start_offset";
    /**
     * The text_marks column holds a Java-serialized TextMarkArray, so that class has to stay
     * serialization-compatible for stored rows to load.
     */
    public static final String COLUMN_NAME_TEXT_MARKS = "text_marks";
    public static final String COLUMN_NAME_DB_VERSION = "db_version";
    public static final String COLUMN_NAME_FANFIC = "fanfic";
    public static final String COLUMN_NAME_INDEX = "index";

    //=============================================================================================
    // Fields: migrating fields
    //=============================================================================================
    // Book title
    @DatabaseField(columnName = COLUMN_NAME_TITLE, id = true, canBeNull = false)
    public String title = "";

    // Book authors
    @DatabaseField(columnName = COLUMN_NAME_AUTHORS, canBeNull = false)
    public String authors = "";

    // Book series
    @DatabaseField(columnName = COLUMN_NAME_SERIES, canBeNull = false)
    public String series = "";

    // Book series number
    @DatabaseField(columnName = COLUMN_NAME_SERIES_NUMBER, canBeNull = false)
    public Long seriesNumber = 0L;

    // Book description
    @DatabaseField(columnName = COLUMN_NAME_DESCRIPTION, canBeNull = false)
    public String description = "";

    // URL of book cover
    @DatabaseField(columnName = COLUMN_NAME_URL_COVER, canBeNull = false)
    public String urlCover = "";

    // URL of book text
    @DatabaseField(columnName = COLUMN_NAME_URL_TEXT, canBeNull = false)
    public String urlText = "";

    // File name of cover
    @DatabaseField(columnName = COLUMN_NAME_FILE_COVER, canBeNull = true)
    public String fileCover = null;

    // File name of book text
    @DatabaseField(columnName = COLUMN_NAME_FILE_TEXT, canBeNull = true)
    public String fileText = null;

    // Start offset (in file with text) for reading
    @DatabaseField(columnName = COLUMN_NAME_START_OFFSET, canBeNull = false)
    public int startOffset = -1;

    // Array with pair start-end of tags
    @DatabaseField(columnName = COLUMN_NAME_TEXT_MARKS, canBeNull = true, dataType = DataType.SERIALIZABLE)
    public TextMarkArray textMarks = null;

    // Book text and cover file version
    @DatabaseField(columnName = COLUMN_NAME_DB_VERSION, canBeNull = false)
    public int dbVersion = 0;

    // Book fanfic flag
    @DatabaseField(columnName = COLUMN_NAME_FANFIC, canBeNull = false)
    public boolean fanfic = false;

    // Book index in db
    @DatabaseField(columnName = COLUMN_NAME_INDEX, canBeNull = false)
    public int index = 0;

    /**
     * Builds a fresh BookInfo on each call and leaves this object unchanged; any BookInfo fields
     * not set here keep whatever new BookInfo() gives them.
     */
    public BookInfo migrate()
    {
        BookInfo result = new BookInfo();
        result.title = title;
        result.authors = authors;
        // The series column moves to the field named cycle, and its number to cycleNumber.
        result.cycle = series;
        result.cycleNumber = seriesNumber;
        result.description = description;
        result.urlCover = urlCover;
        result.urlText = urlText;
        // Both file names can be null, since their columns allow it.
        result.fileCover = fileCover;
        result.fileText = fileText;
        result.startOffset = startOffset;
        // The reference is assigned, not copied, so the old row object and the result share one
        // TextMarkArray.
        result.textMarks = textMarks;
        result.dbVersion = dbVersion;
        // Example: fanfic true gives Flags.Fanfic.toInt() and false gives Flags.none.toInt(); no
        // other flag bit comes from V7 data.
        result.flags = (fanfic ? BookInfo.Flags.Fanfic : BookInfo.Flags.none).toInt();
        result.index = index;
        return result;
    }
}
