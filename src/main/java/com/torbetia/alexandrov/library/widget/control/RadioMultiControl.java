/*
 * Multi-item control where one item is selected at a time: an item is selected only when its value
 * equals m_value exactly.
 */
package com.torbetia.alexandrov.library.widget.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class RadioMultiControl extends  StateMultiControl {
    public RadioMultiControl(Context context) {
        super(context);
    }

    public RadioMultiControl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioMultiControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RadioMultiControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        // Set after super.init but still before the first refresh, because the base constructor
        // calls refresh only after init returns.
        m_selectionType = StateMultiControl.SelectionType.Single;
    }

    @Override
    protected boolean isItemSelected(int itemValue){
        // Unlike the bit test in CheckMultiControl, m_value 5 selects only item 5, not items 1 or
        // 4.
        return (itemValue == m_value);
    }

}
