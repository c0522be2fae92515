package com.torbetia.alexandrov.library.db;

import com.torbetia.alexandrov.library.LibraryApplication;

/**
 * Base of the table helpers: they all work through the application's DbHelper.
 */
public class WrapperDbHelper {

    protected DbHelper m_dbHelper;

    public WrapperDbHelper() {
        m_dbHelper = LibraryApplication.getInstance().getDbHelper();
    }
}
