/*
 * Opens the FAQ screen and clicks every link in every answer. Each answer row is built through the
 * list adapter, and each ClickableSpan in its text is clicked. A click is counted as opening an
 * activity, recorded by its intent's data string, or as showing an alert dialog. The test expects
 * one dialog and two started activities: the contact uri, and a store link ending in "id=" plus
 * the other app's package name.
 */
package com.torbetia.alexandrov.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torbetia.alexandrov.stalk.R;
import com.torbetia.alexandrov.stalk.activities.FaqActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * FAQ (job 11): each link in the answers calls the screen with its target (email, uri, app).
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetUtilsTest {

    @Test
    public void answerLinksReachTheirTargets() {
        FaqActivity activity = Robolectric.buildActivity(FaqActivity.class).setup().get();
        ListView listView = (ListView) activity.findViewById(R.id.lv_faq);
        ListAdapter adapter = listView.getAdapter();

        List<String> opened = new ArrayList<>();
        int dialogs = 0;
        for (int position = 0; position < adapter.getCount(); position++) {
            // A null convertView makes the adapter build a fresh row for each position, so rows
            // need not be on screen.
            View item = adapter.getView(position, null, listView);
            TextView tvAnswer = (TextView) item.findViewById(R.id.tv_answer);
            // The cast requires the answer to be set as Spanned text; a plain String would throw
            // ClassCastException.
            Spanned text = (Spanned) tvAnswer.getText();
            for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
                // Clears earlier dialogs so getLatestAlertDialog reflects only this click.
                ShadowAlertDialog.reset();
                link.onClick(tvAnswer);
                // getNextStartedActivity removes the intent from the queue, so each click sees
                // only the activity it started.
                Intent intent = shadowOf(activity).getNextStartedActivity();
                if (intent != null)
                    opened.add(intent.getDataString());
                if (ShadowAlertDialog.getLatestAlertDialog() != null)
                    dialogs++;
            }
        }

        // email: the mail dialog; uri: the contact page; app: the other app's store page
        assertEquals(1, dialogs);
        assertEquals(2, opened.size());
        assertTrue(opened.contains(activity.getString(R.string.uri_contact)));
        // Either position is accepted, so the test does not depend on the order of the links.
        assertTrue(opened.get(0).endsWith("id=" + activity.getString(R.string.package_postapocalipsis))
                || opened.get(1).endsWith("id=" + activity.getString(R.string.package_postapocalipsis)));
    }
}
