/*
 * A named list of Bookmark, the type the bookmark adapters and fragments pass around.
 */
package com.torbetia.alexandrov.library.model;

import java.util.ArrayList;
import java.util.Collection;

@SuppressWarnings("serial")
public class BookmarkArray extends ArrayList<Bookmark> {

	public BookmarkArray() {
	}

	public BookmarkArray(Collection<Bookmark> collection) {
		super(collection);
	}
}
