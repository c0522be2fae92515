/*
 * A list of Book with an empty constructor and one that copies a collection.
 */
package com.torbetia.alexandrov.library.model;

import java.util.ArrayList;
import java.util.Collection;

@SuppressWarnings("serial")
public class BookArray extends ArrayList<Book> {

	public BookArray() {
	}

	public BookArray(Collection<Book> collection) {
		super(collection);
	}
}
