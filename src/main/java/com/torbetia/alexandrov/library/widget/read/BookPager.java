/*
 * A ViewPager for book pages that can turn off swiping and paints its own background from the
 * reading settings. Both constructors load every setting once by passing a null name to
 * updateSettings. While attached to a window, the pager listens to the shared settings manager, so
 * each later change reaches it through onSettingChanged; it stops listening when detached. The
 * stored scroll flag gates both touch handlers.
 */
package com.torbetia.alexandrov.library.widget.read;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.fragments.read.ReadFragment;

public class BookPager extends ViewPager implements LibrarySettingsManager.ISettingsListener {

    /**
     * False when the page scroll mode equals the tap mode. Then the pager neither intercepts nor
     * handles touches, so they pass on to its child views.
     */
    private boolean m_allowScroll;

    public BookPager(Context context) {
        super(context);
        updateSettings(null);
    }

    public BookPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateSettings(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();
        settingsManager.registerSettingsListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();
        settingsManager.unregisterSettingsListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return m_allowScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return m_allowScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onSettingChanged(String name) {
        updateSettings(name);
    }

    /**
     * A null name reloads both the scroll flag and the background; otherwise only the group that
     * the changed setting belongs to is applied again.
     */
    private void updateSettings(String name) {
        LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();

        // Scroll
        if (name == null || name.equals(LibrarySettingsManager.SETTINGS_NAME_PAGE_SCROLL_MODE)) {
            int value = settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_PAGE_SCROLL_MODE);
            m_allowScroll = value != getResources().getInteger(R.integer.page_scroll_tap);
        }

        // Day night
        ReadFragment.LightingTheme lightingTheme = ReadFragment.LightingTheme.fromInt((Integer) settingsManager.get("lighting_theme"));
        // A day or night theme setting matters only while its lighting theme is the current one,
        // so a change to the other theme is skipped. Any lighting value other than Day, including
        // one that fromInt does not know, selects the night theme.
        if (name == null || name.equals("lighting_theme") ||
                (lightingTheme == ReadFragment.LightingTheme.Day && name.equals(LibrarySettingsManager.SETTINGS_NAME_THEME_DAY)) ||
                (lightingTheme == ReadFragment.LightingTheme.Night && name.equals(LibrarySettingsManager.SETTINGS_NAME_THEME_NIGHT))) {
            int theme;
            if (lightingTheme == ReadFragment.LightingTheme.Day)
                theme = settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_THEME_DAY);
            else {
                theme = settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_THEME_NIGHT);
            }

            ReadFragment.ReadTheme readTheme = ReadFragment.ReadTheme.fromInt(theme);
            if (readTheme == ReadFragment.ReadTheme.DayWallpaper) {
                setBackgroundResource(R.drawable.theme_wallpaper);
            } else {
                // The theme number indexes this colour array directly, so the array needs an entry
                // for every theme value that is not the wallpaper.
                int[] colors = getResources().getIntArray(R.array.readPageBack);
                setBackgroundColor(colors[theme]);
            }
        }
    }
}
