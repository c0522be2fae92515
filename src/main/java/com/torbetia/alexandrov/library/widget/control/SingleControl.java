/*
 * A clickable control whose layout holds an image; it passes every click to at most one listener
 * and tints the image with the foreground colour on each update. init makes the view its own click
 * listener, finds the image view and reads an optional imageSize attribute that fixes the image's
 * width and height in pixels. setImage then draws drawables into a bitmap of that size, or shows
 * them as they are when no size was set. Subclasses change what a click does by overriding the
 * no-argument onClick.
 */
package com.torbetia.alexandrov.library.widget.control;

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
  public interface ISingleControlListener {
    /* Отслеживание нажатий на кнопки управления */
    void onControlClick(SingleControl control);
  }

  /**
   * Receives onControlClick; while it is null, clicks do nothing. init sets it back to null.
   */
  protected ISingleControlListener m_listener;
  protected ImageView ivImage;
  /**
   * Image side in pixels, or -1 when imageSize was absent or not above one pixel; setImage only
   * draws into a bitmap when it is positive.
   */
  protected int m_imageSize;

  @Override
  public void onClick(View v) {
    // Sends the framework callback to the no-argument onClick so that subclasses can override it
    // without handling the View.
    onClick();
  }

  public SingleControl(Context context) {
    super(context);
  }
  public SingleControl(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }
  public SingleControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public SingleControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public void setListener(ISingleControlListener listener) {
    m_listener = listener;
  }

  @Override
  protected void init(Context context, AttributeSet attrs) {
    super.init(context, attrs);
    setOnClickListener(this);
    ivImage = findViewById(R.id.iv_image);
    m_listener = null;
    m_imageSize = -1;
    if(attrs != null) {
      final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SingleControl, 0, 0);

      final float imageSize = a.getDimension(R.styleable.SingleControl_imageSize, 0.0f);
      // The 0 default, and any value of one pixel or less, leaves the layout size alone; 23.6px,
      // for example, rounds to 24.
      if(imageSize > 1.0f) {
        m_imageSize = Math.round(imageSize);
        // The existing params object is changed in place, not replaced.
        final ViewGroup.LayoutParams params = ivImage.getLayoutParams();
        params.width = m_imageSize;
        params.height = m_imageSize;
      }

      a.recycle();
    }
  }

  @Override
  protected void update() {
    super.update();
    // SRC_IN keeps the image's alpha shape and fills it with m_foreColor.
    ivImage.setColorFilter(m_foreColor, PorterDuff.Mode.SRC_IN);
  }

  @Override
  protected View inflateView(Context context, AttributeSet attrs) {
    return inflate(context, R.layout.control_single, this);
  }

  protected void setImage(@DrawableRes int id) {
    final Drawable drawable = AppCompatResources.getDrawable(getContext(), id);
    // With a fixed size the drawable is drawn once into an m_imageSize square bitmap. The
    // ImageView's colour filter still tints that bitmap.
    if(m_imageSize > 0) {
      drawable.setBounds(0, 0, m_imageSize, m_imageSize);
      final Bitmap bitmap = Bitmap.createBitmap(m_imageSize, m_imageSize, Bitmap.Config.ARGB_8888);
      final Canvas canvas = new Canvas(bitmap);
      drawable.draw(canvas);
      ivImage.setImageBitmap(bitmap);
    }
    else
      ivImage.setImageDrawable(drawable);
  }

  /**
   * Default click action: pass this control to the listener, if there is one.
   */
  protected void onClick() {
    if(m_listener != null)
      m_listener.onControlClick(this);
  }
}
