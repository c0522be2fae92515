/*
 * Edit mode of the bookmark list. A tap checks or unchecks a bookmark, and the delete button has
 * the host activity's deleteBookmarks remove the checked ones.
 */
package com.torbetia.alexandrov.library.fragments.bookmark;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.bookmark.BookmarksAdapter;
import com.torbetia.alexandrov.library.adapters.bookmark.EditBookmarkListAdapter;
import com.torbetia.alexandrov.library.model.Bookmark;
import com.torbetia.alexandrov.library.model.BookmarkArray;

public class EditBookmarkListFragment extends BookmarksFragment
        implements BookmarksAdapter.IBookmarksListener
{
    @Override
    protected ViewGroup inflateLayout(LayoutInflater inflater, ViewGroup container)
    {
        // With attachToRoot false, the view is returned without being added to container.
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_bookmark_edit_list, container, false);
        rootView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The fragment removes nothing itself, and it does not uncheck anything after the
                // call either.
                m_activity.deleteBookmarks();
            }
        });
        return rootView;
    }

    @Override
    protected BookmarksAdapter createAdapter(BookmarkArray bookmarks)
    {
        EditBookmarkListAdapter adapter = new EditBookmarkListAdapter(getContext(), bookmarks);
        // Registering the fragment as the listener sends row taps to onBookmarkClick below.
        adapter.setListener(this);
        return adapter;
    }

    @Override
    public void onBookmarkClick(Bookmark bookmark)
    {
        // The checked flag is kept on the Bookmark object itself, so the adapter can read it from
        // the same array it shows.
        bookmark.setChecked(!bookmark.isChecked());
        // update runs after the flip so that the list can show the new check state.
        update();
    }
}
