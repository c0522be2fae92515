/*
 * Runs the reader on a real book and checks swipe brightness through three gestures. It turns the
 * swipe-brightness setting on, marks the read tutorial as shown, and stores a text file and its DB
 * entry. It then starts BookReadActivity and waits until the loading label is gone. An upward
 * swipe must raise the window's screenBrightness, a mostly horizontal swipe must leave it exactly
 * unchanged, and a downward swipe must lower it. The later checks compare against the value after
 * the first swipe, so the swipes must keep this order.
 */
package com.torbetia.alexandrov.library.fragments.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.torbetia.alexandrov.AppHost;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.BookReadActivity;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.stalk.content.SettingsManager;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Swipe brightness while reading: with the setting on, a vertical swipe on the page changes the
 * window brightness through the reader's brightness manager, and a page-turn swipe does not.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeBrightnessTest {

    @Test
    public void verticalSwipeChangesBrightness() throws Exception {
        LibrarySettingsManager settings = LibraryApplication.getInstance().getSettingsManager();
        settings.set(LibrarySettingsManager.SETTINGS_NAME_SWIPE_BRIGHTNESS, true);
        settings.set("tutorial_read_shown", true);
        BookInfo bookInfo = new BookInfo();
        bookInfo.title = "Book";
        bookInfo.fileText = "book.txt";
        bookInfo.fileCover = "cover.png";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 200; i++)
            text.append("Line ").append(i).append(" of the book.\n");
        // The file goes to the path FileManager resolves for fileText, and the DB entry saved next
        // points the reader at that name.
        FileUtils.writeStringToFile(FileManager.getInstance().getFile(bookInfo.fileText), text.toString(), "cp1251");
        new BookInfoDbHelper().set(bookInfo);

        AppHost host = new AppHost();
        Activity activity = host.start(BookReadActivity.getStartIntent(LibraryApplication.getInstance(), bookInfo), null, -1);
        // the book is paginated in the background
        for (int i = 0; i < 100 && activity.findViewById(R.id.tv_loading).getVisibility() != View.GONE; i++) {
            // Runs the tasks queued on the main looper and then sleeps, so the wait is bounded at
            // about 100 × 200 ms = 20 s; the assert below fails if loading has not finished by
            // then.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
        }
        assertEquals(View.GONE, activity.findViewById(R.id.tv_loading).getVisibility());

        // A window that has never overridden brightness reports a negative screenBrightness, which
        // is why the first check also requires the new value to be above zero.
        float start = activity.getWindow().getAttributes().screenBrightness;
        // Swipes straight up by 300 px, from y=400 to y=100, with no horizontal movement.
        swipe(activity, 100, 400, 100, 100);
        float brighter = activity.getWindow().getAttributes().screenBrightness;
        assertTrue(start + " -> " + brighter, brighter > start && brighter > 0);

        // Moves 280 px left but only 10 px up, so it is read as a page turn; a delta of 0 demands
        // no change at all.
        swipe(activity, 300, 300, 20, 290);
        assertEquals(brighter, activity.getWindow().getAttributes().screenBrightness, 0.0f);

        // Swipes straight down by 300 px, the reverse of the first gesture.
        swipe(activity, 100, 100, 100, 400);
        assertTrue(activity.getWindow().getAttributes().screenBrightness < brighter);
    }

    /**
     * Builds one gesture: ACTION_DOWN at time t, ten ACTION_MOVE events 10 ms apart at evenly
     * spaced points, then ACTION_UP at t+110. For example, going from (100,400) to (100,100), the
     * first move lands at y=370 and the tenth at y=100. All events share the down time t, so the
     * activity's view tree sees them as a single gesture.
     */
    private static void swipe(Activity activity, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++)
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
