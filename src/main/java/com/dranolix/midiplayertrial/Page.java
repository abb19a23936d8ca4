/*
 * Holds one page of staff sections and draws them onto an Android Canvas. Each new Page takes the
 * next number from the static pageCount, so resetPageCount must run before a fresh layout for
 * numbering to start at 1 again. drawPage stacks the StaffSections in lines downward and records
 * each one's drawY, then draws the repeat and volta markers whose pageIndex equals this page's
 * zero-based index. The marker helpers read that drawY and the note's startOffset from
 * score.noteList. The static markers, score and horizontalBar are shared by every page and must be
 * set before drawing.
 */
package com.dranolix.midiplayertrial;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

public class Page {
	
	protected static int pageWidth = 660;
	protected static int topMargin = 460;
	protected static int staffHeight = 470;
	protected static int pageHeight = 660;		
	/**
	 * Computed once when the class is initialized, so later changes to PlayMidi.speedStep or
	 * StaffRow.lineSpacing do not move it; drawPage adds it to the first section's y.
	 */
	protected static int leftOffset = PlayMidi.speedStep * StaffRow.lineSpacing + 13;
	protected static int pageCount = 0;
	/**
	 * Markers shared by all pages: starts are ChannelEvents, ends are ProgramEvents, and drawing
	 * reads their pageIndex, noteIndex, section and, for voltas, tick.
	 */
	protected static ChannelEvent repeatStartMarker = null;
	protected static ProgramEvent repeatEndMarker = null;
	protected static ChannelEvent volta1StartMarker = null;
	protected static ProgramEvent volta1EndMarker = null;
	protected static ChannelEvent volta2StartMarker = null;
	protected static ProgramEvent volta2EndMarker = null;
	protected static Score score = null;
	protected static Horbar horizontalBar = null;
	protected boolean selected = false;
	protected boolean highlighted = false;
	/**
	 * 1-based number set by the constructor; markers are matched through pageIndex == pageNumber -
	 * 1.
	 */
	protected int pageNumber = 0;
	protected int lineIndex = 0;

	protected int lineCount = 0;
	/**
	 * Raw list whose elements drawPage casts to StaffSection, so storing anything else makes
	 * drawing throw ClassCastException.
	 */
	protected ArrayList lines = new ArrayList();
	/**
	 * When true, drawPage also draws the score's current note and playhead on top of the page.
	 */
	boolean showScore = false;
	
	
	public Page() {
		// Increment before copying, so the first page after resetPageCount gets number 1.
		Page.pageCount++;
		pageNumber=pageCount;
	}
	
	public static void resetPageCount() {
		pageCount=0;
	}

