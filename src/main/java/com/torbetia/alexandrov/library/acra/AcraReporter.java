/*
 * Adds timestamped custom entries to ACRA's error reporter, so a later crash report carries a
 * trail of book loading, layout and screen metrics. Every public method passes its data to
 * logDataTimestamp, which builds the key from the time of day and the given name.
 */
package com.torbetia.alexandrov.library.acra;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;

import com.torbetia.alexandrov.library.utils.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.acra.ACRA;

public class AcraReporter {
    public static final String ACRA_LOG_DATA_KEY_BOOK_TITLE = "BookTitle";
    public static final String ACRA_LOG_DATA_KEY_BOOK_LOAD_BEGIN = "BookLoadBegin";
    public static final String ACRA_LOG_DATA_KEY_BOOK_LOAD_END = "BookLoadEnd";
    public static final String ACRA_LOG_DATA_KEY_BOOK_FORMAT_END = "BookFormatEnd";
    public static final String ACRA_LOG_DATA_KEY_BOOK_FORMAT_ERROR = "BookFormatError";
    public static final String ACRA_LOG_DATA_KEY_BOOK_LAYOUT_PROGRESS = "BookLayoutProgress";
    public static final String ACRA_LOG_DATA_KEY_BOOK_READ_CREATE = "BookReadCreate";
    public static final String ACRA_LOG_DATA_KEY_BOOK_WRAPPER_SIZE = "BookWrapperSize";
    public static final String ACRA_LOG_DATA_KEY_AD_CONTEXT = "AdContext";
    public static final String ACRA_LOG_DATA_KEY_GET_PAGE_TEXT = "GetPageText";
    public static final String ACRA_LOG_DATA_KEY_APP_USABLE_SCREEN_SIZE = "AppUsableScreenSize";
    public static final String ACRA_LOG_DATA_KEY_REAL_SCREEN_SIZE = "RealScreenSize";
    public static final String ACRA_LOG_DATA_KEY_STATUS_BAR_HEIGHT = "StatusBarHeight";
    public static final String ACRA_LOG_DATA_KEY_SOFT_NAV_BAR_SIZE = "SoftNavbarSize";

    public static void logData(@NonNull String key, String value) {
        logDataTimestamp(key, value);
    }

    /**
     * Records only whether the value is present, never its content.
     */
    public static void logIsNull(@NonNull String key, Object value) {
        logDataTimestamp(key, (value == null) ? "null" : "not null");
    }
    /**
     * Writes four entries in a fixed order: real screen size, usable screen size, status bar
     * height and soft navigation bar size. Each size is written as width x height, such as
     * 1080x1920, and the height as a single number.
     */
    public static void logSystemParams(Context context) {
        Point point = DeviceUtils.getRealScreenSize(context);
        AcraReporter.logData(
                AcraReporter.ACRA_LOG_DATA_KEY_REAL_SCREEN_SIZE,
                String.format("%dx%d", point.x, point.y));

        point = DeviceUtils.getAppUsableScreenSize(context);
        AcraReporter.logData(
                AcraReporter.ACRA_LOG_DATA_KEY_APP_USABLE_SCREEN_SIZE,
                String.format("%dx%d", point.x, point.y));

        int height = DeviceUtils.getStatusBarHeight(context);
        AcraReporter.logData(
                AcraReporter.ACRA_LOG_DATA_KEY_STATUS_BAR_HEIGHT,
                String.format("%d", height));

        point = DeviceUtils.getSoftNavigationBarSize(context);
        AcraReporter.logData(
                AcraReporter.ACRA_LOG_DATA_KEY_SOFT_NAV_BAR_SIZE,
                String.format("%dx%d", point.x, point.y));
    }

    /**
     * The key carries the time, for example "[14:03:07.125] BookTitle", so logging the same name
     * twice adds a second entry instead of overwriting the first, unless both calls fall in the
     * same millisecond. Creating a new formatter on each call avoids sharing a SimpleDateFormat,
     * which is not thread-safe.
     */
    private static void logDataTimestamp(String key, String value) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());
        ACRA.getErrorReporter().putCustomData("[" + currentDateandTime + "] " + key, value);
    }
}
