/*
 * Shows a reading-settings overlay above a live page preview. A panel slides up from the bottom of
 * a layer and lets the user set brightness and choose the day or night theme. On back or a tap on
 * the page, the panel slides back down before back navigation is handed to the activity. The
 * fragment listens to the settings manager from view creation until view destruction. Both the
 * initial setup and every later change run through updateSettings, which recolours the preview and
 * controls and redraws the embedded page.
 */
package com.torbetia.alexandrov.library.fragments.read;

import android.animation.Animator;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.LibraryDefines;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.widget.control.Control;
import com.torbetia.alexandrov.library.widget.control.RadioMultiControl;
import com.torbetia.alexandrov.library.widget.control.StateMultiControl;

public class SettingsReadFragment extends ReadFragment implements LibrarySettingsManager.ISettingsListener
{
	private static final String ARG_TEXT = "text";

	PageFragment m_page;
	LinearLayout llLayer;
	LinearLayout llPanel;
	LinearLayout llToolbar;
	SeekBar sbBrightness;
	ImageView ivBrightnessLow;
	ImageView ivBrightnessHigh;
	RadioMultiControl cThemeDay;
	RadioMultiControl cThemeNight;
	Control cFontName;
	Control cFontSize;
	Control cFontBold;
	Control cTextAlignment;
	Control cSwipeBrightness;
	Control cOrientation;
	Control cPageTopLine;
	Control cPageBottomLine;
    View vBorder;
    View vText;

	/**
	 * Last non-null page text from the base class, kept across instance-state saves so getPageText
	 * can still answer when the base class returns null.
	 */
	private String m_text = null;
	/**
	 * Re-entrancy guard: updateSettings calls sm.set itself, and if that notifies
	 * onSettingChanged, the nested call returns at once instead of recursing.
	 */
	private boolean m_settingsUpdating = false;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// On first creation the bundle is null and m_text stays null.
		if (savedInstanceState != null) {
			m_text = savedInstanceState.getString(ARG_TEXT);
		}

		LibrarySettingsManager sm = getLibrarySettingsManager();
		// Paired with the unregister in onDestroyView, so notifications arrive only while the
		// views below exist.
		sm.registerSettingsListener(this);

