package com.torbetia.alexandrov.library.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.PromotionActivity;
import com.torbetia.alexandrov.library.fragments.read.ReadFragment;
import com.torbetia.alexandrov.library.utils.DeviceUtils;
import com.torbetia.alexandrov.library.utils.SingletonGson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings manager class. Its purpose is to manage preference values in app.
 */
public class LibrarySettingsManager implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/** Previous command (not stored in shared preferences) */
	public static final String SETTINGS_NAME_PREVIOUS_COMMAND = "previous_command";
	/** Lighting theme of the reading screen **/
	public static final String SETTINGS_NAME_LIGHTING_THEME   = "lighting_theme";
	/** Wallpaper URL */
	public static final String SETTINGS_NAME_WALLPAPER_URL    = "wallpaper_url";
	/** Wallpaper file path */
	public static final String SETTINGS_NAME_WALLPAPER_FILE   = "wallpaper_file";
	/** Sort type in bookshelf **/
	public static final String SETTINGS_NAME_SORT_BOOKSHELF   = "sort_bookshelf";
	/** Flag to determine whether new books were downloaded **/
	public static final String SETTINGS_NAME_NEW_BOOKS        = "new_books";
	/** Flag to determine whether new fanfics were downloaded **/
	public static final String SETTINGS_NAME_NEW_FANFICS      = "new_fanfics";
	/**
	 * Keys below are fixed constants; the non-final keys further down are read from resources in
	 * the constructor.
	 */
	public static final String SETTINGS_NAME_RATING_DELAY     = "rating_delay";
	public static final String SETTINGS_NAME_DB_VERSION_DEVICES =
			"db_version_devices";
	public static final String SETTINGS_NAME_DB_VERSION_BOOKS   =
			"db_version_books";
	public static final String SETTINGS_NAME_SHOWN_DB_VERSION_BOOKS =
			"db_version_shown_books";
	public static final String SETTINGS_NAME_DB_VERSION_FANFICS = "db_version_fanfics";
	public static final String SETTINGS_NAME_DB_VERSION_APPS =
			"db_version_apps";
	public static final String SETTINGS_NAME_SHOWN_DB_VERSION_FANFICS =
			"db_version_shown_fanfics";
	public static final String SETTINGS_NAME_DB_VERSION_ADS =
			"db_version_ads";
	public static final String SETTINGS_NAME_APP_DATA_RESTORED =
			"app_data_restored";
	public static final String SETTINGS_NAME_NOTIFIED_VER_APP_UPDATE =
			"notified_ver_app_update";
	public static final String SETTINGS_NAME_SIDEPANELD_VER_APP_UPDATE =
			"sidepaneld_ver_app_update";
	public static final String SETTINGS_NAME_NOTIFIED_NMB_APP_NEW =
			"notified_nmb_app_new";
	public static final String SETTINGS_NAME_APP_INFO = "app_info";
	public static final String SETTINGS_NAME_FILE_DB = "file_db";
	public static final String SETTINGS_NAME_LAST_OPENED_BOOK = "last_opened_book";
	public static final String SETTINGS_NAME_PROMO_TRY_0   ="promo_try_0";
	public static final String SETTINGS_NAME_PROMO_TRY_1   ="promo_try_1";
	public static final String SETTINGS_NAME_PROMO_TRY_2   ="promo_try_2";
	public static final String SETTINGS_NAME_PROMOTED   ="promoted";
	public static final String SETTINGS_NAME_REGISTERED   ="registered";
	public static final String SETTINGS_NAME_RATED ="rated";
	public static final String SETTINGS_NAME_TUTORIAL_READ_SHOWN = "tutorial_read_shown";

	/**
	 * Interface definition for a callback to be invoked when a setting is changed.
	 */
	public interface ISettingsListener
	{
		/**
		 * Called when a setting with specified name is changed.
		 * @param name Setting name
		 */
		void onSettingChanged(String name);
	}

	//region Variables
	/**
	 * Preference object
	 */
	private SharedPreferences m_preferences;
	/**
	 * In-memory copy of all settings; holds both stored preferences and session-only values that
	 * isPreference() excludes.
	 */
	protected Map<String, Object> m_settings;
	/** Theme day **/
	public static String    SETTINGS_NAME_THEME_DAY;
	/** Theme night */
	public static String    SETTINGS_NAME_THEME_NIGHT;
	/** Book font name */
	public static String    SETTINGS_NAME_BOOK_FONT_NAME;
	/** Font bold */
	public static String    SETTINGS_NAME_BOOK_FONT_BOLD;
	/** Font size */
	public static String    SETTINGS_NAME_BOOK_FONT_SIZE;
	/**
	 * These keys are null until a manager instance has been built, so they must not be read before
	 * then.
	 */
	public static String    SETTINGS_NAME_BOOK_TEXT_ALIGNMENT;
	public static String    SETTINGS_NAME_SWIPE_BRIGHTNESS;
	public static String    SETTINGS_NAME_PAGE_SCROLL_MODE;
	public static String    SETTINGS_NAME_BOOK_ORIENTATION;
	/** Use volume buttons */
	public static String    SETTINGS_NAME_USE_VOLUME_BUTTONS;
	public static String    SETTINGS_NAME_KEEP_SCREEN_ON;
	public static String    SETTINGS_NAME_START_BOOKSHELF;
	public static String    SETTINGS_NAME_OPEN_LAST_BOOK;
	public static String    SETTINGS_NAME_USE_EXTERNAL_MEMORY;
	public static String    SETTINGS_NAME_BATTERY_SHOW_TYPE;
	public static String    SETTINGS_NAME_READ_PAGE_SHOW_TYPE;
	/** Time shown at top */
	public static String    SETTINGS_NAME_TIME_SHOW_TOP;
	public static String    SETTINGS_NAME_TIME_SHOW_BOTTOM;
	public static String    SETTINGS_NAME_SHOW_CYCLES_LIBRARY;
	public static String    SETTINGS_NAME_SHOW_CYCLES_BOOKSHELF;
	public static String    SETTINGS_NAME_SHOW_PROGRESS_BOOKSHELF;
	public static String    SETTINGS_NAME_HIDE_READ_BOOKS;
	//endregion

	private List<WeakReference<ISettingsListener>> m_listeners = new ArrayList<>();

	//region Methods

	/**
	 * Constructor.
	 *
	 * @param context Context
	 */
	protected LibrarySettingsManager(Context context)
	{
		// Must run first: setDefaultSettings() at the end reads m_settings, which refresh() fills.
		refresh(context);

		SETTINGS_NAME_THEME_DAY = context.getString(R.string.settings_key_theme_day);
		SETTINGS_NAME_THEME_NIGHT = context.getString(R.string.settings_key_theme_night);
		SETTINGS_NAME_BOOK_FONT_NAME = context.getString(R.string.settings_key_book_font_name);
		SETTINGS_NAME_BOOK_FONT_SIZE = context.getString(R.string.settings_key_book_font_size);
		SETTINGS_NAME_BOOK_TEXT_ALIGNMENT = context.getString(R.string.settings_key_book_text_alignment);
		SETTINGS_NAME_SWIPE_BRIGHTNESS = context.getString(R.string.settings_key_swipe_brightness);
		SETTINGS_NAME_PAGE_SCROLL_MODE = context.getString(R.string.settings_key_page_scroll_mode);
		SETTINGS_NAME_BOOK_ORIENTATION = context.getString(R.string.settings_key_book_orientation);
		SETTINGS_NAME_USE_VOLUME_BUTTONS = context.getString(R.string.settings_key_use_volume_buttons);
		SETTINGS_NAME_KEEP_SCREEN_ON = context.getString(R.string.settings_key_keep_screen_on);
		SETTINGS_NAME_START_BOOKSHELF = context.getString(R.string.settings_key_start_bookshelf);
		SETTINGS_NAME_OPEN_LAST_BOOK = context.getString(R.string.settings_key_open_last_book);
		SETTINGS_NAME_USE_EXTERNAL_MEMORY = context.getString(R.string.settings_key_use_external_memory);
		SETTINGS_NAME_BATTERY_SHOW_TYPE = context.getString(R.string.settings_key_battery_show_type);
		SETTINGS_NAME_READ_PAGE_SHOW_TYPE = context.getString(R.string.settings_key_read_page_show_type);

		SETTINGS_NAME_TIME_SHOW_TOP = context.getString(R.string.settings_key_time_show_top);
		SETTINGS_NAME_TIME_SHOW_BOTTOM = context.getString(R.string.settings_key_time_show_bottom);
		SETTINGS_NAME_BOOK_FONT_BOLD = context.getString(R.string.settings_key_book_font_bold);

		SETTINGS_NAME_SHOW_CYCLES_LIBRARY = context.getString(R.string.settings_key_show_cycles_library);
		SETTINGS_NAME_SHOW_CYCLES_BOOKSHELF = context.getString(R.string.settings_key_show_cycles_bookshelf);
		SETTINGS_NAME_SHOW_PROGRESS_BOOKSHELF = context.getString(R.string.settings_key_show_progress_bookshelf);
		SETTINGS_NAME_HIDE_READ_BOOKS = context.getString(R.string.settings_key_hide_read_books);

		// Runs last because it needs every resource-based key above to be set.
		setDefaultSettings(context);
	}

	/**
	 * Refreshes settings object. New values are get from SharedPreferences.
	 *
	 * @param context Context
	 */
	public void refresh(Context context)
	{
		m_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// A copy of getAll(), so later edits to the map do not write to the preferences by
		// themselves. Session-only settings are not in the preferences, so they are kept.
		Map<String, Object> session = m_settings;
		m_settings    = new HashMap<>(m_preferences.getAll());
		if (session != null)
			for (Map.Entry<String, Object> entry : session.entrySet())
				if (!isPreference(entry.getKey()))
					m_settings.put(entry.getKey(), entry.getValue());
	}

	//region Listeners

	/**
	 * Called when a setting is changed. Notify all listeners about changes.
	 *
	 * @param sharedPreferences Shared preference instance the setting has been changed in
	 * @param key               Name of the setting
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// A removed key yields null here, which is stored as a null value and reads back like a
		// missing setting.
		Map<String, ?> preferences = sharedPreferences.getAll();
		m_settings.put(key, preferences.get(key));
		notifyChange(key);
	}

	/**
	 * Starts listen shared preference changes
	 */
	public void startListenChanges()
	{
		m_preferences.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Stops listen shared preference changes
	 */
	public void stopListenChanges()
	{
		m_preferences.unregisterOnSharedPreferenceChangeListener(this);
	}
	//endregion

	public SharedPreferences getSharedPreferences()
	{
		return m_preferences;
	}

	/**
	 * Initializes settings by default values when app starts at first time.
	 *
	 * @param context Context
	 */
	protected void setDefaultSettings(Context context)
	{
		Resources resources = context.getResources();
		// Defaults are written only where no value exists, so user choices survive restarts.
		if (get(SETTINGS_NAME_NOTIFIED_NMB_APP_NEW) == null)
			set(SETTINGS_NAME_NOTIFIED_NMB_APP_NEW, -3);

		if (get(LibrarySettingsManager.SETTINGS_NAME_DB_VERSION_DEVICES) == null)
			set(LibrarySettingsManager.SETTINGS_NAME_DB_VERSION_DEVICES, 0);

		if (get(LibrarySettingsManager.SETTINGS_NAME_DB_VERSION_BOOKS) == null)
			set(LibrarySettingsManager.SETTINGS_NAME_DB_VERSION_BOOKS, 0);
		// On first run the shown version starts equal to the stored version, so nothing counts as
		// new yet.
		if (get(LibrarySettingsManager.SETTINGS_NAME_SHOWN_DB_VERSION_BOOKS) == null)
			set(LibrarySettingsManager.SETTINGS_NAME_SHOWN_DB_VERSION_BOOKS, get(LibrarySettingsManager.SETTINGS_NAME_DB_VERSION_BOOKS, 0));
		if (get(LibrarySettingsManager.SETTINGS_NAME_DB_VERSION_FANFICS) == null)
			set(LibrarySettingsManager.SETTINGS_NAME_DB_VERSION_FANFICS, 0);
		if (get(LibrarySettingsManager.SETTINGS_NAME_SHOWN_DB_VERSION_FANFICS) == null)
			set(LibrarySettingsManager.SETTINGS_NAME_SHOWN_DB_VERSION_FANFICS, get(LibrarySettingsManager.SETTINGS_NAME_DB_VERSION_FANFICS, 0));
		set(LibrarySettingsManager.SETTINGS_NAME_NEW_BOOKS, false);
		set(LibrarySettingsManager.SETTINGS_NAME_NEW_FANFICS, false);
		if (get(SETTINGS_NAME_BOOK_FONT_NAME) == null)
			set(SETTINGS_NAME_BOOK_FONT_NAME, resources.getString(R.string.font_name_fira_sans));
		if (get(SETTINGS_NAME_BOOK_FONT_SIZE) == null)
			set(SETTINGS_NAME_BOOK_FONT_SIZE, 16.0f);
		if (get(SETTINGS_NAME_BOOK_TEXT_ALIGNMENT) == null)
			set(SETTINGS_NAME_BOOK_TEXT_ALIGNMENT, resources.getInteger(R.integer.alignment_left));
		if (get(SETTINGS_NAME_THEME_DAY) == null)
			set(SETTINGS_NAME_THEME_DAY, resources.getInteger(R.integer.theme_day_light));
		if (get(SETTINGS_NAME_THEME_NIGHT) == null)
			set(SETTINGS_NAME_THEME_NIGHT, resources.getInteger(R.integer.theme_night_light));
		if (get(SETTINGS_NAME_SWIPE_BRIGHTNESS) == null)
			set(SETTINGS_NAME_SWIPE_BRIGHTNESS, true);
		if (get(SETTINGS_NAME_BOOK_ORIENTATION) == null)
			set(SETTINGS_NAME_BOOK_ORIENTATION, resources.getInteger(R.integer.orientation_auto));
		if (get(SETTINGS_NAME_PAGE_SCROLL_MODE) == null)
			set(SETTINGS_NAME_PAGE_SCROLL_MODE, resources.getInteger(R.integer.page_scroll_both));
		if (get(SETTINGS_NAME_USE_VOLUME_BUTTONS) == null)
			set(SETTINGS_NAME_USE_VOLUME_BUTTONS, true);
		if (get(SETTINGS_NAME_KEEP_SCREEN_ON) == null)
			set(SETTINGS_NAME_KEEP_SCREEN_ON, true);
		if (get(SETTINGS_NAME_START_BOOKSHELF) == null)
			set(SETTINGS_NAME_START_BOOKSHELF, false);
		if (get(SETTINGS_NAME_OPEN_LAST_BOOK) == null)
			set(SETTINGS_NAME_OPEN_LAST_BOOK, false);
		if (get(SETTINGS_NAME_USE_EXTERNAL_MEMORY) == null)
			set(SETTINGS_NAME_USE_EXTERNAL_MEMORY, false);
		if (get(SETTINGS_NAME_BATTERY_SHOW_TYPE) == null)
			set(SETTINGS_NAME_BATTERY_SHOW_TYPE, resources.getInteger(R.integer.battery_hide));
		if (get(SETTINGS_NAME_READ_PAGE_SHOW_TYPE) == null)
			set(SETTINGS_NAME_READ_PAGE_SHOW_TYPE, resources.getInteger(R.integer.read_page_show_number) | resources.getInteger(R.integer.read_page_bottom_id));
		if (get(SETTINGS_NAME_TIME_SHOW_TOP) == null)
			set(SETTINGS_NAME_TIME_SHOW_TOP, true);
		if (get(SETTINGS_NAME_TIME_SHOW_BOTTOM) == null)
			set(SETTINGS_NAME_TIME_SHOW_BOTTOM, false);
		if (get(SETTINGS_NAME_BOOK_FONT_BOLD) == null)
			set(SETTINGS_NAME_BOOK_FONT_BOLD, false);

		set(SETTINGS_NAME_SHOW_CYCLES_LIBRARY, true);
		set(SETTINGS_NAME_SHOW_CYCLES_BOOKSHELF, true);
		set(SETTINGS_NAME_SHOW_PROGRESS_BOOKSHELF, true);
		if (get(SETTINGS_NAME_HIDE_READ_BOOKS) == null)
			set(SETTINGS_NAME_HIDE_READ_BOOKS, false);

		if (get(SETTINGS_NAME_SORT_BOOKSHELF) == null)
			set(SETTINGS_NAME_SORT_BOOKSHELF, SortType.Opening.toInt());
		if (get(SETTINGS_NAME_LIGHTING_THEME) == null)
			set(SETTINGS_NAME_LIGHTING_THEME, ReadFragment.LightingTheme.Day.toInt());

		// Registers the device once: the registered flag is set right after, so later starts skip
		// this.
		if (get(SETTINGS_NAME_PROMOTED, false) && !get(SETTINGS_NAME_REGISTERED, false))
		{
			PromotionActivity.registerDevice(context, DeviceUtils.generatePromoCode());
			set(SETTINGS_NAME_REGISTERED, true);
		}
	}

	/**
	 * False for session-only settings, which are kept in memory but never written to the
	 * preferences.
	 */
	protected boolean isPreference(String name)
	{
		switch (name)
		{
			case SETTINGS_NAME_PREVIOUS_COMMAND:
			case SETTINGS_NAME_NEW_BOOKS:
			case SETTINGS_NAME_NEW_FANFICS:
				return false;
		}

		if (name.equals(SETTINGS_NAME_SHOW_CYCLES_LIBRARY) || name.equals(SETTINGS_NAME_SHOW_CYCLES_BOOKSHELF)
			|| name.equals(SETTINGS_NAME_SHOW_PROGRESS_BOOKSHELF))
			return false;

		return true;
	}

	/**
	 * Gets value of setting by its name
	 *
	 * @param name Setting name
	 * @param <T>  Cast type
	 * @return Value of the setting if exists, otherwise null
	 */
	public <T> T get(@NonNull String name)
	{
		// Unchecked cast; a stored value of another type fails only where the caller uses it as T.
		return (T)m_settings.get(name);
	}

	/**
	 * Gets value of setting by its name
	 *
	 * @param name Setting name
	 * @param <T>  Cast type
	 * @return Value of the setting if exists, otherwise specified default value
	 */
	public <T> T get(@NonNull String name, T defaultValue)
	{
		T value = get(name);
		return value != null ? value : defaultValue;
	}

	/**
	 * Sets value for the setting
	 *
	 * @param name  Setting name
	 * @param value New value
	 * @param <T>   Cast type
	 */
	public <T> void set(@NonNull String name, @NonNull T value)
	{
		T currentValue = get(name);
		// Strings are compared by content; all other types by reference, so boxed values outside
		// the small cached range, such as most floats, count as changed even when equal.
		if (value.getClass().getSimpleName().equals("String") ? !value.equals(currentValue) : value != currentValue)
		{
			// Memory is updated before storage, and listeners are told only after both, so a
			// listener reading the setting sees the new value.
			m_settings.put(name, value);
			if (isPreference(name))
				setPreference(name, value);
			notifyChange(name);
		}
	}

	/**
	 * Removes the setting by its name
	 *
	 * @param name Setting name
	 */
	public void remove(@NonNull String name)
	{
		if (m_settings.containsKey(name))
		{
			m_settings.remove(name);
			// Session-only settings never reached the preferences, so only stored ones are removed
			// there.
			if (isPreference(name))
				m_preferences.edit().remove(name).apply();
			notifyChange(name);
		}
	}

	/**
	 * Sets value for the object type setting
	 *
	 * @param name Setting name
	 * @param obj  Setting value
	 */
	public void setObject(@NonNull String name, @NonNull Object obj)
	{
		Object currentObj = getObject(name, obj.getClass());
		// A value that cannot be parsed reads as null, so any new object is then written over it.
		if (!obj.equals(currentObj))
		{
			// Objects are stored as JSON strings and so go through the string path of set().
			String value = SingletonGson.getInstance().toJson(obj);
			set(name, value);
		}
	}

	/**
	 * Gets value of object type setting by its name
	 *
	 * @param name Setting name
	 * @param objclass Object class
	 * @return Setting value
	 */
	public <T> T getObject(@NonNull String name, @NonNull Class<T> objclass)
	{
		T      obj   = null;
		String value = get(name);
		if (value != null)
		{
			try
			{
				obj = SingletonGson.getInstance().fromJson(value, objclass);
			}
			catch (Exception e)
			{
				// Parse failures are logged and yield null rather than raising.
				e.printStackTrace();
			}
		}

		return obj;
	}

	/**
	 * Sets setting value in shared preference.
	 * @param name Value name
	 * @param value Value
	 * @param <T> Value type
	 */
	private <T> void setPreference(String name, T value)
	{
		// Types other than the listed ones are kept only in memory and never written.
		switch (value.getClass().getSimpleName())
		{
			case "Boolean":
			case "boolean":
				m_preferences.edit().putBoolean(name, (Boolean) value).apply();
				break;
			case "Integer":
			case "int":
				m_preferences.edit().putInt(name, (Integer) value).apply();
				break;
			case "Float":
			case "float":
				m_preferences.edit().putFloat(name, (Float) value).apply();
				break;
			case "Long":
			case "long":
				m_preferences.edit().putLong(name, (Long) value).apply();
				break;
			case "String":
				m_preferences.edit().putString(name, (String) value).apply();
				break;
		}
	}

	//endregion

	//region Listener Management
	/**
	 * Registers a callback to be invoked when a setting is changed.
	 *
	 * @param listener The callback that will run
	 */
	public void registerSettingsListener(ISettingsListener listener)
	{
		// Dead references are dropped first; the loop then keeps a listener from being added
		// twice.
		checkAliveListeners();
		for (WeakReference<ISettingsListener> listenerRef : m_listeners)
		{
			if (listenerRef.get() == listener)
				return;
		}
		// Held weakly, so a listener with no other references stops getting calls without being
		// unregistered.
		m_listeners.add(new WeakReference<>(listener));
	}

	/**
	 * Unregisters a previously registered callback.
	 *
	 * @param listener The callback that should be unregistered.
	 */
	public void unregisterSettingsListener(ISettingsListener listener)
	{
		checkAliveListeners();
		for (WeakReference<ISettingsListener> listenerRef : m_listeners)
		{
			if (listenerRef.get() == listener)
			{
				// Removal inside the for-each loop is allowed only because the loop breaks right
				// after.
				m_listeners.remove(listenerRef);
				break;
			}
		}
	}

	/**
	 * Removes listener weak references from {@link #m_listeners} list if a listener is already dead.
	 */
	private void checkAliveListeners()
	{
		for (int cnt = 0; cnt < m_listeners.size(); cnt++)
		{
			WeakReference<ISettingsListener> listenerRef = m_listeners.get(cnt);
			if (listenerRef.get() == null)
			{
				m_listeners.remove(listenerRef);
				// Step back one index after removal so the element shifted into this slot is not
				// skipped.
				cnt--;
			}
		}
	}

	/**
	 * Notify all listeners that setting with specified name is changed.
	 *
	 * @param name Setting name
	 */
	protected void notifyChange(String name)
	{
		// A listener that registers or unregisters inside its callback changes this list during
		// iteration and would throw.
		checkAliveListeners();
		for (WeakReference<ISettingsListener> listenerRef : m_listeners)
		{
			ISettingsListener listener = listenerRef.get();
			if (listener != null)
				listener.onSettingChanged(name);
		}
	}
	//endregion
}
