/*
 * Opens the FAQ through MainActivity's start intent with command 7 and checks its list against the
 * faq_questions and faq_images resource arrays. The first test walks every row: the answer starts
 * GONE, and a click on ll_item shows non-empty text. Where faq_images has a nonzero resource id,
 * it also shows a loaded picture with a height; a second click hides the answer again. The second
 * test reuses one row view for positions 0 and 1. It compares the centre pixel shown with the
 * centre pixel of each resource decoded directly, so a recycled row that keeps its old picture
 * fails.
 */
package com.torbetia.alexandrov.stalk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbetia.alexandrov.AppHost;
import com.torbetia.alexandrov.stalk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * FAQ (job 11), opened as the app opens it (MainActivity command 7): every question opens to its
 * answer, with its picture where it has one, and closes again. Its links: WidgetUtilsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class FaqScreenTest {

    @Test
    public void questionsOpenToTheirAnswersAndPictures() throws Exception {
        AppHost.serve(new File("target/test-firebase/faq-screen"));
        AppHost host = new AppHost();
        host.start(MainActivity.getStartIntent(RuntimeEnvironment.getApplication(), 7), null, -1);
        FaqActivity activity = (FaqActivity) host.rest();

        String[] questions = activity.getResources().getStringArray(R.array.faq_questions);
        TypedArray images = activity.getResources().obtainTypedArray(R.array.faq_images);
        ListView list = (ListView) activity.findViewById(R.id.lv_faq);
        // The adapter must hold exactly one row per question, so a question with no row, or an
        // extra row, fails here before the walk.
        assertEquals(questions.length, list.getAdapter().getCount());
        for (int i = 0; i < questions.length; i++) {
            list.setSelection(i);
            host.rest(5);
            // getChildAt counts only the visible children, so the adapter position is shifted by
            // the first visible one: with position 3 first on screen, question 5 is child 2.
            View row = list.getChildAt(i - list.getFirstVisiblePosition());
            assertEquals(questions[i], ((TextView) row.findViewById(R.id.tv_question)).getText().toString());
            View answer = row.findViewById(R.id.ll_answer);
            assertEquals(View.GONE, answer.getVisibility());

            row.findViewById(R.id.ll_item).performClick();
            host.rest(5);
            assertEquals(View.VISIBLE, answer.getVisibility());
            assertTrue(((TextView) row.findViewById(R.id.tv_answer)).getText().length() > 0);
            ImageView picture = (ImageView) row.findViewById(R.id.iv_answer);
            // getResourceId returns the given default 0 when the array entry is not a resource, so
            // 0 marks a question without a picture.
            if (images.getResourceId(i, 0) != 0) {
                assertEquals(questions[i], View.VISIBLE, picture.getVisibility());
                // the picture loads off the main thread
                for (int wait = 0; wait < 100 && picture.getDrawable() == null; wait++)
                    host.rest(1);
                // The question text is the failure message, so a missing picture names the
                // question it belongs to.
                assertNotNull(questions[i], picture.getDrawable());
                assertTrue(picture.getHeight() > 0);
            } else {
                assertEquals(questions[i], View.GONE, picture.getVisibility());
                assertNull(picture.getDrawable());
            }

            row.findViewById(R.id.ll_item).performClick();
            host.rest(5);
            assertEquals(View.GONE, answer.getVisibility());
        }
        // A TypedArray must be recycled after use; it is kept open until here because every row
        // reads from it.
        images.recycle();
    }

    /** A row that showed the first question's picture and is given to the second shows the second's. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recycledRowShowsItsOwnPicture() throws Exception {
        AppHost.serve(new File("target/test-firebase/faq-screen"));
        AppHost host = new AppHost();
        host.start(MainActivity.getStartIntent(RuntimeEnvironment.getApplication(), 7), null, -1);
        ListView list = (ListView) host.rest().findViewById(R.id.lv_faq);
        TypedArray images = list.getResources().obtainTypedArray(R.array.faq_images);
        // A null convertView makes the adapter inflate a fresh row outside the ListView, so the
        // test lays it out by hand and keeps a handle on its ImageView.
        View row = list.getAdapter().getView(0, null, list);
        ImageView picture = (ImageView) row.findViewById(R.id.iv_answer);
        openAndLayOut(host, row);
        // Native graphics mode gives the bitmaps real decoded pixels, so two different pictures
        // give different centre colours and the comparison means something.
        assertEquals(middle(list, images.getResourceId(0, 0)), middle(picture));

        // The row is passed back as convertView; the adapter must return that same view, so the
        // picture checked next is the one that showed question 0's image.
        assertEquals(row, list.getAdapter().getView(1, row, list));
        openAndLayOut(host, row);
        assertEquals(middle(list, images.getResourceId(1, 0)), middle(picture));
        images.recycle();
    }

    /** Opens a row's answer, lays the row out and lets its picture load. */
    private static void openAndLayOut(AppHost host, View row) throws Exception {
        row.findViewById(R.id.ll_item).performClick();
        // Exactly 480 wide and unspecified in height, so the row takes its natural height with the
        // answer open; layout then gives the picture real bounds, as a ListView would.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        // Rests long enough for the picture to load off the main thread before its pixels are
        // read.
        host.rest(20);
    }

    /** The colour in the middle of a picture. */
    private static int middle(ImageView picture) {
        // Assumes the loaded drawable is a BitmapDrawable; a picture that has not loaded yet gives
        // a null drawable and fails here with a NullPointerException.
        Bitmap bitmap = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int middle(View view, int image) {
        // Decodes the resource straight from the app's resources to give the expected centre
        // colour for the picture shown.
        Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), image);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
