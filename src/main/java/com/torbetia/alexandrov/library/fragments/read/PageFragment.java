/*
 * Shows one page of an open book inside the reading screen. Position 0 shows the book cover, and
 * any higher position shows text page position minus one, with a status strip for reading
 * progress, clock and battery. On attach it takes the host's ReadFragment, which supplies the
 * book, font settings and page text, and receives the three button clicks. The position comes from
 * the construction arguments and survives state saves, and show() picks cover or text from it.
 * While its view exists the page listens to the shared settings manager, and while resumed a timer
 * refreshes the clock once a minute.
 */
package com.torbetia.alexandrov.library.fragments.read;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.BookReadActivity;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.utils.BookUtils;
import com.torbetia.alexandrov.library.widget.read.ReadPageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to settings so the text colour and clock can follow changes while the view exists.
 */
public class PageFragment extends Fragment implements LibrarySettingsManager.ISettingsListener
{
    /**
     * Set in onAttach and cleared in onDetach; the clock task checks it for null before posting
     * work to the UI thread.
     */
    private BookReadActivity    m_activity	= null;
    /**
     * Source of book data, text settings and button handling, taken from the host activity on
     * attach.
     */
    private ReadFragment        m_fragment  = null;

    /**
     * -1 means unset and makes show() do nothing, 0 is the cover, and n > 0 is text page n - 1.
     */
    private int m_position = -1;

    protected static final String ARG_POSITION = "position";

    private ImageView   ivCover;
    private ReadPageView vReadPage;

