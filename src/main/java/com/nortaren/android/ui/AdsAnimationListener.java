package com.nortaren.android.ui;

import android.view.animation.Animation;

/**
 * Listens to the "start quiz" panel's entry animation. The panel and its button are already
 * visible and clickable, so nothing happens on the animation's events.
 */
class AdsAnimationListener implements Animation.AnimationListener {
	final QuestionActivity activity;

	AdsAnimationListener(QuestionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
