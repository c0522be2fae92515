/*
 * Reads a row of the book table and builds a library Book from it. Both foreign columns set
 * foreignAutoRefresh, so ORMLite loads the referenced BookInfoV3 and BookViewParams rows
 * automatically. migrate can therefore call m_bookInfo.migrate without a separate query. Pages are
 * stored as a serialized stalk Pages collection and copied one by one into a library PageArray,
 * while the view parameters object is passed to Book as read.
 */
package com.torbetia.alexandrov.stalk.model.migrate.V3;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.BookViewParams;
import com.torbetia.alexandrov.library.model.PageArray;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.stalk.model.Page;
import com.torbetia.alexandrov.stalk.model.Pages;

@DatabaseTable(tableName = "book")
public class BookV3 {
    public static final String COLUMN_NAME_BOOK_INFO = "book_info";
    public static final String COLUMN_NAME_BOOK_VIEW_PARAMS = "book_view_params";
    public static final String COLUMN_NAME_PAGES = "pages";

    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    private int m_id = 0;

    /**
     * The column stores the BookInfoV3 title key; the initial new instance is replaced when
     * ORMLite loads a row.
     */
    @DatabaseField(columnName = COLUMN_NAME_BOOK_INFO, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private BookInfoV3 m_bookInfo = new BookInfoV3();

    @DatabaseField(columnName = COLUMN_NAME_BOOK_VIEW_PARAMS, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private BookViewParams m_bookViewParams = new BookViewParams();

    @DatabaseField(columnName = COLUMN_NAME_PAGES, canBeNull = false, dataType = DataType.SERIALIZABLE)
    private Pages m_pages = new Pages();

    public BookV3() {
    }

    public Book migrate() {
        BookInfo info = m_bookInfo.migrate();
        PageArray pages = new PageArray();

        // Each stalk Page becomes a library Page built from its b and e values, in list order; an
        // empty Pages yields an empty PageArray.
        for(Page page : m_pages) {
            pages.add(new com.torbetia.alexandrov.library.model.Page(page.b, page.e));
        }

        return new Book(info, m_bookViewParams, pages);
    }
}
