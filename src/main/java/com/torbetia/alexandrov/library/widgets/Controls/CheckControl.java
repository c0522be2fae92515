/*
 * A single on/off control whose state is a boolean kept in the settings store under m_settingsKey.
 * init loads the stored value, or false when none is stored, and shows it; each click flips it,
 * saves it, redraws the check-box icon through setState and then hands on to super.onClick().
 */
package com.torbetia.alexandrov.library.widgets.Controls;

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
     * Mirror of the stored boolean; isSet returns it and onClick flips it.
     */
    private boolean m_set;

    public CheckControl(Context context) {super(context);}

    public CheckControl(Context context, @Nullable AttributeSet attrs) {super(context, attrs);}

    public CheckControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {super(context, attrs, defStyleAttr);}

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CheckControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {super(context, attrs, defStyleAttr, defStyleRes);}

    @Override protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        final LibrarySettingsManager settingsManager= LibraryApplication.getInstance().getSettingsManager();
        m_set = settingsManager.get(m_settingsKey, false);
        setState(m_set);
    }

    @Override protected void setState(boolean state) {
        super.setState(state);
        // Picks the filled or the empty check-box icon after the base class has recorded the
        // state.
        setImage(state ? R.drawable.ic_check_box_black_24px
                                : R.drawable.ic_check_box_outline_blank_black_24px);
    }

    @Override protected void onClick() {
        m_set=!m_set;
        final LibrarySettingsManager settingsManager= LibraryApplication.getInstance().getSettingsManager();
        // Saving before super.onClick() means anything run from it already reads the new value
        // from settings.
        settingsManager.set(m_settingsKey, m_set);
        setState(m_set);
        super.onClick();
    }

    public boolean isSet() {return m_set;}
}
