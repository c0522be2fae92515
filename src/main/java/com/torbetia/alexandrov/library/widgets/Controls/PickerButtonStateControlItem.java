/*
 * A plus or minus button used as a picker item: its tag holds a direction whose sign picks the
 * label, and its text and rounded outline take their colour from the readToolbarFore array at an
 * index chosen by the current lighting theme. The outline is rebuilt on every layout pass and on
 * each setForeColor call.
 */
package com.torbetia.alexandrov.library.widgets.Controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.widget.control.StateControlItem;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.fragments.read.ReadFragment;

public class PickerButtonStateControlItem extends StateControlItem {
    private TextView tvText;

    public PickerButtonStateControlItem(Context context) {super(context);}

    public PickerButtonStateControlItem(Context context, @Nullable AttributeSet attrs) {super(context, attrs);}

    public PickerButtonStateControlItem(Context context, @Nullable AttributeSet attrs,
                                        int defStyleAttr) {super(context, attrs, defStyleAttr);}

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PickerButtonStateControlItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {super(context, attrs, defStyleAttr, defStyleRes);}

    @Override protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        tvText=findViewById(R.id.tv_text);

        // The tag must parse as an integer; above 0 shows "+", while 0 or below shows "-",
        // matching the sign test in PickerControl.onClickItem.
        final int direction=Integer.parseInt(getTag().toString());
        tvText.setText(direction>0 ? "+" : "-");
        final int themeIndex=getThemeIndex();
        int[] colors=getResources().getIntArray(R.array.readToolbarFore);
        // The index must lie within the array, otherwise this throws
        // ArrayIndexOutOfBoundsException.
        final int color=colors[themeIndex];
        tvText.setTextColor(color);
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Rebuilt here so the outline follows the theme index current at each layout.
        createBackground();
    }

    @Override protected View inflateView(Context context, AttributeSet attrs) {
        return inflate(context, R.layout.item_control_button, this);
    }

    @Override public void setForeColor(@ColorInt int foreColor) {
        super.setForeColor(foreColor);
        // The label takes foreColor, while the rebuilt outline still uses the theme colour from
        // the array.
        tvText.setTextColor(foreColor);
        createBackground();
    }

    private void createBackground() {
        final float radius=getResources().getDimension(R.dimen.control_button_radius);
        final float width=getResources().getDimension(R.dimen.control_button_border);
        // Eight values give the x and y radius of each of the four corners; with no inset and no
        // inner radii the shape is a full rounded rectangle, and the STROKE paint draws only its
        // border.
        final RoundRectShape roundRect=new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius},
                                                                 null, null);

        final int themeIndex=getThemeIndex();
        int[] colors=getResources().getIntArray(R.array.readToolbarFore);
        final ShapeDrawable shapeDrawableStroke=new ShapeDrawable(roundRect);
        final Paint paint=shapeDrawableStroke.getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(colors[themeIndex]);
        paint.setStrokeWidth(width);
        paint.setAntiAlias(true);
        setBackground(shapeDrawableStroke);
    }

    private int getThemeIndex() {
        final LibrarySettingsManager settingsManager=LibraryApplication.getInstance().getSettingsManager();
        final ReadFragment.LightingTheme lightingTheme=ReadFragment.LightingTheme.fromInt((Integer)settingsManager.get("lighting_theme"));
        // The lighting_theme setting chooses which stored setting to read: Day reads the day theme
        // index and any other theme the night one, and that stored value is the array index used
        // by init and createBackground.
        return settingsManager.get(lightingTheme==ReadFragment.LightingTheme.Day ? LibrarySettingsManager.SETTINGS_NAME_THEME_DAY
                                                                                          : LibrarySettingsManager.SETTINGS_NAME_THEME_NIGHT);
    }
}
