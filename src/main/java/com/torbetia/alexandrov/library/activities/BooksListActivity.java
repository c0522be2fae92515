/*
 * Base for screens that list books; it holds the main book list together with the search and sort
 * state, and passes them to every ListFragment attached to the activity. Subclasses give the
 * title, the container id and the popup menu, and may override getFragmentBookList and
 * updateFragmentBookLists to give each fragment, chosen by its number, its own list. The search
 * bar, its text watcher, the clear button and the back key set m_searchType and m_searchText and
 * then call search(), which asks each fragment to search. The sort popup changes m_sortType,
 * re-sorts the fragments and swaps the container fragment for one that matches the new sort. The
 * preview screen, opened with request code 1, sends a book back, and the list reloads that book
 * from the database.
 */
package com.torbetia.alexandrov.library.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbetia.alexandrov.library.LibraryDefines;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.ad.LibraryAdManager;
import com.torbetia.alexandrov.library.adapters.holders.book.BookViewFlags;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.content.SortType;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.fragments.BaseFragment;
import com.torbetia.alexandrov.library.fragments.book.AuthorListFragmentV0;
import com.torbetia.alexandrov.library.fragments.book.BookListFragment;
import com.torbetia.alexandrov.library.fragments.book.CycleListFragmentV0;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.tasks.BookInfoSearchTask;
import com.torbetia.alexandrov.library.utils.PopupMenuUtils;
import com.torbetia.alexandrov.library.widget.control.CheckControl;
import com.torbetia.alexandrov.library.widget.control.SingleControl;
import com.torbetia.alexandrov.library.widget.control.SortControl;

import java.util.List;

public abstract class BooksListActivity extends SidePanelTitlebarWallpaperActivity implements ListFragment.IBookListListener {

    private LinearLayout llTitleBar;
    private LinearLayout llSearchBar;
    private EditText etSearch;
    private RelativeLayout rlProgress;

    private View vGesture;
    private GestureDetectorCompat m_gestureDetector;


