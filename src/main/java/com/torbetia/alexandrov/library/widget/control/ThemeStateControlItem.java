/*
 * A selectable item that previews a reading theme. The integer in its view tag is an index into
 * the readPageFore and readPageBack colour arrays. init colours the label and the selection mark
 * with the theme's foreground colour, and each layout pass builds a rounded background filled with
 * the theme's background colour and outlined in its foreground colour. select shows either the
 * label or the selection mark.
 */
package com.torbetia.alexandrov.library.widget.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbetia.alexandrov.library.R;

public class ThemeStateControlItem extends StateControlItem {
  private TextView tvText;
  private ImageView ivSelected;

  public ThemeStateControlItem(Context context) {
    super(context);
  }
  public ThemeStateControlItem(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }
  public ThemeStateControlItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public ThemeStateControlItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  protected void init(Context context, AttributeSet attrs) {
    super.init(context, attrs);

    tvText = findViewById(R.id.tv_text);
    ivSelected = findViewById(R.id.iv_selected);

    // The tag must already hold a number when init runs; a tag of "2", for example, picks the
    // third entry of each array.
    final int themeIndex = getThemeIndex();
    final int[] foreColors = getResources().getIntArray(R.array.readPageFore);
    final int foreColor = foreColors[themeIndex];
    tvText.setTextColor(foreColor);
    ivSelected.setColorFilter(foreColor, PorterDuff.Mode.SRC_IN);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // The background is rebuilt on every layout pass, even when changed is false.
    createBackground();
  }

  @Override
  protected View inflateView(Context context, AttributeSet attrs) {
    return inflate(context, R.layout.item_control_state_theme, this);
  }

  @Override
  public void select(boolean select) {
    super.select(select);
    // INVISIBLE keeps the hidden view's space, so switching selection does not change the item's
    // layout.
    if(select) {
      tvText.setVisibility(View.INVISIBLE);
      ivSelected.setVisibility(View.VISIBLE);
    }
    else {
      tvText.setVisibility(View.VISIBLE);
      ivSelected.setVisibility(View.INVISIBLE);
    }
  }

  private void createBackground() {
    final float radius = getResources().getDimension(R.dimen.control_button_radius);
    final float border = getResources().getDimension(R.dimen.control_button_border);
    final int themeIndex = getThemeIndex();

    // Eight radii give x and y for each of the four corners; the null inset makes the shape solid,
    // with no hole.
    final RoundRectShape shape = new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null);
    final int[] backColors = getResources().getIntArray(R.array.readPageBack);

    final ShapeDrawable shapeDrawableFill = new ShapeDrawable(shape);
    shapeDrawableFill.getPaint().setColor(backColors[themeIndex]);
    final int[] foreColors = getResources().getIntArray(R.array.readPageFore);
    final ShapeDrawable shapeDrawableStroke = new ShapeDrawable(shape);
    final Paint paint = shapeDrawableStroke.getPaint();
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(foreColors[themeIndex]);
    // The stroke is centred on the shape's edge at the control_button_border width.
    paint.setStrokeWidth(border);
    paint.setAntiAlias(true);
    // The layers are drawn in array order: fill first, then the outline on top.
    final Drawable[] drawables = {shapeDrawableFill, shapeDrawableStroke};

    final LayerDrawable layerDrawable = new LayerDrawable(drawables);

    setBackground(layerDrawable);
  }

  private int getThemeIndex() {
    // A missing tag makes toString throw, and non-numeric text makes parseInt throw.
    return Integer.parseInt(getTag().toString());
  }
}
