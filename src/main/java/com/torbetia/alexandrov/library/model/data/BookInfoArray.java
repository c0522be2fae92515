/*
 * An ArrayList of BookInfo rows with sorting helpers that work in place and a deep-copying
 * constructor. Most sorts delegate to BookInfo's static comparators and use
 * Collections.reverseOrder for descending order. The cycle and series sorts use local comparators
 * that capture the direction flag. getCycleNumber counts the distinct cycle values.
 */
package com.torbetia.alexandrov.library.model.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

@SuppressWarnings("serial")
public class BookInfoArray extends ArrayList<BookInfo> {

	public BookInfoArray() {
	}

	public BookInfoArray(Collection<BookInfo> collection) {
		super(collection);
	}

	/**
	 * Adds a getCopy of each element, so editing these rows leaves right's rows untouched. A null
	 * argument gives an empty list.
	 */
	public BookInfoArray(BookInfoArray right) {
		// Copy constructor
		if(right != null) {
			for(BookInfo bi : right) {
				add(bi.getCopy());
			}
		}
	}

	/**
	 * Orders by each row's index field through comparatorByIndex.
	 */
	public void sortByDate(boolean isAscending) {
		if(isAscending) {
			Collections.sort(this, BookInfo.comparatorByIndex);
		} else {
			Collections.sort(this, Collections.reverseOrder(BookInfo.comparatorByIndex));
		}
	}

	public void sortByTitle(boolean isAscending) {
		if(isAscending) {
			Collections.sort(this, BookInfo.comparatorByTitle);
		} else {
			Collections.sort(this, Collections.reverseOrder(BookInfo.comparatorByTitle));
		}
	}

	public void sortByDownloading(boolean isAscending) {
		if(isAscending) {
			Collections.sort(this, BookInfo.comparatorByDownloaded);
		} else {
			Collections.sort(this, Collections.reverseOrder(BookInfo.comparatorByDownloaded));
		}
	}

	public void sortByOpening(boolean isAscending) {
		if(isAscending) {
			Collections.sort(this, BookInfo.comparatorByOpened);
		} else {
			Collections.sort(this, Collections.reverseOrder(BookInfo.comparatorByOpened));
		}
	}

	/**
	 * The direction flips only the cycle-name comparison. Ties are always broken by ascending
	 * cycleNumber through an int cast of the difference: numbers 3 and 1 give 2, so 1 sorts before
	 * 3 in both directions.
	 */
	public void sortByCycle(final boolean isAscending) {
        Collections.sort(this, new Comparator<BookInfo>() {
        	@Override
        	public int compare(BookInfo left, BookInfo right) {
        		int res;
        		if(isAscending) {
        			res = left.cycle.compareTo(right.cycle);
        		} else {
        			res = right.cycle.compareTo(left.cycle);
        		}
        		if(res == 0) {
        			res = (int)(left.cycleNumber - right.cycleNumber);
        		}
    			return res;
        	}
        });
    }

    /**
     * Null series sort first when ascending and last when descending, and two nulls compare as 0.
     * There is no second key, and Collections.sort is stable, so rows with equal series keep their
     * previous order.
     */
    public void sortBySeries(final boolean isAscending) {
        Collections.sort(this, new Comparator<BookInfo>() {
        	@Override
        	public int compare(BookInfo left, BookInfo right) {
        		int res = 0;
        		if(isAscending) {
        			if(left.series == null) {
                        if(right.series != null) {
                            res = -1;
                        }
                    } else if(right.series == null) {
                        res = 1;
                    } else {
                        res = left.series.compareTo(right.series);
                    }

                } else {
        			if(left.series == null) {
                        if(right.series != null) {
                            res = 1;
                        }
                    } else if(right.series == null) {
                        res = -1;
                    } else {
                        res = right.series.compareTo(left.series);
                    }
        		}
    			return res;
        	}
        });
    }

    /**
     * Counts distinct cycle names with a linear indexOf per row, so the cost grows with the square
     * of the size. An empty list gives 0, and cycles "A", "B", "A" give 2.
     */
    public int getCycleNumber() {
        ArrayList<String> list = new ArrayList<>();
        for(BookInfo bookInfo: this) {
            if(list.indexOf(bookInfo.cycle) < 0) {
                list.add(bookInfo.cycle);
            }
        }
        return list.size();
    }

}
