package com.torbetia.alexandrov.library.animation.animator;

import android.animation.Animator;
import android.support.annotation.NonNull;
import android.view.View;

import com.torbetia.alexandrov.library.animation.AnimationSequence;

/**
 * Alpha property animator unit. Complements alternative {@link android.view.ViewPropertyAnimator}.
 */
public class AlphaPropertyAnimatorUnit extends PropertyAnimatorUnit
{
	private float m_from;
	private float m_to;

	/**
	 * Constructor
	 *
	 * @param sequence Instance of {@link AnimationSequence} that declares the current unit
	 * @param duration Duration of animation
	 * @param from     Start alpha value
	 * @param to       End alpha value
	 */
	public AlphaPropertyAnimatorUnit(@NonNull AnimationSequence sequence, long duration, float from, float to)
	{
		super(sequence, duration);
		m_from = from;
		m_to   = to;
	}

	@Override
	public void onAnimationEnd(Animator animation)
	{
		// Float.MIN_VALUE is the smallest positive float, so this holds only when the target alpha
		// is zero or negative; the view is then hidden once faded out.
		if (m_to < Float.MIN_VALUE)
		{
			getView().setVisibility(View.INVISIBLE);
		}
		super.onAnimationEnd(animation);
	}

	@Override
	protected void start()
	{
		// Holds for any start alpha of zero or more; the view gets its start alpha and is made
		// visible before the fade begins, so a fade-in from 0 shows up.
		if (m_from > -Float.MIN_VALUE)
		{
			getView().setAlpha(m_from);
			getView().setVisibility(View.VISIBLE);
		}
		super.start();
	}

	@Override
	void createAnimator()
	{
		super.createAnimator();
		// Called after super.createAnimator() so m_animator already exists and carries the
		// listener, duration and interpolator.
		m_animator.alpha(m_to);
	}
}
