/*
 * A group of item views bound to one integer setting, in which each item stands for some bits of
 * the value and a click toggles them under a selection rule. refresh reads the setting and keeps
 * its masked bits only when the bits outside the mask equal m_valueId. onClickItem writes a
 * changed value back with m_valueId ORed in, restyles the items and notifies the listener.
 * Subclasses decide which items look selected through isItemSelected, and updateItems applies that
 * to StateControlItem, TextView or ImageView children.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;

public abstract class StateMultiControl extends MultiControl {
  /**
   * onStateChanged fires when a click changes the value, onClick when the click leaves it as it
   * was.
   */
  public interface IFlagsMultiControlListener {
    /* Изменение состояния кнопок */
    void onStateChanged(StateMultiControl control, int flags);
    /* Нажатие на кнопку */
    void onClick(StateMultiControl control, int flags);
  }

  public enum SelectionType {
    // Любое количество
    Any(0),
    // Ни одной
    NoOne(1),
    // Одна обязательно
    Single(2),
    // Как минимум одна
    NotEmpty(3),
    // Одна или ни одной
    SingleOrEmpty(4);

    private int m_id;
    SelectionType(int id) {
      m_id = id;
    }

    public int toInt() {
      return m_id;
    }

    /**
     * Linear scan over the five constants, matching on the stored id.
     */
    public static SelectionType fromInt(int id) {
      for (SelectionType st : SelectionType.values()) {
        if(st.m_id == id)
          return st;
      }
      // Unknown ids give null; init then keeps Any.
      return null;
    }
  }

  protected IFlagsMultiControlListener m_listener;
  protected int m_foreColorSelected;
  protected SelectionType m_selectionType;
  /**
   * Current bits inside the mask; 0 when the stored setting carries a different valueId.
   */
  protected int m_value;
  // Маска значений
  protected int m_valueMask;
  // Значение битов вне маски
  protected int m_valueId;

  public StateMultiControl(Context context) {
    super(context);
  }
  public StateMultiControl(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }
  public StateMultiControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public StateMultiControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public void setListener(IFlagsMultiControlListener listener) {
    m_listener = listener;
  }

  @Override
  protected void init(Context context, AttributeSet attrs) {
    super.init(context, attrs);
    // Without attributes the whole int is the value and no id bits are added.
    m_valueMask = -1;
    m_valueId = 0;
    m_listener = null;

    if(attrs != null) {
      final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StateMultiControl, 0, 0);

      final int selectionType = a.getInteger(R.styleable.StateMultiControl_selectionType, SelectionType.Any.toInt());
      m_selectionType = SelectionType.fromInt(selectionType);

      m_valueMask = a.getInteger(R.styleable.StateMultiControl_valueMask, -1);
      m_valueId = a.getInteger(R.styleable.StateMultiControl_valueId, 0);
      m_foreColorSelected = a.getColor(R.styleable.StateMultiControl_foreColorSelected, ContextCompat.getColor(context, R.color.textColor));

      a.recycle();
    }
    // A control made in code, or given an unknown type, selects as Any, the attribute's default.
    if(m_selectionType == null)
      m_selectionType = SelectionType.Any;
  }

  @Override
  public void refresh() {
    // With mask 0x0F and id 0x10, the setting 0x13 gives 0x13 & ~0x0F = 0x10, which matches, so
    // m_value = 0x03; the setting 0x23 gives 0.
    final int settingValue = LibraryApplication.getInstance().getSettingsManager().get(m_settingsKey);
    if((settingValue & ~m_valueMask) == m_valueId)
      m_value = settingValue & m_valueMask;
    else
      m_value = 0;

    super.refresh();
  }

  @Override
  public void update() {
    super.update();
    updateItems();
  }

  @Override
  protected void onClickItem(int itemValue) {
    // Any keeps this plain XOR toggle of the clicked item's bits.
    int newValue = m_value ^ itemValue;
    // NotEmpty: clicking the only selected item would clear it, so it stays. SingleOrEmpty: with
    // value 0b01, clicking 0b10 gives XOR 0b11, which becomes 0b10, while clicking 0b01 again
    // gives 0.
    switch (m_selectionType) {
      case NoOne:
        newValue = 0;
        break;
      case Single:
        newValue = itemValue;
        break;
      case NotEmpty:
        if(newValue == 0)
          newValue = itemValue;
        break;
      case SingleOrEmpty:
        if(newValue != 0)
          newValue = itemValue;
        break;
      default:
        break;
    }
    if(m_value != newValue) {
      m_value = newValue;
      // The id bits are ORed back in so that a later refresh recognises the setting as this
      // control's.
      LibraryApplication.getInstance().getSettingsManager().set(m_settingsKey, m_value | m_valueId);
      updateItems();
      if(m_listener != null)
        m_listener.onStateChanged(this, m_value);
    }
    else {
      // Reached when the rule leaves the value unchanged, e.g. re-clicking the selected item under
      // Single, or any click under NoOne.
      if(m_listener != null)
        m_listener.onClick(this, m_value);
    }
  }

  abstract protected boolean isItemSelected(int itemValue);

  protected void updateItems() {
    // Views of any other type are left as they are.
    for (View view : m_items) {
      final int itemValue = getItemValue(view);
      final boolean itemSelected = isItemSelected(itemValue);
      if(view instanceof StateControlItem) {
        final StateControlItem item = (StateControlItem)view;
        item.select(itemSelected);
      }
      else if(view instanceof TextView) {
        final TextView tv = (TextView)view;
        tv.setTextColor(itemSelected ? m_foreColorSelected : m_foreColor);
      }
      else if(view instanceof ImageView) {
        final ImageView iv = (ImageView)view;
        iv.setColorFilter(itemSelected ? m_foreColorSelected : m_foreColor, PorterDuff.Mode.SRC_IN);
      }
    }
  }
}
