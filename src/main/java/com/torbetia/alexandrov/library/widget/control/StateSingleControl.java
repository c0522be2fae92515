/*
 * Adds an on/off state to a single clickable control. setState stores the flag and calls update
 * again, which tints the image with foreColorOn when on and with the normal foreground colour when
 * off. init starts the state off, and the on colour comes from the foreColorOn attribute,
 * defaulting to the app's text colour.
 */
package com.torbetia.alexandrov.library.widget.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.torbetia.alexandrov.library.R;

abstract public class StateSingleControl extends SingleControl {
  protected boolean m_on;
  /**
   * Keeps Java's default of 0 when the control has no attributes.
   */
  protected int m_foreColorOn;

  public StateSingleControl(Context context) {
    super(context);
  }
  public StateSingleControl(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }
  public StateSingleControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public StateSingleControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  protected void init(Context context, AttributeSet attrs) {
    super.init(context, attrs);
    m_on = false;
    if(attrs != null) {
      final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StateSingleControl, 0, 0);

      m_foreColorOn = a.getColor(R.styleable.StateSingleControl_foreColorOn, ContextCompat.getColor(context, R.color.textColor));

      a.recycle();
    }
  }

  @Override
  protected void update() {
    super.update();
    // Runs after super.update, so this tint replaces the one SingleControl just set.
    ivImage.setColorFilter(m_on ? m_foreColorOn : m_foreColor, PorterDuff.Mode.SRC_IN);
  }

  public String getSettingsKey() {
    return m_settingsKey;
  }

  /**
   * Subclasses that override this call it first and then do their own work, as SortControl does.
   */
  protected void setState(boolean on) {
    m_on = on;
    update();
  }
}
