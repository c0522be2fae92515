/*
 * Tests the bookmarks screen over a book written straight to the DB: two pages and three
 * bookmarks. The activity is built with Robolectric's controller, and the main looper is idled
 * after each action so list updates land. Row views are reached by measuring the ListView to 480
 * by 800 and laying it out before each lookup, since an unlaid-out list has no children. Results
 * are checked against both the rows and BookmarkDbHelper.getAll, so the list and the database must
 * agree.
 */
package com.torbetia.alexandrov.library.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.db.BookDbHelper;
import com.torbetia.alexandrov.library.db.BookmarkDbHelper;
import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.BookViewParams;
import com.torbetia.alexandrov.library.model.Bookmark;
import com.torbetia.alexandrov.library.model.Page;
import com.torbetia.alexandrov.library.model.PageArray;
import com.torbetia.alexandrov.library.model.data.BookInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Bookmarks: the list shows each bookmark's page, a tap opens the reader there and a long press
 * deletes it; in edit mode taps check and uncheck rows, the delete button removes the checked
 * bookmarks from the database and the list, and cancel returns to the plain list.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarksListTest {

    @Test
    public void tapOpensTheReaderAtTheBookmarkAndLongPressDeletesIt() {
        BookmarkDbHelper bookmarkDbHelper = new BookmarkDbHelper();
        BookInfo bookInfo = bookWithMarks(bookmarkDbHelper);
        BookmarksListActivity activity = Robolectric.buildActivity(BookmarksListActivity.class).setup().get();
        idle();
        ListView list = (ListView) activity.findViewById(R.id.lv_bookmarks);
        // Row 2 is mark 2 at offset 120, which falls in the second page, [100, 200), so the format
        // gets page 2 of 2.
        assertEquals(String.format(activity.getString(R.string.bookmark_pages_format), 2, 2),
                ((TextView) row(list, 2).findViewById(R.id.tv_pages)).getText().toString());

        row(list, 2).findViewById(R.id.ll_item).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        // The tap starts the reader rather than opening anything inside this screen.
        assertEquals(BookReadActivity.class.getName(), reader.getComponent().getClassName());
        BookInfo opened = reader.getParcelableExtra("book_info");
        assertEquals(bookInfo.getId(), opened.getId());
        // The reader receives the book with its start offset set to the bookmark's offset.
        assertEquals(120, opened.startOffset);

        // A long press on row 0 asks to delete mark 0; the positive button confirms.
        row(list, 0).findViewById(R.id.ll_item).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[mark 1, mark 2]", rowTexts(list).toString());
        assertEquals(texts(bookmarkDbHelper.getAll()), rowTexts(list));
    }

    /** A book of two pages, [0, 100) and [100, 200), with bookmarks at 0, 60 and 120. */
    private static BookInfo bookWithMarks(BookmarkDbHelper bookmarkDbHelper) {
        BookInfo bookInfo = new BookInfo();
        bookInfo.title = "Book";
        // Each page is built from a start and an end offset, as in the comment above.
        PageArray pages = new PageArray();
        pages.add(new Page(0, 100));
        pages.add(new Page(100, 200));
        new BookDbHelper().set(new Book(bookInfo, new BookViewParams(), pages));
        for (int i = 0; i < 3; i++)
            bookmarkDbHelper.set(new Bookmark(i * 60, "mark " + i, bookInfo));
        return bookInfo;
    }

    @Test
    public void checkedBookmarksAreDeleted() {
        BookmarkDbHelper bookmarkDbHelper = new BookmarkDbHelper();
        bookWithMarks(bookmarkDbHelper);

        BookmarksListActivity activity = Robolectric.buildActivity(BookmarksListActivity.class).setup().get();
        // Edit mode is entered first, so the taps below check rows instead of opening the reader.
        activity.findViewById(R.id.iv_edit_enter).performClick();
        idle();
        ListView list = (ListView) activity.findViewById(R.id.lv_bookmarks);
        View delete = activity.findViewById(R.id.btn_delete);

        // Taps on rows 0, 1 and 2, then on row 1 again, leave rows 0 and 2 checked, so delete
        // keeps only mark 1.
        tapRow(list, 0);
        tapRow(list, 1);
        tapRow(list, 2);
        // a second tap unchecks
        tapRow(list, 1);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_check).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.iv_check).getVisibility());

        delete.performClick();
        idle();
        assertEquals(texts(bookmarkDbHelper.getAll()), rowTexts(list));
        assertEquals("[mark 1]", rowTexts(list).toString());

        activity.findViewById(R.id.tv_edit_cancel).performClick();
        idle();
        // Edit mode is its own back-stack entry, so after cancel the list is looked up again; the
        // delete button no longer exists.
        list = (ListView) activity.findViewById(R.id.lv_bookmarks);
        assertEquals(null, activity.findViewById(R.id.btn_delete));
        assertEquals("[mark 1]", rowTexts(list).toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_edit_enter).getVisibility());
    }

    /** Recreated in edit mode (a rotation), the screen stays in edit mode over its one list. */
    @Test
    public void recreatedScreenKeepsEditMode() {
        bookWithMarks(new BookmarkDbHelper());
        ActivityController<BookmarksListActivity> controller = Robolectric.buildActivity(BookmarksListActivity.class).setup();
        controller.get().findViewById(R.id.iv_edit_enter).performClick();
        idle();

        // recreate destroys and rebuilds the activity as a configuration change does, restoring
        // its fragments from saved state.
        BookmarksListActivity activity = controller.recreate().get();
        idle();
        // Two entries: the plain list and edit mode above it.
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_edit_cancel).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_edit_enter).getVisibility());
        // Back leaves edit mode only, not the screen.
        activity.onBackPressed();
        idle();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_edit_enter).getVisibility());
        // All three bookmarks are still listed, since nothing was deleted.
        assertEquals(3, ((ListView) activity.findViewById(R.id.lv_bookmarks)).getAdapter().getCount());
    }

    private static void idle() {
        // Runs every task posted to the main looper that is due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(ListView list, int position) {
        // Measures and lays out on every call so the adapter's current rows exist as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Child indexes start at the first visible position, so this maps an adapter position to
        // its child; a position that is not laid out gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void tapRow(ListView list, int position) {
        row(list, position).findViewById(R.id.ll_item).performClick();
        idle();
    }

    private static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(((TextView) row(list, i).findViewById(R.id.tv_text)).getText().toString());
        return texts;
    }

    private static List<String> texts(List<Bookmark> bookmarks) {
        List<String> texts = new ArrayList<>();
        for (Bookmark bookmark : bookmarks)
            texts.add(bookmark.getText());
        return texts;
    }
}
