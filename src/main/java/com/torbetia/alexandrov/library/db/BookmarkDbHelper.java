/*
 * Saves, deletes and lists Bookmark rows, either all of them or only those whose book_info column
 * holds the id of one BookInfo.
 */
package com.torbetia.alexandrov.library.db;

import android.support.annotation.NonNull;

import com.torbetia.alexandrov.library.model.Bookmark;
import com.torbetia.alexandrov.library.model.BookmarkArray;
import com.torbetia.alexandrov.library.model.data.BookInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookmarkDbHelper extends WrapperDbHelper {
    public void set(@NonNull Bookmark value) {
        m_dbHelper.set(Bookmark.class, value);
    }

    public boolean delete(@NonNull Bookmark value) {
        return m_dbHelper.delete(Bookmark.class, value);
    }

    public BookmarkArray getAll() {
        List<Bookmark> bookmarkList = m_dbHelper.getAll(Bookmark.class);
        // A null list becomes empty so BookmarkArray never receives null.
        if (bookmarkList == null)
            bookmarkList = new ArrayList<>();
        return new BookmarkArray(bookmarkList);
    }

    /**
     * Returns a plain list, empty rather than null, of the bookmarks of one book.
     */
    public List<Bookmark> getAll(@NonNull BookInfo bookInfo) {
        Map<String, Object> values = new HashMap<>();
        values.put("book_info", bookInfo.getId());
        List<Bookmark> bookmarkList = m_dbHelper.getAll(Bookmark.class, values);
        if (bookmarkList == null)
            bookmarkList = new ArrayList<>();
        return bookmarkList;
    }

    /**
     * Queries the matching bookmarks first and deletes each one separately; a null query result
     * leaves nothing to delete, and the BookInfo row itself is kept.
     */
    public void deleteAll(@NonNull BookInfo bookInfo) {
        Map<String, Object> values = new HashMap<>();
        values.put("book_info", bookInfo.getId());
        List<Bookmark> bookmarkList = m_dbHelper.getAll(Bookmark.class, values);
        if (bookmarkList != null) {
            for (Bookmark bookmark : bookmarkList) {
                m_dbHelper.delete(Bookmark.class, bookmark);
            }
        }
    }
}
