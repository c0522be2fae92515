/*
 * Numeric setting stepped by item buttons: refresh loads the stored float under m_settingsKey and
 * clamps it. Each item click moves the value one step up or down within [m_valueMin, m_valueMax]
 * and saves the result. The range and step come from XML attributes and default to 0, 1 and 1.
 */
package com.torbetia.alexandrov.library.widget.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;

public class PickerControl extends MultiControl {

    protected float m_value;
    protected float m_valueMin;
    protected float m_valueMax;
    protected float m_valueStep;

    public PickerControl(Context context) {
        super(context);
    }

    public PickerControl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PickerControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        // Defaults for a control built without attributes; the same values are the fallbacks for
        // each attribute below.
        m_valueMin = 0;
        m_valueMax = 1;
        m_valueStep = 1;
        m_value = 0;

        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.PickerControl, 0, 0);
            m_valueMin = attributes.getFloat(R.styleable.PickerControl_valueMin, 0);
            m_valueMax = attributes.getFloat(R.styleable.PickerControl_valueMax, 1);
            m_valueStep = attributes.getFloat(R.styleable.PickerControl_valueStep, 1);
            attributes.recycle();
        }
    }

    public void refresh() {
        // A missing setting reads as 0.0 and is then clamped, so with a minimum of 2 the value
        // starts at 2.
        float value = LibraryApplication.getInstance().getSettingsManager().get(m_settingsKey, 0.0f);
        m_value = boundValue(value);

        super.refresh();
    }

    @Override
    protected void onClickItem(int itemValue) {
        float value = m_value;
        // Items tagged above 0 step up; a tag of 0 or any negative tag steps down.
        if (itemValue > 0) {
            value += m_valueStep;
        } else {
            value -= m_valueStep;
        }

        value = boundValue(value);

        // Saves only if the clamped result moved, by a step or by less up to a bound; at a bound
        // the click does nothing. With step 0.5 at max 2, a "+" gives 2 again and is ignored.
        if (m_value != value) {
            m_value = value;
            // Saved as a float, the same type that refresh reads back with its 0.0f default.
            LibraryApplication.getInstance().getSettingsManager().set(m_settingsKey, m_value);
        }

    }

    protected float boundValue(float value) {
        // Clamps into the range: with bounds 0 and 1, -0.5 gives 0, 1.5 gives 1 and 0.3 is kept.
        if (value < m_valueMin) {
            value = m_valueMin;
        } else if (value > m_valueMax) {
            value = m_valueMax;
        }
        return value;
    }

}
