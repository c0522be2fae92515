/*
 * Shows a toast at once with the length passed in, taking the text either as a string resource or
 * as a string.
 */
package com.torbetia.alexandrov.library.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, @StringRes int textId, int duration) {
        Toast.makeText(context, textId, duration).show();
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