    /**
     * Null whenever the clock is not running; startTimer and stopTimer test this so at most one
     * timer exists.
     */
    private Timer   m_clockTimer = null;

    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );

        try {
            m_activity = (BookReadActivity)context;
        }
        catch( ClassCastException e ) {
            // Rethrows with the context in the message, so a host of the wrong type fails at
            // attach time rather than later.
            throw new ClassCastException( context.toString() + " must extend BookReadActivity" );
        }

        m_fragment = m_activity.getReadFragment();
        // The base ReadFragment implementation of this hook is empty; subclasses decide what to do
        // with attached pages.
        m_fragment.onPageAttached( this );
    }

    @Override
    public void onDetach()
    {
        m_activity = null;

        super.onDetach();
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        Bundle bundle = this.getArguments();
        if( bundle != null ) {
            // Falls back to -1 when no position was passed, which leaves show() idle.
            m_position = bundle.getInt( ARG_POSITION, -1 );
        }
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        final ViewGroup rootView = (ViewGroup)inflater.inflate( R.layout.fragment_page, container, false );

        ivCover  = rootView.findViewById( R.id.iv_cover );
        vReadPage = rootView.findViewById( R.id.v_page_read );

        // A saved position replaces the argument value only when it is valid (>= 0), so a saved -1
        // cannot erase a good argument.
        if( savedInstanceState != null ) {
            final int position = savedInstanceState.getInt( ARG_POSITION, -1 );
            if( position >= 0 ) {
                m_position = position;
            }
        }

        // Must run after both views are found, since showCover and showText write to them.
        show();

        LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();
        // Registered here and removed in onDestroyView, so settings changes reach only a page that
        // has a view.
        settingsManager.registerSettingsListener( this );

        Button leftButton = rootView.findViewById( R.id.leftButton );
        leftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_fragment.onLeftButtonClick( v );
            }
        });

        Button middleButton = rootView.findViewById( R.id.middleButton );
        middleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_fragment.onMiddleButtonClick( v );
            }
        });

        Button rightButton = rootView.findViewById( R.id.rightButton );
        rightButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_fragment.onRightButtonClick( v );
            }
        });

        // In swipe mode the side buttons are disabled so pages turn only by swiping; the middle
        // button stays enabled in every mode.
        final int scrollMode = settingsManager.get( LibrarySettingsManager.SETTINGS_NAME_PAGE_SCROLL_MODE );
        if( scrollMode == getResources().getInteger( R.integer.page_scroll_swipe )) {
            leftButton.setEnabled( false );
            rightButton.setEnabled( false );
        }
        else {
            leftButton.setEnabled( true );
            rightButton.setEnabled( true );
        }

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();
        // Pairs with the registration in onCreateView.
        settingsManager.unregisterSettingsListener( this );
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The cover shows no clock, so it never starts a timer; a text page starts one only if the
        // time is shown at the top or bottom.
        if( !isCoverPage()) {
            LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();
            if( (boolean)settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_TIME_SHOW_TOP) ||
                (boolean)settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_TIME_SHOW_BOTTOM)) {
                startTimer();
            }
        }
    }

    @Override
    public void onPause()
    {
        // Stopped before super.onPause so no tick runs for a paused page; onResume starts it again
        // when needed.
        stopTimer();

        super.onPause();
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );

        // Lets onCreateView restore the position after the fragment is recreated.
        outState.putInt( ARG_POSITION, m_position );
    }

    @Override
    public void onSettingChanged( String name )
    {
        // Only text pages react; the cover has no visible text or clock to update.
        if( ! isCoverPage() ) {
            updateSettings( name );
        }
    }

    /**
     * Takes one changed setting name, or null from showText to mean refresh everything. The text
     * colour is recomputed when the lighting theme itself changes or when the style of the active
     * theme changes. For example, in Night theme a change to the day style is ignored.
     */
    private void updateSettings( String name )
    {
        LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();

        ReadFragment.LightingTheme lightingTheme = ReadFragment.LightingTheme.fromInt((int)settingsManager.get("lighting_theme"));

        if( name == null || name.equals("lighting_theme") ||
            lightingTheme == ReadFragment.LightingTheme.Day && name.equals(LibrarySettingsManager.SETTINGS_NAME_THEME_DAY) ||
            lightingTheme == ReadFragment.LightingTheme.Night && name.equals(LibrarySettingsManager.SETTINGS_NAME_THEME_NIGHT) )
        {
            // Index into the readPageFore colour array; style 1 picks its second colour.
            int readStyle;
            if( lightingTheme == ReadFragment.LightingTheme.Day ) {
                readStyle = settingsManager.get( LibrarySettingsManager.SETTINGS_NAME_THEME_DAY );
            }
            else {
                readStyle = settingsManager.get( LibrarySettingsManager.SETTINGS_NAME_THEME_NIGHT );
            }

            int colorTextArr[] = getResources().getIntArray(R.array.readPageFore);
            vReadPage.setTextColor( colorTextArr[readStyle] );
        }

        // The clock is only toggled for a named time setting. The null case is handled by
        // onResume, not here, and so is a page that is not resumed, whose onPause would not stop it.
        if( name != null &&
            (name.equals(LibrarySettingsManager.SETTINGS_NAME_TIME_SHOW_TOP) || name.equals(LibrarySettingsManager.SETTINGS_NAME_TIME_SHOW_BOTTOM))) {
            // Starts the clock when either time flag is now on and stops it otherwise; startTimer
            // does nothing if a timer is already running.
            if( isResumed() && ((boolean)settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_TIME_SHOW_TOP) ||
                (boolean)settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_TIME_SHOW_BOTTOM))) {
                startTimer();
            }
            else {
                stopTimer();
            }
        }
    }

    /**
     * Creates at most one timer, with the first tick after 500 ms and then one every 60000 ms (one
     * minute). Ticks run on the timer's own thread, so setTime is posted to the UI thread through
     * the activity, because it touches a view.
     */
    protected void startTimer()
    {
        if( m_clockTimer == null ) {
            m_clockTimer = new Timer();
            m_clockTimer.schedule(new TimerTask() {
                @Override
                public void run()
                {
                    // After detach the activity is null and the tick does nothing.
                    if( m_activity != null ) {
                        m_activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setTime();
                            }
                        });
                    }
                }
            }, 500, 60000);
        }
    }

    protected void stopTimer()
    {
        if( m_clockTimer != null ) {
            // A cancelled Timer cannot schedule again, so the field is cleared to let startTimer
            // build a new one.
            m_clockTimer.cancel();
            m_clockTimer = null;
        }
    }

    /**
     * Only stores the value; nothing is redrawn until show() runs.
     */
    void setPosition( int position )
    {
        m_position = position;
    }

    private boolean isCoverPage()
    {
        return m_position == 0;
    }

    /**
     * Does nothing while the position is unset (-1). A NullPointerException, such as one from
     * calling this before onCreateView has found the views, is printed and swallowed.
     */
    public void show()
    {
        if( m_position >= 0 ) {
            try {
                if( isCoverPage() ) {
                    showCover();
                }
                else {
                    showText();
                }
            }
            catch( NullPointerException e ) {
                e.printStackTrace();
            }
        }
    }

    private void showCover()
    {
        BookUtils.loadBookCover( getContext(), m_fragment.getBookInfo(), ivCover, false, false, null );

        ivCover.setVisibility( View.VISIBLE );
        // The text view is made invisible rather than gone.
        vReadPage.setVisibility( View.INVISIBLE );
    }

    private void showText()
    {
        // Font, size and alignment are applied before the text is set.
        vReadPage.applySettings( getContext(), m_fragment.getFontName(), m_fragment.getFontSize(), m_fragment.getTextAlignment() );

        // The page index is position - 1 because position 0 is the cover, so position 3 shows page
        // 2. A null text is shown as an empty string.
        CharSequence text = m_fragment.getPageText( m_position - 1 );
        vReadPage.setText( text != null ? text : "" );

        setReadPage();
        setTime();
        setBatteryLevel();

        // null makes updateSettings recompute the text colour for the current theme.
        updateSettings( null );

        ivCover.setVisibility( View.INVISIBLE );
        vReadPage.setVisibility( View.VISIBLE );
    }

    private void setReadPage()
    {
        String readPage = null;

        Resources res = getResources();
        LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();

        int readShowParams = settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_READ_PAGE_SHOW_TYPE);
        // The mask keeps only the display-mode bits of the stored value before it is compared with
        // the modes.
        readShowParams &= res.getInteger(R.integer.read_page_value_mask);

        // When the book is not loaded, an undefined-page string is shown; the base isBookLoaded
        // always returns true.
        if( m_fragment.isBookLoaded() ) {
            final int pageCount = m_fragment.getPagesCount();

            if( readShowParams == res.getInteger(R.integer.read_page_show_percent)) {
                // The percent uses position over page count, so position 5 of 200 gives 2.5.
                readPage = String.format( getResources().getString(R.string.format_read_page_percent),
                        m_position * 100f / pageCount );
            }
            else if( readShowParams == res.getInteger(R.integer.read_page_show_number)) {
                // The number form shows the position and the count; if the mode matches neither
                // form, readPage stays null.
                readPage = String.format( getResources().getString(R.string.format_read_page_number),
                        m_position, pageCount );
            }
        }
        else {
            readPage = getResources().getString( R.string.format_read_page_undefined );
        }

        vReadPage.setReadPage( readPage );
    }

    protected void setTime()
    {
        // 24-hour hours and minutes, such as 14:05, in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String strTime = sdf.format(Calendar.getInstance().getTime());

        vReadPage.setTime( strTime );
    }

    private void setBatteryLevel()
    {
        // null text and image id 0 are what the view receives when the battery display is hidden.
        String batteryStr = null;
        int imgId = 0;

        Resources res = getResources();
        LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();

        int batteryShowParams = settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_BATTERY_SHOW_TYPE);
        batteryShowParams &= res.getInteger(R.integer.battery_value_mask);

        if( batteryShowParams != res.getInteger(R.integer.battery_hide)) {
            IntentFilter  ifilter = new IntentFilter( Intent.ACTION_BATTERY_CHANGED );
            // Registering a null receiver for the sticky battery broadcast returns its last Intent
            // without subscribing.
            Intent batteryStatus = getContext().registerReceiver(null, ifilter);

            int status = batteryStatus.getIntExtra( BatteryManager.EXTRA_STATUS, -1);
            int level = batteryStatus.getIntExtra( BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra( BatteryManager.EXTRA_SCALE, -1);

            // Level as a fraction, so level 45 on scale 100 gives 0.45.
            float batteryLevel = level / (float)scale;

            if( (batteryShowParams & res.getInteger(R.integer.battery_show_text)) != 0 ) {
                // 0.45 becomes 45 and is formatted as "45%".
                int percent = Math.round( batteryLevel * 100 );
                batteryStr = String.format( "%d%%", percent );
            }

            if( (batteryShowParams & res.getInteger(R.integer.battery_show_image)) != 0 ) {
                int chargePlug = batteryStatus.getIntExtra( BatteryManager.EXTRA_PLUGGED, -1);
                // EXTRA_PLUGGED is a bit set, and any power-source bit counts as charging.
                boolean usbCharge = (chargePlug & BatteryManager.BATTERY_PLUGGED_USB) != 0;
                boolean acCharge = (chargePlug & BatteryManager.BATTERY_PLUGGED_AC) != 0;
                boolean wirelessCharge = (chargePlug & BatteryManager.BATTERY_PLUGGED_WIRELESS) != 0;

                boolean isCharging = usbCharge || acCharge || wirelessCharge;

                // A FULL status takes priority over the level. Otherwise the thresholds are
                // checked from the top down, so 0.55 picks the 50 icon and anything below 0.3 gets
                // the 20 icon, each in its charging or plain form.
                if( status == BatteryManager.BATTERY_STATUS_FULL ) {
                    imgId = isCharging ? R.drawable.ic_battery_charging_full_24px : R.drawable.ic_battery_full_24px;
                }
                else if( batteryLevel >= 0.9 ) {
                    imgId = isCharging ? R.drawable.ic_battery_charging_90_24px : R.drawable.ic_battery_90_24px;
                }
                else if( batteryLevel >= 0.8 ) {
                    imgId = isCharging ? R.drawable.ic_battery_charging_80_24px : R.drawable.ic_battery_80_24px;
                }
                else if( batteryLevel >= 0.6 ) {
                    imgId = isCharging ? R.drawable.ic_battery_charging_60_24px : R.drawable.ic_battery_60_24px;
                }
                else if( batteryLevel >= 0.5 ) {
                    imgId = isCharging ? R.drawable.ic_battery_charging_50_24px : R.drawable.ic_battery_50_24px;
                }
                else if( batteryLevel >= 0.3 ) {
                    imgId = isCharging ? R.drawable.ic_battery_charging_30_24px : R.drawable.ic_battery_30_24px;
                }
                else {
                    imgId = isCharging ? R.drawable.ic_battery_charging_20_24px : R.drawable.ic_battery_20_24px;
                }
            }
        }

        vReadPage.setBattery( batteryStr, imgId );
    }

    /**
     * The position goes into the arguments so that onCreate can read it back, including after the
     * system recreates the fragment.
     */
    public static PageFragment newInstance( int position )
    {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_POSITION, position);

        final PageFragment fragment = new PageFragment();
        fragment.setArguments(bundle);

        return fragment;
    }
}
