/*
 * A ListView that resets its own layout height while drawing so that it matches the full height of
 * all its items, not just the visible ones.
 */
package com.torbetia.alexandrov.library.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class FullHeightListView extends ListView {

    private int m_count = 0;
    private int m_itemHeight = 0;

    public FullHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if (m_count != count) {
            m_count = count;
            // The row height is sampled from the first visible child only when the item count
            // changes, and it stands in for rows that are not laid out.
            View itemView = getChildAt(0);
            if (itemView != null) {
                m_itemHeight = itemView.getHeight();
            }
        }

        // Обходим список, вытаскиваем каждый Item и высчитываем его высоту
        int totalItemsHeight = getPaddingTop() + getPaddingBottom() + getDividerHeight() * (m_count - 1);
        int childCount = getChildCount();
        for (int cnt = 0; cnt < childCount; cnt++) {
            View view = getChildAt(cnt);
            totalItemsHeight += view.getMeasuredHeight();
        }
        // For example, 5 items, 3 children of 40 px, 2 px dividers and 8 px paddings give 16 + 8 +
        // 120 + 2 × 40 = 224 px.
        totalItemsHeight += (m_count - childCount) * m_itemHeight;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params.height != totalItemsHeight) {
            params.height = totalItemsHeight;
            setLayoutParams(params);
        }
        super.onDraw(canvas);
    }
}
