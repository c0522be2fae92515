/*
 * ListView that resizes its own layout height while drawing so that every item fits without
 * scrolling inside the list.
 */
package com.torbetia.alexandrov.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Список без прокрутки
 */
public class FullHeightListView extends ListView {
	private int m_count = 0;
	private int m_itemHeight = 0;
	

	public FullHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    protected void onDraw(Canvas canvas) {
        int cnt = 0;
        int height = 0;
        // Item height is sampled from the first child only when the item count changes. It is then
        // reused to estimate the rows that have no child view.
        int count = getCount();
        if (m_count != count)
        {
            m_count = count;
            View view = getChildAt(0);
            // An empty list has no child to sample.
            if (view != null)
                m_itemHeight = view.getHeight();
        }

        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int dividerHeight = getDividerHeight();
        height = paddingTop + paddingBottom + (m_count - 1) * dividerHeight;

        int childCount = getChildCount();

        for (cnt = 0; cnt < childCount; ++cnt)
        {
            View view = getChildAt(cnt);
            height += view.getMeasuredHeight();
        }

        // Example: 10 items, 4 children of 50 px, divider 2 and padding 8+8 give 16 + 18 + 200 +
        // 6*50 = 534.
        height += (m_count - childCount) * m_itemHeight;

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Only a changed height is written back, so redraws at a stable height do not request
        // another layout.
        if (layoutParams.height != height)
        {
            layoutParams.height = height;
            setLayoutParams(layoutParams);
        }

        super.onDraw(canvas);
    }
}
