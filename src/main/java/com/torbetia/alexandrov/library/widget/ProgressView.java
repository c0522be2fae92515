/*
 * Circular progress indicator made of a background ring, a track ring, a clockwise arc filled with
 * a sweep gradient, and a centred number drawn with a gradient fill and a stroked outline. The
 * constructors set up the color arrays and a 0-of-1 range, and init reads sizes and colors from
 * attributes. onMeasure calls drawInit, which computes the ring rectangles, text size and paints
 * from the measured size. onDraw only combines those prepared objects with the current value.
 * setValue and setMaxValue change the value and invalidate, so the geometry is not recomputed on
 * each update.
 */
package com.torbetia.alexandrov.library.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.manager.StyleManager;

public class ProgressView extends View {
    /**
     * Selects the centre text: no draws an empty string, Absolute draws the rounded value, and
     * Percent draws the floored percentage.
     */
    public enum ValueType {
        no(0),
        Absolute(1),
        Percent(2);

        private int m_id;

        private ValueType(int id) {
            m_id = id;
        }

        public int toInt() {
            return m_id;
        }

        /**
         * Returns null for an id that matches no constant.
         */
        public static ValueType fromInt(int id) {
            for (ValueType v : ValueType.values()) {
                if (v.m_id == id)
                    return v;
            }
            return null;
        }
    }

    private RectF m_rectBack = new RectF();
    private RectF m_rect = new RectF();
    private Paint m_paintBack = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint m_paintProgress = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint m_paintTextFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint m_paintTextStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PointF m_point = new PointF();
    private Rect m_textBounds = new Rect();

    private ValueType m_valueType = ValueType.no;
    private float m_textStroke;
    private int m_textStrokeColor;
    private float m_bar;
    private float m_barBack;
    private float m_barOffset;
    private int m_barBackColor;
    /**
     * Two stops of the sweep gradient: [0] at the top where the arc starts, and [1] toward its end
     * after turning clockwise.
     */
    private int[] m_barColors;
    /**
     * Filled in init with the end, start and end bar colors for the text gradient.
     */
    private int[] m_textColors;

    private float m_valueMax;
    private float m_value;

    public ProgressView(Context context) {
        super(context);

        // Arrays are allocated before init because init writes into them; without attributes all
        // colors remain 0.
        m_textColors = new int[3];
        m_barColors = new int[2];
        m_valueMax = 1;
        m_value = 0;

        init(context, null);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        m_textColors = new int[3];
        m_barColors = new int[2];
        m_valueMax = 1;
        m_value = 0;

        init(context, attrs);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        m_textColors = new int[3];
        m_barColors = new int[2];
        m_valueMax = 1;
        m_value = 0;

        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        m_textColors = new int[3];
        m_barColors = new int[2];
        m_valueMax = 1;
        m_value = 0;

        init(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        drawInit();
    }

    protected void init(Context context, @Nullable AttributeSet attrs) {
        if(attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs,
                    R.styleable.ProgressView, 0, 0);

            m_valueType = ValueType.fromInt(attributes.getInteger(R.styleable.ProgressView_valueType, ValueType.no.toInt()));
            m_textStroke = attributes.getDimension(R.styleable.ProgressView_textStroke, 0);
            m_bar = attributes.getDimension(R.styleable.ProgressView_bar, 0);
            m_barBack = attributes.getDimension(R.styleable.ProgressView_barBack, 0);
            m_barOffset = attributes.getDimension(R.styleable.ProgressView_barOffset, 0);

            m_textStrokeColor = attributes.getInteger(R.styleable.ProgressView_textStrokeColor,
                    ContextCompat.getColor(context, R.color.colorAccent));

            m_barBackColor = attributes.getInteger(R.styleable.ProgressView_barBackColor,
                    ContextCompat.getColor(context, R.color.colorAccent));

            m_barColors[0] = attributes.getInteger(R.styleable.ProgressView_barStartColor,
                    ContextCompat.getColor(context, R.color.colorAccent));

            m_barColors[1] = attributes.getInteger(R.styleable.ProgressView_barEndColor,
                    ContextCompat.getColor(context, R.color.colorAccent));

            // The text gradient reuses the bar colors, with the end color on both sides.
            m_textColors[0] = m_barColors[1];
            m_textColors[1] = m_barColors[0];
            m_textColors[2] = m_barColors[1];

            attributes.recycle();
        }
    }

