/*
 * Holds shared numeric constants: network and download timeouts in seconds, a retry count, a
 * display time in milliseconds, navigation command ids, list versions, and ad and rating timing
 * values.
 */
package com.torbetia.alexandrov.library.content;

public class LibraryDefines {
    public static final int TIMEOUT_URL_CONNECTION_CONNECT_S = 3; // [sec]
    public static final int TIMEOUT_URL_CONNECTION_READ_S = 3; // [sec]
    public static final int TIMEOUT_FIREBASE_STORAGE_DOWNLOAD_S = 10; // [sec]
    public static final int FTP_LOAD_TRY_COUNT = 3; // [pieces]

    public static final int TIME_PUSH_DISPLAY_MS = 200; // [ms]

    public static final int COMMAND_LIBRARY = 2, COMMAND_FANFICS = 3;
    public static final int COMMAND_BOOKSHELF = 4, COMMAND_BOOKMARKS = 5, COMMAND_SETTINGS = 6, COMMAND_APPLICATIONS = 1, COMMAND_FAQ = 7;
    /**
     * COMMAND_NO and COMMAND_PREVIOUS sit at 0 and -1, apart from the navigation targets, which
     * use 1 to 7 with no value repeated.
     */
    public static final int COMMAND_NO = 0, COMMAND_PREVIOUS = -1;

    public static final int VERSION_BOOK_LIST = 1;
    public static final int VERSION_APP_LIST = 2;

    public static final int AD_PERIOD_TICKS = 3;
    public static final int OFFLINE_AD_PERIOD_TICKS = 6;
    public static final int AD_GROUP_FLAG_ALL = 1;
    public static final int AD_GROUP_FLAG_BOOK_READ = 2;
    public static final int OFFLINE_AD_SHOW_DURATION_S = 5; // [s]
    
    public static final int RATING_DELAY_MINUTES = 60;

    public static final int NEW_APP_NOTIFY_DELAY = 3;
}
