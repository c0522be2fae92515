/*
 * Drawer entry built by inflating one of two item layouts into this LinearLayout, picked by the
 * android:orientation attribute, then filling its icon and label from android:src and
 * android:text. The "new" marker view is kept in ivNew so that setNew can show or hide it later.
 * Every constructor funnels into init, which must run before setNew has any effect.
 */
package com.torbetia.alexandrov.library.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbetia.alexandrov.library.R;

public class DrawerItem extends LinearLayout {

    /**
     * Looked up only when attributes were supplied; it stays null for items created in code, so
     * setNew then does nothing.
     */
    ImageView ivNew;

    public DrawerItem(Context context) {
        super(context);
        init(context, null);
    }

    public DrawerItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DrawerItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DrawerItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    protected void init(Context context, @Nullable AttributeSet attrs) {
        if(attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs,
                    R.styleable.DrawerItem, 0, 0);
            // Only an explicit vertical orientation picks the vertical layout; a missing attribute
            // reads as 0 (horizontal) and falls to the horizontal one.
            if(attributes.getInt(R.styleable.DrawerItem_android_orientation, 0) == LinearLayout.VERTICAL)
                inflate(context, R.layout.item_drawer_vertical, this);
            else
                inflate(context, R.layout.item_drawer_horizontal, this);

            ImageView ivImage = findViewById(R.id.iv_image);
            TextView tvText = findViewById(R.id.tv_text);
            ivNew = findViewById(R.id.iv_new);

            String text = attributes.getString(R.styleable.DrawerItem_android_text);
            if (text != null)
                tvText.setText(text);

            // 0 means no src attribute was given, so the icon keeps whatever the inflated layout
            // set.
            int src = attributes.getResourceId(R.styleable.DrawerItem_android_src, 0);
            if (src != 0)
                ivImage.setImageResource(src);

            attributes.recycle();
        }
        else {
            inflate(context, R.layout.item_drawer_horizontal, this);
        }
    }

    public void setNew(boolean isNew) {
        if(ivNew != null)
            ivNew.setVisibility(isNew ? View.VISIBLE : View.GONE);

    }
}
