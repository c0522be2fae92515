/*
 * Runs PromotionActivity against a copy of the stubs/firebase folder, made for each test and named
 * by the firebase.stub.dir system property that Stub.file reads. The first test enters three
 * codes, each refused with a promo_declined toast. After them the entry row hides, the retry label
 * says none remain, "promoted" stays false and database.json is unchanged. The second test writes
 * a device registration into the copy and marks the settings promoted and registered. It then
 * clicks btn_promo and destroys the screen before idling, and expects both flags cleared and the
 * device's code moved from devices to promo.
 */
package com.torbetia.alexandrov.stalk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.PromotionActivity;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.utils.DeviceUtils;

import com.torbetia.alexandrov.stalk.content.SettingsManager;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Promotion against the database stand-in, whose promo node holds no codes: every code entered is
 * refused, and after three refusals the entry hides.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    /**
     * Each test gets a fresh folder that JUnit deletes afterwards, so writes to database.json
     * never reach the shared stubs folder.
     */
    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();
    private File m_database;

    @Before
    public void setUp() throws Exception {
        File dir = m_tmp.newFolder("firebase");
        FileUtils.copyDirectory(new File("stubs/firebase"), dir);
        m_database = new File(dir, "database.json");
        // Set before any activity runs; Stub.file reads the property on every call, so all
        // database reads and writes go to this copy.
        System.setProperty("firebase.stub.dir", dir.getPath());
    }

    @After
    public void tearDown() {
        // Cleared so later tests in the same JVM fall back to the default stubs/firebase folder.
        System.clearProperty("firebase.stub.dir");
    }

    @Test
    public void everyCodeIsRefusedAndTheTriesRunOut() throws Exception {
        // The file's text is taken before the screen opens so it can be compared byte for byte at
        // the end.
        String database = FileUtils.readFileToString(m_database, "UTF-8");
        PromotionActivity activity = Robolectric.buildActivity(PromotionActivity.class).setup().get();
        // Database listeners are posted to the main looper, so idling is needed before the retry
        // count is on screen.
        shadowOf(Looper.getMainLooper()).idle();
        TextView retries = activity.findViewById(R.id.tv_promo_retries);
        assertEquals(String.format(activity.getString(R.string.label_promo_remains_retry_count), 3), retries.getText().toString());

        // Three tries match the starting count of 3 checked above; the entry should hide only
        // after the last refusal.
        for (int i = 0; i < 3; i++) {
            ((EditText) activity.findViewById(R.id.et_promo_enter)).setText("CODE-" + i);
            activity.findViewById(R.id.btn_promo_enter).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(R.string.promo_declined), ShadowToast.getTextOfLatestToast());
        }

        assertEquals(View.GONE, activity.findViewById(R.id.ll_promo_enter).getVisibility());
        assertEquals(activity.getString(R.string.label_promo_no_remains_retry_count), retries.getText().toString());
        assertFalse(LibraryApplication.getInstance().getSettingsManager().get("promoted", false));
        assertEquals("nothing is written to the database", database, FileUtils.readFileToString(m_database, "UTF-8"));
    }

    /** A transfer that the database confirms after the screen has gone still ends this device's promotion. */
    @Test
    public void transferConfirmedAfterLeavingEndsThePromotion() throws Exception {
        // this test's own database copy registers the device with a code, and the settings say so
        String device = DeviceUtils.getDeviceId(LibraryApplication.getInstance());
        // The key is the id DeviceUtils gives for this application, so it matches the device the
        // screen looks up.
        FileUtils.writeStringToFile(m_database, "{\"devices\": {\"" + device + "\": \"CODE-7\"}, \"promo\": {}}", "UTF-8");
        LibrarySettingsManager settings = LibraryApplication.getInstance().getSettingsManager();
        settings.set("promoted", true);
        settings.set("registered", true);
        ActivityController<PromotionActivity> promotion = Robolectric.buildActivity(PromotionActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        promotion.get().findViewById(R.id.btn_promo).performClick();
        // The screen is destroyed before the looper idles, so the completion listener runs only
        // after the activity has gone.
        promotion.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.get("promoted", false));
        assertFalse(settings.get("registered", false));
        // The exact text follows from Gson's compact output and from JsonObject keeping keys in
        // insertion order; removing the device's child leaves devices as an empty object.
        assertEquals("{\"devices\":{},\"promo\":{\"" + device + "\":\"CODE-7\"}}", FileUtils.readFileToString(m_database, "UTF-8"));
    }
}
