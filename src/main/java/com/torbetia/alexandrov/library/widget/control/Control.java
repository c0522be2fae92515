/*
 * Base of the settings controls: a LinearLayout that inflates a layout, styles its tv_text label
 * and reads the text, color, size and settings key from XML attributes. Each constructor runs init
 * and then refresh, and refresh leads to update; subclasses extend these to load their setting and
 * repaint. setForeColor stores a color and repaints through update.
 */
package com.torbetia.alexandrov.library.widget.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.manager.StyleManager;

public abstract class Control extends LinearLayout {

    protected TextView tvText;

    /**
     * Text color for the label and for subclass views; it stays 0 when the control is built
     * without attributes.
     */
    protected int m_foreColor;

    /**
     * Key of the setting that the subclass reads and writes. It is empty when the attribute is
     * missing and null when there are no attributes at all.
     */
    protected String m_settingsKey;

    public Control(Context context) {
        super(context);
        // init runs inside the base constructor, before subclass field initializers, so subclasses
        // must not give initial values to fields that init or refresh set.
        init(context, null);
        refresh();
    }

    public Control(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        refresh();
    }

    public Control(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
        refresh();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Control(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
        refresh();
    }

    protected void init(Context context, AttributeSet attrs) {
        inflateView(context, attrs);

        tvText = findViewById(R.id.tv_text);

        Typeface typeface = StyleManager.getInstance(context).getTypeface(StyleManager.FONT_ID_CONTROL);
        tvText.setTypeface(typeface);

        if (attrs != null) {

            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.Control, 0, 0);

            String text = attributes.getString(R.styleable.Control_android_text);
            if (text != null) {
                tvText.setText(text);
            }

            m_foreColor = attributes.getColor(R.styleable.Control_foreColor,
                    ContextCompat.getColor(context, R.color.textColor));

            float textSize = attributes.getDimension(R.styleable.Control_android_textSize, 0);
            // A missing attribute reads as 0, so the label keeps its layout size; only a size
            // above 1 pixel is applied.
            if (textSize > 1) {
                tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            m_settingsKey = attributes.getString(R.styleable.Control_settingsKey);
            if (m_settingsKey == null) {
                m_settingsKey = "";
            }

            attributes.recycle();

        }

    }

    public void refresh() {
        update();
    }

    protected void update() {
        tvText.setTextColor(m_foreColor);
    }

    /**
     * Inflates the layout named by the layoutId attribute into this view and returns null when
     * there is none; subclasses override it to use a fixed layout.
     */
    protected View inflateView(Context context, AttributeSet attrs) {
        View view = null;

        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.Control, 0, 0);
            int layoutId = attributes.getResourceId(R.styleable.Control_layoutId, 0);
            attributes.recycle();

            if (layoutId != 0)
                view = inflate(context, layoutId, this);
        }

        return view;
    }

    public void setForeColor(int color) {
        m_foreColor = color;
        update();
    }

}
