/*
 * A numeric stepper: items tagged with a direction raise or lower a float by m_valueStep, and the
 * result is clamped to m_valueMin..m_valueMax and saved under m_settingsKey. init sets the range
 * from XML, with defaults 0, 1 and step 1, and loads the stored value, also clamped.
 */
package com.torbetia.alexandrov.library.widgets.Controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;

public class PickerControl extends MultiControl {
    protected float m_valueMin;
    protected float m_valueMax;
    protected float m_valueStep;
    protected float m_value;

    public PickerControl(Context context) {super(context);}

    public PickerControl(Context context, @Nullable AttributeSet attrs) {super(context, attrs);}

    public PickerControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {super(context, attrs, defStyleAttr);}

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PickerControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {super(context, attrs, defStyleAttr, defStyleRes);}

    @Override protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        // Defaults for when attrs is null; the XML branch below falls back to the same values.
        m_valueMin=0;
        m_valueMax=1;
        m_valueStep=1;
        m_value=0;

        if(attrs!=null){
            TypedArray attributes=context.obtainStyledAttributes(attrs, R.styleable.PickerControl, 0, 0);
            m_valueMin=attributes.getFloat(R.styleable.PickerControl_valueMin, 0);
            m_valueMax=attributes.getFloat(R.styleable.PickerControl_valueMax, 1);
            m_valueStep=attributes.getFloat(R.styleable.PickerControl_valueStep, 1);
            attributes.recycle();
        }

        final float value= LibraryApplication.getInstance().getSettingsManager().get(m_settingsKey, 0f);
        // Clamped so a stored value outside a changed range is brought back in, e.g. 5 with a
        // maximum of 1 becomes 1; the clamped value is not written back here.
        m_value=boundValue(value);
    }

    @Override protected void onClickItem(View view) {
        final int direction=Integer.parseInt(view.getTag().toString());
        float value=m_value;
        if(direction>0){
            // Example: at 3 with step 0.5, + gives 3.5 and - gives 2.5, before clamping.
            value+=m_valueStep;
        }else{
            value-=m_valueStep;
        }
        value=boundValue(value);
        // Saves only when the clamped value actually moved. For example, with a maximum of 10 and
        // a step of 1, pressing + at 10 clamps back to 10, so nothing is stored.
        if(m_value!=value){
            m_value=value;
            LibraryApplication.getInstance().getSettingsManager().set(m_settingsKey, m_value);
        }
    }

    protected float boundValue(float value) {
        // Clamps only and does not snap to step multiples, so a loaded 0.3 with step 1 stays 0.3.
        if(value<m_valueMin){
            value=m_valueMin;
        }else if(value>m_valueMax){
            value=m_valueMax;
        }
        return value;
    }
}
