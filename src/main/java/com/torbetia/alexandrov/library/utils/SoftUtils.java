/*
 * Small platform helpers: checking whether a package has a launch intent, comparing dotted version
 * strings, and opening a URI in a viewing app.
 */
package com.torbetia.alexandrov.library.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

public class SoftUtils {
    
    public static boolean isPackageInstalled(Context context, String packageId) {
        PackageManager pm = context.getPackageManager();
        // Packages with no launcher activity count as not installed.
        Intent intent = pm.getLaunchIntentForPackage(packageId);
        return intent != null;
    }
    
    /**
     * Compares the strings part by part and returns -1, 0 or 1, counting non-numeric parts as 0.
     * For example, 1.10 vs 1.9 gives 1 because 10 > 9, and 1.2 vs 1.2.1 gives -1 because equal
     * common parts leave the shorter string lower.
     */
    public static int compareAppVersion(String ver1, String ver2) {
        int cmp = 0;
        String[] ver1a = ver1.split("\\.");
        String[] ver2a = ver2.split("\\.");
        int cnt;
        if (ver1a.length <= ver2a.length)
            cnt = ver1a.length;
        else
            cnt = ver2a.length;
        for (int cn = 0; cn < cnt; cn++) {
            int v1, v2;
            try {
                v1 = Integer.parseInt(ver1a[cn]);
            } catch (Exception e) {
                v1 = 0;
            }
            try {
                v2 = Integer.parseInt(ver2a[cn]);
            } catch (Exception e) {
                v2 = 0;
            }
            if (v1 < v2) {
                cmp = -1;
                break;
            }
            else if (v1 > v2) {
                cmp = 1;
                break;
            }
        }
        // Ties on the common parts are broken by length, so 1.0 vs 1 gives 1 even though the extra
        // part is zero.
        if (cmp == 0) {
            if (ver1a.length < ver2a.length)
                cmp = -1;
            else if (ver1a.length > ver2a.length)
                cmp = 1;
        }
        return cmp;
    }
    
    public static boolean openUri(AppCompatActivity activity, String uriContact) {
        boolean opened;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriContact));
        try {
            activity.startActivity(browserIntent);
            opened = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            opened = false;
        }
        return opened;
    }

}
