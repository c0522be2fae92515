/*
 * Finds which page holds a given character offset by binary searching a list of pages that is
 * sorted by start and has no overlaps.
 */
package com.torbetia.alexandrov.stalk.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressWarnings("SpellCheckingInspection")
public class Pages extends ArrayList<Page> implements Serializable
{
	private static final int SEARCH_PAGE_MARK = -1;

	private static final Comparator<Page> ComparatorOffsetSearch = new Comparator<Page>()
	{						
		// The probe is recognised by its end of -1 in either argument slot; the result is the
		// first argument's order against the second, and 0 means the offset falls inside [b, e).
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
		// With pages [0,50) and [50,80), offset 50 returns 1 and offset 80 returns -1 because e is
		// exclusive; an empty list also gives -1.
		int pageNumber = Collections.binarySearch(this, searchPage, ComparatorOffsetSearch);
		if (pageNumber < 0)
		{
			pageNumber = SEARCH_PAGE_MARK;
		}
		return pageNumber;
	}
} // Pages
