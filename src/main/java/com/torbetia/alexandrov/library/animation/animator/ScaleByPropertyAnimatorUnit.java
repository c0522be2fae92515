package com.torbetia.alexandrov.library.animation.animator;

import android.support.annotation.NonNull;

import com.torbetia.alexandrov.library.animation.AnimationSequence;

/**
 * Scaling property animator unit. Complements alternative {@link android.view.ViewPropertyAnimator}.
 */
public class ScaleByPropertyAnimatorUnit extends PropertyAnimatorUnit
{
	private float m_scaleXBy;
	private float m_scaleYBy;

	/**
	 * Constructor
	 *
	 * @param sequence Instance of {@link AnimationSequence} that declares the current unit
	 * @param duration Duration of animation
	 * @param scaleXBy X scale change
	 * @param scaleYBy Y scale change
	 */
	public ScaleByPropertyAnimatorUnit(@NonNull AnimationSequence sequence, long duration, float scaleXBy, float scaleYBy)
	{
		super(sequence, duration);
		m_scaleXBy = scaleXBy;
		m_scaleYBy = scaleYBy;
	}

	@Override
	void createAnimator()
	{
		super.createAnimator();
		// Relative change: the amounts are added to the scale the view has when the animation
		// starts, e.g. 1.0 with 0.5 ends at 1.5.
		m_animator.scaleXBy(m_scaleXBy).scaleYBy(m_scaleYBy);
	}
}
