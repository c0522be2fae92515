/*
 * Decides which activity to open next and finishes the task when there is none. On create it
 * reopens the last opened book if that setting is on and the book is downloaded; otherwise it
 * reads a command from the launching intent. Each child activity is started for a result, and a
 * RESULT_OK reply carries the next command. The menu therefore keeps moving between child screens
 * until a child cancels or returns no known command.
 */
package com.torbetia.alexandrov.library.activities;

import android.content.Intent;
import android.os.Bundle;

import com.torbetia.alexandrov.library.LibraryDefines;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.utils.BookUtils;
import com.squareup.picasso.RequestCreator;

public abstract class MainMenuActivity extends WallpaperActivity {
	public static final String INTENT_EXTRA_COMMAND = "command";
	
	protected Intent m_startIntent = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		LibrarySettingsManager settingsManager = getLibrarySettingsManager();
		if ((Boolean)settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_OPEN_LAST_BOOK))
		{
			String sLastOpenedBook = settingsManager.get("last_opened_book");
			if (sLastOpenedBook!=null && !sLastOpenedBook.isEmpty())
			{
				BookInfo bookInfo = new BookInfo();
				bookInfo.setId(sLastOpenedBook);
				BookInfoDbHelper bookInfoDBHelper = new BookInfoDbHelper();
				bookInfo = bookInfoDBHelper.get(bookInfo);
				// The stored id is looked up in the database. A missing or not downloaded book
				// leaves m_startIntent null, so the launch command is used instead.
				if (bookInfo!=null && BookUtils.isBookDownloaded(bookInfo))
					m_startIntent = BookReadActivity.getStartIntent(this, bookInfo);
			}
		}
		if (m_startIntent == null)
			parseIntent(getIntent());
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// On return from a child, onActivityResult runs before onResume, so this sees the intent
		// chosen from the child's reply. A null intent ends the whole task through finishAffinity.
		if (m_startIntent != null)
			startActivityForResult(m_startIntent, 0);
		else
			finishAffinity();
	}
	
	@Override
	protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        
        parseIntent(intent);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == RESULT_OK)
		{
			parseIntent(data);
		}
		else
		{
			m_startIntent = null;
		}
	}
	
	@Override
    protected RequestCreator transformWallpaper(RequestCreator requestCreator)
	{
		return requestCreator;
	}

	protected void parseIntent(Intent intent) {
		// COMMAND_NO or an unknown value means no target. Only the applications, bookmarks and
		// settings commands open a screen.
		int nCommand = intent.getIntExtra(INTENT_EXTRA_COMMAND, LibraryDefines.COMMAND_NO);
		switch (nCommand)
		{
		case LibraryDefines.COMMAND_APPLICATIONS:
			m_startIntent = new Intent(this, ApplicationsListActivity.class);
			break;
		case LibraryDefines.COMMAND_BOOKMARKS:
			m_startIntent = new Intent(this, BookmarksListActivity.class);
			break;
		case LibraryDefines.COMMAND_SETTINGS:
			m_startIntent = new Intent(this, SettingsActivity.class);
			break;
		default:
			m_startIntent = null;
			break;
		}
	}
}
