/*
 * Reads the book table, where pages already deserialize as a library PageArray, so migrate only
 * needs to convert the book info. Because of foreignAutoRefresh, ORMLite loads the foreign
 * BookInfoV5 and BookViewParams rows with the book. The resulting Book receives the converted
 * BookInfo plus the loaded view parameters and page array objects themselves.
 */
package com.torbetia.alexandrov.stalk.model.migrate.V5;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.BookViewParams;
import com.torbetia.alexandrov.library.model.PageArray;
import com.torbetia.alexandrov.library.model.data.BookInfo;

@DatabaseTable(tableName = "book")
public class BookV5 {
    public static final String COLUMN_NAME_BOOK_INFO = "book_info";
    public static final String COLUMN_NAME_BOOK_VIEW_PARAMS = "book_view_params";
    public static final String COLUMN_NAME_PAGES = "pages";

    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    protected int m_id = 0;

    @DatabaseField(columnName = COLUMN_NAME_BOOK_INFO, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private BookInfoV5 m_bookInfo = new BookInfoV5();

    @DatabaseField(columnName = COLUMN_NAME_BOOK_VIEW_PARAMS, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private BookViewParams m_bookViewParams = new BookViewParams();

    @DatabaseField(columnName = COLUMN_NAME_PAGES, canBeNull = false, dataType = DataType.SERIALIZABLE)
    private PageArray m_pages = new PageArray();

    public BookV5() {
    }

    public Book migrate() {
        BookInfo info = m_bookInfo.migrate();
        // m_pages is passed by reference, so there is no per-page copy as in BookV3 and BookV4.
        return new Book(info, m_bookViewParams, m_pages);
    }
}
