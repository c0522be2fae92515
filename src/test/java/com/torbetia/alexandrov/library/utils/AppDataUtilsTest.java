/*
 * Saves the app data to a shared folder with AppDataCopyTask and loads it back, and checks a load
 * that fails. The first test sets a setting and adds a book, saves with share=true, undoes both
 * changes, then loads with share=false. It expects the setting and the book to return and the
 * folder to be removed. The second test plants an unreadable settings.sav and expects the load to
 * name that file and leave the folder in place. Both tests run the task through copy(), which
 * reports through the fields m_result and m_ended.
 */
package com.torbetia.alexandrov.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.tasks.AppDataCopyTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * App moved (job 15): AppDataCopyTask saves the settings and the DB to a shared folder, and the
 * next start loads them back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDataUtilsTest {
    /**
     * The same folder name goes to the task and to getSharedFile, so the task and the assertions
     * look at one path.
     */
    private static final String DIR = "moved.app";
    private static final String KEY = LibrarySettingsManager.SETTINGS_NAME_HIDE_READ_BOOKS;

    /**
     * The end callback writes these fields and copy() polls them; m_ended is reset before each
     * run.
     */
    private String m_result;
    private boolean m_ended;

    /**
     * Starts the task and pumps the main looper every 10 ms so the listener callbacks are
     * delivered. It gives up after 20 s, and the assert then fails.
     */
    private void copy(boolean share) throws Exception {
        m_ended = false;
        new AppDataCopyTask(DIR, share, new AppDataCopyTask.IAppDataCopyListener() {
            @Override public void onAppDataCopyBegin(int count) { }
            @Override public void onAppDataCopied(int progress) { }
            @Override public void onAppDataCopyEnd(String result) {
                m_result = result;
                m_ended = true;
            }
        }).execute();
        long end = System.currentTimeMillis() + 20000;
        while (!m_ended && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(m_ended);
    }

    /**
     * Scans every stored book for an exact title match.
     */
    private boolean hasBook(String title) {
        for (BookInfo bookInfo : new BookInfoDbHelper().getAll())
            if (bookInfo.title.equals(title))
                return true;
        return false;
    }

    @Test
    public void savedDataComesBackAtNextStart() throws Exception {
        LibraryApplication app = LibraryApplication.getInstance();
        LibrarySettingsManager settings = app.getSettingsManager();
        // the settings singleton outlives an earlier test's application
        settings.refresh(app);
        settings.set(KEY, true);
        BookInfo bookInfo = new BookInfo();
        bookInfo.title = "Moved book";
        new BookInfoDbHelper().set(bookInfo);

        copy(true);
        // A null result and an empty result both count as success.
        assertEquals("", m_result == null ? "" : m_result);

        // Undoes the setting and the book, so only the load can bring them back.
        settings.set(KEY, false);
        new BookInfoDbHelper().delete(bookInfo);
        assertFalse(hasBook("Moved book"));

        copy(false);
        assertEquals("", m_result == null ? "" : m_result);
        // Rereads the persisted settings into the singleton, so get() returns the loaded value
        // rather than the cached false.
        settings.refresh(app);
        assertEquals(Boolean.TRUE, settings.get(KEY));
        // the settings kept only for the session outlive the reload (the bookshelf reads them)
        assertEquals(Boolean.TRUE, settings.get(LibrarySettingsManager.SETTINGS_NAME_SHOW_PROGRESS_BOOKSHELF));
        assertTrue(hasBook("Moved book"));
        assertFalse(FileManager.getInstance().getSharedFile(DIR).exists());
    }

    @Test
    public void unreadableSettingsAreReportedAndFolderKept() throws Exception {
        File dir = FileManager.getInstance().getSharedFile(DIR);
        // mkdirs returns false if the folder already exists, so the test needs to start without
        // it.
        assertTrue(dir.mkdirs());
        FileOutputStream out = new FileOutputStream(new File(dir, "settings.sav"));
        out.write("not settings".getBytes("UTF-8"));
        out.close();

        copy(false);
        // The failure message names the bad file, and the folder is kept.
        assertTrue(m_result.contains("settings.sav"));
        assertTrue(dir.exists());
    }
}
