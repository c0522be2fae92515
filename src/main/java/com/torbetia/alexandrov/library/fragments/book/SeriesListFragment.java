/*
 * Series tab that also follows the show-cycles setting. onCreate builds a SeriesListAdapter and
 * registers with the application's LibrarySettingsManager, and onDestroy unregisters before the
 * base cleanup. fillViewFlags adds ShowCycleNumber only while SETTINGS_NAME_SHOW_CYCLES_LIBRARY is
 * true. onSettingChanged calls notifyDataSetChanged when that setting changes, so the rows are
 * bound again.
 */
package com.torbetia.alexandrov.library.fragments.book;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.adapters.SeriesListAdapter;
import com.torbetia.alexandrov.library.adapters.holders.book.BookViewFlags;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.model.data.BookInfo;

public class SeriesListFragment extends ListFragment
		implements LibrarySettingsManager.ISettingsListener
{
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		m_adapter = new SeriesListAdapter(this, getBookListListener());
		
		LibraryApplication application = LibraryApplication.getInstance();
		LibrarySettingsManager settingsManager = application.getSettingsManager();
		// Registered in onCreate and unregistered in onDestroy, so a view made again without
		// onCreate is still refreshed.
		settingsManager.registerSettingsListener(this);
	}
	
	@Override
	public void onDestroy()
	{
		LibraryApplication application = LibraryApplication.getInstance();
		LibrarySettingsManager settingsManager = application.getSettingsManager();
		// Unregistering here means the settings manager no longer calls back into a destroyed
		// fragment.
		settingsManager.unregisterSettingsListener(this);
		
		super.onDestroy();
	}
	
	@Override
	public void sort()
	{
		((SeriesListAdapter)m_adapter).sort(getBookListActivity().isSortAsc(FragmentType.Series));
	}
	
	@Override
	public BookViewFlags fillViewFlags(@Nullable BookInfo bookInfo, BookViewFlags bookViewFlags)
	{
		BookViewFlags viewFlags = super.fillViewFlags(bookInfo, bookViewFlags);
		
		LibraryApplication application = LibraryApplication.getInstance();
		LibrarySettingsManager settingsManager = application.getSettingsManager();
		// The value from get must be cast to Boolean; unboxing a null value would throw here.
		if((Boolean)settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_SHOW_CYCLES_LIBRARY))
			viewFlags.set(BookViewFlags.F.ShowCycleNumber);
		
		return viewFlags;
	}
	
	@Override
	public void onSettingChanged(String name)
	{
		// Other setting names are ignored. This one changes only flags, not data or order, so the
		// adapter just rebinds its rows.
		if(name.equals(LibrarySettingsManager.SETTINGS_NAME_SHOW_CYCLES_LIBRARY))
			m_adapter.notifyDataSetChanged();
	}
	
	public static SeriesListFragment newInstance(int number)
	{
		Bundle bundle = putArgument(number);
		
		SeriesListFragment fragment = new SeriesListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
}
