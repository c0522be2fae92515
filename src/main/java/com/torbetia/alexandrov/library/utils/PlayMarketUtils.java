package com.torbetia.alexandrov.library.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.util.List;

public class PlayMarketUtils {
	
	public static void openPlayMarket(Context context, String packageId) {
    	Intent goToPlay = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId));
        List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(goToPlay, 0);
        boolean openedInMarket = false;
        for (ResolveInfo otherApp: otherApps) {
            if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(otherAppActivity.applicationInfo.packageName, otherAppActivity.name);
                // NEW_TASK allows the store to be started from a context that is not an activity.
                goToPlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                goToPlay.setComponent(componentName);
                context.startActivity(goToPlay);
                openedInMarket = true;
                break;
            }
        }
        // Without the store app, the same page opens as an https link in whatever app handles it.
        if (!openedInMarket) {
        	goToPlay = new Intent(Intent.ACTION_VIEW, 
        			Uri.parse("https://play.google.com/store/apps/details?id=" + packageId));
            goToPlay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToPlay);
        }
	}
	
	public static void checkPlayMarket(final Activity activity, final String packageId, final ICheckPlayMarketListener listener) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String uri = "https://play.google.com/store/apps/details?id=" + packageId;
				Uri builtUri = Uri.parse(uri);
				String urlString = builtUri.toString();
				// checkHttp blocks on the network, so it runs on this separate thread; a failure
				// gives 0, which is reported as unavailable.
				final int respCode = HttpUtils.checkHttp(urlString);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only status 200 counts as available; redirects and errors report false.
						listener.onPlayMarketChecked(respCode == HttpURLConnection.HTTP_OK);
					}
				});
			}
		});
		thread.start();
	}

	public interface ICheckPlayMarketListener {
		void onPlayMarketChecked(boolean available);
	}
}
