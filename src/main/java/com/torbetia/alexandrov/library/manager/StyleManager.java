/*
 * Turns font names and fixed font ids into Typefaces for the app's text. Names matching two string
 * resources map to the platform sans and serif faces; other names are looked up in paired name and
 * file arrays and loaded from assets. Ids map to three weights of one asset font, except the
 * settings id, which reads the book font name from the settings manager and resolves it by name.
 * Each asset call builds a new Typeface.
 */
package com.torbetia.alexandrov.library.manager;

import android.content.Context;
import android.graphics.Typeface;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;

public class StyleManager
{
    public static final int FONT_ID_SETTINGS_BOOK_FONT = 1;
    public static final int FONT_ID_FORM_FIELD = 10;
    public static final int FONT_ID_PREVIEW_AUTHOR = 20;
    public static final int FONT_ID_PREVIEW_DESCRIPTION = 21;
    public static final int FONT_ID_BOOKMARK_TITLE = 30;
    public static final int FONT_ID_BOOKMARK_TEXT = 31;
    public static final int FONT_ID_BOOK_TITLE = 40;
    public static final int FONT_ID_BOOK_AUTHOR = 41;
    public static final int FONT_ID_BOOK_PAGE_INFO = 50;
    public static final int FONT_ID_BOOK_PROGRESS = 51;
    public static final int FONT_ID_AUTHOR_TITLE = 60;
    public static final int FONT_ID_CYCLE_TITLE = 61;
    public static final int FONT_ID_POPUP_MENU = 70;
    public static final int FONT_ID_CONTROL = 71;
    public static final int FONT_ID_BOOK_APP_TITLE = 80;
    public static final int FONT_ID_FAQ_QUESTION = 90;
    public static final int FONT_ID_FAQ_ANSWER = 91;

    private Context m_context;
    private static StyleManager m_instance = null;

    /**
     * Возврат синглтон объекта
     * @param context
     * @return Синглтон объект класса StyleManager
     */
    public static StyleManager getInstance(Context context)
    {
        // The context matters only on the first call; later calls return the existing manager
        // whatever they pass. Double-checked with the class lock.
        if (m_instance == null)
        {
            synchronized (StyleManager.class)
            {
                if (m_instance == null)
                {
                    m_instance = new StyleManager(context);
                }
            }
        }
        return m_instance;
    }

    protected StyleManager(Context context)
    {
        // Keeps the application context, so the singleton holds no activity.
        m_context = context.getApplicationContext();
    }

    public Typeface getTypeface(String fontName)
    {
        Typeface typeface;
        if (fontName.equals(m_context.getResources().getString(R.string.font_name_droid_sans)))
        {
            typeface = Typeface.SANS_SERIF;
        }
        else if (fontName.equals(m_context.getResources().getString(R.string.font_name_droid_serif)))
        {
            typeface = Typeface.SERIF;
        }
        else
        {
            String file = "";
            // The arrays are paired by index: entry n of font_files is the file for entry n of
            // font_names.
            String[] fontNames = m_context.getResources().getStringArray(R.array.font_names);
            String[] fontFiles = m_context.getResources().getStringArray(R.array.font_files);
            for (int cnt = 0; cnt < fontNames.length; ++cnt)
            {
                if (fontName.equals(fontNames[cnt]))
                {
                    file = fontFiles[cnt];
                    break;
                }
            }
            typeface = Typeface.createFromAsset(m_context.getAssets(), file);
        }
        return typeface;
    }

    public Typeface getTypeface(int id)
    {
        // Any id not listed below returns null.
        Typeface typeface = null;
        switch (id)
        {
            case FONT_ID_SETTINGS_BOOK_FONT:
                // Reads the chosen book font name on each call, so a changed setting shows on the
                // next call.
                String fontName = LibraryApplication.getInstance().getSettingsManager().get(
                        LibrarySettingsManager.SETTINGS_NAME_BOOK_FONT_NAME);
                typeface = getTypeface(fontName);
                break;

            case FONT_ID_FORM_FIELD:
            case FONT_ID_BOOKMARK_TEXT:
            case FONT_ID_BOOK_TITLE:
            case FONT_ID_BOOK_PROGRESS:
            case FONT_ID_AUTHOR_TITLE:
            case FONT_ID_CYCLE_TITLE:
            case FONT_ID_POPUP_MENU:
            case FONT_ID_CONTROL:
            case FONT_ID_BOOK_APP_TITLE:
            case FONT_ID_FAQ_QUESTION:
                typeface = Typeface.createFromAsset(m_context.getAssets(), "Fonts/FiraSans-Regular.ttf");
                break;

            case FONT_ID_BOOKMARK_TITLE:
            case FONT_ID_PREVIEW_AUTHOR:
            case FONT_ID_BOOK_AUTHOR:
            case FONT_ID_BOOK_PAGE_INFO:
            case FONT_ID_FAQ_ANSWER:
                typeface = Typeface.createFromAsset(m_context.getAssets(), "Fonts/FiraSans-Light.ttf");
                break;

            case FONT_ID_PREVIEW_DESCRIPTION:
                typeface = Typeface.createFromAsset(m_context.getAssets(), "Fonts/FiraSans-Book.ttf");
                break;
        }
        return typeface;
    }
}
