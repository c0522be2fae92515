/*
 * Shows the bookmarks read from the database and switches between a plain list fragment and an
 * edit list fragment through the fragment back stack. The list fragment is the first back stack
 * entry and edit mode pushes a second one, so a depth above one means edit mode is on. The title
 * bar swaps the edit icon for the cancel label to match each switch. deleteBookmarks removes
 * checked bookmarks from both the database and m_bookmarks, then asks every BookmarksFragment to
 * update.
 */
package com.torbetia.alexandrov.library.activities;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.db.BookmarkDbHelper;
import com.torbetia.alexandrov.library.fragments.bookmark.BookmarkListFragment;
import com.torbetia.alexandrov.library.fragments.bookmark.BookmarksFragment;
import com.torbetia.alexandrov.library.fragments.bookmark.EditBookmarkListFragment;
import com.torbetia.alexandrov.library.model.Bookmark;
import com.torbetia.alexandrov.library.model.BookmarkArray;

import java.util.List;

public class BookmarksListActivity extends SidePanelTitlebarWallpaperActivity {

    /**
     * Public, and changed in place by deleteBookmarks before the fragments are told to update.
     */
    public BookmarkArray m_bookmarks;

    private ImageView ivEditEnter;
    private TextView tvEditCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_bookmarks_list);

        setTitlebarTitle(R.string.title_bookmarks);

        // enter edit mode
        ivEditEnter = findViewById(R.id.iv_edit_enter);
        ivEditEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterEditMode();
            }
        });
        // exit edit mode
        tvEditCancel = findViewById(R.id.tv_edit_cancel);
        tvEditCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitEditMode();
            }
        });

        // Bookmarks are loaded once per creation; the list fragment is then pushed as the first
        // back stack entry, unless the restored back stack already holds the fragments.
        BookmarkDbHelper bookmarkDbHelper = new BookmarkDbHelper();
        m_bookmarks = bookmarkDbHelper.getAll();
        if (savedInstanceState == null) {
            showFragment(new BookmarkListFragment());
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            // A restored back stack deeper than one means the edit fragment was on top, so the
            // title bar is put back into its edit state.
            ivEditEnter.setVisibility(View.INVISIBLE);
            tvEditCancel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean onPreBackPressed() {
        boolean result = true;
        FragmentManager fragmentManager = getSupportFragmentManager();
        // With the edit fragment on top, back only leaves edit mode and is reported as handled.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            exitEditMode();
        } else {
            // At depth one the list fragment entry is popped first, and the superclass result
            // decides whether back was handled.
            fragmentManager.popBackStack();
            result = super.onPreBackPressed();
        }
        return result;
    }


    @Override
    @LayoutRes
    protected int getTitleBarResId() {
        return R.layout.titlebar_bookmark_list;
    }


    public void deleteBookmarks() {
        BookmarkDbHelper bookmarkDBHelper = new BookmarkDbHelper();
        for (int cnt = 0; cnt < m_bookmarks.size(); cnt++) {
            Bookmark bookmark = m_bookmarks.get(cnt);
            if (bookmark.isChecked()) {
                bookmarkDBHelper.delete(bookmark);
                // delete from list
                m_bookmarks.remove(cnt);
                // Steps back so the element that shifted into the removed slot is checked too:
                // with checked items at 0 and 1, removing 0 sets cnt to -1, and the loop then
                // checks the former item 1 at index 0.
                cnt--;
            }
        }

        // enum fragments
        enumerateFragments(new IFragmentEnumerator() {
            @Override
            public void enumerate(BookmarksFragment fragment) {
                fragment.update();
            }
        });
    }


    private void enterEditMode() {
        // setup title
        ivEditEnter.setVisibility(View.INVISIBLE);
        tvEditCancel.setVisibility(View.VISIBLE);
        // switch fragment
        showFragment(new EditBookmarkListFragment());
    }

    /**
     * Pops exactly one back stack entry; the callers only use it while the edit fragment is on
     * top, so the list fragment comes back.
     */
    public void exitEditMode() {
        // setup title
        ivEditEnter.setVisibility(View.VISIBLE);
        tvEditCancel.setVisibility(View.INVISIBLE);
        // restore fragment
        final FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack();
    }


    /**
     * Every fragment shown here goes onto the back stack, which the depth checks in onCreate and
     * onPreBackPressed rely on; an IllegalStateException from the transaction is caught and the
     * current fragment stays in place.
     */
    private void showFragment(BookmarksFragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction()
                    .replace(R.id.rl_fragment, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (IllegalStateException e) {
        }
    }


    /**
     * Called once for each BookmarksFragment that enumerateFragments finds.
     */
    interface IFragmentEnumerator {
        void enumerate(BookmarksFragment fragment);
    }

    /** Enumerate fragments */
    protected void enumerateFragments(IFragmentEnumerator enumerator) {
        // The manager's list may hold fragments of other types, so only BookmarksFragment
        // instances reach the enumerator.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof BookmarksFragment) {
                BookmarksFragment bookmarkListFragment = (BookmarksFragment)fragment;
                enumerator.enumerate(bookmarkListFragment);
            }
        }
    }

}
