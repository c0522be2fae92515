/*
 * Builds a RadioMultiControl from an attribute set that names the day theme item layout and its
 * settings key. The test taps the item tagged "2" and then the one tagged "0". After each tap it
 * checks that the stored theme equals the tag's number and that only the tapped item shows its
 * selected mark. Tapping back to "0" shows that the mark moves rather than adding up.
 */
package com.torbetia.alexandrov.library.widget.control;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.stalk.content.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * The day theme control of the read settings, built as fragment_read_settings builds it: a tap on
 * a theme item stores that theme and moves the selected mark to it.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeChoiceTest {

    @Test
    public void tappedThemeIsStoredAndMarked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RadioMultiControl control = new RadioMultiControl(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.layoutId, "@layout/read_items_theme_day")
                .addAttribute(R.attr.settingsKey, "@string/settings_key_theme_day")
                .build());
        LibrarySettingsManager settings = LibraryApplication.getInstance().getSettingsManager();

        // findViewWithTag compares tags with equals, so the items must carry the String "2", not
        // the Integer 2.
        control.findViewWithTag("2").performClick();
        assertEquals(2, (int) settings.<Integer>get(LibrarySettingsManager.SETTINGS_NAME_THEME_DAY));
        assertMarked(control, "2");

        control.findViewWithTag("0").performClick();
        assertEquals(0, (int) settings.<Integer>get(LibrarySettingsManager.SETTINGS_NAME_THEME_DAY));
        assertMarked(control, "0");
    }

    /**
     * Checks items "0" to "2": the tapped one must be VISIBLE and the others INVISIBLE (not GONE).
     * The item tag is the assertion message, so a failure names the wrong item.
     */
    private static void assertMarked(View control, String tag) {
        for (String item : new String[]{"0", "1", "2"}) {
            View view = control.findViewWithTag(item);
            assertEquals(item, item.equals(tag) ? View.VISIBLE : View.INVISIBLE,
                    view.findViewById(R.id.iv_selected).getVisibility());
        }
    }
}
