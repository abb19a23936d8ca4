package com.dranolix.midiplayertrial;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

@SuppressWarnings({ "unused", "null", "serial" })
public class ScoreRenderer {

	// These static fields are shared by every ScoreRenderer instance, so pendingNote and both mark
	// lists set through one renderer are seen by all of them.
	protected static Song song = null;
	// These copies are taken once, at class initialization; later changes to Metrics do not reach
	// them.
	protected static int staffSpacing = Metrics.lineSpacing;
	protected static int markWidth = Metrics.markSize * 2;
	protected static int restSpacing = Metrics.lineSpacing;
	// The result is truncated to int: markSize 10 gives 30 * 0.6 = 18.
	protected static int flagHeight = (int) (Metrics.markSize * 3 * 0.6);
	protected static double scale = 1.0;
	protected static Note2 pendingNote = null;
	protected static int count2 = 0;
	protected static ArrayList beamNotes = new ArrayList<>();
	protected static ArrayList annotations = new ArrayList<>();
	int noteIndex;
	int offsetX = 0;
	int offsetY = 0;
	protected double zoom = 1.0;
	protected double lastWidth = Screen.baseWidth;
	boolean dotted = false;
	protected int startTick;

	// Fills the gap before a note with rests; unDurative is the gap length in quarters
	private void drawNote(Note2 curNote, Note2 nextNote, int unDurative, int kOffset,
			final Canvas canvas, int j, int k, Paint paint) {
		// Only gaps of 1 to 12, 14 and 15 draw anything. A gap of 13, zero, a negative gap or one
		// above 15 matches no branch and draws nothing. pendingNote is read from the shared static
		// field.
		Paint.Style st;
		int x1, x2, x3;
		// Both are integer divisions, so any remainder is dropped: ticksPerWhole 1922 gives
		// quarter 480 and half 961.
		int quarter = Screen.ticksPerWhole()/4;
		int half = Screen.ticksPerWhole()/2;
		if (unDurative == 1) {
			// Every x follows the same rule: tick offset from startTick, times scale, divided by
			// lastWidth, times zoom, truncated toward zero, plus kOffset. With ticksPerWhole 1920
			// (quarter 480), index 2400, startTick 0, scale 1.0, lastWidth 1920 and zoom 2.0, the
			// result is (2400 - 480) / 1920 * 2 = 2.
			x1 = (int) ((curNote.index - 1 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
			if (nextNote.index < startTick) {
				// In either case the rest is drawn only while dotted is false.
				if (!dotted) drawRestIfShown(canvas, (j + x1 + 1), k, paint);
			}
			else if (!dotted) {
				drawRestIfShown(canvas, (j + x1 + 1), k, paint);
			}
		}
		else if (unDurative == 2) {
			x1 = (int) ((curNote.index - 2 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
			drawEighthRest(canvas, (j + x1 + 1), k, paint);
		} else if (unDurative == 3) {
			// This tests whether the note starts an even number of units after startTick. Java
			// division truncates toward zero and % keeps the dividend's sign, so a note one unit
			// before startTick gives -1 % 2 = -1 and takes the else branch.
			if ((curNote.index - startTick) / (quarter) % 2 == 0) {
				x1 = (int) ((curNote.index - 3 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				// The leading single-unit rest is skipped while pendingNote is set, or when the
				// next note's maxLength() is exactly one unit.
				if (pendingNote == null && nextNote.maxLength() != quarter) {
					drawRestIfShown(canvas, (j + x1 + 1), k, paint);
				}
				x1 = (int) ((curNote.index - 2 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawEighthRest(canvas, (j + x1 + 1), k, paint);
			}
			else {
				x1 = (int) ((curNote.index - 3 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawEighthRest(canvas, (j + x1 + 1), k, paint);
				x1 = (int) ((curNote.index - 1 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawRestIfShown(canvas, (j + x1 + 1), k, paint);
			}
		}
		else if (unDurative == 4)
		{
			// For tuplet starts, the offset counted in two-unit steps picks the split. A remainder
			// of 1 mod 3 draws two two-unit rests; any other value draws one four-unit rest.
			if (isTupletStart(curNote.index))
			{
				if ((curNote.index - startTick) / (quarter * 2) % 3 == 1)
				{
					x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawEighthRest(canvas, (j + x1 + 1), k, paint);
					x1 = (int) ((curNote.index - 2 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawEighthRest(canvas, (j + x1 + 1), k, paint);
				}
				else {
					x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					// Rests drawn with drawQuarterRest are shifted right by half a line spacing;
					// the other rest calls are shifted by 1 pixel.
					drawQuarterRest(canvas, (j + x1 + Metrics.lineSpacing/2), k, paint);
				}
			}
			else {
				x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawQuarterRest(canvas, (j + x1 + Metrics.lineSpacing/2), k, paint);
			}
		
		} else if (unDurative == 5) {
			if ((curNote.index - startTick) / (quarter) % 2 == 0) {
				x1 = (int) ((curNote.index - 5 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				if (pendingNote == null && nextNote.maxLength() != quarter) {
					drawRestIfShown(canvas, (j + x1 + 1), k, paint);
				}
				x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawQuarterRest(canvas, (j + x1 + Metrics.lineSpacing/2), k, paint);
			}
			else {
				x1 = (int) ((curNote.index - 5 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawQuarterRest(canvas, (j + x1 + Metrics.lineSpacing/2), k, paint);
				x1 = (int) ((curNote.index - 1 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawRestIfShown(canvas, (j + x1 + 1), k, paint);
			}
		} else if (unDurative == 6) {
			if ((curNote.index - startTick) / (quarter * 2) % 2 == 0) {
				x1 = (int) ((curNote.index - 6 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawEighthRest(canvas, (j + x1 + 1), k, paint);
				x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawQuarterRest(canvas, (j + x1 + Metrics.lineSpacing/2), k, paint);
			}
			else {
				if (isTupletStart(curNote.index) && (curNote.index - startTick) / (quarter * 2) % 3 == 2) {
					x1 = (int) ((curNote.index - 6 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawEighthRest(canvas, (j + x1 + 1), k, paint);
					x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawQuarterRest(canvas, (j + x1 + Metrics.lineSpacing/2), k, paint);
				}
				else {
				x1 = (int) ((curNote.index - 6 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawQuarterRest(canvas, (j + x1 + Metrics.lineSpacing/2), k, paint);
				}
				x1 = (int) ((curNote.index - 2 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawEighthRest(canvas, (j + x1 + 1), k, paint);
			}
		} else if (unDurative == 7) {
			if ((curNote.index - startTick) / (quarter) % 2 == 0) {
				x1 = (int) ((curNote.index - 7 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				if (pendingNote == null && nextNote.maxLength() != quarter) {
					drawRestIfShown(canvas, (j + x1 + 1), k, paint);
				}
				x1 = (int) ((curNote.index - 6 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawEighthRest(canvas, (j + x1 + 1), k, paint);
				x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawQuarterRest(canvas, (j + x1 + Metrics.lineSpacing/2), k, paint);
			}
			else {
				x1 = (int) ((curNote.index - 7 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawQuarterRest(canvas, (j + x1 + Metrics.lineSpacing/2), k, paint);
				x1 = (int) ((curNote.index - 3 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawEighthRest(canvas, (j + x1 + 1), k, paint);
				x1 = (int) ((curNote.index - 1 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawRestIfShown(canvas, (j + x1 + 1), k, paint);
			}
		} else if (unDurative == 8) {
			if (isTupletStart(curNote.index)) {
				if ((curNote.index - startTick) / (quarter * 4) % 2 == 0) {
					x1 = (int) ((curNote.index - 8 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawQuarterRest(canvas, (j + x1 + Metrics.lineSpacing/2), k, paint);
					x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawEighthRest(canvas, (j + x1 + 1), k, paint);
					x1 = (int) ((curNote.index - 2 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawEighthRest(canvas, (j + x1 + 1), k, paint);
				}
				else {
					x1 = (int) ((curNote.index - 8 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawEighthRest(canvas, (j + x1 + 1), k, paint);
					x1 = (int) ((curNote.index - 6 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawEighthRest(canvas, (j + x1 + 1), k, paint);
					x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawQuarterRest(canvas, (j + x1 + Metrics.lineSpacing/2), k, paint);
				}
			} else if (curNote.index - startTick >= quarter * 4)
			{
				snapToGrid2(curNote.index - startTick);
				// An even snapToGrid2 value draws one filled block over the whole eight units; an
				// odd value draws two four-unit rests.
				if (snapToGrid2(curNote.index - startTick) % 2 == 0)
				{
					x1 = (int) ((curNote.index - 8 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					x2 = (int) ((curNote.index - startTick) * scale / lastWidth * zoom) + kOffset;
					// x3 is the midpoint of x1 and x2, rounded toward x2: x1 = 100 and x2 = 141
					// give 141 - 20 = 121.
					x3 = x2 - (x2 - x1)/2;
					// The style is saved and restored around the fill, so the caller's paint keeps
					// its own style for the rests and wings drawn after it.
					st = paint.getStyle();
					paint.setStyle(Paint.Style.FILL);
					// The block is 2 * markSize wide, centred on x3. It runs from 1.5 to 2
					// markSize below k, so it is markSize / 2 tall.
					canvas.drawRect(j + x3 - Metrics.markSize, k + Metrics.markSize + Metrics.markSize/2, j + x3 + Metrics.markSize, k + Metrics.markSize * 2, paint);
					paint.setStyle(st);
				}
				else {
					x1 = (int) ((curNote.index - 8 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawQuarterRest(canvas, (j + x1 + Metrics.lineSpacing/2), k, paint);
					x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawQuarterRest(canvas, (j + x1 + Metrics.lineSpacing/2), k, paint);
				}
			}
			else if ((curNote.index - startTick) / half % 2 == 0)
			{
				x1 = (int) ((curNote.index - 8 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawQuarterRest(canvas, (j + x1 + Metrics.lineSpacing/2), k, paint);
				x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawQuarterRest(canvas, (j + x1 + Metrics.lineSpacing/2), k, paint);
			} else {
				x1 = (int) ((curNote.index - 8 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawEighthRest(canvas, (j + x1 + 1), k, paint);
				x1 = (int) ((curNote.index - 6 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawQuarterRest(canvas, (j + x1 + Metrics.lineSpacing/2), k, paint);
				x1 = (int) ((curNote.index - 2 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawEighthRest(canvas, (j + x1 + 1), k, paint);
			}
		}

		else if (unDurative == 9) {
			if ((curNote.index - startTick) / (quarter) % 2 == 0) {
				x1 = (int) ((curNote.index - 9 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				// Here only pendingNote gates the leading single-unit rest; nextNote's length is
				// not checked.
				if (pendingNote == null) drawRestIfShown(canvas, (j + x1 + 1), k, paint);
				if (isTupletStart(curNote.index)) {
					if ((curNote.index - startTick) / (quarter * 4) % 2 == 0) {
						x1 = (int) ((curNote.index - 8 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
						drawQuarterRest(canvas, (j + x1 + Metrics.lineSpacing/2), k, paint);
						x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
						drawEighthRest(canvas, (j + x1 + 1), k, paint);
						x1 = (int) ((curNote.index - 2 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
						drawEighthRest(canvas, (j + x1 + 1), k, paint);
					}
					else {
						x1 = (int) ((curNote.index - 8 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
						drawEighthRest(canvas, (j + x1 + 1), k, paint);
						x1 = (int) ((curNote.index - 6 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
						drawEighthRest(canvas, (j + x1 + 1), k, paint);
						x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
						drawQuarterRest(canvas, (j + x1 + Metrics.lineSpacing/2), k, paint);
					} 
				} else if (curNote.index - startTick >= 4 * quarter) {
					snapToGrid2(curNote.index - startTick);
					if (snapToGrid2(curNote.index - startTick) % 2 == 0)
					{
						x1 = (int) ((curNote.index - quarter * 8 - startTick) * scale / lastWidth * zoom) + kOffset;
						x2 = (int) ((curNote.index - startTick) * scale / lastWidth * zoom) + kOffset;
						x3 = x2 - (x2 - x1)/2;
						st = paint.getStyle();
						paint.setStyle(Paint.Style.FILL);
						canvas.drawRect(j + x3 - Metrics.markSize, k + Metrics.markSize + Metrics.markSize/2, j + x3 + Metrics.markSize, k + Metrics.markSize * 2, paint);
						paint.setStyle(st);
						
					}
					else if ((curNote.index - startTick) / half % 2 == 0)
					{
						x1 = (int) ((curNote.index - quarter * 8 - startTick) * scale / lastWidth * zoom) + kOffset;
						drawQuarterRest(canvas, (j + x1 + Metrics.lineSpacing/2), k, paint);
						x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
						drawQuarterRest(canvas, (j + x1 + Metrics.lineSpacing/2), k, paint);
					} else {
						x1 = (int) ((curNote.index - 8 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
						drawEighthRest(canvas, (j + x1 + 1), k, paint);
						x1 = (int) ((curNote.index - 6 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
						drawQuarterRest(canvas, (j + x1 + Metrics.lineSpacing/2), k, paint);
						x1 = (int) ((curNote.index - 2 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
						drawEighthRest(canvas, (j + x1 + 1), k, paint);
					}
				} else if ((curNote.index - startTick) / half % 2 == 0) {
					x1 = (int) ((curNote.index - quarter * 8 - startTick) * scale / lastWidth * zoom) + kOffset;
					drawQuarterRest(canvas, (j + x1 + Metrics.lineSpacing/2), k, paint);
					x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawQuarterRest(canvas, (j + x1 + Metrics.lineSpacing/2), k, paint);
				} else {
					x1 = (int) ((curNote.index - 8 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawEighthRest(canvas, (j + x1 + 1), k, paint);
					x1 = (int) ((curNote.index - 6 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawQuarterRest(canvas, (j + x1 + Metrics.lineSpacing/2), k, paint);
					x1 = (int) ((curNote.index - 2 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawEighthRest(canvas, (j + x1 + 1), k, paint);
				} 
			}
			else {
				// For an odd start, the block spans units 9 down to 1, and a single-unit rest
				// fills the last unit.
				x1 = (int) ((curNote.index - quarter * 9 - startTick) * scale / lastWidth * zoom) + kOffset;
				x2 = (int) ((curNote.index - quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				x3 = x2 - (x2 - x1)/2;
				st = paint.getStyle();
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(j + x3 - Metrics.markSize, k + Metrics.markSize + Metrics.markSize/2,j + x3 + Metrics.markSize,k + Metrics.markSize * 2, paint);
				paint.setStyle(st);
				x1 = (int) ((curNote.index - 1 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawRestIfShown(canvas, (j + x1 + 1), k, paint);
			}
		} else if (unDurative == 10) {
			// An even start in two-unit steps puts the two-unit rest first and the block after it;
			// an odd start reverses that order.
			if ((curNote.index - startTick) / (quarter * 2) % 2 == 0)
			{
				x1 = (int) ((curNote.index - 10 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawEighthRest(canvas, (j + x1 + 1), k, paint);
				x1 = (int) ((curNote.index - quarter * 8 - startTick) * scale / lastWidth * zoom) + kOffset;
				x2 = (int) ((curNote.index - startTick) * scale / lastWidth * zoom) + kOffset;
				x3 = x2 - (x2 - x1)/2;
				st = paint.getStyle();
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(j + x3 - Metrics.markSize, k + Metrics.markSize + Metrics.markSize/2, j + x3 + Metrics.markSize, k + Metrics.markSize * 2, paint);
				paint.setStyle(st);
			}
			else
			{
				x1 = (int) ((curNote.index - quarter * 10 - startTick) * scale / lastWidth * zoom) + kOffset;
				x2 = (int) ((curNote.index - quarter * 2 - startTick) * scale / lastWidth * zoom) + kOffset;
				x3 = x2 - (x2 - x1)/2;
				st = paint.getStyle();
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(j + x3 - Metrics.markSize, k + Metrics.markSize + Metrics.markSize/2, j + x3 + Metrics.markSize, k + Metrics.markSize * 2, paint);
				paint.setStyle(st);
				x1 = (int) ((curNote.index - 2 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawEighthRest(canvas, (j + x1 + 1), k, paint);
			}
		} else if (unDurative == 11) {
			if ((curNote.index - startTick) / (quarter) % 2 == 0) {
				x1 = (int) ((curNote.index - quarter * 11 - startTick) * scale / lastWidth * zoom) + kOffset;
				drawRestIfShown(canvas, (j + x1 + 1), k, paint);
				x1 = (int) ((curNote.index - quarter * 10 - startTick) * scale / lastWidth * zoom) + kOffset;
				drawEighthRest(canvas, (j + x1 + 1), k, paint);
				x1 = (int) ((curNote.index - quarter * 8 - startTick) * scale / lastWidth * zoom) + kOffset;
				x2 = (int) ((curNote.index - startTick) * scale / lastWidth * zoom) + kOffset;
				x3 = x2 - (x2 - x1)/2;
				st = paint.getStyle();
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(j + x3 - Metrics.markSize, k + Metrics.markSize + Metrics.markSize/2, j + x3 + Metrics.markSize, k + Metrics.markSize * 2, paint);
				paint.setStyle(st);
				
				
			} else
			{
				x1 = (int) ((curNote.index - quarter * 11 - startTick) * scale / lastWidth * zoom) + kOffset;
				x2 = (int) ((curNote.index - quarter * 3 - startTick) * scale / lastWidth * zoom) + kOffset;
				x3 = x2 - (x2 - x1)/2;
				st = paint.getStyle();
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(j + x3 - Metrics.markSize, k + Metrics.markSize + Metrics.markSize/2,j + x3 + Metrics.markSize,k + Metrics.markSize * 2, paint);
				paint.setStyle(st);
				x1 = (int) ((curNote.index - 3 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawEighthRest(canvas, (j + x1 + 1), k, paint);

				x1 = (int) ((curNote.index - 1 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawRestIfShown(canvas, (j + x1 + 1), k, paint);
			}
		} else if (unDurative == 12) {
			// The parity of the offset in four-unit steps decides whether the four-unit rest goes
			// before the block or after it.
			if ((curNote.index - startTick) / (quarter * 4) % 2 == 0)
			{
				x1 = (int) ((curNote.index - 12 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawQuarterRest(canvas, j + x1 + Metrics.lineSpacing/2, k, paint);
				x1 = (int) ((curNote.index - quarter * 12 - startTick) * scale / lastWidth * zoom) + kOffset;
				x2 = (int) ((curNote.index - startTick) * scale / lastWidth * zoom) + kOffset;
				x3 = x2 - (x2 - x1)/2;
				st = paint.getStyle();
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(j + x3 - Metrics.markSize, k + Metrics.markSize + Metrics.markSize/2, j + x3 + Metrics.markSize, k + Metrics.markSize * 2, paint);
				paint.setStyle(st);
			}
			else
			{
				x1 = (int) ((curNote.index - quarter * 12 - startTick) * scale / lastWidth * zoom) + kOffset;
				x2 = (int) ((curNote.index - quarter * 4 - startTick) * scale / lastWidth * zoom) + kOffset;
				x3 = x2 - (x2 - x1)/2;
				st = paint.getStyle();
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(j + x3 - Metrics.markSize, k + Metrics.markSize + Metrics.markSize/2, j + x3 + Metrics.markSize, k + Metrics.markSize * 2, paint);
				paint.setStyle(st);
				
				x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawQuarterRest(canvas, j + x1 + Metrics.lineSpacing/2, k, paint);
				
			}
		} else if (unDurative == 14) {
			// Fourteen units: a block centred between units 14 and 4, then a four-unit rest at 7
			// and a two-unit rest at 3.
			x1 = (int) ((curNote.index - quarter * 14 - startTick) * scale / lastWidth * zoom) + kOffset;
			x2 = (int) ((curNote.index - quarter * 4 - startTick) * scale / lastWidth * zoom) + kOffset;
			x3 = x2 - (x2 - x1)/2;
			st = paint.getStyle();
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(j + x3 - Metrics.markSize, k + Metrics.markSize + Metrics.markSize/2, j + x3 + Metrics.markSize, k + Metrics.markSize * 2, paint);
			paint.setStyle(st);
			x1 = (int) ((curNote.index - quarter * 7 - startTick) * scale / lastWidth * zoom) + kOffset;
			drawQuarterRest(canvas, j + x1 + Metrics.lineSpacing/2, k, paint);
			x1 = (int) ((curNote.index - quarter * 3 - startTick) * scale / lastWidth * zoom) + kOffset;
			drawEighthRest(canvas, (j + x1 + 1), k, paint);
			
		} else if (unDurative == 15) {
			// This is the same layout as fourteen units, plus a single-unit rest in the last unit.
			x1 = (int) ((curNote.index - quarter * 15 - startTick) * scale / lastWidth * zoom) + kOffset;
			x2 = (int) ((curNote.index - quarter * 4 - startTick) * scale / lastWidth * zoom) + kOffset;
			x3 = x2 - (x2 - x1)/2;
			st = paint.getStyle();
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(j + x3 - Metrics.markSize, k + Metrics.markSize + Metrics.markSize/2, j + x3 + Metrics.markSize, k + Metrics.markSize * 2, paint);
			paint.setStyle(st);
			x1 = (int) ((curNote.index - quarter * 7 - startTick) * scale / lastWidth * zoom) + kOffset;
			drawQuarterRest(canvas, j + x1 + Metrics.lineSpacing/2, k, paint);
			x1 = (int) ((curNote.index - quarter * 3 - startTick) * scale / lastWidth * zoom) + kOffset;
			drawEighthRest(canvas, (j + x1 + 1), k, paint);
			x1 = (int) ((curNote.index - quarter * 1 - startTick) * scale / lastWidth * zoom) + kOffset;
			drawRestIfShown(canvas, (j + x1 + 1), k, paint);
		}
	}

	protected static void resetCount() {
		count2 = 0;
	}

	protected static void addLeftMark(int index) {
		// Marks are stored as decimal text, so index 12 becomes "12". The remove methods build the
		// same text to find it.
		String scount = Integer.toString(index);
		beamNotes.add(scount);
	}
	
	private void drawWing8(Canvas canvas, int j, int k, int depth, Paint paint) {
		Bitmap image;
		Rect from;
		RectF to;
		// The bitmap is decoded from resources on every call. Depth 0 draws the up image from k
		// downward; any other depth draws the down image ending at k.
		int x = computeScaleOffset();
		int y = 2*Metrics.lineSpacing;
		if (depth == 0)
		{
			image = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.wing8_up);
			from = new Rect(0,0,image.getWidth(),image.getHeight());
			to = new RectF(j - 1, k , j + x, k + y);
			canvas.drawBitmap(image, from, to, paint);
		}
		else {
			image = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.wing8_down);
			from = new Rect(0,0,image.getWidth(),image.getHeight());
			to = new RectF(j - 1, k - y, j + x, k);
			canvas.drawBitmap(image, from, to, paint);
		}
	}
	
	private void drawWing16(Canvas canvas, int j, int k, int depth, Paint paint) {
		Bitmap image;
		Rect from;
		RectF to;
		// The 16 wing is lineSpacing - 1 wide and three line spacings tall, where the 8 wing is
		// two spacings tall.
		int x = Metrics.lineSpacing - 1;
		int y = 3*Metrics.lineSpacing;
		if (depth == 0)
		{
			image = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.wing16_up);
			from = new Rect(0,0,image.getWidth(),image.getHeight());
			to = new RectF(j - 1, k , j + x, k + y);
			canvas.drawBitmap(image, from, to, paint);
		}
		else {
			image = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.wing16_down);
			from = new Rect(0,0,image.getWidth(),image.getHeight());
			to = new RectF(j, k - y, j + x, k);
			canvas.drawBitmap(image, from, to, paint);
		}		
	}


	protected static void clearLeftMarks() {
		
		// Removing from the end avoids shifting elements; afterwards the list is empty, just as
		// after clear().
		for (int j = beamNotes.size()-1; j >= 0; j--) {
			beamNotes.remove(j);
		}
	}

	protected static void removeLeftMark(int index) {
		String scount = Integer.toString(index);
		// beamNotes is a raw list of strings, so remove(scount) resolves to remove(Object) and
		// deletes only the first equal entry. A mark added twice needs two removals. Passing an
		// int here would call remove(int) instead and delete by position.
		beamNotes.remove(scount);
		
	}
	
	private void drawWingAlt(Canvas canvas, int j, int k, int depth, Paint paint) {
		Bitmap image;
		Rect from;
		RectF to;
		// This uses the 16 wing images at the 8 wing's width and height.
		int x = computeScaleOffset();
		int y = 2*Metrics.lineSpacing;
		if (depth == 0)
		{
			image = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.wing16_up);
			from = new Rect(0,0,image.getWidth(),image.getHeight());
			to = new RectF(j - 1, k , j + x, k + y);
			canvas.drawBitmap(image, from, to, paint);
		}
		else {
			image = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.wing16_down);
			from = new Rect(0,0,image.getWidth(),image.getHeight());
			to = new RectF(j, k - y, j + x, k);
			canvas.drawBitmap(image, from, to, paint);
		}
	}
	
	protected static void addRightMark(int index) {
		String scount = Integer.toString(index);
		annotations.add(scount);
	}

	protected static void clearRightMarks() {
		for (int j = annotations.size()-1; j >= 0; j--) {
			annotations.remove(j);
		}
	}
	

	protected static void removeRightMark(int index) {
		String scount = Integer.toString(index);
		// This removes the first matching string only; a duplicate mark stays until it is removed
		// again.
		annotations.remove(scount);
	}

}
