package com.torbetia.alexandrov.library.widget.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Item of a MultiControl with a selected state. Constructors call init, which inflates the item
 * layout through inflateView; the children overlap, so a selected mark can take the text's place.
 */
public abstract class StateControlItem extends FrameLayout {

    protected int m_foreColor;

    public StateControlItem(Context context) {
        super(context);
        init(context, null);
    }

    public StateControlItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StateControlItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StateControlItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        inflateView(context, attrs);
    }

    protected abstract View inflateView(Context context, AttributeSet attrs);

    public void setForeColor(int color) {
        m_foreColor = color;
    }

    public void select(boolean select) {
        setSelected(select);
    }
}
