/*
 * Maps a character offset to the index of the page containing it by binary search; the pages must
 * be sorted by start and must not overlap.
 */
package com.torbetia.alexandrov.stalk.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressWarnings("SpellCheckingInspection")
public class PageArray extends ArrayList<Page> implements Serializable
{
	private static final int SEARCH_PAGE_MARK = -1;

	private static final Comparator<Page> ComparatorOffsetSearch = new Comparator<Page>()
	{						
		// Either argument may be the probe, which is marked by e == -1; both branches give the
		// first argument's order relative to the second, with 0 meaning the offset lies inside [b,
		// e).
		@Override
		public int compare(Page searchPage, Page currentPage)
		{
			int cmp = SEARCH_PAGE_MARK;
			if (searchPage.e == SEARCH_PAGE_MARK)
			{
				if (searchPage.b < currentPage.b)
				{
					cmp = -1;
				}
				else if (searchPage.b < currentPage.e)
				{
					cmp = 0;
				}
				else
				{
					cmp = 1;
				}
			}
			else
			{
				if (currentPage.b < searchPage.b)
				{
					cmp = 1;
				}
				else if (currentPage.b < searchPage.e)
				{
					cmp = 0;
				}
				else
				{
					cmp = -1;
				}
			}
			return cmp;
		} // compare
	}; // ComparatorOffsetSearch

	public int getPageNumber(int offset)
	{
		Page searchPage = new Page(offset, SEARCH_PAGE_MARK);
		// For pages [0,100) and [100,250), offset 120 yields 1; offset 250, or any offset on an
		// empty list, yields -1.
		int pageNumber = Collections.binarySearch(this, searchPage, ComparatorOffsetSearch);
		if (pageNumber < 0)
		{
			pageNumber = SEARCH_PAGE_MARK;
		}
		return pageNumber;
	}
} // PageArray
