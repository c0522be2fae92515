/*
 * A single button with an on/off flag that tints its icon with the on colour while on and with the
 * inherited foreground colour while off. Subclasses flip the flag through setState, which always
 * re-runs refresh so the tint follows at once.
 */
package com.torbetia.alexandrov.library.widgets.Controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.torbetia.alexandrov.library.R;

public abstract class StateSingleControl extends SingleControl
{
    protected int       m_foreColorOn;  // Цвет действующей кнопки
    /**
     * Starts false in init, so a new control draws with m_foreColor until setState(true).
     */
    protected boolean   m_on;           // Состояние кнопки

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
    protected void init(Context context, AttributeSet attrs)
    {
        super.init(context, attrs);

        // Установим параметры
        m_on = false;
        // Without attrs the on color is the attribute's default too.
        m_foreColorOn = ContextCompat.getColor(context, R.color.textColor);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StateSingleControl, 0, 0);
            m_foreColorOn = a.getColor(R.styleable.StateSingleControl_foreColorOn, ContextCompat.getColor(context, R.color.textColor));
            a.recycle();
        }
    }

    // Обновление элементов управления
    @Override
    protected void refresh()
    {
        // Runs after the base refresh, so the icon tint set here is the last one applied.
        super.refresh();

        // Закрасим значек
        ivImage.setColorFilter(m_on ? m_foreColorOn : m_foreColor, PorterDuff.Mode.SRC_IN);
    }

    // Получить ключ настроек
    public String getSettingsKey() {
        return m_settingsKey;
    }

    // Задать состояние
    protected void setState(boolean on)
    {
        // The flag is stored before refresh because refresh reads m_on to pick the colour.
        m_on = on;
        refresh();
    }
}
