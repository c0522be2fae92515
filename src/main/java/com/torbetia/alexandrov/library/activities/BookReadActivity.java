/*
 * Hosts the reading screen: it loads the book, swaps reading, settings and tutorial fragments in
 * one container, and passes touch, key and back events first to the ReadFragment shown. On a fresh
 * start it builds the book from the database record named in the intent, stamps the opened time
 * and stores the book as the last opened one; after recreation it rebuilds the book from saved
 * info and view parameters and reloads its text. Lifecycle callbacks come in pairs: settings and
 * ad listeners in onCreate/onDestroy, brightness and audio silencing in onStart/onStop,
 * keep-screen-on and ad pause/resume in onResume/onPause. Orientation follows a setting unless
 * lockOrientation pins the current one.
 */
package com.torbetia.alexandrov.library.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torbetia.alexandrov.ad.AdManager;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.LibraryDefines;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.acra.AcraReporter;
import com.torbetia.alexandrov.library.ad.LibraryAdManager;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.BookDbHelper;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.fragments.BaseFragment;
import com.torbetia.alexandrov.library.fragments.read.BookReadFragment;
import com.torbetia.alexandrov.library.fragments.read.ReadFragment;
import com.torbetia.alexandrov.library.fragments.read.SettingsReadFragment;
import com.torbetia.alexandrov.library.fragments.read.TutorialReadFragment;
import com.torbetia.alexandrov.library.manager.AudioManager;
import com.torbetia.alexandrov.library.manager.BrightnessManager;
import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.BookViewParams;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.utils.BookUtils;
import com.torbetia.alexandrov.library.utils.ContactUtils;
import com.torbetia.alexandrov.library.utils.DeviceUtils;

import java.util.Calendar;

/**
 * 
 * Read book activity
 *
 */
