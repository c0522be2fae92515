/*
 * Cycle tab of the book list screen: a CycleListAdapter, sorted in the Cycle direction that the
 * host activity reports. fillViewFlags starts from the base flags, which ListFragment returns
 * unchanged, and always adds ShowCycleNumber. So every row this tab describes asks for its cycle
 * number.
 */
package com.torbetia.alexandrov.library.fragments.book;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.torbetia.alexandrov.library.adapters.CycleListAdapter;
import com.torbetia.alexandrov.library.adapters.holders.book.BookViewFlags;
import com.torbetia.alexandrov.library.model.data.BookInfo;

public class CycleListFragmentV0 extends ListFragment
{
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		m_adapter = new CycleListAdapter(this, getBookListListener());
	}
	
	@Override
	public void sort()
	{
		((CycleListAdapter)m_adapter).sort(getBookListActivity().isSortAsc(FragmentType.Cycle));
	}
	
	@Override
	public BookViewFlags fillViewFlags(@Nullable BookInfo bookInfo, BookViewFlags bookViewFlags)
	{
		BookViewFlags viewFlags = super.fillViewFlags(bookInfo, bookViewFlags);
		
		// This sets the flag on the caller's own object, because the base returns the same
		// instance it was given rather than a copy.
		viewFlags.set(BookViewFlags.F.ShowCycleNumber);
		
		return viewFlags;
	}
	
	public static CycleListFragmentV0 newInstance(int number)
	{
		Bundle bundle = putArgument(number);
		
		CycleListFragmentV0 fragment = new CycleListFragmentV0();
		fragment.setArguments(bundle);
		return fragment;
	}
}
