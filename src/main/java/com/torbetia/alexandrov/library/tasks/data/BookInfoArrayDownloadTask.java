/*
 * Book-list download step, declared abstract and shared by books and fanfics. The constructor flag
 * m_fanfics picks which read task is blocked and which word is added to the log. Records are
 * stored in and removed from the book info table through BookInfoDbHelper, and results are
 * reported as a BookInfoEvent. A book can be deleted only when it is neither downloaded nor marked
 * read, so local user state survives a sync.
 */
package com.torbetia.alexandrov.library.tasks.data;

import android.support.annotation.NonNull;

import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.events.BookInfoEvent;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.services.DataService;
import com.torbetia.alexandrov.library.utils.BookUtils;

public abstract class BookInfoArrayDownloadTask extends DbObjectArrayDownloadTask<BookInfo, BookInfoArray> {

    // ---------------------------
    //  PROTECTED MEMBERS
    // ---------------------------

    protected boolean m_fanfics;
    /**
     * Built in the constructor and used by deleteObject and saveObject.
     */
    protected BookInfoDbHelper m_bookInfoDbHelper;

    // ---------------------------
    //  CONSTRUCTOR
    // ---------------------------

    public BookInfoArrayDownloadTask(final DataService service, final DataTaskData data, final boolean fanfics)
    {
        super(service, data);
        m_fanfics = fanfics;
        m_bookInfoDbHelper = new BookInfoDbHelper();
    }

    // ---------------------------
    //  PUBLIC METHODS
    // ---------------------------

    @Override
    public String getLog() {
        // Adds " fanfics" or " books" so the two download variants can be told apart in logs.
        return super.getLog() + (m_fanfics ? " fanfics" : " books");
    }

    @Override
    public boolean isBlockingTask(@NonNull final DataTask task) {
        switch (task.getTaskType()) {
            case ReadBooks:
                // A book download blocks only ReadBooks, and a fanfic download blocks only
                // ReadFanfics.
                return !m_fanfics;

            case ReadFanfics:
                return m_fanfics;

        }
        return super.isBlockingTask(task);
    }

    // ---------------------------
    //  PROTECTED METHODS
    // ---------------------------

    @Override
    protected ContentType getContentType() {
        return ContentType.BookInfo;
    }

    @Override
    protected Event createEvent() {
        return new BookInfoEvent(m_data, m_array);
    }

    @Override
    protected boolean isObjectDeletable(@NonNull final BookInfo item) {
        // A book that is downloaded or already read is kept even when the base class would
        // otherwise remove it.
        return !BookUtils.isBookDownloaded(item) && !item.isRead();
    }

    @Override
    protected void deleteObject(@NonNull final BookInfo obj) {
        m_bookInfoDbHelper.delete(obj);
    }

    @Override
    protected void saveObject(@NonNull final BookInfo obj) {
        // Writes through the same helper that deleteObject uses.
        m_bookInfoDbHelper.set(obj);
    }
}
