package com.torbetia.alexandrov.library.animation.animator;

import android.support.annotation.NonNull;

import com.torbetia.alexandrov.library.animation.AnimationSequence;

/**
 * XY property animator unit. It is intended for item position changing. Moves item by the end of the animation.
 */
public class XYPropertyAnimatorUnit extends PropertyAnimatorUnit
{
	private int m_x;
	private int m_y;

	/**
	 * Constructor
	 *
	 * @param sequence Instance of {@link AnimationSequence} that declares the current unit
	 * @param duration Duration of animation
	 * @param x        Final X position of the item
	 * @param y        Final Y position of the item
	 */
	public XYPropertyAnimatorUnit(@NonNull AnimationSequence sequence, long duration, int x, int y)
	{
		super(sequence, duration);
		m_x = x;
		m_y = y;
	}

	@Override
	void createAnimator()
	{
		super.createAnimator();
		// Absolute screen-relative x and y of the view, set through the property animator; ints
		// are widened to float.
		m_animator.x(m_x).y(m_y);
	}
}
