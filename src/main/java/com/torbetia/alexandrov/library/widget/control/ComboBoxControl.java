/*
 * Drop-down choice for a string setting: one row shows the stored value, and clicking the control
 * shows or hides a list of strings taken from the itemsNamesId array resource. Picking a list row
 * goes through select, which closes the list, shows the choice and saves it under m_settingsKey.
 * The adapter and its view holders read the outer m_foreColor and value text size, so color
 * changes reach the rows through update.
 */
package com.torbetia.alexandrov.library.widget.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;

public class ComboBoxControl extends SingleControl {

    TextView tvValue;
    ListView lvItems;

    ItemsAdapter m_adapter;

    public ComboBoxControl(Context context) {
        super(context);
    }

    public ComboBoxControl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ComboBoxControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ComboBoxControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        // These views exist only because inflateView, called from super.init, has already put
        // control_combobox into this layout.
        tvValue = findViewById(R.id.tv_value);
        lvItems = findViewById(R.id.lv_items);

        // Stays 0 without attributes or without the itemsNamesId attribute, which gives the
        // adapter an empty list.
        int itemsNamesId = 0;
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ComboBoxControl, 0, 0);

            itemsNamesId = attributes.getResourceId(R.styleable.ComboBoxControl_itemsNamesId, 0);

            attributes.recycle();
        }
        // The value text takes the label's pixel size, which Control.init may have set from
        // android:textSize; the list rows copy this size in turn.
        tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvText.getTextSize());

        m_adapter = new ItemsAdapter(context, itemsNamesId);
        lvItems.setAdapter(m_adapter);
    }

    @Override
    public void refresh() {
        LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();
        // Shows the stored string as it is; it is not checked against the list items.
        String value = settingsManager.get(m_settingsKey);
        tvValue.setText(value);
        super.refresh();
    }

    @Override
    protected void update() {
        super.update();
        tvValue.setTextColor(m_foreColor);
        // Rows read m_foreColor in setContent, so redrawing them is what applies a new color to
        // the list.
        m_adapter.notifyDataSetChanged();
    }

    @Override
    protected View inflateView(Context context, AttributeSet attrs) {
        return inflate(context, R.layout.control_combobox, this);
    }

    @Override
    protected void onClick() {
        // This branch opens a closed list and the other closes an open one.
        if (isCollapsed()) {
            expand();
        } else {
            collapse();
        }
    }

    /**
     * True when the list is not visible.
     */
    private boolean isCollapsed() {
        return lvItems.getVisibility() != VISIBLE;
    }

    private void expand() {
        lvItems.setVisibility(VISIBLE);
        setImage(R.drawable.ic_keyboard_arrow_down_white_36dp);
    }

    private void collapse() {
        lvItems.setVisibility(GONE);
        setImage(R.drawable.ic_keyboard_arrow_right_white_36dp);
    }

    /**
     * Called from a row click. It collapses first, then shows and stores the picked string, so the
     * next refresh shows the same value.
     */
    void select(String value) {
        collapse();
        tvValue.setText(value);
        LibraryApplication.getInstance().getSettingsManager().set(m_settingsKey, value);
    }

    private class ItemsAdapter extends BaseAdapter {

        private String[] m_items;

        LayoutInflater m_inflater;

        ItemsAdapter(Context context, int resId) {
            m_inflater = LayoutInflater.from(context);

            // Resource id 0 means no array was given; an empty array keeps getCount at 0 instead
            // of failing.
            if (resId != 0) {
                m_items = context.getResources().getStringArray(resId);
            } else {
                m_items = new String[0];
            }
        }

        @Override
        public int getCount() {
            return m_items.length;
        }

        @Override
        public String getItem(int position) {
            return m_items[position];
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids because the items are a fixed array.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder viewHolder;

            // Reuses a recycled row and takes its holder from the tag, inflating and tagging a new
            // row only when none is given.
            if (convertView == null) {
                convertView = m_inflater.inflate(R.layout.item_control_combobox, parent, false);
                viewHolder = new ItemViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }

            viewHolder.setContent(m_items[position]);

            return convertView;
        }
    }

    private class ItemViewHolder {

        TextView tvValue;

        String m_value;

        ItemViewHolder(View view) {
            // The listener reads m_value when clicked, not when created, so a recycled row selects
            // whatever string setContent gave it last.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(m_value);
                }
            });

            tvValue = view.findViewById(R.id.tv_value);
            tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, ComboBoxControl.this.tvValue.getTextSize());
        }

        void setContent(String value) {
            m_value = value;
            tvValue.setText(m_value);
            tvValue.setTextColor(m_foreColor);
        }
    }

}
