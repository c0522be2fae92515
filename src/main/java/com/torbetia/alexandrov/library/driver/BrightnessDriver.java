package com.torbetia.alexandrov.library.driver;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.torbetia.alexandrov.library.manager.BrightnessManager;

/**
 * Turns a vertical swipe into brightness: up brightens, down darkens. A move counts as a swipe
 * once it passes the touch slop more vertically than horizontally, so page-turn swipes leave the
 * brightness alone.
 */
public class BrightnessDriver {

    private BrightnessManager m_brightnessManager;
    private int m_touchSlop;
    /**
     * Brightness units per pixel of swipe.
     */
    private float m_coeff = 1.0f;
    private float m_startX;
    private float m_startY;
    private int m_startBrightness;
    private boolean m_swiping = false;

    public BrightnessDriver(Context context, BrightnessManager brightnessManager) {
        m_brightnessManager = brightnessManager;
        m_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCoeff(float coeff) {
        m_coeff = coeff;
    }

    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_startX = event.getX();
                m_startY = event.getY();
                m_swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - m_startX);
                float dy = Math.abs(event.getY() - m_startY);
                if (!m_swiping && dy > m_touchSlop && dy > dx) {
                    // The swipe starts here, so the slop itself changes nothing.
                    m_swiping = true;
                    m_startY = event.getY();
                    m_startBrightness = m_brightnessManager.getBrightness();
                }
                if (m_swiping)
                    m_brightnessManager.setBrightness(m_startBrightness + Math.round((m_startY - event.getY()) * m_coeff));
                break;
        }
    }
}
