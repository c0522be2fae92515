/*
 * A navigation drawer entry that inflates its own contents into this LinearLayout. init picks a
 * vertical or horizontal item layout from android:orientation and fills the icon and label from
 * android:src and android:text. setNew then shows or hides a badge image. An item created without
 * attributes gets the horizontal layout, and nothing in it is filled in.
 */
package com.torbetia.alexandrov.library.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbetia.alexandrov.library.R;

public class DrawerItem extends LinearLayout {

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

    protected void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.DrawerItem, 0, 0);

            int orientation = styledAttributes.getInt(R.styleable.DrawerItem_android_orientation, 0);
            // Any other value, including the default 0 when the attribute is absent, gives the
            // horizontal layout.
            if (orientation == LinearLayout.VERTICAL)
                inflate(getContext(), R.layout.item_drawer_vertical, this);
            else
                inflate(getContext(), R.layout.item_drawer_horizontal, this);

            ImageView ivImage = findViewById(R.id.iv_image);
            TextView tvText = findViewById(R.id.tv_text);
            ivNew = findViewById(R.id.iv_new);

            String text = styledAttributes.getString(R.styleable.DrawerItem_android_text);
            if (text != null)
                tvText.setText(text);

            // A resource id of 0 means android:src was not given, so the image from the layout is
            // left in place.
            int src = styledAttributes.getResourceId(R.styleable.DrawerItem_android_src, 0);
            if (src != 0) {
                ivImage.setImageResource(src);
            }

            styledAttributes.recycle();
        } else {
            inflate(getContext(), R.layout.item_drawer_horizontal, this);
        }
    }

    public void setNew(boolean enabled) {
        // ivNew is looked up only when attributes were supplied, so an item built in code ignores
        // this call.
        if (ivNew != null) {
            ivNew.setVisibility(enabled ? VISIBLE : GONE);
        }
    }
}
