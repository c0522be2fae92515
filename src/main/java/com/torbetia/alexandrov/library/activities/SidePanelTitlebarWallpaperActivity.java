/*
 * Builds a screen with a side drawer menu around the title bar and wallpaper that the parent
 * classes set up, and passes most menu choices back to the calling activity as a result instead of
 * opening them itself. setContentView does all the setup in one pass. It loads the drawer layout,
 * places the given layout inside it, wires each drawer entry, fills the version and update block,
 * then subscribes to setting changes. A change to new_books or new_fanfics reruns updateNew, which
 * marks the menu icon and the matching drawer entries. The subscription is dropped in onDestroy.
 */
package com.torbetia.alexandrov.library.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.LayoutRes;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.LibraryDefines;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.model.data.AppInfo;
import com.torbetia.alexandrov.library.utils.ContactUtils;
import com.torbetia.alexandrov.library.utils.PlayMarketUtils;
import com.torbetia.alexandrov.library.utils.SoftUtils;
import com.torbetia.alexandrov.library.widget.DrawerItem;

public class SidePanelTitlebarWallpaperActivity extends TitlebarWallpaperActivity
											 implements LibrarySettingsManager.ISettingsListener
{
	@Override
	public void setContentView(@LayoutRes int layoutResID)
	{
		// The given layout is not passed up. The parent chain installs the drawer layout, sets the
		// wallpaper and adds the title bar to ll_content, and the given layout is inflated into
		// that same container afterwards, so it sits below the title bar.
		super.setContentView(R.layout.activity_titlebar_sidepanel);

		drawer = findViewById(R.id.drawer_layout);
		drawer.addDrawerListener(new DrawerLayout.DrawerListener()
		{
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {}

			@Override
			public void onDrawerOpened(View drawerView) {}

			@Override
			public void onDrawerClosed(View drawerView) {}

			@Override
			public void onDrawerStateChanged(int newState)
			{
				switch (newState)
				{
					// Only the start of a drag is handled: the keyboard is hidden as soon as the
					// user starts pulling the drawer open. The toolbar button hides it in its own
					// click handler.
					case DrawerLayout.STATE_DRAGGING:
						hideKeyboard();
						break;
				}
			}
		});

		LinearLayout llContent = findViewById(R.id.ll_content);
		LayoutInflater inflater = getLayoutInflater();
		inflater.inflate(layoutResID, llContent);

		NavigationView navigationView = findViewById(R.id.navigation_view);
		View headerView = navigationView.getHeaderView(0);
		ImageView ivHeader = headerView.findViewById(R.id.iv_header);
		ivHeader.setImageResource(LibraryApplication.getInstance().getSidePanelHeaderWallpaper());

		ImageView ivLogo = headerView.findViewById(R.id.iv_logo);
		ivLogo.setImageResource(LibraryApplication.getInstance().getSidePanelLogo());

		DrawerItem diBookshelf = findViewById(R.id.di_bookshelf);
		diBookshelf.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each entry closes the drawer first. startCommandActivity then finishes this
				// activity, so the chosen command is carried out by whichever activity receives
				// the result.
				drawer.closeDrawer(GravityCompat.START);
				startCommandActivity(LibraryDefines.COMMAND_BOOKSHELF);
			}
		});
		// These two are kept in fields because updateNew sets their new markers again each time a
		// related setting changes.
		diLibrary = findViewById(R.id.di_library);
		diLibrary.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				drawer.closeDrawer(GravityCompat.START);
				startCommandActivity(LibraryDefines.COMMAND_LIBRARY);
			}
		});
		diFanfics = findViewById(R.id.di_fanfics);
		diFanfics.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				drawer.closeDrawer(GravityCompat.START);
				startCommandActivity(LibraryDefines.COMMAND_FANFICS);
			}
		});

		DrawerItem diBookmarks = findViewById(R.id.di_bookmarks);
		diBookmarks.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				drawer.closeDrawer(GravityCompat.START);
				startCommandActivity(LibraryDefines.COMMAND_BOOKMARKS);
			}
		});

		DrawerItem diApplications = findViewById(R.id.di_applications);
		diApplications.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				drawer.closeDrawer(GravityCompat.START);
				startCommandActivity(LibraryDefines.COMMAND_APPLICATIONS);
			}
		});

		DrawerItem diSettings = findViewById(R.id.di_settings);
		diSettings.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				drawer.closeDrawer(GravityCompat.START);
				startCommandActivity(LibraryDefines.COMMAND_SETTINGS);
			}
		});
		DrawerItem diVk = findViewById(R.id.di_vk);
		diVk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				drawer.closeDrawer(GravityCompat.START);
				ContactUtils.contactVk(SidePanelTitlebarWallpaperActivity.this, getString(R.string.uri_app_group));
			}
		});

		DrawerItem diAd = findViewById(R.id.di_ad);
		LibrarySettingsManager settingsManager = getLibrarySettingsManager();
		// When the promoted flag is absent the default false applies, so the entry shows and opens
		// PromotionActivity on top of this screen. Once the flag is true the entry is removed from
		// the layout without a click handler.
		Boolean promoted = (Boolean)settingsManager.get("promoted", false);
		if (!promoted)
		{
			diAd.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					drawer.closeDrawer(GravityCompat.START);
					Intent intent = new Intent(SidePanelTitlebarWallpaperActivity.this, PromotionActivity.class);
					startActivity(intent);
				}
			});
		}
		else
			diAd.setVisibility(View.GONE);

		DrawerItem diFaq = findViewById(R.id.di_faq);
		diFaq.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				drawer.closeDrawer(GravityCompat.START);
				startCommandActivity(LibraryDefines.COMMAND_FAQ);
			}
		});

		initVersionUpdate();

		// Registration comes after diLibrary, diFanfics and the title bar exist, because the
		// listener calls updateNew, which uses all three. The direct call that follows makes the
		// markers match the stored settings from the start.
		settingsManager.registerSettingsListener(this);
		updateNew();
	}

	@Override
	protected void onDestroy()
	{
		LibrarySettingsManager settingsManager = getLibrarySettingsManager();
		settingsManager.unregisterSettingsListener(this);

		super.onDestroy();
	}

	@Override
	protected boolean onPreBackPressed()
	{
		// The parent gets the back press first. Only when it did not handle it does an open drawer
		// get closed, and true is returned so the press does not leave the screen.
		boolean preprocessed = super.onPreBackPressed();
		if (!preprocessed)
		{
			if (drawer.isDrawerOpen(GravityCompat.START))
			{
				drawer.closeDrawer(GravityCompat.START);
				preprocessed = true;
			}
		}

		return preprocessed;
	}

	@Override
	protected void initTitlebarNavigation(Toolbar titlebar)
	{
		titlebar.setNavigationIcon(R.drawable.toolbar_menu);
		// drawer is read when the icon is tapped, not now. This method runs from inside the
		// parent's setContentView, before drawer is assigned.
		titlebar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				hideKeyboard();
				drawer.openDrawer(GravityCompat.START);
			}
		});
	}

	@Override
	public void onSettingChanged(String name)
	{
		switch (name)
		{
			case "new_books":
			case "new_fanfics":
				updateNew();
				break;
		}
	}

	private void startCommandActivity(int command)
	{
		// The command goes back as the "command" extra with RESULT_OK and the activity finishes,
		// so it reaches the starter only if this screen was started for a result.
		Intent intent = new Intent();
		intent.putExtra("command", command);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void initVersionUpdate()
	{
		String version = LibraryApplication.getInstance().getAppVersionName();

		TextView tvVersion = findViewById(R.id.tv_version);
		tvVersion.setText(getString(R.string.side_panel_version, version));

		LibrarySettingsManager settingsManager = getLibrarySettingsManager();
		AppInfo appInfo = settingsManager.getObject("app_info", AppInfo.class);
		if (appInfo != null)
		{
			// The update block shows only when stored app info exists and the running version
			// compares lower than its version.
			if (SoftUtils.compareAppVersion(version, appInfo.m_appVersion) < 0)
			{
				LinearLayout llUpdate = findViewById(R.id.ll_update);
				llUpdate.setVisibility(View.VISIBLE);

				String savedUpdateVersion = settingsManager.get("sidepaneld_ver_app_update");
				// The new marker appears when no version was saved yet or the saved one compares
				// lower. Because appInfo's version is saved first, later passes show the marker
				// again only when app_info holds a version that compares higher than the saved
				// one.
				if ((savedUpdateVersion == null) || (SoftUtils.compareAppVersion(savedUpdateVersion, appInfo.m_appVersion) < 0))
				{
					settingsManager.set("sidepaneld_ver_app_update", appInfo.m_appVersion);

					ImageView ivUpdateNew = findViewById(R.id.iv_update_new);
					ivUpdateNew.setVisibility(View.VISIBLE);
				}

				TextView tvUpdateDownload = findViewById(R.id.tv_update_download);
				tvUpdateDownload.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// finishAffinity closes this activity and the ones below it in the task
						// before the store page for this package opens.
						finishAffinity();
						PlayMarketUtils.openPlayMarket(SidePanelTitlebarWallpaperActivity.this, LibraryApplication.getInstance().getAppPackageName());
					}
				});
			}
		}
	}

	private void updateNew()
	{
		LibrarySettingsManager settingsManager = getLibrarySettingsManager();
		// Both values are unboxed, so both settings must hold a Boolean value here, or the read
		// throws.
		boolean newBooks = settingsManager.get("new_books");
		boolean newFanfics = settingsManager.get("new_fanfics");

		// Fresh drawables are loaded on every call. The layer drawable draws the exclamation mark
		// over the menu icon and is used when either flag is set. For example, new_books true and
		// new_fanfics false gives the marked icon and a new mark on the library entry only.
		Drawable menu = AppCompatResources.getDrawable(this, R.drawable.toolbar_menu);
		Drawable exclamation = AppCompatResources.getDrawable(this, R.drawable.exclamation);
		Drawable drawables[] = new Drawable[2];
		drawables[0] = menu;
		drawables[1] = exclamation;
		LayerDrawable layerDrawable = new LayerDrawable(drawables);
		titleBar.setNavigationIcon(newBooks || newFanfics ? layerDrawable : menu);

		diLibrary.setNew(newBooks);
		diFanfics.setNew(newFanfics);
	}

	DrawerLayout drawer;

	DrawerItem diLibrary;
	DrawerItem diFanfics;
}
