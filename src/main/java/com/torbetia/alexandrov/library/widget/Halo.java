/*
 * Draws a soft glowing border around its content using eight views from the halo layout: four
 * corner squares and four edge strips. init reads the thickness, the solid edge width and the
 * start and end colors from attributes, then sizes the views. Each onLayout calls createHalo,
 * which gives every view a gradient drawable. Each gradient keeps the start color for the first
 * m_edge pixels from the inner side and fades to the end color at the outer side. Corners use
 * radial gradients centred on their inner corner inside a rounded outer corner; strips use linear
 * gradients. Without attributes the thickness stays 0 and the views collapse.
 */
package com.torbetia.alexandrov.library.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.torbetia.alexandrov.library.R;

/**
 * Фон с ореолом
 */
public class Halo extends RelativeLayout {
    protected View vTopLeft;
    protected View vTop;
    protected View vTopRight;
    protected View vBottomLeft;
    protected View vBottom;
    protected View vBottomRight;
    protected View vLeft;
    protected View vRight;
    /**
     * Halo width in pixels; corner views are this size on both sides, and strips take it as their
     * cross size.
     */
    protected int m_thickness;
    protected int m_colorStart;
    protected int m_colorEnd;
    /**
     * Width of the solid part of the halo. init clamps it to at most m_thickness so that the
     * gradient offset stays within 0..1.
     */
    protected int m_edge;

    public Halo(Context context) {
        super(context);
        init(context, null);
    }