	/**
	 * Draws a 3-pixel red vertical line of length staffHeight (the parameter, which hides the
	 * static field) starting half a topPad above noteY.
	 */
	public void drawCursor(Canvas c, int noteX, int noteY, int staffHeight) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);						// turn on/off antialiasing
		paint.setStyle(Paint.Style.STROKE);		// fill/stroke
		paint.setStrokeWidth(3);				// set the width
		paint.setColor(Color.RED);			// set the color
		int yy = noteY - StaffRow.topPad/2;
		int xx = noteX;
		c.drawLine(xx, yy, xx, yy + staffHeight, paint);
	}
	
	public void drawPage(Canvas c, int startIndex, int staffTopY, Paint staffAttributes,
			                         Paint textAttributes, Paint noteAttributes, boolean updatePageNumber) {
		int y = 0;
		if (this.pageNumber == 1)  {
			y = leftOffset + staffTopY + StaffRow.topPad + StaffRow.lineSpacing + 13;
		}
		else {
			y = leftOffset + staffTopY + StaffRow.topPad + StaffRow.lineSpacing +  13;
		}
		// Each section starts at the running y and the next one sectionHeight + rowHeight lower;
		// sections of height 200 with rowHeight 40 land at y, y+240 and y+480.
		for (int i=0; i< lines.size(); i++) {
			StaffSection line = (StaffSection) lines.get(i);
			// Stored before any marker is drawn, because the marker helpers position themselves
			// from event.section.drawY.
			line.drawY = y;
			line.drawSection(c, startIndex, y, staffAttributes, textAttributes);
			y += line.sectionHeight + StaffSection.rowHeight;
		}
		// Markers are drawn in this order, so a volta sign at the same spot is painted over the
		// repeat start and under the repeat end.
		if (repeatStartMarker != null && repeatStartMarker.pageIndex == this.pageNumber-1) {
			drawRepeatStart(c,repeatStartMarker);
		}
		if (volta1StartMarker != null && volta1StartMarker.pageIndex == this.pageNumber-1) {
			drawVolta1Start(c,volta1StartMarker);
		}
		if (volta1EndMarker != null && volta1EndMarker.pageIndex == this.pageNumber-1) {
			drawVolta1End(c,volta1EndMarker);
		}
		if (volta2StartMarker != null && volta2StartMarker.pageIndex == this.pageNumber-1) {
			drawVolta2Start(c,volta2StartMarker);
		}
		if (volta2EndMarker != null && volta2EndMarker.pageIndex == this.pageNumber-1) {
			drawVolta2End(c,volta2EndMarker);
		}
		if (repeatEndMarker != null && repeatEndMarker.pageIndex == this.pageNumber-1) {
			drawRepeatEnd(c,repeatEndMarker);
			
		}
		// horizontalBar must already be set, or this call throws NullPointerException.
		horizontalBar.setNeedsRedraw(true);
		if (showScore == true) {
			score.drawCurrentNote(c);
			score.drawPlayhead(c);
		}
		staffAttributes.getTextSize();
		staffAttributes.getColor();
		// The label is a view, so the update goes through runOnUiThread, since Android views are
		// changed only on the UI thread.
		if (updatePageNumber) {
			MidiActivity.getCurrentMidi().runOnUiThread(new PageNumberUpdater(this));
		}		
	}
	
	/**
	 * The repeat-start line sits 10 pixels left of its note's startOffset and spans that marker's
	 * section.
	 */
	public void drawRepeatStart(Canvas c, ChannelEvent event) {
		int noteIndex = event.noteIndex;
		PianoNote note = (PianoNote) score.noteList.get(noteIndex);
		int noteX = note.startOffset;
		drawCursor(c, noteX-10, event.section.drawY, event.section.sectionHeight);
	}
	
	/**
	 * The repeat-end line sits 10 pixels right of the note's far edge, startOffset + noteSize.
	 */
	public void drawRepeatEnd(Canvas c, ProgramEvent event) {
		int noteIndex = event.noteIndex;
		PianoNote note = (PianoNote) score.noteList.get(noteIndex);
		int noteX = note.startOffset;
		drawCursor(c, noteX+10+ StaffRow.noteSize, event.section.drawY, event.section.sectionHeight);
	}
	

	/**
	 * Draws an opening volta sign: a double line at x and x+3 from y to y2, a circled "1" above
	 * and below, and two dots per note track. The end y2 is y + trackCount*rowHeight - topPad -
	 * bottomPad, so 3 tracks, rowHeight 100 and pads 20 and 10 give y + 270.
	 */
	public void drawVolta1Right(Canvas c,int x, int y, int lineHeight) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);						// turn on/off antialiasing
		paint.setStyle(Paint.Style.STROKE);		// fill/stroke
		paint.setStrokeWidth(1);				// set the width
		paint.setColor(Color.BLACK);	// set the color
		int y2 = y + MidiFile.getNoteTrackCount() * StaffRow.rowHeight - StaffRow.topPad - StaffRow.bottomPad;
		paint.setTextSize(16);
		c.drawCircle(x + 4, y - 17, 8, paint); 
		c.drawText("1", x, y-10, paint);
		c.drawCircle(x + 4, y2 + 17, 8, paint); 
		c.drawText("1", x, y2 + 24, paint);
		int xx = x;
		int yy = y;
		c.drawLine(xx, yy, xx, y2, paint);
		xx += 3;
		c.drawLine(xx, yy, xx, y2, paint);
		int count = MidiFile.getNoteTrackCount();
		paint.setStyle(Paint.Style.FILL);
		for (int i=0; i< count; i++) {
			// Dots sit 1.5 and 2.5 line spacings below each track's top with a radius of a fifth
			// of lineSpacing; lineSpacing 10 gives radius 2 at offsets 15 and 25.
			int radius = (int) Math.round(StaffRow.lineSpacing / 5.0);
			int yIndex = (int) Math.round(StaffRow.lineSpacing * 1.5);
			int yIndex2 = (int) Math.round(StaffRow.lineSpacing * 2.5);
			c.drawCircle(xx + 3, y + i * StaffRow.rowHeight + yIndex, radius, paint); 
			c.drawCircle(xx + 3, y + i * StaffRow.rowHeight + yIndex2, radius, paint); 
		}
	}
	
	/**
	 * Volta 1 opens 10 pixels left of its note, matching the repeat-start placement.
	 */
	protected void drawVolta1Start(Canvas c, ChannelEvent event) {
		PianoNote note = (PianoNote) score.noteList.get(event.noteIndex);
		int noteX = note.startOffset;
		drawVolta1Right(c,  noteX-10, event.section.drawY, event.section.sectionHeight);
	}
	
	/**
	 * Volta 1 closes 10 pixels past the note's right edge, matching the repeat-end placement.
	 */
	protected void drawVolta1End(Canvas c, ProgramEvent event) {
		PianoNote note = (PianoNote) score.noteList.get(event.noteIndex);
		int noteX = note.startOffset;
		drawVolta1Left(c,  noteX+10 + StaffRow.noteSize, event.section.drawY, event.section.sectionHeight);
	}
	
	/**
	 * Mirror of drawVolta1Right: lines at x and x-3, dots to their left, and the circled "1"
	 * centred 10 pixels left of x.
	 */
	public void drawVolta1Left(Canvas c,int x, int y, int lineHeight) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);						// turn on/off antialiasing
		paint.setStyle(Paint.Style.STROKE);		// fill/stroke
		paint.setStrokeWidth(1);				// set the width
		paint.setColor(Color.BLACK);	// set the color
		int y2 = y + MidiFile.getNoteTrackCount() * StaffRow.rowHeight - StaffRow.topPad - StaffRow.bottomPad;
		paint.setTextSize(16);
		c.drawCircle(x - 10, y - 17, 8, paint); 
		c.drawText("1", x - 14, y-10, paint);
		c.drawCircle(x - 10, y2 + 17, 8, paint); 
		c.drawText("1", x - 14, y2 + 24, paint);
		int xx = x;
		int yy = y;
		c.drawLine(xx, yy, xx, y2, paint);
		xx -= 3;
		c.drawLine(xx, yy, xx, y2, paint);
		int count = MidiFile.getNoteTrackCount();
		paint.setStyle(Paint.Style.FILL);
		for (int i=0; i< count; i++) {
			int radius = (int) Math.round(StaffRow.lineSpacing / 5.0);
			int yIndex = (int) Math.round(StaffRow.lineSpacing * 1.5);
			int yIndex2 = (int) Math.round(StaffRow.lineSpacing * 2.5);
			c.drawCircle(xx - 3, y + i * StaffRow.rowHeight + yIndex, radius, paint); 
			c.drawCircle(xx - 3, y + i * StaffRow.rowHeight + yIndex2, radius, paint); 
		}
	}

	/**
	 * Volta 2 opens at the same x as volta 1 would, so a shared tick relies on the raised label
	 * below.
	 */
	protected void drawVolta2Start(Canvas c, ChannelEvent event) {
		PianoNote note = (PianoNote) score.noteList.get(event.noteIndex);
		int noteX = note.startOffset;
		drawVolta2Right(c,  noteX-10, event.section.drawY, event.section.sectionHeight);
	}
	
	protected void drawVolta2End(Canvas c, ProgramEvent event) {
		PianoNote note = (PianoNote) score.noteList.get(event.noteIndex);
		int noteX = note.startOffset;
		drawVolta2Left(c,  noteX+10 + StaffRow.noteSize, event.section.drawY, event.section.sectionHeight);
	}
	
	/**
	 * Same figure as drawVolta1Right but labelled "2".
	 */
	public void drawVolta2Right(Canvas c,int x, int y, int lineHeight) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);						// turn on/off antialiasing
		paint.setStyle(Paint.Style.STROKE);		// fill/stroke
		paint.setStrokeWidth(1);				// set the width
		paint.setColor(Color.BLACK);	// set the color
		int y2 = y + MidiFile.getNoteTrackCount() * StaffRow.rowHeight - StaffRow.topPad - StaffRow.bottomPad;
		paint.setTextSize(16);
		// When both volta starts share a position, the "2" label is drawn further out
		if (volta1StartMarker != null && volta1StartMarker.tick == volta2StartMarker.tick) {
			// Offsets 33 and 40 instead of 17 and 24 move the circle 16 pixels further out,
			// clearing the radius-8 "1" circle drawn at the same x.
			c.drawCircle(x + 4, y - 33, 8, paint); 
			c.drawText("2", x, y-26, paint);
			c.drawCircle(x + 4, y2 + 33, 8, paint); 
			c.drawText("2", x, y2 + 40, paint);
		}
		else {
			c.drawCircle(x + 4, y - 17, 8, paint); 
			c.drawText("2", x, y-10, paint);
			c.drawCircle(x + 4, y2 + 17, 8, paint); 
			c.drawText("2", x, y2 + 24, paint);
		}
		int xx = x;
		int yy = y;
		c.drawLine(xx, yy, xx, y2, paint);
		xx += 3;
		c.drawLine(xx, yy, xx, y2, paint);
		int count = MidiFile.getNoteTrackCount();
		paint.setStyle(Paint.Style.FILL);
		for (int i=0; i< count; i++) {
			int radius = (int) Math.round(StaffRow.lineSpacing / 5.0);
			int yIndex = (int) Math.round(StaffRow.lineSpacing * 1.5);
			int yIndex2 = (int) Math.round(StaffRow.lineSpacing * 2.5);
			c.drawCircle(xx + 3, y + i * StaffRow.rowHeight + yIndex, radius, paint); 
			c.drawCircle(xx + 3, y + i * StaffRow.rowHeight + yIndex2, radius, paint); 
		}
	}
	
	/**
	 * Closing-side mirror of drawVolta2Right; it compares the end markers' ticks to decide whether
	 * to raise the label.
	 */
	public void drawVolta2Left(Canvas c,int x, int y, int lineHeight) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);						// turn on/off antialiasing
		paint.setStyle(Paint.Style.STROKE);		// fill/stroke
		paint.setStrokeWidth(1);				// set the width
		paint.setColor(Color.BLACK);	// set the color
		int y2 = y + MidiFile.getNoteTrackCount() * StaffRow.rowHeight - StaffRow.topPad - StaffRow.bottomPad;
		paint.setTextSize(16);
		// When both volta ends share a position, the "2" label is drawn further out
		if (volta1EndMarker != null && volta2EndMarker.tick == volta1EndMarker.tick) {
			c.drawCircle(x - 10, y - 33, 8, paint); 
			c.drawText("2", x - 14, y-26, paint);
			c.drawCircle(x - 10, y2 + 33, 8, paint); 
			c.drawText("2", x - 14, y2 + 40, paint);
		}
		else {
			c.drawCircle(x - 10, y - 17, 8, paint); 
			c.drawText("2", x - 14, y-10, paint);
			c.drawCircle(x - 10, y2 + 17, 8, paint); 
			c.drawText("2", x - 14, y2 + 24, paint);
		}
		int xx = x;
		int yy = y;
		c.drawLine(xx, yy, xx, y2, paint);
		xx -= 3;
		c.drawLine(xx, yy, xx, y2, paint);
		int count = MidiFile.getNoteTrackCount();
		paint.setStyle(Paint.Style.FILL);
		for (int i=0; i< count; i++) {
			int radius = (int) Math.round(StaffRow.lineSpacing / 5.0);
			int yIndex = (int) Math.round(StaffRow.lineSpacing * 1.5);
			int yIndex2 = (int) Math.round(StaffRow.lineSpacing * 2.5);
			c.drawCircle(xx - 3, y + i * StaffRow.rowHeight + yIndex, radius, paint); 
			c.drawCircle(xx - 3, y + i * StaffRow.rowHeight + yIndex2, radius, paint); 
		}
	}


}
