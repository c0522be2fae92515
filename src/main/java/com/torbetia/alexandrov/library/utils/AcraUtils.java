/*
 * Writes diagnostic key/value pairs into ACRA's custom data for crash reports and prefixes every
 * key with the time of the call. logData and logIsNull both go through logDataTimestamp.
 * logSystemParams gathers four screen measurements from DeviceUtils and logs each one under its
 * own key.
 */
package com.torbetia.alexandrov.library.utils;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.acra.ACRA;

/**
 * Класс хелпер для Acra
 */
public class AcraUtils {

    // ключи для custom data в ACRA
    public static final String ACRA_LOG_DATA_KEY_GET_PAGE_TEXT = "GetPageText";
    public static final String ACRA_LOG_DATA_KEY_BOOK_READ_CREATE = "BookReadCreate";
    public static final String ACRA_LOG_DATA_KEY_BOOK_WRAPPER_SIZE = "BookWrapperSize";
    public static final String ACRA_LOG_DATA_KEY_REAL_SCREEN_SIZE = "RealScreenSize";
    public static final String ACRA_LOG_DATA_KEY_APP_USABLE_SCREEN_SIZE = "AppUsableScreenSize";
    public static final String ACRA_LOG_DATA_KEY_STATUS_BAR_HEIGHT = "StatusBarHeight";
    public static final String ACRA_LOG_DATA_KEY_SOFT_NAV_BAR_SIZE = "SoftNavbarSize";
    public static final String ACRA_LOG_DATA_KEY_AD_CONTEXT = "AdContext";

    /**
     * Принимает на вход текст, к которому добавляется значения времени, и записывает его в ACRA как custom data
     *
     * @param paramName ключ для custom date для ACRA (список можно найти в классе AcraUtils, начинающийся с "ACRA_LOG_DATA_KEY"
     * @param paramValue значение свойства для ACRA, она покажется в соответствующем подразделе лога
     */
    public static void logData (@NonNull String paramName, String paramValue) {
        logDataTimestamp(paramName, paramValue);
    }

    /**
     * Records only whether the object is null, as the string "null" or "not null", under
     * objectName.
     */
    public static void logIsNull (@NonNull String objectName, Object object) {
        logDataTimestamp(objectName, object == null ? "null" : "not null");
    }

    /**
     * Sizes are logged as width x height, so a 1080 by 1920 screen gives "1080x1920"; the status
     * bar height is logged as a single number.
     */
    public static void logSystemParams(Context context) {
        Point realScreenSize = DeviceUtils.getRealScreenSize(context);
        logData(AcraUtils.ACRA_LOG_DATA_KEY_REAL_SCREEN_SIZE, String.format("%dx%d", realScreenSize.x, realScreenSize.y));

        Point appUsableScreenSize = DeviceUtils.getAppUsableScreenSize(context);
        logData(AcraUtils.ACRA_LOG_DATA_KEY_APP_USABLE_SCREEN_SIZE, String.format("%dx%d", appUsableScreenSize.x, appUsableScreenSize.y));

        int statusBarHeight = DeviceUtils.getStatusBarHeight(context);
        logData(AcraUtils.ACRA_LOG_DATA_KEY_STATUS_BAR_HEIGHT, String.format("%d", statusBarHeight));

        Point softNavigationBarSize = DeviceUtils.getSoftNavigationBarSize(context);
        logData(AcraUtils.ACRA_LOG_DATA_KEY_SOFT_NAV_BAR_SIZE, String.format("%dx%d", softNavigationBarSize.x, softNavigationBarSize.y));
    }

    /**
     * Because the timestamp is part of the key, repeated logs of the same name become separate
     * entries, such as "[14:03:07.512] AdContext"; only calls with the same name in the same
     * millisecond share a key. A new SimpleDateFormat is built on each call, and it records the
     * time of day without a date.
     */
    private static void logDataTimestamp (String paramName, String paramValue) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());

        ACRA.getErrorReporter().putCustomData("[" + currentDateandTime + "] " + paramName, paramValue);
    }
}
