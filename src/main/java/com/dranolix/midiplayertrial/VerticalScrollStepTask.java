/*
 * Vertical counterpart of HorizontalScrollStepTask. Each frame moves scrollOffsetY up by an eased
 * step and posts slideUpRunnable again while distance remains. At the end, in interactionMode 0,
 * it redraws and calls scrollInSteps(1, scrollOffsetY). It does not check isAnimatingHorizontal,
 * and its step never drops below 3.
 */
package com.dranolix.midiplayertrial;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

class VerticalScrollStepTask implements Runnable {
	final Score score;

	VerticalScrollStepTask(Score score) {
		this.score = score;
	}

	public void run() {
		Canvas c = null;
		if (score.currentNoteIndex < score.savedNoteIndex)
			Score.redrawNeeded = true;
		else {
			Score.redrawNeeded = false;
			if (Score.animationStep <= score.animationSlowLimit
					&& score.animationElapsed <= score.animationDistance / 2)
				Score.animationStep += score.drawCount * 1;
			else {
				Score.animationStep -= score.drawCount * 1;
				if (Score.animationStep < 3)
					Score.animationStep = 3;
			}
			SurfaceHolder holder = score.getHolder();
			try {
				c = holder.lockCanvas(null);
				synchronized (holder) {
					// The final step covers only what remains; for example, with 95 of 100 covered
					// and a step of 8, it moves 5.
					if (score.animationElapsed + Score.animationStep > score.animationDistance)
						score.scrollOffsetY -= score.animationDistance
								- score.animationElapsed;
					else {
						score.scrollOffsetY -= Score.animationStep;
						score.animationElapsed += Score.animationStep;
					}
					score.self.onDraw(c);
				}
			} finally {
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}
			if (score.animationElapsed + Score.animationStep <= score.animationDistance) {
				score.uiHandler.postDelayed(score.slideUpRunnable, 0L);
			} else {
				if (PlayMidi.interactionMode == 0) {
					score.redrawCurrentPage();
					score
							.scrollInSteps(1,
									score.scrollOffsetY);
				}
				Score.redrawNeeded = true;
			}
		}

	}

}
