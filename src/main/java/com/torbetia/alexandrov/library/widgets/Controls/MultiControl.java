/*
 * Base for controls made of several clickable items: after the layout is inflated, every direct
 * child except the tv_text label becomes an item, gets the label's typeface if it is a TextView,
 * and routes its clicks to the subclass's onClickItem. setForeColor passes the colour to
 * StateControlItem items before the base class stores it and refreshes.
 */
package com.torbetia.alexandrov.library.widgets.Controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.widget.control.StateControlItem;

import java.util.ArrayList;

public abstract class MultiControl extends Control {
    protected ArrayList<View> m_items;

    public MultiControl(Context context) {super(context);}

    public MultiControl(Context context, @Nullable AttributeSet attrs) {super(context, attrs);}

    public MultiControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {super(context, attrs, defStyleAttr);}

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MultiControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {super(context, attrs, defStyleAttr, defStyleRes);}

    @Override protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        m_items=new ArrayList<>();
        View.OnClickListener listener=new View.OnClickListener() {
            @Override public void onClick(View v) {
                onClickItem(v);
            }
        };
        // Only children already attached when init runs are seen, which are those added by the
        // inflated layout.
        for(int cnt=0; cnt<getChildCount(); cnt++){
            View view=getChildAt(cnt);
            if(view.getId()==R.id.tv_text) continue;

            if(view instanceof TextView){
                // tvText was styled in the base init, so every text item shares the control font.
                Typeface typeface=tvText.getTypeface();
                ((TextView)view).setTypeface(typeface);
            }

            m_items.add(view);
            view.setOnClickListener(listener);
        }
    }

    @Override public void setForeColor(@ColorInt int foreColor) {
        for(View view : m_items){
            if(view instanceof StateControlItem){
                StateControlItem item=(StateControlItem)view;
                item.setForeColor(foreColor);
            }
        }

        // The base call stores the colour and runs refresh, so the label is recoloured after the
        // items.
        super.setForeColor(foreColor);
    }

    protected abstract void onClickItem(View view);
}
