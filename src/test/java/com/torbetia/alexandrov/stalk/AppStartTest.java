/*
 * Points AppHost at the folder target/test-firebase/start and launches the app twice as from the
 * launcher. The first launch must land on LibraryActivity with books and fanfics already in the
 * DB, the wallpaper URL stored and its file present. The start-bookshelf setting is then turned
 * on, and the second launch must land on BookshelfActivity.
 */
package com.torbetia.alexandrov.stalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torbetia.alexandrov.AppHost;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.activities.BookshelfActivity;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.stalk.activities.LibraryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsFromTheLauncherAtTheLibraryOrTheBookshelf() throws Exception {
        AppHost.serve(new File("target/test-firebase/start"));
        // Robolectric must have created AppApplication, while the settings and the DB are reached
        // through LibraryApplication.getInstance().
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);

        Activity screen = new AppHost().launch();
        assertEquals(LibraryActivity.class, screen.getClass());
        // Both lists are filled by the time launch() returns.
        assertFalse(new BookInfoDbHelper().getAllBooks().isEmpty());
        assertFalse(new BookInfoDbHelper().getAllFanfics().isEmpty());
        // the wallpaper that app info names is downloaded on the way
        LibrarySettingsManager settings = LibraryApplication.getInstance().getSettingsManager();
        assertEquals("http://localhost:8765/wallpaper.png", settings.get(LibrarySettingsManager.SETTINGS_NAME_WALLPAPER_URL));
        // The file name comes from a second setting and is resolved through FileManager.
        assertTrue(FileManager.getInstance().getFile((String) settings.get(LibrarySettingsManager.SETTINGS_NAME_WALLPAPER_FILE)).exists());

        // The setting is held in the same settings singleton, so the next launch reads it.
        LibraryApplication.getInstance().getSettingsManager()
                .set(LibrarySettingsManager.SETTINGS_NAME_START_BOOKSHELF, true);
        screen = new AppHost().launch();
        assertEquals(BookshelfActivity.class, screen.getClass());
    }
}
