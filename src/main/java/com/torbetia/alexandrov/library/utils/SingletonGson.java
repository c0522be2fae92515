package com.torbetia.alexandrov.library.utils;

import com.google.gson.Gson;

/**
 * One Gson instance shared by the settings and the data file reader.
 */
public class SingletonGson {

    private static Gson m_instance = null;

    public synchronized static Gson getInstance() {
        if (m_instance == null)
            m_instance = new Gson();
        return m_instance;
    }
}
