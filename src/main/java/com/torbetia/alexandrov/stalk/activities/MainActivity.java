/*
 * Builds the main menu screen: all six labels get one typeface, and each row's click goes to a
 * handler that flashes the row's label and opens a screen. On creation it asks DataService to run
 * three download tasks, and onEvent uses the results of those task types to show or hide the
 * menu's "new" indicator images. parseIntent turns an incoming command extra into the screen to
 * open, stored in m_startIntent, and records the command in SettingsManager under
 * previous_command. getStartIntent builds the intent that carries such a command.
 */
package com.torbetia.alexandrov.stalk.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbetia.alexandrov.library.LibraryDefines;
import com.torbetia.alexandrov.library.activities.ApplicationsListActivity;
import com.torbetia.alexandrov.library.activities.BookmarksListActivity;
import com.torbetia.alexandrov.library.activities.BookshelfActivity;
import com.torbetia.alexandrov.library.activities.MainMenuActivity;
import com.torbetia.alexandrov.library.activities.SettingsActivity;
import com.torbetia.alexandrov.library.events.ApplicationEvent;
import com.torbetia.alexandrov.library.events.BookInfoEvent;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.manager.NetworkManager;
import com.torbetia.alexandrov.library.manager.StyleManager;
import com.torbetia.alexandrov.library.model.data.Application;
import com.torbetia.alexandrov.library.tasks.data.DataTaskData;
import com.torbetia.alexandrov.library.utils.BookUtils;
import com.torbetia.alexandrov.stalk.R;
import com.torbetia.alexandrov.stalk.content.SettingsManager;
import com.torbetia.alexandrov.stalk.services.DataService;

