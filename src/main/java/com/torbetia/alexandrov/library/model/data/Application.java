/*
 * Maps one row of the "application" table through ORMLite, keyed by the url field. The String
 * constructor fills url with a package name, and equals and hashCode compare only url. The Parcel
 * constructor mirrors writeToParcel's field order. A small bit-flag enum records viewed and
 * installed state: the isX and setX helpers read and update flags in place, and merge copies only
 * the flags from the other row.
 */
package com.torbetia.alexandrov.library.model.data;

import android.os.Parcel;
import android.support.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "application")
public class Application extends DbObject {

    public static final String COLUMN_NAME_PACKAGE      = "package";
    public static final String COLUMN_NAME_NAME         = "name";
    public static final String COLUMN_NAME_LOGO         = "logo";
    public static final String COLUMN_NAME_DESCRIPTION  = "description";
    public static final String COLUMN_NAME_FLAGS        = "flags";

    /**
     * Each constant is one bit of the flags column. The helpers return a new mask and do not store
     * it; for example, Installed.set(1) gives 3, meaning viewed plus installed.
     */
    public  enum Flags {
        //--- Values
        none            (0),
        Viewed          (1<<0),     // viewed
        Installed       (1<<1),     // installed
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

    @DatabaseField(columnName = COLUMN_NAME_PACKAGE, id = true, canBeNull = false)
    public String url;
    @DatabaseField(columnName = COLUMN_NAME_NAME, canBeNull = true)
    public String name;
    @DatabaseField(columnName = COLUMN_NAME_LOGO, canBeNull = true)
    public String cover;
    @DatabaseField(columnName = COLUMN_NAME_DESCRIPTION, canBeNull = true)
    public String desc;
    @DatabaseField(columnName = COLUMN_NAME_FLAGS, canBeNull = false)
    public int flags = Flags.none.toInt();

    public Application() {
    }

    /**
     * Reads the five values in writeToParcel's order.
     */
    protected Application(Parcel in) {
        url = in.readString();
        name = in.readString();
        cover = in.readString();
        desc = in.readString();
        flags = in.readInt();
    }

    public Application(String packageName) {
        url = packageName;
    }

    @Override
    public boolean equals(Object obj) {
        boolean res = false;
        if(obj instanceof Application) {
            final Application data = (Application)obj;
            res = url.equals(data.url);
        }
        return res;
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(url);
        out.writeString(name);
        out.writeString(cover);
        out.writeString(desc);
        out.writeInt(this.flags);
    }

    @Override
    public void merge(@NonNull DbObject src) {
        // Casts src to Application. name, cover and desc are not merged; flags are replaced
        // wholesale by src's.
        Application data = (Application)src;
        flags = data.flags;
    }

    public boolean isViewed() {
        return Flags.Viewed.isSet(flags);
    }

    /**
     * Only adds the bit. This class offers no way to clear Viewed or Installed once they are set.
     */
    public void setViewed() {
        flags = Flags.Viewed.set(flags);
    }

    public boolean isInstalled() {
        return Flags.Installed.isSet(flags);
    }

    public void setInstalled() {
        flags = Flags.Installed.set(flags);
    }


    /**
     * The Parcelable factory that rebuilds applications from a Parcel through the protected
     * constructor.
     */
    public static final Creator<Application> CREATOR = new Creator<Application>() {
        @Override
        public Application createFromParcel(Parcel in) {
            return new Application(in);
        }

        @Override
        public Application[] newArray(int size) {
            return new Application[size];
        }
    };

}
