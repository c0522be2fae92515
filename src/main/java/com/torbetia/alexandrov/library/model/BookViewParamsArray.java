/*
 * Names a list of BookViewParams; the second constructor starts it with the elements of a
 * collection.
 */
package com.torbetia.alexandrov.library.model;

import java.util.ArrayList;
import java.util.Collection;

@SuppressWarnings("serial")
public class BookViewParamsArray extends ArrayList<BookViewParams> {

	public BookViewParamsArray() {
	}

	public BookViewParamsArray(Collection<BookViewParams> collection) {
		super(collection);
	}
}
