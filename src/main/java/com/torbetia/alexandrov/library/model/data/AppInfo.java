/*
 * Plain holder of application metadata in public fields: the four database version numbers start
 * at -1, the strings start at "" or null, and the m_*New fields carry the new application's
 * number, package name and URL.
 */
package com.torbetia.alexandrov.library.model.data;

public class AppInfo {
    public String m_packageName = "";
    public String m_urlWallpaper = null;
    public int    m_number;
    public int    m_dbVersionApps = -1;
    public int    m_dbVersionBooks = -1;
    public int    m_dbVersionFanfix = -1;
    public int    m_dbVersionDevices = -1;
    public String m_appVersion = "";
    public String m_appUpdateMessage = "";
    public String m_ad = "";

    // New application info
    public int    m_numberNew = 0;
    public String m_packageNameNew = "";
    public String m_urlNew = "";
}
