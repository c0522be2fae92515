/*
 * Maps one row of the "book_info" table through ORMLite and describes one book. Catalogue data
 * sits beside local state: file paths, reading offset, serialized text marks, and the downloaded
 * and opened values. title alone is the key and the only input to equals and hashCode. Parceling
 * writes and reads all seventeen fields in one fixed order. merge fills unset local state from
 * another row and takes that row's version, low flag bits and downloaded/opened values; copyParams
 * and reset handle the local fields, and four static comparators feed BookInfoArray's sort
 * methods.
 */
package com.torbetia.alexandrov.library.model.data;

import android.os.Parcel;
import android.support.annotation.NonNull;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.torbetia.alexandrov.library.model.TextMarkArray;

import java.util.ArrayList;
import java.util.Comparator;

@DatabaseTable(tableName = "book_info")
public class BookInfo extends DbObject {

    public static final String COLUMN_NAME_TITLE 			= "title";
    public static final String COLUMN_NAME_AUTHORS 			= "authors";
    public static final String COLUMN_NAME_SERIES 			= "series";
    public static final String COLUMN_NAME_CYCLE 			= "cycle";
    public static final String COLUMN_NAME_CYCLE_NUMBER 	= "cycle_number";
    public static final String COLUMN_NAME_DESCRIPTION 		= "description";
    public static final String COLUMN_NAME_URL_COVER 		= "url_cover";
    public static final String COLUMN_NAME_URL_TEXT 		= "url_text";
    public static final String COLUMN_NAME_FILE_COVER 		= "file_cover";
    public static final String COLUMN_NAME_FILE_TEXT 		= "file_text";
    public static final String COLUMN_NAME_START_OFFSET = "start_offset";
    public static final String COLUMN_NAME_TEXT_MARKS   = "text_marks";
    public static final String COLUMN_NAME_DB_VERSION   = "db_version";
    public static final String COLUMN_NAME_FLAGS        = "flags";
    public static final String COLUMN_NAME_INDEX        = "index";
    public static final String COLUMN_NAME_DOWNLOADED   = "downloaded";
    public static final String COLUMN_NAME_OPENED       = "opened";

    /**
     * Orders by index: signum then round maps the difference to -1, 0 or 1. For example, 5 against
     * 2 gives signum(3) = 1.0, which rounds to 1.
     */
    public static final Comparator<BookInfo> comparatorByIndex = new Comparator<BookInfo>() {
        @Override
        public int compare(BookInfo left, BookInfo right) {
            return Math.round(Math.signum(left.index - right.index));
        }
    };

    /**
     * Compares trimmed titles, so " Abc" and "Abc" rank as equal here although equals treats them
     * as different books.
     */
    public static final Comparator<BookInfo> comparatorByTitle = new Comparator<BookInfo>() {
        @Override
        public int compare(BookInfo left, BookInfo right) {
            return (left.title.trim().compareTo(right.title.trim()));
        }
    };

    /**
     * Uses the same -1/0/1 scheme on the long downloaded values: 100 against 250 gives
     * signum(-150), which rounds to -1. comparatorByOpened below works the same way on opened.
     */
    public static final Comparator<BookInfo> comparatorByDownloaded = new Comparator<BookInfo>() {
        @Override
        public int compare(BookInfo left, BookInfo right) {
            return Math.round(Math.signum(left.downloaded - right.downloaded));
        }
    };

    public static final Comparator<BookInfo> comparatorByOpened = new Comparator<BookInfo>() {
        @Override
        public int compare(BookInfo left, BookInfo right) {
            return Math.round(Math.signum(left.opened - right.opened));
        }
    };

    /**
     * Bits of the flags column. mergeMask is not a single flag but the low eight bits, which hold
     * Fanfic, Read and Viewed and which merge takes from the other row. Gold sits at bit 8,
     * outside the mask, so merge keeps this row's Gold bit.
     */
    public  enum Flags {
        //--- Values
        none            (0),
        mergeMask       (0xFF),     // mask for merging
        Fanfic          (1<<0),     // fanfic
        Read            (1<<1),     // one more reading
        Viewed          (1<<2),     // book viewed
        Gold            (1<<8),     // gold list
        ;
        //--- Variables
        private int m_id;
        //--- Operations
        private Flags(int id) {
            m_id = id;
        }
        public int toInt() { return m_id; }

        public boolean isSet(int flags) {
            return ((m_id & flags) != 0);
        }
        public int set(int flags) {
            return (m_id | flags);
        }

