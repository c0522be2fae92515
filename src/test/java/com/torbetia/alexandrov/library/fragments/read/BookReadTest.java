/*
 * Reads downloaded catalogue books in BookReadActivity under Robolectric's native graphics. It
 * checks paging by tap, volume key and swipe; page breaks, against a StaticLayout with the same
 * paint; justification, by scanning drawn pixels; the toolbar's bookmark and night controls; the
 * reading tutorial; where reading resumes and when a book counts as read; and the loader's layout
 * progress. Most tests get books through download() and open one with open(), which waits until
 * the blocking overlay is gone. They then drive the pager with tap, key or swipe, each ending in
 * settle() so that the ViewPager's scroll completes. setUp clears the settings singleton and marks
 * the tutorial shown; the tutorial test clears that mark again.
 */
package com.torbetia.alexandrov.library.fragments.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torbetia.alexandrov.AppHost;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.BookPreviewTest;
import com.torbetia.alexandrov.library.activities.BookReadActivity;
import com.torbetia.alexandrov.library.animation.AnimationSequence;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.db.BookmarkDbHelper;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.BookViewParams;
import com.torbetia.alexandrov.library.model.Bookmark;
import com.torbetia.alexandrov.library.model.ContentMark;
import com.torbetia.alexandrov.library.model.Page;
import com.torbetia.alexandrov.library.model.PageArray;
import com.torbetia.alexandrov.library.model.TextMark;
import com.torbetia.alexandrov.library.model.ViewParams;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.tasks.BookLoadTask;
import com.torbetia.alexandrov.library.tasks.BooksDownloadTask;
import com.torbetia.alexandrov.library.widget.read.MeasurePageView;
import com.torbetia.alexandrov.library.widget.read.PageView;
import com.torbetia.alexandrov.library.widget.read.ReadPageTextView;
import com.torbetia.alexandrov.stalk.content.SettingsManager;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Reading catalogue books: page turns, FB2 and plain text paginated at their marks with the
 * contents jumping to a chapter, bookmarks and day/night from the toolbar, and leaving on the last
 * page. Native graphics, so that text is measured as on a device and pages break by height.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookReadTest {
    /**
     * Titles of two catalogue books: the first is split into chapters in plain text, the second is
     * an FB2 book.
     */
    private static final String TXT = "Старый бункер";
    private static final String FB2 = "Дорога на север";

    private final AppHost m_host = new AppHost();
    private LibrarySettingsManager m_settings;
    /**
     * The reader started by open(), or started directly in the tutorial test; the helpers below
     * read their views from it.
     */
    private BookReadActivity m_reader;

    @Before
    public void setUp() throws Exception {
        // the settings singleton would carry the previous test's application and values
        Field settings = SettingsManager.class.getDeclaredField("m_instance");
        // Nulling the static field makes the getSettingsManager call below build a new manager
        // instead of reusing the previous test's one.
        settings.setAccessible(true);
        settings.set(null, null);
        m_settings = LibraryApplication.getInstance().getSettingsManager();
        // Marks the reading tutorial as shown, so open() lands on the book itself.
        m_settings.set(LibrarySettingsManager.SETTINGS_NAME_TUTORIAL_READ_SHOWN, true);
    }

    /** Takes the catalogue from the stand-ins and downloads the books as the preview does. */
    private BookInfoArray download(String... titles) throws Exception {
        // Each title becomes a catalogue entry from BookPreviewTest under the "read" folder.
        BookInfoArray books = new BookInfoArray();
        for (String title : titles)
            books.add(BookPreviewTest.catalogueBook("read", title));
        // getBookInfos() stays null until the task finishes, so the loop rests one step at a time,
        // up to 400 steps, waiting for a result.
        BooksDownloadTask task = new BooksDownloadTask(null);
        task.execute(books);
        for (int i = 0; i < 400 && task.getBookInfos() == null; i++)
            m_host.rest(1);
        return books;
    }

    private Book open(BookInfo book) throws Exception {
        // Reads the entry back from the database, so the reader opens the book in the downloaded
        // state the task stored.
        m_reader = (BookReadActivity) m_host.start(BookReadActivity.getStartIntent(LibraryApplication.getInstance(),
                new BookInfoDbHelper().get(book)), null, -1);
        // The fl_blocking overlay covers the reader while the book loads. Waits up to 600 rests
        // for it to exist and be GONE, then asserts, so a timeout fails here and not in a later
        // check.
        for (int i = 0; i < 600 && (m_reader.findViewById(R.id.fl_blocking) == null
                || m_reader.findViewById(R.id.fl_blocking).getVisibility() != View.GONE); i++)
            m_host.rest(1);
        assertEquals(View.GONE, m_reader.findViewById(R.id.fl_blocking).getVisibility());
        return m_reader.m_book;
    }

    private void leave() throws Exception {
        // Back asks whether to leave; OK finishes the reader, and rest lets the leaving work run.
        m_reader.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        m_host.rest();
    }

    private ViewPager pager() {
        return (ViewPager) m_reader.findViewById(R.id.pager);
    }

    private int position() {
        return pager().getCurrentItem();
    }

    /** Runs the frames that draw would run, so that the pager finishes scrolling. */
    private void settle() {
        // Twenty rounds of 50 ms, one second of main-looper time in all; each computeScroll
        // advances the pager's scroller as a draw pass would.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pager().computeScroll();
        }
    }

    /** The view of the page that the pager holds at a position. */
    private View pageView(int position) throws Exception {
        // Page fragments are children of the read fragment, each with its pager position in its
        // arguments; only one with a created view counts.
        m_host.rest(2);
        for (Fragment page : m_reader.getReadFragment().getChildFragmentManager().getFragments())
            if (page.getArguments().getInt("position") == position && page.getView() != null)
                return page.getView();
        throw new AssertionError("no page at " + position);
    }

    private TextView page(int position) throws Exception {
        return (TextView) pageView(position).findViewById(R.id.tv_text);
    }

    private void tap(int zone) throws Exception {
        // Each page has left, middle and right tap zones; this clicks one on the current page,
        // then settles.
        pageView(position()).findViewById(zone).performClick();
        settle();
    }

    private void key(int code) throws Exception {
        // Sends both down and up, since the reader sees a key as one down followed by one up.
        m_reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        m_reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        settle();
    }

    private void swipe(float x0, float x1) {
        // A 110 ms drag along y 200 in ten equal moves; each move is at x0 + (x1 - x0) * i / 10,
        // e.g. 300 to 20 steps by -28 to 272, 244 and so on; right to left turns forward, left to
        // right turns back.
        long t = SystemClock.uptimeMillis();
        m_reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 200, 0));
        for (int i = 1; i <= 10; i++)
            m_reader.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, 200, 0));
        m_reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, 200, 0));
        settle();
    }

    /** Clicks the toolbar view and returns the dialog that it opens. */
    private Dialog toolbarDialog(int id) throws Exception {
        m_reader.findViewById(id).performClick();
        m_host.rest(2);
        return ShadowDialog.getLatestDialog();
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void readingTurnsPages() throws Exception {
        // Pager position 0 is the cover, so position n shows book page n - 1: position 2 shows
        // getPageText(1).
        Book book = open(download(TXT).get(0));
        // a new book opens on its cover, the text follows it
        assertEquals(0, position());
        tap(R.id.rightButton);
        assertEquals(1, position());
        assertTrue(page(1).getText().toString().contains(TXT));
        tap(R.id.rightButton);
        assertEquals(2, position());
        assertEquals(book.getPageText(1).toString(), page(2).getText().toString());
        // Volume down turns forward to 3, volume up back to 2, and the left tap to 1.
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(3, position());
        key(KeyEvent.KEYCODE_VOLUME_UP);
        tap(R.id.leftButton);
        assertEquals(1, position());
        swipe(300, 20);
        assertEquals(2, position());
        swipe(20, 300);
        assertEquals(1, position());
        // tap-only mode leaves swipes out
        m_settings.set(LibrarySettingsManager.SETTINGS_NAME_PAGE_SCROLL_MODE,
                m_reader.getResources().getInteger(R.integer.page_scroll_tap));
        // In tap-only mode the same leftward swipe leaves the position at 1.
        swipe(300, 20);
        assertEquals(1, position());
    }

    @Test
    public void bothFormatsArePaginatedAtTheirMarksAndContentsJump() throws Exception {
        BookInfoArray books = download(TXT, FB2);
        // A large font gives many pages, so the check below has far more page starts than chapter
        // marks.
        m_settings.set(LibrarySettingsManager.SETTINGS_NAME_BOOK_FONT_SIZE, 40f);
        assertEquals("[Глава 1, Глава 2, Глава 3]", paginatedContents(books.get(0)).toString());
        m_reader.finish();
        assertEquals("[Илья Ковалёв Дорога на север, Глава 1 Выход, Глава 2 Станция, Глава 3 Отметка]",
                paginatedContents(books.get(1)).toString());
        String text = m_reader.m_book.getText();
        // the FB2 body with its epigraph and notes, no markup and no description
        assertTrue(text.contains("    Карта врёт, дорога — никогда.\nСтарая присказка\n"));
        // The FB2 body's own text is kept.
        assertTrue(text.contains("Часы на станции никто не заводил уже много лет."));
        assertFalse(text.contains("<") || text.contains("ru\n"));
    }

    /**
     * Opens the book and checks its pages: together they are the formatted text, each text mark
     * begins a page, each page fits the page height and is full unless a mark begins the next one.
     * Then jumps to the second chapter through the contents; returns the contents.
     */
    private List<String> paginatedContents(BookInfo bookInfo) throws Exception {
        Book book = open(bookInfo);
        TextView measure = (TextView) m_reader.findViewById(R.id.v_page_measure).findViewById(R.id.tv_text);
        int width = book.getBookViewParams().m_pageWidth;
        int height = book.getBookViewParams().m_pageHeight;
        List<Integer> starts = new ArrayList<>();
        StringBuilder all = new StringBuilder();
        // starts holds each page's offset in the whole text; joining the page texts must give the
        // book text exactly, so pages neither overlap nor skip characters.
        for (int i = 0; i < book.getPagesCount(); i++) {
            starts.add(all.length());
            all.append(book.getPageText(i));
        }
        assertEquals(book.getText(), all.toString());
        // More pages than marks, so some chapters run over several pages, and the fullness check
        // has pages to test.
        assertTrue(book.getPagesCount() > book.getTextMarks().size());
        List<Integer> marks = new ArrayList<>();
        for (TextMark mark : book.getTextMarks())
            marks.add(mark.getOffset());
        // Every mark offset must be a page start, so each chapter begins on a fresh page.
        assertTrue(marks + " " + starts, starts.containsAll(marks));
        for (int i = 0; i < book.getPagesCount(); i++) {
            String next = i + 1 < book.getPagesCount() ? book.getPageText(i + 1).toString() : "";
            String page = book.getPageText(i).toString();
            // Lays out this page followed by the next with the measure view's paint, width and
            // spacing; the line holding the page's end offset is where the next page would begin.
            StaticLayout layout = new StaticLayout(page + next, measure.getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                    measure.getLineSpacingMultiplier(), measure.getLineSpacingExtra(), measure.getIncludeFontPadding());
            int nextLine = layout.getLineForOffset(page.length());
            // the last line of the book may reach into the bottom padding
            int slack = next.isEmpty() ? layout.getBottomPadding() : 0;
            // Fits: the line before the next page's first line must end at or above the page
            // height, e.g. with a height of 600 a line ending at 590 passes.
            assertTrue("page " + i + " overflows", layout.getLineBottom(nextLine - 1) <= height + slack);
            // Full: unless a mark starts the next page, the next page's first line must end below
            // the height, so the break could not have come later.
            if (!next.isEmpty() && !marks.contains(starts.get(i + 1)))
                assertTrue("page " + i + " is not full", layout.getLineBottom(nextLine) > height);
        }

        List<String> contents = new ArrayList<>();
        ListView list = (ListView) m_reader.findViewById(R.id.lv_contents);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            contents.add(((ContentMark) adapter.getItem(i)).getText().trim().replaceAll("\\s+", " "));
        // The second-to-last entry is the second chapter in both books; clicking its row jumps the
        // pager to its page plus one for the cover, and that page must begin with the chapter
        // title.
        ContentMark chapter = (ContentMark) adapter.getItem(adapter.getCount() - 2);
        adapter.getView(adapter.getCount() - 2, null, list).findViewById(R.id.ll_item).performClick();
        settle();
        assertEquals(book.getPageNumber(chapter) + 1, position());
        assertTrue(page(position()).getText().toString().startsWith(chapter.getText()));
        return contents;
    }

    /** With Justify, the pages stretch each line that goes on in the next one to the text's right edge. */
    @Test
    public void justifiedPagesFillTheirLines() throws Exception {
        // Set before opening, so the reader lays out and draws the pages justified from the start.
        m_settings.set(LibrarySettingsManager.SETTINGS_NAME_BOOK_TEXT_ALIGNMENT, PageView.TextAlignment.Justify.toInt());
        Book book = open(download(TXT).get(0));
        // Picks the page with the most characters; its pager position is one more, for the cover.
        int longest = 0;
        for (int i = 0; i < book.getPagesCount(); i++)
            if (book.getPageText(i).length() > book.getPageText(longest).length())
                longest = i;
        pager().setCurrentItem(longest + 1);
        settle();
        TextView text = page(longest + 1);
        // The right edge of the text: the view's width less its right padding.
        int right = text.getWidth() - text.getPaddingRight();
        // the pages are as wide as the text that the book was paginated for
        assertEquals(book.getBookViewParams().m_pageWidth, right - text.getPaddingLeft());
        // Draws the page into an ARGB bitmap, so the test can read where ink lands.
        Bitmap drawn = Bitmap.createBitmap(text.getWidth(), text.getHeight(), Bitmap.Config.ARGB_8888);
        text.draw(new Canvas(drawn));
        String shown = text.getText().toString();
        // A left-aligned layout of the same text and width gives the line breaks and line heights
        // to check against.
        StaticLayout layout = new StaticLayout(shown, text.getPaint(), book.getBookViewParams().m_pageWidth, Layout.Alignment.ALIGN_NORMAL,
                text.getLineSpacingMultiplier(), text.getLineSpacingExtra(), text.getIncludeFontPadding());
        int stretched = 0;
        // Every line but the last, skipping lines that end in a newline: those end a paragraph and
        // stay ragged.
        for (int line = 0; line + 1 < layout.getLineCount(); line++) {
            if (shown.charAt(layout.getLineEnd(line) - 1) == '\n')
                continue;
            // the upper half of the line, above the base that its words stand on
            int ink = 0;
            // Scans the rows from the middle of the line box down to its bottom; each row's x scan
            // starts at the rightmost ink found so far, so ink ends as the rightmost
            // non-transparent pixel in those rows.
            int bottom = text.getPaddingTop() + layout.getLineBottom(line);
            for (int y = bottom - (layout.getLineBottom(line) - layout.getLineTop(line)) / 2; y < bottom; y++)
                for (int x = ink; x < drawn.getWidth(); x++)
                    if (Color.alpha(drawn.getPixel(x, y)) != 0)
                        ink = x;
            // A stretched line must reach within 12 px of the right edge.
            assertTrue("line " + line + " ends at " + ink + " of " + right, ink >= right - 12);
            stretched++;
        }
        // At least one line was checked, so a page made only of paragraph ends cannot pass.
        assertTrue(stretched > 0);
    }

    /**
     * Justified words stand on their lines' baselines as left-aligned ones do, a new page text is
     * justified at once, and a view with side padding takes Justify before its first layout.
     */
    @Test
    public void justifiedTextStandsOnItsBaselinesAndFollowsItsText() throws Exception {
        // Opens the plain-text book; pager position 2 shows book page 1, before any alignment is
        // set.
        Book book = open(download(TXT).get(0));
        pager().setCurrentItem(2);
        settle();
        ReadPageTextView text = (ReadPageTextView) page(2);
        int leftTop = inkTop(draw(text));
        text.setAlignment(PageView.TextAlignment.Justify);
        Bitmap justified = draw(text);
        // Switching to Justify may move the first inked row by at most one pixel.
        assertTrue(leftTop + " " + inkTop(justified), Math.abs(inkTop(justified) - leftTop) <= 1);
        // New text (book page 2 instead of page 1) must draw differently, so the justified drawing
        // follows the text and not a cached picture.
        text.setText(book.getPageText(2));
        assertFalse(draw(text).sameAs(justified));

        // A view that was never laid out, with side padding, must take Justify; this part fails
        // only if setAlignment throws.
        ReadPageTextView fresh = new ReadPageTextView(m_reader);
        fresh.setPadding(16, 0, 16, 0);
        fresh.setText("Two words");
        fresh.setAlignment(PageView.TextAlignment.Justify);
    }

    /**
     * Needs a laid-out view: createBitmap throws for a width or height of zero.
     */
    private static Bitmap draw(View view) {
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn;
    }

    /** The first row of a drawing that holds ink. */
    private static int inkTop(Bitmap drawn) {
        // Returns -1 for a drawing with no ink at all.
        for (int y = 0; y < drawn.getHeight(); y++)
            for (int x = 0; x < drawn.getWidth(); x++)
                if (Color.alpha(drawn.getPixel(x, y)) != 0)
                    return y;
        return -1;
    }

    /** The page measure reports to its listener on the main thread, where the views are. */
    @Test
    public void pageMeasureReportsOnTheMainThread() throws Exception {
        open(download(TXT).get(0));
        // A one-element array, so the listener lambda can record the thread it ran on.
        final Thread[] reported = new Thread[1];
        MeasurePageView measure = new MeasurePageView(m_reader);
        measure.setPageListener(viewParams -> reported[0] = Thread.currentThread());
        ((ViewGroup) m_reader.findViewById(android.R.id.content)).addView(measure, new ViewGroup.LayoutParams(300, 400));
        // Adding the view to the content view at a fixed 300 by 400 gives it a layout to measure;
        // the loop rests until the listener has reported.
        for (int i = 0; i < 100 && reported[0] == null; i++)
            m_host.rest(1);
        assertEquals(Looper.getMainLooper().getThread(), reported[0]);
    }

    /**
     * The first reading runs the tutorial: skip moves on from each hand hint, and skipping a
     * toolbar step ends the tutorial, which is then marked shown.
     */
    @Test
    public void skippingTheTutorialEndsIt() throws Exception {
        // Unmarks the tutorial and starts the reader directly, not through open().
        m_settings.set(LibrarySettingsManager.SETTINGS_NAME_TUTORIAL_READ_SHOWN, false);
        BookInfo bookInfo = download(TXT).get(0);
        m_reader = (BookReadActivity) m_host.start(BookReadActivity.getStartIntent(LibraryApplication.getInstance(),
                new BookInfoDbHelper().get(bookInfo)), null, -1);
        TutorialReadFragment tutorial = until(() -> m_reader.getReadFragment() instanceof TutorialReadFragment
                ? (TutorialReadFragment) m_reader.getReadFragment() : null);
        // Reads the private step field by reflection; its string value names the current hint.
        Field step = TutorialReadFragment.class.getDeclaredField("m_step");
        step.setAccessible(true);
        // The four steps in order: wait for each one, then skip it. Skipping the last, a toolbar
        // step, ends the tutorial.
        for (String hint : new String[] {"FlipPagesSwipe", "FlipPagesTap", "ChangeBrightness", "changeToolbar"}) {
            until(() -> hint.equals(String.valueOf(step.get(tutorial))) ? hint : null);
            tutorial.getView().findViewById(R.id.btn_skip).performClick();
        }
        until(() -> m_reader.getReadFragment() instanceof BookReadFragment ? m_reader.getReadFragment() : null);
        assertTrue(m_settings.get(LibrarySettingsManager.SETTINGS_NAME_TUTORIAL_READ_SHOWN, false));
    }

    /**
     * Like a supplier, but allowed to throw, for the reflective reads that until() makes.
     */
    private interface Check<T> {
        T get() throws Exception;
    }

    /** Lets the reader run until a check gives a value. */
    private <T> T until(Check<T> check) throws Exception {
        // Checks before each rest, up to 600 rests; null means the reader is not there yet.
        for (int i = 0; i < 600; i++) {
            T value = check.get();
            if (value != null)
                return value;
            m_host.rest(1);
        }
        throw new AssertionError("the reader did not get there");
    }

    /** Cancelling a sequence while a unit runs ends the sequence once. */
    @Test
    public void cancelledSequenceEndsOnce() {
        // A plain view, only so the sequence has something to animate.
        View view = new View(RuntimeEnvironment.getApplication());
        final int[] ends = new int[1];
        AnimationSequence sequence = new AnimationSequence(view, new AnimationSequence.IAnimationListener() {
            public void onAnimationStart(AnimationSequence sequence) {}
            public void onAnimationEnd(AnimationSequence sequence) { ends[0]++; }
        });
        // Two units of one second each; cancelling right after the start interrupts the first.
        sequence.addPropertyAnimationAlpha(1000, 1, 0);
        sequence.addPropertyAnimationXY(1000, 40, 40);
        sequence.start();
        sequence.cancel();
        // Three seconds covers both units in full, so any late end callback would have arrived by
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, ends[0]);
    }

    @Test
    public void toolbarMarksPagesAndSwitchesNight() throws Exception {
        BookInfo bookInfo = download(TXT).get(0);
        Book book = open(bookInfo);
        // The middle zone shows the toolbar; the three right taps then reach position 3, which is
        // book page 2.
        tap(R.id.middleButton);
        m_host.rest(5);
        assertTrue(m_reader.m_toolbarVisible);
        tap(R.id.rightButton);
        tap(R.id.rightButton);
        tap(R.id.rightButton);

        // On a page with no bookmark, the button offers to add one. OK stores it at book page 2,
        // with an offset equal to the lengths of pages 0 and 1 together, which is where page 2
        // starts.
        Dialog add = toolbarDialog(R.id.iv_bookmark);
        assertEquals(m_reader.getString(R.string.dialog_bookmark_add), title(add));
        add.findViewById(R.id.btn_positive).performClick();
        List<Bookmark> bookmarks = new BookmarkDbHelper().getAll(bookInfo);
        assertEquals(1, bookmarks.size());
        assertEquals(2, book.getPageNumber(bookmarks.get(0)));
        assertEquals(book.getPageText(0).length() + book.getPageText(1).length(), bookmarks.get(0).getOffset());
        // One page further on there is no bookmark, so the dialog offers to add again; cancel
        // stores nothing.
        tap(R.id.rightButton);
        Dialog other = toolbarDialog(R.id.iv_bookmark);
        assertEquals(m_reader.getString(R.string.dialog_bookmark_add), title(other));
        other.findViewById(R.id.btn_negative).performClick();
        // Back on the bookmarked page, the same button offers to delete it, and OK removes it.
        tap(R.id.leftButton);
        Dialog delete = toolbarDialog(R.id.iv_bookmark);
        assertEquals(m_reader.getString(R.string.dialog_bookmark_delete), title(delete));
        delete.findViewById(R.id.btn_positive).performClick();
        assertEquals(0, new BookmarkDbHelper().getAll(bookInfo).size());

        // The color arrays are indexed by the theme numbers stored for night and day; each
        // lighting click switches theme and repaints the pager background and the text.
        int[] back = m_reader.getResources().getIntArray(R.array.readPageBack);
        int[] fore = m_reader.getResources().getIntArray(R.array.readPageFore);
        int night = m_settings.get(LibrarySettingsManager.SETTINGS_NAME_THEME_NIGHT);
        int day = m_settings.get(LibrarySettingsManager.SETTINGS_NAME_THEME_DAY);
        m_reader.findViewById(R.id.iv_lighting).performClick();
        assertEquals(back[night], ((ColorDrawable) pager().getBackground()).getColor());
        assertEquals(fore[night], page(position()).getCurrentTextColor());
        m_reader.findViewById(R.id.iv_lighting).performClick();
        assertEquals(back[day], ((ColorDrawable) pager().getBackground()).getColor());
        assertEquals(fore[day], page(position()).getCurrentTextColor());
    }

    @Test
    public void leavingOnTheLastPageMarksTheBookRead() throws Exception {
        BookInfo bookInfo = download(TXT).get(0);
        open(bookInfo);
        // Two taps reach position 2, which is not the last page, so leaving does not mark the book
        // read.
        tap(R.id.rightButton);
        tap(R.id.rightButton);
        leave();
        assertTrue(m_reader.isFinishing());
        assertFalse(new BookInfoDbHelper().get(bookInfo).isRead());

        // the next reading goes on where the last one stopped
        Book book = open(bookInfo);
        // Reopening resumes at position 2, where the last reading stopped.
        assertEquals(2, position());
        // The pager's last index is pagesCount (the cover plus the pages), so pagesCount - 2 taps
        // from 2 reach it, e.g. 10 pages: 8 taps reach 10; the extra tap below leaves it there.
        for (int i = 2; i < book.getPagesCount(); i++)
            tap(R.id.rightButton);
        tap(R.id.rightButton);
        assertEquals(book.getPagesCount(), position());
        leave();
        assertTrue(new BookInfoDbHelper().get(bookInfo).isRead());
    }

    /** Each block's pages reach the reader as laid out, even when it takes them after the layout has gone on. */
    @Test
    public void layoutProgressHandsOnTheBlocksInOrder() throws Exception {
        // A book built in the test from 800 lines written in cp1251, long enough for its layout to
        // come in several progress blocks.
        BookInfo bookInfo = new BookInfo();
        bookInfo.title = "Book";
        bookInfo.authors = "Some Author";
        bookInfo.fileText = "long.txt";
        bookInfo.fileCover = "long.png";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 800; i++)
            text.append("Line ").append(i).append(" of the book, with a few more words in it.\n");
        FileUtils.writeStringToFile(FileManager.getInstance().getFile(bookInfo.fileText), text.toString(), "cp1251");
        // View params set by hand: 400 by 600, with a 24 px paint.
        ViewParams viewParams = new ViewParams();
        viewParams.m_width = 400;
        viewParams.m_height = 600;
        viewParams.m_fontName = "font";
        viewParams.m_fontSize = 16;
        viewParams.m_lineSpacingMultiplier = 1;
        viewParams.m_textPaint = new TextPaint();
        viewParams.m_textPaint.setTextSize(24);
        final List<Page> shown = new ArrayList<>();
        final Book[] loaded = new Book[1];
        // The listener gathers each progress block's pages in the order they arrive and keeps the
        // loaded book.
        BookLoadTask task = new BookLoadTask(bookInfo, new BookLoadTask.IBookLoadListener() {
            public void onBookLoadBegin() {}
            public void onBookFormatError(String error) {}
            public void onBookFormatEnd(BookInfo info, BookViewParams params, int size) {}
            public void onBookLayoutProgress(PageArray pages, int offset) { shown.addAll(pages); }
            public void onBookLoadEnd(Book book) { loaded[0] = book; }
        });
        task.execute(viewParams);
        // get() waits for the background work to end; idle then runs the callbacks posted to the
        // main looper.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown.size() > 0);
        // Every collected page, taken in order, must give the same text as the loaded book's page
        // at that index.
        for (int i = 0; i < shown.size(); i++)
            assertEquals("page " + i, loaded[0].getPageText(i), shown.get(i).getText(loaded[0].getText()));
    }
}
