/*
 * Helpers for a book's stored state: whether its files are downloaded, whether new entries arrived
 * since the user last looked, which saved layout to use, and reading, saving and deleting its
 * text, cover, layouts and bookmarks. Saved Book layouts are kept per page orientation, so
 * saveBook replaces the layout with the same orientation and getBook prefers a portrait one.
 * deleteBook clears database rows and files, then resets the BookInfo and writes it back instead
 * of removing it.
 */
package com.torbetia.alexandrov.library.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.ImageView;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.BookDbHelper;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.db.BookmarkDbHelper;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.manager.GraphicsManager;
import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.squareup.picasso.Target;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class BookUtils {

	/**
	 * Default encoding used by readBookText(Book) for a book's text file.
	 */
	public static final String FILE_TEXT_CHARSET_NAME = "cp1251";
	public static final String FILE_TEXT_CHARSET_NAME_XML = "UTF-8";
	
	/**
	 * Reading status uses the same test as isBookDownloaded: both the cover and the text file
	 * names must be set.
	 */
	public static boolean isBookReading(BookInfo bookInfo) {
		return isBookDownloaded(bookInfo);
	}
	
	public static boolean isBookDownloaded(BookInfo bookInfo) {
		return bookInfo.fileCover != null && bookInfo.fileText != null;
	}
	
	public static boolean isBookDownloaded(Book book) {
		BookInfo bookInfo = book.getBookInfo();
		return isBookDownloaded(bookInfo);
	}
	
	public static boolean isBookFormatted(Book book) {
		return book.getTextMarks() != null;
	}

	/**
	 * A book counts as new when its database version is above the last version the user was shown,
	 * e.g. dbVersion 5 against a shown version 4.
	 */
	public static boolean isBookNew(BookInfo bookInfo, int shownDbVersion) {
		return bookInfo.dbVersion > shownDbVersion;
	}
	
	/**
	 * Books and fanfics keep separate shown-version and flag settings. The loop stops at the first
	 * new entry, and the flag is written even when false, so an older true value is cleared.
	 */
	public static boolean checkNewBooks(BookInfoArray bookInfos, boolean fanfics) {
		LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();
		int shownDbVersion;
		if (fanfics)
			shownDbVersion = settingsManager.get("db_version_shown_fanfics");
		else
			shownDbVersion = settingsManager.get("db_version_shown_books");
		boolean newBooks = false;
		for (BookInfo bookInfo : bookInfos)
			if (isBookNew(bookInfo, shownDbVersion)) {
				newBooks = true;
				break;
			}
		if (fanfics)
			settingsManager.set("new_fanfics", newBooks);
		else
			settingsManager.set("new_books", newBooks);
		return newBooks;
	}

	/**
	 * Equal width and height count as portrait.
	 */
	public static int getBookOrientation(Book book) {
		return book.getBookViewParams().m_pageWidth > book.getBookViewParams().m_pageHeight
			? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
	}
	
	/**
	 * Prefers the first saved layout in portrait orientation and otherwise falls back to the first
	 * saved one; returns null when nothing is saved.
	 */
	public static Book getBook(BookInfo bookInfo) {
		Book curBook = null;
		BookDbHelper bookDBHelper = new BookDbHelper();
		List<Book> savedBooks = bookDBHelper.getAll(bookInfo);
		if (savedBooks.size() > 0) {
			for (Book b : savedBooks) {
				if (getBookOrientation(b) == Configuration.ORIENTATION_PORTRAIT) {
					curBook = b;
					break;
				}
			}
			if (curBook == null)
				curBook = savedBooks.get(0);
			return curBook;
		}
		else
			return null;
	}
	
	public static void loadBookCover(Context context, BookInfo bookInfo, ImageView coverView, boolean cacheImages,
			boolean blurImages, Target target) {
		GraphicsManager.LoadRequest loadRequest;
		if (bookInfo.fileCover != null) {
			File f = FileManager.getInstance().getFile(bookInfo.fileCover);
			loadRequest = GraphicsManager.with(context).from(f);
		} else {
			loadRequest = GraphicsManager.with(context).from(bookInfo.urlCover);
			if (cacheImages)
				loadRequest.cache();
		}
		loadRequest.fit(coverView);
		if (blurImages)
			loadRequest.blur(GraphicsManager.BLUR_RADIUS);
		loadRequest.cacheId(bookInfo.title);
		if (target != null)
			loadRequest.into(target);
		else
			loadRequest.into(coverView);
	}

	public static String readBookText(Book book) {
		return readBookText(book, FILE_TEXT_CHARSET_NAME);
	}

	public static String readBookText(Book book, String fileTextCharsetName) {
		BookInfo bookInfo = book.getBookInfo();
		StringBuilder sb = new StringBuilder();
		FileInputStream inputStream = null;
		try {
			inputStream = FileManager.getInstance().openFileInputStream(bookInfo.fileText);
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, fileTextCharsetName));
			String s;
			// readLine strips line endings, so a newline is appended after each line, including
			// the last.
			while ((s = br.readLine()) != null)
				sb.append(s + "\n");
		} catch (IOException e) {
			// On a read error the text read so far is returned, which may be empty.
			e.printStackTrace();
		} finally {
			// The file is closed after a read error too.
			if (inputStream != null)
				try { inputStream.close(); } catch (IOException ignored) {}
		}
		return sb.toString();
	}
	
	/**
	 * Saved layouts with the same orientation are deleted first, so the new layout replaces them
	 * rather than joining them.
	 */
	public static void saveBook(Book book) {
		int bookOrientation = getBookOrientation(book);
		BookDbHelper bookDBHelper = new BookDbHelper();
		List<Book> savedBooks = bookDBHelper.getAll(book.getBookInfo());
		for (Book b : savedBooks) {
			if (getBookOrientation(b) == bookOrientation) {
				bookDBHelper.delete(b);
			}
		}
		bookDBHelper.set(book);
	}

	public static void deleteBook(BookInfo bookInfo) {
		BookDbHelper bookDBHelper = new BookDbHelper();
		bookDBHelper.deleteAll(bookInfo);
		BookmarkDbHelper bookMarkDBHelper = new BookmarkDbHelper();
		bookMarkDBHelper.deleteAll(bookInfo);
		LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();
		// The remembered last-opened book is forgotten only if it is the one being deleted.
		String lastBookInfoId = settingsManager.get("last_opened_book");
		if (lastBookInfoId != null && !lastBookInfoId.isEmpty()) {
			if (lastBookInfoId.equals(bookInfo.getId()))
				settingsManager.remove("last_opened_book");
		}
		try {
			FileManager fileManager = FileManager.getInstance();
			if (bookInfo.fileCover != null)
				fileManager.deleteFile(bookInfo.fileCover);
			if (bookInfo.fileText != null)
				fileManager.deleteFile(bookInfo.fileText);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The BookInfo row is reset and written back rather than removed.
		bookInfo.reset();
		BookInfoDbHelper bookInfoDBHelper = new BookInfoDbHelper();
		bookInfoDBHelper.set(bookInfo);
	}
}
