/*
 * Holds one content-mark row. setContent records the row position and the ContentMark and shows
 * the mark's text. A tap on the item layout is passed to the listener together with this holder,
 * so the listener can read both values back.
 */
package com.torbetia.alexandrov.library.adapters.holders;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.model.ContentMark;

public class ContentViewHolder
{
	public interface OnClickListener
	{
		void onClick(ContentViewHolder viewHolder);
	}

	/**
	 * Stays -1 until setContent is first called.
	 */
	private int m_position = -1;
	private ContentMark m_contentMark = null;
	private OnClickListener m_listener = null;
	private LinearLayout llItem;
	private TextView tvText;

	public ContentViewHolder(View view)
	{
		llItem = view.findViewById(R.id.ll_item);
		tvText = view.findViewById(R.id.tv_text);

		llItem.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Without a listener the tap is ignored.
				if (m_listener != null)
					m_listener.onClick(ContentViewHolder.this);
			}
		});
	}
	
	public void setOnClickListener(OnClickListener listener)
	{
		m_listener = listener;
	}
	
	public int getPosition()
	{
		return m_position;
	}

	public ContentMark getContentMark() {
		return m_contentMark;
	}

	public void setContent(Context context, int position, ContentMark contentMark)
	{
		m_position = position;
		m_contentMark = contentMark;
		tvText.setText(m_contentMark.getText());
	}
}