public class MainActivity extends MainMenuActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// One form-field typeface from StyleManager is applied to all six menu labels.
		Typeface typeface = StyleManager.getInstance(this).getTypeface(StyleManager.FONT_ID_FORM_FIELD);

		TextView tvBookApps = findViewById(R.id.tv_book_apps);
		tvBookApps.setTypeface(typeface);
		TextView tvLibrary = findViewById(R.id.tv_library);
		tvLibrary.setTypeface(typeface);
		TextView tvFanfics = findViewById(R.id.tv_fanfics);
		tvFanfics.setTypeface(typeface);
		TextView tvBookshelf = findViewById(R.id.tv_bookshelf);
		tvBookshelf.setTypeface(typeface);
		TextView tvBookmarks = findViewById(R.id.tv_bookmarks);
		tvBookmarks.setTypeface(typeface);
		TextView tvSettings = findViewById(R.id.tv_settings);
		tvSettings.setTypeface(typeface);

		LinearLayout llBookApps = findViewById(R.id.ll_book_apps);
		// Each row listener passes its non-null row view, so the handler flashes the matching
		// label; calling a handler with null skips the flash and only opens the screen.
		llBookApps.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					onAppsClick(view);
				}
			}
		);

		LinearLayout llLibrary = findViewById(R.id.ll_library);
		llLibrary.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					onLibraryClick(view);
				}
			}
		);

		LinearLayout llFanfics = findViewById(R.id.ll_fanfics);
		llFanfics.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					onFanficsClick(view);
				}
			}
		);

		LinearLayout llBookshelf = findViewById(R.id.ll_bookshelf);
		llBookshelf.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					onBookshelfClick(view);
				}
			}
		);

		LinearLayout llBookmarks = findViewById(R.id.ll_bookmarks);
		llBookmarks.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					onBookmarksClick(view);
				}
			}
		);

		LinearLayout llSettings = findViewById(R.id.ll_settings);
		llSettings.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					onSettingsClick(view);
				}
			}
		);

		// Each download task gets its own intent holding one DataTaskData under the data_task_data
		// key, so the service gets three separate start requests: applications, books, then
		// fanfics.
		Intent applicationsIntent = new Intent(MainActivity.this, DataService.class);
		applicationsIntent.putExtra("data_task_data", new DataTaskData(DataTaskData.TaskType.DownloadApplications));
		startService(applicationsIntent);
		Intent booksIntent = new Intent(MainActivity.this, DataService.class);
		booksIntent.putExtra("data_task_data", new DataTaskData(DataTaskData.TaskType.DownloadBooks));
		startService(booksIntent);
		Intent fanficsIntent = new Intent(MainActivity.this, DataService.class);
		fanficsIntent.putExtra("data_task_data", new DataTaskData(DataTaskData.TaskType.DownloadFanfics));
		startService(fanficsIntent);
	}

	@Override
	public void onEvent(Event event)
	{
		super.onEvent(event);

		// Only the three download task types change the menu; any other type does nothing here
		// beyond the base-class call above.
		switch (event.getTaskType())
		{
		case DownloadApplications:
			ImageView ivNewApps = findViewById(R.id.iv_new_apps);

			boolean isHasNew = false;
			// The event is cast to ApplicationEvent, so this case needs that class. The indicator
			// shows once any app is neither viewed nor installed: with apps (viewed, not
			// installed) and (not viewed, installed) it stays hidden, and adding one (not viewed,
			// not installed) shows it. An empty list hides it.
			for (Application application: ((ApplicationEvent)event).getApplications())
			{
				if (!application.isViewed() && !application.isInstalled())
				{
					isHasNew = true;
					break;
				}
			}
			if (isHasNew)
			{
				ivNewApps.setVisibility(View.VISIBLE);
			}
			else
			{
				ivNewApps.setVisibility(View.GONE);
			}
			break;
		case DownloadBooks:
			// Books and fanfics share BookUtils.checkNewBooks and differ only in the flag, false
			// here and true for fanfics, and in which indicator they toggle.
			boolean isNewBooks = BookUtils.checkNewBooks(
				((BookInfoEvent)event).getBookInfos(),
				false);
			findViewById(R.id.iv_new_books).setVisibility(
				isNewBooks ? View.VISIBLE : View.GONE);
			break;
		case DownloadFanfics:
			// Reuses isNewBooks from the DownloadBooks case, since all cases share one switch
			// scope.
			isNewBooks = BookUtils.checkNewBooks(
				((BookInfoEvent)event).getBookInfos(),
				true);
			findViewById(R.id.iv_new_fanfics).setVisibility(
				isNewBooks ? View.VISIBLE : View.GONE);
			break;
		}
	}

	/**
	 * The library, fanfics, bookshelf and FAQ commands choose the screen to open here; any other
	 * value, including the default COMMAND_NO for no extra, is left to the base class.
	 */
	@Override
	protected void parseIntent(Intent intent)
	{
		int command = intent.getIntExtra("command", LibraryDefines.COMMAND_NO);
		switch (command)
		{
		case LibraryDefines.COMMAND_LIBRARY:
			m_startIntent = new Intent(this, LibraryActivity.class);
			break;
		case LibraryDefines.COMMAND_FANFICS:
			m_startIntent = new Intent(this, FanficsActivity.class);
			break;
		case LibraryDefines.COMMAND_BOOKSHELF:
			m_startIntent = new Intent(this, BookshelfActivity.class);
			break;
		case LibraryDefines.COMMAND_FAQ:
			m_startIntent = new Intent(this, FaqActivity.class);
			break;
		default:
			super.parseIntent(intent);
			break;
		}
		// The command is stored even when the base class handled it, so a missing extra saves
		// COMMAND_NO.
		SettingsManager.getInstance(this).set(
			"previous_command",
			command
		);
	}

	/**
	 * Flashes the label when a view triggered the call, then opens the applications list only if
	 * checkInternetConnected passes; the library and fanfics handlers follow the same pattern.
	 * Every screen is started with request code 0.
	 */
	public void onAppsClick(View view)
	{
		if (view != null)
		{
			TextView tvAppsTitle = findViewById(R.id.tv_book_apps);
			push(tvAppsTitle);
		}
		if (checkInternetConnected())
			startActivityForResult(new Intent(this, ApplicationsListActivity.class), 0);
	}

	public void onLibraryClick(View view)
	{
		if (view != null)
		{
			TextView tvLibraryTitle = findViewById(R.id.tv_library);
			push(tvLibraryTitle);
		}
		if (checkInternetConnected())
			startActivityForResult(new Intent(this, LibraryActivity.class), 0);
	}

	public void onFanficsClick(View view)
	{
		if (view != null)
		{
			TextView tvFanficsTitle = findViewById(R.id.tv_fanfics);
			push(tvFanficsTitle);
		}
		if (checkInternetConnected())
			startActivityForResult(new Intent(this, FanficsActivity.class), 0);
	}

	/**
	 * Bookshelf, bookmarks and settings open without a connection check.
	 */
	public void onBookshelfClick(View view)
	{
		if (view != null)
		{
			TextView tvBookshelfTitle = findViewById(R.id.tv_bookshelf);
			push(tvBookshelfTitle);
		}
		startActivityForResult(new Intent(this, BookshelfActivity.class), 0);
	}

	public void onBookmarksClick(View view)
	{
		if (view != null)
		{
			final TextView tvBookmarksTitle = findViewById(R.id.tv_bookmarks);
			push(tvBookmarksTitle);
		}
		startActivityForResult(new Intent(this, BookmarksListActivity.class), 0);
	}

	public void onSettingsClick(View view)
	{
		if (view != null)
		{
			TextView tvSettingsTitle = findViewById(R.id.tv_settings);
			push(tvSettingsTitle);
		}
		startActivityForResult(new Intent(this, SettingsActivity.class), 0);
	}

	/**
	 * Shows the label in the selected color, then restores the normal menu color after
	 * TIME_PUSH_DISPLAY_MS. The Handler posts on the calling thread's looper, and runOnUiThread
	 * keeps the color reset on the UI thread.
	 */
	protected void push(final TextView textView)
	{
		textView.setTextColor(getResources().getColor(R.color.menuMainSelectedText));

		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								textView.setTextColor(getResources().getColor(R.color.menuMainText));
							}
						}
					);
				}
			},
			LibraryDefines.TIME_PUSH_DISPLAY_MS
		);
	}

	/**
	 * Returns true when NetworkManager reports a connection. Otherwise it shows a cancelable error
	 * dialog, where both OK and cancel only dismiss it. It then returns false at once without
	 * waiting for the user, so the caller opens nothing.
	 */
	protected boolean checkInternetConnected()
	{
		if (!NetworkManager.getInstance().isNetworkConnected(this))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setMessage(R.string.message_internet_error);
			builder.setCancelable(true);
			builder.setPositiveButton(
				"OK",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
					}
				}
			);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				}
			);
			builder.show();
			return false;
		}

		return true;
	}

	/**
	 * Puts the command under the same "command" key that parseIntent reads.
	 * FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MainActivity in the task,
	 * returning the user to the main menu with this command.
	 */
	public static Intent getStartIntent(Context context, int command)
	{
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("command", command);
		return intent;
	}
}
