/*
 * A LinearLayout page built from the view_page layout: a body text view between a top and a bottom
 * info line, each of which can show the page number, a clock and a battery indicator. Every
 * constructor calls initViews, which inflates the layout and binds the child views that subclasses
 * use. applySettings then sets fonts, sizes and body alignment, and reads the settings to decide
 * which line shows each indicator. An info line is removed from layout when none of its items is
 * visible.
 */
package com.torbetia.alexandrov.library.widget.read;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.manager.StyleManager;

public class PageView extends LinearLayout {

    /**
     * The alignment mode passed to the body text view. Each constant carries an integer id so it
     * can be stored as a number.
     */
    public enum TextAlignment {
        Left(1),
        Justify(2),

        DayWallpaper(2),
        NightLight(3),
        NightDark(4);

        private int m_id;

        TextAlignment(int id) {
            this.m_id = id;
        }

        public int toInt() {
            return m_id;
        }

        /**
         * Returns the first constant, in declaration order, whose id matches, or null when none
         * does.
         */
        public static TextAlignment fromInt(int id) {
            for (TextAlignment value : TextAlignment.values()) {
                if (value.m_id == id)
                    return value;
            }
            return null;
        }
    }

    protected RelativeLayout rlLineTop;
    protected TextView tvReadPageTop;
    protected TextView tvClockTop;
    protected LinearLayout llBatteryTop;
    protected TextView tvBatteryTop;
    protected ImageView ivBatteryTop;
    protected ReadPageTextView tvText;
    protected RelativeLayout rlLineBottom;
    protected TextView tvReadPageBottom;
    protected TextView tvClockBottom;
    protected LinearLayout llBatteryBottom;
    protected TextView tvBatteryBottom;
    protected ImageView ivBatteryBottom;

    public PageView(Context context) {
        super(context);
        initViews(context, null);
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public PageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }

    /**
     * Needs initViews to have bound the child views first. Each call reads the current settings
     * again, so it can be called after any change to refresh the page.
     */
    public void applySettings(Context context, String fontName, float fontSize, TextAlignment textAlignment) {
        LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();
        StyleManager styleManager = StyleManager.getInstance(context);

        // Typeface
        Typeface typeface = styleManager.getTypeface(fontName);
        // Bold applies only to the body text. The header and footer use the typeface from
        // StyleManager.FONT_ID_BOOK_PAGE_INFO.
        int style = (Boolean) settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_BOOK_FONT_BOLD) ? Typeface.BOLD : Typeface.NORMAL;
        tvText.setTypeface(typeface, style);
        typeface = styleManager.getTypeface(StyleManager.FONT_ID_BOOK_PAGE_INFO);
        tvReadPageTop.setTypeface(typeface);
        tvClockTop.setTypeface(typeface);
        tvBatteryTop.setTypeface(typeface);
        tvReadPageBottom.setTypeface(typeface);
        tvClockBottom.setTypeface(typeface);
        tvBatteryBottom.setTypeface(typeface);

        // Size
        tvReadPageTop.setTextSize(fontSize);
        tvClockTop.setTextSize(fontSize);
        tvBatteryTop.setTextSize(fontSize);
        tvText.setTextSize(fontSize);
        tvReadPageBottom.setTextSize(fontSize);
        tvClockBottom.setTextSize(fontSize);
        tvBatteryBottom.setTextSize(fontSize);

        // Alignment
        tvText.setAlignment(textAlignment);

        // Config
        Resources resources = context.getResources();
        int value;
        int mask;
        int id;

