package com.torbetia.alexandrov.library.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.Display;
import android.view.WindowManager;

import java.security.SecureRandom;
import java.util.UUID;

public class DeviceUtils {

    private static final String PREF_DEVICE_ID = "device_id";
    private static final String PROMO_CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final int PROMO_CODE_LENGTH = 10;

    /**
     * Whole display size in pixels, system bars included.
     */
    public static Point getRealScreenSize(Context context) {
        Point size = new Point();
        getDisplay(context).getRealSize(size);
        return size;
    }

    /**
     * Display size in pixels left to the app, without the navigation bar.
     */
    public static Point getAppUsableScreenSize(Context context) {
        Point size = new Point();
        getDisplay(context).getSize(size);
        return size;
    }

    public static int getStatusBarHeight(Context context) {
        int height = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            height = context.getResources().getDimensionPixelSize(resourceId);
        return height;
    }

    /**
     * Size of the soft navigation bar: at the right (width x usable height) or at the bottom
     * (usable width x height); 0x0 when there is none.
     */
    public static Point getSoftNavigationBarSize(Context context) {
        Point usable = getAppUsableScreenSize(context);
        Point real = getRealScreenSize(context);
        if (usable.x < real.x)
            return new Point(real.x - usable.x, usable.y);
        if (usable.y < real.y)
            return new Point(usable.x, real.y - usable.y);
        return new Point();
    }

    /**
     * The key of this device under "devices" in the database: ANDROID_ID, or, where the system
     * gives none, an id made once and kept in the preferences.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty()) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            id = preferences.getString(PREF_DEVICE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString(PREF_DEVICE_ID, id).apply();
            }
        }
        return id;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Total RAM, formatted for reading (such as "1.86 GB").
     */
    public static String getDeviceMemorySize(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return Formatter.formatFileSize(context, memoryInfo.totalMem);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * A random code for a device that was promoted before codes were registered; it is stored under
     * the device's key and can later be transferred.
     */
    public static String generatePromoCode() {
        SecureRandom random = new SecureRandom();
        StringBuilder code = new StringBuilder(PROMO_CODE_LENGTH);
        for (int cnt = 0; cnt < PROMO_CODE_LENGTH; cnt++)
            code.append(PROMO_CODE_CHARS.charAt(random.nextInt(PROMO_CODE_CHARS.length())));
        return code.toString();
    }

    private static Display getDisplay(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay();
    }
}
