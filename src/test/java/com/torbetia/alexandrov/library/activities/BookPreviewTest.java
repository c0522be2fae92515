/*
 * Covers the book preview screen. One test downloads a catalogue book, reads it, and deletes it
 * after confirmation. Another loads a cover that has no cache name, and a third checks that a
 * cancelled download leaves no files. catalogueBook fills the DB through the data service from a
 * named directory and picks a book by title. Long steps are awaited by polling rest(1) up to a
 * fixed cap, so a step that never finishes fails an assertion instead of hanging the run.
 */
package com.torbetia.alexandrov.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.torbetia.alexandrov.AppHost;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.db.BookDbHelper;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.db.BookmarkDbHelper;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.manager.GraphicsManager;
import com.torbetia.alexandrov.library.model.Bookmark;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.tasks.BooksDownloadTask;
import com.torbetia.alexandrov.stalk.services.CatalogueDownloadTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Arrays;

/**
 * Book preview: a catalogue book is downloaded over HTTP, read, and deleted after confirmation;
 * its files, layouts and bookmarks go, its catalogue entry stays as not downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class BookPreviewTest {

    /** Fills the DB from the stand-ins as the startup does, and returns the catalogue book of that title. */
    public static BookInfo catalogueBook(String dir, String title) throws Exception {
        // Each caller passes its own directory name, so each test serves its own catalogue.
        AppHost.serve(new File("target/test-firebase/" + dir));
        CatalogueDownloadTest.runDataService();
        for (BookInfo book : new BookInfoDbHelper().getAllBooks())
            if (book.title.equals(title))
                return book;
        // A title missing from the downloaded catalogue fails the test at once, naming the title.
        throw new AssertionError("not in the catalogue: " + title);
    }

    @Test
    public void downloadReadAndDelete() throws Exception {
        BookInfo book = catalogueBook("preview", "Дорога на север");
        LibraryApplication.getInstance().getSettingsManager().set("tutorial_read_shown", true);
        AppHost host = new AppHost();
        // the cover is blurred at once, inside Picasso's callback: Picasso throws if the bitmap it gave is recycled
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity preview = host.start(BookPreviewActivity.getStartIntent(LibraryApplication.getInstance(), book), null, -1);
        host.rest();
        ShadowPausedAsyncTask.overrideExecutor(null);
        BitmapDrawable wallpaper = (BitmapDrawable) ((ImageView) preview.findViewById(R.id.iv_wallpaper)).getDrawable();
        // The wallpaper's bitmap must still be usable after the blur.
        assertFalse(wallpaper.getBitmap().isRecycled());
        View download = preview.findViewById(R.id.btn_download);
        View read = preview.findViewById(R.id.btn_read);
        assertEquals(View.VISIBLE, download.getVisibility());
        assertEquals(View.GONE, read.getVisibility());

        download.performClick();
        // Polls up to 400 times until the download finishes and the read button appears.
        for (int i = 0; i < 400 && read.getVisibility() != View.VISIBLE; i++)
            host.rest(1);
        assertEquals(View.GONE, download.getVisibility());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.btn_delete).getVisibility());
        // The entry is read again, since the download filled fileText and fileCover in the DB, not
        // in the object held here.
        book = new BookInfoDbHelper().get(book);
        File text = FileManager.getInstance().getFile(book.fileText);
        File cover = FileManager.getInstance().getFile(book.fileCover);
        assertTrue(text.length() > 0 && cover.length() > 0);

        read.performClick();
        BookReadActivity reader = (BookReadActivity) host.rest(1);
        // Waits, up to 600 rests, until the reader has inflated its blocking overlay and hidden it
        // again, which marks the book as laid out.
        for (int i = 0; i < 600 && (reader.findViewById(R.id.fl_blocking) == null
                || reader.findViewById(R.id.fl_blocking).getVisibility() != View.GONE); i++)
            host.rest(1);
        assertTrue(reader.m_book.getPagesCount() > 1);
        // Laying out the book stores exactly one record for it in the book table.
        assertEquals(1, new BookDbHelper().getAll(book).size());
        // A bookmark is added so that the deletion below can be seen to remove it too.
        new BookmarkDbHelper().set(new Bookmark(0, "mark", new BookInfoDbHelper().get(book)));
        reader.onBackPressed();
        // Back asks for confirmation; the positive button closes the reader and returns to the
        // same preview.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(preview, host.rest());

        preview.findViewById(R.id.btn_delete).performClick();
        // Deletion also asks for confirmation before anything is removed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.rest(5);
        assertTrue(preview.isFinishing());
        assertFalse(text.exists() || cover.exists());
        assertEquals(0, new BookDbHelper().getAll(book).size());
        assertEquals(0, new BookmarkDbHelper().getAll(book).size());
        // The catalogue entry survives with its file and marks cleared, but its download URL is
        // kept, so the book can be downloaded again.
        BookInfo kept = new BookInfoDbHelper().get(book);
        assertNull(kept.fileText);
        assertNull(kept.textMarks);
        assertEquals("http://localhost:8765/books1.fb2", kept.urlText);
    }

    /** A cover asked for without a cache name loads past the cache. */
    @Test
    public void coverWithoutCacheNameLoads() throws Exception {
        AppHost.serve(new File("target/test-firebase/no-cache-name"));
        ImageView cover = new ImageView(LibraryApplication.getInstance());
        // Gives the view a size of 100 by 150 before the image is loaded into it.
        cover.layout(0, 0, 100, 150);
        GraphicsManager.with(cover.getContext()).from("http://localhost:8765/books1.png").into(cover);
        // Polls up to 100 rests until a drawable is set.
        for (int i = 0; i < 100 && cover.getDrawable() == null; i++)
            new AppHost().rest(1);
        assertNotNull(cover.getDrawable());
    }

    /** A download cancelled while a file comes in keeps no part of it, and the book stays not downloaded. */
    @Test
    public void cancelledDownloadKeepsNothing() throws Exception {
        BookInfo book = catalogueBook("cancelled", "Дорога на север");
        // isFileDownloadCancelled is overridden to cancel the task on its first call and then
        // report through the base method, so the check sees the cancel in the middle of the file.
        BooksDownloadTask task = new BooksDownloadTask(null) {
            @Override
            public boolean isFileDownloadCancelled() {
                // the user cancels as the first bytes arrive
                cancel(false);
                return super.isFileDownloadCancelled();
            }
        };
        BookInfoArray books = new BookInfoArray();
        books.add(book);
        task.execute(books);
        // getBookInfos stays null until the task is done; this polls up to 400 rests.
        for (int i = 0; i < 400 && task.getBookInfos() == null; i++)
            new AppHost().rest(1);
        assertNull(new BookInfoDbHelper().get(book).fileText);
        // Only .jpg and .txt files are listed; an empty array prints as "[]", so no partial file
        // was kept.
        assertEquals("[]", Arrays.toString(LibraryApplication.getInstance().getFilesDir().list(
                (dir, name) -> name.endsWith(".jpg") || name.endsWith(".txt"))));
    }
}
