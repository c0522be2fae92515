/*
 * A multi-item control that treats m_value as a bit mask: an item counts as selected when the
 * integer in its tag shares a set bit with m_value.
 */
package com.torbetia.alexandrov.library.widgets.Controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class CheckMultiControl extends StateMultiControl {
    public CheckMultiControl(Context context) {super(context);}

    public CheckMultiControl(Context context, @Nullable AttributeSet attrs) {super(context, attrs);}

    public CheckMultiControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {super(context, attrs, defStyleAttr);}

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CheckMultiControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {super(context, attrs, defStyleAttr, defStyleRes);}

    @Override protected boolean isItemSelected(View view) {
        // The tag must hold a decimal integer or parseInt throws. Example: m_value 5 selects items
        // tagged 1 and 4 but not 2; an item tagged 0 is never selected.
        final int flag=Integer.parseInt(view.getTag().toString());
        return (m_value&flag)!=0;
    }
}
