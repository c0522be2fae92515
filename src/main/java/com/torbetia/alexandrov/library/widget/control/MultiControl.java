/*
 * Turns the children of the inflated layout, apart from the tv_text label, into clickable items.
 * On a click, the item's tag is parsed as an integer and passed to onClickItem, so subclasses act
 * on values rather than on views. Text items get the label's typeface, and setForeColor also
 * reaches the items that are StateControlItem instances.
 */
package com.torbetia.alexandrov.library.widget.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.torbetia.alexandrov.library.R;

import java.util.ArrayList;

public abstract class MultiControl extends Control {

    protected ArrayList<View> m_items;

    public MultiControl(Context context) {
        super(context);
    }

    public MultiControl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MultiControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        // Created here rather than by an initializer, because init runs from the base constructor.
        m_items = new ArrayList<>();

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickItem(getItemValue(v));
            }
        };

        // Only direct children are scanned, so items must sit at the top level of the inflated
        // layout.
        for (int cnt = 0; cnt < getChildCount(); ++cnt) {
            View view = getChildAt(cnt);
            if (view.getId() != R.id.tv_text) {
                if (view instanceof TextView) {
                    Typeface typeface = tvText.getTypeface();
                    ((TextView) view).setTypeface(typeface);
                }
                m_items.add(view);
                view.setOnClickListener(clickListener);
            }

        }
    }

    @Override
    public void setForeColor(int color) {
        for (View view : m_items) {
            if (view instanceof StateControlItem) {
                StateControlItem item = (StateControlItem) view;
                item.setForeColor(color);
            }
        }
        super.setForeColor(color);
    }

    protected int getItemValue(View view) {
        // Every item needs a tag holding an integer string, such as "-1" or "4"; a missing tag or
        // any other text makes this call throw.
        return Integer.parseInt(view.getTag().toString());
    }

    protected abstract void onClickItem(int itemValue);
}
