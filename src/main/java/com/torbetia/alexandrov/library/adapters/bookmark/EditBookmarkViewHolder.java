/*
 * Bookmark row for edit mode that adds a check mark showing whether the bookmark is checked.
 */
package com.torbetia.alexandrov.library.adapters.bookmark;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.model.Bookmark;

public class EditBookmarkViewHolder extends BookmarksViewHolder
{
	ImageView ivCheck;
	
	public EditBookmarkViewHolder(View view, Typeface typeface, Typeface typefaceTitle)
	{
		super(view, typeface, typefaceTitle);
		ivCheck = view.findViewById(R.id.iv_check);
	}	
	
	public void setBookmark(Context context, Bookmark bookmark)
	{
		super.setBookmark(context, bookmark);
		// INVISIBLE rather than GONE keeps the mark's space, so the row text does not shift when
		// the check state changes.
		ivCheck.setVisibility((bookmark.isChecked()) ? ImageView.VISIBLE : ImageView.INVISIBLE);
	}
}
