/*
 * An ordered list of pages that finds which page holds a given character offset by binary search.
 */
package com.torbetia.alexandrov.library.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PageArray extends ArrayList<Page> implements Serializable {

    private static final int SEARCH_PAGE_MARK = -1;

    // A page whose end is SEARCH_PAGE_MARK stands for a single offset; it matches the page containing it.
    private static final Comparator<Page> ComparatorOffsetSearch = new Comparator<Page>() {
        @Override
        public int compare(Page page1, Page page2) {
            // Page ranges are half-open: offset 100 against [0,100) gives 1 (after) and against
            // [100,250) gives 0 (inside).
            int result = -1;
            if (page1.e == SEARCH_PAGE_MARK) {
                if (page1.b >= page2.b)
                    result = (page1.b >= page2.e) ? 1 :
                             0;
            } else {
                if (page2.b < page1.b)
                    result = 1;
                else if (page2.b < page1.e)
                    result = 0;
            }
            return result;
        }
    };

    /**
     * Returns the page index, or binarySearch's negative insertion point when no page contains the
     * offset, for example -3 for an offset past two pages.
     */
    public int getPageNumber(int offset) {
        Page searchPage = new Page(offset, SEARCH_PAGE_MARK);
        return Collections.binarySearch(this, searchPage, ComparatorOffsetSearch);
    }
}
