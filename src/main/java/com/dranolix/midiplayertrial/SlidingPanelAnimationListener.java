/*
 * Hides its panel with View.GONE once the animation ends, removing it from layout; the start and
 * repeat callbacks do nothing.
 */
package com.dranolix.midiplayertrial;

import android.view.View;
import android.view.animation.Animation;

class SlidingPanelAnimationListener implements Animation.AnimationListener {
	final SlidingPanel panel;

	SlidingPanelAnimationListener(SlidingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		panel.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
