/*
 * Plays a scripted, animated tour of the reading screen over a themed page and its toolbars. After
 * the toolbar's first layout, initTutorial lays overlay rectangles and copies of four toolbar
 * buttons over the real views, then a delayed call starts the step machine in performNextStep.
 * Each step method records its Step in m_step, queues AnimationSequence objects in
 * m_animationSequences or view animations in m_animations, and starts them. When the last of them
 * ends, a listener calls performNextStep, which picks the next step from the one just finished.
 * The skip button jumps ahead, and back press sets the tutorial_read_shown setting and stops every
 * later step.
 */
package com.torbetia.alexandrov.library.fragments.read;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.animation.AnimationSequence;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;

import java.util.ArrayList;

/**
 * Builds its page background and real toolbars in onCreateView, as a normal read screen would,
 * then drives the tutorial overlay in flTutorial above them.
 */
public class TutorialReadFragment extends ReadFragment {
    /**
     * Bundle key under which m_text survives recreation, written in onSaveInstanceState and read
     * back in onCreateView.
     */
    private static final String ARG_TEXT = "text";

    /**
     * The -1 in these four fields means "not yet measured"; initHand fills each one only while it
     * is still negative, so later calls keep the first values.
     */
    private int m_handWidth = -1;
    private int m_handHeight = -1;
    private int m_handStartX = -1;
    private int m_handStartY = -1;

