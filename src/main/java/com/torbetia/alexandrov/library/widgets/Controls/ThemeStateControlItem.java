/*
 * One selectable item for choosing a reading theme, drawn in that theme's own colours. The item's
 * tag holds the theme index, which picks the text and tint colour from readPageFore and the fill
 * from readPageBack; the border also uses readPageFore. When selected, the item swaps its caption
 * for a check icon. Its rounded, bordered background is rebuilt on every layout pass.
 */
package com.torbetia.alexandrov.library.widgets.Controls;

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
import com.torbetia.alexandrov.library.widget.control.StateControlItem;

public class ThemeStateControlItem extends StateControlItem
{
    private TextView    tvText;     // Надпись
    private ImageView   ivSelected; // Иконка для отображеняи что это выбранный вид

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
    protected void init(Context context, AttributeSet attrs)
    {
        super.init(context, attrs);

        // Получим ссылки
        tvText = findViewById(R.id.tv_text);
        ivSelected = findViewById(R.id.iv_selected);

        // Настроим отображение
        int theme = getThemeIndex();
        // Tag "2", for example, takes entry 2 of readPageFore. The tag must be a number inside the
        // array's range, or parsing or indexing throws.
        int[] colors = getResources().getIntArray(R.array.readPageFore);
        int color = colors[theme];
        tvText.setTextColor(color);
        ivSelected.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Rebuilt after the base layout on each pass. The background drawable is fitted to the
        // view's bounds, so no sizes need to be passed in.
        super.onLayout(changed, left, top, right, bottom);

        // Инициализируем размеры
        createBackground();
    }

    /**
     * Passing this as root attaches the layout to the item, and tv_text and iv_selected must exist
     * in that layout for init.
     */
    @Override
    protected View inflateView(Context context, AttributeSet attrs)
    {
        // Раздуем лайаут
        return inflate(context, R.layout.item_control_state_theme, this);
    }

    @Override
    public void select(boolean value)
    {
        // INVISIBLE rather than GONE keeps both views' space, so the item does not change size
        // when toggled.
        super.select(value);

        // Покажем нужные картинки и надписи
        if (value) {
            tvText.setVisibility(INVISIBLE);
            ivSelected.setVisibility(VISIBLE);
        } else {
            tvText.setVisibility(VISIBLE);
            ivSelected.setVisibility(INVISIBLE);
        }
    }

    // Создадим фон кнопки
    private void createBackground()
    {
        // Получим настройки
        float radius = getResources().getDimension(R.dimen.control_button_radius);
        float border = getResources().getDimension(R.dimen.control_button_border);
        // Eight radii, an x and y pair per corner, round all four corners alike; the null inset
        // and inner radii give a solid shape.
        int theme = getThemeIndex();

        // Создадим форму скруглениям
        RoundRectShape rounded = new RoundRectShape(new float[] { radius, radius, radius, radius,
                radius, radius, radius, radius }, null, null);

        // Создадим заливку для фона
        int[] colors = getResources().getIntArray(R.array.readPageBack);
        ShapeDrawable backgroundFill = new ShapeDrawable(rounded);
        final Paint fillPaint = backgroundFill.getPaint();
        fillPaint.setColor(colors[theme]);

        // Создадим границу
        colors = getResources().getIntArray(R.array.readPageFore);
        // The same shape is reused as an anti-aliased outline, border pixels wide.
        ShapeDrawable backgroundStroke = new ShapeDrawable(rounded);
        final Paint strokePaint = backgroundStroke.getPaint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(colors[theme]);
        strokePaint.setStrokeWidth(border);
        strokePaint.setAntiAlias(true);

        // Сделаем двойной задний фон
        Drawable[] layers = new Drawable[2];
        layers[0] = backgroundFill;
        layers[1] = backgroundStroke;

        // Layers draw in array order, so the border sits on top of the fill.
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        setBackground(layerDrawable); // Установим задний фон
    }

    // Получим индекс темы из кнопки
    private int getThemeIndex() {
        // A null tag makes toString throw, and a non-numeric tag makes parseInt throw.
        return Integer.parseInt(getTag().toString());
    }
}
