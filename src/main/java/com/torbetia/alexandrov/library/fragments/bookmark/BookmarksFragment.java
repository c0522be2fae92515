/*
 * Base for fragments that list the bookmarks held by the host BookmarksListActivity, leaving the
 * layout and adapter to subclasses. onAttach keeps the host, and onCreateView inflates the
 * subclass layout. It then resets every bookmark's checked flag and binds the subclass adapter to
 * the list view with id lv_bookmarks. update refreshes the list after the shared array changes.
 */
package com.torbetia.alexandrov.library.fragments.bookmark;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.BookmarksListActivity;
import com.torbetia.alexandrov.library.adapters.bookmark.BookmarksAdapter;
import com.torbetia.alexandrov.library.model.Bookmark;
import com.torbetia.alexandrov.library.model.BookmarkArray;

public abstract class BookmarksFragment extends Fragment
{
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached; onCreateView relies on this.
     */
    protected BookmarksListActivity m_activity = null;
    protected BookmarksAdapter m_adapter;
    protected ListView lvBookmarks;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        try
        {
            m_activity = (BookmarksListActivity) context;
        }
        catch (ClassCastException e)
        {
            // Rethrows with a message naming the context, so a host of the wrong type fails as
            // soon as the fragment attaches.
            throw new ClassCastException(context.toString() + " must extend BookmarksListActivity");
        }
    }

    @Override
    public void onDetach()
    {
        m_activity = null;

        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup rootView = inflateLayout(inflater, container);

        BookmarkArray bookmarks = m_activity.m_bookmarks;
        for (Bookmark bookmark : bookmarks)
        {
            bookmark.setChecked(false);
        }
        m_adapter = createAdapter(bookmarks);

        lvBookmarks = rootView.findViewById(R.id.lv_bookmarks);
        lvBookmarks.setAdapter(m_adapter);

        return rootView;
    }

    public void update()
    {
        m_adapter.notifyDataSetChanged();
    }

    protected abstract ViewGroup inflateLayout(LayoutInflater inflater, ViewGroup container);

    protected abstract BookmarksAdapter createAdapter(BookmarkArray bookmarks);
}
