/*
 * Reads the book table and converts a row into a library Book. The book_info and book_view_params
 * columns are foreign keys that ORMLite fills in when the row is read, because of
 * foreignAutoRefresh. migrate therefore works from objects already in memory. The pages column
 * deserializes as a stalk PageArray, whose entries are copied into a library PageArray before the
 * Book is built.
 */
package com.torbetia.alexandrov.stalk.model.migrate.V4;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.BookViewParams;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.stalk.model.Page;
import com.torbetia.alexandrov.stalk.model.PageArray;

@DatabaseTable(tableName = "book")
public class BookV4 {
    public static final String COLUMN_NAME_BOOK_INFO = "book_info";
    public static final String COLUMN_NAME_BOOK_VIEW_PARAMS = "book_view_params";
    public static final String COLUMN_NAME_PAGES = "pages";

    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    private int m_id = 0;

    @DatabaseField(columnName = COLUMN_NAME_BOOK_INFO, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private BookInfoV4 m_bookInfo = new BookInfoV4();

    @DatabaseField(columnName = COLUMN_NAME_BOOK_VIEW_PARAMS, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private BookViewParams m_bookViewParams = new BookViewParams();

    /**
     * A Java-serialized blob; the column cannot be null, and the default empty array is
     * overwritten on load.
     */
    @DatabaseField(columnName = COLUMN_NAME_PAGES, canBeNull = false, dataType = DataType.SERIALIZABLE)
    private PageArray m_pages = new PageArray();

    public BookV4() {
    }

    public Book migrate() {
        BookInfo info = m_bookInfo.migrate();
        // The qualified name is needed because the stalk PageArray import owns the short name.
        com.torbetia.alexandrov.library.model.PageArray pages = new com.torbetia.alexandrov.library.model.PageArray();
        for(Page page : m_pages) {
            // Copies b and e from each stalk Page into a new library Page, keeping their order.
            pages.add(new com.torbetia.alexandrov.library.model.Page(page.b, page.e));
        }
        return new Book(info, m_bookViewParams, pages);
    }
}
