/*
 * A PageView that measures the usable text area of its tvText and hands the result to an
 * IPageListener once the layout has settled. applySettings records the font name and size as well
 * as applying them, because getViewParams copies them into the ViewParams it builds from tvText's
 * current size, padding, spacing and paint. initViews attaches a layout-change listener that
 * restarts a one-second timer on every change. Only when the timer fires is the listener removed
 * and the measurement reported, so a page that never lays out reports nothing.
 */
package com.torbetia.alexandrov.library.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.torbetia.alexandrov.library.model.ViewParams;
import com.torbetia.alexandrov.library.widget.read.PageView;

import java.util.Timer;
import java.util.TimerTask;

public class MeasurePageView extends PageView {

    private String m_fontName = null;
    private float m_fontSize = 0.0f;
    private Timer m_timer = null;
    private View.OnLayoutChangeListener m_layoutChangeListener;
    private IPageListener m_pageListener = null;

    public interface IPageListener {
        void onPageMeasure(ViewParams viewParams);
    }

    public MeasurePageView(Context context) {
        super(context);
    }

    public MeasurePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasurePageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MeasurePageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void applySettings(Context context, String fontName, float fontSize, TextAlignment alignment) {
        super.applySettings(context, fontName, fontSize, alignment);

        m_fontName = fontName;
        m_fontSize = fontSize;
    }

    @Override
    protected void initViews(Context context, AttributeSet attrs) {
        super.initViews(context, attrs);

        m_timer = null;
        m_layoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The snapshot is taken at the change itself, so the report carries the sizes of
                // the last layout change, not those at the moment the timer fires.
                final ViewParams viewParams = getViewParams();

                // Report the measurement only after the layout has stayed unchanged for a second
                if (m_timer != null) {
                    m_timer.cancel();
                }
                final Timer timer = new Timer();
                m_timer = timer;
                m_timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The timer's thread ends with its one task, and the report is made on the
                        // UI thread; removing the listener makes the report happen only once per
                        // initViews.
                        timer.cancel();
                        post(new Runnable() {
                            @Override
                            public void run() {
                                tvText.removeOnLayoutChangeListener(m_layoutChangeListener);
                                m_layoutChangeListener = null;

                                if (m_pageListener != null)
                                    m_pageListener.onPageMeasure(viewParams);
                            }
                        });
                    }
                }, 1000);
            }
        };
        tvText.addOnLayoutChangeListener(m_layoutChangeListener);
    }

    public void setPageListener(IPageListener listener) {
        m_pageListener = listener;
    }

    /**
     * Stops a pending report but leaves the layout listener attached, so a later layout change
     * schedules a new one.
     */
    public void cancel() {
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
    }

    private ViewParams getViewParams() {
        ViewParams viewParams = new ViewParams();
        viewParams.m_paddingLeft = tvText.getPaddingLeft();
        viewParams.m_paddingTop = tvText.getPaddingTop();
        viewParams.m_paddingRight = tvText.getPaddingRight();
        viewParams.m_paddingBottom = tvText.getPaddingBottom();
        // The content size excludes padding: a 1080 px wide view with 32 px on each side gives an
        // m_width of 1016.
        viewParams.m_width = tvText.getWidth() - viewParams.m_paddingLeft - viewParams.m_paddingRight;
        viewParams.m_height = tvText.getHeight() - viewParams.m_paddingTop - viewParams.m_paddingBottom;
        viewParams.m_fontName = m_fontName;
        viewParams.m_fontSize = m_fontSize;
        viewParams.m_textSize = tvText.getTextSize();
        viewParams.m_lineSpacingMultiplier = tvText.getLineSpacingMultiplier();
        viewParams.m_lineSpacingExtra = tvText.getLineSpacingExtra();
        viewParams.m_includeFontPadding = tvText.getIncludeFontPadding();
        viewParams.m_textPaint = tvText.getPaint();
        return viewParams;
    }
}
