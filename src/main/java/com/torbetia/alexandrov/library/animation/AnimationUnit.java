/*
 * Wraps a view Animation as one step of a sequence. start plays the animation on the sequence's
 * view, and the animation's own start and end callbacks are passed on to the sequence, which then
 * moves to the next unit.
 */
package com.torbetia.alexandrov.library.animation;

import android.support.annotation.NonNull;
import android.view.animation.Animation;

class AnimationUnit extends Unit implements Animation.AnimationListener
{
    /**
     * The animation.
     */
    private Animation m_animation;

    /**
     * Constructor.
     */
    AnimationUnit(  @NonNull AnimationSequence sequence,
                    @NonNull Animation animation)
    {
        super(sequence);

        m_animation = animation;

        m_animation.setFillBefore(false);
        m_animation.setFillEnabled(true);
        // Fill-after keeps the final transformation on the view once the animation stops, so the
        // next unit begins from where this one left off.
        m_animation.setFillAfter(true);
        m_animation.setAnimationListener(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        m_sequence.onUnitStarted(this);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        m_sequence.onUnitEnded(this);
    }

    @Override
    public void onAnimationRepeat(Animation animation)  {  }

    @Override
    protected void start() {
        getView().startAnimation(m_animation);
    }

    @Override
    protected void cancel() {
        m_animation.cancel();
    }
}
