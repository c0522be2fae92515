/*
 * Opens the settings screen through the shared AppHost under Robolectric and checks what it does:
 * check controls that flip stored preferences, the page-scroll choice, moving downloaded book
 * files between internal and external storage, deleting them after a confirm dialog, the contact
 * dialog chain, and the promo-transfer entry. Each test first calls open(), which starts
 * MainActivity with command 6 and takes the activity the host comes to rest on. setUp gives every
 * test a fresh host that serves this class's own test-firebase folder. The helpers walk the view
 * tree for views of a type, find a view by its shown text, and list which of four known book files
 * a folder holds.
 */
package com.torbetia.alexandrov.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torbetia.alexandrov.AppHost;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.widget.control.CheckControl;
import com.torbetia.alexandrov.stalk.activities.MainActivity;
import com.torbetia.alexandrov.stalk.content.SettingsManager;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Settings (job 10), opened as the app opens it (MainActivity command 6): each control stores its
 * value under the key the app reads; downloaded books move between internal and external storage and
 * are deleted after a confirmation; contact offers mail or the group page; promo transfer shows only
 * when promoted.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * Starts activities and lets queued work run (rest) before each assertion; setUp makes a new
     * one for every test.
     */
    private AppHost m_host;

    @Before
    public void setUp() throws Exception {
        // Points AppHost at a folder of its own under target/test-firebase, so this class's data
        // does not mix with other test classes.
        AppHost.serve(new File("target/test-firebase/settings-screen"));
        m_host = new AppHost();
    }

    /**
     * Starts the app as MainActivity's start intent asks, with command 6, then runs until an
     * activity rests; the cast throws if that activity is not the settings screen.
     */
    private SettingsActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        m_host.start(MainActivity.getStartIntent(app, 6), null, -1);
        return (SettingsActivity) m_host.rest();
    }

    @Test
    public void controlsStoreTheirValuesUnderTheKeysTheAppReads() throws Exception {
        SettingsActivity activity = open();
        LibrarySettingsManager settings = LibraryApplication.getInstance().getSettingsManager();
        // The five keys in the order their check controls appear in the view tree: collect walks
        // depth first, so the i-th control found must belong to the i-th key.
        List<String> keys = Arrays.asList(LibrarySettingsManager.SETTINGS_NAME_START_BOOKSHELF,
                LibrarySettingsManager.SETTINGS_NAME_OPEN_LAST_BOOK, LibrarySettingsManager.SETTINGS_NAME_KEEP_SCREEN_ON,
                LibrarySettingsManager.SETTINGS_NAME_USE_VOLUME_BUTTONS, LibrarySettingsManager.SETTINGS_NAME_USE_EXTERNAL_MEMORY);
        List<CheckControl> checks = new ArrayList<>();
        // Walks from the window's root view so that every control on the screen is seen, not only
        // those inside one layout.
        collect(activity.findViewById(R.id.fc_use_external_memory).getRootView(), CheckControl.class, checks);
        // One control per key; an extra or missing CheckControl fails here, before the per-key
        // checks could pair controls with the wrong keys.
        assertEquals(keys.size(), checks.size());

        for (int i = 0; i < keys.size(); i++) {
            // Reads with false as the default, so the check holds whether or not a value was
            // stored before; one click must flip it, e.g. false before gives true after.
            boolean before = settings.get(keys.get(i), false);
            checks.get(i).performClick();
            assertEquals(keys.get(i), !before, settings.get(keys.get(i), false));
            // Also reads the raw default shared preferences, so the value must be stored as a
            // Boolean under that exact key, not only held by the settings manager.
            Map<String, ?> stored = PreferenceManager.getDefaultSharedPreferences(activity).getAll();
            assertEquals(keys.get(i), !before, stored.get(keys.get(i)));
        }

        // page turning: one of three, the tapped one
        View tapOnly = findByText(activity.getWindow().getDecorView(), activity.getString(R.string.label_page_scroll_tap));
        // Clicking the tap-only label must store the page_scroll_tap integer resource as the
        // scroll mode.
        tapOnly.performClick();
        assertEquals(activity.getResources().getInteger(R.integer.page_scroll_tap),
                (int) settings.get(LibrarySettingsManager.SETTINGS_NAME_PAGE_SCROLL_MODE));
    }

    @Test
    public void downloadedBooksMoveBetweenStoragesAndAreDeletedOnConfirm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingsActivity activity = open();
        // Seeds two books whose cover and text files both exist in the internal files folder, one
        // book with no file names at all, and one whose text file is missing.
        BookInfoDbHelper books = new BookInfoDbHelper();
        for (String name : new String[]{"one", "two"}) {
            BookInfo book = new BookInfo();
            book.title = name;
            book.fileCover = name + ".png";
            book.fileText = name + ".txt";
            FileUtils.writeStringToFile(new File(app.getFilesDir(), book.fileCover), "cover", "UTF-8");
            FileUtils.writeStringToFile(new File(app.getFilesDir(), book.fileText), "text " + name, "UTF-8");
            books.set(book);
        }
        BookInfo notDownloaded = new BookInfo();
        notDownloaded.title = "three";
        // A book with no file names has nothing to move, so it must not appear in the error text
        // checked below.
        books.set(notDownloaded);
        // a book whose text has gone: it is named in the error, and its cover stays with it
        BookInfo textGone = new BookInfo();
        textGone.title = "four";
        textGone.fileCover = "four.png";
        textGone.fileText = "four.txt";
        FileUtils.writeStringToFile(new File(app.getFilesDir(), textGone.fileCover), "cover", "UTF-8");
        books.set(textGone);
        File internal = app.getFilesDir();
        // The app's own external files folder, where the moved files are expected to go.
        File external = app.getExternalFilesDir(null);

        View useExternal = activity.findViewById(R.id.fc_use_external_memory);
        // Turning external memory on starts the move; rest(10) gives it time to finish before the
        // checks.
        useExternal.performClick();
        m_host.rest(10);
        // The toast is the error string followed by each failed title on its own line; only "four"
        // fails, so the expected text ends in "four\n".
        assertEquals(activity.getString(R.string.move_books_files_error) + "four\n", ShadowToast.getTextOfLatestToast());
        // The failed book's cover stays in internal storage, while names() looks only at the files
        // of books one and two, which moved out with their text intact.
        assertTrue(new File(internal, "four.png").isFile());
        assertEquals("[one.png, one.txt, two.png, two.txt]", names(external).toString());
        assertEquals("text two", FileUtils.readFileToString(new File(external, "two.txt"), "UTF-8"));
        assertEquals("[]", names(internal).toString());

        // A second click turns the setting off and moves the same four files back to internal
        // storage.
        useExternal.performClick();
        m_host.rest(10);
        assertEquals("[one.png, one.txt, two.png, two.txt]", names(internal).toString());
        assertEquals("[]", names(external).toString());

        // delete all: cancel keeps the books, OK deletes their files and keeps their entries
        activity.findViewById(R.id.bc_delete_all_books).performClick();
        // Cancel on the confirm dialog must leave all four files in place.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        m_host.rest(10);
        // Four counts only the files of books one and two, which are all that names() looks at.
        assertEquals(4, names(internal).size());
        activity.findViewById(R.id.bc_delete_all_books).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        m_host.rest(10);
        assertEquals("[]", names(internal).toString());
        List<String> titles = new ArrayList<>();
        // Every entry stays in the database, and each book's text file name is null after the
        // delete, including the books that never had files or had lost one.
        for (BookInfo book : books.getAll()) {
            titles.add(book.title);
            assertNull(book.title, book.fileText);
        }
        assertTrue(titles.containsAll(Arrays.asList("one", "two", "three", "four")));
    }

    @Test
    public void contactOffersTheGroupPageOrAMail() throws Exception {
        SettingsActivity activity = open();
        // First path: the group-page row closes the chooser and starts a VIEW intent for the
        // uri_contact string.
        View contact = activity.findViewById(R.id.bc_contact);

        contact.performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        choose.findViewById(R.id.vk_layout).performClick();
        assertFalse(choose.isShowing());
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(activity.getString(R.string.uri_contact), page.getDataString());

        contact.performClick();
        // Second path: the mail row opens a second dialog; sending with empty fields shows the
        // error toast and keeps that dialog open.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.email_layout).performClick();
        AlertDialog mail = ShadowAlertDialog.getLatestAlertDialog();
        mail.findViewById(R.id.dialog_send_btn).performClick();
        assertEquals(activity.getString(R.string.error_email_fields_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(mail.isShowing());
        ((EditText) mail.findViewById(R.id.dialog_mes_sub_edit)).setText("Subject");
        ((EditText) mail.findViewById(R.id.dialog_mes_mes_edit)).setText("Text");
        // With both fields filled, sending closes the dialog and starts a wrapping intent whose
        // EXTRA_INTENT holds the SEND intent with the contact address, subject and text.
        mail.findViewById(R.id.dialog_send_btn).performClick();
        assertFalse(mail.isShowing());
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Arrays.asList(activity.getString(R.string.email_contact)),
                Arrays.asList(send.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void promoTransferShowsOnlyWhenPromoted() throws Exception {
        SettingsActivity activity = open();
        // Without the promoted setting, the transfer button and its companion view are both GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.bc_promo_transfer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.v_promo_transfer).getVisibility());

        // Once "promoted" is set, a second open shows both, and clicking the button must bring
        // PromotionActivity to rest.
        LibraryApplication.getInstance().getSettingsManager().set("promoted", true);
        activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bc_promo_transfer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_promo_transfer).getVisibility());
        activity.findViewById(R.id.bc_promo_transfer).performClick();
        assertTrue(m_host.rest() instanceof PromotionActivity);
    }

    /**
     * Depth-first walk in child order. A view that matches is not searched further, so controls
     * nested inside a matching view are never collected.
     */
    private static <T> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view))
            found.add(type.cast(view));
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), type, found);
    }

    /**
     * Returns the first TextView in walk order whose text equals the given string; if none does,
     * the test fails with that text in the message.
     */
    private static View findByText(View root, String text) {
        List<TextView> views = new ArrayList<>();
        collect(root, TextView.class, views);
        for (TextView view : views)
            if (text.equals(view.getText().toString()))
                return view;
        throw new AssertionError("no view shows " + text);
    }

    /** The book files that a folder holds. */
    private static List<String> names(File dir) {
        // Checks only the four files of books one and two, in a fixed order, so toString
        // comparisons are stable and four.png or any other file never shows.
        List<String> names = new ArrayList<>();
        for (String name : new String[]{"one.png", "one.txt", "two.png", "two.txt"})
            if (new File(dir, name).isFile())
                names.add(name);
        return names;
    }
}
