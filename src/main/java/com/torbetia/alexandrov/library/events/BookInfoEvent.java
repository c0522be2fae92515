/*
 * Pairs a BookInfoArray with its originating DataTaskData for delivery as an event; getBookInfos
 * hands back the array reference given at construction, not a copy.
 */
package com.torbetia.alexandrov.library.events;

import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.tasks.data.DataTaskData;

public class BookInfoEvent extends DbObjectEvent<BookInfo, BookInfoArray>
{
    public BookInfoEvent(DataTaskData data, BookInfoArray bookInfos)
    {
        super(data, bookInfos);
    }

    public BookInfoArray getBookInfos()
    {
        return getDbObjects();
    }
}