		// Set fragment view
		ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_read_settings, container, false);
		// m_page is dereferenced at the end of every updateSettings, including the call made near
		// the end of this method.
		m_page = (PageFragment)getChildFragmentManager().findFragmentById(R.id.fl_fragment);

		rootView.findViewById(R.id.v_page).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the page area starts the same close path as the back key; returning
				// false lets the touch keep propagating.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_activity.onBackPressed();
				}
				return false;
			}
		});

		vText = rootView.findViewById(R.id.fl_fragment);

		llLayer = rootView.findViewById(R.id.ll_layer);
		llPanel = rootView.findViewById(R.id.ll_panel);
		llLayer.addOnLayoutChangeListener(new View.OnLayoutChangeListener(){
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Runs once, after the first layout gives real sizes. The panel is placed at the
				// layer's bottom edge and animated over 300 ms until its bottom meets that edge.
				// Example: layer bottom 1920 and panel height 600 give start y=1920 and end
				// y=1320.
				llLayer.removeOnLayoutChangeListener(this);
				llPanel.setY(llLayer.getBottom());
				// The layer is shown only after the panel has been moved to its start position.
				llLayer.setVisibility(View.VISIBLE);

				ViewPropertyAnimator animator = llPanel.animate().setDuration(300);
				animator.y(llLayer.getBottom() - llPanel.getHeight());
				animator.start();
			}
		});
		llToolbar = rootView.findViewById(R.id.ll_toolbar);

        vBorder = rootView.findViewById(R.id.v_border);

		sbBrightness = rootView.findViewById(R.id.sb_brightness);
		ivBrightnessLow = rootView.findViewById(R.id.iv_brightness_low);
		ivBrightnessHigh = rootView.findViewById(R.id.iv_brightness_hight);

		cThemeDay = rootView.findViewById(R.id.c_theme_day);
		cThemeNight = rootView.findViewById(R.id.c_theme_night);
		cFontName = rootView.findViewById(R.id.c_font_name);
		cFontSize = rootView.findViewById(R.id.c_font_size);
		cFontBold = rootView.findViewById(R.id.c_font_bold);
		cTextAlignment = rootView.findViewById(R.id.c_text_alignment);
		cSwipeBrightness = rootView.findViewById(R.id.c_swipe_brightness);
		cOrientation = rootView.findViewById(R.id.c_orientation);
		cPageTopLine = rootView.findViewById(R.id.c_page_top_line);
		cPageBottomLine = rootView.findViewById(R.id.c_page_bottom_line);

		cThemeDay.setListener(new StateMultiControl.IFlagsMultiControlListener() {
			@Override
			public void onStateChanged(StateMultiControl control, int state) {}

			@Override
			public void onClick(StateMultiControl control, int state) {
				updateSettings(LibrarySettingsManager.SETTINGS_NAME_THEME_DAY);
			}

		});
		cThemeNight.setListener(new StateMultiControl.IFlagsMultiControlListener() {
			@Override
			public void onStateChanged(StateMultiControl control, int state) {}

			@Override
			public void onClick(StateMultiControl control, int state) {
				updateSettings(LibrarySettingsManager.SETTINGS_NAME_THEME_NIGHT);
			}

		});

		TextView tvMore = rootView.findViewById(R.id.tv_more);
		// The colour of the "more" link is picked once, at creation, from the stored lighting
		// theme.
		LightingTheme theme = LightingTheme.fromInt((int)sm.get("lighting_theme"));
		tvMore.setTextColor(ContextCompat.getColor(getContext(), theme == LightingTheme.Day ? R.color.settings_read_more_day : R.color.settings_read_more_night));
		tvMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the full settings screen through the application's command launcher.
				LibraryApplication.getInstance().startCommandActivity(m_activity, LibraryDefines.COMMAND_SETTINGS);
			}
		});

		// Set before the listener is attached, so the initial value is not written back to the
		// brightness manager.
		sbBrightness.setProgress(m_activity.getBrightnessManager().getBrightness());
		sbBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				try {
					// Every progress change goes straight to the brightness manager. Failures are
					// printed and ignored so dragging keeps working.
					m_activity.getBrightnessManager().setBrightness(progress);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		// A null name means refresh everything: theme colours, both page-line controls and the
		// page.
		updateSettings(null);

		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		LibrarySettingsManager sm = getLibrarySettingsManager();
		sm.unregisterSettingsListener(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// No key event is reported as handled at this level.
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		return false;
	}

	@Override
	public boolean onBackPressed()
	{
		// If the panel is up, it slides down to the layer bottom over 300 ms, and only then is the
		// activity's back handling invoked. If this method is reached again at that point, the
		// panel sits at the bottom, so it returns false.
		if (isPanelVisible()) {
			ViewPropertyAnimator animator = llPanel.animate().setDuration(300);
			animator.y(llLayer.getBottom());
			animator.setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					m_activity.onBackPressed();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
			animator.start();

			return true;
		}

		// Panel already down, so the back press is not consumed here.
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putString(ARG_TEXT, m_text);
	}

	@Override
	void onPageAttached(PageFragment fragment)
	{
		super.onPageAttached(fragment);

		// A newly attached page starts at the reader's current position.
		fragment.setPosition(getCurrentPosition());
	}

	@Override
	public String getPageText(int position)
	{
		// Caches the latest non-null text; when the base class returns null, the cached or
		// restored text is returned instead.
		CharSequence cs = super.getPageText(position);
		if (cs != null) {
			m_text = cs.toString();
		}

		return m_text;
	}

	/**
	 * Implementation ISettingsListener
	 */
	@Override
	public void onSettingChanged(String settingName)
	{
		updateSettings(settingName);
	}

	private void updateSettings(String settingName)
	{
		if (m_settingsUpdating)
			return;
		m_settingsUpdating = true;

		LibrarySettingsManager sm = getLibrarySettingsManager();

		// Update time
		if (settingName != null) {
			// Keeps the top and bottom time displays mutually exclusive: switching one on clears
			// the other, while switching one off leaves the other alone.
			if (settingName.equals(LibrarySettingsManager.SETTINGS_NAME_TIME_SHOW_TOP)) {
				if ((boolean) sm.get(LibrarySettingsManager.SETTINGS_NAME_TIME_SHOW_TOP)) {
					sm.set(LibrarySettingsManager.SETTINGS_NAME_TIME_SHOW_BOTTOM, false);
				}
			} else if (settingName.equals(LibrarySettingsManager.SETTINGS_NAME_TIME_SHOW_BOTTOM)) {
				if ((boolean)sm.get(LibrarySettingsManager.SETTINGS_NAME_TIME_SHOW_BOTTOM)) {
					sm.set(LibrarySettingsManager.SETTINGS_NAME_TIME_SHOW_TOP, false);
				}
			}
		}

		// Update theme
		if (settingName == null ||
			settingName.equals(LibrarySettingsManager.SETTINGS_NAME_THEME_DAY) ||
			settingName.equals(LibrarySettingsManager.SETTINGS_NAME_THEME_NIGHT))
		{
			// The stored lighting theme is used unless a theme control was just clicked; the
			// clicked mode then wins and is written back.
			LightingTheme lightingTheme = LightingTheme.fromInt((int)sm.get("lighting_theme"));
			if (settingName != null) {
				if (settingName.equals(LibrarySettingsManager.SETTINGS_NAME_THEME_DAY)) {
					lightingTheme = LightingTheme.Day;
				} else if (settingName.equals(LibrarySettingsManager.SETTINGS_NAME_THEME_NIGHT)) {
					lightingTheme = LightingTheme.Night;
				}
			}
			sm.set("lighting_theme", lightingTheme.toInt());

			// The day and night settings each hold a theme index, and nTheme takes the one for the
			// active mode. Example: day active with the day setting 2 gives index 2 into
			// readPageBack, readToolbarBack and readToolbarFore.
			int nTheme;
			if (lightingTheme == LightingTheme.Day) {
				nTheme = sm.get(LibrarySettingsManager.SETTINGS_NAME_THEME_DAY);
			} else {
				nTheme = sm.get(LibrarySettingsManager.SETTINGS_NAME_THEME_NIGHT);
			}

			if (ReadTheme.fromInt(nTheme) == ReadTheme.DayWallpaper) {
                try {
                    // The wallpaper is a drawable resource; if loading it runs out of memory, a
                    // toast is shown and the previous background stays.
                    vText.setBackgroundResource(R.drawable.theme_wallpaper);
                } catch (OutOfMemoryError e) {
                    Toast.makeText(m_activity, R.string.error_out_of_memory_image, Toast.LENGTH_SHORT).show();
                }
			} else {
				// nTheme indexes the colour arrays directly, so it must lie within the length of
				// each array.
				int clr = getResources().getIntArray(R.array.readPageBack)[nTheme];
				vText.setBackgroundColor(clr);
			}

			int clrBack = getResources().getIntArray(R.array.readToolbarBack)[nTheme];
			int clrFore = getResources().getIntArray(R.array.readToolbarFore)[nTheme];

			llToolbar.setBackgroundColor(clrBack);
            vBorder.setBackgroundColor(clrFore);

			// SRC_IN tints the icons with the foreground colour while keeping their own shape.
			ivBrightnessLow.setColorFilter(clrFore, PorterDuff.Mode.SRC_IN);
			ivBrightnessHigh.setColorFilter(clrFore, PorterDuff.Mode.SRC_IN);

			cThemeDay.setForeColor(clrFore);
			cThemeNight.setForeColor(clrFore);
			cFontName.setForeColor(clrFore);
			cFontSize.setForeColor(clrFore);
			cFontBold.setForeColor(clrFore);
			cTextAlignment.setForeColor(clrFore);
			cSwipeBrightness.setForeColor(clrFore);
			cOrientation.setForeColor(clrFore);
			cPageTopLine.setForeColor(clrFore);
			cPageBottomLine.setForeColor(clrFore);
		}

		// The top and bottom line controls are refreshed when the page-number, battery or time
		// display settings change.
		if (settingName == null ||
			settingName.equals(LibrarySettingsManager.SETTINGS_NAME_READ_PAGE_SHOW_TYPE) ||
			settingName.equals(LibrarySettingsManager.SETTINGS_NAME_BATTERY_SHOW_TYPE) ||
			settingName.equals(LibrarySettingsManager.SETTINGS_NAME_TIME_SHOW_TOP) ||
			settingName.equals(LibrarySettingsManager.SETTINGS_NAME_TIME_SHOW_BOTTOM))
		{
			cPageTopLine.refresh();
			cPageBottomLine.refresh();
		}

		// The page is redrawn after every update, whichever setting changed.
		m_page.show();

		// Cleared only on this normal exit, since the method has no finally block.
		m_settingsUpdating = false;
	}

	private boolean isPanelVisible()
	{
		// The panel counts as visible while its rounded top is above the layer bottom, which is
		// also true during both slide animations. Example: y=1919.6 rounds to 1920, which is not
		// below 1920, so the panel counts as hidden.
		return Math.round(llPanel.getY()) < llLayer.getBottom();
	}

}