        value = settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_READ_PAGE_SHOW_TYPE);
        int hide = resources.getInteger(R.integer.read_page_hide);
        mask = resources.getInteger(R.integer.read_page_value_mask);
        id = resources.getInteger(R.integer.read_page_top_id);
        // The setting packs a position into the bits outside the mask and a show mode into the
        // bits inside it; for example, with mask 0x0F, value 0x12 splits into position 0x10 and
        // mode 0x02. Only the top position id puts the page number on top, and any other position
        // puts it at the bottom. The unused copy is made INVISIBLE rather than GONE.
        if ((~mask & value) == id) {
            tvReadPageTop.setVisibility((value & mask) != hide ? View.VISIBLE : View.INVISIBLE);
            tvReadPageBottom.setVisibility(View.INVISIBLE);
        } else {
            tvReadPageTop.setVisibility(View.INVISIBLE);
            tvReadPageBottom.setVisibility((value & mask) != hide ? View.VISIBLE : View.INVISIBLE);
        }

        // The top line wins when both clock flags are set.
        if ((Boolean) settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_TIME_SHOW_TOP)) {
            tvClockTop.setVisibility(View.VISIBLE);
            tvClockBottom.setVisibility(View.INVISIBLE);
        } else if ((Boolean) settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_TIME_SHOW_BOTTOM)) {
            tvClockTop.setVisibility(View.INVISIBLE);
            tvClockBottom.setVisibility(View.VISIBLE);
        } else {
            tvClockTop.setVisibility(View.INVISIBLE);
            tvClockBottom.setVisibility(View.INVISIBLE);
        }

        value = settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_BATTERY_SHOW_TYPE);
        hide = resources.getInteger(R.integer.battery_hide);
        int textShow = resources.getInteger(R.integer.battery_show_text);
        int imageShow = resources.getInteger(R.integer.battery_show_image);
        mask = resources.getInteger(R.integer.battery_value_mask);
        id = resources.getInteger(R.integer.battery_top_id);
        // Uses the same position and mode split as the page number. The text and image bits
        // control the two parts of the indicator. A hidden image is GONE rather than INVISIBLE, so
        // it takes no room.
        if ((~mask & value) == id) {
            value &= mask;
            llBatteryTop.setVisibility(value != hide ? View.VISIBLE : View.INVISIBLE);
            tvBatteryTop.setVisibility((value & textShow) != 0 ? View.VISIBLE : View.INVISIBLE);
            ivBatteryTop.setVisibility((value & imageShow) != 0 ? View.VISIBLE : View.GONE);
            llBatteryBottom.setVisibility(View.INVISIBLE);
        } else {
            llBatteryTop.setVisibility(View.INVISIBLE);
            llBatteryBottom.setVisibility((value & mask) != hide ? View.VISIBLE : View.INVISIBLE);
            tvBatteryBottom.setVisibility((value & textShow) != 0 ? View.VISIBLE : View.INVISIBLE);
            ivBatteryBottom.setVisibility((value & imageShow) != 0 ? View.VISIBLE : View.GONE);
        }

        // A line counts as used when any item in it is visible. The battery group is checked as a
        // whole, not by its text or image.
        if (tvReadPageTop.getVisibility() == View.VISIBLE || tvClockTop.getVisibility() == View.VISIBLE || llBatteryTop.getVisibility() == View.VISIBLE) {
            rlLineTop.setVisibility(View.VISIBLE);
        } else {
            rlLineTop.setVisibility(View.GONE);
        }

        if (tvReadPageBottom.getVisibility() == View.VISIBLE || tvClockBottom.getVisibility() == View.VISIBLE || llBatteryBottom.getVisibility() == View.VISIBLE) {
            rlLineBottom.setVisibility(View.VISIBLE);
        } else {
            rlLineBottom.setVisibility(View.GONE);
        }

    }

    /**
     * Runs inside the super constructor, before a subclass's own field initializers, so an
     * override must not depend on those fields.
     */
    protected void initViews(Context context, AttributeSet attrs) {
        // Inflates into this view, so the bound children are its descendants and findViewById can
        // reach them.
        inflate(getContext(), R.layout.view_page, this);

        rlLineTop = findViewById(R.id.rl_line_top);
        tvReadPageTop = findViewById(R.id.tv_read_page_top);
        tvClockTop = findViewById(R.id.tv_clock_top);
        llBatteryTop = findViewById(R.id.ll_battery_top);
        tvBatteryTop = findViewById(R.id.tv_battery_top);
        ivBatteryTop = findViewById(R.id.iv_battery_top);
        tvText = findViewById(R.id.tv_text);
        rlLineBottom = findViewById(R.id.rl_line_bottom);
        tvReadPageBottom = findViewById(R.id.tv_read_page_bottom);
        tvClockBottom = findViewById(R.id.tv_clock_bottom);
        llBatteryBottom = findViewById(R.id.ll_battery_bottom);
        tvBatteryBottom = findViewById(R.id.tv_battery_bottom);
        ivBatteryBottom = findViewById(R.id.iv_battery_bottom);
    }
}
