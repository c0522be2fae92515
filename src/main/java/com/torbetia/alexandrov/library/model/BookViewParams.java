/*
 * Stores the settings a book was paginated with (font name and size, page width and height) as a
 * database row, and carries them between Android components as a Parcelable. equals, hashCode,
 * isEqual and the comparator look only at those four values, never at the generated id, so two
 * rows with different ids can be equal. setId copies the id from such an equal instance.
 */
package com.torbetia.alexandrov.library.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Comparator;

@DatabaseTable(tableName = "book_view_params")
public class BookViewParams implements Parcelable {

    public static final String COLUMN_NAME_FONT_NAME = "font_name";
    public static final String COLUMN_NAME_FONT_SIZE = "font_size";
    public static final String COLUMN_NAME_PAGE_WIDTH = "page_width";
    public static final String COLUMN_NAME_PAGE_HEIGHT = "page_height";

    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    protected int m_id = 0;

    @DatabaseField(columnName = COLUMN_NAME_FONT_NAME, canBeNull = false)
    public String m_fontName;

    @DatabaseField(columnName = COLUMN_NAME_FONT_SIZE, canBeNull = false)
    public float m_fontSize;

    @DatabaseField(columnName = COLUMN_NAME_PAGE_WIDTH, canBeNull = false)
    public int m_pageWidth;

    @DatabaseField(columnName = COLUMN_NAME_PAGE_HEIGHT, canBeNull = false)
    public int m_pageHeight;

    public BookViewParams() {
        m_id = 0;
        m_fontName = "";
        m_fontSize = 0;
        m_pageWidth = 0;
        m_pageHeight = 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other shifts every later field.
     */
    private BookViewParams(Parcel in) {
        m_id = in.readInt();
        m_fontName = in.readString();
        m_fontSize = in.readFloat();
        m_pageWidth = in.readInt();
        m_pageHeight = in.readInt();
    }

    /**
     * Keeps only the four layout values from the view settings, dropping padding, line spacing and
     * paint; the id starts at 0.
     */
    public BookViewParams(ViewParams viewParams) {
        m_id = 0;
        m_fontName = viewParams.m_fontName;
        m_fontSize = viewParams.m_fontSize;
        m_pageWidth = viewParams.m_width;
        m_pageHeight = viewParams.m_height;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj instanceof BookViewParams) {
            BookViewParams bookViewParams = (BookViewParams) obj;
            if (m_fontName.equals(bookViewParams.m_fontName) &&
                (m_fontSize == bookViewParams.m_fontSize) &&
                (m_pageWidth == bookViewParams.m_pageWidth) &&
                (m_pageHeight == bookViewParams.m_pageHeight)) {
                equal = true;
            }
            else equal = false;
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Builds the hash from the string forms of the same four fields that equals compares, so
        // equal objects hash alike; the sum is kept in a long and narrowed to int at the end.
        long hash = 0;
        hash = 31 * hash + m_fontName.hashCode();
        hash = 31 * hash + String.valueOf(m_fontSize).hashCode();
        hash = 31 * hash + String.valueOf(m_pageWidth).hashCode();
        hash = 31 * hash + String.valueOf(m_pageHeight).hashCode();
        return (int) hash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(m_id);
        out.writeString(m_fontName);
        out.writeFloat(m_fontSize);
        out.writeInt(m_pageWidth);
        out.writeInt(m_pageHeight);
    }

    public static final Parcelable.Creator<BookViewParams> CREATOR = new Parcelable.Creator<BookViewParams>() {
        @Override
        public BookViewParams createFromParcel(Parcel in) {
            return new BookViewParams(in);
        }

        @Override
        public BookViewParams[] newArray(int size) {
            return new BookViewParams[size];
        }
    };

    public Integer getId() {
        return m_id;
    }

    public void setId(BookViewParams bookViewParams) {
        m_id = bookViewParams.m_id;
    }

    /**
     * Matches this stored record against live view settings, pairing page width and height with
     * the view's width and height.
     */
    public boolean isEqual(ViewParams viewParams) {
        return (m_pageWidth == viewParams.m_width) && (m_pageHeight == viewParams.m_height) &&
               m_fontName.equals(viewParams.m_fontName) && (m_fontSize == viewParams.m_fontSize);
    }

    public ArrayList<String> getDump() {
        ArrayList<String> dump = new ArrayList<>();
        dump.add("m_id: " + String.valueOf(m_id));
        dump.add("m_fontName: " + m_fontName);
        dump.add("m_fontSize: " + String.valueOf(m_fontSize));
        dump.add("m_pageWidth: " + String.valueOf(m_pageWidth));
        dump.add("m_pageHeight: " + String.valueOf(m_pageHeight));
        return dump;
    }

    /**
     * Orders by font name, then font size, width and height. The signum of each difference is
     * rounded to -1, 0 or 1, so font sizes 12.5 and 12.0 give 1 rather than truncating 0.5 to 0.
     */
    public static final Comparator<BookViewParams> comparator = new Comparator<BookViewParams>() {
        @Override
        public int compare(BookViewParams viewParams1, BookViewParams viewParams2) {
            int result = viewParams1.m_fontName.compareTo(viewParams2.m_fontName);
            if (result == 0) result = Math.round(Math.signum(viewParams1.m_fontSize - viewParams2.m_fontSize));
            if (result == 0) result = Math.round(Math.signum(viewParams1.m_pageWidth - viewParams2.m_pageWidth));
            if (result == 0) result = Math.round(Math.signum(viewParams1.m_pageHeight - viewParams2.m_pageHeight));
            return result;
        }
    };
}
