package com.torbetia.alexandrov.library.manager;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

/**
 * Overrides brightness for this activity's window only, through screenBrightness; it never writes
 * the system setting.
 */
public class BrightnessManager implements SensorEventListener {

    /**
     * TAG.
     */
    private static final String TAG = "BrightnessMgr";

    /**
     * Brightness value for control using system values.
     */
    private static final int BRIGHTNESS_SYSTEM = -1;

    /**
     * Control flag.
     */
    private boolean m_control = false;

    /**
     * Activity.
     */
    private Activity m_activity;

    /**
     * Brightness value.
     */
    private int m_brightness;

    /**
     * Auto-brightness.
     * Positive: auto.
     * Negative: not initialized.
     * Otherwise manual.
     */
    private int m_auto;

    /**
     * System brightness value.
     */
    private int m_systemBrightness;

    /**
     * System brightness mode.
     */
    private int m_systemMode;

    /**
     * Maximum range of lighting.
     */
    private float m_lightingValueMax;

    /**
     * Current lighting value.
     */
    private float m_lightingValue;

    /**
     * Content observer.
     */
    private ContentObserver m_contentObserver = null;

    /**
     * Constructor.
     * @param activity {@link Activity}
     */
    public BrightnessManager(@NonNull Activity activity) {
        m_activity = activity;

        // Starts in system mode, with m_auto = -1 and m_brightness = BRIGHTNESS_SYSTEM.
        initSystemBrightness();
    }

    /**
     * Get brightness.
     * @return Brightness: the system brightness if not set by this class.
     */
    public int getBrightness() {
        // In system mode this reads the global setting, so the value can differ from what the
        // window shows.
        return (m_brightness == BRIGHTNESS_SYSTEM) ? readSystemBrightness(m_activity.getApplicationContext()) : m_brightness;
    }

    /**
     * Set brightness.
     * @param brightness Brightness: clamped to 1..255.
     */
    public void setBrightness(int brightness) {
        // 0 would be window brightness 0.0 (display off), so 1 is the floor; 255 maps to 1.0.
        if (brightness < 1) { brightness = 1; } else if (brightness > 255) { brightness = 255; }

         // Apply.
         if (m_brightness != brightness) {
             m_brightness = brightness;

             // The auto mode is read lazily on the first manual set after a reset, so it matches
             // the system mode at that moment.
             if (m_auto < 0) {
                 m_auto = (readSystemMode(m_activity.getApplicationContext()) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) ? 1 : 0;
             }

             // The window follows only while control is on; setControl(true) applies the value
             // kept here.
             if (m_control) {
                 setBrightness();
             }
         }
     }

     /**
      * Restore brightness to system defaults.
      */
     public void restoreBrightness() {
         // Check.
         if (m_brightness != BRIGHTNESS_SYSTEM) {
             // Reset the state first, so the next setBrightness call counts as a change and reads
             // the auto mode again.
             initSystemBrightness();

             setSystemBrightness();
         }
     }

    /**
     * Check brightness control.
     * @return TRUE - applied to application by this class, FALSE - using system settings.
     */
    public boolean isControl() {
        return m_control;
    }

    /**
     * Set brightness control.
     * @param control TRUE - applied to application by this class, FALSE - using system settings.
     */
    public void setControl(boolean control) {
        // Repeated calls with the same value do nothing, so the observer is never registered
        // twice.
        if (m_control != control) {
            m_control = control;

            if (m_control) {
                // Takes the baseline system values before applying, so the observer only reacts to
                // later edits.
                startObserveSystemBrightness();

                setBrightness();
            } else {
                setSystemBrightness();

                stopObserveSystemBrightness();
            }
        }
    }

