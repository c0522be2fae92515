/*
 * Base of every sequence step. Subclasses implement start and cancel and report progress through
 * onUnitStarted and onUnitEnded, which pass this unit to the owning sequence. getView returns the
 * one view shared by all units of that sequence.
 */
package com.torbetia.alexandrov.library.animation;

import android.support.annotation.NonNull;
import android.view.View;

public abstract class Unit
{
    protected AnimationSequence m_sequence = null;


    /**
     * Constructor.
     */
    protected Unit(@NonNull AnimationSequence sequence)
    {
        m_sequence = sequence;
    }

    protected void onUnitStarted()
    {
        m_sequence.onUnitStarted(this);
    }

    protected void onUnitEnded()
    {
        m_sequence.onUnitEnded(this);
    }


    protected abstract void start();

    protected abstract void cancel();

    protected View getView()
    {
        return m_sequence.m_view;
    }
}
