/*
 * Build-time switches that pick the enabled database download sources: file and storage on, FTP
 * and Firebase off.
 */
package com.torbetia.alexandrov.stalk.content;

public class LibraryDefines {
    public static final boolean DOWNLOAD_DB_FILE_ALLOWED         = true;
    public static final boolean DOWNLOAD_DB_FTP_ALLOWED          = false;
    public static final boolean DOWNLOAD_DB_STORAGE_ALLOWED      = true;
    public static final boolean DOWNLOAD_DB_FIREBASE_ALLOWED     = false;
}
