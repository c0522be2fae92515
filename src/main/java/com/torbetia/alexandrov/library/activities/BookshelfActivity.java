/*
 * Shows the bookshelf as three tabs: books that BookUtils.isBookReading accepts, those same books
 * grouped by cycle, and read books. On create it asks the data service to read all books. The
 * ReadAllBooks event fills the book list, updateBookLists places each book into the three per-tab
 * lists of m_arrayBookInfos, and the tab titles get their counts. The saved sort type and the
 * show-cycles setting choose each tab's fragment type, and the selected tab shapes the popup menu
 * and the item view flags.
 */
package com.torbetia.alexandrov.library.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.holders.book.BookViewFlags;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.content.SortType;
import com.torbetia.alexandrov.library.events.BookInfoEvent;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.tasks.data.DataTaskData;
import com.torbetia.alexandrov.library.utils.BookUtils;

public class BookshelfActivity extends TabBooksListActivity {
	
	public BookshelfActivity() {
		super(3, false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The saved sort is loaded before super.onCreate, so m_sortType already holds it during
		// the base class's setup.
		m_sortType = SortType.fromInt((Integer)getLibrarySettingsManager().get("sort_bookshelf"));
		super.onCreate(savedInstanceState);
		
		// Titles start with a count of 0, and updateFragmentBookLists later rewrites them with the
		// real counts.
		m_tabLayout.addTab(m_tabLayout.newTab().setText(getString(R.string.tab_reading_book, 0)));
    	m_tabLayout.addTab(m_tabLayout.newTab().setText(getString(R.string.tab_reading_cycle, 0)));
		m_tabLayout.addTab(m_tabLayout.newTab().setText(getString(R.string.tab_read, 0)));
		
    	showListFragment(ListFragment.FragmentType.Book);
		
		Intent intent = LibraryApplication.getInstance().getDataServiceStartIntent();
		intent.putExtra("data_task_data", new DataTaskData(DataTaskData.TaskType.ReadAllBooks));
		startService(intent);
	}
	
	@Override
    public void onEvent(Event event)
	{
		// Only ReadAllBooks is handled here, and every event, that one included, still goes to
		// super.onEvent afterwards.
		switch (event.getTaskType())
		{
	    	case ReadAllBooks:
	    		setBookList(((BookInfoEvent)event).getBookInfos());
	    		break;
		}
		
		super.onEvent(event);
	}
	
	@Override
    public BookViewFlags fillViewFlags(ListFragment fragment, @Nullable BookInfo bookInfo, BookViewFlags bookViewFlags)
	{
		BookViewFlags vBookViewFlags = super.fillViewFlags(fragment, bookInfo, bookViewFlags);
		
		vBookViewFlags.set(BookViewFlags.F.ShowCycle);
		// Tab 2 holds read books, so it gets neither the menu nor the read mark. On the other
		// tabs, MarkRead also needs the show-progress setting to be true.
		if (m_pagerAdapter.getFragmentPosition(fragment) != 2)
		{
			vBookViewFlags.set(BookViewFlags.F.ShowMenu);
	    	if ((Boolean)getLibrarySettingsManager().get(LibrarySettingsManager.SETTINGS_NAME_SHOW_PROGRESS_BOOKSHELF))
	    		vBookViewFlags.set(BookViewFlags.F.MarkRead);
		}
		
		return vBookViewFlags;
	}
	
	@Override
	@StringRes
	protected int getTitleResId()
	{
		return R.string.title_bookshelf;
	}
	
	@Override
	@IdRes
	protected int getFragmentContainerResId()
	{
		return R.id.pager;
	}
	
	@Override
	protected ViewGroup inflatePopupMenu()
	{
		LayoutInflater layoutInflater = getLayoutInflater();
		ViewGroup viewGroup;
		viewGroup = (ViewGroup)layoutInflater.inflate(R.layout.popup_menu_bookshelf, null);
		View vShowCycles = viewGroup.findViewById(R.id.fc_show_cycles);
		View vShowProgress = viewGroup.findViewById(R.id.fc_show_progress);
		
		// The show-cycles option appears only on tab 2 and only without author sort, while
		// show-progress never appears on tab 2. For example, tab 2 with author sort hides both
		// options, so the separator is hidden as well.
		if (m_sortType==SortType.Author || m_tabLayout.getSelectedTabPosition()!=2)
			vShowCycles.setVisibility(View.GONE);
		if (m_tabLayout.getSelectedTabPosition()==2)
			vShowProgress.setVisibility(View.GONE);
		if (vShowCycles.getVisibility()!=View.VISIBLE && vShowProgress.getVisibility()!=View.VISIBLE)
			viewGroup.findViewById(R.id.v_separator).setVisibility(View.GONE);
		
		return viewGroup;
	}
	
	@Override
	protected void onClickControlFlag(String settingsKey)
	{
		// Show-cycles changes tab 2's fragment type, so the types are rebuilt. Show-progress only
		// affects MarkRead in fillViewFlags, so the shown books are just refreshed.
		if (LibrarySettingsManager.SETTINGS_NAME_SHOW_CYCLES_BOOKSHELF.equals(settingsKey))
			setFragmentTypes();
		else if (LibrarySettingsManager.SETTINGS_NAME_SHOW_PROGRESS_BOOKSHELF.equals(settingsKey))
			refreshBookInFragments(null);
	}
	
	@Override
	protected void sort()
	{
		getLibrarySettingsManager().set("sort_bookshelf", m_sortType.toInt());
		setFragmentTypes();
		super.sort();
	}
	
	@Override
    protected boolean updateFragmentBookLists(BookInfo bookInfo)
	{
    	boolean bChanged = false;
    	
		// A null bookInfo means every book in m_bookInfos is sorted into the lists again, and the
		// result is true if any one of them moved.
		if (bookInfo != null)
		{
			bChanged = updateBookLists(bookInfo);
		}
		else
		{
			for (BookInfo bI : m_bookInfos)
			{
				if (updateBookLists(bI))
					bChanged = true;
			}
		}
    	
    	m_tabLayout.getTabAt(0).setText(getString(R.string.tab_reading_book, m_arrayBookInfos[0].size()));
    	// Tab 1 counts cycles among the reading books, not books.
    	m_tabLayout.getTabAt(1).setText(getString(R.string.tab_reading_cycle, m_arrayBookInfos[1].getCycleNumber()));
    	m_tabLayout.getTabAt(2).setText(getString(R.string.tab_read, m_arrayBookInfos[2].size()));
		
		return bChanged;
	}
	
	/**
	 * Puts the book in exactly the lists that match its state and reports whether anything
	 * changed: read books go only in list 2, reading books in lists 0 and 1, and any other book in
	 * none. The contains checks prevent duplicates, so a repeat call with an unchanged state
	 * returns false.
	 */
	private boolean updateBookLists(BookInfo bookInfo)
	{
		boolean bChanged = false;
		
		// isRead is tested first, so a read book goes to list 2 even if isBookReading would also
		// accept it.
		if (bookInfo.isRead())
		{
			if (m_arrayBookInfos[0].remove(bookInfo))
				bChanged = true;
			if (m_arrayBookInfos[1].remove(bookInfo))
				bChanged = true;
			if (!m_arrayBookInfos[2].contains(bookInfo))
			{
				m_arrayBookInfos[2].add(bookInfo);
				bChanged = true;
			}
		}
		else if (BookUtils.isBookReading(bookInfo))
		{
			if (!m_arrayBookInfos[0].contains(bookInfo))
			{
				m_arrayBookInfos[0].add(bookInfo);
				bChanged = true;
			}
			if (!m_arrayBookInfos[1].contains(bookInfo))
			{
				m_arrayBookInfos[1].add(bookInfo);
				bChanged = true;
			}
			if (m_arrayBookInfos[2].remove(bookInfo))
				bChanged = true;
		}
		else
		{
			if (m_arrayBookInfos[0].remove(bookInfo))
				bChanged = true;
			if (m_arrayBookInfos[1].remove(bookInfo))
				bChanged = true;
			if (m_arrayBookInfos[2].remove(bookInfo))
				bChanged = true;
		}
		
		return bChanged;
	}
	
	@Override
	protected void setFragmentTypes()
	{
		// Author sort uses Author fragments on tabs 0 and 2. Otherwise tab 0 lists books, and tab
		// 2 lists books or, with show-cycles on, cycles. Tab 1 is Cycle in every case.
		if (m_sortType == SortType.Author)
		{
			m_pagerAdapter.setFragmentTypes(new ListFragment.FragmentType[] { 
					ListFragment.FragmentType.Author, 
					ListFragment.FragmentType.Cycle, 
					ListFragment.FragmentType.Author });
		}
		else
		{
			LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();
			if ((Boolean)settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_SHOW_CYCLES_BOOKSHELF))
			{
				m_pagerAdapter.setFragmentTypes(new ListFragment.FragmentType[] { 
						ListFragment.FragmentType.Book, 
						ListFragment.FragmentType.Cycle, 
						ListFragment.FragmentType.Cycle });
			}
			else
			{
				m_pagerAdapter.setFragmentTypes(new ListFragment.FragmentType[] { 
						ListFragment.FragmentType.Book, 
						ListFragment.FragmentType.Cycle, 
						ListFragment.FragmentType.Book });
			}
		}
	}
}
