/*
 * Maps rows of the ORMLite table "book_info" in the older column layout and converts each row into
 * the current BookInfo model through migrate. Columns are named by the public constants, and each
 * field's default follows its nullability: non-null strings start empty, numbers start at zero,
 * and the two file paths and the serialized marks start at null.
 */
package com.torbetia.alexandrov.stalk.model.migrate.V10;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.torbetia.alexandrov.library.model.TextMarkArray;
import com.torbetia.alexandrov.library.model.data.BookInfo;

@DatabaseTable(tableName = "book_info")
public class BookInfoV10
{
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
	public static final String COLUMN_NAME_FLAGS = "flags";
	public static final String COLUMN_NAME_INDEX = "index";

	/**
	 * The title is the primary key, so two books with the same title map to one row.
	 */
	@DatabaseField(columnName = COLUMN_NAME_TITLE, canBeNull = false, id = true)
	public String title = "";

	@DatabaseField(columnName = COLUMN_NAME_AUTHORS, canBeNull = false)
	public String authors = "";

	@DatabaseField(columnName = COLUMN_NAME_SERIES, canBeNull = false)
	public String series = "";

	@DatabaseField(columnName = COLUMN_NAME_SERIES_NUMBER, canBeNull = false)
	public Long seriesNumber = 0L;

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
	 * Stored as a single blob through Java serialization rather than as separate rows.
	 */
	@DatabaseField(columnName = COLUMN_NAME_TEXT_MARKS, canBeNull = true, dataType = DataType.SERIALIZABLE)
	public TextMarkArray textMarks = null;

	/**
	 * Copied as it is; migrate does not change it.
	 */
	@DatabaseField(columnName = COLUMN_NAME_DB_VERSION, canBeNull = false)
	public int dbVersion = 0;

	@DatabaseField(columnName = COLUMN_NAME_FLAGS, canBeNull = false)
	public int flags = 0;

	@DatabaseField(columnName = COLUMN_NAME_INDEX, canBeNull = false)
	public int index = 0;

	/**
	 * Copies every column into a new BookInfo field by field, with series and seriesNumber moving
	 * to cycle and cycleNumber. The marks list is assigned, not copied, so the new object shares
	 * it with this one, and null values pass through as null.
	 */
	public BookInfo migrate()
	{
		BookInfo bookInfo = new BookInfo();

		bookInfo.title = title;
		bookInfo.authors = authors;
		bookInfo.cycle = series;
		bookInfo.cycleNumber = seriesNumber;
		bookInfo.description = description;
		bookInfo.urlCover = urlCover;
		bookInfo.urlText = urlText;
		bookInfo.fileCover = fileCover;
		bookInfo.fileText = fileText;
		bookInfo.startOffset = startOffset;
		bookInfo.textMarks = textMarks;
		bookInfo.dbVersion = dbVersion;
		bookInfo.flags = flags;
		bookInfo.index = index;

		return bookInfo;
	}
} // BookInfoV10
