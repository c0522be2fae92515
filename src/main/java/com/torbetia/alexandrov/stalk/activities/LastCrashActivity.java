/*
 * When the crash screen is dismissed to continue, it opens this app's admin screen.
 */
package com.torbetia.alexandrov.stalk.activities;

import android.content.Intent;

public class LastCrashActivity extends com.torbetia.alexandrov.library.activities.LastCrashActivity
{
    @Override
    protected void proceed()
    {
        startActivity(new Intent(this, AppAdminActivity.class));
    }
}
