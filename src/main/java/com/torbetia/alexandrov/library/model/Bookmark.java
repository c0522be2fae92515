/*
 * A user bookmark: a text offset (from TextMark) with a label text, persisted as a row tied to its
 * book's BookInfo row.
 */
package com.torbetia.alexandrov.library.model;

import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.torbetia.alexandrov.library.model.data.BookInfo;

import java.util.ArrayList;

@DatabaseTable(tableName = "bookmark")
public class Bookmark extends TextMark {

    public static final String COLUMN_NAME_TEXT = "text";
    public static final String COLUMN_NAME_BOOK_INFO = "book_info";

    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    protected int m_id = 0;

    @DatabaseField(columnName = COLUMN_NAME_TEXT, canBeNull = false)
    private String m_text;

    @DatabaseField(columnName = COLUMN_NAME_BOOK_INFO, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private BookInfo m_bookInfo;

    /**
     * A selection flag with no database column. The copy constructor does not carry it over, so a
     * copy starts unchecked.
     */
    private boolean m_checked = false;

    /**
     * No-arg constructor lets the ORM build an instance and fill it from a row; the offset is -1
     * until then.
     */
    public Bookmark() {
        super();
    }

    public Bookmark(int offset, String text, @NonNull BookInfo bookInfo) {
        super(offset);
        m_text = text;
        m_bookInfo = bookInfo;
    }

    /**
     * Copies offset, text and the same BookInfo reference; the copy's own id stays 0.
     */
    public Bookmark(@NonNull Bookmark bookmark) {
        super(bookmark);
        m_text = bookmark.m_text;
        m_bookInfo = bookmark.m_bookInfo;
    }

    @Override
    public Bookmark getCopy() {
        return new Bookmark(this);
    }

    public String getText() {
        return m_text;
    }

    public void setText(String text) {
        m_text = text;
    }

    public BookInfo getBookInfo() {
        return m_bookInfo;
    }

    public boolean isChecked() {
        return m_checked;
    }

    public void setChecked(boolean checked) {
        m_checked = checked;
    }

    public ArrayList<String> getDump() {
        ArrayList<String> dump = new ArrayList<>();
        dump.add("m_id: " + String.valueOf(m_id));
        dump.add("m_offset: " + m_offset);
        dump.add("m_text: " + m_text);
        dump.add("m_bookInfo: " + m_bookInfo.title);
        return dump;
    }
}
