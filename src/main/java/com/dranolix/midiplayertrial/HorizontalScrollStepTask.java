/*
 * Runs one frame of a slide that moves scrollOffsetX left by animationDistance pixels and posts
 * slidePrevRunnable again until the slide is done. The step grows by drawCount while it is at most
 * animationSlowLimit and under half the distance is covered, then shrinks to no less than 2, so
 * the slide eases in and out. redrawNeeded stays false while moving and becomes true when the
 * slide ends or is skipped.
 */
package com.dranolix.midiplayertrial;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

class HorizontalScrollStepTask implements Runnable {
	final Score score;

	HorizontalScrollStepTask(Score score) {
		this.score = score;
	}

	public void run() {
		Canvas c = null;
		if (score.currentNoteIndex < score.savedNoteIndex) {
			Score.redrawNeeded = true;
		} else if (Score.isAnimatingHorizontal) {
			Score.redrawNeeded = false;
			if (Score.animationStep <= score.animationSlowLimit
					&& score.animationElapsed <= score.animationDistance / 2)
				Score.animationStep += score.drawCount * 1;
			else {
				Score.animationStep -= score.drawCount * 1;
				if (Score.animationStep < 2)
					Score.animationStep = 2;
			}
			SurfaceHolder holder = score.getHolder();
			try {
				c = holder.lockCanvas(null);
				synchronized (holder) {
					// The last step moves only the remaining distance: with 90 of 100 covered and
					// a step of 15, it moves 10, so the slide never overshoots.
					if (score.animationElapsed + Score.animationStep > score.animationDistance) {
						score.scrollOffsetX -= score.animationDistance
								- score.animationElapsed;
					} else {
						score.scrollOffsetX -= Score.animationStep;
						score.animationElapsed += Score.animationStep;
					}
					score.self.onDraw(c);
				}
			} finally {
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}
			if (score.animationElapsed + Score.animationStep <= score.animationDistance) {
				score.uiHandler.postDelayed(score.slidePrevRunnable, 0L);
			} else {
				if (PlayMidi.interactionMode == 0) {
					score.redrawCurrentPage();
					score
							.scrollInSteps(0,
									score.scrollOffsetX);
				}
				Score.redrawNeeded = true;
			}
		} else {
			Score.redrawNeeded = true;
		}
	}

}
