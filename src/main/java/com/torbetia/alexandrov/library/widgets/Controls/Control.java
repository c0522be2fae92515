/*
 * Base for the settings widgets: each constructor runs init and then refresh, so subclasses extend
 * init to find views and read XML attributes, and extend refresh to reapply m_foreColor. init
 * inflates the layout through the overridable inflateView, styles the label and reads the shared
 * text, colour, size and settings-key attributes. Because init runs inside the superclass
 * constructor, subclass field initializers would run afterwards and overwrite its work; the
 * subclasses here set their state inside init instead.
 */
package com.torbetia.alexandrov.library.widgets.Controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.ColorInt;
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

    protected int m_foreColor;

    /**
     * Key under which subclasses read and write their value; it is only assigned when attrs is
     * given, and an absent attribute becomes the empty string.
     */
    protected String m_settingsKey;

    public Control(Context context) {
        super(context);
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
        // Must come first: the findViewById calls here and in subclasses need the inflated
        // children.
        inflateView(context, attrs);

        tvText=findViewById(R.id.tv_text);
        Typeface typeface=StyleManager.getInstance(context).getTypeface(StyleManager.FONT_ID_CONTROL);
        tvText.setTypeface(typeface);

        if(attrs!=null){
            TypedArray attributes=context.obtainStyledAttributes(attrs, R.styleable.Control, 0, 0);

            String text=attributes.getString(R.styleable.Control_android_text);
            if(text!=null) tvText.setText(text);

            m_foreColor=attributes.getColor(R.styleable.Control_foreColor, ContextCompat.getColor(context, R.color.textColor));

            float textSize=attributes.getDimension(R.styleable.Control_android_textSize, 0);
            // Sizes of 1 px or less, including the 0 default for an absent attribute, keep the
            // layout's own text size.
            if(textSize>1) tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            m_settingsKey=attributes.getString(R.styleable.Control_settingsKey);
            if(m_settingsKey==null) m_settingsKey="";

            attributes.recycle();
        }
    }

    protected void refresh() {
        tvText.setTextColor(m_foreColor);
    }

    protected View inflateView(Context context, AttributeSet attrs) {
        View view=null;

        if(attrs!=null){
            TypedArray attributes=context.obtainStyledAttributes(attrs, R.styleable.Control, 0, 0);
            int layoutId=attributes.getResourceId(R.styleable.Control_layoutId, 0);
            attributes.recycle();
            // inflate attaches the layout under this view; with no attrs or no layoutId nothing is
            // inflated and null is returned.
            if(layoutId!=0) view=inflate(context, layoutId, this);
        }

        return view;
    }

    public void setForeColor(@ColorInt int foreColor) {
        m_foreColor=foreColor;
        refresh();
    }
}
