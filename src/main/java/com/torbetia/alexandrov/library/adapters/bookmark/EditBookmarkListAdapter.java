/*
 * Supplies the rows of the bookmark edit list. When no recycled view is given, it inflates the
 * edit row layout and tags it with its own holder. It then passes the row to
 * BookmarksAdapter.getView for the rest.
 */
package com.torbetia.alexandrov.library.adapters.bookmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.model.BookmarkArray;

/**
 * Edit-mode adapter: its rows show a check mark for the checked bookmarks.
 */
public class EditBookmarkListAdapter extends BookmarksAdapter
{
	public EditBookmarkListAdapter(Context context, BookmarkArray bookmarks)
	{
		super(context, bookmarks);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled view already carries its EditBookmarkViewHolder in its tag, so only a new
		// view needs the layout and the holder.
		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(m_context);
			convertView = inflater.inflate(R.layout.item_bookmark_edit, parent, false);
			convertView.setTag(new EditBookmarkViewHolder(convertView, mTypeface, mBookTypeface));
		}

		// The base getView always receives a non-null view whose tag is the edit holder.
		return super.getView(position, convertView, parent);
	}
}
