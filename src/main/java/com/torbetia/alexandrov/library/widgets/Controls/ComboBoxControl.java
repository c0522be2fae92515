/*
 * A drop-down control: a header shows the current string value from settings, and a hidden
 * ListView lists choices loaded from a string-array resource named in XML. Clicking the header
 * toggles the list and swaps the arrow icon; clicking a row goes through select, which collapses
 * the list, shows the choice and stores it under m_settingsKey. refresh re-binds the rows so they
 * pick up m_foreColor.
 */
package com.torbetia.alexandrov.library.widgets.Controls;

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

    /**
     * Created at the end of init; refresh, which the base constructor calls right after init,
     * relies on it being set.
     */
    ItemsAdapter m_adapter;

    public ComboBoxControl(Context context) {super(context);}

    public ComboBoxControl(Context context, @Nullable AttributeSet attrs) {super(context, attrs);}

    public ComboBoxControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {super(context, attrs, defStyleAttr);}

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ComboBoxControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {super(context, attrs, defStyleAttr, defStyleRes);}

    @Override protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        // Both views come from control_combobox, which inflateView supplies when the base init
        // runs.
        tvValue=findViewById(R.id.tv_value);
        lvItems=findViewById(R.id.lv_items);

        // Zero means no itemsNamesId attribute, which leaves the adapter with no rows.
        int itemsNamesId=0;
        if(attrs!=null){
            TypedArray attributes=context.obtainStyledAttributes(attrs, R.styleable.ComboBoxControl, 0, 0);
            itemsNamesId=attributes.getResourceId(R.styleable.ComboBoxControl_itemsNamesId, 0);
            attributes.recycle();
        }

        // The header value text matches the label size set in the base init, and each row copies
        // it in turn.
        tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvText.getTextSize());

        final LibrarySettingsManager settingsManager= LibraryApplication.getInstance().getSettingsManager();
        // The stored value must be a String or null.
        final String value=settingsManager.get(m_settingsKey);
        tvValue.setText(value);

        m_adapter=new ItemsAdapter(context, itemsNamesId);
        lvItems.setAdapter(m_adapter);
    }

    @Override protected void refresh() {
        super.refresh();
        tvValue.setTextColor(m_foreColor);
        // Re-binds the visible rows so setContent applies the current m_foreColor to each.
        m_adapter.notifyDataSetChanged();
    }

    @Override protected View inflateView(Context context, AttributeSet attrs) {
        return inflate(context, R.layout.control_combobox, this);
    }

    /**
     * isCollapsed returns true when the list is not visible, so this branch expands a hidden list
     * and the other branch collapses a shown one.
     */
    @Override protected void onClick() {
        // super.onClick() is not called, so an ISingleControlListener set on this control is not
        // notified of header clicks.
        if(isCollapsed()){
            expand();
        }else{
            collapse();
        }
    }

    private boolean isCollapsed() {return lvItems.getVisibility()!=View.VISIBLE;}

    private void expand() {
        lvItems.setVisibility(View.VISIBLE);
        setImage(R.drawable.ic_keyboard_arrow_down_white_36dp);
    }

    private void collapse() {
        lvItems.setVisibility(View.GONE);
        setImage(R.drawable.ic_keyboard_arrow_right_white_36dp);
    }

    /**
     * Called from a row's click listener: hides the list, which also puts back the right-pointing
     * arrow, then shows the chosen string and stores it.
     */
    void select(String value) {
        collapse();
        tvValue.setText(value);
        LibraryApplication.getInstance().getSettingsManager().set(m_settingsKey, value);
    }

    private class ItemsAdapter extends BaseAdapter {
        private String[] m_items;
        LayoutInflater m_inflater;

        ItemsAdapter(Context context, int stringArrayId) {
            m_inflater=LayoutInflater.from(context);

            if(stringArrayId!=0){
                m_items=context.getResources().getStringArray(stringArrayId);
            }else{
                m_items=new String[0];
            }
        }

        @Override public int getCount() {return m_items.length;}

        @Override public String getItem(int position) {return m_items[position];}

        @Override public long getItemId(int position) {return position;}

        @Override public View getView(final int position, View convertView, ViewGroup parent) {
            final ItemViewHolder viewHolder;
            // Rows are recycled: a new row gets a holder stored as its tag, while a reused row
            // keeps its holder and only its content is rebound.
            if(convertView==null){
                convertView=m_inflater.inflate(R.layout.item_control_combobox, parent, false);
                viewHolder=new ItemViewHolder(convertView);
                convertView.setTag(viewHolder);
            }else{
                viewHolder=(ItemViewHolder)convertView.getTag();
            }
            viewHolder.setContent(m_items[position]);
            return convertView;
        }
    }

    private class ItemViewHolder {
        TextView tvValue;
        String m_value;

        /**
         * The listener reads m_value at click time, not when the row is built, so a recycled row
         * selects whatever item it currently shows.
         */
        ItemViewHolder(View view) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    select(m_value);
                }
            });
            tvValue=view.findViewById(R.id.tv_value);
            // Reads the header's size, which init set before the adapter was created.
            tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, ComboBoxControl.this.tvValue.getTextSize());
        }

        void setContent(String value) {
            m_value=value;
            tvValue.setText(m_value);
            tvValue.setTextColor(m_foreColor);
        }
    }
}
