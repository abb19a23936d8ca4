/*
 * Layout that shows and hides itself by sliding vertically by its own height, adding a fade when
 * hiding. slideIn and slideOut act only when the current visibility calls for it, while toggle
 * always flips the expanded flag and animates toward the new state. Every hide animation carries
 * hideListener, which receives this panel.
 */
package com.dranolix.midiplayertrial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {

	/**
	 * Applied to the whole animation set, so the slide and the fade share it.
	 */
	private int animationDuration = 300; // default in ms
	/**
	 * Starts true, matching a panel that is initially shown.
	 */
	private boolean expanded = true;
	private Animation fadeAnimation = null;
	/**
	 * Field initialisers run before layout, when getHeight() is 0, so these two translate by zero
	 * pixels. slideIn(), slideOut() and toggle() build their animations from the current height.
	 */
	TranslateAnimation slideInAnimation = new TranslateAnimation(0, 0, getHeight(), 0);
	TranslateAnimation slideOutAnimation = new TranslateAnimation(0, 0, 0, getHeight());
	Interpolator interpolator = new AccelerateInterpolator(1.0f);
	
	/**
	 * Neither hide path changes visibility itself; this listener is their only hook at the end of
	 * the slide.
	 */
	Animation.AnimationListener hideListener = new SlidingPanelAnimationListener(this);

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Loaded once and reused in every hide animation.
		fadeAnimation = AnimationUtils.loadAnimation( context, R.anim.fade );
	}

	protected void slideIn() {
		// isShown is also false when an ancestor is hidden or the view is detached.
		if (!isShown()) { // only when not visible yet
			AnimationSet slideIn = new AnimationSet( true );
			// Made visible before animating, so the slide can be seen.
			this.setVisibility( View.VISIBLE );
			
			// Starts one panel height lower and moves up to rest, e.g. a 120-px panel begins 120
			// px below.
			slideInAnimation = new TranslateAnimation( 0, 0, getHeight(), 0 );
			slideIn.addAnimation( slideInAnimation );
			slideIn.setDuration( animationDuration );
			// The set is built with shared interpolation, so this interpolator drives every child.
			slideIn.setInterpolator( interpolator );
			startAnimation( slideIn );
			expanded = true;
		}
	}

	protected void slideOut() {
		if (isShown()) { // only when visible
			slideOutAnimation = new TranslateAnimation( 0, 0, 0, getHeight() );
			slideOutAnimation.setAnimationListener( hideListener );
			AnimationSet slideOut = new AnimationSet( true );
			// The fade and slide run together for the same duration.
			slideOut.addAnimation(fadeAnimation);
			slideOut.addAnimation( slideOutAnimation );
			slideOut.setDuration( animationDuration );
			slideOut.setInterpolator( interpolator );
			startAnimation( slideOut );
			expanded = false;
		}
	}

	// Toggle between expanded and collapsed with a slide animation
	public void toggle() {
		AnimationSet animation = new AnimationSet(true);
		TranslateAnimation moveAnimation;
		// Flips first, then animates toward the new state; unlike slideIn and slideOut there is no
		// visibility guard, so repeated calls simply alternate.
		expanded = !expanded;
		if (expanded) {
			setVisibility(View.VISIBLE);
			moveAnimation = new TranslateAnimation( 0, 0, getHeight(), 0 );
		} else {
			moveAnimation = new TranslateAnimation( 0, 0, 0, getHeight() );
			moveAnimation.setAnimationListener(hideListener);
			animation.addAnimation(fadeAnimation);
		}
		animation.addAnimation(moveAnimation);
		animation.setDuration(animationDuration);
		// A fresh interpolator with the same factor as the shared field.
		animation.setInterpolator(new AccelerateInterpolator(1.0f));
		startAnimation(animation);
	}

}
