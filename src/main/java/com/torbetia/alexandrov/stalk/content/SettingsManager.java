/*
 * Settings singleton that upgrades stored settings before the base class applies its defaults.
 * setDefaultSettings checks the stored version. With no version or version 1, values from the old
 * MY_SETTINGS preferences are moved into current keys: themes are remapped, font files become font
 * names, and bookmarks are parsed into the bookmark database. With versions 2 to 4,
 * migrateSettings applies stepwise fixes. Version 5 is then stored and the base defaults are
 * applied.
 */
package com.torbetia.alexandrov.stalk.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.db.BookmarkDbHelper;
import com.torbetia.alexandrov.library.fragments.read.ReadFragment;
import com.torbetia.alexandrov.library.model.Bookmark;
import com.torbetia.alexandrov.library.model.BookmarkArray;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.stalk.R;

import java.util.Map;

public class SettingsManager extends LibrarySettingsManager
{
	/**
	 * Builds the instance on the first call and checks again inside the class lock, so concurrent
	 * first calls create one instance; only the first caller's context is used.
	 */
	public static SettingsManager getInstance(Context context)
	{
		if (m_instance == null)
		{
			synchronized (SettingsManager.class)
			{
				if (m_instance == null)
					m_instance = new SettingsManager(context);
			}
		}

		return m_instance;
	}

	protected SettingsManager(Context context)
	{
		super(context);
	}

	@Override
	protected void setDefaultSettings(Context context)
	{
		// A missing value or 1 runs migrateSettingsOld. Any other value unequal to VERSION goes to
		// migrateSettings, which acts only on 2 to 4. In every case the stored value is then set
		// to VERSION.
		Integer prevSettingsVersion = (Integer) m_settings.get(
			SettingsManager.SETTINGS_NAME_SETTINGS_VERSION);

		if (prevSettingsVersion == null || prevSettingsVersion == 1)
		{
			migrateSettingsOld(context);
		}
		else if (prevSettingsVersion != VERSION)
		{
			migrateSettings(context, prevSettingsVersion);
		}

		set(SettingsManager.SETTINGS_NAME_SETTINGS_VERSION,
			VERSION);

		super.setDefaultSettings(context);
	}

	protected static SettingsManager m_instance = null;

	private void migrateSettingsOld(Context context)
	{
		// Each old key that is found is copied through set and queued for removal on this file's
		// editor, which is applied once at the end.
		SharedPreferences settings = context.getSharedPreferences("MY_SETTINGS", Context.MODE_PRIVATE);
		Map<String, Object> oldSettings = (Map<String, Object>)settings.getAll();

		SharedPreferences.Editor editor = settings.edit();

		// font
		String fontFile = (String)oldSettings.get("FONT"); 
		if (fontFile != null)
		{
			set(SETTINGS_NAME_BOOK_FONT_NAME,
				fontFileToName(context, fontFile));
			editor.remove("FONT");
		}

		// text size
		Float textSize = Float.valueOf(0);
		Integer textSizeTmp = (Integer)oldSettings.get("TEXT_SIZE");
		if (textSizeTmp != null)
		{
			textSize = Float.valueOf(textSizeTmp.intValue());

			set(SETTINGS_NAME_BOOK_FONT_SIZE,
					textSize);
			editor.remove("TEXT_SIZE");
		}

		// alignment
		Integer alignment = (Integer)oldSettings.get("ALIGNMENT");
		if (alignment != null)
		{
			set(SETTINGS_NAME_BOOK_TEXT_ALIGNMENT,
				alignment);
			editor.remove("ALIGNMENT");
		}

		// theme
		Integer theme = (Integer)oldSettings.get("BACKGROUND_COLOR");
		// BACKGROUND_COLOR wins over book_page_theme, and only the key actually read is removed.
		// Old values 1, 2 and 4 set a day theme, 3 sets the night theme, and any other value is
		// dropped.
		if (theme == null)
		{
			theme = (Integer)oldSettings.get("book_page_theme");
			if (theme != null)
				editor.remove("book_page_theme");
		}
		else
			editor.remove("BACKGROUND_COLOR");
		if (theme != null)
		{
			switch (theme.intValue())
			{
			case 1:
				set(SETTINGS_NAME_THEME_DAY,
					ReadFragment.ReadTheme.DaySepia.toInt());
				break;
			case 2:
				set(SETTINGS_NAME_THEME_DAY,
					ReadFragment.ReadTheme.DayLight.toInt());
				break;
			case 3:
				set(SETTINGS_NAME_THEME_NIGHT,
					ReadFragment.ReadTheme.NightLight.toInt());
				break;
			case 4:
				set(SETTINGS_NAME_THEME_DAY,
					ReadFragment.ReadTheme.DayWallpaper.toInt());
				break;
			}
		}

		// orientation
		Integer orientation = (Integer)oldSettings.get("ORIENTATION");
		if (orientation != null)
		{
			set(SETTINGS_NAME_BOOK_ORIENTATION,
				orientation);
			editor.remove("ORIENTATION");
		}

		// swipe mode
		Integer swipeMode = (Integer)oldSettings.get("SWIPE_MODE");
		if (swipeMode != null)
		{
			set(SETTINGS_NAME_PAGE_SCROLL_MODE,
				swipeMode);
			editor.remove("SWIPE_MODE");
		}

		// use volume buttons
		Boolean useVolumeButtons = (Boolean)oldSettings.get("VOLUME_BUTTONS");
		if (useVolumeButtons != null)
		{
			set(SETTINGS_NAME_USE_VOLUME_BUTTONS,
				useVolumeButtons);
			editor.remove("VOLUME_BUTTONS");
		}

		// keep screen on
		Boolean keepScreenOn = (Boolean)oldSettings.get("BRIGHTNESS_ALWAYS_BUTTON");
		if (keepScreenOn != null)
		{
			set(SETTINGS_NAME_KEEP_SCREEN_ON,
				keepScreenOn);
			editor.remove("BRIGHTNESS_ALWAYS_BUTTON");
		}

		// open last book
		Integer openLastBookInt = (Integer)oldSettings.get("IS_SAVE_LAST_BOOK");
		if (openLastBookInt != null)
		{
			Boolean openLastBook = new Boolean(
				openLastBookInt.intValue() != 0); 
			set(SETTINGS_NAME_OPEN_LAST_BOOK,
					openLastBook);
			editor.remove("IS_SAVE_LAST_BOOK");
		}
		// Runs after IS_SAVE_LAST_BOOK, so the file name decides when both exist:
		// IS_SAVE_LAST_BOOK 0 with a non-empty file name ends as true.
		String lastBookFilename = (String)oldSettings.get("save_book_filename");
		if (lastBookFilename != null)
		{
			Boolean openLastBook = new Boolean(
				!lastBookFilename.isEmpty()); 
			set(SETTINGS_NAME_OPEN_LAST_BOOK,
					openLastBook);
			editor.remove("save_book_filename");
		}

		// bookmarks
		String allBookmarksString = (String)oldSettings.get("ALL_BOOKMARKS");
		if (allBookmarksString != null)
		{
			BookmarkArray bookmarks = parseBookmarks(
				context,
				allBookmarksString);

			BookmarkDbHelper bookmarkDbHelper = new BookmarkDbHelper();
			for (Bookmark bookmark: bookmarks)
			{
				bookmarkDbHelper.set(bookmark);
			}

			editor.remove("ALL_BOOKMARKS");
		}

		editor.apply();
	}

