/*
 * Keeps the shared staff geometry as static sizes derived from noteSize, and draws one five-line
 * staff row spanning measures firstIndex to lastIndex of PlayMidi.channelList. updateSizes must
 * run after noteSize changes; it recomputes these sizes and pushes derived values into
 * ScoreRenderer, StaffSection, Page and PlayMidi. layoutNoteMarks is a first pass that only raises
 * the first measure's beamOffset. drawStaffRow then scales each measure to the row width, draws it
 * with ScoreRenderer.drawStaff, and adds volta brackets, dynamics text and segno or coda bitmaps.
 */
package com.dranolix.midiplayertrial;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class StaffRow {
	/**
	 * updateSizes resets unit to noteSize; unit positions the dynamics marks and feeds extraSpace.
	 */
	protected static int unit = 10;
	protected static int noteSize = 10;
	/**
	 * With the default noteSize 10: beamGap 9, lineSpacing 10, top and bottom pads 30, staffHeight
	 * 40, rowHeight 100, extraSpace 35.
	 */
	protected static int beamGap = noteSize - 1;
	protected static int thinLine = 1;
	protected static  int lineSpacing = (beamGap + thinLine );
	protected static  int topPad = (lineSpacing * 3);
	protected static  int bottomPad = (lineSpacing * 3);
	protected static  int staffHeight = lineSpacing * 4;
	protected static  int rowHeight = (staffHeight + topPad + bottomPad);
	/**
	 * StaffSection adds this once for each non-empty repeat or volta list on a visible chord
	 * track, pushing later rows down.
	 */
	protected static  int extraSpace = (bottomPad + unit/2);
	protected static  int fontSize = 16;
	protected static  int markLength = 6;
	protected static int minNoteSize = 6;
	protected static int maxNoteSize = 8;
	/**
	 * -1 marks the upper staff and -2 the lower staff of a split track; single-staff rows hold the
	 * track's clefIndex. It is passed to drawStaff and dynamicsInRange.
	 */
	protected int measureIndex = -1;
	protected int firstIndex = 0;
	protected int lastIndex = 0;
	/**
	 * Pixel span that the row's measures are scaled to fit; drawStaffRow divides the summed
	 * measure widths by it.
	 */
	protected int width = 0;
	protected int offsetX = 0;
	protected boolean hidden = false;
	protected boolean hasExtraSpace = false;
	
	/**
	 * Example with noteSize 8: beamGap 7, lineSpacing 8, pads 24, staffHeight 32, rowHeight 80,
	 * beamHeight (int)(8*3*0.6)=14, barHeight 24, extraSpace 24+4=28. Page.leftOffset is set
	 * before defaultBankIndex, which subtracts it.
	 */
	protected static void updateSizes() {
		unit = noteSize ;
		beamGap = unit - 1;
		thinLine = 1;
		lineSpacing = beamGap + thinLine;
		topPad = (lineSpacing * 3);
		bottomPad = (lineSpacing * 3);
		staffHeight = lineSpacing * 4;
		rowHeight = (staffHeight + topPad + bottomPad);
		
		ScoreRenderer.noteWidth = noteSize;
		ScoreRenderer.labelOffset = lineSpacing*2;
		ScoreRenderer.accidentalSpacing = noteSize;
		ScoreRenderer.beamHeight = (int)(lineSpacing*3*0.6);
		ScoreRenderer.barHeight = noteSize * 3 ;
		ScoreRenderer.barHeight2 = lineSpacing * 3 ;
		// StaffSection.rowHeight is initialized only once from the default lineSpacing, so it is
		// refreshed here to follow the new size.
		StaffSection.rowHeight = lineSpacing*3;
		Page.leftOffset = PlayMidi.speedStep*lineSpacing + 13 ;
		PlayMidi.defaultBankIndex = Page.pageHeight - Page.leftOffset -1;
		extraSpace = (bottomPad + unit/2);
	}

	public StaffRow(int width) {
		this.width  = width;
		}

	/**
	 * Ignores its drawing arguments and only moves the first measure's beamOffset up to
	 * beamHeight, plus labelOffset when that measure has a highlight, plus
	 * computeYOffset(channel). beamOffset never decreases here, so across all rows it keeps the
	 * largest value; StaffSection zeroes it before this pass. Example at defaults: 18 + 20 with a
	 * highlight, plus a y offset of 5, gives 43.
	 */
	public void layoutNoteMarks(Canvas canvas, int offsetX,
			int offsetY, Paint noteLinePaint, Paint greyLinePaint,
			int channel,
			ArrayList positions, int flag) {
		
		ScoreRenderer sc0 = (ScoreRenderer)PlayMidi.channelList.get(firstIndex);
		int offset = ScoreRenderer.beamHeight;
		if(sc0.highlight != null) {
			offset += ScoreRenderer.labelOffset;
		}
		if(sc0.beamOffset <= 0) {
			sc0.beamOffset = offset;
			}
		offset = offset + sc0.computeYOffset(channel);
		if( offset  > sc0.beamOffset ) {
			sc0.beamOffset = offset;
		}
		sc0.updateLayout(false);			
	}
        
	public void drawStaffRow(Canvas canvas, int offsetX, int offsetY,
			Paint blackPaint, Paint greyLinePaint, int channel, 
			ArrayList positions, int hasSingleBeat) {
		// volume is reset here and is used below as the mark's x coordinate; entries still at 0
		// when the dynamics pass runs are skipped.
		List<Dynamics> aryDynamic 
		   = PlayMidi.midiFile.findTrackByNumber(channel).dynamicsInRange(
					  ((ScoreRenderer)PlayMidi.channelList.get(firstIndex)).startTick,
					  ((ScoreRenderer)PlayMidi.channelList.get(lastIndex)).endTick , 
					  measureIndex );
		for( int i = 0 ; i < aryDynamic.size(); i++) {
			aryDynamic.get(i).accent = false;
			aryDynamic.get(i).volume = 0;
		}
		int x = offsetX ;
		int y = offsetY ;
		
		int boxStart = 0;
		int boxEnd = 0;
		int nextBoxStart = 0;
		int nextBoxEnd = 0;
		this.offsetX = y; 
		hidden = false;

		MidiActivity.getCurrentMidi();
		Track t = PlayMidi.midiFile.findTrackByNumber(channel);
		// The shaded band runs from half a line above the top staff line to half a line below the
		// bottom one; its tint depends on whether the current MIDI's pan is 0.
		if( t.shaded ) {
			Paint p = new Paint();
			p.setStrokeWidth((float) 0.0);
			if( MidiActivity.getCurrentMidi().pan == 0 ) {
				p.setColor( Color.parseColor("#E6EEFA")); // blue
			} else {
				p.setColor( Color.parseColor("#FCEDF1")); 
			}
			canvas.drawRect( x, y-lineSpacing/2, x + width -1 , y+lineSpacing*4+lineSpacing/2, p);			
		}
		
		int offset2 = y;
		for (int row = 1; row <= 5; row++) {
			canvas.drawLine(x, offset2, x + width -2, offset2, 
					blackPaint);
			offset2 += lineSpacing;
		}

		// w sums each measure's natural width (cursorPosition), and each measure is scaled by
		// width/w. Example: measures of 300 and 500 in a 400-pixel row give zoom1 2.0, so they are
		// drawn 150 and 250 wide.
		int w = 0;
		for (int k = firstIndex; k <= lastIndex; k++) {
			w = w + ((ScoreRenderer) PlayMidi.channelList.get(k)).cursorPosition;
		}
		double zoom1 = (1.0 * w) / (double) width;
		Paint linePaint = null;
		for (int k = firstIndex; k <= lastIndex; k++ ) {
			ScoreRenderer sc = (ScoreRenderer)PlayMidi.channelList.get(k);
			linePaint = blackPaint;
			// Measures that end before the repeat start marker or begin after the repeat end
			// marker use the grey paint.
			if( Page.repeatStartMarker!= null  
					&& sc.endTick < Page.repeatStartMarker.tick) {
				linePaint = greyLinePaint;
			}
			if( Page.repeatEndMarker != null 
					&& sc.startTick > Page.repeatEndMarker.tick ) {
				linePaint = greyLinePaint;
			}
			sc.zoom = 1.0 / zoom1;
			if( PlayMidi.hasChanged ) {
				sc.drawStaff(canvas, measureIndex, x, y, linePaint,
				  channel, positions, hasSingleBeat);				
			} else {
				sc.drawStaff(canvas, measureIndex, x, y, linePaint, channel, positions, hasSingleBeat);
			}
			int offset3 = (int) (1.0 * sc.cursorPosition /zoom1);
			// The condition holds for every measureIndex of -1 or more, so the lower staff of a
			// split track (-2) gets no volta or repeat marks.
			if( measureIndex >= 0 || ( measureIndex < 0 && measureIndex == -1 ) ) {
				// Volta & Repeat marks
				for( int l = 0; l <  Track.markers.size() ; l++ ) {
					Marker m = (Marker) Track.markers.get(l);
					if( x >= Page.staffHeight ) {
						continue;
					}
					if( m.tick >= sc.startTick && m.tick <= sc.endTick ) {
						if( m.tick == sc.startTick ) {
							// 1: start of first volta
							if( m.firstEnding == 1 ) {
								// The bracket sits beamOffset pixels into the measure when that is
								// positive, else at its left edge; the stroke runs from half a
								// line to three lines above the top staff line.
								if( sc.beamOffset > 0 ) {
									boxStart = x + sc.beamOffset ;
								} else {
                                    boxStart = x ;
								}
								canvas.drawLine( boxStart, y- lineSpacing/2, 
										boxStart, y  - lineSpacing*3, linePaint);   // Repeat
								// The text size is set on the paint that was passed in, so the
								// change stays on the caller's paint after this method.
								linePaint.setTextSize(lineSpacing*2  ); 
								canvas.drawText("1",  boxStart+noteSize/2, y-lineSpacing, linePaint);
							}
						}
						// 2: end of first volta
						if( m.firstEnding == 2 ) {
							// A first-volta end on the measure's last tick closes at the scaled
							// right edge; one inside the measure closes half a note before the
							// marker's x; one on the start tick draws nothing.
							if( m.tick == sc.endTick ) {
								boxEnd = x + offset3;
								canvas.drawLine( boxEnd, y- lineSpacing*3, boxEnd,   y, linePaint);   // Repeat
							} else if (m.tick == sc.startTick) {
							} else {
								boxEnd = m.x - noteSize/2;
								canvas.drawLine( boxEnd, y- lineSpacing*3, boxEnd, y, linePaint);   // Repeat
							}
						}
						// 1: start of second volta
						if( m.secondEnding == 1 ) {
							if( m.tick == sc.startTick ) {
								if( sc.beamOffset > 0 ) {
									nextBoxStart = x + sc.beamOffset ;
								} else {
									nextBoxStart = noteSize/2 + x ;
								}
                                canvas.drawLine( nextBoxStart, y- lineSpacing/2, 
                                		nextBoxStart, y  - lineSpacing*3, linePaint);   // Repeat
                                linePaint.setTextSize(lineSpacing*2  ); 
                                canvas.drawText("2",  nextBoxStart+noteSize, y-lineSpacing, linePaint);
							} else if ( m.tick ==  sc.endTick ){
							} else {
								nextBoxStart = m.x;
								canvas.drawLine( nextBoxStart, y- lineSpacing/2, 
										nextBoxStart, y  - lineSpacing*3, linePaint);   // Repeat
								linePaint.setTextSize(lineSpacing*2  ); 
								canvas.drawText("2",  nextBoxStart+noteSize/2, y-lineSpacing, linePaint);
							}
						}
						// Second-ending values 2 and 3 on the last tick end the second bracket
						// half a note inside the scaled right edge. Example: x 100, offset3 150,
						// noteSize 10 give 245.
						if( m.tick == sc.endTick && m.secondEnding == 3 ) {
							nextBoxEnd = x + offset3 - noteSize/2;
						} 
						if( m.tick == sc.endTick && m.secondEnding == 2 ) {
							nextBoxEnd = x + offset3 - noteSize/2;                			                			
						} 
					}                	
				}
			}
			x = x + (int) (1.0 * sc.cursorPosition / zoom1);
		}
		// A box value left at 0 means that end fell in no measure of this row, so the horizontal
		// line runs from noteSize, or to width - noteSize, instead.
		if( boxStart > 0 && boxEnd > 0 ) {
			// draw lower line of repeat mark 
			canvas.drawLine( boxStart, y-lineSpacing*3, 
					boxEnd, y- lineSpacing*3, linePaint);
		} else if( boxStart > 0 && boxEnd == 0) {
			canvas.drawLine( boxStart, y-lineSpacing*3, 
					width - noteSize, y- lineSpacing*3, linePaint);
		} else if( boxStart == 0 && boxEnd > 0) {
			canvas.drawLine(  noteSize , y-lineSpacing*3, 
					boxEnd, y- lineSpacing*3, linePaint);
		}
		if( nextBoxStart > 0 && nextBoxEnd > 0 ) {
			// draw lower line of repeat mark 
			canvas.drawLine( nextBoxStart, y-lineSpacing*3, 
					nextBoxEnd, y- lineSpacing*3, linePaint);
		} else if( nextBoxStart > 0 && nextBoxEnd == 0 ) {
			canvas.drawLine( nextBoxStart, y-lineSpacing*3, 
					width - noteSize, y- lineSpacing*3, linePaint);
		} else if( nextBoxStart == 0 && nextBoxEnd > 0) {
			canvas.drawLine( noteSize , y-lineSpacing*3, 
					nextBoxEnd, y- lineSpacing*3, linePaint);
		}
						
		// draw dynamics
		if( aryDynamic.size() > 0  ) {
			float ts = linePaint.getTextSize();
			int  mcolor = linePaint.getColor();
			float sw = linePaint.getStrokeWidth();
			Style sy = linePaint.getStyle();
			Typeface tf = linePaint.getTypeface() ;

			linePaint.setTextSize(noteSize*2 - noteSize/2);
			linePaint.setStrokeWidth(2);
			linePaint.setStyle(Style.FILL);
			linePaint.setColor(Color.parseColor("#C93244"));
			linePaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC));

			int upperFlg = 0;
			int lowerFlg = 0;
			for( int k=0; k < aryDynamic.size(); k++) {
				Dynamics dy = aryDynamic.get(k);
				if( dy.volume == 0 ) {
					continue;
				}
				// overlap is set when the next entry is on the same side and starts before this
				// mark's text ends. Example: a mark at x 100 with text 20 wide and the next at 110
				// give 120 > 110.
				int overlap = 0;
				if( k + 1 < aryDynamic.size() ) {
					Dynamics dynamics0 = (Dynamics) aryDynamic.get(k+1);
					if( dy.offset == dynamics0.offset 
					 && ( (dy.volume + (int) linePaint.measureText(dy.dynamicMark)) > dynamics0.volume)) {
						overlap = 1;
					}
				}
				String dynamicMark = dy.dynamicMark;
				int x0 = dy.volume;
				// kinds 1 and 2 are drawn as text, 3 (segno) and 4 (coda) as bitmaps
				if( dy.offset == 1 ) {
					if( dy.kind == 1 	|| dy.kind == 2 || dy.kind == 3 || dy.kind == 4 ) {
						if( upperFlg == 1 ) {
							if( dy.kind == 1 	|| dy.kind == 2 ) {
								canvas.drawText(dy.dynamicMark, x0, y - unit*3/2 - unit*2 ,linePaint);
							} else if (dy.kind == 3 || dy.kind == 4 ) {
		                		Style oldS = linePaint.getStyle();
								RectF rect = new RectF(x0, y - unit*5/2 - unit/2 ,x0+noteSize + unit/2, y - unit/2);
								linePaint.setStyle(Style.FILL);
								Bitmap bmp1;							
								if( dy.kind == 4 ) {
									bmp1 = BitmapFactory.decodeResource( PlayMidi.getAppResources(), R.drawable.coda1);
								} else {
									bmp1 = BitmapFactory.decodeResource( PlayMidi.getAppResources(), R.drawable.segno1);
								}
								canvas.drawBitmap(bmp1, new Rect(0, 0, bmp1.getWidth(), bmp1.getHeight()), rect, linePaint);								
								linePaint.setStyle(oldS);
							}
							if( overlap == 1 ) {
								upperFlg = 0;
							}
						} else {
							if( dy.kind == 1 	|| dy.kind == 2 ) {
								canvas.drawText(dy.dynamicMark, x0 , y - unit*3/2 ,linePaint);
							} else if (dy.kind == 3 || dy.kind == 4 ) {
		                		Style oldS = linePaint.getStyle();
								RectF rect = new RectF(x0, y - unit*5/2 - unit/2 ,x0+noteSize + unit/2, y - unit/2);
								linePaint.setStyle(Style.FILL);
								Bitmap bmp1;							
								if( dy.kind == 4 ) {
									bmp1 = BitmapFactory.decodeResource( PlayMidi.getAppResources(), R.drawable.coda1);
								} else {
									bmp1 = BitmapFactory.decodeResource( PlayMidi.getAppResources(), R.drawable.segno1);
								}
								canvas.drawBitmap(bmp1, new Rect(0, 0, bmp1.getWidth(), bmp1.getHeight()), rect, linePaint);								
								linePaint.setStyle(oldS);
							}
							if( overlap == 1 && upperFlg == 0) {
								upperFlg = 1;
							}
						}
					}
				} else if( dy.offset == 2 ) {
					// Offset 2 is below the staff and takes only text kinds: y+75 at defaults, or
					// 20 further down when lowerFlg is 1. lowerFlg toggles like upperFlg.
					if( dy.kind == 1 	|| dy.kind == 2 ) {
						if( lowerFlg == 1 ) {
							canvas.drawText(dy.dynamicMark, x0 , 
								offsetY + unit/2 + staffHeight + topPad + unit*2,linePaint);
							if( overlap == 1 ) {
								lowerFlg = 0;
							}
						} else {
							canvas.drawText(dy.dynamicMark, x0 , 
								unit/2 + y + staffHeight + topPad , linePaint);
							if( overlap == 1 && lowerFlg == 0) {
								lowerFlg = 1;
							}
						}
					}
					
				}
			}
			linePaint.setTextSize(ts);
			linePaint.setColor(mcolor);
			linePaint.setStrokeWidth(sw);
			linePaint.setStyle(sy);
			linePaint.setTypeface(tf);
		}
	}
}