    protected void drawInit() {
        int pl = getPaddingLeft();
        int pr = getPaddingRight();
        int pt = getPaddingTop();
        int pb = getPaddingBottom();
        // The radius is half the smaller content side, centred in the padded area. Example: 200 x
        // 300 with no padding gives dx 100, dy 150, radius 100 and centre (100, 150).
        int dx = (getMeasuredWidth() - pl - pr) / 2;
        int dy = (getMeasuredHeight() - pt - pb) / 2;
        float radius = dx < dy ? dx:dy;
        int x = dx + pl;
        int y = dy + pt;

        // Percent text is smaller to fit the extra digits and the percent sign: with radius 100 it
        // is about 55.6 px, against 150 px otherwise.
        float textSize = m_valueType == ValueType.Percent ? radius * 5 / 9 : radius * 3 / 2;

        // Strokes are centred on the oval, so pulling in by half the stroke width keeps the outer
        // ring inside the bounds. Example: barBack 20 gives radius 90, a ring spanning 80 to 100.
        radius -= m_barBack / 2;
        m_rectBack.set(x - radius, y - radius, x + radius, y + radius);

        // With bar 10 and offset 0 the radius becomes 85, so the 10 px progress stroke spans 80 to
        // 90 and lines up with the inner edge of the background ring. A positive m_barOffset moves
        // it outward.
        radius -= (m_barBack - m_bar) / 2 - m_barOffset;
        m_rect.set(x - radius, y - radius, x + radius, y + radius);

        m_point.set(x, y);

        Shader shaderProgress = new SweepGradient(x, y, m_barColors, null);
        Matrix sweepMatrixProgress = new Matrix();
        // Rotating the sweep by 270 degrees puts its starting color at 12 o'clock, matching the
        // arc's start angle in onDraw.
        sweepMatrixProgress.preRotate(270f, x, y);
        shaderProgress.setLocalMatrix(sweepMatrixProgress);

        // Moves to the inner edge of the progress stroke (80 in the example), so the text gradient
        // spans the inner diameter; the offset added earlier is subtracted again here.
        radius -= m_bar / 2 + m_barOffset;
        Shader shaderText = new LinearGradient(x - radius, y, x + radius, y, m_textColors, null, Shader.TileMode.REPEAT);
        Matrix matrixText = new Matrix();
        matrixText.preRotate(150f, x, y);
        shaderText.setLocalMatrix(matrixText);

        m_paintBack.setStyle(Paint.Style.STROKE);
        m_paintBack.setStrokeWidth(m_barBack);
        m_paintBack.setColor(m_barBackColor);

        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeWidth(m_bar);
        m_paint.setColor(m_textStrokeColor);

        m_paintProgress.setShader(shaderProgress);
        m_paintProgress.setStyle(Paint.Style.STROKE);
        m_paintProgress.setStrokeWidth(m_bar);

        Typeface tf = Typeface.create(StyleManager.getInstance(getContext()).getTypeface(StyleManager.FONT_ID_BOOK_PROGRESS), Typeface.BOLD);

        m_paintTextFill.setShader(shaderText);
        m_paintTextFill.setStyle(Paint.Style.FILL);
        m_paintTextFill.setTextSize(textSize);
        m_paintTextFill.setTextAlign(Paint.Align.CENTER);
        m_paintTextFill.setTypeface(tf);

        m_paintTextStroke.setColor(m_textStrokeColor);
        m_paintTextStroke.setStyle(Paint.Style.STROKE);
        m_paintTextStroke.setStrokeWidth(m_textStroke);
        m_paintTextStroke.setTextSize(textSize);
        m_paintTextStroke.setTextAlign(Paint.Align.CENTER);
        m_paintTextStroke.setTypeface(tf);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Fraction of the range to draw. Example: value 30 and max 120 give 0.25, a 90-degree arc
        // and the text "25%".
        float value = m_value / m_valueMax;

        canvas.drawOval(m_rectBack, m_paintBack);
        // Full track under the progress arc, drawn in the text stroke color at the bar width.
        canvas.drawOval(m_rect, m_paint);

        canvas.drawArc(m_rect, 270, (float) Math.floor(360 * value), false, m_paintProgress);

        String text = "";
        switch (m_valueType) {
            case Absolute:
                text = String.format("%d", Math.round(m_value));
                break;
            case Percent:
                text = String.format("%d%%", (int) Math.floor(100 * value));
                break;
        }

        // Bounds come from the stroke paint, which shares its size and typeface with the fill
        // paint. Subtracting their vertical centre from the centre y centres the glyphs rather
        // than the baseline.
        m_paintTextStroke.getTextBounds(text, 0, text.length(), m_textBounds);

        canvas.drawText(text, m_point.x, m_point.y - m_textBounds.exactCenterY(), m_paintTextFill);
        // The stroke is drawn after the fill so that the outline sits on top.
        canvas.drawText(text, m_point.x, m_point.y - m_textBounds.exactCenterY(), m_paintTextStroke);
    }

    public void setMaxValue(float max) {
        m_valueMax = max;

        // Only the maximum clamps the value; setValue stores whatever it receives.
        if(m_value > m_valueMax)
            m_value = m_valueMax;

        // invalidate only triggers a redraw; the ring geometry and paints built in drawInit do not
        // depend on the value.
        invalidate();
    }

    public void setValue(float value) {
        m_value = value;

        invalidate();
    }
}
