/*
 * The page view shown while reading, with setters for the clock, battery, page number, body text
 * and colour. Each indicator value is written to both the top and bottom copy, so which copy shows
 * is decided only by the visibility that PageView.applySettings set.
 */
package com.torbetia.alexandrov.library.widget.read;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;

public class ReadPageView extends PageView {

    public ReadPageView(Context context) {
        super(context);
    }

    public ReadPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ReadPageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setTime(String time) {
        tvClockTop.setText(time);
        tvClockBottom.setText(time);
    }

    /**
     * A null text or a zero resource id leaves that part as it was, so the text and the icon can
     * be updated separately.
     */
    public void setBattery(String batteryRaw, @DrawableRes int batteryImageResId) {
        if (batteryRaw != null) {
            tvBatteryTop.setText(batteryRaw);
            tvBatteryBottom.setText(batteryRaw);
        }
        if (batteryImageResId != 0) {
            ivBatteryTop.setImageResource(batteryImageResId);
            ivBatteryBottom.setImageResource(batteryImageResId);
        }
    }

    public void setText(CharSequence text) {
        tvText.setText(text);
    }

    /**
     * A null page keeps the previous text on both lines.
     */
    public void setReadPage(String readPage) {
        if (readPage != null) {
            tvReadPageTop.setText(readPage);
            tvReadPageBottom.setText(readPage);
        }
    }

    public void setTextColor(int color) {
        tvReadPageTop.setTextColor(color);
        tvClockTop.setTextColor(color);
        tvBatteryTop.setTextColor(color);
        // SRC_IN keeps the icon's shape and replaces its colours with the given one.
        ivBatteryTop.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        tvText.setTextColor(color);

        tvReadPageBottom.setTextColor(color);
        tvClockBottom.setTextColor(color);
        tvBatteryBottom.setTextColor(color);
        ivBatteryBottom.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
