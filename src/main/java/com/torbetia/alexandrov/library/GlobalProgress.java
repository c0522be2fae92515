/*
 * Shows a full-screen progress overlay window over an activity only while two static flags,
 * enabled and active, are both true. enable and activate each flip one flag and then call the
 * shared show/hide switch, which checks the current overlay so that repeated calls add or remove
 * the window at most once. All state is static and shared across activities. The activity passed
 * in when hiding should be the one whose window manager received the overlay.
 */
package com.torbetia.alexandrov.library;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

public class GlobalProgress {
    /**
     * Set by enable; the overlay also needs m_active to be true before it appears.
     */
    private static boolean m_enabled = false;
    private static boolean m_active = false;

    /**
     * Root view of the overlay window while it is attached; null after hide or after a failed
     * addView.
     */
    private static View m_progressOverlay = null;

    /**
     * Returns early when the flag already has the requested value. Turning it on shows the overlay
     * only if activate(true) came first: activate(a, true) then enable(a, true) shows it, while
     * enable alone shows nothing. Turning it off hides the overlay whatever m_active is.
     */
    public static synchronized void enable(AppCompatActivity activity, boolean enable) {
        if (m_enabled != enable) {
            m_enabled = enable;

            if (m_enabled) {
                if (m_active) {
                    show(activity, true);
                }
            } else {
                show(activity, false);
            }
        }
    }

    /**
     * Works like enable for the second flag: activating shows the overlay only when it is already
     * enabled, and deactivating always hides it.
     */
    public static synchronized void activate(AppCompatActivity activity, boolean activate) {
        if (m_active != activate) {
            m_active = activate;

            if (m_active) {
                if (m_enabled) {
                    show(activity, true);
                }
            } else {
                show(activity, false);
            }
        }
    }

    /**
     * View.isShown is true only when the view is attached and it and its ancestors are visible, so
     * a view that was detached counts as hidden.
     */
    private static boolean isShown() {
        return ((m_progressOverlay != null) && m_progressOverlay.isShown());
    }

    /**
     * The isShown guards make showing and hiding idempotent, so a second show does not add another
     * window.
     */
    private static void show(AppCompatActivity activity, boolean show) {
        if (show) {
            if (!isShown()) {
                show(activity);
            }
        } else {
            if (isShown()) {
                hide(activity);
            }
        }
    }

    /**
     * A failed addView leaves m_progressOverlay null, so the tint step is skipped and isShown
     * stays false.
     */
    private static void show(AppCompatActivity activity) {
        m_progressOverlay = showOverlay(activity, R.layout.overlay_progress);

        if (m_progressOverlay != null) {
            View overlay = m_progressOverlay.findViewById(R.id.overlay);
            ProgressBar progressBar = overlay.findViewById(R.id.progress_bar);

            // SRC_IN paints the opaque pixels of the indeterminate drawable in the overlay colour
            // and keeps the drawable's shape.
            Drawable drawable = progressBar.getIndeterminateDrawable();
            drawable.setColorFilter(
                    ContextCompat.getColor(activity, R.color.overlay_progress), PorterDuff.Mode.SRC_IN);
        }
    }

    private static void hide(AppCompatActivity activity) {
        hideOverlay(activity, m_progressOverlay);
        // Clearing the reference makes isShown false, so the next show inflates a fresh view.
        m_progressOverlay = null;
    }

    private static View showOverlay(AppCompatActivity activity, @LayoutRes int resId) {
        // An application window over the activity's own, which needs no overlay permission.
        // FLAG_NOT_FOCUSABLE leaves key input to the window below.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        layoutParams.gravity = Gravity.CENTER;
        layoutParams.x = 0;
        layoutParams.y = 0;

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With a null root the layout's own root parameters are dropped, and the window parameters
        // above size the view.
        View view = layoutInflater.inflate(resId, null);

        try {
            activity.getWindowManager().addView(view, layoutParams);

        } catch (Exception e) {
            // Any exception from addView is printed and turned into a null result, which the
            // caller checks.
            e.printStackTrace();
            view = null;
        }
        return view;
    }

    private static void hideOverlay(AppCompatActivity activity, View view) {
        activity.getWindowManager().removeView(view);
    }
}
