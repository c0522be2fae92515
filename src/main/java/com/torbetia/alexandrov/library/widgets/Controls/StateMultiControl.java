/*
 * A row of selectable items whose selection is held as a bit mask in m_value, loaded from and
 * saved to the app settings under the inherited m_settingsKey. Each item's tag holds its value as
 * a decimal int. A click toggles that value in the mask and the SelectionType reshapes the result.
 * If the mask changed it is saved, every item is redrawn through refreshItems and the listener
 * gets onStateChanged; otherwise the listener gets onClick. Subclasses decide per item whether it
 * counts as selected.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.widget.control.StateControlItem;

public abstract class StateMultiControl extends MultiControl
{
    /**
     * onStateChanged comes after the new mask is saved and items redrawn; onClick comes when a
     * click leaves the mask unchanged. Both pass the current mask.
     */
    public static interface IFlagsMultiControlListener {
        public void onClick(StateMultiControl control, int state);          // Нажатие кнопки
        public void onStateChanged(StateMultiControl control, int state);   // Состояние изменено
    }

    protected IFlagsMultiControlListener    m_listener;         // Слушатель
    protected SelectionType                 m_selectionType;    // Тип выбора
    /**
     * Set only from attrs, so a control built in code keeps Java's default of 0 here.
     */
    protected int                           m_foreColorSelected;// Цвет выбранного элемента

    protected int m_value;   // Отображаемое значение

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

    // Установка слушателя
    public void setListener(IFlagsMultiControlListener listener)
    {
        m_listener = listener;
    }

    @Override
    protected void init(Context context, AttributeSet attrs)
    {
        super.init(context, attrs);

        // Прочитаем значение из настроек
        m_value = LibraryApplication.getInstance().getSettingsManager().get(m_settingsKey);
        // A listener set before init runs is dropped here, so setListener has to come after init.
        m_listener = null;

        // Установим параметры в дизайнере
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StateMultiControl, 0, 0);
            m_selectionType = SelectionType.fromInt(a.getInteger(R.styleable.StateMultiControl_selectionType, SelectionType.Any.toInt()));
            m_foreColorSelected = a.getColor(R.styleable.StateMultiControl_foreColorSelected, ContextCompat.getColor(context, R.color.textColor));
            a.recycle();
        }
        // A control made in code, or given an unknown type, selects as Any, the attribute's default.
        if (m_selectionType == null)
            m_selectionType = SelectionType.Any;
    }

    @Override
    public void refresh()
    {
        super.refresh();  // Обновим кнопку

        // Пометим выделенные элементы
        refreshItems();
    }

    @Override
    protected void onClickItem(View view)
    {
        // The tag must parse as an int, or parseInt throws. XOR flips those bits: mask 5 (binary
        // 101) with tag 4 gives 1, and with tag 2 gives 7.
        int value = Integer.parseInt(view.getTag().toString());
        value = value ^ m_value;

        // Если не разрешено отключать эелементы
        switch (m_selectionType) {
            case NoOne:
                value = 0;
                break;
            case Single:
                value = Integer.parseInt(view.getTag().toString());
                break;
            case NotEmpty:
                value = value == 0 ? m_value : value;
                break;
        }

        // Если состояние изменено
        if (m_value != value) {
            m_value = value;

            // Установим соответсвующий флаг в значение
            LibraryApplication.getInstance().getSettingsManager().set(m_settingsKey, m_value);

            // Пометим выделенные элементы
            refreshItems();

            // Вызовем событие
            if (m_listener != null)
                m_listener.onStateChanged(this, m_value);
        } else {    // Вызовем событие нажатия
            if (m_listener != null)
                m_listener.onClick(this, m_value);
        }
    }

    // Пометим выделенные элементы
    protected void refreshItems()
    {
        // Пометим элементы
        for (View view : m_items) {
            // The instanceof order matters: a StateControlItem draws its own selection, then a
            // TextView gets a text colour, then an ImageView gets a tint. Views of any other kind
            // are left as they are.
            boolean selected = isItemSelected(view);

            // Пометим элемент
            if (view instanceof StateControlItem) {
                StateControlItem item = (StateControlItem)view;
                item.select(selected); // Пометим выделенный вид
            } else if (view instanceof TextView) {
                TextView tv = (TextView)view;
                tv.setTextColor(selected ? m_foreColorSelected : m_foreColor);
            } else if (view instanceof ImageView) {
                ImageView iv = (ImageView)view;
                iv.setColorFilter(selected ? m_foreColorSelected : m_foreColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    protected abstract boolean isItemSelected(View view);

    //
    //-----------------------------
    //
    public static enum SelectionType {
        /**
         * Ids 0, 1, 2 and 4 are what the selectionType attribute stores; fromInt returns null for
         * any other id, such as 3.
         */
        Any(0),     // Можно выбирать или не выбирать
        NoOne(1),   // Ничего не выбрано
        Single(2),  // Можно выбрать только один
        NotEmpty(4);// Хоть один был выбран

        private int m_id;
        private SelectionType(int id) {
            m_id = id;
        }

        public int toInt() {
            return m_id;
        }

        public static SelectionType fromInt(int id) {
            for (SelectionType t : SelectionType.values())
                if (t.m_id == id)
                    return t;

            return null;
        }
    }
}
