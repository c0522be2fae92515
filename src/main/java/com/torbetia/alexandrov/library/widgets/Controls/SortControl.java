/*
 * A sort option button that takes its SortType from the sortType XML attribute, fills in a default
 * caption for that type when the layout gives none, and shows a checked or unchecked radio icon. A
 * caller passes the current sort to check(); each control compares it with its own type and turns
 * on only on a match, through the base setState, which stores the flag and recolours the icon.
 */
package com.torbetia.alexandrov.library.widgets.Controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.SortType;

public class SortControl extends StateSingleControl
{
    /**
     * Stays SortType.no when the control is built without attrs, so check() then matches only
     * SortType.no.
     */
    private SortType    m_sortType; // Тип сортировки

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
    protected void init(Context context, AttributeSet attrs)
    {
        super.init(context, attrs);

        // Установим параметры
        m_sortType = SortType.no;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SortControl, 0, 0);
            // A missing attribute falls back to SortType.no, passed in its int form as the
            // default.
            m_sortType = SortType.fromInt(a.getInteger(R.styleable.SortControl_sortType, SortType.no.toInt()));

            // Задаим заголовок
            String text = tvText.getText().toString();
            // A caption set in the layout wins and only an empty one is replaced; a type with no
            // case here, such as no, leaves the text empty.
            if (text.isEmpty()) {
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
                }

                tvText.setText(text);
            }

            a.recycle();
        }
    }

    @Override
    protected void setState(boolean on)
    {
        super.setState(on);

        // Покажем картинку
        setImage(on ? R.drawable.ic_radio_button_checked_black_24px : R.drawable.ic_radio_button_unchecked_black_24px);
    }

    public SortType getSortType() {
        return m_sortType;
    }

    // Пометить вход как выбранный
    public void check(SortType sortType)
    {
        // Example: a Title control gets check(Title) and turns on, then check(Date) and turns off,
        // its icon following through setState.
        setState(m_sortType == sortType);
    }
}
