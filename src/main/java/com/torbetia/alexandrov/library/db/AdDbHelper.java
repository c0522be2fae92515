/*
 * Gives typed access to stored Ad rows by passing Ad.class and the value to the inherited
 * m_dbHelper.
 */
package com.torbetia.alexandrov.library.db;

import android.support.annotation.NonNull;

import com.torbetia.alexandrov.library.model.data.Ad;

import java.util.ArrayList;
import java.util.List;

public class AdDbHelper extends WrapperDbHelper {
    public Ad get(@NonNull Ad value) {
        return m_dbHelper.get(Ad.class, value);
    }

    public void set(@NonNull Ad value) {
        m_dbHelper.set(Ad.class, value);
    }

    public boolean delete(@NonNull Ad value) {
        return m_dbHelper.delete(Ad.class, value);
    }

    public ArrayList<Ad> getAll() {
        List<Ad> adList = m_dbHelper.getAll(Ad.class);
        // A null result becomes an empty list, and the copy is an ArrayList that callers may
        // change without touching adList.
        if (adList == null)
            adList = new ArrayList<>();
        return new ArrayList<>(adList);
    }
}