    /**
     * This is vPage's own LayoutParams object, filled in initTutorial with the page rectangle
     * between the two toolbars; initHand and every guide method read its margins and size as the
     * page's geometry, so it must be set before the first step runs.
     */
    private FrameLayout.LayoutParams m_layoutParamsPage;
    private PageFragment m_page;
    /**
     * Last non-null page text seen by getPageText, kept so the text can still be returned when the
     * parent yields null, including after recreation.
     */
    private String m_text = null;
    /**
     * Holds the step most recently started, not the next one; performNextStep maps it to the step
     * that follows.
     */
    private Step m_step = Step.start;
    /**
     * Set only by onBackPressed; once true, performNextStep does nothing, so no further step can
     * start.
     */
    private boolean m_canceled = false;
    /**
     * View animations started by guideButton; cleared at the start of each guideButton call and
     * emptied by cancelAnimation.
     */
    private ArrayList<Animation> m_animations = new ArrayList<>();
    /**
     * Attached only to guideButton's scale-and-move set, so only the button steps advance through
     * this listener.
     */
    private Animation.AnimationListener m_animListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) { }

        @Override
        public void onAnimationEnd(Animation animation) {
            // A button step advances only when no AnimationSequence is still pending, so a step
            // never starts while another step's sequences run.
            if (m_animationSequences.size() == 0)
                performNextStep();
        }

        @Override
        public void onAnimationRepeat(Animation animation) { }
    };
    /**
     * Sequences of the current step, all started together by startAnimation; the step counts as
     * finished when this list becomes empty.
     */
    private ArrayList<AnimationSequence> m_animationSequences = new ArrayList<>();
    /**
     * Each finished sequence removes itself, and the step advances only after the last one ends
     * without having been cancelled.
     */
    private AnimationSequence.IAnimationListener m_animationListener = new AnimationSequence.IAnimationListener() {
        @Override
        public void onAnimationStart(AnimationSequence animationSequence) { }

        @Override
        public void onAnimationEnd(AnimationSequence animationSequence) {
            // Removing first is what lets the size check below see zero when this is the final
            // sequence of the step.
            m_animationSequences.remove(animationSequence);
            // A cancelled sequence still leaves the list but never advances the step; this keeps
            // skip and cancelAnimation from starting a step twice.
            if (!animationSequence.isCancelled() && m_animationSequences.size() == 0)
                performNextStep();
        }
    };

    private FrameLayout flTutorial;
    private RelativeLayout rlToolbar;
    private RelativeLayout rlControls;
    private TextView tvTutorialHandText;
    private ImageView ivTutorialHand;
    private LinearLayout llTopToolbar;
    private LinearLayout llBottomToolbar;
    private View vTopToolbar;
    private View vPage;
    private View vBottomToolbar;
    private TextView tvTutorialToolbarText;

    private ImageView ivTutorialLighting;
    private ImageView ivTutorialContents;
    private ImageView ivTutorialSettings;
    private ImageView ivTutorialBookmark;

    private ImageView ivLighting;
    private ImageView ivBookmark;
    private ImageView ivContents;
    private ImageView ivSettings;

    private View vText;

    /**
     * Declared in the order performNextStep walks the steps, though the switch there, not the
     * ordinals, decides what follows each one.
     */
    protected enum Step {
        start,
        enter,
        FlipPagesSwipe,
        FlipPagesTap,
        ChangeBrightness,
        enterToolbar,
        Lighting,
        Bookmark,
        changeToolbar,
        Contents,
        Settings,
        exitToolbar,
        exit
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the cached page text so getPageText can still answer if the parent returns null
        // after recreation.
        if (savedInstanceState != null)
            m_text = savedInstanceState.getString(ARG_TEXT);

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_read_tutorial, container, false);

        m_page = (PageFragment) getChildFragmentManager().findFragmentById(R.id.fl_fragment);

        // Same view as the child fragment container; it receives the theme background here.
        vText = rootView.findViewById(R.id.fl_fragment);

        LibrarySettingsManager settingsManager = getLibrarySettingsManager();

        int themeIndex;
        // The lighting theme selects which of the two stored theme indexes is used; any value
        // other than Day falls through to the night setting.
        LightingTheme lightingTheme = LightingTheme.fromInt((Integer) settingsManager.get("lighting_theme"));
        if (lightingTheme == LightingTheme.Day)
            themeIndex = settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_THEME_DAY);  // Current theme Day
        else
            themeIndex = settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_THEME_NIGHT);  // Current theme Night
        // Only the DayWallpaper theme uses a drawable; every other theme takes a plain color from
        // readPageBack at position themeIndex, which must lie inside that array.
        ReadTheme readTheme = ReadTheme.fromInt(themeIndex);
        if (readTheme == ReadTheme.DayWallpaper)
            vText.setBackgroundResource(R.drawable.theme_wallpaper);
        else {
            int[] colors = getResources().getIntArray(R.array.readPageBack);
            vText.setBackgroundColor(colors[themeIndex]);
        }

        flTutorial = rootView.findViewById(R.id.fl_tutorial);

        rlToolbar = rootView.findViewById(R.id.rl_toolbar);

        // Tutorial positions depend on the toolbar layout, so wait for it once
        rlToolbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                rlToolbar.removeOnLayoutChangeListener(this);
                initTutorial();
            }
        });
        // The real toolbar is shown now only when the reader normally keeps it visible; otherwise
        // the ChangeBrightness step shows it later and the exitToolbar step hides it again.
        if (isToolbarVisible())
            rlToolbar.setVisibility(View.VISIBLE);

        // initTutorial, run later from the layout callback, reads llTopToolbar, llBottomToolbar
        // and the four real buttons that this call assigns, so it has to come before that callback
        // fires.
        initToolbars(rlToolbar);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        return false;
    }

    /**
     * Used both for the user's back press and, through the activity, for the close icon; in each
     * case the tour is marked as shown and stopped.
     */
    @Override
    public boolean onBackPressed() {
        LibrarySettingsManager settingsManager = getLibrarySettingsManager();
        // Recorded before stopping, so leaving mid-tour also counts as having seen it.
        settingsManager.set("tutorial_read_shown", true);

        // Setting the flag first also stops the delayed start in initTutorial from running a step
        // if back is pressed within its 100 ms delay.
        m_canceled = true;
        cancelAnimation();
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the cached text so onCreateView can restore it.
        outState.putString(ARG_TEXT, m_text);
    }

    @Override
    void onPageAttached(PageFragment page) {
        super.onPageAttached(page);
        // Every attached page is put at the reader's current position, so the tutorial shows the
        // page the reader was on.
        page.setPosition(getCurrentPosition());
    }

    @Override
    public String getPageText(int position) {
        // When the parent has text for this position, it replaces the cache; otherwise the last
        // known text, possibly null, is returned.
        CharSequence textChunk = super.getPageText(position);
        if (textChunk != null)
            m_text = textChunk.toString();
        return m_text;
    }

    /**
     * Fills the real toolbars with the book title, page count and current page, and colors them
     * from the current theme, the same way onCreateView colors the page.
     */
    private void initToolbars(RelativeLayout root) {
        llTopToolbar = root.findViewById(R.id.ll_top_toolbar);
        llBottomToolbar = root.findViewById(R.id.ll_bottom_toolbar);

        View vTopToolbarBorder = llTopToolbar.findViewById(R.id.v_border);
        View vBottomToolbarBorder = llBottomToolbar.findViewById(R.id.v_border);
        TextView tvTitle = llTopToolbar.findViewById(R.id.tv_title);
        tvTitle.setText(getBookInfo().title);
        ImageView ivClose = llTopToolbar.findViewById(R.id.iv_close);
        ivLighting = llTopToolbar.findViewById(R.id.iv_lighting);
        ivBookmark = llTopToolbar.findViewById(R.id.iv_bookmark);
        ivContents = llBottomToolbar.findViewById(R.id.iv_contents);
        ivSettings = llBottomToolbar.findViewById(R.id.iv_settings);

        SeekBar sbPagination = llBottomToolbar.findViewById(R.id.sb_pagination);
        // Progress starts at the current position and the maximum is the page count, so the tour
        // shows the reader's real place in the book.
        sbPagination.setMax(getPagesCount());
        sbPagination.setProgress(getCurrentPosition());

        TextView tvPages = llBottomToolbar.findViewById(R.id.tv_pages);
        // The pagination format receives the seek bar's progress and the page count, in that
        // order.
        String text = String.format(getResources().getString(R.string.pagination_text_format),
                sbPagination.getProgress(),
                getPagesCount());
        tvPages.setText(text);

        LibrarySettingsManager settingsManager = getLibrarySettingsManager();
        LightingTheme lightingTheme = LightingTheme.fromInt((Integer) settingsManager.get("lighting_theme"));
        // Only Day and Night are handled; any other lighting theme leaves the image the layout
        // already set.
        switch (lightingTheme) {
            case Day:
                ivLighting.setImageResource(R.drawable.ic_brightness_3_black_24px);
                break;
            case Night:
                ivLighting.setImageResource(R.drawable.ic_wb_sunny_white_24px);
                break;
        }

        int themeIndex;
        if (lightingTheme == LightingTheme.Day)
            themeIndex = settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_THEME_DAY);  // Current theme Day
        else
            themeIndex = settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_THEME_NIGHT);  // Current theme Night
        // Background and foreground colors come from parallel arrays at the same themeIndex, so
        // both arrays need an entry for every theme index.
        int[] colors = getResources().getIntArray(R.array.readToolbarBack);
        int backColor = colors[themeIndex];
        llTopToolbar.setBackgroundColor(backColor);
        llBottomToolbar.setBackgroundColor(backColor);

        int color = getResources().getIntArray(R.array.readToolbarFore)[themeIndex];
        vTopToolbarBorder.setBackgroundColor(color);
        vBottomToolbarBorder.setBackgroundColor(color);
        tvTitle.setTextColor(color);
        tvPages.setTextColor(color);
        // SRC_IN keeps each icon's shape but paints it entirely in the foreground color.
        ivClose.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ivLighting.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ivBookmark.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ivContents.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ivSettings.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Runs once, after the toolbar's first layout, when screen positions and sizes are valid; it
     * positions the overlay pieces over the real views, colors the button copies, and starts the
     * tour after a short delay.
     */
    private void initTutorial() {
        vTopToolbar = flTutorial.findViewById(R.id.v_toolbar_top);
        vPage = flTutorial.findViewById(R.id.v_page);
        vBottomToolbar = flTutorial.findViewById(R.id.v_toolbar_bottom);
        tvTutorialHandText = flTutorial.findViewById(R.id.tv_tutorial_hand_text);
        ivTutorialHand = flTutorial.findViewById(R.id.iv_tutorial_hand);
        rlControls = flTutorial.findViewById(R.id.rl_controls);
        Button btnSkip = flTutorial.findViewById(R.id.btn_skip);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skip();
            }
        });
        ImageView ivClose = flTutorial.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon goes through the activity's back handling, which ends in the same
                // stop as a user back press.
                m_activity.onBackPressed();
            }
        });

        tvTutorialToolbarText = flTutorial.findViewById(R.id.tv_tutorial_toolbar_text);
        ivTutorialLighting = flTutorial.findViewById(R.id.iv_tutorial_lighting);
        ivTutorialBookmark = flTutorial.findViewById(R.id.iv_tutorial_bookmark);
        ivTutorialContents = flTutorial.findViewById(R.id.iv_tutorial_contents);
        ivTutorialSettings = flTutorial.findViewById(R.id.iv_tutorial_settings);

        // Every overlay margin below is a screen position minus this origin, because margins are
        // measured inside flTutorial.
        int[] locationTutorial = new int[2];
        flTutorial.getLocationOnScreen(locationTutorial);

        // Kept in a field; the page rectangle is written into this object and read by later steps.
        m_layoutParamsPage = (FrameLayout.LayoutParams) vPage.getLayoutParams();

        int[] location = new int[2];
        llTopToolbar.getLocationOnScreen(location);
        FrameLayout.LayoutParams layoutParamsTopToolbar = (FrameLayout.LayoutParams) vTopToolbar.getLayoutParams();
        // Example: a toolbar at screen (0, 80) with flTutorial at (0, 24) gets margins (0, 56).
        layoutParamsTopToolbar.leftMargin = location[0] - locationTutorial[0];
        layoutParamsTopToolbar.topMargin = location[1] - locationTutorial[1];
        layoutParamsTopToolbar.width = llTopToolbar.getWidth();
        layoutParamsTopToolbar.height = llTopToolbar.getHeight();
        vTopToolbar.setLayoutParams(layoutParamsTopToolbar);

        // The page overlay starts where the top toolbar ends: with a top margin of 0 and a height
        // of 56, its top margin is 56.
        m_layoutParamsPage.leftMargin = layoutParamsTopToolbar.leftMargin;
        m_layoutParamsPage.topMargin = layoutParamsTopToolbar.topMargin + layoutParamsTopToolbar.height;

        llBottomToolbar.getLocationOnScreen(location);
        FrameLayout.LayoutParams layoutParamsBottomToolbar = (FrameLayout.LayoutParams) vBottomToolbar.getLayoutParams();
        layoutParamsBottomToolbar.leftMargin = location[0] - locationTutorial[0];
        layoutParamsBottomToolbar.topMargin = location[1] - locationTutorial[1];
        layoutParamsBottomToolbar.width = llBottomToolbar.getWidth();
        layoutParamsBottomToolbar.height = llBottomToolbar.getHeight();
        vBottomToolbar.setLayoutParams(layoutParamsBottomToolbar);

        // Page height runs from its top down to the bottom toolbar's top; for a page top of 56 and
        // a bottom toolbar top of 1000 it is 944.
        m_layoutParamsPage.width = layoutParamsBottomToolbar.width;
        m_layoutParamsPage.height = layoutParamsBottomToolbar.topMargin - m_layoutParamsPage.topMargin;
        vPage.setLayoutParams(m_layoutParamsPage);

        // Each button copy gets the real button's offset and size so it covers the real icon
        // exactly; guideButton later animates these copies.
        ivLighting.getLocationOnScreen(location);
        FrameLayout.LayoutParams layoutParamsIvLighting = (FrameLayout.LayoutParams) ivTutorialLighting.getLayoutParams();
        layoutParamsIvLighting.leftMargin = location[0] - locationTutorial[0];
        layoutParamsIvLighting.topMargin = location[1] - locationTutorial[1];
        layoutParamsIvLighting.width = ivLighting.getWidth();
        layoutParamsIvLighting.height = ivLighting.getHeight();
        ivTutorialLighting.setLayoutParams(layoutParamsIvLighting);

        ivBookmark.getLocationOnScreen(location);
        FrameLayout.LayoutParams layoutParamsIvBookmark = (FrameLayout.LayoutParams) ivTutorialBookmark.getLayoutParams();
        layoutParamsIvBookmark.leftMargin = location[0] - locationTutorial[0];
        layoutParamsIvBookmark.topMargin = location[1] - locationTutorial[1];
        layoutParamsIvBookmark.width = ivBookmark.getWidth();
        layoutParamsIvBookmark.height = ivBookmark.getHeight();
        ivTutorialBookmark.setLayoutParams(layoutParamsIvBookmark);

        ivContents.getLocationOnScreen(location);
        FrameLayout.LayoutParams layoutParamsIvContents = (FrameLayout.LayoutParams) ivTutorialContents.getLayoutParams();
        layoutParamsIvContents.leftMargin = location[0] - locationTutorial[0];
        layoutParamsIvContents.topMargin = location[1] - locationTutorial[1];
        layoutParamsIvContents.width = ivContents.getWidth();
        layoutParamsIvContents.height = ivContents.getHeight();
        ivTutorialContents.setLayoutParams(layoutParamsIvContents);

        ivSettings.getLocationOnScreen(location);
        FrameLayout.LayoutParams layoutParamsIvSettings = (FrameLayout.LayoutParams) ivTutorialSettings.getLayoutParams();
        layoutParamsIvSettings.leftMargin = location[0] - locationTutorial[0];
        layoutParamsIvSettings.topMargin = location[1] - locationTutorial[1];
        layoutParamsIvSettings.width = ivSettings.getWidth();
        layoutParamsIvSettings.height = ivSettings.getHeight();
        ivTutorialSettings.setLayoutParams(layoutParamsIvSettings);

        LibrarySettingsManager settingsManager = getLibrarySettingsManager();
        LightingTheme lightingTheme = LightingTheme.fromInt((Integer) settingsManager.get("lighting_theme"));
        switch (lightingTheme) {
            case Day:
                ivTutorialLighting.setImageResource(R.drawable.ic_brightness_3_black_24px);
                break;
            case Night:
                ivTutorialLighting.setImageResource(R.drawable.ic_wb_sunny_white_24px);
                break;
        }

        int themeIndex;
        if (lightingTheme == LightingTheme.Day)
            themeIndex = settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_THEME_DAY);  // Current theme Day
        else
            themeIndex = settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_THEME_NIGHT);  // Current theme Night
        int[] colors = getResources().getIntArray(R.array.readToolbarBack);
        int backColor = colors[themeIndex];

        int color = getResources().getIntArray(R.array.readToolbarFore)[themeIndex];
        ivTutorialLighting.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // The toolbar background behind each tinted copy makes it look like the real button it
        // covers.
        ivTutorialLighting.setBackgroundColor(backColor);
        ivTutorialBookmark.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ivTutorialBookmark.setBackgroundColor(backColor);
        ivTutorialContents.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ivTutorialContents.setBackgroundColor(backColor);
        ivTutorialSettings.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ivTutorialSettings.setBackgroundColor(backColor);

        // The 100 ms delay is followed by clearing the overlay's background, placing the hand, and
        // running the first step, start, which calls enterTutorial.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                m_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the background leaves only the overlay pieces over the real
                        // screen.
                        flTutorial.setBackgroundColor(Color.TRANSPARENT);
                        initHand();
                        performNextStep();
                    }
                });
            }
        }, 100);
    }

    /**
     * Measures the hand once, puts it at its start point, and sets its pivot; it must run after
     * m_layoutParamsPage holds the page rectangle.
     */
    private void initHand() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ivTutorialHand.getLayoutParams();

        if (m_handWidth < 0)
            m_handWidth = ivTutorialHand.getWidth();
        if (m_handHeight < 0)
            m_handHeight = ivTutorialHand.getHeight();
        // Centers the hand across the page width: for a width of 1080 and a hand 120 wide, the
        // start x is 480.
        if (m_handStartX < 0)
            m_handStartX = (m_layoutParamsPage.width - ivTutorialHand.getWidth()) / 2;
        // Two thirds of the way down the page: for a top of 56 and a height of 944, the start y is
        // 56 + 629 = 685, using integer division.
        if (m_handStartY < 0)
            m_handStartY = m_layoutParamsPage.topMargin + m_layoutParamsPage.height * 2 / 3;

        layoutParams.topMargin = m_handStartY;
        layoutParams.leftMargin = m_handStartX;
        layoutParams.width = m_handWidth;
        layoutParams.height = m_handHeight;
        ivTutorialHand.setLayoutParams(layoutParams);

        // With the pivot at the center, the ScaleBy steps in the guides shrink and grow the hand
        // around its middle.
        ivTutorialHand.setPivotX(m_handWidth / 2);
        ivTutorialHand.setPivotY(m_handHeight / 2);
    }

    /**
     * Called after initTutorial's delay and by both listeners whenever a step's animations have
     * all ended; it maps the step just finished in m_step to the next step's method.
     */
    private void performNextStep() {
        // After a back press, every late callback reaches this point and stops.
        if (!m_canceled)
            switch (m_step) {
                case start:
                    enterTutorial();
                    break;

                case enter:
                    rlControls.setVisibility(View.VISIBLE);
                    guideFlipPagesSwipe();
                    break;

                case FlipPagesSwipe:
                    guideFlipPagesTap();
                    break;

                case FlipPagesTap:
                    guideChangeBrightness();
                    break;

                case ChangeBrightness:
                    // The toolbar steps need the real toolbar on screen, even for readers who keep
                    // it hidden.
                    if (!isToolbarVisible())
                        rlToolbar.setVisibility(View.VISIBLE);
                    enterToolbar();
                    break;

                case enterToolbar:
                    guideLighting();
                    break;

                case Lighting:
                    guideBookmark();
                    break;

                case Bookmark:
                    changeToolbar();
                    break;

                case changeToolbar:
                    guideContents();
                    break;

                case Contents:
                    guideSettings();
                    break;

                case Settings:
                    exitToolbar();
                    break;

                case exitToolbar:
                    // Shows the reader's own toolbar visibility again before the overlay fades
                    // away.
                    rlControls.setVisibility(View.INVISIBLE);
                    if (!isToolbarVisible())
                        rlToolbar.setVisibility(View.INVISIBLE);
                    exitTutorial();
                    break;

                case exit:
                    // The final step closes the tutorial through the activity's back handling.
                    m_activity.onBackPressed();
                    break;
            }
    }

    /**
     * In the three hand steps, it cuts the current animation short and lets the tour continue;
     * from any other step it ends the tour.
     */
    private void skip() {
        switch (m_step) {
            case FlipPagesSwipe:
            case FlipPagesTap:
            case ChangeBrightness:
                cancelAnimation();

                // These two short sequences keep m_step unchanged, so their end makes
                // performNextStep start the step that follows; for example, skipping
                // FlipPagesSwipe goes on to FlipPagesTap.
                AnimationSequence animationSequence = new AnimationSequence(tvTutorialHandText, m_animationListener);
                animationSequence.addPropertyAnimationAlpha(10, -1, 0);
                m_animationSequences.add(animationSequence);

                animationSequence = new AnimationSequence(ivTutorialHand, m_animationListener);
                animationSequence.addPropertyAnimationAlpha(10, -1, 0);
                // A 10 ms scale step to 1, 1 and the plain hand image undo a pressed pose that a
                // cancelled guide may have left.
                animationSequence.addPropertyAnimationScale(10, 1, 1);
                animationSequence.addImage(R.drawable.ic_hand);
                m_animationSequences.add(animationSequence);

                startAnimation();
                break;

            default:
                // Other steps stop their animations, whose cancelling advances nothing, then go
                // on from exitToolbar: the exit branch of performNextStep runs at once.
                cancelAnimation();
                m_step = Step.exitToolbar;
                performNextStep();
        }
    }

    /**
     * Fades in the three overlay rectangles over 1 s while the toolbar text fades in, stays for
     * 1.5 s, and fades out; the next step waits for the longest sequence, 3500 ms.
     */
    private void enterTutorial() {
        m_step = Step.enter;

        AnimationSequence animationSequence = new AnimationSequence(vTopToolbar, m_animationListener);
        animationSequence.addPropertyAnimationAlpha(1000, 0, 1);
        m_animationSequences.add(animationSequence);

        animationSequence = new AnimationSequence(vPage, m_animationListener);
        animationSequence.addPropertyAnimationAlpha(1000, 0, 1);
        m_animationSequences.add(animationSequence);

        animationSequence = new AnimationSequence(vBottomToolbar, m_animationListener);
        animationSequence.addPropertyAnimationAlpha(1000, 0, 1);
        m_animationSequences.add(animationSequence);

        // Only this sequence outlasts the one-second fades, so it alone sets when the swipe step
        // begins.
        animationSequence = new AnimationSequence(tvTutorialToolbarText, m_animationListener);
        animationSequence.addPropertyAnimationAlpha(1000, 0, 1);
        animationSequence.addPause(1500);
        animationSequence.addPropertyAnimationAlpha(1000, 1, 0);
        m_animationSequences.add(animationSequence);

        startAnimation();
    }

    /**
     * Clears the toolbar text and fades the whole overlay out over 1 s; its end leads to the exit
     * branch.
     */
    private void exitTutorial() {
        m_step = Step.exit;

        tvTutorialToolbarText.setText("");
        AnimationSequence tutorialSequence = new AnimationSequence(flTutorial, m_animationListener);
        tutorialSequence.addPropertyAnimationAlpha(1000, 1, 0);
        m_animationSequences.add(tutorialSequence);

        startAnimation();
    }

    /**
     * Fades the top overlay from 1 to 0 over the top toolbar's area while the emptied text view
     * fades in, ready for guideButton to fill it.
     */
    private void enterToolbar() {
        m_step = Step.enterToolbar;

        tvTutorialToolbarText.setText("");
        AnimationSequence animationSequence = new AnimationSequence(vTopToolbar, m_animationListener);
        animationSequence.addPropertyAnimationAlpha(1000, 1, 0);
        m_animationSequences.add(animationSequence);

        animationSequence = new AnimationSequence(tvTutorialToolbarText, m_animationListener);
        animationSequence.addPropertyAnimationAlpha(1000, 0, 1);
        m_animationSequences.add(animationSequence);

        startAnimation();
    }

    /**
     * Over 3 s, the top overlay fades back in, the controls slide to the center after 1 s, and the
     * bottom overlay fades out after 2 s, which uncovers the bottom buttons for the next two
     * steps.
     */
    private void changeToolbar() {
        m_step = Step.changeToolbar;

        tvTutorialToolbarText.setText("");
        AnimationSequence topSequence = new AnimationSequence(vTopToolbar, m_animationListener);
        topSequence.addPropertyAnimationAlpha(1000, 0, 1);
        m_animationSequences.add(topSequence);

        AnimationSequence bottomSequence = new AnimationSequence(vBottomToolbar, m_animationListener);
        bottomSequence.addPause(2000);
        bottomSequence.addPropertyAnimationAlpha(1000, 1, 0);
        m_animationSequences.add(bottomSequence);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rlControls.getLayoutParams();
        AnimationSequence controlsSequence = new AnimationSequence(rlControls, m_animationListener);
        controlsSequence.addPause(1000);
        // The x value centers the controls across the page: a width of 1080 and controls 400 wide
        // give 340. Its y value is the current top margin, so the controls keep their height.
        controlsSequence.addPropertyAnimationXY(1000, (m_layoutParamsPage.width - rlControls.getWidth()) / 2, layoutParams.topMargin);
        m_animationSequences.add(controlsSequence);

        startAnimation();
    }

    /**
     * Undoes changeToolbar's bottom fade and fades out the text, leaving both overlay rectangles
     * shown before the tour ends.
     */
    private void exitToolbar() {
        m_step = Step.exitToolbar;

        tvTutorialToolbarText.setText("");
        AnimationSequence bottomSequence = new AnimationSequence(vBottomToolbar, m_animationListener);
        bottomSequence.addPropertyAnimationAlpha(1000, 0, 1);
        m_animationSequences.add(bottomSequence);

        AnimationSequence textSequence = new AnimationSequence(tvTutorialToolbarText, m_animationListener);
        textSequence.addPropertyAnimationAlpha(1000, 1, 0);
        m_animationSequences.add(textSequence);

        startAnimation();
    }

    /**
     * Shows a hand that swipes from the left side of the page to the right side and then back,
     * with the text shown throughout.
     */
    private void guideFlipPagesSwipe() {
        m_step = Step.FlipPagesSwipe;

        // The hand stays inside the page: for a width of 1080 and a hand 120 wide, x1 is 60 and x2
        // is 900; y is the page's middle.
        int x1 = m_handWidth / 2;
        int x2 = m_layoutParamsPage.width - m_handWidth * 3 / 2;
        int y = m_layoutParamsPage.topMargin + m_layoutParamsPage.height/2;

        tvTutorialHandText.setText(R.string.tutorial_flip_pages_swipe);
        AnimationSequence textAnimationSequence = new AnimationSequence(tvTutorialHandText, m_animationListener);
        textAnimationSequence.addPropertyAnimationAlpha(1000, 0, 1);
        // The 9700 ms pause makes the text's 1000 + 9700 + 1000 ms equal the hand's timed steps,
        // 7100 + 4600 ms, so both sequences end at 11700 ms.
        textAnimationSequence.addPause(9700);
        textAnimationSequence.addPropertyAnimationAlpha(1000, 1, 0);
        m_animationSequences.add(textAnimationSequence);

        AnimationSequence animationSequence = new AnimationSequence(ivTutorialHand, m_animationListener);
        // The hand first returns to its start point, then fades in from 0 to 1.
        animationSequence.addPropertyAnimationXY(1500, m_handStartX, m_handStartY);
        animationSequence.addPropertyAnimationAlpha(1000, 0, 1);
        animationSequence.addPropertyAnimationXY(800, x1, y);
        // Shrinking by 0.2 together with the click image shows a press; the accelerated move that
        // follows is the swipe itself.
        animationSequence.addPropertyAnimationScaleBy(500, -0.2f, -0.2f);
        animationSequence.addImage(R.drawable.ic_hand_click);
        animationSequence.addPropertyAnimationXY(1000, x2, y).setInterpolator(new AccelerateInterpolator(4.0f));
        animationSequence.addImage(R.drawable.ic_hand);
        animationSequence.addPropertyAnimationScaleBy(500, 0.2f, 0.2f).setInterpolator(new DecelerateInterpolator(4.0f));
        animationSequence.addPropertyAnimationXY(800, m_handStartX, m_handStartY).setInterpolator(new LinearInterpolator());
        animationSequence.addPause(1000);

        // The second half repeats the press and drag in the other direction, from x2 to x1, then
        // fades the hand out.
        animationSequence.addPropertyAnimationXY(800, x2, y);
        animationSequence.addPropertyAnimationScaleBy(500, -0.2f, -0.2f);
        animationSequence.addImage(R.drawable.ic_hand_click);
        animationSequence.addPropertyAnimationXY(1000, x1, y).setInterpolator(new AccelerateInterpolator(4.0f));
        animationSequence.addImage(R.drawable.ic_hand);
        animationSequence.addPropertyAnimationScaleBy(500, 0.2f, 0.2f).setInterpolator(new DecelerateInterpolator(4.0f));
        animationSequence.addPropertyAnimationXY(800, m_handStartX, m_handStartY).setInterpolator(new LinearInterpolator());
        animationSequence.addPropertyAnimationAlpha(1000, 1, 0);
        m_animationSequences.add(animationSequence);

        startAnimation();
    }

    /**
     * Shows a hand that taps near the left edge of the page and then near the right edge, using
     * the same x1, x2 and y as the swipe step.
     */
    private void guideFlipPagesTap() {
        m_step = Step.FlipPagesTap;

        int x1 = m_handWidth / 2;
        int x2 = m_layoutParamsPage.width - m_handWidth * 3 / 2;
        int y = m_layoutParamsPage.topMargin + m_layoutParamsPage.height/2;

        tvTutorialHandText.setText(R.string.tutorial_flip_pages_tap);
        AnimationSequence textAnimationSequence = new AnimationSequence(tvTutorialHandText, m_animationListener);
        textAnimationSequence.addPropertyAnimationAlpha(1000, 0, 1);
        // 1000 + 8100 + 1000 ms of text match the hand's 6300 + 3800 ms, so both end at 10100 ms.
        textAnimationSequence.addPause(8100);
        textAnimationSequence.addPropertyAnimationAlpha(1000, 1, 0);
        m_animationSequences.add(textAnimationSequence);

        AnimationSequence animationSequence = new AnimationSequence(ivTutorialHand, m_animationListener);
        animationSequence.addPropertyAnimationXY(1500, m_handStartX, m_handStartY);
        animationSequence.addPropertyAnimationAlpha(1000, 0, 1);
        animationSequence.addPropertyAnimationXY(800, x1, y);
        // A tap is shown as a shrink, the click image held for 200 ms, then the plain image and a
        // grow back, with no move between them.
        animationSequence.addPropertyAnimationScaleBy(500, -0.2f, -0.2f).setInterpolator(new AccelerateInterpolator(4.0f));
        animationSequence.addImage(R.drawable.ic_hand_click);
        animationSequence.addPause(200);
        animationSequence.addImage(R.drawable.ic_hand);
        animationSequence.addPropertyAnimationScaleBy(500, 0.2f, 0.2f).setInterpolator(new DecelerateInterpolator(4.0f));
        animationSequence.addPropertyAnimationXY(800, m_handStartX, m_handStartY).setInterpolator(new LinearInterpolator());
        animationSequence.addPause(1000);

        animationSequence.addPropertyAnimationXY(800, x2, y);
        animationSequence.addPropertyAnimationScaleBy(500, -0.2f, -0.2f).setInterpolator(new AccelerateInterpolator(4.0f));
        animationSequence.addImage(R.drawable.ic_hand_click);
        animationSequence.addPause(200);
        animationSequence.addImage(R.drawable.ic_hand);
        animationSequence.addPropertyAnimationScaleBy(500, 0.2f, 0.2f).setInterpolator(new DecelerateInterpolator(4.0f));
        animationSequence.addPropertyAnimationXY(800, m_handStartX, m_handStartY).setInterpolator(new LinearInterpolator());
        animationSequence.addPropertyAnimationAlpha(1000, 1, 0);
        m_animationSequences.add(animationSequence);

        startAnimation();
    }

    /**
     * Shows a hand that drags vertically along the right part of the page, first upward and then
     * downward.
     */
    private void guideChangeBrightness() {
        m_step = Step.ChangeBrightness;

        // For a page 1080 wide and 944 high at top 56, with a hand 120 high: x is 720, yTop is
        // 116, and yBottom is 56 + 944 - 180 = 820.
        int x = m_layoutParamsPage.width * 2 / 3;
        int yTop = m_layoutParamsPage.topMargin + m_handHeight / 2;
        int yBottom = m_layoutParamsPage.topMargin + m_layoutParamsPage.height - (m_handHeight * 3 / 2);

        tvTutorialHandText.setText(R.string.tutorial_change_brightness);
        AnimationSequence textAnimationSequence = new AnimationSequence(tvTutorialHandText, m_animationListener);
        textAnimationSequence.addPropertyAnimationAlpha(1000, 0, 1);
        // 1000 + 10100 + 1000 ms of text match the hand's 7300 + 4800 ms, so both end at 12100 ms.
        textAnimationSequence.addPause(10100);
        textAnimationSequence.addPropertyAnimationAlpha(1000, 1, 0);
        m_animationSequences.add(textAnimationSequence);

        AnimationSequence animationSequence = new AnimationSequence(ivTutorialHand, m_animationListener);
        animationSequence.addPropertyAnimationXY(1500, m_handStartX, m_handStartY);
        animationSequence.addPropertyAnimationAlpha(1000, 0, 1);
        // The first drag goes from yBottom up to yTop, pressed all the way.
        animationSequence.addPropertyAnimationXY(800, x, yBottom);
        animationSequence.addPropertyAnimationScaleBy(500, -0.2f, -0.2f);
        animationSequence.addImage(R.drawable.ic_hand_click);
        animationSequence.addPropertyAnimationXY(1000, x, yTop);
        animationSequence.addImage(R.drawable.ic_hand);
        animationSequence.addPropertyAnimationScaleBy(500, 0.2f, 0.2f);
        animationSequence.addPropertyAnimationXY(1000, m_handStartX, m_handStartY);
        animationSequence.addPause(1000);

        // The second drag reverses it, from yTop down to yBottom.
        animationSequence.addPropertyAnimationXY(1000, x, yTop);
        animationSequence.addPropertyAnimationScaleBy(500, -0.2f, -0.2f);
        animationSequence.addImage(R.drawable.ic_hand_click);
        animationSequence.addPropertyAnimationXY(1000, x, yBottom);
        animationSequence.addImage(R.drawable.ic_hand);
        animationSequence.addPropertyAnimationScaleBy(500, 0.2f, 0.2f);
        animationSequence.addPropertyAnimationXY(800, m_handStartX, m_handStartY);
        animationSequence.addPropertyAnimationAlpha(1000, 1, 0);
        m_animationSequences.add(animationSequence);

        startAnimation();
    }

    /**
     * Each of these four methods records its step and then hands the work to guideButton.
     */
    private void guideLighting() {
        m_step = Step.Lighting;
        guideButton(ivTutorialLighting, R.string.tutorial_lighting);
    }

    private void guideBookmark() {
        m_step = Step.Bookmark;
        guideButton(ivTutorialBookmark, R.string.tutorial_bookmark);
    }

    private void guideContents() {
        m_step = Step.Contents;
        guideButton(ivTutorialContents, R.string.tutorial_contents);
    }

    private void guideSettings() {
        m_step = Step.Settings;
        guideButton(ivTutorialSettings, R.string.tutorial_settings);
    }

    /**
     * Enlarges the given button copy threefold, moves it next to the toolbar text and brings it
     * back over 4 s, while the text fades in and out; only the moving set carries the listener
     * that ends the step.
     */
    private void guideButton(ImageView view, @StringRes int stringId) {
        tvTutorialToolbarText.setText(stringId);

        // The previous button's animations have ended by now, so clearing only forgets them;
        // cancelAnimation then sees just this step's two animations.
        m_animations.clear();

        // All positions come from getLeft and getTop, so the button copy and the text are compared
        // in their parents' coordinates.
        int xTextLeft = tvTutorialToolbarText.getLeft();
        int yTextTop = tvTutorialToolbarText.getTop();
        int yTextBottom = tvTutorialToolbarText.getBottom();
        int widthText = tvTutorialToolbarText.getWidth();
        int xViewLeft = view.getLeft();
        int yViewTop = view.getTop();
        int widthView = view.getWidth();
        int heightView = view.getHeight();

        float scale = 3;
        // With a scale of 3, the enlarged button's half height is its height times 3 / 2: 48
        // pixels high gives 72, the gap between its center and the text edge.
        int yDelta = heightView * Math.round(scale) / 2;
        int xDest = xTextLeft + widthText / 2;
        // Move the enlarged button next to the text, above or below it
        int yDest = yViewTop < yTextTop ? yTextTop - yDelta : yTextBottom + yDelta;

        // The translation moves the button's center to (xDest, yDest): for a left of 900, a width
        // of 48 and an xDest of 540, dx is 540 - 924 = -384.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, xDest - (widthView / 2 + xViewLeft), 0, yDest - (heightView / 2 + yViewTop));
        // The pivot is the button's center in its own pixels, so the button grows in place while
        // the set moves it.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, scale, 1, scale, widthView / 2, heightView / 2);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(4000);
        animationSet.setFillAfter(false);
        // CycleInterpolator(0.5) follows sin(pi * t), so the button reaches full size and offset
        // at 2 s and is back in place at 4 s; with fill-after off, nothing stays changed.
        animationSet.setInterpolator(new CycleInterpolator(0.5f));
        // This end event advances the step only when no sequence is pending, as m_animListener
        // checks.
        animationSet.setAnimationListener(m_animListener);
        m_animations.add(animationSet);
        view.startAnimation(animationSet);

        // The text uses the same duration and curve, so it is most visible when the button is
        // largest; it has no listener, so it cannot advance the step on its own.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(4000);
        alphaAnimation.setFillAfter(false);
        alphaAnimation.setInterpolator(new CycleInterpolator(0.5f));
        m_animations.add(alphaAnimation);
        tvTutorialToolbarText.startAnimation(alphaAnimation);
    }

    /**
     * All sequences of a step run at the same time; each step method fills the list before calling
     * this.
     */
    private void startAnimation() {
        for (AnimationSequence animationSequence : m_animationSequences)
            animationSequence.start();
    }

    /**
     * Stops both kinds of animation and empties both lists, so nothing already running can start
     * another step.
     */
    private void cancelAnimation() {
        while (m_animations.size() > 0) {
            Animation animation = m_animations.get(0);
            // Without its listener, the cancelled animation's end starts no step.
            animation.setAnimationListener(null);
            animation.cancel();
            m_animations.remove(animation);
        }
        // The sequence listener ignores a cancelled sequence, and this loop removes each one in
        // case its end event does not.
        while (m_animationSequences.size() > 0) {
            AnimationSequence animationSequence = m_animationSequences.get(0);
            animationSequence.cancel();
            m_animationSequences.remove(animationSequence);
        }
    }
}
