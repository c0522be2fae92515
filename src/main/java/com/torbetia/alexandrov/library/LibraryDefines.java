/*
 * Shared compile-time constants for timings, retry counts, command ids, list versions, ad periods
 * and timeouts; the suffix of each name gives its unit.
 */
package com.torbetia.alexandrov.library;

public class LibraryDefines {
    public static final int TIME_PUSH_DISPLAY_MS = 200;
    public static final int TOOLBAR_ANIMATION_DURATION_MS = 300;

    public static final int FTP_LOAD_TRY_COUNT = 3;

    /**
     * Command ids run from 0 to 7. COMMAND_PREVIOUS is negative, so it cannot clash with them.
     */
    public static final int COMMAND_NO = 0;
    public static final int COMMAND_APPLICATIONS = 1;
    public static final int COMMAND_LIBRARY = 2;
    public static final int COMMAND_FANFICS = 3;
    public static final int COMMAND_BOOKSHELF = 4;
    public static final int COMMAND_BOOKMARKS = 5;
    public static final int COMMAND_SETTINGS = 6;
    public static final int COMMAND_FAQ = 7;

    public static final int COMMAND_PREVIOUS = -1;

    public static final int VERSION_BOOK_LIST = 1;
    public static final int VERSION_APP_LIST = 2;

    public static final int RATING_DELAY_MINUTES = 60;
    public static final int NEW_APP_NOTIFY_DELAY = 3;

    public static final int AD_PERIOD_TICKS = 3;
    public static final int OFFLINE_AD_PERIOD_TICKS = 6;
    public static final int OFFLINE_AD_SHOW_DURATION_S = 5;

    /**
     * Each flag is a distinct single bit, so groups can be combined: ALL | BOOK_READ gives 0x03.
     */
    public static final int AD_GROUP_FLAG_ALL = 0x01;
    public static final int AD_GROUP_FLAG_BOOK_READ = 0x02;

    /**
     * These are in seconds; an API that takes milliseconds needs 3 * 1000 = 3000.
     */
    public static final int TIMEOUT_URL_CONNECTION_CONNECT_S = 3;
    public static final int TIMEOUT_URL_CONNECTION_READ_S = 3;

    public static final int TIMEOUT_FIREBASE_STORAGE_DOWNLOAD_S = 10;
}
