/*
 * Drives the reading screen for one book. It measures the page area and lays the book out into
 * pages in a background task when the stored layout does not match. The pages are shown in a pager
 * where position 0 is the cover and positions 1 to pagesCount are text pages. The pager, the seek
 * bar, the tap zones and the volume keys all change the page through setPageNumber, which the
 * shared m_refreshing flag keeps from re-entering itself. The top and bottom toolbars slide in and
 * out together with the system bars, and the contents drawer stays locked closed while they are
 * hidden. The fragment also keeps this book's bookmarks in a database and in memory, toggles the
 * day/night theme, and adds up reading minutes across sessions so it can offer the rating dialog
 * once.
 */
package com.torbetia.alexandrov.library.fragments.read;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.LibraryDefines;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.acra.AcraReporter;
import com.torbetia.alexandrov.library.ad.LibraryAdManager;
import com.torbetia.alexandrov.library.adapters.ContentsAdapter;
import com.torbetia.alexandrov.library.adapters.ReadPagesAdapter;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.db.BookmarkDbHelper;
import com.torbetia.alexandrov.library.driver.BrightnessDriver;
import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.BookViewParams;
import com.torbetia.alexandrov.library.model.Bookmark;
import com.torbetia.alexandrov.library.model.BookmarkArray;
import com.torbetia.alexandrov.library.model.ContentMark;
import com.torbetia.alexandrov.library.model.Page;
import com.torbetia.alexandrov.library.model.PageArray;
import com.torbetia.alexandrov.library.model.ViewParams;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.tasks.BookLoadTask;
import com.torbetia.alexandrov.library.utils.BookUtils;
import com.torbetia.alexandrov.library.utils.ContactUtils;
import com.torbetia.alexandrov.library.utils.DialogUtils;
import com.torbetia.alexandrov.library.utils.PlayMarketUtils;
import com.torbetia.alexandrov.library.widget.read.BookPager;
import com.torbetia.alexandrov.library.widget.read.MeasurePageView;

import java.util.Calendar;

public class BookReadFragment extends ReadFragment implements ContentsAdapter.IContentsListener, MeasurePageView.IPageListener {

    /**
     * Callback run after a toolbar show or hide has finished. It lets an action, such as opening
     * settings, wait until the bars are out of the way.
     */
    private interface IToolbarVisibilityChangeListener {
        void onToolbarVisibilityChange(boolean visible);
    }

    /**
     * True while the user drags the seek bar. setPageNumber then leaves the bar's progress alone
     * and does not show the periodical ad on every step of the drag.
     */
    private boolean m_paginationTracking = false;
    private BookLoadTask m_bookLoadTask = null;
    /**
     * Bottom edge of the toolbar container, captured once after the first layout. It is the y
     * position at which the bottom bar is hidden.
     */
    private int m_toolbarBottom;
    /**
     * Re-entrancy guard shared by setPageNumber and refresh. Moving the pager or the seek bar
     * fires their own listeners, which call setPageNumber again; while this is true those nested
     * calls do nothing.
     */
    private boolean m_refreshing = false;
    /**
     * True only while the toolbar-opening animation runs, so a second open request cannot start
     * another one.
     */
    private boolean m_toolbarAnimation;
    private BookmarkArray m_bookmarks = new BookmarkArray();
    /**
     * Wall-clock milliseconds at the last onResume. Zero means reading time is not being counted,
     * either because the app is already rated or because the fragment has not been resumed yet.
     */
    private long m_startTime = 0;
    private boolean m_rated;
    /**
     * Whole minutes of reading saved under "rating_delay" before this session.
     */
    private int m_readTime;
    private BrightnessDriver m_brightnessDriver;
    /**
     * Whether vertical swipes adjust brightness. This is read once per view creation.
     */
    private boolean m_swipeBrightness;
    private boolean m_volumeButtonsScrolling = false;

    private MeasurePageView vMeasurePage;
    private RelativeLayout rlLoading;
    private TextView tvLoading;
    private View vLoading;
    private RelativeLayout rlToolbar;
    private LinearLayout llTopToolbar;
    private View vTopToolbarBorder;
    private TextView tvTitle;
    private ImageView ivClose;
    private ImageView ivLighting;
    private ImageView ivBookmark;
    private LinearLayout llBottomToolbar;
    private View vBottomToolbarBorder;
    private ImageView ivContents;
    private ImageView ivSettings;
    private TextView tvPages;
    private SeekBar sbPagination;
    private DrawerLayout drawer;
    private ListView lvContents;
    private BookPager bpPager;
    private ContentsAdapter m_contentsAdapter;
    private ReadPagesAdapter m_pagesAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rating state is read once here. The saved minute count is needed only while no rating
        // has been given.
        LibrarySettingsManager settingsManager = getLibrarySettingsManager();
        m_rated = settingsManager.get("rated", false);
        if(!m_rated)
            m_readTime = settingsManager.get("rating_delay", 0);
        // в начале чтения тулбар скрыт
        m_activity.m_toolbarVisible = false;
        m_toolbarAnimation = false;

