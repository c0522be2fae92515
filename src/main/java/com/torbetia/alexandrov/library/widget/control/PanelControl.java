/*
 * Collapsible section that hosts other controls: it inflates control_panel, fills ll_panel from
 * the panelLayoutId attribute and shows or hides that panel on each click. refresh and update pass
 * through to every Control placed directly in the panel. Refreshing the section therefore reloads
 * each child's setting and then pushes the section's color down to the children.
 */
package com.torbetia.alexandrov.library.widget.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.torbetia.alexandrov.library.R;

public class PanelControl extends SingleControl {

    LinearLayout llPanel;

    public PanelControl(Context context) {
        super(context);
    }

    public PanelControl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PanelControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PanelControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        // ll_panel comes from control_panel, which inflateView has already put in place during
        // super.init.
        llPanel = findViewById(R.id.ll_panel);

        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.PanelControl, 0, 0);
            int layoutId = attributes.getResourceId(R.styleable.PanelControl_panelLayoutId, 0);
            attributes.recycle();

            // Inflated only when attributes give a panel layout.
            if (layoutId != 0)
                inflate(context, layoutId, llPanel);
        }

    }

    public void refresh() {
        // The children reload their settings first; super.refresh then runs update, which recolors
        // them with m_foreColor.
        enumerateControls(new IControlEnumerator() {

            @Override
            public void enumerate(Control control) {
                control.refresh();
            }

        });
        super.refresh();
    }

    @Override
    protected void update() {
        super.update();
        enumerateControls(new IControlEnumerator() {

            @Override
            public void enumerate(Control control) {
                // Replaces any color the child read from its own attributes with the panel's
                // color.
                control.setForeColor(m_foreColor);
            }

        });

    }

    @Override
    protected View inflateView(Context context, AttributeSet attrs) {
        return inflate(context, R.layout.control_panel, this);
    }

    @Override
    protected void onClick() {
        // A hidden panel opens and a shown one closes.
        if (isCollapsed()) {
            expand();
        } else {
            collapse();
        }
    }

    /**
     * True when the panel is not visible.
     */
    private boolean isCollapsed() {
        return llPanel.getVisibility() != VISIBLE;
    }

    private void expand() {
        llPanel.setVisibility(VISIBLE);
        // The arrow points down while the panel is open and right while it is closed, using the
        // same icons as the combo box.
        setImage(R.drawable.ic_keyboard_arrow_down_white_36dp);
    }

    private void collapse() {
        llPanel.setVisibility(GONE);
        setImage(R.drawable.ic_keyboard_arrow_right_white_36dp);
    }

    protected void enumerateControls(IControlEnumerator enumerator) {
        // Only direct children of ll_panel that are Control instances are visited; controls nested
        // inside plain layouts within the panel are skipped.
        int childCount = llPanel.getChildCount();
        for (int cnt = 0; cnt < childCount; ++cnt) {
            View view = llPanel.getChildAt(cnt);
            if (view instanceof Control) {
                enumerator.enumerate((Control) view);
            }
        }
    }

    /**
     * Callback that runs once for each child control found by enumerateControls.
     */
    interface IControlEnumerator {
        void enumerate(Control control);
    }

}
