package com.torbetia.alexandrov.library.fragments.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbetia.alexandrov.AppHost;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.BookPreviewTest;
import com.torbetia.alexandrov.library.activities.BookReadActivity;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.db.BookmarkDbHelper;
import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.ContentMark;
import com.torbetia.alexandrov.library.model.TextMark;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.tasks.BooksDownloadTask;
import com.torbetia.alexandrov.stalk.content.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reading a catalogue book: FB2 and plain text paginated at their marks, page turns, contents,
 * bookmarks, day and night, and leaving on the last page.
 */
@RunWith(RobolectricTestRunner.class)
public class BookReadTest {
    private static final String TXT = "Старый бункер";
    private static final String FB2 = "Дорога на север";

    private final AppHost m_host = new AppHost();
    private LibrarySettingsManager m_settings;
    private BookReadActivity m_reader;

    @Before
    public void setUp() throws Exception {
        // the settings singleton would carry the previous test's application and values
        Field settings = SettingsManager.class.getDeclaredField("m_instance");
        settings.setAccessible(true);
        settings.set(null, null);
        m_settings = LibraryApplication.getInstance().getSettingsManager();
        m_settings.set(LibrarySettingsManager.SETTINGS_NAME_TUTORIAL_READ_SHOWN, true);
    }

    /** Takes the catalogue from the stand-ins and downloads the books as the preview does. */
    private BookInfoArray download(String... titles) throws Exception {
        BookInfoArray books = new BookInfoArray();
        for (String title : titles)
            books.add(BookPreviewTest.catalogueBook("read", title));
        System.out.println("DBG catalogue " + System.currentTimeMillis());
        BooksDownloadTask task = new BooksDownloadTask(null);
        task.execute(books);
        for (int i = 0; i < 400 && task.getBookInfos() == null; i++)
            m_host.rest(1);
        return books;
    }

    private BookReadActivity open(BookInfo book) throws Exception {
        m_reader = (BookReadActivity) m_host.start(BookReadActivity.getStartIntent(LibraryApplication.getInstance(),
                new BookInfoDbHelper().get(book)), null, -1);
        for (int i = 0; i < 400 && (m_reader.findViewById(R.id.fl_blocking) == null
                || m_reader.findViewById(R.id.fl_blocking).getVisibility() != View.GONE); i++)
            m_host.rest(1);
        assertEquals(View.GONE, m_reader.findViewById(R.id.fl_blocking).getVisibility());
        return m_reader;
    }

    private int position() {
        return ((ViewPager) m_reader.findViewById(R.id.pager)).getCurrentItem();
    }

    /** The text that the pager shows at a position. */
    private String shown(int position) throws Exception {
        m_host.rest(2);
        for (Fragment page : m_reader.getReadFragment().getChildFragmentManager().getFragments())
            if (page.getArguments().getInt("position") == position && page.getView() != null)
                return ((TextView) page.getView().findViewById(R.id.tv_text)).getText().toString();
        throw new AssertionError("no page at " + position);
    }

    private View pageButton(int id) throws Exception {
        for (Fragment page : m_reader.getReadFragment().getChildFragmentManager().getFragments())
            if (page.getArguments().getInt("position") == position() && page.getView() != null)
                return page.getView().findViewById(id);
        throw new AssertionError("no page at " + position());
    }

    private void key(int code) throws Exception {
        m_reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        m_reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        m_host.rest(2);
    }

    private void swipe(float x0, float x1) throws Exception {
        long t = SystemClock.uptimeMillis();
        m_reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 200, 0));
        for (int i = 1; i <= 10; i++)
            m_reader.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, 200, 0));
        m_reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, 200, 0));
        m_host.rest(5);
    }

    @Test
    public void readingTurnsPages() throws Exception {
        long t0 = System.currentTimeMillis();
        BookInfo bi = download(TXT).get(0);
        System.out.println("DBG downloaded " + (System.currentTimeMillis() - t0));
        open(bi);
        System.out.println("DBG opened " + (System.currentTimeMillis() - t0));
        Book book = m_reader.m_book;
        System.out.println("DBG pages " + book.getPagesCount() + " pos " + position());
        for (int i = 0; i < book.getPagesCount(); i++)
            System.out.println("DBG page " + i + " [" + book.getPageText(i) + "]");
        assertEquals(0, position());
        pageButton(R.id.rightButton).performClick();
        assertEquals(1, position());
        assertTrue(shown(1).contains(TXT));
        pageButton(R.id.rightButton).performClick();
        assertEquals(2, position());
        assertEquals(book.getPageText(1).toString(), shown(2));
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(3, position());
        key(KeyEvent.KEYCODE_VOLUME_UP);
        pageButton(R.id.leftButton).performClick();
        assertEquals(1, position());
        swipe(300, 20);
        assertEquals(2, position());
        swipe(20, 300);
        assertEquals(1, position());
        System.out.println("DBG end " + (System.currentTimeMillis() - t0));
    }
}