    public Halo(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Halo(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Halo(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    protected void init(Context context, @Nullable AttributeSet attrs) {
        inflate(context, R.layout.halo, this);

        this.vTopLeft = findViewById(R.id.v_halo_top_left);
        this.vTop = findViewById(R.id.v_halo_top);
        this.vTopRight = findViewById(R.id.v_halo_top_right);
        this.vBottomLeft = findViewById(R.id.v_halo_bottom_left);
        this.vBottom = findViewById(R.id.v_halo_bottom);
        this.vBottomRight = findViewById(R.id.v_halo_bottom_right);
        this.vLeft = findViewById(R.id.v_halo_left);
        this.vRight = findViewById(R.id.v_halo_right);

        if(attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs,
                    R.styleable.Halo, 0, 0);

            m_thickness = attributes.getDimensionPixelSize(R.styleable.Halo_thickness, 0);
            m_edge = attributes.getDimensionPixelSize(R.styleable.Halo_edge, 0);

            // Defaults when the attribute is missing: the light primary text color fading to
            // transparent.
            m_colorStart = attributes.getColor(R.styleable.Halo_startColor,
                    ContextCompat.getColor(context, android.R.color.primary_text_light));

            m_colorEnd = attributes.getColor(R.styleable.Halo_endColor,
                    ContextCompat.getColor(context, android.R.color.transparent));

            attributes.recycle();

            // Example: thickness 20 and edge 30 give an edge of 20, which makes the whole band
            // solid.
            if(m_edge > m_thickness)
                m_edge = m_thickness;
        }

        // Corners get both dimensions, the top and bottom strips only a height, and the left and
        // right strips only a width; the other dimension comes from the inflated layout.
        RelativeLayout.LayoutParams vtl = (RelativeLayout.LayoutParams) vTopLeft.getLayoutParams();
        vtl.width = m_thickness;
        vtl.height = m_thickness;
        vTopLeft.setLayoutParams(vtl);

        RelativeLayout.LayoutParams vtt = (RelativeLayout.LayoutParams) vTop.getLayoutParams();
        vtt.height = m_thickness;
        vTop.setLayoutParams(vtt);

        RelativeLayout.LayoutParams vtr = (RelativeLayout.LayoutParams) vTopRight.getLayoutParams();
        vtr.width = m_thickness;
        vtr.height = m_thickness;
        vTopRight.setLayoutParams(vtr);

        RelativeLayout.LayoutParams vbl = (RelativeLayout.LayoutParams) vBottomLeft.getLayoutParams();
        vbl.width = m_thickness;
        vbl.height = m_thickness;
        vBottomLeft.setLayoutParams(vbl);

        RelativeLayout.LayoutParams vbb = (RelativeLayout.LayoutParams) vBottom.getLayoutParams();
        vbb.height = m_thickness;
        vBottom.setLayoutParams(vbb);

        RelativeLayout.LayoutParams vbr = (RelativeLayout.LayoutParams) vBottomRight.getLayoutParams();
        vbr.width = m_thickness;
        vbr.height = m_thickness;
        vBottomRight.setLayoutParams(vbr);

        RelativeLayout.LayoutParams vl = (RelativeLayout.LayoutParams) vLeft.getLayoutParams();
        vl.width = m_thickness;
        vLeft.setLayoutParams(vl);

        RelativeLayout.LayoutParams vr = (RelativeLayout.LayoutParams) vRight.getLayoutParams();
        vr.width = m_thickness;
        vRight.setLayoutParams(vr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // createHalo runs after every layout pass and replaces all eight backgrounds with new
        // drawables each time.
        super.onLayout(changed, l, t, r, b);

        // With no thickness the views have collapsed, and a gradient of radius 0 can't be made.
        if (m_thickness > 0)
            createHalo();
    }

    private void createHalo() {

        // The start color is repeated so that the stops read solid from 0 to edge, then fade to
        // the end color at 1. Example: thickness 20 and edge 5 give offsets 0, 0.25 and 1, which
        // means 5 solid pixels followed by a 15-pixel fade.
        int[] gradientColors = new int[]{m_colorStart, m_colorStart, m_colorEnd};
        float edge = (float)m_edge / m_thickness;
        float[] offsets = new float[]{0, edge, 1};
        Shader shader;
        ShapeDrawable shapeDrawable;
        RoundRectShape round;
        RectShape rect;

        // top-left
        round = new RoundRectShape(new float[] {m_thickness, m_thickness, 0, 0, 0, 0, 0, 0}, null, null);
        // The radii array holds x/y pairs for the top-left, top-right, bottom-right and
        // bottom-left corners, so only the outer corner is rounded, with radius m_thickness. The
        // gradient is centred at (m_thickness, m_thickness), the inner corner, so the glow fades
        // outward toward the rounded edge.
        shapeDrawable = new ShapeDrawable(round);
        shader = new RadialGradient(
                m_thickness, m_thickness, m_thickness,
                gradientColors, offsets, Shader.TileMode.CLAMP);
        shapeDrawable.getPaint().setShader(shader);
        vTopLeft.setBackground(shapeDrawable);

        // top
        rect = new RectShape();
        shapeDrawable = new ShapeDrawable(rect);
        // Runs from y = m_thickness, the strip's inner side, up to y = 0. The solid part therefore
        // touches the content and fades upward.
        shader = new LinearGradient(
                0, m_thickness, 0, 0,
                gradientColors, offsets, Shader.TileMode.CLAMP);
        shapeDrawable.getPaint().setShader(shader);
        vTop.setBackground(shapeDrawable);

        // top-right
        round = new RoundRectShape(new float[] {0, 0, m_thickness, m_thickness, 0, 0, 0, 0}, null, null);
        shapeDrawable = new ShapeDrawable(round);
        // Centred on the inner point (0, m_thickness); only the top-right radius pair is set.
        shader = new RadialGradient(
                0, m_thickness, m_thickness,
                gradientColors, offsets, Shader.TileMode.CLAMP);
        shapeDrawable.getPaint().setShader(shader);
        vTopRight.setBackground(shapeDrawable);

        // bottom-left
        round = new RoundRectShape(new float[] {0, 0, 0, 0, 0, 0, m_thickness, m_thickness}, null, null);
        shapeDrawable = new ShapeDrawable(round);
        // Centred at (m_thickness, 0), the inner top-right point of this corner; only the
        // bottom-left radius pair is rounded.
        shader = new RadialGradient(
                m_thickness, 0, m_thickness,
                gradientColors, offsets, Shader.TileMode.CLAMP);
        shapeDrawable.getPaint().setShader(shader);
        vBottomLeft.setBackground(shapeDrawable);

        // bottom
        rect = new RectShape();
        shapeDrawable = new ShapeDrawable(rect);
        // Mirrors the top strip: it starts at y = 0 next to the content and fades downward.
        shader = new LinearGradient(
                0, 0, 0, m_thickness,
                gradientColors, offsets, Shader.TileMode.CLAMP);
        shapeDrawable.getPaint().setShader(shader);
        vBottom.setBackground(shapeDrawable);

        // bottom-right
        round = new RoundRectShape(new float[] {0, 0, 0, 0, m_thickness, m_thickness, 0, 0}, null, null);
        shapeDrawable = new ShapeDrawable(round);
        // Centred at the origin, which is the inner top-left point of this corner.
        shader = new RadialGradient(
                0, 0, m_thickness,
                gradientColors, offsets, Shader.TileMode.CLAMP);
        shapeDrawable.getPaint().setShader(shader);
        vBottomRight.setBackground(shapeDrawable);

        // left
        rect = new RectShape();
        shapeDrawable = new ShapeDrawable(rect);
        // Runs from x = m_thickness, the inner right side, to 0, fading leftward.
        shader = new LinearGradient(
                m_thickness, 0, 0, 0,
                gradientColors, offsets, Shader.TileMode.CLAMP);
        shapeDrawable.getPaint().setShader(shader);
        vLeft.setBackground(shapeDrawable);

        // right
        rect = new RectShape();
        shapeDrawable = new ShapeDrawable(rect);
        // Starts at x = 0 beside the content and fades rightward to m_thickness.
        shader = new LinearGradient(
                0, 0, m_thickness, 0,
                gradientColors, offsets, Shader.TileMode.CLAMP);
        shapeDrawable.getPaint().setShader(shader);
        vRight.setBackground(shapeDrawable);

    }

}
