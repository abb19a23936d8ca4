/*
 * Runs one frame of the page-turn slide that moves scrollOffsetX left toward -Page.staffHeight,
 * posting slideNextRunnable again until animationTarget pixels are covered. Each frame locks the
 * SurfaceHolder canvas, updates the offset under the holder's lock and draws through
 * score.self.onDraw. At the end it may advance to the next page, resets the offset and clears
 * layoutNeeded's hold and isAnimatingVertical, which stops further frames.
 */
package com.dranolix.midiplayertrial;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

class HorizontalScrollTask implements Runnable {
	final Score score;

	HorizontalScrollTask(Score score) {
		this.score = score;
	}

	public void run() {
		Canvas c = null;
		// If playback is now before savedNoteIndexAlt, the slide is cancelled without drawing.
		if (score.currentNoteIndex < score.savedNoteIndexAlt) {
			Score.layoutNeeded = true;
			Score.isAnimatingVertical = false;
		} else if (Score.isAnimatingVertical) {
			Score.layoutNeeded = false;
			// Accelerate while the step is at most animationSlowStep and under half the target is
			// covered, otherwise decelerate with a floor of 2; for example, a step of 10 with
			// drawCount 3 drops to 7, which is below 8, so it is halved.
			if (Score.animationStepVertical <= score.animationSlowStep
					&& score.animationElapsedVertical <= score.animationTarget / 2)
				Score.animationStepVertical += score.drawCount * 1;
			else {
				Score.animationStepVertical -= score.drawCount * 1;
				if (Score.animationStepVertical < 8)
					Score.animationStepVertical /= 2;
				if (Score.animationStepVertical < 2)
					Score.animationStepVertical = 2;
			}
			SurfaceHolder holder = score.getHolder();
			try {
				c = holder.lockCanvas(null);
				synchronized (holder) {
					if (score.animationElapsedVertical
							+ Score.animationStepVertical > score.animationTarget) {
						// Clamp so the offset never passes -Page.staffHeight, on the final partial
						// step as well.
						if (score.scrollOffsetX
								- (score.animationTarget - score.animationElapsedVertical) < -Page.staffHeight)
							score.scrollOffsetX = -Page.staffHeight;
						else
							score.scrollOffsetX -= score.animationTarget
									- score.animationElapsedVertical;
					} else {
						if (score.scrollOffsetX - Score.animationStepVertical < -Page.staffHeight)
							score.scrollOffsetX = -Page.staffHeight;
						else
							score.scrollOffsetX -= Score.animationStepVertical;
						score.animationElapsedVertical += Score.animationStepVertical;
					}
					score.self.onDraw(c);
				}
			} finally {
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}
			if (score.animationElapsedVertical + Score.animationStepVertical <= score.animationTarget) {
				score.uiHandler.postDelayed(score.slideNextRunnable, 0L);
			} else {
				// When paused, advance one page if there is one, reset the offset and stop
				// auto-advance; the println logs the target, the distance covered and the step.
				if (Score.paused) {
					if (score.currentPage + 1 < score.pages.size())
						score.setCurrentPage(score.currentPage + 1);
					score.setNeedsRedraw(true);
					score.scrollOffsetX = 0;
					System.out
							.println((new StringBuilder("ScrollWidth : "))
									.append(score.animationTarget)
									.append(" / scrollAmount : ")
									.append(score.animationElapsedVertical)
									.append(" / scrollStep : ")
									.append(Score.animationStepVertical)
									.toString());
					if (score.playbackThread != null)
						score.playbackThread.autoAdvance = false;
				} else if (score.autoScroll
						&& score.currentPage + 1 < score.pages.size()
						&& score.isInLoopEndPage(score.currentPage + 1)) {
					// The next page holds the loop end. For example, staffHeight 1000 gives a
					// limit of 700. If the loop-end note's startOffset minus staffHeight falls
					// below that, the page stays and only autoAdvance is cleared; otherwise the
					// page advances as in the default case.
					int maybeTopY = (int) Math
							.round((double) Page.staffHeight * 0.69999999999999996D);
					int loopEndOffset = ((PianoNote) score.noteList
							.get(Page.repeatEndMarker.noteIndex)).startOffset;
					if (loopEndOffset - Page.staffHeight < maybeTopY) {
						if (score.playbackThread != null)
							score.playbackThread.autoAdvance = false;
					} else {
						if (score.currentNoteIndex >= score.savedNoteIndexAlt
								&& score.currentPage + 1 < score.pages.size())
							score.setCurrentPage(score.currentPage + 1);
						score.setNeedsRedraw(true);
						score.scrollOffsetX = 0;
						if (score.playbackThread != null)
							score.playbackThread.autoAdvance = false;
					}
				} else {
					// Default case: advance only if playback has reached savedNoteIndexAlt and a
					// next page exists, then request a redraw and reset the offset.
					if (score.currentNoteIndex >= score.savedNoteIndexAlt
							&& score.currentPage + 1 < score.pages.size())
						score.setCurrentPage(score.currentPage + 1);
					score.setNeedsRedraw(true);
					score.scrollOffsetX = 0;
					if (score.playbackThread != null)
						score.playbackThread.autoAdvance = false;
				}
				// interactionMode 0 redraws through redrawCurrentPage; other modes draw one more
				// frame directly on a locked canvas.
				if (PlayMidi.interactionMode == 0) {
					score.redrawCurrentPage();
				} else {
					try {
						c = holder.lockCanvas(null);
						synchronized (holder) {
							score.self.onDraw(c);
						}
					} finally {
						if (c != null)
							holder.unlockCanvasAndPost(c);
					}
				}
				Score.layoutNeeded = true;
				Score.isAnimatingVertical = false;
			}
		} else {
			Score.layoutNeeded = true;
		}
	}
}
