/*
 * Base for the tabs of the book list screen. The host must implement IBookListListener and be a
 * BooksListActivity, which supplies the search text, search type and sort settings. setBookList
 * keeps a full copy in m_array and calls search. search either hands every book to the adapter or
 * filters them in a BookInfoSearchTask whose result returns through onBookInfoSearchEnd; both
 * paths end in the subclass's sort. The first visible row is saved across recreation and restored
 * on later setBookList calls until the list is scrolled.
 */
package com.torbetia.alexandrov.library.fragments.book;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.BooksListActivity;
import com.torbetia.alexandrov.library.adapters.LibraryAdapter;
import com.torbetia.alexandrov.library.adapters.holders.book.BookViewFlags;
import com.torbetia.alexandrov.library.fragments.BaseFragment;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.tasks.BookInfoSearchTask;

public abstract class ListFragment extends BaseFragment
		implements BookInfoSearchTask.IBookInfoSearchListener
{
	/**
	 * Selects the subclass in createFragment, and subclasses pass it to isSortAsc to get their
	 * tab's direction.
	 */
	public enum FragmentType
	{
		Book,
		Author,
		Cycle,
		Series,
	};
	
	public interface IBookListListener extends IFragmentListener
	{
		BookViewFlags fillViewFlags(ListFragment fragment,
				@Nullable BookInfo bookInfo, BookViewFlags bookViewFlags);
		
		void onBookSelected(BookInfo book);
		
		void onBookMenuOpen(View view, BookInfo book);
	}
	
	protected static final String ARG_FRAGMENT_NUMBER = "number";
	protected static final String SAVE_STATE_SCROLL_POS = "scroll_pos";
	
	protected RecyclerView rvList = null;
	
	/**
	 * Row to restore after recreation; NO_POSITION means there is nothing to restore.
	 */
	private int m_scrollPos = RecyclerView.NO_POSITION;
	protected int m_number;
	protected LibraryAdapter m_adapter;
	/**
	 * Full unfiltered list; search always filters from this, not from what the adapter currently
	 * shows.
	 */
	protected BookInfoArray m_array = new BookInfoArray();
	protected BookInfoSearchTask m_searchTask = null;
	
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		
		try
		{
			m_listener = (IBookListListener)context;
		}
		catch(ClassCastException e)
		{
			// Rethrown with the host named in the message, so a host without the interface fails
			// as soon as the fragment attaches.
			throw new ClassCastException(context.toString() +
					" must implement IBookListListener");
		}
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The number comes from putArgument in a subclass's newInstance; without those arguments
		// getArguments returns null and this line throws.
		m_number = getArguments().getInt(ARG_FRAGMENT_NUMBER);
		
		// Present only after recreation; a fresh fragment keeps NO_POSITION.
		if(savedInstanceState != null)
			m_scrollPos = savedInstanceState.getInt(SAVE_STATE_SCROLL_POS);
	}
	
	@Override
	public void onDestroy()
	{
		if(m_searchTask != null)
		{
			// Unlike the cancel(false) in search, this may interrupt a running search, since the
			// fragment is going away.
			m_searchTask.cancel(true);
			m_searchTask = null;
		}

		super.onDestroy();
	}
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup rootView =
				(ViewGroup)inflater.inflate(R.layout.fragment_list, container, false);
		
		rvList = rootView.findViewById(R.id.rv_list);
		
		LinearLayoutManager layoutManager =
				new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		rvList.setLayoutManager(layoutManager);
		rvList.setAdapter(m_adapter);
		// Drops the saved row on the first vertical scroll, so later setBookList calls stop
		// jumping back to it.
		rvList.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				// RecyclerView also calls onScrolled with dx and dy both 0 after a layout pass, so
				// only real vertical movement counts.
				if (dy != 0)
				{
					recyclerView.removeOnScrollListener(this);
					m_scrollPos = RecyclerView.NO_POSITION;
				}
			}
		});
		
		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Needs rvList from onCreateView. For an empty list findFirstVisibleItemPosition gives
		// NO_POSITION, which on restore means nothing to scroll to.
		LinearLayoutManager layoutManager = (LinearLayoutManager)rvList.getLayoutManager();
		
		int scrollPos = layoutManager.findFirstVisibleItemPosition();
		outState.putInt(SAVE_STATE_SCROLL_POS, scrollPos);
	}
	
	public int getNumber()
	{
		return m_number;
	}
	
	public void setBookList(BookInfoArray bookInfos)
	{
		// Elements are copied into m_array, so later changes to the caller's array do not alter
		// what search filters.
		m_array.clear();
		m_array.addAll(bookInfos);
		
		search();
		
		// Scrolls only when rows are already laid out. Example: a saved row 12 with no children
		// yet is skipped, and m_scrollPos stays 12 for the next call.
		if(m_scrollPos != RecyclerView.NO_POSITION)
		{
			LinearLayoutManager layoutManager = (LinearLayoutManager)rvList.getLayoutManager();
			int items = layoutManager.getChildCount();
			if(items > 0)
			{
				layoutManager.scrollToPosition(m_scrollPos);
			}
		}
	}
	
	public void refreshBook(BookInfo bookInfo)
	{
		m_adapter.refreshBook(bookInfo);
	}
	
	/**
	 * Hook for subclasses; the base adds no flags and returns the same object it was given.
	 */
	public BookViewFlags fillViewFlags(@Nullable BookInfo bookInfo, BookViewFlags bookViewFlags)
	{
		return bookViewFlags;
	}
	
	public void search()
	{
		// A pending search is cancelled without interruption before the field is replaced by a new
		// task.
		if(m_searchTask != null)
			m_searchTask.cancel(false);
		
		BookInfoSearchTask.SearchType searchType = getBookListActivity().getSearchType();
		String searchFilter = getBookListActivity().getSearchText();
		// With search type no or empty text, the whole list is shown and sorted at once, without a
		// task.
		if(searchType == BookInfoSearchTask.SearchType.no || searchFilter.isEmpty())
		{
			m_adapter.setBooks(m_array);
			sort();
			return;
		}
		
		// The task runs over m_array; its result arrives in onBookInfoSearchEnd.
		m_searchTask = new BookInfoSearchTask(searchFilter, searchType, this);
		m_searchTask.execute(m_array);
	}
	
	public abstract void sort();
	
	@Override
	public void onBookInfoSearchEnd(BookInfoArray bookInfos)
	{
		// Cleared first, so a later search or onDestroy does not cancel a task that has already
		// finished.
		m_searchTask = null;
		
		m_adapter.setBooks(bookInfos);
		sort();
	}
	
	protected IBookListListener getBookListListener()
	{
		return ((IBookListListener)m_listener);
	}
	
	protected BooksListActivity getBookListActivity()
	{
		return (BooksListActivity)getActivity();
	}
	
	protected static Bundle putArgument(int number)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(ARG_FRAGMENT_NUMBER, number);
		return bundle;
	}
	
	/**
	 * Book goes through BookListFragment.newInstance, which currently picks V1; each other type
	 * maps to one subclass.
	 */
	public static ListFragment createFragment(FragmentType type, int number)
	{
		ListFragment fragment = null;
		
		switch(type)
		{
			case Book: fragment = BookListFragment.newInstance(number); break;
			case Author: fragment = AuthorListFragmentV0.newInstance(number); break;
			case Cycle: fragment = CycleListFragmentV0.newInstance(number); break;
			case Series: fragment = SeriesListFragment.newInstance(number); break;
		}
		
		return fragment;
	}
}
