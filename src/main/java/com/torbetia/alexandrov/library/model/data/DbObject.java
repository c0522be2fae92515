/*
 * Base type for the table rows: each must be Parcelable and must merge another row into itself,
 * and setDbVersion is a no-op hook that subclasses may override.
 */
package com.torbetia.alexandrov.library.model.data;

import android.os.Parcelable;
import android.support.annotation.NonNull;

public abstract class DbObject implements Parcelable {
    abstract public void merge(@NonNull DbObject src);

    public void setDbVersion(int newVersion) {
    }
}
