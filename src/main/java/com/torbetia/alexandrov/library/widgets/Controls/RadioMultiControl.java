/*
 * A multi-item control where m_value names one item: an item is selected only when the integer in
 * its tag equals m_value, and init sets the selection type to Single after the base init.
 */
package com.torbetia.alexandrov.library.widgets.Controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class RadioMultiControl extends StateMultiControl {
    public RadioMultiControl(Context context) {super(context);}

    public RadioMultiControl(Context context, @Nullable AttributeSet attrs) {super(context, attrs);}

    public RadioMultiControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {super(context, attrs, defStyleAttr);}

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RadioMultiControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {super(context, attrs, defStyleAttr, defStyleRes);}

    @Override protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        m_selectionType=SelectionType.Single;
    }

    @Override protected boolean isItemSelected(View view) {
        final int flag=Integer.parseInt(view.getTag().toString());
        // Exact match, unlike the bit test in CheckMultiControl: with m_value 2, only the item
        // tagged 2 is selected and one tagged 3 is not.
        return flag==m_value;
    }
}
