package com.torbetia.alexandrov.library.animation.animator;

import android.support.annotation.NonNull;

import com.torbetia.alexandrov.library.animation.AnimationSequence;

/**
 * Scaling property animator unit. Complements alternative {@link android.view.ViewPropertyAnimator}.
 */
public class ScalePropertyAnimatorUnit extends PropertyAnimatorUnit
{
	private float m_scaleX;
	private float m_scaleY;

	/**
	 * Constructor
	 *
	 * @param sequence Instance of {@link AnimationSequence} that declares the current unit
	 * @param duration Duration of animation
	 * @param scaleX   Final X scale value
	 * @param scaleY   Final Y scale value
	 */
	public ScalePropertyAnimatorUnit(@NonNull AnimationSequence sequence, long duration, float scaleX, float scaleY)
	{
		super(sequence, duration);
		m_scaleX = scaleX;
		m_scaleY = scaleY;
	}

	@Override
	void createAnimator()
	{
		super.createAnimator();
		// Absolute target scale, unlike the ScaleBy unit; the start scale does not change the end
		// value.
		m_animator.scaleX(m_scaleX).scaleY(m_scaleY);
	}
}
