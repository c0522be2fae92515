/*
 * Reads a bookmark row into a subclass of the library TextMark, so it carries the inherited
 * m_offset, and converts it to a library Bookmark. migrate first converts the linked BookInfoV4,
 * then builds the Bookmark from the offset, the text and that info.
 */
package com.torbetia.alexandrov.stalk.model.migrate.V4;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.torbetia.alexandrov.library.model.Bookmark;
import com.torbetia.alexandrov.library.model.TextMark;
import com.torbetia.alexandrov.library.model.data.BookInfo;

@DatabaseTable(tableName = "bookmark")
public class BookmarkV4 extends TextMark {
    public static final String COLUMN_NAME_BOOK_INFO = "book_info";
    public static final String COLUMN_NAME_TEXT = "text";

    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    private int m_id = 0;

    /**
     * The bookmark's required text, passed unchanged to Bookmark.
     */
    @DatabaseField(columnName = COLUMN_NAME_TEXT, canBeNull = false)
    private String m_text;

    /**
     * The stored value is the book's title key; ORMLite loads the full BookInfoV4 together with
     * the bookmark.
     */
    @DatabaseField(columnName = COLUMN_NAME_BOOK_INFO, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private BookInfoV4 m_bookInfo;

    @Override
    public TextMark getCopy() {
        return new BookmarkV4();
    }

    public BookmarkV4() {
    }

    public Bookmark migrate() {
        // A new BookInfo is built on every call, even for bookmarks of the same book.
        BookInfo bookInfo = m_bookInfo.migrate();
        return new Bookmark(m_offset, m_text, bookInfo);
    }
}
