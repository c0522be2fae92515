/*
 * Maps one row of the "ad" table through ORMLite and can also be passed in a Parcel. The link
 * field alone identifies an ad: it is the table's id column, and it is the only field that equals
 * and hashCode use. The Parcel constructor reads the four fields in the same order that
 * writeToParcel writes them. merge folds another ad into this one, keeping a cover file path that
 * is already set and taking the other ad's flags.
 */
package com.torbetia.alexandrov.library.model.data;

import android.os.Parcel;
import android.support.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ad")
public class Ad extends DbObject {

    public static final String COLUMN_NAME_LINK 		= "link";
    public static final String COLUMN_NAME_COVER 		= "url_cover";
    public static final String COLUMN_NAME_FILE_COVER  	= "file_cover";
    public static final String COLUMN_NAME_FLAGS		= "flags";

    /**
     * Bit flags packed into the int flags column. Each helper takes the current mask and returns a
     * new one, and the caller must store it: Viewed.set(0) gives 1, and Viewed.clear(1) gives 0.
     */
    public  enum Flags {
        //--- Values
        none            (0),      // none
        Viewed          (1<<0),   // viewed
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
        public int clear(int flags) {
            return (~m_id & flags);
        }
    }

    @DatabaseField(columnName = COLUMN_NAME_LINK, id = true, canBeNull = false)
    public String link  = "";
    @DatabaseField(columnName = COLUMN_NAME_COVER, canBeNull = false)
    public String urlCover = "";
    @DatabaseField(columnName = COLUMN_NAME_FILE_COVER, canBeNull = true)
    public String fileCover = null;
    @DatabaseField(columnName = COLUMN_NAME_FLAGS, canBeNull = false)
    public int flags = Flags.none.toInt();

    public Ad() {
    }

    /**
     * Must read the same four values in the same order that writeToParcel writes them; a change to
     * that order shifts every later field.
     */
    protected Ad(Parcel in) {
        link = in.readString();
        urlCover = in.readString();
        fileCover = in.readString();
        flags = in.readInt();
    }

    @Override
    public boolean equals(Object obj) {
        boolean res = false;
        if(obj instanceof Ad) {
            final Ad data = (Ad)obj;
            // Requires link to be non-null, which the "" default and the non-null column keep
            // true.
            res = link.equals(data.link);
        }
        return res;
    }

    @Override
    public int hashCode() {
        return link.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(link);
        out.writeString(urlCover);
        out.writeString(fileCover);
        out.writeInt(this.flags);
    }

    @Override
    public void merge(@NonNull DbObject src) {
        Ad data = (Ad)src;
        if(fileCover == null)
            fileCover = data.fileCover;
        flags = data.flags;
    }

    /**
     * The Parcelable factory that rebuilds ads, and arrays of ads, from a Parcel through the
     * protected constructor.
     */
    public static final Creator<Ad> CREATOR = new Creator<Ad>() {
        @Override
        public Ad createFromParcel(Parcel in) {
            return new Ad(in);
        }

        @Override
        public Ad[] newArray(int size) {
            return new Ad[size];
        }
    };

}
