/*
 * A ViewPager for book pages whose swiping and background follow the library settings. At
 * construction, updateSettings(null) reads every setting. While the pager is attached to a window
 * it is registered with the LibrarySettingsManager, and each changed setting name is passed to
 * updateSettings, which reapplies only the parts that name affects.
 */
package com.torbetia.alexandrov.library.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.fragments.read.ReadFragment;

public class BookPager extends ViewPager implements LibrarySettingsManager.ISettingsListener {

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
        // When scrolling is off, the pager neither handles nor intercepts touches, so swipes pass
        // to its children and never turn pages.
        if (!m_allowScroll)
            return false;
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!m_allowScroll)
            return false;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onSettingChanged(String name) {
        updateSettings(name);
    }

    private void updateSettings(String name) {
        // Обновим разрешение прокрутки, если изменился режим прокрутки
        LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();
        // A null name means a full refresh, so both this block and the background block run.
        if (name == null || name.equals(LibrarySettingsManager.SETTINGS_NAME_PAGE_SCROLL_MODE)) {
            int scrollMode = settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_PAGE_SCROLL_MODE);
            // Swiping is allowed in every scroll mode except the one equal to the page_scroll_tap
            // resource value.
            m_allowScroll = scrollMode != getResources().getInteger(R.integer.page_scroll_tap);
        }

        // Обновим фон, если изменилась текущая тема
        ReadFragment.LightingTheme lightingTheme = ReadFragment.LightingTheme.fromInt((int) settingsManager.get("lighting_theme"));
        // The background is redrawn when the lighting theme changes, or when the theme setting for
        // the active lighting changes; a change to the inactive one, such as the night theme while
        // Day is active, is ignored.
        if (name == null ||
                        name.equals("lighting_theme") ||
                        (lightingTheme == ReadFragment.LightingTheme.Day && name.equals(LibrarySettingsManager.SETTINGS_NAME_THEME_DAY)) ||
                        (lightingTheme == ReadFragment.LightingTheme.Night && name.equals(LibrarySettingsManager.SETTINGS_NAME_THEME_NIGHT))) {
            String themeKey = lightingTheme == ReadFragment.LightingTheme.Day ? LibrarySettingsManager.SETTINGS_NAME_THEME_DAY : LibrarySettingsManager.SETTINGS_NAME_THEME_NIGHT;
            int theme = settingsManager.get(themeKey);

            // The DayWallpaper theme uses a drawable, and every other theme value indexes the
            // readPageBack color array, so theme must lie within that array's bounds.
            if (ReadFragment.ReadTheme.fromInt(theme) == ReadFragment.ReadTheme.DayWallpaper)
                setBackgroundResource(R.drawable.theme_wallpaper);
            else {
                int[] colors = getResources().getIntArray(R.array.readPageBack);
                setBackgroundColor(colors[theme]);
            }
        }
    }
}
