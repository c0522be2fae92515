/*
 * Wraps the inherited m_dbHelper for Application rows: single-row calls pass Application.class
 * straight through, and the full listing comes back as an ApplicationArray.
 */
package com.torbetia.alexandrov.library.db;

import android.support.annotation.NonNull;

import com.torbetia.alexandrov.library.model.data.Application;
import com.torbetia.alexandrov.library.model.data.ApplicationArray;

import java.util.ArrayList;
import java.util.List;

public class ApplicationDbHelper extends WrapperDbHelper {

    public Application get(@NonNull Application value) {
        return m_dbHelper.get(Application.class, value);
    }

    public void set(@NonNull Application value) {
        m_dbHelper.set(Application.class, value);
    }

    public boolean delete(@NonNull Application value) {
        return m_dbHelper.delete(Application.class, value);
    }

    public ApplicationArray getAll() {
        List<Application> applicationList = m_dbHelper.getAll(Application.class);
        // Turning a null result into an empty list means ApplicationArray never receives null,
        // even when nothing is stored or the lookup gives no list.
        if (applicationList == null)
            applicationList = new ArrayList<>();
        return new ApplicationArray(applicationList);
    }
}
