/*
 * A plain holder for a text view's layout and font settings; BookViewParams keeps only its width,
 * height, font name and font size.
 */
package com.torbetia.alexandrov.library.model;

import android.text.TextPaint;

public class ViewParams {
    public int m_width = 0;
    public int m_height = 0;
    public int m_paddingLeft = 0;
    public int m_paddingTop = 0;
    public int m_paddingRight = 0;
    public int m_paddingBottom = 0;
    public String m_fontName = "";
    public float m_fontSize = 0;
    public float m_textSize = 0;
    public float m_lineSpacingMultiplier = 0;
    public float m_lineSpacingExtra = 0;
    public boolean m_includeFontPadding = false;
    public TextPaint m_textPaint = null;

    public ViewParams() {}

    /**
     * Copies every field, but m_textPaint is the same TextPaint object, not a new one, so changes
     * to it show through both. A null source leaves all defaults.
     */
    public ViewParams(ViewParams sourceViewParams) {
        if (sourceViewParams != null) {
            m_width = sourceViewParams.m_width;
            m_height = sourceViewParams.m_height;
            m_paddingLeft = sourceViewParams.m_paddingLeft;
            m_paddingTop = sourceViewParams.m_paddingTop;
            m_paddingRight = sourceViewParams.m_paddingRight;
            m_paddingBottom = sourceViewParams.m_paddingBottom;
            m_fontName = sourceViewParams.m_fontName;
            m_fontSize = sourceViewParams.m_fontSize;
            m_textSize = sourceViewParams.m_textSize;
            m_lineSpacingMultiplier = sourceViewParams.m_lineSpacingMultiplier;
            m_lineSpacingExtra = sourceViewParams.m_lineSpacingExtra;
            m_includeFontPadding = sourceViewParams.m_includeFontPadding;
            m_textPaint = sourceViewParams.m_textPaint;
        }
    }
}
