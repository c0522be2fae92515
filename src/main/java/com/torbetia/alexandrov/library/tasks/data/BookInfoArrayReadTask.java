/*
 * Loads book info records of one type, books or fanfics, from the local table and reports them as
 * a BookInfoEvent. It never downloads.
 */
package com.torbetia.alexandrov.library.tasks.data;

import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.events.BookInfoEvent;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.services.DataService;

public class BookInfoArrayReadTask extends DbObjectArrayReadTask<BookInfo, BookInfoArray> {

    // ---------------------------
    //  MEMBERS
    // ---------------------------

    private BookInfoDbHelper.BookInfoType m_type;
    /**
     * Created in the constructor; getAll calls it with m_type.
     */
    protected BookInfoDbHelper m_bookInfoDbHelper;

    // ---------------------------
    //  CONSTRUCTOR
    // ---------------------------

    public BookInfoArrayReadTask(final DataService service, final DataTaskData data, final BookInfoDbHelper.BookInfoType type)
    {
        super(service, data);
        m_type = type;
        m_bookInfoDbHelper = new BookInfoDbHelper();
    }

    // ---------------------------
    //  PUBLIC METHODS
    // ---------------------------

    @Override
    public String getLog() {
        // Any type other than Fanfics is logged as " books".
        return super.getLog() + (m_type == BookInfoDbHelper.BookInfoType.Fanfics ? " fanfics" : " books");
    }

    // ---------------------------
    //  PROTECTED METHODS
    // ---------------------------

    @Override
    protected boolean isDownloadNecessary() {
        // Always false, so this task only reads local data.
        return false;
    }

    @Override
    protected Event createEvent() {
        return new BookInfoEvent(m_data, m_array);
    }

    @Override
    protected BookInfoArray getAll() {
        // The helper filters by m_type, so books and fanfics come back as separate arrays.
        return m_bookInfoDbHelper.getAll(m_type);
    }
}
