/*
 * Filters a BookInfoArray on a background thread and hands the matches to the listener. The search
 * text is split on commas into author queries, each matched against every author of every book.
 * Unless the type is Author, books whose lowercase title contains every space-separated word of
 * the text are added as well. Results keep insertion order, without duplicates.
 */
package com.torbetia.alexandrov.library.tasks;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BookInfoSearchTask extends AsyncTask<BookInfoArray, Void, BookInfoArray>
{
	public interface IBookInfoSearchListener
	{
		void onBookInfoSearchEnd(BookInfoArray _bookInfoArray);
	}

	private IBookInfoSearchListener m_listener = null;
	private String m_searchText = "";
	/**
	 * no and Text behave the same here; only Author changes doInBackground, by skipping the title
	 * match.
	 */
	private SearchType m_searchType = SearchType.no;


	public enum SearchType
	{
		no,
		Text,
		Author
	}

	public BookInfoSearchTask(String _searchText, SearchType _type, @NonNull IBookInfoSearchListener _listener)
	{
		m_searchText = _searchText;
		m_searchType = _type;
		m_listener = _listener;
	}

	@Override
	public void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected BookInfoArray doInBackground(BookInfoArray... _bookInfoArray)
	{
		// Only the first array argument is searched.
		BookInfoArray src = _bookInfoArray[0];
		BookInfoArray res = new BookInfoArray();

		// Search by authors
		ArrayList<String> authors = splitAuthors(m_searchText);
		// Author matching runs for every search type, Text included.
		for ( String author : authors )
		{
			searchAuthor(src, res, author, false);
		}

		// Search by title
		if ( m_searchType != SearchType.Author)
		{
			authors.clear();
			for (String word : m_searchText.split(" "))
			{
				// In Java's default regex mode \W matches anything outside [a-zA-Z0-9_], so
				// punctuation and non-Latin letters are removed; "Harry, Potter!" yields "harry"
				// and "potter". A word that becomes empty is contained in every title.
				authors.add(word.replaceAll("\\W", "").toLowerCase());
			}
			for (BookInfo book : src)
			{
				String title = book.title.toLowerCase();

				int index;
				for (index = 0; index < authors.size(); index++)
				{
					if (!title.contains(authors.get(index)))
					{
						break;
					}
				}
				// index equals the word count only if no word was missing from the title.
				if ((index >= authors.size()) && !res.contains(book))
				{
					res.add(book);
				}
			}
		}
		return res;
	}

	@Override
	protected void onPostExecute(BookInfoArray _bookInfoArray)
	{
		super.onPostExecute(_bookInfoArray);

		// Notify listener
		if ( m_listener != null )
		{
			m_listener.onBookInfoSearchEnd(_bookInfoArray);
		}
	}

	private ArrayList<String> splitAuthors(String _authors)
	{
		ArrayList<String> res = new ArrayList<>();
		for ( String val : _authors.split(",") )
		{
			res.add(val.trim().toLowerCase());
		}
		return res;
	}

	/**
	 * An author matches when it contains every space-separated part of the query, in any order:
	 * "tolkien j" matches "j. r. r. tolkien". With _useCoauthors set, the other authors of matched
	 * books are searched once more with the flag off, so recursion stops after one level.
	 */
	private void searchAuthor(BookInfoArray _bookInfoArray, BookInfoArray _result, String _author, boolean _useCoauthors)
	{
		HashSet<String> coauthors = new HashSet<>();
		String[] nameParts = _author.split(" ");
		for ( BookInfo book : _bookInfoArray )
		{
			List<String> authors = splitAuthors(book.authors);
			author_loop:
			for ( String author : authors )
			{
				// Skip author unless it contains every searched name part
				for ( int index = 0; index < nameParts.length; index++ )
				{
					if ( !author.contains(nameParts[index]) )
					{
						continue author_loop;
					}
				}
				if ( !_result.contains(book) )
				{
					_result.add(book);
				}
				if ( _useCoauthors )
				{
					// authors is a fresh list from splitAuthors, so removing from it leaves the
					// book untouched, and the break right after ends the iteration.
					authors.remove(author);
					coauthors.addAll(authors);
				}
				break;
			}
		}
		for ( String author : coauthors )
		{
			searchAuthor(_bookInfoArray, _result, author, false);
		}
	}

}
