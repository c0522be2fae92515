/*
 * Base for the Book tab. After a book refresh it re-sorts only when the sort type is Downloading
 * or Opening; no re-sort is done for other types. newInstance uses a fixed mode, so it always
 * returns BookListFragmentV1.
 */
package com.torbetia.alexandrov.library.fragments.book;

import com.torbetia.alexandrov.library.model.data.BookInfo;

public abstract class BookListFragment extends ListFragment
{
	@Override
	public void refreshBook(BookInfo bookInfo)
	{
		super.refreshBook(bookInfo);
		
		switch(getBookListActivity().getSortType())
		{
			case Downloading:
			case Opening:
				sort();
				break;
			default: break;
		}

	}
	
	public static BookListFragment newInstance(int number)
	{
		BookListFragment fragment = null;
		
		int mode = 1;
		switch(mode)
		{
			case 0: fragment = BookListFragmentV0.newInstance(number); break;
			case 1: fragment = BookListFragmentV1.newInstance(number); break;
		}
		
		return fragment;
	}
}
