/*
 * Checks that a silently reported exception is saved in the default shared preferences under
 * LastCrashActivity's key and also offered as a SENDTO mail intent. It then checks that the next
 * launch shows the saved text in tv_crash_info and starts nothing on its own. Clicking btn_go
 * opens AppAdminActivity and leaves the key cleared. AppHost serves this test's Firebase folder
 * and drives the activities between steps.
 */
package com.torbetia.alexandrov.stalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.torbetia.alexandrov.AppHost;
import com.torbetia.alexandrov.library.activities.LastCrashActivity;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    @Test
    public void crashIsKeptAndShownAtTheNextStart() throws Exception {
        AppHost.serve(new File("target/test-firebase/crash"));
        AppHost host = new AppHost();

        // ACRA sends the report through the senders that AppApplication registers
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("page index lost"));
        // The report is stored after handleSilentException returns, so this polls up to 100 rounds
        // of host.rest(5); a null from getString means the key is still absent.
        String crash = null;
        for (int i = 0; i < 100 && crash == null; i++) {
            host.rest(5);
            crash = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .getString(LastCrashActivity.SETTINGS_NAME_LAST_CRASH, null);
        }
        assertNotNull(crash);
        assertTrue(crash.contains("page index lost"));
        // beside the mail, which is still offered
        assertEquals("android.intent.action.SENDTO",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // the next start shows it, and btn_go goes on
        Activity gate = host.start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()), null, -1);
        assertEquals(crash, ((TextView) gate.findViewById(R.id.tv_crash_info)).getText().toString());
        // The crash screen waits for the user: until btn_go is clicked, no activity has been
        // started from it.
        assertNull(shadowOf(gate).peekNextStartedActivity());
        gate.findViewById(R.id.btn_go).performClick();
        assertEquals(com.torbetia.alexandrov.stalk.activities.AppAdminActivity.class.getName(),
                shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        // The activity reads the same default preferences file as the application, so a null here
        // shows the saved crash is gone once the user has moved on.
        assertNull(PreferenceManager.getDefaultSharedPreferences(gate)
                .getString(LastCrashActivity.SETTINGS_NAME_LAST_CRASH, null));
    }
}
