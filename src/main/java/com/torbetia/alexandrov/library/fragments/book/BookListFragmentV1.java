/*
 * Book tab backed by BookRowAdapter, which is built without the extra argument that
 * BookListFragmentV0 passes. sort maps the activity's current sort type to one of four adapter
 * sort calls, each using the Book direction from isSortAsc.
 */
package com.torbetia.alexandrov.library.fragments.book;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.torbetia.alexandrov.library.adapters.BookRowAdapter;

public class BookListFragmentV1 extends BookListFragment
{
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		m_adapter = new BookRowAdapter(this, getBookListListener());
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
				((BookRowAdapter)m_adapter).sortByTitle(asc);
				break;
			
			case Date:
				((BookRowAdapter)m_adapter).sortByDate(asc);
				break;
			
			case Downloading:
				((BookRowAdapter)m_adapter).sortByDownloading(asc);
				break;
			
			case Opening:
				((BookRowAdapter)m_adapter).sortByOpening(asc);
				break;
		}
	}
	
	public static BookListFragmentV1 newInstance(int number)
	{
		Bundle bundle = putArgument(number);
		
		BookListFragmentV1 fragment = new BookListFragmentV1();
		fragment.setArguments(bundle);
		return fragment;
	}
}
