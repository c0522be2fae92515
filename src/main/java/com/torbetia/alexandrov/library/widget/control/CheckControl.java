/*
 * Shows one boolean setting as a check box: refresh loads the stored value into m_set and picks
 * the icon, and each click flips m_set, writes it back under m_settingsKey and redraws the icon.
 * isSet reports m_set as it was last loaded or toggled.
 */
package com.torbetia.alexandrov.library.widget.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;

public class CheckControl extends StateSingleControl {

    /**
     * Cached copy of the stored flag. It has no initializer because refresh already sets it from
     * inside the super constructor, and an initializer would run after that and reset it.
     */
    private boolean m_set;

    public CheckControl(Context context) {
        super(context);
    }

    public CheckControl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CheckControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
    }

    @Override
    public void refresh() {
        LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();
        // A missing setting reads as false, so a new key starts unchecked.
        m_set = settingsManager.get(m_settingsKey, false);
        setState(m_set);
        super.refresh();
    }

    @Override
    protected void setState(boolean on) {
        super.setState(on);
        setImage(on ? R.drawable.ic_check_box_black_24px : R.drawable.ic_check_box_outline_blank_black_24px);
    }

    @Override
    protected void onClick() {
        // Toggles from the cached value rather than rereading the store, so the saved value is the
        // opposite of what was last loaded or clicked.
        m_set = !m_set;
        LibraryApplication.getInstance().getSettingsManager().set(m_settingsKey, m_set);
        setState(m_set);
        super.onClick();
    }

    public boolean isSet() {
        return m_set;
    }
}