        public boolean isClear(int flags) {
            return ((m_id & flags) == 0);
        }
        /**
         * Returns flags with this bit removed; for example, Read.clear(0x103) gives 0x101.
         */
        public int clear(int flags) {
            return (~m_id & flags);
        }
    }


    @DatabaseField(columnName = COLUMN_NAME_TITLE, id = true, canBeNull = false)
	public String title = "";
    @DatabaseField(columnName = COLUMN_NAME_AUTHORS, canBeNull = false)
	public String authors = "";
	@DatabaseField(columnName = COLUMN_NAME_SERIES, canBeNull = false)
	public String series = "";
	@DatabaseField(columnName = COLUMN_NAME_CYCLE, canBeNull = false)
	public String cycle = "";
	@DatabaseField(columnName = COLUMN_NAME_CYCLE_NUMBER, canBeNull = false)
	public Long cycleNumber = 0L;
    @DatabaseField(columnName = COLUMN_NAME_DESCRIPTION, canBeNull = false)
	public String description = "";

    @DatabaseField(columnName = COLUMN_NAME_URL_COVER, canBeNull = false)
	public String urlCover = "";
    @DatabaseField(columnName =  COLUMN_NAME_URL_TEXT, canBeNull = false)
	public String urlText = "";

    @DatabaseField(columnName = COLUMN_NAME_FILE_COVER, canBeNull = true)
	public String fileCover = null;
    @DatabaseField(columnName = COLUMN_NAME_FILE_TEXT, canBeNull = true)
	public String fileText = null;

    @DatabaseField(columnName = COLUMN_NAME_START_OFFSET, canBeNull = false)
    public int startOffset = -1;
    @DatabaseField(columnName = COLUMN_NAME_TEXT_MARKS, canBeNull = true, dataType = DataType.SERIALIZABLE)
    public TextMarkArray textMarks = null;
    @DatabaseField(columnName = COLUMN_NAME_DB_VERSION, canBeNull = false)
    public int dbVersion = 0;
    @DatabaseField(columnName = COLUMN_NAME_FLAGS, canBeNull = false)
    public int flags = Flags.none.toInt();

    @DatabaseField(columnName = COLUMN_NAME_INDEX, canBeNull = false)
    public int index = 0;

    @DatabaseField(columnName = COLUMN_NAME_DOWNLOADED, canBeNull = false)
    public long downloaded = 0L;
    @DatabaseField(columnName = COLUMN_NAME_OPENED, canBeNull = false)
    public long opened = 0L;

    public BookInfo() {
    }

    /**
     * The order must match writeToParcel exactly. cycleNumber is read as a primitive long and
     * boxed on assignment.
     */
    protected BookInfo(Parcel in) {
        title = in.readString();
        authors = in.readString();
        series = in.readString();
        cycle = in.readString();
        cycleNumber = in.readLong();
        description = in.readString();

        urlCover = in.readString();
        urlText = in.readString();
        fileCover = in.readString();
        fileText = in.readString();

        startOffset = in.readInt();
        textMarks = (TextMarkArray)in.readSerializable();
        dbVersion = in.readInt();

        flags = in.readInt();
        index = in.readInt();

        downloaded = in.readLong();
        opened = in.readLong();
    }

    /**
     * Copies every field. textMarks is wrapped in a new TextMarkArray object, so the copy does not
     * share the source's instance; a null source leaves it null.
     */
    protected BookInfo(@NonNull BookInfo right) {
        title = right.title;
        authors = right.authors;
        series = right.series;
        cycle = right.cycle;
        cycleNumber = right.cycleNumber;
        description = right.description;

        urlCover = right.urlCover;
        urlText = right.urlText;
        fileCover = right.fileCover;
        fileText = right.fileText;

        startOffset = right.startOffset;
        if(right.textMarks != null) {
            textMarks = new TextMarkArray(right.textMarks);
        }
        dbVersion = right.dbVersion;

        flags = right.flags;
        index = right.index;

        downloaded = right.downloaded;
        opened = right.opened;
    }

    @Override
    public boolean equals(Object obj) {
        boolean res = false;
        if(obj instanceof BookInfo) {
            final BookInfo data = (BookInfo)obj;
            res = title.equals(data.title);
        }
        return res;
    }

    @Override
    public int hashCode() {
        return title.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(authors);
        out.writeString(series);
        out.writeString(cycle);
        out.writeLong(cycleNumber);
        out.writeString(description);

        out.writeString(urlCover);
        out.writeString(urlText);
        out.writeString(fileCover);
        out.writeString(fileText);

        out.writeInt(startOffset);
        // A null textMarks is written as null and comes back as null from readSerializable.
        out.writeSerializable(textMarks);
        out.writeInt(dbVersion);

        out.writeInt(this.flags);
        out.writeInt(index);

        out.writeLong(downloaded);
        out.writeLong(opened);
    }