    /**
     * Start observe system brightness.
     */
    private void startObserveSystemBrightness() {
        m_systemBrightness = readSystemBrightness(m_activity.getApplicationContext());
        m_systemMode = readSystemMode(m_activity.getApplicationContext());

        // The Handler binds to the calling thread's looper, so setControl(true) must run on a
        // thread that has one, such as the UI thread.
        m_contentObserver = new ContentObserver(new Handler()) {
            @Override
            public boolean deliverSelfNotifications() {
                return false;
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);

                // Check changes.
                boolean change = false;
                int brightness = readSystemBrightness(m_activity.getApplicationContext());

                // The observer watches all of Settings.System, so unrelated keys also call
                // onChange; only brightness or mode edits count.
                if (m_systemBrightness != brightness) {
                    m_systemBrightness = brightness;

                    change = true;
                }

                int mode = readSystemMode(m_activity.getApplicationContext());

                if (m_systemMode != mode) {
                    m_systemMode = mode;

                    change = true;
                }

                if (change) {
                    Log.d(TAG, "change: " + mode + "  "  + brightness);

                    // TODO Обработка изменения яркости
                    initSystemBrightness();
                    // A change to the system brightness drops this class's override and goes back
                    // to the system value.
                    setSystemBrightness();
                }
            }
        };

        // A descendant-inclusive registration is needed because the brightness keys are children
        // of CONTENT_URI.
        m_activity.getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, m_contentObserver);
    }

    /**
     * Stop observe system brightness.
     */
    private void stopObserveSystemBrightness() {
        if (m_contentObserver != null) {
            m_activity.getApplicationContext().getContentResolver().unregisterContentObserver(m_contentObserver);
            m_contentObserver = null;
        }
    }

    /**
     * Start listen lighting sensor.
     */
    private void startListenLightingSensor() {
        SensorManager sensorManager = (SensorManager) m_activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        // getDefaultSensor returns null on devices with no light sensor, and this line then
        // dereferences it.
        m_lightingValueMax = sensor.getMaximumRange();
        // The midpoint stands in as the reading until the first sensor event arrives.
        m_lightingValue = m_lightingValueMax / 2;

        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Stop listen lighting sensor.
     */
    private void stopListenLightingSensor() {
        SensorManager sensorManager = (SensorManager) m_activity.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.unregisterListener(this);
    }

    /**
     * Initialization of system brightness.
     */
    private void initSystemBrightness() {
        // Mode: not initialized.
        m_auto = -1;

        // Value:
        m_brightness = BRIGHTNESS_SYSTEM;
    }

    /**
     * Set brightness to application.
     */
    private void setBrightness() {
        // Check.
        if (m_brightness == BRIGHTNESS_SYSTEM) {
            setSystemBrightness();
        } else {
            // Example: 128 / 255 gives about 0.50 for the window's screenBrightness.
            float brightness = m_brightness / 255.0f;

            setWindowBrightness(m_activity.getWindow(), brightness);
        }
    }

    /**
     * Restore brightness to system defaults.
     */
    private void setSystemBrightness() {
        setWindowBrightness(m_activity.getWindow(), WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    /**
     * Get system brightness.
     * @param context {@link Context}
     * @return Brightness.
     */
    public static int getSystemBrightness(Context context) {
        return readSystemBrightness(context.getApplicationContext());
    }

    /**
     * Read system brightness.
     * @param context {@link Context}
     * @return Brightness.
     */
    private static int readSystemBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    /**
     * Read system brightness mode.
     * @param context {@link Context}
     * @return Mode.
     */
    private static int readSystemMode(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
    }

    /**
     * Set brightness for window.
     * @param window {@link Window} Window.
     * @param value Brightness.
     */
    private static void setWindowBrightness(Window window, float value) {
        // Once the activity has no window, the call does nothing.
        if (window != null) {
            WindowManager.LayoutParams layout = window.getAttributes();
            layout.screenBrightness = value;
            window.setAttributes(layout);
        }
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            // Update.
            m_lightingValue = event.values[0];

            // Log.
            Log.d(TAG, "ALS: " + m_lightingValue / m_lightingValueMax * 100.0f + "%");

            // Apply.
            if (m_control && m_auto > 0) {
                setBrightness();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
