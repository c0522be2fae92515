/*
 * Base for controls with one clickable area and an icon: the view registers itself as its own
 * click listener and forwards clicks to the overridable onClick(), which by default notifies the
 * optional ISingleControlListener. init finds the icon and can fix its size from XML; refresh
 * tints the icon with m_foreColor, and setImage either draws a drawable into a bitmap of that
 * fixed size or shows it as is.
 */
package com.torbetia.alexandrov.library.widgets.Controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torbetia.alexandrov.library.R;

public abstract class SingleControl extends Control implements View.OnClickListener {
    protected ImageView ivImage;

    /** Optional listener, notified when the control is clicked. */
    public interface ISingleControlListener {
        void onControlClick(SingleControl control);
    }

    protected ISingleControlListener m_listener;

    /**
     * Icon side in pixels; -1 means no fixed size, so setImage uses the drawable directly.
     */
    protected int m_imageSize;

    public SingleControl(Context context) {super(context);}

    public SingleControl(Context context, @Nullable AttributeSet attrs) {super(context, attrs);}

    public SingleControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {super(context, attrs, defStyleAttr);}

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SingleControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {super(context, attrs, defStyleAttr, defStyleRes);}

    @Override public void onClick(View v) {
        onClick();
    }

    public void setListener(ISingleControlListener listener) {m_listener=listener;}


    @Override protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        setOnClickListener(this);

        ivImage=findViewById(R.id.iv_image);
        m_listener=null;
        // init runs during construction, so these assignments give the starting state; setListener
        // can only be called afterwards.
        m_imageSize=-1;

        if(attrs!=null){
            TypedArray attributes=context.obtainStyledAttributes(attrs, R.styleable.SingleControl, 0, 0);
            float imageSize=attributes.getDimension(R.styleable.SingleControl_imageSize, 0f);
            // Sizes of 1 px or less, including the 0 default, keep the layout's size; e.g. 36.4 px
            // rounds to 36 and both icon layout dimensions become 36.
            if(imageSize>1){
                m_imageSize=Math.round(imageSize);
                ViewGroup.LayoutParams layoutParams=ivImage.getLayoutParams();
                layoutParams.width=m_imageSize;
                layoutParams.height=m_imageSize;
            }
            attributes.recycle();
        }
    }

    @Override protected void refresh() {
        super.refresh();
        // SRC_IN keeps the icon's alpha shape but replaces its colours with m_foreColor.
        ivImage.setColorFilter(m_foreColor, PorterDuff.Mode.SRC_IN);
    }

    @Override protected View inflateView(Context context, AttributeSet attrs) {
        return inflate(context, R.layout.control_single, this);
    }

    protected void setImage(@DrawableRes int resource) {
        final Drawable drawable= AppCompatResources.getDrawable(getContext(), resource);
        if(m_imageSize>0){
            // Drawn into an ARGB bitmap m_imageSize pixels square, so the drawable is rendered at
            // exactly that size.
            drawable.setBounds(0, 0, m_imageSize, m_imageSize);
            final Bitmap bitmap=Bitmap.createBitmap(m_imageSize, m_imageSize, Bitmap.Config.ARGB_8888);
            final Canvas canvas=new Canvas(bitmap);
            drawable.draw(canvas);
            ivImage.setImageBitmap(bitmap);
        }else{
            ivImage.setImageDrawable(drawable);
        }
    }

    protected void onClick() {
        if(m_listener!=null) m_listener.onControlClick(this);
    }
}
