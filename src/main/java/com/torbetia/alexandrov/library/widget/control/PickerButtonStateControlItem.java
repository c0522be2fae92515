/*
 * Plus or minus button for a picker, drawn as text inside a rounded outline. Its tag decides the
 * sign. The text and outline colors come from the readToolbarFore array, indexed by the theme
 * setting chosen for the current lighting theme. The outline is rebuilt on each layout pass and on
 * each setForeColor call.
 */
package com.torbetia.alexandrov.library.widget.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.fragments.read.ReadFragment;

public class PickerButtonStateControlItem extends StateControlItem {

    private TextView tvText;

    public PickerButtonStateControlItem(Context context) {
        super(context);
    }

    public PickerButtonStateControlItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerButtonStateControlItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PickerButtonStateControlItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        tvText = findViewById(R.id.tv_text);

        // The tag must hold an integer string. Any value above 0 shows "+", and 0 or below shows
        // "-", the same split that PickerControl.onClickItem uses for stepping up or down.
        int direction = Integer.parseInt(getTag().toString());
        tvText.setText(direction > 0 ? "+" : "-");

        int themeIndex = getThemeIndex();
        int[] colors = getResources().getIntArray(R.array.readToolbarFore);
        // The stored theme index must lie inside the bounds of readToolbarFore, or this lookup
        // throws.
        int color = colors[themeIndex];
        tvText.setTextColor(color);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        createBackground();
    }

    @Override
    protected View inflateView(Context context, AttributeSet attrs) {
        return inflate(context, R.layout.item_control_button, this);
    }

    @Override
    public void setForeColor(int color) {
        super.setForeColor(color);
        // The text takes the given color, while createBackground still takes the outline color
        // from the theme array.
        tvText.setTextColor(color);
        createBackground();
    }

    private void createBackground() {
        float radius = getResources().getDimension(R.dimen.control_button_radius);
        float width = getResources().getDimension(R.dimen.control_button_border);

        // Eight radii give both corner axes for all four corners, and the null inset makes a plain
        // outline with no inner shape.
        RoundRectShape roundRect = new RoundRectShape(new float[]{
                radius, radius, radius, radius, radius, radius, radius, radius}, null, null);

        int themeIndex = getThemeIndex();
        int[] colors = getResources().getIntArray(R.array.readToolbarFore);

        ShapeDrawable shapeDrawableStroke = new ShapeDrawable(roundRect);

        Paint paint = shapeDrawableStroke.getPaint();
        // STROKE draws only the border of the shape, at the control_button_border width, and
        // leaves the inside clear.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(colors[themeIndex]);
        paint.setStrokeWidth(width);
        paint.setAntiAlias(true);

        setBackground(shapeDrawableStroke);
    }

    private int getThemeIndex() {
        LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();
        // Reads the lighting_theme integer first and then the day or night theme setting; any
        // lighting theme other than Day uses the night key.
        ReadFragment.LightingTheme lightingTheme = ReadFragment.LightingTheme.fromInt(settingsManager.<Integer>get("lighting_theme"));
        return settingsManager.<Integer>get(
                lightingTheme == ReadFragment.LightingTheme.Day ? LibrarySettingsManager.SETTINGS_NAME_THEME_DAY : LibrarySettingsManager.SETTINGS_NAME_THEME_NIGHT);
    }

}
