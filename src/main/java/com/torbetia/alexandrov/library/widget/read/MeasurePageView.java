/*
 * A page view that reports the size of its text area once its layout has settled. Each layout
 * change of the text view restarts a one-second timer, carrying the parameters captured at that
 * change. When a timer runs out with no newer change, it posts to the UI thread, detaches the
 * listener so the report happens only once, and hands those parameters to the page listener. The
 * font name and size saved by applySettings go into the report, and cancel drops a pending report
 * without detaching the listener.
 */
package com.torbetia.alexandrov.library.widget.read;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.torbetia.alexandrov.library.model.ViewParams;

import java.util.Timer;
import java.util.TimerTask;

public class MeasurePageView extends PageView {

    public interface IPageListener {
        void onPageMeasure(ViewParams viewParams);
    }

    private String m_fontName = null;
    private float m_fontSize = 0f;
    /**
     * This field has no initializer, so the listener that initViews creates during the super
     * constructor is kept. The fields that do have initializers are set again after super returns.
     */
    private OnLayoutChangeListener m_layoutChangeListener;
    private Timer m_timer = null;
    private IPageListener m_pageListener = null;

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
    public void applySettings(Context context, String fontName, float fontSize, TextAlignment textAlignment) {
        super.applySettings(context, fontName, fontSize, textAlignment);

        // Save parameters
        m_fontName = fontName;
        m_fontSize = fontSize;
    }

    @Override
    protected void initViews(Context context, AttributeSet attrs) {
        super.initViews(context, attrs);

        // Add layout change listener
        m_timer = null;
        m_layoutChangeListener = new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Taken now rather than when the timer fires, so the report holds the sizes from
                // the last layout change.
                final ViewParams viewParams = getViewParams();

                // Dropping the earlier timer turns a burst of changes into one report. For
                // example, changes at 0 ms and 400 ms give a single report at about 1400 ms, using
                // the sizes from 400 ms.
                if (m_timer != null) {
                    m_timer.cancel();
                }

                final Timer timer = new Timer();
                m_timer = timer;
                m_timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The timer's thread ends with its one task, and the report is made on
                        // the UI thread, where the view's listeners are.
                        timer.cancel();
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // Removing the listener ends measuring, so later layout changes
                                // schedule nothing.
                                tvText.removeOnLayoutChangeListener(m_layoutChangeListener);
                                m_layoutChangeListener = null;

                                if (m_pageListener != null) {
                                    m_pageListener.onPageMeasure(viewParams);
                                }
                            }
                        });
                    }
                }, 1000);
            }
        };
        tvText.addOnLayoutChangeListener(m_layoutChangeListener);
    }

    public void setPageListener(IPageListener pageListener) {
        this.m_pageListener = pageListener;
    }

    /**
     * Leaves the layout listener attached, so a later layout change starts a new timer.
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
        // Content width inside the padding. For example, a view 1080 px wide with 40 px padding on
        // each side gives 1000.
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
