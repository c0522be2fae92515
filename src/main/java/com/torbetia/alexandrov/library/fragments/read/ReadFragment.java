/*
 * Base class for a reading-screen fragment that the per-page PageFragment instances consult for
 * book content, text settings and button handling. It holds the hosting BookReadActivity from
 * attach to detach, reads the book and toolbar state from fields of that activity, and reads font
 * settings through the activity's settings manager. Subclasses must implement key, touch and back
 * handling. Page attach and the three button callbacks are empty hooks to override.
 */
package com.torbetia.alexandrov.library.fragments.read;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.torbetia.alexandrov.library.activities.BookReadActivity;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.fragments.BaseFragment;
import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.BookViewParams;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.widget.read.PageView;

public abstract class ReadFragment extends BaseFragment
{
    protected BookReadActivity m_activity = null;

    /**
     * Stored as an int setting; PageFragment maps it back to choose between the day and night read
     * styles.
     */
    public enum LightingTheme
    {
        Day(0),
        Night(1);

        int m_id;

        LightingTheme( int id )
        {
            m_id = id;
        }

        public int toInt()
        {
            return m_id;
        }

        /**
         * Linear search over the constants; an unknown id returns null, which compares equal to
         * neither Day nor Night.
         */
        public static LightingTheme fromInt( int id )
        {
            for( LightingTheme item : LightingTheme.values() ) {
                if (item.m_id == id) {
                    return item;
                }
            }

            return null;
        }
    }

    /**
     * Ids 0 to 4, with day styles first and night styles after.
     */
    public enum ReadTheme
    {
        DayLight     ( 0 ),
        DaySepia     ( 1 ),
        DayWallpaper ( 2 ),
        NightLight   ( 3 ),
        NightDark    ( 4 ),
        ;

        private int m_id = -1;

        ReadTheme( int _id ) {
            m_id = _id;
        }

        public int toInt() {
            return m_id;
        }

        /**
         * Returns null for an id outside 0 to 4.
         */
        public static ReadTheme fromInt( int id ) {
            for( ReadTheme item : ReadTheme.values() ) {
                if (item.m_id == id) {
                    return item;
                }
            }

            return null;
        }
    }

    @Override
    public void onAttach( Context context ) {
        super.onAttach( context );

        try {
            m_activity = (BookReadActivity)context;
        }
        catch( ClassCastException e ) {
            // Fails at attach time if the host is not a BookReadActivity.
            throw new ClassCastException( context.toString() + " must extend BookReadActivity" );
        }
    }

    @Override
    public void onDetach()
    {
        m_activity = null;

        super.onDetach();
    }

    public abstract boolean dispatchKeyEvent( KeyEvent event );
    public abstract boolean dispatchTouchEvent( MotionEvent event );
    public abstract boolean onBackPressed();

    void onPageAttached( PageFragment page ) {

    }
    
    public void onLeftButtonClick( View view ) {

    }
    
    public void onMiddleButtonClick( View view ) {

    }
    
    public void onRightButtonClick( View view ) {

    }

    public String getFontName() {
        return getLibrarySettingsManager().get( LibrarySettingsManager.SETTINGS_NAME_BOOK_FONT_NAME );
    }

    public float getFontSize() {
        return getLibrarySettingsManager().get( LibrarySettingsManager.SETTINGS_NAME_BOOK_FONT_SIZE );
    }

    public PageView.TextAlignment getTextAlignment() {
        // The alignment is stored as an int and mapped to the view's enum.
        return PageView.TextAlignment.fromInt( (int)getLibrarySettingsManager().get(LibrarySettingsManager.SETTINGS_NAME_BOOK_TEXT_ALIGNMENT));
    }

    /**
     * Always true here; subclasses can return false to make pages show an undefined-page label.
     */
    public boolean isBookLoaded() {
        return true;
    }

    public BookInfo getBookInfo() {
        return getBook().getBookInfo();
    }
    
    protected BookViewParams getBookViewParams() {
        return getBook().getBookViewParams();
    }
    
    /**
     * Valid only while attached, since m_activity is null after onDetach.
     */
    protected Book getBook() {
        return m_activity.m_book;
    }

    public int getPagesCount() {
        return getBook().getPagesCount();
    }

    /**
     * pageNumber is zero-based; PageFragment passes position - 1.
     */
    public CharSequence getPageText( int pageNumber ) {
        return getBook().getPageText( pageNumber );
    }

    /**
     * Converts the zero-based page at the book's start offset into a one-based pager position,
     * matching PageFragment, where 0 is the cover; page 0 becomes position 1.
     */
    protected int getCurrentPosition() {
        Book book = getBook();

        int pageNumber = book.getPageNumber( book.getStartOffset() );
        return pageNumber + 1;
    }

    protected boolean isToolbarVisible() {
        return m_activity.m_toolbarVisible;
    }

    protected LibrarySettingsManager getLibrarySettingsManager() {
        return m_activity.getLibrarySettingsManager();
    }
}
