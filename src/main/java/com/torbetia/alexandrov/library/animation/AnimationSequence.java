/*
 * Plays a queue of units one after another on a single view. start runs only the head of m_units;
 * when that unit reports its end, onUnitEnded removes it and calls start again, so the list
 * empties from the front. Once it is empty, notifyEnd tells the listener. The listener's start
 * callback fires once per sequence, when the first unit starts. cancel stops and removes every
 * remaining unit, and m_cancelled keeps late end reports from starting anything. Units are
 * appended through the add methods before start; the property methods return the new unit so the
 * caller can set it up further.
 */
package com.torbetia.alexandrov.library.animation;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;

import com.torbetia.alexandrov.library.animation.animator.AlphaPropertyAnimatorUnit;
import com.torbetia.alexandrov.library.animation.animator.PropertyAnimatorUnit;
import com.torbetia.alexandrov.library.animation.animator.ScaleByPropertyAnimatorUnit;
import com.torbetia.alexandrov.library.animation.animator.ScalePropertyAnimatorUnit;
import com.torbetia.alexandrov.library.animation.animator.XYPropertyAnimatorUnit;

import java.util.ArrayList;
import java.util.List;

public class AnimationSequence
{
    public interface IAnimationListener
    {
        void onAnimationStart(AnimationSequence sequence);

        void onAnimationEnd(AnimationSequence sequence);
    }


    /**
     * The view.
     */
    View m_view = null;


    protected IAnimationListener m_listener = null;


    /**
     * Has this animation been started?
     */
    private boolean m_started = false;

    /**
     * Is this animation cancelled?
     */
    private boolean m_cancelled = false;


    /**
     * The animation units.
     */
    private List<Unit> m_units = new ArrayList<>();


    /**
     * Constructor.
     */
    public AnimationSequence(View view, IAnimationListener listener)
    {
        m_view = view;
        m_listener = listener;
    }


    /**
     * Adds animation.
     */
    public void addAnimation(@NonNull Animation animation)
    {
        // Units play in the order they are added.
        m_units.add(new AnimationUnit(this, animation));
    }

    /**
     * Adds a pause.
     */
    public void addPause(long duration)
    {
        m_units.add(new PauseUnit(this, duration));
    }

    /**
     * Adds an image.
     */
    public void addImage(@DrawableRes int resId)
    {
        m_units.add(new ImageUnit(this, resId));
    }

    /**
     * The unit is returned, already queued, so the caller can adjust it before start.
     */
    public PropertyAnimatorUnit addPropertyAnimationXY( long duration,
                                                        int x,
                                                        int y)
    {
        PropertyAnimatorUnit unit = new XYPropertyAnimatorUnit( this,
                                                                duration,
                                                                x,
                                                                y);
        m_units.add(unit);

        return unit;
    }

    public PropertyAnimatorUnit addPropertyAnimationScale(  long duration,
                                                            float scaleX,
                                                            float scaleY)
    {
        PropertyAnimatorUnit unit = new ScalePropertyAnimatorUnit(  this,
                                                                    duration,
                                                                    scaleX,
                                                                    scaleY);
        m_units.add(unit);

        return unit;
    }


    public PropertyAnimatorUnit addPropertyAnimationScaleBy(  long duration,
                                                            float xScaleBy,
                                                            float yScaleBy)
    {
        PropertyAnimatorUnit unit = new ScaleByPropertyAnimatorUnit(this,
                duration,
                xScaleBy,
                yScaleBy);
        m_units.add(unit);

        return unit;
    }

    public PropertyAnimatorUnit addPropertyAnimationAlpha(  long duration,
                                                            float fromAlpha,
                                                            float toAlpha)
    {
        PropertyAnimatorUnit unit = new AlphaPropertyAnimatorUnit(  this,
                                                                    duration,
                                                                    fromAlpha,
                                                                    toAlpha);
        m_units.add(unit);

        return unit;
    }


    /**
     * Is this animation cancelled?
     */
    public boolean isCancelled()
    {
        return m_cancelled;
    }


    /**
     * Starts the animation sequence.
     */
    public void start()
    {
        // Example: with three units, unit 0 plays first; when it ends it is removed and this
        // method runs unit 1, then unit 2; after that the size is 0 and the end is reported. An
        // empty sequence reports its end at once.
        if( m_units.size() > 0 )
        {
            if( m_view != null )
            {
                m_units.get(0).start();
            }
            else
            {
                // Without a view nothing can play, so every queued unit is dropped unstarted and
                // the end is reported directly.
                m_units.clear();
                notifyEnd();
            }
        }
        else
            notifyEnd();
    }

    /**
     * Cancel animation.
     */
    public void cancel()
    {
        // Set before any unit is cancelled, so an end report fired during unit.cancel() finds it
        // set and does not call start.
        m_cancelled = true;

        while( m_units.size() > 0 )
        {
            Unit unit = m_units.get(0);

            // If a unit's cancel fires its end callback, onUnitEnded has already removed it, and
            // the remove below then finds nothing.
            unit.cancel();

            m_units.remove(unit);
        }

        notifyEnd();
    }


    void onUnitStarted(Unit unit)
    {
        // m_started is never reset, so the start notice is sent only for the first unit of this
        // sequence.
        if( !m_started )
        {
            m_started = true;

            notifyStart();
        }
    }

    /**
     * The unit is removed before start() is called, otherwise the same unit would be restarted. A
     * unit that ends because the sequence is being cancelled starts nothing; cancel() ends it.
     */
    void onUnitEnded(Unit unit)
    {
        m_units.remove(unit);

        if( !m_cancelled )
            start();
    }


    private void notifyStart()
    {
        // The listener may be null; in that case start and end go unreported.
        if( m_listener != null )
        {
            m_listener.onAnimationStart(this);
        }
    }

    private void notifyEnd()
    {
        if( m_listener != null )
        {
            m_listener.onAnimationEnd(this);
        }
    }
}
