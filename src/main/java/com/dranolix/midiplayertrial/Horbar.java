/*
 * Draws a thin horizontal progress strip, Page.staffHeight pixels wide and 15 high, on its own
 * surface. Every position maps a tick to pixels as round(Page.staffHeight * tick /
 * MidiFile.tempoCount). The background and the repeat and volta markers are painted once into an
 * offscreen bitmap, and onDraw copies that bitmap to the surface, repainting it only when
 * needsRedraw is set. drawPlayhead copies the bitmap and then adds the red cursor, while redraw
 * copies the bitmap alone. Surface changes or destruction recycle the bitmap so the next onDraw
 * rebuilds it, and the constructor registers the view in the static Page.horizontalBar.
 */
package com.dranolix.midiplayertrial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class Horbar extends SurfaceView implements SurfaceHolder.Callback {

	Bitmap buffer;
	Canvas bufferCanvas;
	Paint fillPaint, strokePaint;
	boolean debugLog = false;
	/**
	 * Always this view; its onDraw is the same as calling onDraw directly.
	 */
	Horbar view;

	public Horbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (debugLog) System.out.println("Horbar : created");
		getHolder().addCallback(this);
		view = this;
		Page.horizontalBar = this;
		 
	}

	/**
	 * Fills the whole bitmap white to erase earlier markers, then paints the markers again; the
	 * callers pass 0, 0.
	 */
	private void drawBufferAt(int x, int y) {

		Rect src = new Rect(x, y, x + buffer.getWidth(), y + buffer.getHeight());
		bufferCanvas.drawRect(src.left, src.top, src.right, src.bottom, fillPaint);

		drawMarkers(bufferCanvas, strokePaint);

	}

	public void initPaints() {

		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.WHITE);

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(3.0f);
		strokePaint.setColor(Color.RED);

	}

	public void drawPlayhead(int tick, double mPositionInSeconds) {

		Canvas canvas = null;

		SurfaceHolder holder = getHolder();
		try {
			// lockCanvas returns null while the surface is unavailable; in that case nothing is
			// drawn and nothing is posted.
			canvas = holder.lockCanvas(null);
			// drawPlayhead and redraw both lock on the holder, so their frames cannot interleave.
			synchronized (holder) {

				view.onDraw(canvas);
				if (canvas != null)
					drawCursor(canvas, tick, mPositionInSeconds);
			}
		} finally {
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}

	}

	public void drawCursor(Canvas canvas, int tick, double mPositionInSeconds) {
		// strokePaint is shared with drawMarkers, which leaves it blue, so the colour and width
		// are reset first.
		strokePaint.setColor(Color.RED);
		strokePaint.setStrokeWidth(3.0f);
		// Despite its name this is the cursor x, e.g. staffHeight 600, tick 4800 and tempoCount
		// 9600 give 300.
		int staffWidth = (int) Math.round(Page.staffHeight * tick * 1.0 / MidiFile.tempoCount);
		int startPosition = 0;
		// The cursor line starts at the repeat-start marker when one is set, otherwise at the left
		// edge.
		if (Page.repeatStartMarker != null) {
			startPosition = (int) Math.round(Page.staffHeight * Page.repeatStartMarker.tick * 1.0 / MidiFile.tempoCount);
		}

		strokePaint.setStyle(Paint.Style.FILL);
		canvas.drawLine(startPosition, 6, staffWidth, 6, strokePaint);

		canvas.drawCircle(staffWidth, 6, 6, strokePaint);

	}

	public void drawMarkers(Canvas canvas, Paint paint) {

		int posStart = 0;
		int posEnd = 0;
		// A repeat start at tick 0 is moved to 2, the same as no marker, so it gets no vertical
		// tick later.
		if (Page.repeatStartMarker != null)
			posStart = (int) Math.round(Page.staffHeight * Page.repeatStartMarker.tick * 1.0 / MidiFile.tempoCount);
		if (posStart == 0)
			posStart = 2;
		if (Page.repeatEndMarker != null)
			posEnd = (int) Math.round(Page.staffHeight * Page.repeatEndMarker.tick * 1.0 / MidiFile.tempoCount);
		else
			posEnd = Page.staffHeight;

		paint.setStyle(Paint.Style.FILL);

		// draw volta 1 markers
		paint.setColor(Color.MAGENTA);

		if (Page.volta1StartMarker != null) {
			int xpos = (int) Math.round(Page.staffHeight * Page.volta1StartMarker.tick * 1.0 / MidiFile.tempoCount);
			// Volta dots are clamped 5 px from each edge so the radius-3 circle stays inside the
			// bitmap.
			if (xpos < 5)
				xpos = 5;
			canvas.drawCircle(xpos, 14, 3, paint);
		}

		if (Page.volta1EndMarker != null) {
			int xpos = (int) Math.round(Page.staffHeight * Page.volta1EndMarker.tick * 1.0 / MidiFile.tempoCount);
			if (xpos > Page.staffHeight - 5)
				xpos = Page.staffHeight - 5;
			canvas.drawCircle(xpos, 14, 3, paint);
		}
		// draw volta 2 markers

		paint.setColor(Color.BLACK);
		if (Page.volta2StartMarker != null) {
			int xpos = (int) Math.round(Page.staffHeight * Page.volta2StartMarker.tick * 1.0 / MidiFile.tempoCount);
			if (xpos < 5)
				xpos = 5;
			canvas.drawCircle(xpos, 14, 3, paint);
		}

		if (Page.volta2EndMarker != null) {
			int xpos = (int) Math.round(Page.staffHeight * Page.volta2EndMarker.tick * 1.0 / MidiFile.tempoCount);
			if (xpos > Page.staffHeight - 5)
				xpos = Page.staffHeight - 5;
			canvas.drawCircle(xpos, 14, 3, paint);
		}

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(8);

		paint.setColor(Color.GRAY);
		// Grey 8-px segments mark the parts outside the repeat range; the blue segment below
		// covers the range itself.
		canvas.drawLine(2, 6, posStart, 6, paint);
		canvas.drawLine(posEnd, 6, Page.staffHeight, 6, paint);

		paint.setColor(Color.rgb(53, 113, 249));
		// Vertical ticks appear only at ends that moved from their defaults, 2 and the full width.
		if (posStart != 2)
			canvas.drawLine(posStart, 0, posStart, 12, paint);
		if (posEnd != Page.staffHeight)
			canvas.drawLine(posEnd, 0, posEnd, 12, paint);

		canvas.drawLine(posStart, 6, posEnd, 6, paint);
		// Restores the width the cursor and later calls expect.
		paint.setStrokeWidth(3.0f);

	}
	protected boolean needsRedraw = false;
	protected boolean surfaceReady = false;

	/**
	 * Sets the flag and draws at once; with false the existing bitmap is simply copied again,
	 * which also removes the cursor.
	 */
	public void setNeedsRedraw(boolean redraw) {

		 
		if (redraw)
			needsRedraw = true;
		else
			needsRedraw = false;

		redraw();

	}

	public void redraw() {

		Canvas canvas = null;

		SurfaceHolder holder = getHolder();
		try {
			canvas = holder.lockCanvas(null);
			synchronized (holder) {

				view.onDraw(canvas);
			}
		} finally {
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (canvas != null) {
			if (buffer == null) {
				// Built lazily at the current Page.staffHeight, which must be positive because
				// createBitmap rejects a zero width.
				buffer = Bitmap.createBitmap(Page.staffHeight, 15, Bitmap.Config.ARGB_8888);
				bufferCanvas = new Canvas(buffer);
				drawBufferAt(0, 0);
			}

			// Repaints the bitmap once, then clears the flag so later frames only copy it.
			if (needsRedraw) {
				drawBufferAt(0, 0);
				needsRedraw = false;
			}
			canvas.drawBitmap(buffer, 0, 0, null);

		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (debugLog) System.out.println("Horbar Changed called ...");
		// The width and height arguments are ignored; dropping the bitmap makes the next onDraw
		// rebuild it from Page.staffHeight.
		bufferCanvas = null;
		if (buffer != null)
			buffer.recycle();
		buffer = null;

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (debugLog) System.out.println("Horbar Created called ...");
		// Paints come into being only here, so all drawing must happen after the surface exists.
		initPaints();
			
		surfaceReady = true; 
				 
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (debugLog) System.out.println("Horbar destroyed called ");
		bufferCanvas = null;
		if (buffer != null)
			buffer.recycle();
		buffer = null;

	}

}
