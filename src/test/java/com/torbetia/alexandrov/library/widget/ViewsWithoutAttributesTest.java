package com.torbetia.alexandrov.library.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.widget.control.CheckMultiControl;
import com.torbetia.alexandrov.library.widget.control.PanelControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The reader's and lists' own views where a layout leaves out an attribute or gives one that they
 * don't know, or a list empties: they fall back to the attribute's default, and they lay out and draw.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewsWithoutAttributesTest {

    @Test
    public void viewsWorkWithTheirDefaults() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // a halo without a thickness collapses
        layOut(new Halo(activity));

        // a panel without a panel layout is an empty panel
        layOut(new PanelControl(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.settingsKey, "@string/settings_key_theme_day").build()));

        // an unknown selection type selects as Any: a tap toggles the item's flag
        CheckMultiControl battery = new CheckMultiControl(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.layoutId, "@layout/read_items_battery")
                .addAttribute(R.attr.settingsKey, "@string/settings_key_battery_show_type")
                .addAttribute(R.attr.selectionType, "9")
                .build());
        LibrarySettingsManager settings = LibraryApplication.getInstance().getSettingsManager();
        int before = settings.get(LibrarySettingsManager.SETTINGS_NAME_BATTERY_SHOW_TYPE);
        battery.findViewWithTag("1").performClick();
        assertEquals(before ^ 1, (int) settings.<Integer>get(LibrarySettingsManager.SETTINGS_NAME_BATTERY_SHOW_TYPE));

        // a full-height list whose items are gone draws with no rows
        ArrayAdapter<String> items = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new ArrayList<>(Arrays.asList("one", "two")));
        FullHeightListView list = new FullHeightListView(activity, null);
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        list.setAdapter(items);
        layOut(list);
        items.clear();
        layOut(list);
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 320, Math.max(1, view.getMeasuredHeight()));
        view.draw(new Canvas(Bitmap.createBitmap(320, Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888)));
    }
}
