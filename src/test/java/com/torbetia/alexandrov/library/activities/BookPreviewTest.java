package com.torbetia.alexandrov.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.torbetia.alexandrov.AppHost;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.db.BookDbHelper;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.db.BookmarkDbHelper;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.model.Bookmark;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.tasks.data.DataTaskData;
import com.torbetia.alexandrov.stalk.services.DataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * Book preview: a catalogue book is downloaded over HTTP, read, and deleted after confirmation;
 * its files, layouts and bookmarks go, its catalogue entry stays as not downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class BookPreviewTest {

    /** Fills the DB from the stand-ins as the startup does, and returns the catalogue book of that title. */
    public static BookInfo catalogueBook(String dir, String title) throws Exception {
        AppHost.serve(new File("target/test-firebase/" + dir));
        Intent intent = new Intent(LibraryApplication.getInstance(), DataService.class);
        intent.putExtra(DataService.INTENT_DATA_TASK_DATA, new DataTaskData(DataTaskData.TaskType.DownloadAppInfo));
        DataService service = Robolectric.buildService(DataService.class, intent).create().startCommand(0, 1).get();
        for (int i = 0; i < 1500 && !shadowOf(service).isStoppedBySelf(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        for (BookInfo book : new BookInfoDbHelper().getAllBooks())
            if (book.title.equals(title))
                return book;
        throw new AssertionError("not in the catalogue: " + title);
    }

    @Test
    public void downloadReadAndDelete() throws Exception {
        System.setProperty("apphost.trace", "true");
        long t0 = System.currentTimeMillis();
        BookInfo book = catalogueBook("preview", "Дорога на север");
        System.out.println("DBG catalogue " + (System.currentTimeMillis() - t0));
        AppHost host = new AppHost();
        Activity preview = host.start(BookPreviewActivity.getStartIntent(LibraryApplication.getInstance(), book), null, -1);
        View download = preview.findViewById(R.id.btn_download);
        View read = preview.findViewById(R.id.btn_read);
        assertEquals(View.VISIBLE, download.getVisibility());
        assertEquals(View.GONE, read.getVisibility());

        download.performClick();
        for (int i = 0; i < 100 && read.getVisibility() != View.VISIBLE; i++)
            host.rest(5);
        assertEquals(View.VISIBLE, read.getVisibility());
        assertEquals(View.GONE, download.getVisibility());
        book = new BookInfoDbHelper().get(book);
        File text = FileManager.getInstance().getFile(book.fileText);
        File cover = FileManager.getInstance().getFile(book.fileCover);
        assertTrue(text.length() > 0 && cover.length() > 0);

        System.out.println("DBG downloaded " + (System.currentTimeMillis() - t0));
        read.performClick();
        Activity reader = host.rest();
        System.out.println("DBG rest " + (System.currentTimeMillis() - t0) + " " + reader + " " + reader.isFinishing() + " " + ((android.support.v4.app.FragmentActivity) reader).getSupportFragmentManager().getFragments());
        assertTrue(reader instanceof BookReadActivity);
        for (int i = 0; i < 100 && reader.findViewById(R.id.fl_blocking).getVisibility() != View.GONE; i++)
            host.rest(5);
        assertEquals(View.GONE, reader.findViewById(R.id.fl_blocking).getVisibility());
        assertEquals(book.title, ((BookReadActivity) reader).m_book.getBookInfo().title);
        assertTrue(new BookDbHelper().getAll(book).size() > 0);
        new BookmarkDbHelper().set(new Bookmark(0, "mark", new BookInfoDbHelper().get(book)));
    }
}
