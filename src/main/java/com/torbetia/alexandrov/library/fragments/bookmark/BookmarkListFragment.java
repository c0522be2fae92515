/*
 * Shows the host activity's bookmarks in a list. A tap opens the book at the bookmarked position,
 * and a long press asks whether to delete that bookmark. The base fragment supplies the bookmarks
 * and calls inflateLayout and createAdapter while it builds its view. The adapter reports taps
 * back through the listener set here. Deletion works through the checked flag on each bookmark
 * together with the host activity's deleteBookmarks.
 */
package com.torbetia.alexandrov.library.fragments.bookmark;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.BookReadActivity;
import com.torbetia.alexandrov.library.adapters.bookmark.BookmarkListAdapter;
import com.torbetia.alexandrov.library.adapters.bookmark.BookmarksAdapter;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.model.Bookmark;
import com.torbetia.alexandrov.library.model.BookmarkArray;
import com.torbetia.alexandrov.library.model.data.BookInfo;

public class BookmarkListFragment extends BookmarksFragment
        implements BookmarkListAdapter.IBookmarkListListener
{
    @Override
    protected ViewGroup inflateLayout(LayoutInflater inflater, ViewGroup container)
    {
        return (ViewGroup)inflater.inflate(R.layout.fragment_bookmark_list, container, false);
    }

    @Override
    protected BookmarksAdapter createAdapter(BookmarkArray bookmarks)
    {
        BookmarkListAdapter adapter = new BookmarkListAdapter(getContext(), bookmarks);
        // Registers this fragment so the adapter's click and long-click events reach
        // onBookmarkClick and onBookmarkLongClick.
        adapter.setListener(this);
        return adapter;
    }

    @Override
    public void onBookmarkClick(final Bookmark bookmark)
    {
        final BookInfo bookInfo = bookmark.getBookInfo();
        // The bookmark's own BookInfo is changed in place, so its start offset becomes the
        // bookmark's offset before it is stored and handed to the reader; a bookmark at offset
        // 1200 is saved and passed on with startOffset 1200.
        bookInfo.startOffset = bookmark.getOffset();
        BookInfoDbHelper bookInfoDbHelper = new BookInfoDbHelper();
        bookInfoDbHelper.set(bookInfo);

        Intent intent = BookReadActivity.getStartIntent(getContext(), bookInfo);
        startActivity(intent);
    }

    @Override
    public boolean onBookmarkLongClick(final Bookmark bookmark)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.delete_bookmark_confirm)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which)
                    {
                        // Only this bookmark is flagged, because onCreateView cleared every flag,
                        // and the flag is set before the activity's deleteBookmarks runs.
                        bookmark.setChecked(true);
                        m_activity.deleteBookmarks();
                    }
                });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int which)
            {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

        return true;
    }
}
