/*
 * Holds one book for display: its persisted metadata and marks (through BookInfo), the view
 * settings its pages were laid out for, and the page list, each page a begin/end character range
 * into the full text. The text lives only in memory in m_text, while pages are stored as a
 * serialized column. getPageText cuts a page's slice out of that text, so both must describe the
 * same string. getPageNumber and getContents map offsets to pages through PageArray's binary
 * search and the end of the last page.
 */
package com.torbetia.alexandrov.library.model;

import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.torbetia.alexandrov.library.model.data.BookInfo;

import java.util.ArrayList;

@DatabaseTable(tableName = "book")
public class Book {

    public static final String COLUMN_NAME_BOOK_INFO = "book_info";
    public static final String COLUMN_NAME_BOOK_VIEW_PARAMS = "book_view_params";
    public static final String COLUMN_NAME_PAGES = "pages";

    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    protected int m_id = 0;

    @DatabaseField(columnName = COLUMN_NAME_BOOK_INFO, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private BookInfo m_bookInfo;

    @DatabaseField(columnName = COLUMN_NAME_BOOK_VIEW_PARAMS, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private BookViewParams m_bookViewParams;

    /**
     * Stored as one serialized blob, so the whole page list is written and read at once.
     */
    @DatabaseField(columnName = COLUMN_NAME_PAGES, dataType = DataType.SERIALIZABLE, canBeNull = false)
    private PageArray m_pages;

    /**
     * No DatabaseField, so the text is never persisted and starts empty after loading; getPageText
     * yields null for any page ending past its length.
     */
    private String m_text = "";

    public Book() {
        m_pages = new PageArray();
        m_bookInfo = new BookInfo();
        m_bookViewParams = new BookViewParams();
    }

    public Book(@NonNull BookInfo bookInfo) {
        m_pages = new PageArray();
        m_bookInfo = bookInfo;
        m_bookViewParams = null;
    }

    public Book(@NonNull BookInfo bookInfo, @NonNull BookViewParams bookViewParams) {
        m_pages = new PageArray();
        m_bookInfo = bookInfo;
        m_bookViewParams = bookViewParams;
    }

    public Book(@NonNull BookInfo bookInfo, @NonNull BookViewParams bookViewParams, @NonNull PageArray pages) {
        m_pages = pages;
        m_bookInfo = bookInfo;
        m_bookViewParams = bookViewParams;
    }

    public Integer getId() {
        return m_id;
    }

    public BookInfo getBookInfo() {
        return m_bookInfo;
    }

    public void setBookInfo(BookInfo bookInfo) {
        m_bookInfo = bookInfo;
    }

    public BookViewParams getBookViewParams() {
        return m_bookViewParams;
    }

    public void setBookViewParams(BookViewParams viewParams) {
        m_bookViewParams = viewParams;
    }

    public TextMarkArray getTextMarks() {
        return m_bookInfo.textMarks;
    }

    public void setTextMarks(TextMarkArray textMarks) {
        m_bookInfo.textMarks = textMarks;
    }

    /**
     * Collects the ContentMark entries from the book's marks in list order. With validOnly, the
     * loop breaks at the first one at or past the last page's end, so later ones are dropped too,
     * whatever their offsets. With no pages endOffset stays -1, so a mark at offset 0 already
     * stops it and the result is empty.
     */
    public TextMarkArray getContents(boolean validOnly) {
        TextMarkArray contents = new TextMarkArray();
        if (m_bookInfo.textMarks != null) {
            int endOffset = -1;
            int pagesNmb = m_pages.size();
            if (pagesNmb > 0) {
                endOffset = m_pages.get(pagesNmb - 1).e;
            }
            for (TextMark textMark : m_bookInfo.textMarks) {
                if (textMark instanceof ContentMark) {
                    if (validOnly) {
                        if (textMark.getOffset() >= endOffset) {
                            break;
                        }
                    }
                    contents.add(textMark);
                }
            }
        }
        return contents;
    }

    public String getText() {
        return m_text;
    }

    public void setText(String text) {
        m_text = text;
    }

    /**
     * Appends without reordering; the pages must continue in ascending offset order for
     * getPageNumber's binary search to work.
     */
    public void addPages(PageArray pages) {
        m_pages.addAll(pages);
    }

    public void clearPages() {
        m_pages.clear();
    }

    public int getPagesCount() {
        return m_pages.size();
    }

    public int getPageNumber(TextMark textMark) {
        return getPageNumber(textMark.getOffset());
    }

    /**
     * Returns -1 for a negative offset. Otherwise it returns a page index, where an offset outside
     * every page range (a negative binary-search result) falls back to page 0. Example: with pages
     * [0,100) and [100,250), offset 120 gives 1 and offset 300 gives 0.
     */
    public int getPageNumber(int offset) {
        int pageNumber = -1;
        if (offset >= 0) {
            pageNumber = m_pages.getPageNumber(offset);
            if (pageNumber < 0) {
                pageNumber = 0;
            }
        }
        return pageNumber;
    }

    public CharSequence getPageText(int pageNumber) {
        CharSequence text = null;
        if ((pageNumber >= 0) && (pageNumber < m_pages.size())) {
            Page page = m_pages.get(pageNumber);
            text = page.getText(m_text);
        }
        return text;
    }

    public int getStartOffset() {
        return m_bookInfo.startOffset;
    }

    public void setStartOffset(int position) {
        m_bookInfo.startOffset = position;
    }

    /**
     * A negative number resets the start offset to -1; otherwise pageNumber must be below
     * getPagesCount(), or get throws IndexOutOfBoundsException.
     */
    public void setStartPageNumber(int pageNumber) {
        if (pageNumber < 0) {
            m_bookInfo.startOffset = -1;
        }
        else {
            m_bookInfo.startOffset = m_pages.get(pageNumber).b;
        }
    }

    public ArrayList<String> getDump() {
        ArrayList<String> dump = new ArrayList<>();
        dump.add("m_id: " + String.valueOf(m_id));
        dump.add("m_bookInfo: " + m_bookInfo.title);
        dump.add("m_bookViewParams: " + String.valueOf(m_bookViewParams.m_id));
        dump.add("m_pages: " + String.valueOf(m_pages.size()));
        return dump;
    }
}
