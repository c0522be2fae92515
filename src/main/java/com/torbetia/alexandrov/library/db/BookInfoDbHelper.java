/*
 * Stores and lists BookInfo rows and can narrow a listing to fanfics or to non-fanfic books.
 * Filtering happens in memory after the whole table is loaded, keyed on BookInfo.isFanfic().
 */
package com.torbetia.alexandrov.library.db;

import android.support.annotation.NonNull;

import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;

import java.util.ArrayList;
import java.util.List;

public class BookInfoDbHelper extends WrapperDbHelper {

    /**
     * Picks which rows getAll(BookInfoType) keeps: all keeps every row, Books drops fanfics,
     * Fanfics keeps only fanfics.
     */
    public enum BookInfoType {all, Books, Fanfics}

    public BookInfo get(@NonNull BookInfo value) {
        return m_dbHelper.get(BookInfo.class, value);
    }

    public void set(@NonNull BookInfo value) {
        m_dbHelper.set(BookInfo.class, value);
    }

    public boolean delete(@NonNull BookInfo value) {
        return m_dbHelper.delete(BookInfo.class, value);
    }

    public BookInfoArray getAll() {
        List<BookInfo> bookInfoList = m_dbHelper.getAll(BookInfo.class);
        if (bookInfoList == null)
            bookInfoList = new ArrayList<>();
        return new BookInfoArray(bookInfoList);
    }

    public BookInfoArray getAllBooks() {
        return getAll(BookInfoType.Books);
    }

    public BookInfoArray getAllFanfics() {
        return getAll(BookInfoType.Fanfics);
    }

    public BookInfoArray getAll(BookInfoType infoType) {
        List<BookInfo> bookInfoList = m_dbHelper.getAll(BookInfo.class);
        if (bookInfoList != null) {
            if (infoType != BookInfoType.all) {
                // Removing at cnt shifts the next item into that slot, so cnt is stepped back to
                // test it again; e.g. with [fanfic, book] and Books, index 0 is removed, cnt drops
                // to -1, and the loop then checks the book at 0.
                for (int cnt = 0; cnt < bookInfoList.size(); cnt++) {
                    BookInfo bookInfo = bookInfoList.get(cnt);
                    switch (infoType) {
                        case Books:
                            if (bookInfo.isFanfic()) {
                                bookInfoList.remove(cnt);
                                cnt--;
                            }
                            break;
                        case Fanfics:
                            if (!bookInfo.isFanfic()) {
                                bookInfoList.remove(cnt);
                                cnt--;
                            }
                            break;
                    }
                }
            }
        }
        else
            bookInfoList = new ArrayList<>();
        return new BookInfoArray(bookInfoList);
    }
}
