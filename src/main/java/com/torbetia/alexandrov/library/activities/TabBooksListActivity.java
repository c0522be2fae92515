/*
 * Base for book list screens that show one list fragment per tab in a ViewPager, with each tab
 * backed by its own BookInfoArray or all tabs sharing one. The tab strip and the pager keep each
 * other in step. During onCreate a subclass sets the adapter's fragment types through
 * setFragmentTypes. updateFragmentBookLists rebuilds only the first array from the full
 * m_bookInfos list and drops read or in-progress books when the hide setting is on.
 */
package com.torbetia.alexandrov.library.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.TabBooksListPagerAdapter;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.utils.BookUtils;

public abstract class TabBooksListActivity extends BooksListActivity
{
	protected TabLayout m_tabLayout;
	protected ViewPager m_viewPager;

	protected TabBooksListPagerAdapter m_pagerAdapter;

	protected TabBooksListActivity(int tabCount, boolean shallHaveCommonArray)
	{
		m_arrayBookInfos = new BookInfoArray[tabCount];

		// With a common array every slot holds the same object. For tabCount 3, clearing or
		// filling slot 0 changes what all three tabs show.
		if (shallHaveCommonArray)
		{
			BookInfoArray bookInfos = new BookInfoArray();
			for (int cnt = 0; cnt < tabCount; cnt++)
				m_arrayBookInfos[cnt] = bookInfos;
		}
		else
		{
			for (int cnt = 0; cnt < tabCount; cnt++)
				m_arrayBookInfos[cnt] = new BookInfoArray();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		m_tabLayout = findViewById(R.id.tab_layout);
		m_tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				m_viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {}

		});

		m_pagerAdapter = new TabBooksListPagerAdapter(getSupportFragmentManager(), m_arrayBookInfos.length);
		// setFragmentTypes runs after the adapter exists and before it is attached to the pager.
		setFragmentTypes();

		m_viewPager = findViewById(getFragmentContainerResId());
		m_viewPager.setAdapter(m_pagerAdapter);
		m_viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(m_tabLayout));
		// A limit of tab count minus one keeps every page's fragment alive while it is off screen;
		// for example, 3 tabs gives a limit of 2.
		m_viewPager.setOffscreenPageLimit(m_arrayBookInfos.length - 1);
	}

	@Override
	protected void setBookList(BookInfoArray bookInfos)
	{
		// Only the first array is cleared. With separate arrays the other tabs keep their
		// contents.
		m_arrayBookInfos[0].clear();
		super.setBookList(bookInfos);
	}

	@Override
	protected boolean updateFragmentBookLists(BookInfo bI)
	{
		LibrarySettingsManager settingsManager = getLibrarySettingsManager();
		boolean hideReadBooks = settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_HIDE_READ_BOOKS);

		boolean changed = false;
		BookInfoArray bookInfos = m_arrayBookInfos[0];
		for (BookInfo bookInfo : m_bookInfos)
		{
			// When the setting is on, a book that is read or being read is removed. Otherwise it
			// is added if absent. If the book is already present and is the same instance as bI,
			// it is written back at its index without setting changed, so the return value reports
			// only additions and removals.
			if (hideReadBooks && (bookInfo.isRead() || BookUtils.isBookReading(bookInfo)))
			{
				if (bookInfos.remove(bookInfo))
					changed = true;
			}
			else
			{
				if (!bookInfos.contains(bookInfo))
				{
					bookInfos.add(bookInfo);
					changed = true;
				}
				else if (bookInfo == bI)
				{
					int index = bookInfos.indexOf(bookInfo);
					bookInfos.set(index, bookInfo);
				}
			}
		}

		return changed;
	}

	@Override
	protected BookInfoArray getFragmentBookList(int number)
	{
		return m_arrayBookInfos[number];
	}

	protected abstract void setFragmentTypes();

	@Override
	protected void showListFragment(ListFragment.FragmentType fragmentType)
	{
		int position = m_pagerAdapter.getFragmentPosition(fragmentType);
		m_viewPager.setCurrentItem(position);
	}

	@Override
	protected ListFragment getListFragment()
	{
		ListFragment fragment = null;
		try
		{
			// Any failure in the adapter lookup is printed and null is returned, so callers get
			// null instead of an exception.
			fragment = m_pagerAdapter.getFragment(m_viewPager.getCurrentItem());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return fragment;
	}

	@Override
	protected void enumerateFragments(IFragmentEnumerator enumerator)
	{
		for (int cnt = 0; cnt < m_pagerAdapter.getCount(); cnt++)
		{
			ListFragment listFragment = m_pagerAdapter.getFragment(cnt);
			// Null entries from the adapter are skipped.
			if (listFragment != null)
				enumerator.enumerate(listFragment);
		}
	}

	protected BookInfoArray m_arrayBookInfos[];
}