        // инициализируем главный layout для фрагмента
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_read_book, container, false);

        // элемент для расчета страницы чтения
        vMeasurePage = rootView.findViewById(R.id.v_page_measure);
        // The measuring view reports its page size back through onPageMeasure. That callback
        // decides whether the book must be laid out again.
        vMeasurePage.setPageListener(this);

        // инициализация родительских элементов загрузки
        rlLoading = rootView.findViewById(R.id.fl_blocking);
        tvLoading = rootView.findViewById(R.id.tv_loading);
        vLoading = rootView.findViewById(R.id.v_loading);

        // параметры яркости
        m_swipeBrightness = settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_SWIPE_BRIGHTNESS);
        // The brightness driver turns touch movement into brightness changes. Its scale factor is
        // set later, from the measured page height.
        m_brightnessDriver = new BrightnessDriver(getContext(), m_activity.getBrightnessManager());

        // получаем закладки
        BookmarkDbHelper bookmarkDBHelper = new BookmarkDbHelper();
        // Clear before adding, so recreating the view does not duplicate bookmarks in the list.
        // Only the bookmarks of the current book are loaded here.
        m_bookmarks.clear();
        m_bookmarks.addAll(bookmarkDBHelper.getAll(getBookInfo()));

        // инициализация графических параметров тулбаров
        rlToolbar = rootView.findViewById(R.id.rl_toolbar);
        llTopToolbar = rlToolbar.findViewById(R.id.ll_top_toolbar);
        llBottomToolbar = rlToolbar.findViewById(R.id.ll_bottom_toolbar);
        // The toolbars' height is known only after layout, so their hidden positions are set in a
        // layout listener.
        rlToolbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(
                    View v,
                    int left,
                    int top,
                    int right,
                    int bottom,
                    int oldLeft,
                    int oldTop,
                    int oldRight,
                    int oldBottom) {
                // The listener removes itself first, so it runs only once. Later layouts therefore
                // do not move the bars back out of view while they are open.
                rlToolbar.removeOnLayoutChangeListener(this);
                // Parks the top bar just above the container and the bottom bar just below it.
                // Only after that is the container made visible, so the bars start out of view.
                llTopToolbar.setY(rlToolbar.getTop() - llTopToolbar.getHeight());
                m_toolbarBottom = rlToolbar.getBottom();
                llBottomToolbar.setY(m_toolbarBottom);
                rlToolbar.setVisibility(View.VISIBLE);
            }
        });
        initToolbars(rootView);
        // инициализация боковой панели (открытия глав книги)
        initDrawer(rootView);
        // инициализация листалки страниц
        initPager(rootView);

        // инициализация цветовой темы
        updateLightingTheme();
        // инициализация тулбара, кнопка закладки
        updateToolbars();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Stops the layout task and the measurement before the views go away. Their callbacks
        // would otherwise touch views that no longer exist.
        cancelLoading();
        vMeasurePage.cancel();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // если системная панель снова показана, через секунду скрываем её, пока тулбар скрыт
        m_activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(m_activity != null)
                                        synchronizeSystemUiWithToolbar();
                                }
                            }, 1000);
                        }
                    }
                }
        );
        // Hides the system bars right away on resume if the toolbar is hidden.
        synchronizeSystemUiWithToolbar();

        // Starts the session timer. onPause and checkRating measure the minutes read from this
        // point.
        if(!m_rated)
            m_startTime = Calendar.getInstance().getTimeInMillis();

        // Pushes the current font, size and alignment into the measuring view. Settings changed
        // elsewhere take effect here.
        vMeasurePage.applySettings(getContext(), getFontName(), getFontSize(), getTextAlignment());

        m_volumeButtonsScrolling = getLibrarySettingsManager().get(LibrarySettingsManager.SETTINGS_NAME_USE_VOLUME_BUTTONS);

        Book book = getBook();
        // Redraws the pages for a book that is already downloaded, so settings changed while
        // paused are shown.
        if(BookUtils.isBookDownloaded(book))
            m_pagesAdapter.refresh(book, true);
    }

    @Override
    public void onPause() {
        super.onPause();

        if(!m_rated) {
            // Adds the whole minutes of this session and drops the remainder. For example, 150000
            // ms becomes 2 minutes, and the extra 30 seconds are lost.
            m_readTime += (Calendar.getInstance().getTimeInMillis() - m_startTime) / (60 * 1000);
            LibrarySettingsManager settingsManager = getLibrarySettingsManager();
            settingsManager.set("rating_delay", m_readTime);
        }

        // Removes the decor listener so it cannot call into the fragment while it is paused.
        m_activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);

        // Saves the book info when the fragment pauses. This includes the reading position that
        // setPageNumber keeps up to date.
        BookInfoDbHelper bookInfoDBHelper = new BookInfoDbHelper();
        bookInfoDBHelper.set(getBookInfo());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Brightness swipes apply only while reading with the toolbar hidden.
        if(isReading()) {
            if(m_swipeBrightness && !isToolbarVisible())
                m_brightnessDriver.onTouchEvent(event);
        }
        // Touches are consumed while the loading text is shown and passed on once reading starts.
        return !isReading();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            // Volume up turns back and volume down turns forward, but only when the setting is on.
            // Both the key-down and the key-up are consumed, so the system volume does not change.
            // Other key actions, and volume keys with the setting off, return false so normal
            // handling continues.
            case KeyEvent.KEYCODE_VOLUME_UP:
                if(m_volumeButtonsScrolling) {
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            onLeftButtonClick(null);
                            return true;
                        case KeyEvent.ACTION_UP:
                            return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if(m_volumeButtonsScrolling) {
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            onRightButtonClick(null);
                            return true;
                        case KeyEvent.ACTION_UP:
                            return true;
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes the contents drawer. Only when the drawer is already closed does it
        // ask whether to stop reading. It always returns true, so the activity never handles back
        // on its own here.
        if(drawer.isDrawerOpen(Gravity.LEFT))
            drawer.closeDrawer(Gravity.LEFT);
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setCancelable(true)
                    .setMessage(R.string.read_end_confirm)
                    .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The book is marked as read only when the user leaves on the last
                            // position. Because the cover sits at position 0, the last page's
                            // position equals pagesCount.
                            if(getCurrentPageNumber() == getBook().getPagesCount())
                                getBookInfo().setRead();
                            cancelLoading();
                            m_activity.exit();
                        }
                    })
                    .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        return true;
    }

    @Override
    public void onContentSelected(ContentMark contentMark) {
        // Adds 1 because position 0 is the cover. The pager and the seek bar both count text pages
        // from 1.
        setPageNumber(getBook().getPageNumber(contentMark) + 1);
        drawer.closeDrawer(Gravity.LEFT);
        if(isToolbarVisible())
            showToolbars(false, null);
    }


    @Override
    public void onPageMeasure(final ViewParams viewParams) {
        if(m_activity != null) {
            // m_activity is checked again inside because the fragment may be detached before the
            // runnable runs.
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(m_activity != null) {
                        // Scales brightness swipes to the page height. For example, a page 1280 px
                        // high gives a factor of 128/1280 = 0.1.
                        m_brightnessDriver.setCoeff(128.0f / viewParams.m_height);
                        BookViewParams bookViewParams = getBookViewParams();
                        // If the book's saved layout was made for the same view size, its pages
                        // are reused and reading starts at once. Otherwise the whole book is laid
                        // out again for the new size.
                        if (bookViewParams != null && bookViewParams.isEqual(viewParams)) {
                            startReading();
                            endLoading();
                        } else
                            startLoading(viewParams);
                    }
                }
            });
        }
    }

    private void startLoading(ViewParams viewParams) {
        // Orientation is locked while pages are being laid out for the measured size. endLoading
        // unlocks it.
        m_activity.lockOrientation(true);

        final LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();
        // The progress bar takes the text colour of the active day or night theme. The theme index
        // picks an entry from the readPageFore colour array.
        LightingTheme lightingTheme = LightingTheme.fromInt((Integer)settingsManager.get("lighting_theme"));
        int themeIndex;
        if(lightingTheme == LightingTheme.Day)
            themeIndex = settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_THEME_DAY);
        else
            themeIndex = settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_THEME_NIGHT);
        int[] colors = getResources().getIntArray(R.array.readPageFore);
        ShapeDrawable shape = new ShapeDrawable(new RectShape());
        Paint paint = shape.getPaint();
        paint.setColor(colors[themeIndex]);
        // The progress bar is a clip drawable that shows a fraction of its width from the left.
        // That fraction is driven by setLevel, from 0 (empty) to 10000 (full).
        ClipDrawable drawable = new ClipDrawable(shape, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        vLoading.setBackground(drawable);

        m_bookLoadTask = new BookLoadTask(getBookInfo(), new BookLoadTask.IBookLoadListener() {

            // Total page count reported when formatting ends. It is the denominator for the
            // progress bar level.
            int loadingSize;

            @Override
            public void onBookLoadBegin() {
                AcraReporter.logData("BookLoadBegin", getBookInfo().title);
                vLoading.getBackground().setLevel(0);
                vLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBookFormatError(String error) {
                AcraReporter.logData("BookFormatError", getBookInfo().title + " : " + error);
                endLoading();
            }

            @Override
            public void onBookFormatEnd(BookInfo fileInfo, BookViewParams viewParams, int pagesCount) {
                AcraReporter.logData("BookFormatEnd", fileInfo.title + " : " + String.valueOf(pagesCount));
                loadingSize = pagesCount;
                // Puts the freshly formatted info and view parameters into the shared book and
                // drops its old pages, so new layout pages are added to an empty list.
                m_activity.m_book.setBookInfo(fileInfo);
                m_activity.m_book.setBookViewParams(viewParams);
                m_activity.m_book.clearPages();
                try {
                    m_activity.m_book.setText(BookUtils.readBookText(m_activity.m_book));
                    refresh(false);
                } catch (OutOfMemoryError e) {
                    m_bookLoadTask.cancel(false);
                    m_activity.showLoadErrorDialog();
                }
            }

            @Override
            public void onBookLayoutProgress(PageArray pages, int pagesCount) {
                AcraReporter.logData("BookLayoutProgress", getBookInfo().title + " : " +  String.valueOf(pagesCount) + " , " + pages.size());
                // Turns pages done into a bar level out of 10000. For example, 50 of 200 pages
                // gives 50*10000/200 = 2500, a quarter-full bar. The cast to long keeps the
                // product from overflowing int.
                vLoading.getBackground().setLevel((int)((long)pagesCount * 10000 / loadingSize));
                m_activity.m_book.addPages(pages);
                // Reading can start before layout finishes. Once the last page of a batch ends
                // past the saved start offset, the page holding the user's position exists. The
                // return skips refresh because startReading already refreshes.
                if(!isReading()) {
                    int index = pages.size() - 1;
                    if(index >= 0) {
                        Page page = pages.get(index);
                        if (page.e > m_activity.m_book.getStartOffset()) {
                            startReading();
                            return;
                        }
                    }
                }
                refresh(false);
            }

            @Override
            public void onBookLoadEnd(Book book) {
                AcraReporter.logData("BookLoadEnd", getBookInfo().title);
                if(book != null) {
                    // The finished book replaces the partial one in the activity. It takes over
                    // the start offset so the user's position survives the swap.
                    book.setStartOffset(m_activity.m_book.getStartOffset());
                    m_activity.m_book = book;
                    if(!isReading())
                        startReading();
                    else
                        refresh(false);
                    // Clearing the task reference means cancelLoading will no longer cancel a task
                    // that has already finished.
                    m_bookLoadTask = null;

                    LibrarySettingsManager settingsManager = getLibrarySettingsManager();
                    boolean tutorialShown = settingsManager.get("tutorial_read_shown", false);
                    if(!tutorialShown)
                        m_activity.showTutorial();
                } else {
                    // A null book means loading failed. The text and pages are emptied before the
                    // error dialog is shown.
                    m_activity.m_book.setText("");
                    m_activity.m_book.clearPages();
                    m_activity.showLoadErrorDialog();
                }
                // endLoading runs on success and on failure, so the overlay is removed and the
                // orientation is unlocked either way.
                endLoading();
            }
        });
        m_bookLoadTask.execute(viewParams);
    }

    private void cancelLoading() {
        if(m_bookLoadTask != null) {
            // Cancels without interrupting the task, and drops the reference so a second call does
            // nothing.
            m_bookLoadTask.cancel(false);
            m_bookLoadTask = null;
        }
    }

    @Override
    public boolean isBookLoaded() {
        // Loaded means the blocking overlay is gone, not just that reading has started.
        return !isLoading();
    }

    private boolean isReading() {
        // Reading begins when the loading text is hidden. The blocking overlay can still be
        // visible at that point, so isReading and isLoading can both be true while layout
        // continues.
        return tvLoading.getVisibility() != View.VISIBLE;
    }

    private boolean isLoading() {
        return rlLoading.getVisibility() == View.VISIBLE;
    }

    private void startReading() {
        // The isAdded check matters because this can run from load callbacks after the fragment is
        // detached.
        if(isAdded()) {
            tvLoading.setVisibility(View.GONE);
            refresh(true);

            Book book = getBook();
            // Jumps to the page that holds the saved start offset. The 1 added skips the cover at
            // position 0.
            setPageNumber(book.getPageNumber(book.getStartOffset()) + 1);
        }
    }

    private void endLoading() {
        tvLoading.setVisibility(View.GONE);
        rlLoading.setVisibility(View.GONE);
        m_activity.lockOrientation(false);
        // The view may already be destroyed when a late load callback arrives. In that case the
        // pages adapter is not refreshed.
        if(getView() != null)
            m_pagesAdapter.refresh(getBook(), true);
    }

    private void switchLightingTheme() {
        LibrarySettingsManager settingsManager = getLibrarySettingsManager();
        LightingTheme lightingTheme = LightingTheme.fromInt((Integer)settingsManager.get("lighting_theme"));
        // Toggles between Day and Night and saves the choice. Any other value is written back
        // unchanged. updateLightingTheme applies it to the views.
        switch (lightingTheme) {
            case Day:
                lightingTheme = LightingTheme.Night;
                break;
            case Night:
                lightingTheme = LightingTheme.Day;
                break;
        }
        settingsManager.set("lighting_theme", lightingTheme.toInt());
    }

    private void updateLightingTheme() {
        LibrarySettingsManager settingsManager = getLibrarySettingsManager();
        LightingTheme lightingTheme = LightingTheme.fromInt((Integer)settingsManager.get("lighting_theme"));
        // The icon swaps with the theme, so it always offers the other mode.
        switch (lightingTheme) {
            case Day:
                ivLighting.setImageResource(R.drawable.ic_brightness_3_black_24px);
                break;
            case Night:
                ivLighting.setImageResource(R.drawable.ic_wb_sunny_white_24px);
                break;
        }

        // Each theme stores an index into the toolbar colour arrays. The same index picks the
        // background colour and the colour for text, borders and icons.
        int themeIndex;
        if(lightingTheme == LightingTheme.Day)
            themeIndex = settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_THEME_DAY);
        else
            themeIndex = settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_THEME_NIGHT);
        int[] colors = getResources().getIntArray(R.array.readToolbarBack);
        int color = colors[themeIndex];
        llTopToolbar.setBackgroundColor(color);
        llBottomToolbar.setBackgroundColor(color);
        colors = getResources().getIntArray(R.array.readToolbarFore);
        color = colors[themeIndex];
        vTopToolbarBorder.setBackgroundColor(color);
        vBottomToolbarBorder.setBackgroundColor(color);
        tvTitle.setTextColor(color);
        tvPages.setTextColor(color);
        // SRC_IN tints every icon pixel with the theme colour and keeps the icon's shape.
        ivClose.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ivLighting.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ivBookmark.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ivContents.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ivSettings.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    private int getCurrentPageNumber() {
        // The pager's current item is the page number directly. 0 is the cover and 1 to pagesCount
        // are text pages.
        return bpPager.getCurrentItem();
    }

    private void setPageNumber(int pageNumber) {
        // Moving the pager and setting the seek bar progress below both fire listeners that call
        // back into this method. The flag turns those nested calls into no-ops.
        if(!m_refreshing) {
            m_refreshing = true;
            bpPager.setCurrentItem(pageNumber);
            if(isToolbarVisible())
                updateToolbars();
            // While the user drags the seek bar, its progress already equals this page. The
            // periodical ad is also shown only for page changes that do not come from a drag.
            if (!m_paginationTracking) {
                sbPagination.setProgress(pageNumber);
                LibraryAdManager.getInstance(m_activity).showPeriodical();
            }
            updatePaginatorPages();
            // Stores the position without the cover. For example, pager item 5 saves start page 4,
            // which is what onPause persists and addBookmark uses.
            getBook().setStartPageNumber(pageNumber - 1);
            m_refreshing = false;
            // Checks the rating only after the guard is released, since the dialog it may open
            // does not depend on the pager update.
            checkRating();
        }
    }

    private void refresh(boolean refreshPages) {
        // Skips work while a page change is in progress and after the fragment has been detached.
        // refreshPages is passed to the pages adapter to decide whether existing pages are redrawn
        // as well.
        if(!m_refreshing && isAdded()) {
            m_refreshing = true;
            Book book = getBook();
            m_contentsAdapter.refresh(book);
            m_pagesAdapter.refresh(book, refreshPages);
            // The seek bar's maximum equals the page count, so progress runs from 0 (cover) to the
            // last page and matches pager positions one for one.
            sbPagination.setMax(book.getPagesCount());
            updatePaginatorPages();
            m_refreshing = false;
        }
    }

    private void initToolbars(ViewGroup rootView) {
        // инициализация  верхнего тулбара

        vTopToolbarBorder = llTopToolbar.findViewById(R.id.v_border);

        tvTitle = llTopToolbar.findViewById(R.id.tv_title);
        // Shows the book's title in the top toolbar.
        tvTitle.setText(getBookInfo().title);

        ivClose = llTopToolbar.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The close button behaves like Back: it closes the drawer or asks for
                // confirmation.
                onBackPressed();
            }
        });

        ivLighting = llTopToolbar.findViewById(R.id.iv_lighting);
        ivLighting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switchLightingTheme();
                updateLightingTheme();
            }
        });

        ivBookmark = llTopToolbar.findViewById(R.id.iv_bookmark);
        ivBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button adds a bookmark on an unmarked page and offers to delete on a
                // marked one.
                if(isBookmarkPage())
                    showBookmarkDeleteDialog();
                else
                    showBookmarkAddDialog();
            }
        });

        // инициализация нижнего тулбара

        vBottomToolbarBorder = llBottomToolbar.findViewById(R.id.v_border);

        ivContents = llBottomToolbar.findViewById(R.id.iv_contents);
        ivContents.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(drawer.isDrawerOpen(Gravity.LEFT))
                    drawer.closeDrawer(Gravity.LEFT);
                else
                    drawer.openDrawer(Gravity.LEFT);
            }
        });

        ivSettings = llBottomToolbar.findViewById(R.id.iv_settings);
        ivSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The toolbars are hidden first. The settings screen opens from the listener only
                // after the system bars change.
                showToolbars(false, new IToolbarVisibilityChangeListener() {
                    public void onToolbarVisibilityChange(boolean visible) {
                        m_activity.showSettings();
                    }
                });
            }
        });

        tvPages = llBottomToolbar.findViewById(R.id.tv_pages);

        sbPagination = llBottomToolbar.findViewById(R.id.sb_pagination);
        sbPagination.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Fires for user drags and for progress set in code. Calls made in code are absorbed
            // by the m_refreshing guard in setPageNumber.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setPageNumber(progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                m_paginationTracking = true;
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                m_paginationTracking = false;
            }
        });
    }

    private void updateToolbars() {
        // A filled icon marks the current page as bookmarked and an outline means it is not.
        // Callers run this after page or bookmark changes.
        ivBookmark.setImageResource(
                isBookmarkPage() ? R.drawable.ic_bookmark_24px : R.drawable.ic_bookmark_outline_24px);
    }

    private void initDrawer(ViewGroup rootView) {
        lvContents = rootView.findViewById(R.id.lv_contents);

        drawer = rootView.findViewById(R.id.drawer_layout);

        // The drawer ends up locked closed, so it cannot be swiped open while reading.
        // showToolbars unlocks it only while the toolbars are shown.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        m_contentsAdapter = new ContentsAdapter(getContext(), getBook());
        m_contentsAdapter.setContentsListener(this);
        lvContents.setAdapter(m_contentsAdapter);
    }

    private void initPager(ViewGroup rootView) {
        bpPager = rootView.findViewById(R.id.pager);

        m_pagesAdapter = new ReadPagesAdapter(getChildFragmentManager(), getBook());
        bpPager.setAdapter(m_pagesAdapter);
        bpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            public void onPageSelected(int position) {
                // Pager swipes go through the same path as button and seek bar changes, so the
                // seek bar, page text and saved position stay in step.
                setPageNumber(position);
            }

            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    protected void checkRating() {
        // Runs on each page change while unrated and after onResume has started the timer. The
        // total is saved minutes plus this session's whole minutes. For example, 25 saved plus a
        // 6-minute session gives 31, which is compared with RATING_DELAY_MINUTES.
        if(!m_rated && m_startTime > 0) {
            int readTime = (int)(m_readTime + (Calendar.getInstance().getTimeInMillis() - m_startTime) / (60 * 1000));
            if(readTime >= LibraryDefines.RATING_DELAY_MINUTES) {
                LibrarySettingsManager settingsManager = getLibrarySettingsManager();
                settingsManager.set("rating_delay", readTime);
                showRatingProposalDialog();
                // Setting this here stops the dialog from showing twice. It also makes onPause
                // skip saving read time from then on.
                m_rated = true;
            }
        }
    }

    private boolean isBookmarkPage() {
        int page = getCurrentPageNumber();
        Book book = getBook();
        // Linear scan of this book's bookmarks. Each bookmark's page index is shifted by 1 past
        // the cover before comparing it with the pager item.
        for(Bookmark bookmark : m_bookmarks) {
            if(page == book.getPageNumber(bookmark) + 1)
                return true;
        }
        return false;
    }

    private void addBookmark(String name) {
        // The bookmark is anchored at the book's start offset rather than the pager index. It is
        // saved to the database and added to the in-memory list, so the icon updates without
        // reloading.
        Bookmark bookmark = new Bookmark(getBook().getStartOffset(), name, getBookInfo());
        BookmarkDbHelper bookmarkDBHelper = new BookmarkDbHelper();
        bookmarkDBHelper.set(bookmark);
        m_bookmarks.add(bookmark);
        updateToolbars();
    }

    private void deleteBookmark(int page) {
        Book book = getBook();
        // Removes only the first bookmark found on the page, from both the database and the list.
        // The loop stops right after the removal.
        for(Bookmark bookmark : m_bookmarks) {
            if(page == book.getPageNumber(bookmark) + 1) {
                BookmarkDbHelper bookmarkDBHelper = new BookmarkDbHelper();
                bookmarkDBHelper.delete(bookmark);
                m_bookmarks.remove(bookmark);
                break;
            }
        }
        updateToolbars();
    }

    private void updatePaginatorPages() {
        String format = getResources().getString(R.string.pagination_text_format);
        // Shows the seek bar position as the current page, next to the total page count, using a
        // format string.
        String text = String.format(format, sbPagination.getProgress(), getBook().getPagesCount());
        tvPages.setText(text);
    }

    private void showToolbars(boolean show, IToolbarVisibilityChangeListener listener) {
        if(show) {
            final IToolbarVisibilityChangeListener visibilityListener = listener;
            // A one-shot listener opens the toolbars as soon as the system bars react to
            // showSystemUI. The 500 ms fallback below opens them even if no change event arrives.
            // openToolbars' guards keep the two triggers from animating twice.
            rlToolbar.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    rlToolbar.setOnSystemUiVisibilityChangeListener(null);
                    openToolbars(visibilityListener);
                }
            });

            showSystemUI();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openToolbars(visibilityListener);
                }
            }, 500);

            // Swiping the drawer open is allowed only while the toolbars are shown.
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            if(listener != null) {
                final IToolbarVisibilityChangeListener visibilityListener = listener;
                // The caller's callback fires once, on the system-bar change caused by
                // hideSystemUI at the end of the animation. It then removes itself.
                rlToolbar.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        rlToolbar.setOnSystemUiVisibilityChangeListener(null);
                        visibilityListener.onToolbarVisibilityChange(false);
                    }
                });
            } else
                rlToolbar.setOnSystemUiVisibilityChangeListener(null);

            ViewPropertyAnimator animator = llTopToolbar.animate().setDuration(LibraryDefines.TOOLBAR_ANIMATION_DURATION_MS);
            // Slides both bars back to the hidden positions set after the first layout. The
            // toolbar is marked hidden only when the bottom bar's animation ends.
            animator.y(rlToolbar.getTop() - llTopToolbar.getHeight());
            animator.start();
            animator = llBottomToolbar.animate().setDuration(LibraryDefines.TOOLBAR_ANIMATION_DURATION_MS);
            animator.y(m_toolbarBottom);
            animator.setListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animator) {

                }

                public void onAnimationEnd(Animator animator) {
                    m_activity.m_toolbarVisible = false;
                    hideSystemUI();
                }

                public void onAnimationCancel(Animator animator) {

                }

                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();

            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Does nothing while an opening animation runs or when the toolbar is already shown. This
     * absorbs the second trigger from showToolbars. The top bar slides to y 0 and the bottom bar
     * to its resting place inside the container. The visible flag and the callback change only
     * when the bottom animation ends.
     */
    private synchronized void openToolbars(IToolbarVisibilityChangeListener listener) {
        if(!m_toolbarAnimation) {
            if(!m_activity.m_toolbarVisible) {
                m_toolbarAnimation = true;
                ViewPropertyAnimator animator = llTopToolbar.animate().setDuration(LibraryDefines.TOOLBAR_ANIMATION_DURATION_MS);
                animator.y(0);
                animator.start();
                animator = llBottomToolbar.animate().setDuration(LibraryDefines.TOOLBAR_ANIMATION_DURATION_MS);
                animator.y(rlToolbar.getBottom() - llBottomToolbar.getHeight());
                final IToolbarVisibilityChangeListener visibilityListener = listener;
                animator.setListener(new Animator.AnimatorListener() {
                    public void onAnimationStart(Animator animator) {
                    }

                    public void onAnimationEnd(Animator animator) {
                        m_toolbarAnimation = false;
                        m_activity.m_toolbarVisible = true;
                        if(visibilityListener != null)
                            visibilityListener.onToolbarVisibilityChange(true);
                    }

                    public void onAnimationCancel(Animator animator) {
                    }

                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                animator.start();
            }
        }
    }

    @Override
    public void onLeftButtonClick(View view) {
        if(isReading()) {
            int page = getCurrentPageNumber();
            // Position 0 is the cover, the one page that cannot go back.
            if(page > 0)
                setPageNumber(page - 1);
        }
    }

    @Override
    public void onMiddleButtonClick(View view) {
        // Tapping the middle toggles the toolbars, but only once the blocking overlay is gone. The
        // bookmark icon is refreshed before showing because the page may have changed while the
        // bars were hidden.
        if(isReading() && !isLoading()) {
            if(isToolbarVisible())
                showToolbars(false, null);
            else {
                updateToolbars();
                showToolbars(true, null);
            }
        }
    }

    @Override
    public void onRightButtonClick(View view) {
        if(isReading()) {
            int page = getCurrentPageNumber();
            // The upper bound is pagesCount because the cover shifts text pages to positions 1 to
            // pagesCount.
            if(page < getBook().getPagesCount())
                setPageNumber(page + 1);
        }
    }

    private void showSystemUI() {
        m_activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    private void hideSystemUI() {
        // Full-screen flags hide the status bar and let the layout extend beneath it.
        m_activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    private void synchronizeSystemUiWithToolbar() {
        // The system bars are hidden only when the toolbar is hidden. When the toolbar is shown,
        // they stay visible together.
        if(!isToolbarVisible())
            hideSystemUI();
    }

    protected void showRatingProposalDialog() {
        DialogUtils.showDialog(m_activity, R.layout.dialog_rating_proposal, false, new DialogUtils.ShowDialogListener() {
            @Override
            public void onClickPositiveButton() {
                // Accepting opens the store page for this app's package. Declining opens a contact
                // choice instead.
                PlayMarketUtils.openPlayMarket(
                        m_activity,
                        LibraryApplication.getInstance().getAppPackageName());
            }

            @Override
            public void onClickNegativeButton() {
                ContactUtils.contact(
                        m_activity,
                        getString(R.string.uri_contact),
                        R.layout.dialog_not_like_choose_mail,
                        null);
            }
        });
        LibrarySettingsManager settingsManager = getLibrarySettingsManager();
        // Marks the app as rated as soon as the dialog is shown, whichever button is pressed.
        settingsManager.set("rated", true);
    }

    private void showBookmarkAddDialog() {
        DialogUtils.showDialog(m_activity, R.layout.dialog_bookmark_add, true, new DialogUtils.ShowDialogListener() {

            EditText etName;

            @Override
            public void initLayout(View vLayout) {
                TextView tvTitle = vLayout.findViewById(R.id.tv_title);
                tvTitle.setText(R.string.dialog_bookmark_add);
                BookmarkDbHelper bookmarkDBHelper = new BookmarkDbHelper();
                BookmarkArray bookmarks = bookmarkDBHelper.getAll();
                // The default name is the label plus a number one higher than the count from
                // getAll() without a book argument. For example, 3 stored bookmarks give the label
                // followed by 4. If there are none, the number is 1.
                int number = 1;
                if(bookmarks != null)
                    number = bookmarks.size() + 1;
                String name = getResources().getString(R.string.add_bookmark_label) + number;
                etName = vLayout.findViewById(R.id.et_name);
                etName.setText(name);
            }

            @Override
            public void onClickPositiveButton() {
                String name = etName.getText().toString();
                addBookmark(name);
                Toast.makeText(m_activity, R.string.add_bookmark_toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showBookmarkDeleteDialog() {
        DialogUtils.showDialog(m_activity, R.layout.dialog_bookmark_delete, true, new DialogUtils.ShowDialogListener() {

            @Override
            public void initLayout(View vLayout) {
                TextView tvTitle = vLayout.findViewById(R.id.tv_title);
                tvTitle.setText(R.string.dialog_bookmark_delete);
            }

            @Override
            public void onClickPositiveButton() {
                // Deletes a bookmark on the page shown when the user confirms, not when the dialog
                // opened.
                int page = getCurrentPageNumber();
                deleteBookmark(page);
            }
        });
    }
}
