/*
 * An ArrayList of Application entries that can be passed in a Parcel as one value. writeToParcel
 * stores the elements with writeList, and the Parcel constructor refills this list with readList.
 * readList is given Application's class loader so the stored entries can be rebuilt.
 */
package com.torbetia.alexandrov.library.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;

public class ApplicationArray extends ArrayList<Application> implements Parcelable {

    public ApplicationArray() {
    }

    public ApplicationArray(Collection<Application> collection) {
        super(collection);
    }

    protected ApplicationArray(Parcel in) {
        // Fills this list in place, appending to the list that the no-arg super constructor has
        // just created empty.
        in.readList(this, Application.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeList(this);
    }

    public static final Creator<ApplicationArray> CREATOR = new Creator<ApplicationArray>() {
        @Override
        public ApplicationArray createFromParcel(Parcel in) {
            return new ApplicationArray(in);
        }

        @Override
        public ApplicationArray[] newArray(int size) {
            return new ApplicationArray[size];
        }
    };
}
