/*
 * Book tab backed by BookListAdapter. sort maps the activity's current sort type to one of four
 * adapter sort calls. All four use the Book direction from isSortAsc, so switching the sort type
 * keeps the same ascending or descending choice.
 */
package com.torbetia.alexandrov.library.fragments.book;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.torbetia.alexandrov.library.adapters.BookListAdapter;

public class BookListFragmentV0 extends BookListFragment
{
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		m_adapter = new BookListAdapter(this, getBookListListener(), -1);
	}
	
	@Override
	public void sort()
	{
		boolean asc = getBookListActivity().isSortAsc(FragmentType.Book);
		
		// There is no default case, so a sort type other than these four leaves the adapter's
		// order as it is.
		switch(getBookListActivity().getSortType())
		{
			case Title:
				((BookListAdapter)m_adapter).sortByTitle(asc);
				break;
			
			case Date:
				((BookListAdapter)m_adapter).sortByDate(asc);
				break;
			
			case Downloading:
				((BookListAdapter)m_adapter).sortByDownloading(asc);
				break;
			
			case Opening:
				((BookListAdapter)m_adapter).sortByOpening(asc);
				break;
		}
	}
	
	public static BookListFragmentV0 newInstance(int number)
	{
		Bundle bundle = putArgument(number);
		
		BookListFragmentV0 fragment = new BookListFragmentV0();
		fragment.setArguments(bundle);
		return fragment;
	}
}
