/*
 * Keeps BookViewParams rows unique by content: a value matches a stored row by id, or failing that
 * by equal font name, font size, page width and page height. Saving a value that equals a stored
 * row reuses that row's id instead of writing a new one.
 */
package com.torbetia.alexandrov.library.db;

import android.support.annotation.NonNull;

import com.torbetia.alexandrov.library.model.BookViewParams;
import com.torbetia.alexandrov.library.model.BookViewParamsArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookViewParamsDbHelper extends WrapperDbHelper {

    public BookViewParams get(@NonNull BookViewParams value) {
        BookViewParams result = null;
        result = m_dbHelper.get(BookViewParams.class, value);
        // A value without a matching id can still resolve to an equal stored row.
        if (result == null)
            result = searchForSame(value);
        return result;
    }

    public void set(@NonNull BookViewParams value) {
        // When an equal row exists, value takes over its id and nothing is written, so no
        // duplicate params row is created.
        BookViewParams sameObject = searchForSame(value);
        if (sameObject != null)
            value.setId(sameObject);
        else
            m_dbHelper.set(BookViewParams.class, value);
    }

    public BookViewParamsArray getAll() {
        List<BookViewParams> bookViewParamsList = m_dbHelper.getAll(BookViewParams.class);
        if (bookViewParamsList == null)
            bookViewParamsList = new ArrayList<>();
        return new BookViewParamsArray(bookViewParamsList);
    }

    private BookViewParams searchForSame(BookViewParams key) {
        BookViewParams sameBookViewParams = null;
        Map<String, Object> values = new HashMap<>();
        values.put("font_name", key.m_fontName);
        values.put("font_size", key.m_fontSize);
        values.put("page_width", key.m_pageWidth);
        values.put("page_height", key.m_pageHeight);
        List<BookViewParams> bookViewParamsList = m_dbHelper.getAll(BookViewParams.class, values);
        // With several equal rows, only the first is used.
        if (bookViewParamsList != null && bookViewParamsList.size() > 0)
            sameBookViewParams = bookViewParamsList.get(0);
        return sameBookViewParams;
    }
}
