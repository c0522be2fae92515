/*
 * A TextView that, in Justify mode, places and draws every word itself so each wrapped line fills
 * the content width. layoutText breaks the text with a StaticLayout at the content width, splits
 * each line on spaces, spreads the spare width evenly between words, and stores each word with its
 * position; onDraw then draws just those words. The word list is rebuilt after each layout, each
 * text change and each switch to Justify. Other modes leave drawing to the TextView.
 */
package com.torbetia.alexandrov.library.widget.read;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import java.util.ArrayList;

public class ReadPageTextView extends AppCompatTextView {

    /**
     * A word to draw: x is its left edge and y is the baseline of its line, both in view
     * coordinates that include padding.
     */
    private class Word {
        int x;
        int y;
        String text;

        Word(int x, int y, String text) {
            this.x = x;
            this.y = y;
            this.text = text;
        }
    }

    private PageView.TextAlignment m_textAlignment = PageView.TextAlignment.Left;
    /**
     * Filled only by layoutText and read only by drawText.
     */
    private ArrayList<Word> m_words = new ArrayList<>();

    public ReadPageTextView(Context context) {
        super(context);
    }

    public ReadPageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadPageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (m_textAlignment == PageView.TextAlignment.Justify) {
            layoutText();
        }
    }

    /**
     * A new text of the same height may get no layout pass, so the words are rebuilt here too.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        if (m_textAlignment == PageView.TextAlignment.Justify) {
            layoutText();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (m_textAlignment == PageView.TextAlignment.Justify) {
            // The TextView's own drawing is skipped entirely, so only the stored words appear.
            drawText(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Also rebuilds the words when switching to Justify, since no layout pass or text change may
     * follow.
     */
    public void setAlignment(PageView.TextAlignment alignment) {
        m_textAlignment = alignment;
        if (m_textAlignment == PageView.TextAlignment.Justify) {
            layoutText();
        }
    }

    private void layoutText() {
        m_words.clear();

        TextPaint textPaint = getTextPaint();

        // Text
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        // Before the first layout the width is 0, and with padding this would go below 0.
        int widthPage = Math.max(0, getWidth() - paddingLeft - paddingRight);
        CharSequence text = getText();
        StaticLayout staticLayout = new StaticLayout(text, textPaint, widthPage, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());

        int lineCount = staticLayout.getLineCount();
        for (int lineCnt = 0; lineCnt < lineCount; lineCnt++) {
            int lineStart = staticLayout.getLineStart(lineCnt);
            int lineEnd = staticLayout.getLineEnd(lineCnt);
            // The line text comes from the same character offsets that StaticLayout used for
            // wrapping.
            String line = text.subSequence(lineStart, lineEnd).toString();

            // The line's baseline is the drawing y for every word on that line.
            int y = getPaddingTop() + staticLayout.getLineBaseline(lineCnt);
            // A line ending in a line break is stored whole at the left padding, with no spreading
            // of its words.
            if (line.endsWith("\n")) {

                m_words.add(new Word(paddingLeft, y, line));

            } else {

                // Words
                String[] words = line.split(" ");
                // String.split drops trailing empty strings, so a trailing space on a wrapped line
                // adds no word. Two spaces in a row do produce an empty word.
                int wordCount = words.length;
                int[] offsets = new int[wordCount];
                float widthWords = 0;
                for (int wordCnt = 0; wordCnt < wordCount; wordCnt++) {
                    // Each offset is the rounded total width of the words before it.
                    offsets[wordCnt] = Math.round(widthWords);
                    widthWords += textPaint.measureText(words[wordCnt]);
                }

                int widthSpace = 0;
                if (wordCount > 1) {
                    // Integer division spreads the spare width. For example, a 1000 px page with
                    // 850 px of words and 4 words gives (1000 - 850) / 3 = 50 px per gap. A
                    // remainder leaves the right edge short by less than wordCount - 1 px. A
                    // single word stays at the left.
                    widthSpace = (widthPage - Math.round(widthWords)) / (wordCount - 1);
                }
                for (int wordCnt = 0; wordCnt < wordCount; wordCnt++) {
                    offsets[wordCnt] += wordCnt * widthSpace + paddingLeft;
                }

                for (int cnt = 0; cnt < wordCount; cnt++) {
                    m_words.add(new Word(offsets[cnt], y, words[cnt]));
                }
            }
        }
    }

    private void drawText(Canvas canvas) {
        TextPaint textPaint = getTextPaint();

        for (Word word : m_words) {
            canvas.drawText(word.text, word.x, word.y, textPaint);
        }
    }

    /**
     * Adjusts and returns the view's own paint, so StaticLayout measuring and drawing use the same
     * settings. setFlags replaces all flags with anti-aliasing alone.
     */
    private TextPaint getTextPaint() {
        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTypeface(getTypeface());
        textPaint.setTextSize(getTextSize());
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        return textPaint;
    }
}
