/*
 * Row holder that adds a long-press callback on top of the bookmark row's click handling. A press
 * on the item layout is forwarded with this holder, so the receiver can read the holder's
 * bookmark.
 */
package com.torbetia.alexandrov.library.adapters.bookmark;

import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;

import com.torbetia.alexandrov.library.R;

public class BookmarkListViewHolder extends BookmarksViewHolder
{
	public interface OnLongClickListener
	{
		boolean onLongClick(BookmarkListViewHolder viewHolder);
	}

	private OnLongClickListener m_longClickListener = null;

	public BookmarkListViewHolder(View view, Typeface typeface, Typeface typefaceTitle)
	{
		super(view, typeface, typefaceTitle);

		LinearLayout llItem = view.findViewById(R.id.ll_item);
		llItem.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View view)
			{
				// With no callback set, the press is reported as not handled, so the system does
				// not treat it as consumed.
				return m_longClickListener != null
						&& m_longClickListener.onLongClick(BookmarkListViewHolder.this);
			}
		});
	}

	public void setOnLongClickListener(OnLongClickListener listener)
	{
		m_longClickListener = listener;
	}

}