    /**
     * The value no means no search is running; onPreBackPressed and onActivityResult test for it
     * to decide whether the search bar is open.
     */
    protected BookInfoSearchTask.SearchType m_searchType = BookInfoSearchTask.SearchType.no;
    protected String m_searchText = "";
    /**
     * Read by fragments through getSortType and by isSortAsc; it changes only through the sort
     * popup.
     */
    protected SortType m_sortType = SortType.Date;
    protected boolean m_sortAsc = true;
    /**
     * Its contents are replaced, never the reference, so indexOf in refreshBook and the lists
     * passed to fragments use the same object.
     */
    protected BookInfoArray m_bookInfos = new BookInfoArray();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_books_list);

        setTitlebarTitle(getTitleResId());

        llTitleBar = findViewById(R.id.ll_title_bar);
        llSearchBar = findViewById(R.id.ll_search_bar);
        rlProgress = findViewById(R.id.rl_progress);

        ProgressBar progressBar = rlProgress.findViewById(R.id.pb_progress);
        Drawable drawable = progressBar.getIndeterminateDrawable();
        // Tints the indeterminate spinner with the overlay progress color.
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.overlay_progress), PorterDuff.Mode.SRC_IN);

        // handlers
        ImageView ivSearch = findViewById(R.id.iv_search);
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the search bar and starts a Text search with empty text.
                enterSearch();
                m_searchType = BookInfoSearchTask.SearchType.Text;
                m_searchText = "";
                etSearch.setText(m_searchText);
                search();
            }
        });
        ImageView ivMenu = findViewById(R.id.iv_menu);
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(view);
            }
        });

        etSearch = findViewById(R.id.et_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any change to the text, including setText from code, switches to a Text search
                // and runs it again.
                m_searchType = BookInfoSearchTask.SearchType.Text;
                m_searchText = editable.toString();
                search();
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The editor action only hides the keyboard, and returning true consumes it.
                hideKeyboard();
                return true;
            }
        });

        ImageView ivClear = findViewById(R.id.iv_clear);
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitSearch();
                // Leaves m_searchText as it is; type no is what marks the search as ended.
                m_searchType = BookInfoSearchTask.SearchType.no;
                search();
            }
        });

        // gesture detector
        m_gestureDetector = new GestureDetectorCompat(this, new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent motionEvent) {
                // A touch on the overlay hides the keyboard; returning false keeps the detector
                // from claiming the gesture.
                hideKeyboard();
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {
            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }
        });

        vGesture = findViewById(R.id.v_gesture);
        if (vGesture != null) {
            vGesture.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                   m_gestureDetector.onTouchEvent(motionEvent);
                   // Returning false lets the touch go on to the views under the overlay, so the
                   // list stays usable while the keyboard closes.
                   return false;
                }
            });
        }


        // The all-groups mask is set each time a list screen is created.
        LibraryAdManager.getInstance(this).setAdGroupMask(LibraryDefines.AD_GROUP_FLAG_ALL);
    }


    @Override
    protected boolean onPreBackPressed() {
        // The superclass gets the first chance; only if it did not handle back does an open search
        // get closed, which consumes the key.
        boolean preprocessed = super.onPreBackPressed();
        if (!preprocessed) {
            if (m_searchType != BookInfoSearchTask.SearchType.no) {
                exitSearch();
                m_searchType = BookInfoSearchTask.SearchType.no;
                search();
                preprocessed = true;
            }
        }
        return preprocessed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 is the preview screen started in onBookSelected.
            case 1:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {

                        // refresh book in lists
                        BookInfo bookInfo = bundle.getParcelable("book_info");
                        if (bookInfo != null) {
                            // update list
                            BookInfoDbHelper bookInfoDbHelper = new BookInfoDbHelper();
                            // The book is read again from the database so the lists show its
                            // stored state rather than the parceled copy.
                            bookInfo = bookInfoDbHelper.get(bookInfo);
                            refreshBook(bookInfo);
                        }

                        // change search
                        if (resultCode == RESULT_OK) {
                            String searchText = bundle.getString("SEARCH_TEXT");
                            if (searchText != null) {
                                // The bar opens only if it is not already open.
                                if (this.m_searchType == BookInfoSearchTask.SearchType.no) {
                                    enterSearch();
                                }
                                // setText runs afterTextChanged (a Text search), so the Author
                                // type is set after it.
                                etSearch.setText(searchText);
                                m_searchType = BookInfoSearchTask.SearchType.Author;
                                m_searchText = searchText;
                                search();
                            }
                        }
                    }
                }
                break;
        }
    }


    @Override
    public void onFragmentCreated(BaseFragment fragment) {
        // Each new fragment gets the list for its number; the cast assumes only ListFragment
        // instances report here.
        ListFragment listFragment = (ListFragment) fragment;
        listFragment.setBookList(getFragmentBookList(listFragment.getNumber()));
    }


    @Override
    public void onBookSelected(BookInfo bookInfo) {
        Intent intent = BookPreviewActivity.getStartIntent(this, bookInfo);
        startActivityForResult(intent, 1);
    }


    @Override
    public void onBookMenuOpen(View view, final BookInfo bookInf) {
        PopupMenuUtils.showMenuBook(
                this, view, bookInf,
                new PopupMenuUtils.IPopupMenuListener() {
                    @Override
                    public void onMenuItemSelected(int id) {
                        // refresh book in lists
                        BookInfoDbHelper bookInfoDbHelper = new BookInfoDbHelper();
                        // After any menu item the book is reloaded from the database and refreshed
                        // in the lists, whatever the item did.
                        BookInfo bookInfo = bookInfoDbHelper.get(bookInf);
                        refreshBook(bookInfo);
                    }
                });
    }

    @Override
    public BookViewFlags fillViewFlags(ListFragment fragment, @Nullable BookInfo bookInfo, BookViewFlags bookViewFlags) {
        // The flags are cleared first, so with no fragment in the container the caller gets empty
        // flags back.
        bookViewFlags.clear();
        if (fragment == null) {
            fragment = getListFragment();
        }
        return ((fragment != null) ? (fragment.fillViewFlags(bookInfo, bookViewFlags)) : bookViewFlags);
    }



    protected abstract
    @StringRes
    int getTitleResId();


    @Override
    protected
    @LayoutRes
    int getTitleBarResId() {
        return R.layout.titlebar_book_list;
    }


    protected abstract
    @IdRes
    int getFragmentContainerResId();

    protected abstract ViewGroup inflatePopupMenu();


    private void showPopupMenu(View view) {
        ViewGroup popupView = inflatePopupMenu();
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        SingleControl.ISingleControlListener onSortControlListener = new SingleControl.ISingleControlListener() {
            @Override
            public void onControlClick(SingleControl control) {
                popupWindow.dismiss();
                SortControl sortControl = (SortControl)control;
                onClickControlSort(sortControl.getSortType());
            }
        };

        SingleControl.ISingleControlListener onFlagControlListener = new SingleControl.ISingleControlListener() {
            @Override
            public void onControlClick(SingleControl control) {
                popupWindow.dismiss();
                CheckControl checkControl = (CheckControl)control;
                onClickControlFlag(checkControl.getSettingsKey());
            }
        };

        // Only the popup's direct children are wired; the sort control is first marked with the
        // current sort type.
        for (int cnt = 0; cnt < popupView.getChildCount(); cnt++) {
            View child = popupView.getChildAt(cnt);
            if (child instanceof SortControl) {
                SortControl sortControl = (SortControl)child;
                sortControl.check(m_sortType);
                sortControl.setListener(onSortControlListener);
            } else if (child instanceof CheckControl) {
                CheckControl checkControl = (CheckControl)child;
                checkControl.setListener(onFlagControlListener);
            }
        }

        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        // A background drawable is needed for the popup to close on outside touch and back on
        // older platforms.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAsDropDown(view);
    }



    private void onClickControlSort(SortType sortType) {
        // Choosing the sort that is already active does nothing, so no fragment is re-sorted or
        // replaced.
        if (m_sortType != sortType) {
            m_sortType = sortType;
            sort();
        }
    }

    protected void onClickControlFlag(String settingsKey) {
        // Only the hide-read-books flag rebuilds the lists here; subclasses can override this to
        // handle other keys.
        if (LibrarySettingsManager.SETTINGS_NAME_HIDE_READ_BOOKS.equals(settingsKey)) {
            updateFragmentBookLists(null);
            setFragmentBookLists();
        }
    }



    protected void refreshBook(BookInfo bookInfo) {
        // update main list
        int index = m_bookInfos.indexOf(bookInfo);
        if (index >= 0) {
            m_bookInfos.set(index, bookInfo);
        }

        // update fragment lists
        if (updateFragmentBookLists(bookInfo)) {
            setFragmentBookLists();
        } else {
            refreshBookInFragments(bookInfo);
        }
    }


    protected void refreshBookInFragments(final BookInfo bookInfo) {
        enumerateFragments(new IFragmentEnumerator() {
            @Override
            public void enumerate(ListFragment fragment) {
                fragment.refreshBook(bookInfo);
            }
        });
    }


    protected void setBookList(BookInfoArray bookInfos) {
        // Copies into the existing array, rebuilds the fragment lists and then hides the progress
        // overlay.
        m_bookInfos.clear();
        m_bookInfos.addAll(bookInfos);
        updateFragmentBookLists(null);
        setFragmentBookLists();
        rlProgress.setVisibility(View.GONE);
    }


    protected void setFragmentBookLists() {
        enumerateFragments(new IFragmentEnumerator() {
            @Override
            public void enumerate(ListFragment fragment) {
                fragment.setBookList(getFragmentBookList(fragment.getNumber()));
            }
        });
    }


    protected boolean updateFragmentBookLists(BookInfo bookInfo) {
        // A null book stands for a full rebuild. The base class keeps no lists of its own, so it
        // only reports whether the fragments must receive their lists again.
        return bookInfo == null;
    }



    protected BookInfoArray getFragmentBookList(int number) {
        // The base class ignores the number, so every fragment shares m_bookInfos.
        return m_bookInfos;
    }



    public boolean isSortAsc(ListFragment.FragmentType fragmentType) {
        boolean sortAsc;
        // The Author, Series and Cycle fragments always use m_sortAsc; other fragments force
        // descending for Date, Opening and Downloading sorts. For example, a Book fragment gets
        // false under Date and m_sortAsc under Title.
        switch (fragmentType) {
            case Author:
            case Series:
            case Cycle:
                sortAsc = m_sortAsc;
                break;
            default:
                switch (m_sortType) {
                    case Date:
                    case Opening:
                    case Downloading:
                        sortAsc = false;
                        break;
                    default:
                        sortAsc = m_sortAsc;
                        break;
                }
                break;
        }
        return sortAsc;
    }

    public SortType getSortType() {
        return m_sortType;
    }

    public BookInfoSearchTask.SearchType getSearchType() {
        return m_searchType;
    }

    public String getSearchText() {
        return m_searchText;
    }


    protected void search() {
        // The trimmed text is what fragments later read through getSearchText, so "  abc " is
        // searched as "abc".
        m_searchText = m_searchText.trim();

        enumerateFragments(new IFragmentEnumerator() {
            @Override
            public void enumerate(ListFragment fragment) {
                fragment.search();
            }
        });

    }


    private void enterSearch() {
        llTitleBar.setVisibility(View.GONE);
        llSearchBar.setVisibility(View.VISIBLE);
        vGesture.setVisibility(View.VISIBLE);

        etSearch.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open for the focused field.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }


    private void exitSearch() {
        hideKeyboard();
        vGesture.setVisibility(View.INVISIBLE);
        llSearchBar.setVisibility(View.GONE);
        llTitleBar.setVisibility(View.VISIBLE);
    }


    /**
     * Each fragment re-sorts first; the container fragment is then replaced only when its class
     * does not match the sort type. For example, going from Date to Author while a
     * BookListFragment is shown creates an Author fragment, while going from Date to Title keeps
     * the same fragment.
     */
    protected void sort() {

        // sort fragments
        enumerateFragments(new IFragmentEnumerator() {
            @Override
            public void enumerate(ListFragment fragment) {
                fragment.sort();
            }
        });

        // show fragments
        ListFragment fragment = getListFragment();
        ListFragment.FragmentType fragmentType = null;
        switch (m_sortType) {
            case Date:
            case Opening:
            case Downloading:
            case Title:
                if (!(fragment instanceof BookListFragment)) {
                    fragmentType = ListFragment.FragmentType.Book;
                }
                break;
            case Author:
                if (!(fragment instanceof AuthorListFragmentV0)) {
                    fragmentType = ListFragment.FragmentType.Author;
                }
                break;
            case Cycle:
                if (!(fragment instanceof CycleListFragmentV0)) {
                    fragmentType = ListFragment.FragmentType.Cycle;
                }
                break;
        }
        if (fragmentType != null) {
            showListFragment(fragmentType);
        }
    }


    protected void showListFragment(ListFragment.FragmentType fragmentType) {
        // The new fragment always gets number 0 and is not added to the back stack, so back does
        // not bring the previous list type back.
        Fragment fragment = ListFragment.createFragment(fragmentType, 0);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(getFragmentContainerResId(), fragment)
                .commit();
    }


    protected ListFragment getListFragment() {
        // The result is null when the container holds no fragment; the cast assumes any fragment
        // there is a ListFragment.
        return (ListFragment)getSupportFragmentManager().findFragmentById(getFragmentContainerResId());
    }


    interface IFragmentEnumerator {
        void enumerate(ListFragment fragment);
    }


    protected void enumerateFragments(IFragmentEnumerator enumerator) {
        // Only ListFragment instances reach the enumerator, so list updates skip any other
        // fragments the manager holds.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof ListFragment) {
                ListFragment bookListFragment = (ListFragment)fragment;
                enumerator.enumerate(bookListFragment);
            }
        }
    }

}
