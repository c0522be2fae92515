/*
 * Fixed on/off flags for database download sources: only the file and storage flags are true, and
 * being static final constants they are inlined wherever they are read.
 */
package com.torbetia.alexandrov.stalk;

public class LibraryDefines
{
    public static final boolean DOWNLOAD_DB_FTP_ALLOWED = false;
    public static final boolean DOWNLOAD_DB_FILE_ALLOWED = true;
    public static final boolean DOWNLOAD_DB_STORAGE_ALLOWED = true;
    public static final boolean DOWNLOAD_DB_FIREBASE_ALLOWED_APP = false;
    public static final boolean DOWNLOAD_DB_FIREBASE_ALLOWED_AD = false;
    public static final boolean DOWNLOAD_DB_FIREBASE_ALLOWED_BOOK = false;
    public static final boolean DOWNLOAD_OPDS_ALLOWED = false;
}
