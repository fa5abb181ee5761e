package com.lorretec.mobile.util;

import android.animation.Animator;

/**
 * Implement runOnEnd, which is called on onAnimationEnd but *not* on onAnimationCancel.
 */
public abstract class AnimationEndListener implements Animator.AnimatorListener {
	protected abstract void runOnEnd();

	@Override
	public void onAnimationCancel(Animator animation) {}

	/**
	 * Only this callback reaches runOnEnd; the cancel, repeat and start callbacks do nothing.
	 */
	@Override
	public void onAnimationEnd(Animator animation) {
		runOnEnd();
	}

	@Override
	public void onAnimationRepeat(Animator animation) {}

	@Override
	public void onAnimationStart(Animator animation) {}
}
