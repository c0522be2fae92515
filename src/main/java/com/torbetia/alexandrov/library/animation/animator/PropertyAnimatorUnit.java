package com.torbetia.alexandrov.library.animation.animator;

import android.animation.Animator;
import android.support.annotation.NonNull;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.torbetia.alexandrov.library.animation.AnimationSequence;
import com.torbetia.alexandrov.library.animation.Unit;

/**
 * Property animator unit. With the help of this object view properties should be animated.
 * {PropertyAnimatorUnit} is a base class for all property animations. Consist of two main
 * parts: duration and {@link Interpolator}.
 */
public class PropertyAnimatorUnit extends Unit implements Animator.AnimatorListener
{
	/**
	 * Created anew on each start(); stays null until the first start(), so cancel() before that
	 * does nothing.
	 */
	ViewPropertyAnimator m_animator     = null;
	long                 m_duration     = 0L;
	Interpolator         m_interpolator = new LinearInterpolator();

	/**
	 * Constructor
	 *
	 * @param sequence Instance of {@link AnimationSequence} that declares the current unit
	 * @param duration Duration of animation
	 */
	public PropertyAnimatorUnit(@NonNull AnimationSequence sequence, long duration)
	{
		super(sequence);
		m_duration = duration;
	}

	@Override
	public void onAnimationStart(Animator animation)
	{
		// Forwards the animator lifecycle to the owning sequence; subclasses that override the end
		// callback must call super or the sequence never hears that the unit ended.
		onUnitStarted();
	}

	@Override
	public void onAnimationEnd(Animator animation)
	{
		onUnitEnded();
	}

	/**
	 * Cancel is not forwarded, so a cancelled unit reports neither end nor cancel to the sequence
	 * from here.
	 */
	@Override
	public void onAnimationCancel(Animator animation)
	{
	}

	@Override
	public void onAnimationRepeat(Animator animation)
	{
	}

	@Override
	protected void start()
	{
		// The animator is rebuilt on every start so the current view, duration and interpolator
		// are used.
		createAnimator();
		if (m_animator != null)
		{
			m_animator.start();
		}
	}

	@Override
	protected void cancel()
	{
		if (m_animator != null)
		{
			m_animator.cancel();
		}
	}

	/**
	 * Sets animation interpolator
	 *
	 * @param interpolator Animation pattern
	 */
	public void setInterpolator(@NonNull Interpolator interpolator)
	{
		// Takes effect only on the next start(), since the interpolator is applied when the
		// animator is built.
		m_interpolator = interpolator;
	}

	void createAnimator()
	{
		// The animator returned by animate() belongs to the view, so setting this unit as listener
		// replaces any listener set by an earlier unit on the same view.
		m_animator = getView().animate().setListener(this).setDuration(m_duration);
		m_animator.setInterpolator(m_interpolator);
	}
}
