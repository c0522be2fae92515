/*
 * Base for the app's activities. On creation it registers itself with the ad manager and
 * subscribes to the event bus, forwarding events to onEvent only while not finishing. The global
 * progress indicator is enabled between resume and pause. A single progress dialog at a time is
 * created on demand, updated and dismissed. Back presses go through a veto hook, and settings and
 * database helpers come from the application singleton.
 */
package com.torbetia.alexandrov.library.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torbetia.alexandrov.library.GlobalProgress;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.ad.LibraryAdManager;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.DbHelper;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.events.EventBus;

import rx.Subscriber;

/**
 * Base class for all activities
 */

public class BaseActivity extends AppCompatActivity {

    private ProgressDialog m_progress = null;

    /**
     * Completion and errors are ignored; events that arrive after finish has been called are
     * dropped.
     */
    protected Subscriber<Event> subscriber = new Subscriber<Event>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable throwable) {
        }

        @Override
        public void onNext(Event event) {
            if (!isFinishing()) {
                onEvent(event);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LibraryAdManager.getInstance(this).setActivity(this);

        // The subscription lasts until onDestroy, so events may also arrive while the activity is
        // paused.
        EventBus.observeOn(subscriber);
    }

    @Override
    protected void onResume() {
        super.onResume();

        GlobalProgress.enable(this, true);
    }

    @Override
    protected void onPause() {
        GlobalProgress.enable(this, false);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (!subscriber.isUnsubscribed()) {
            subscriber.unsubscribe();
        }

        // Dismisses any dialog still held, so none outlives the activity.
        destroyProgress();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Subclasses return true from onPreBackPressed to stop the default back behaviour.
        if (!onPreBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Called when back button is pressed
     * @return true when activity prevents to go back
     */

    protected boolean onPreBackPressed() {
        return false;
    }

    /**
     * Hide keyboard
     */

    protected void hideKeyboard() {
        View view = getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Only one dialog exists at a time: when one is already held it is returned unchanged and msg,
     * cancel and show are ignored. For example, createProgress("A", true, false) followed by
     * createProgress("B", false, true) returns the unshown dialog with message A.
     */
    public synchronized ProgressDialog createProgress(String msg, boolean cancel, boolean show) {
        if (m_progress == null) {
            m_progress = new ProgressDialog(this);

            m_progress.setCancelable(cancel);

            if (cancel) {
                m_progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cleared on cancel, so the next createProgress builds a new dialog.
                        m_progress = null;

                        onProgressCancelled();
                    }
                });
            }

            m_progress.setMessage(msg);

            if (show) {
                m_progress.show();
            }
        }

        return m_progress;
    }

    /**
     * Changes progress value
     * @param val New progress
     */

    public void progress(int val) {
        // Does nothing when no dialog is held; any failure while setting the value is ignored.
        try {
            if (m_progress != null) {
                m_progress.setProgress(val);
            }
        }
        catch (Exception e) {
        }
    }

    protected void onProgressCancelled() {
    }

    /**
     * The field is cleared even when dismissing fails.
     */
    public synchronized void destroyProgress() {
        if (m_progress != null) {
            try {
                m_progress.dismiss();
            }
            catch (Exception e) {
            }
            m_progress = null;
        }
    }

    protected boolean isProgress() {
        return m_progress != null;
    }

    protected DbHelper getDbHelper() {
        return LibraryApplication.getInstance().getDbHelper();
    }

    public LibrarySettingsManager getLibrarySettingsManager() {
        return LibraryApplication.getInstance().getSettingsManager();
    }

    /**
     * Hook for subclasses; called only for events received while the activity is not finishing.
     */
    protected void onEvent(Event event) {
    }
}