	private void migrateSettings(Context context, int prevSettingsVersion)
	{
		switch (prevSettingsVersion)
		{
		// Version 2 turns the boolean show_battery into an integer type (true gives
		// battery_show_image, false gives battery_hide) and falls through. Versions 2 to 4 all
		// reset orientation to auto and convert the stored font file into a font name.
		case 2:
			Boolean oldBatteryShow = get("show_battery");
			if (oldBatteryShow != null)
			{
				Resources resources = context.getResources();
				set(SETTINGS_NAME_BATTERY_SHOW_TYPE,
					oldBatteryShow ?
						resources.getInteger(R.integer.battery_show_image) :
						resources.getInteger(R.integer.battery_hide));
				remove("show_battery");
			}
			// no break
		case 3:
		case 4:
			set(
				SETTINGS_NAME_BOOK_ORIENTATION,
				context.getResources().getInteger(R.integer.orientation_auto));
			String fontFileName = get(SETTINGS_NAME_BOOK_FONT_NAME);
			if (fontFileName != null)
			{
				set(SETTINGS_NAME_BOOK_FONT_NAME,
					fontFileToName(context, fontFileName));
			}
			break;
		}
	}

	/**
	 * Entries split on ### and fields on %%%, and entries with fewer than three fields are
	 * skipped. Field 1 is matched against every stored book title, adding one bookmark per match.
	 * For example, a%%%T%%%12 gives Bookmark(12, "a", book) for each book titled T, and nothing if
	 * no title matches.
	 */
	private BookmarkArray parseBookmarks(
			Context context,
			String bookmarksString)
	{
		BookmarkArray bookmarks = new BookmarkArray();

		BookInfoDbHelper bookInfoDbHelper = new BookInfoDbHelper();
		BookInfoArray bookInfos = bookInfoDbHelper.getAll();

		if (!bookmarksString.isEmpty())
		{
			String[] bookmarkStrings = bookmarksString.split("###");

			for (int cnt = 0; cnt < bookmarkStrings.length; cnt++)
			{
				String[] props = bookmarkStrings[cnt].split("%%%");

				if (props.length < 3)
					continue;

				for (BookInfo bookInfo: bookInfos)
				{
					if (bookInfo.title.equals(props[1]))
					{
						Bookmark bookmark = new Bookmark(
							Integer.parseInt(props[2]),
							props[0],
							bookInfo
						);
						bookmarks.add(bookmark);
					}
				}
			}
		}

		return bookmarks;
	}

	/**
	 * font_files and font_names are parallel arrays: a file found at index i returns
	 * font_names[i], and no match returns the initial empty name.
	 */
	private String fontFileToName(Context context, String fontFileName)
	{
		String fontName = "";

		String[] fontNames = context.getResources().getStringArray(R.array.font_names);
		String[] fontFiles = context.getResources().getStringArray(R.array.font_files);
		for (int cntFont = 0; cntFont < fontFiles.length; cntFont++)
		{
			if (fontFileName.equals(fontFiles[cntFont]))
			{
				fontName = fontNames[cntFont];
				break;
			}
		}

		return fontName;
	}

	public static final String SETTINGS_NAME_SHOW_BATTERY = "show_battery";
	public static final String SETTINGS_NAME_SETTINGS_VERSION = "settings_version";

	private static final int VERSION = 5;
}