    public BookInfo getCopy() {
        return new BookInfo(this);
    }

    /**
     * Overwrites only the file paths, flags, downloaded and opened values, whether or not they are
     * set. Unlike merge, it leaves startOffset, textMarks, dbVersion and all catalogue fields
     * alone.
     */
    public void copyParams(@NonNull BookInfo right) {
        // Copy parameters only
        fileCover = right.fileCover;
        fileText = right.fileText;
        flags = right.flags;
        downloaded = right.downloaded;
        opened = right.opened;
    }

    @Override
    public void setDbVersion(int dbVersion) {
        this.dbVersion = dbVersion;
    }

    @Override
    public void merge(@NonNull DbObject src) {
        // Casts src to BookInfo, so any other DbObject subtype throws ClassCastException.
        BookInfo data = (BookInfo)src;

        // Each local field below is taken from src only while this row has none, so values already
        // set here win.
        if(fileCover == null)
            fileCover = data.fileCover;
        if(fileText == null)
            fileText = data.fileText;
        if(startOffset < 0)
            startOffset = data.startOffset;
        if(textMarks == null)
            textMarks = data.textMarks;

        // The version always comes from src.
        dbVersion = data.dbVersion;

        // Keeps bits 8 and up from this row and takes bits 0 to 7 from src. With this = 0x101
        // (Gold, Fanfic) and src = 0x06 (Read, Viewed), the result is 0x100 | 0x06 = 0x106.
        flags = (flags & ~Flags.mergeMask.toInt()) | (data.flags & Flags.mergeMask.toInt());

        // Taken from src unconditionally, even when src holds 0.
        downloaded = data.downloaded;
        opened = data.opened;
    }

    /**
     * Returns the local state to its defaults. flags, dbVersion, index and the catalogue fields
     * are kept.
     */
    public void reset() {
        fileCover = null;
        fileText = null;
        startOffset = -1;
        textMarks = null;
        downloaded = 0L;
        opened = 0L;
    }

    public String getId() {
        return this.title;
    }

    /**
     * Changing the title changes equals and hashCode, so do not call this while the row sits in a
     * hash-based collection.
     */
    public void setId(String key) {
        this.title = key;
    }

    public boolean isFanfic() {
        return Flags.Fanfic.isSet(flags);
    }

    public boolean isRead() {
        return Flags.Read.isSet(flags);
    }

    public void setRead() {
        flags = Flags.Read.set(flags);
    }

    public void clearRead() {
        flags = Flags.Read.clear(flags);
    }

    public boolean isGold() {
        return Flags.Gold.isSet(flags);
    }

    /**
     * Builds one readable line per field. description is cut to at most 20 characters and always
     * followed by "...", textMarks is shown as its size, and flags are shown in hex, so 0x106
     * prints as "flags: 106". description must not be null.
     */
    public ArrayList<String> getDump() {
        ArrayList<String> res = new ArrayList<>();
        res.add("title: " + title);
        res.add("authors: " + authors);
        res.add("series: " + series);
        res.add("cycle: " + cycle);
        res.add("cycleNumber: " + cycleNumber);
        res.add("description: " + description.substring(0, Math.min(20, description.length())) + "...");

        res.add("urlCover: " + urlCover);
        res.add("urlText: " + urlText);
        if(fileCover != null) {
            res.add("fileCover: " + fileCover);
        } else {
            res.add("fileCover: null");
        }
        if(fileText != null) {
            res.add("fileText: " + fileText);
        } else {
            res.add("fileText: null");
        }

        res.add("startOffset: " + String.valueOf(startOffset));
        if(textMarks != null) {
            res.add("textMarks: " + String.valueOf(textMarks.size()));
        } else {
            res.add("textMarks: null");
        }
        res.add("dbVersion: " + String.valueOf(dbVersion));

        res.add("flags: " + String.format("%X", flags));
        res.add("index: " + String.valueOf(index));

        res.add("downloaded: " + String.valueOf(downloaded));
        res.add("opened: " + String.valueOf(opened));

        return res;
    }


    /**
     * The Parcelable factory that rebuilds books from a Parcel through the protected constructor.
     */
    public static final Creator<BookInfo> CREATOR = new Creator<BookInfo>() {
        @Override
        public BookInfo createFromParcel(Parcel in) {
            return new BookInfo(in);
        }

        @Override
        public BookInfo[] newArray(int size) {
            return new BookInfo[size];
        }
    };
}
