/*
 * Stores and finds Book rows, each tied to one BookInfo and one BookViewParams through the
 * book_info and book_view_params id columns. Saving writes both linked objects through their own
 * helpers before the book, and lookup first resolves both to their stored copies, then queries
 * books by the two ids. Further methods list every book, or list or delete those of one BookInfo.
 */
package com.torbetia.alexandrov.library.db;

import android.support.annotation.NonNull;

import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.BookArray;
import com.torbetia.alexandrov.library.model.BookViewParams;
import com.torbetia.alexandrov.library.model.data.BookInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookDbHelper extends WrapperDbHelper {

    /**
     * Returns null when either part has no stored match or when no book pairs the two ids; if
     * several books match, the first one found is returned.
     */
    public Book get(@NonNull BookInfo bookInfo, @NonNull BookViewParams bookViewParams) {
        BookInfoDbHelper bookInfoDbHelper = new BookInfoDbHelper();
        BookInfo sameBookInfo = bookInfoDbHelper.get(bookInfo);
        BookViewParamsDbHelper bookViewParamsDbHelper = new BookViewParamsDbHelper();
        BookViewParams sameBookViewParams = bookViewParamsDbHelper.get(bookViewParams);
        Book result = null;
        if (sameBookInfo != null && sameBookViewParams != null) {
            Map<String, Object> values = new HashMap<>();
            values.put("book_info", sameBookInfo.getId());
            values.put("book_view_params", sameBookViewParams.getId());
            List<Book> bookList = m_dbHelper.getAll(Book.class, values);
            if (bookList != null && bookList.size() > 0)
                result = bookList.get(0);
        }
        return result;
    }

    public void set(@NonNull Book value) {
        // Saving the linked objects first lets the book row refer to them;
        // BookViewParamsDbHelper.set may instead point the params at an equal stored row by
        // copying its id.
        BookInfoDbHelper bookInfoDbHelper = new BookInfoDbHelper();
        bookInfoDbHelper.set(value.getBookInfo());
        BookViewParamsDbHelper bookViewParamsDbHelper = new BookViewParamsDbHelper();
        bookViewParamsDbHelper.set(value.getBookViewParams());
        m_dbHelper.set(Book.class, value);
    }

    public boolean delete(@NonNull Book value) {
        return m_dbHelper.delete(Book.class, value);
    }

    public BookArray getAll() {
        List<Book> bookList = m_dbHelper.getAll(Book.class);
        if (bookList == null)
            bookList = new ArrayList<>();
        return new BookArray(bookList);
    }

    /**
     * Unlike getAll(), this returns a plain list, empty rather than null when nothing is found.
     */
    public List<Book> getAll(@NonNull BookInfo bookInfo) {
        Map<String, Object> values = new HashMap<>();
        values.put("book_info", bookInfo.getId());
        List<Book> bookList = m_dbHelper.getAll(Book.class, values);
        if (bookList == null)
            bookList = new ArrayList<>();
        return bookList;
    }

    /**
     * Removes each book of bookInfo one at a time; the BookInfo and BookViewParams rows themselves
     * are kept.
     */
    public void deleteAll(@NonNull BookInfo bookInfo) {
        Map<String, Object> values = new HashMap<>();
        values.put("book_info", bookInfo.getId());
        List<Book> bookList = m_dbHelper.getAll(Book.class, values);
        if (bookList != null) {
            for (Book book : bookList) {
                m_dbHelper.delete(Book.class, book);
            }
        }
    }

}
