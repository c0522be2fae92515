/*
 * Passes each constructor's arguments straight to SingleControl and adds nothing else, so a button
 * control is built and styled the same way as a single control.
 */
package com.torbetia.alexandrov.library.widget.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * Plain settings button: a click on the whole view reaches the listener set with setListener.
 */
public class ButtonControl extends SingleControl {

    public ButtonControl(Context context) {
        super(context);
    }

    public ButtonControl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument view constructor with defStyleRes exists only from Lollipop (API 21), so
     * on older devices callers must use the other constructors.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ButtonControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
