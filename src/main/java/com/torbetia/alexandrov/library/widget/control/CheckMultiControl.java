/*
 * Multi-item control whose selection is a bit mask: an item counts as selected when its value
 * shares any bit with m_value.
 */
package com.torbetia.alexandrov.library.widget.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class CheckMultiControl extends StateMultiControl {
    public CheckMultiControl(Context context) {
        super(context);
    }

    public CheckMultiControl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckMultiControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CheckMultiControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected boolean isItemSelected(int itemValue){
        // For example, m_value 5 (binary 101) selects items 1 and 4 but not item 2; an item of
        // value 0 is never selected.
        return (m_value & itemValue) != 0;
    }

}
