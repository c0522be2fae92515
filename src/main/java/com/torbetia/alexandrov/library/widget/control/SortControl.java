/*
 * A radio-style entry for one sort criterion. Its SortType comes from the sortType attribute,
 * defaulting to no, and when the layout gives it no text, a label for that type is filled in.
 * check(sortType) turns it on only when the given type equals its own. Each state change swaps the
 * image between the checked and unchecked radio icons.
 */
package com.torbetia.alexandrov.library.widget.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.SortType;

public class SortControl extends StateSingleControl {
  /**
   * Set only in init; it stays SortType.no when the control has no attributes.
   */
  private SortType m_sortType;

  public SortControl(Context context) {
    super(context);
  }
  public SortControl(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }
  public SortControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public SortControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  protected void init(Context context, AttributeSet attrs) {
    super.init(context, attrs);
    m_sortType = SortType.no;
    if(attrs != null) {
      final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SortControl, 0, 0);

      final int sortType = a.getInteger(R.styleable.SortControl_sortType, SortType.no.toInt());
      m_sortType = SortType.fromInt(sortType);

      // Text already set in the layout wins; only an empty label gets the default for its type.
      String text = tvText.getText().toString();
      if(text.isEmpty()) {
        switch (m_sortType) {
          case Date:
            text = context.getString(R.string.menu_sort_date);
            break;
          case Title:
            text = context.getString(R.string.menu_sort_title);
            break;
          case Author:
            text = context.getString(R.string.menu_sort_author);
            break;
          case Cycle:
            text = context.getString(R.string.menu_sort_cycle);
            break;
          case Downloading:
            text = context.getString(R.string.menu_sort_downloading);
            break;
          case Opening:
            text = context.getString(R.string.menu_sort_opening);
            break;
          // SortType.no and any type not listed keep the empty text, which is written back
          // unchanged.
          default:
            break;
        }
        tvText.setText(text);
      }

      a.recycle();
    }
  }

  @Override
  protected void setState(boolean on) {
    super.setState(on);
    // The tint from super.setState's update stays on the ImageView, so the new icon is coloured
    // too.
    setImage(on ? R.drawable.ic_radio_button_checked_black_24px : R.drawable.ic_radio_button_unchecked_black_24px);
  }

  public SortType getSortType() {
    return m_sortType;
  }

  /**
   * With m_sortType Title, check(Title) turns the control on and check(Date) turns it off, so
   * calling check with one type on each control of a group leaves only the matching ones on.
   */
  public void check(SortType sortType) {
    setState(m_sortType == sortType);
  }
}
