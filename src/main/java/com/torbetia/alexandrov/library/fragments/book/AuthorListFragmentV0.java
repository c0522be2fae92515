/*
 * Author tab of the book list screen. onCreate fills the base's m_adapter, which is null until
 * then, with an AuthorListAdapter. sort reads the Author direction from the host
 * BooksListActivity. newInstance stores the tab number that ListFragment.onCreate reads back.
 */
package com.torbetia.alexandrov.library.fragments.book;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.torbetia.alexandrov.library.adapters.AuthorListAdapter;

public class AuthorListFragmentV0 extends ListFragment
{
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		m_adapter = new AuthorListAdapter(this, getBookListListener());
	}
	
	@Override
	public void sort()
	{
		boolean asc = getBookListActivity().isSortAsc(FragmentType.Author);
		((AuthorListAdapter)m_adapter).sort(asc);
	}
	
	public static AuthorListFragmentV0 newInstance(int number)
	{
		Bundle bundle = putArgument(number);
		
		AuthorListFragmentV0 fragment = new AuthorListFragmentV0();
		fragment.setArguments(bundle);
		return fragment;
	}
}