public class BookReadActivity extends BaseActivity implements BaseFragment.IFragmentListener, 
	LibrarySettingsManager.ISettingsListener, AdManager.IAdListener {
	
	public final static int REQUEST_CODE = 1;

	/**
	 * ARG_BOOK_INFO is shared by the start intent and the saved state; the other two keys exist
	 * only in saved state.
	 */
	private final static String ARG_BOOK_INFO = "book_info";
	private final static String ARG_BOOK_VIEW_PARAMS = "book_view_params";
	private final static String ARG_TOOLBAR_VISIBLE = "toolbar_visible";
	
	/**
	 * Null until onCreate restores or builds it; onSaveInstanceState and the error email text
	 * dereference it.
	 */
	public Book m_book = null;
	public boolean m_toolbarVisible = false;
	
	private BrightnessManager m_brightnessManager;
	/**
	 * Non-null only while audio is silenced for an ad; onStart, onStop, onAdOpened and onAdClosed
	 * all set or clear it.
	 */
	private AudioManager m_audioManager = null;
	/**
	 * While true, changes to the orientation setting are ignored so the pinned orientation stays.
	 */
	private boolean m_orientationLocked = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created first because onStart and getBrightnessManager rely on it.
		m_brightnessManager = new BrightnessManager(this);
		
		// set settings
		LibrarySettingsManager librarySettings = getLibrarySettingsManager();
		
		// restore state
		if(savedInstanceState != null) {
			m_toolbarVisible = savedInstanceState.getBoolean(ARG_TOOLBAR_VISIBLE);
			
			BookInfo bookInfo = savedInstanceState.getParcelable(ARG_BOOK_INFO);
			BookViewParams bvp = savedInstanceState.getParcelable(ARG_BOOK_VIEW_PARAMS);
			
			// The book is restored only when both parcels exist; otherwise the intent path below
			// builds it.
			if(bookInfo != null && bvp != null) {
				BookDbHelper bookDbHelper = new BookDbHelper();
				m_book = bookDbHelper.get(bookInfo, bvp);

				// read book text
				if(m_book != null) {
					// The whole text is read into memory; on OutOfMemoryError the error dialog is
					// shown and onCreate returns before the layout, fragment, ad and settings
					// setup.
					try {
						m_book.setText(BookUtils.readBookText(m_book));
						
					} catch(OutOfMemoryError e) {
						showLoadErrorDialog();
						return;
					}
				}
			}
		}
		
		// set orientation
        setOrientation();
        
        // show view
		setContentView(R.layout.activity_book_read);
		
		// read book info
		if(m_book == null) {
			final Bundle bundle = getIntent().getExtras();		
			BookInfo bookInfo = bundle.getParcelable(ARG_BOOK_INFO);
			BookInfoDbHelper bookInfoDbHelper = new BookInfoDbHelper();
			bookInfo = bookInfoDbHelper.get(bookInfo); 
			m_book = new Book(bookInfo);
			AcraReporter.logData("BookTitle", bookInfo.title);
		}
		
		// update opened date and set last opened book for start book shelf
		if(savedInstanceState == null) {
			BookInfo bookInfo = m_book.getBookInfo();
			bookInfo.opened = Calendar.getInstance().getTimeInMillis();
			new BookInfoDbHelper().set(bookInfo);
			librarySettings.set("last_opened_book", bookInfo.getId());
			
			// show book read fragment
			showFragment(new BookReadFragment());
		}
			
		// show interstitial
		LibraryAdManager adManager = LibraryAdManager.getInstance(this);
		// The ad manager is shared; the listener and periodical ads started here are stopped and
		// removed in onDestroy. The group mask is passed as given.
		adManager.registerAdListener(this);
		adManager.setAdGroupMask(0xffffffff);
		adManager.startPeriodical(false);
		
		// register settings listener
		librarySettings.registerSettingsListener(this);

	}
	
	@Override
	protected void onDestroy() {
		// unregister settings listener
		getLibrarySettingsManager().unregisterSettingsListener(this);

		// unregister ad listener
		LibraryAdManager adManager = LibraryAdManager.getInstance(this);
		adManager.stopPeriodical();
		adManager.unregisterAdListener(this);
		
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		// set brightness
		super.onStart();
		
		// Brightness control stays on only while the activity is visible and is turned off in
		// onStop.
		m_brightnessManager.setControl(true);

		// silence audio
		LibraryAdManager adManager = LibraryAdManager.getInstance(this);
		// Covers an ad that is already open when the activity starts, silencing audio just as
		// onAdOpened does.
		if(adManager.isAdOpened()) {
			m_audioManager = new AudioManager(this);
			m_audioManager.silence(true);
		}
	}
	
	@Override
	protected void onStop() {
		// restore audio
		LibraryAdManager adManager = LibraryAdManager.getInstance(this);
		// Audio is restored here only if the ad is still open; once the ad closes, onAdClosed
		// restores it and clears m_audioManager.
		if(adManager.isAdOpened()) {
			if(m_audioManager != null) {
				m_audioManager.silence(false);
				m_audioManager = null;
			}
		}
		
		// reset brightness
		m_brightnessManager.setControl(false);

		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Window window = getWindow();
		
		// set keep screen on
		Boolean keepScreenOn = getLibrarySettingsManager().get(LibrarySettingsManager.SETTINGS_NAME_KEEP_SCREEN_ON);
		// Re-read on every resume so a change from the settings fragment applies; the stored value
		// must be non-null, since it is unboxed.
		if(keepScreenOn) {
			window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);			
			
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);			
		}
		
		// show ads
		LibraryAdManager adManager = LibraryAdManager.getInstance(this);
		adManager.showPeriodical();
		adManager.resume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		LibraryAdManager adManager = LibraryAdManager.getInstance(this);
		adManager.pause();
		
		// unset always on
		Window window = getWindow();
		// Always cleared on pause so the screen may turn off while the activity is not in front.
		window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// clear visibility listener
		final View decorView = window.getDecorView();
		decorView.setOnSystemUiVisibilityChangeListener(null);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The shown fragment sees each event first and consumes it by returning true; otherwise
		// normal dispatch runs.
		ReadFragment fragment = getReadFragment();
		if(fragment != null && fragment.dispatchTouchEvent(event)) {
			return true;
		}
		
		return super.dispatchTouchEvent(event);

	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		ReadFragment fragment = getReadFragment();
		if(fragment != null && fragment.dispatchKeyEvent(event)) {
			return true;
		}

		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected boolean onPreBackPressed() {
		// Back goes to the fragment first, then pops the back stack if it holds more than one
		// entry, else falls to the base behaviour; with settings open over the reader there are
		// two entries, so back returns to the reader.
		ReadFragment fragment = getReadFragment();
		if(fragment != null && fragment.onBackPressed()) {
			return true;

		} else {
			FragmentManager fragmentManager = getSupportFragmentManager();
			if(fragmentManager.getBackStackEntryCount() > 1) {
				fragmentManager.popBackStack();
				
			} else {
				return super.onPreBackPressed();			
			}
		}
		
		return true;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// These parcels let onCreate rebuild the book through BookDbHelper.get after recreation.
		outState.putParcelable(ARG_BOOK_INFO, m_book.getBookInfo());
		outState.putParcelable(ARG_BOOK_VIEW_PARAMS, m_book.getBookViewParams());
		outState.putBoolean(ARG_TOOLBAR_VISIBLE, m_toolbarVisible);
	}
	
	@Override
	public void onFragmentCreated(BaseFragment fragment) {
	}
	
	@Override
	public void onSettingChanged(String name) {
		// Only the orientation setting is handled, and only while the orientation is not locked.
		if(LibrarySettingsManager.SETTINGS_NAME_BOOK_ORIENTATION.equals(name)) {
			if(!m_orientationLocked) {
				setOrientation();
			}
		}
	}
	
	@Override
	public void onAdOpened() {
		// A new AudioManager replaces any earlier one, so the last instance is the one onAdClosed
		// restores.
		m_audioManager = new AudioManager(this);
		m_audioManager.silence(true);
	}
	
	@Override
	public void onAdClosed() {
		if(m_audioManager != null) {
			m_audioManager.silence(false);
			m_audioManager = null;
		}
	}
	
	public void exit() {
		// back to start activity
		Boolean startBookshelf = getLibrarySettingsManager().get(LibrarySettingsManager.SETTINGS_NAME_START_BOOKSHELF);
		
		Intent intent = new Intent();
		// The command value depends on the start-bookshelf setting and is passed unchanged; the
		// setting must be non-null to unbox.
		intent.putExtra("command", 
			startBookshelf ? LibraryDefines.COMMAND_BOOKSHELF : LibraryDefines.COMMAND_LIBRARY);
		setResult(RESULT_OK, intent);
		
		finish();
	}
	
	/**
	 * show error dialog
	 */
	public void showLoadErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false).setMessage(R.string.read_book_load_error)
			.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String emailLog = getString(R.string.email_log);
					// The email_log resource may hold several addresses separated by commas, all
					// of which become recipients.
					String[] emails = emailLog.split(",");

					// send email
					ContactUtils.sendEmail(BookReadActivity.this, emails, getString(R.string.email_subject_out_of_memory),
							getLoadErrorEmailText());
					
					// exit
					exit();
				}
			})
			.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					exit();
				}
			});

		AlertDialog alert = builder.create();
		alert.show();		
	}
	
	/**
	 * @return string with device and app info for send email
	 */
	private String getLoadErrorEmailText() {
		LibraryApplication app = LibraryApplication.getInstance();

		// Builds plain text from Russian-labelled lines, one value per line: device, OS, app
		// package and version, and the book title.
		String msg = "";

		msg += "Производитель: " + DeviceUtils.getDeviceManufacturer() + "\n";
		msg += "Модель: " + DeviceUtils.getDeviceModel() + "\n";
		msg += "Размер RAM: " + DeviceUtils.getDeviceMemorySize(this) + "\n";
		msg += "Версия ОС: " + DeviceUtils.getOsVersion() + "\n";
		msg += "Приложение: " + app.getAppPackageName() + "\n";
		msg += "Версия приложения: " + app.getAppVersionName() + "\n";
		msg += "Книга: \"" + m_book.getBookInfo().title + "\"\n";

		return msg;
	}
	
	/**
	 * @return brightness manager
	 */
	public BrightnessManager getBrightnessManager() {
		return m_brightnessManager;
	}
	
	/**
	 * show read settings
	 */
	public void showSettings() {
		showFragment(new SettingsReadFragment());
	}
	
	/**
	 * show tutorial
	 */
	public void showTutorial() {
		showFragment(new TutorialReadFragment());
	}
	
	/**
	 * show fragment
	 * @param fragment
	 */
	private void showFragment(ReadFragment fragment) {
		// Skipped when the activity is finishing; a commit after state is saved throws
		// IllegalStateException, which is swallowed, so the fragment is simply not shown.
		if(!isFinishing()) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			try {
				FragmentTransaction transaction = fragmentManager.beginTransaction().replace(R.id.rl_fragment, fragment);
				
				// Every fragment, the first BookReadFragment included, goes on the back stack,
				// which is why onPreBackPressed pops only when more than one entry exists.
				transaction.addToBackStack(null);
				
				transaction.commit();
				
			} catch (IllegalStateException e) {
			}
		}
	}
	
	/**
	 * @return read fragment
	 */
	public ReadFragment getReadFragment() {
		// Returns whatever fills rl_fragment; the cast assumes only ReadFragment subclasses are
		// placed there, and the result is null before the first commit.
		return (ReadFragment)getSupportFragmentManager().findFragmentById(R.id.rl_fragment);
	}
	
	/**
	 * Lock / unlock orientation
	 * @param lock
	 */
	public void lockOrientation(boolean lock) {
		// Locking pins the orientation the screen is in now, from getOrientation; unlocking
		// applies the book orientation setting again.
		m_orientationLocked = lock;
		if(m_orientationLocked) {
			setRequestedOrientation(getOrientation());
			
		} else {
			setOrientation();
		}
	}
	
	/**
	 * set screen orientation
	 */
	private void setOrientation() {
		LibrarySettingsManager librarySettings = getLibrarySettingsManager();
		
		// Setting equal to orientation_portrait gives PORTRAIT and orientation_landscape gives
		// LANDSCAPE; any other value gives USER. The setting must be non-null to unbox.
		int bookOrientation = librarySettings.get(LibrarySettingsManager.SETTINGS_NAME_BOOK_ORIENTATION);
		if(bookOrientation == getResources().getInteger(R.integer.orientation_portrait)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
		} else if(bookOrientation == getResources().getInteger(R.integer.orientation_landscape)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}
	}
	
	/**
	 * @return current screen orientation
	 */
	private int getOrientation() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);    
				
		int width = dm.widthPixels; 
		int height = dm.heightPixels;
		int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		// Rotation is relative to the device's natural orientation, so it is combined with pixel
		// sizes to infer that orientation; a phone at ROTATION_90 with 1920x1080 has width >
		// height, so it is natural portrait and yields LANDSCAPE.
		int rotation = getWindowManager().getDefaultDisplay().getRotation();

		// if the device's natural orientation is portrait:
		if((rotation == Surface.ROTATION_0
				|| rotation == Surface.ROTATION_180) && height > width ||
			(rotation == Surface.ROTATION_90
				|| rotation == Surface.ROTATION_270) && width > height) {
			switch (rotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_180:
				orientation =
				ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;        
				break;
			case Surface.ROTATION_270:
				orientation =
				ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;        
				break;
			default:
				orientation= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;        
				break;
			}
			
		// if the device's natural orientation is landscape or if the device
		// is square:
		} else {
			switch(rotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_180:
				orientation =
				ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			case Surface.ROTATION_270:
				orientation =
				ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			default:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;        
				break;            
			}
		}
		
		return orientation;
	}
	
	/**
	 * @return start intent
	 */
	public static Intent getStartIntent(Context context, BookInfo bookInfo) {
		// Matches what onCreate reads from the intent on a first launch: the book parcel under
		// ARG_BOOK_INFO.
		final Bundle bundle = new Bundle();
		
		bundle.putParcelable(ARG_BOOK_INFO, bookInfo);
		
		Intent intent = new Intent(context, BookReadActivity.class);
		intent.putExtras(bundle);	
		
		return intent;
	}
}
