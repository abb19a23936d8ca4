/*
 * Lays out and draws one section of the score: measures startBar to endBar of PlayMidi.channelList
 * for every note track, one StaffRow per staff. The constructor counts the section and builds rows
 * with createRows. drawSection walks the tracks twice in that same order: first layoutNoteMarks
 * settles beam offsets, then drawStaffRow draws each row. It finishes with the section's edge
 * barlines and a barline at each marker's x.
 */
package com.dranolix.midiplayertrial;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class StaffSection {
	/**
	 * Rows are kept in track order and indexed by trackIndex, including the rows of hidden tracks.
	 */
	protected ArrayList rows;
	protected int drawX;
	protected int drawY;
	/**
	 * Vertical shift built up from the repeat and volta marks of chord tracks already drawn; reset
	 * on each drawSection.
	 */
	int extraOffset = 0;
	protected int startMeasure = 0;
	protected int sectionHeight = 0;
	protected int startBar = 0;
	protected int endBar = 0;
	protected int extraSpace = 0;
	static boolean drawingRepeat = false;
	
	/**
	 * Captured from StaffRow.lineSpacing when the class initializes (30 at defaults);
	 * StaffRow.updateSizes keeps it in step.
	 */
	protected static  int rowHeight = (StaffRow.lineSpacing * 3);
	protected static int sectionCount = 0;

	public StaffSection(MidiFile midi, int startMeasure, int startBar,
			int endBar) {
        sectionCount++;
		this.startMeasure = startMeasure;
		this.startBar = startBar;
		this.endBar = endBar;
		// Barlines are drawn from offsetY down to this height less two bottom pads (60 at
		// defaults).
		this.sectionHeight = PlayMidi.getTotalHeight() - rowHeight ;
		createRows(midi, MidiFile.getNoteTrackCount(), startBar, endBar);
	}

	public static  void resetCount() {
		sectionCount = 0;
	}
	public void drawSection(Canvas canvas, int offsetX, int offsetY,
			Paint blackPaint, Paint greyPaint) {

		// Each measure's beamOffset is zeroed so layoutNoteMarks can rebuild its maximum, and
		// marker x values in this tick range are cleared before the rows draw.
		drawingRepeat = false;
		this.drawX = offsetX;
		this.drawY = offsetY;
		int rowWidth = ((StaffRow) this.rows.get(0)).width;
	    for( int k = startBar; k <= endBar; k++) {
	    	ScoreRenderer sc = (ScoreRenderer)PlayMidi.channelList.get(k);
	    	sc.beamOffset = 0;
	    }
		for( int l = 0; l <  Track.markers.size() ; l++ ) {
			Marker m = (Marker) Track.markers.get(l);
			if( m.tick >= ((ScoreRenderer)PlayMidi.channelList.get(startBar)).startTick 
					&& m.tick <= ((ScoreRenderer)PlayMidi.channelList.get(endBar)).endTick ) {
				m.x = 0; // clear
			}
		}

		// trackIndex indexes rows and also advances for hidden tracks; rowIndex counts only
		// visible rows and sets their y. Example: the third visible row lies at offsetY + 200 at
		// defaults.
		int trackIndex = -1; // array index
		int rowIndex = -1; // pos. on page
		for (int ch = 0; ch < PlayMidi.midiFile.tracks.size(); ch++) {
			Track t = (Track) PlayMidi.midiFile.tracks.get(ch);
			if (t.upperGroups.size() > 0) {
				if ( !t.hidden) {
					trackIndex++;
					rowIndex++;
					((StaffRow) this.rows.get(trackIndex)).layoutNoteMarks(
						canvas, offsetX, offsetY + StaffRow.rowHeight * rowIndex,
						blackPaint, greyPaint, trackIndex,
						t.upperGroups , t.lastUpper );
					trackIndex++;
					rowIndex++;
					((StaffRow) this.rows.get(trackIndex)).layoutNoteMarks(
						canvas, offsetX, offsetY + StaffRow.rowHeight * rowIndex,
						blackPaint, greyPaint, trackIndex,
						t.lowerGroups, t.lastLower );
				} else {
					trackIndex += 2;
				}
			} else if (t.chordGroups != null) {
				trackIndex++;
				if ( !t.hidden) {
					rowIndex++;
					((StaffRow) this.rows.get(trackIndex)).layoutNoteMarks(
							canvas, offsetX, offsetY + StaffRow.rowHeight * rowIndex,
							blackPaint, greyPaint, trackIndex,
							t.chordGroups , t.lastGroup );
				}
			}

		}

		trackIndex = -1;
		rowIndex = -1;
		extraOffset = 0;
		int localExtraSpace = 0;
		// The same walk as above now draws the rows, adding extraOffset to y, and marks the rows
		// of hidden tracks as hidden.
		for (int ch = 0; ch < PlayMidi.midiFile.tracks.size(); ch++) {
			Track t = (Track) PlayMidi.midiFile.tracks.get(ch);
			if ( t.upperGroups.size() > 0 ) {
				if ( !t.hidden) {
					trackIndex++;
					rowIndex++;
					((StaffRow) this.rows.get(trackIndex)).drawStaffRow(
						canvas, offsetX, StaffRow.rowHeight * rowIndex + offsetY
								+ extraOffset,
						blackPaint, greyPaint, trackIndex,
						t.upperGroups, t.lastUpper );
					trackIndex++;
					rowIndex++;
					((StaffRow) this.rows.get(trackIndex)).drawStaffRow(
						canvas, offsetX, StaffRow.rowHeight * rowIndex + offsetY
							+ extraOffset,
						blackPaint, greyPaint, trackIndex,
						t.lowerGroups, t.lastLower);
				} else {
					((StaffRow) this.rows.get(trackIndex + 1)).hidden = true;
					((StaffRow) this.rows.get(trackIndex + 2)).hidden = true;
					trackIndex += 2;
				}
			} else {
				if ( t.chordGroups != null ) {
					trackIndex++;
					if ( !t.hidden) {
						drawingRepeat = false;
						rowIndex++;
						((StaffRow) this.rows.get(trackIndex)).drawStaffRow(
							canvas, offsetX, StaffRow.rowHeight * rowIndex + offsetY
									+ extraOffset,
							blackPaint, greyPaint, trackIndex,
							t.chordGroups, t.lastGroup );
						
						// Each non-empty list among repeatStarts, repeatEnds, volta1Marks and
						// volta2Marks adds StaffRow.extraSpace below this row. Example: repeat
						// starts plus first-volta marks add 70 at defaults.
						localExtraSpace = 0;
						if (t.repeatStarts.size() > 0 ) {
							localExtraSpace += StaffRow.extraSpace;
							((StaffRow) this.rows.get(trackIndex)).hasExtraSpace = true;
						} else {
							((StaffRow) this.rows.get(trackIndex)).hasExtraSpace = false;
						}
						if (t.repeatEnds.size() > 0) {
							localExtraSpace += StaffRow.extraSpace;
						}
						if( t.volta1Marks.size() > 0) {
							localExtraSpace += StaffRow.extraSpace;
						}
						if( t.volta2Marks.size() > 0 ) {
							localExtraSpace += StaffRow.extraSpace;
						}
						extraOffset += localExtraSpace;
						
					} else {
						((StaffRow) this.rows.get(trackIndex)).hidden = true;
					}
				}
			}
		}
		// The backward scan stops at the last visible chord track, so only that track decides
		// drawingRepeat. When it is set, the barlines are shortened by localExtraSpace from the
		// last chord track drawn.
		for( int ch = PlayMidi.midiFile.tracks.size() - 1 ; ch >=0; ch--) {
			Track t = (Track) PlayMidi.midiFile.tracks.get(ch);
			if( t.chordGroups !=null && !t.hidden ) {
			if( t.repeatStarts.size() > 0 ) {
				drawingRepeat = true;
			}
			break;
			}
		}
		blackPaint.setStrokeWidth(2);
		canvas.drawLine(offsetX, offsetY, offsetX, offsetY + this.sectionHeight - StaffRow.bottomPad*2 
				- (( drawingRepeat ) ? localExtraSpace : 0), blackPaint);
    	canvas.drawLine(offsetX + rowWidth - 1, offsetY, offsetX + rowWidth - 1, offsetY + this.sectionHeight - StaffRow.bottomPad*2 
    			- (( drawingRepeat ) ? localExtraSpace : 0), blackPaint);
		// Each marker in the section's tick range gets a 2-pixel barline at its x.
		for( int l = 0; l <  Track.markers.size() ; l++ ) {
			Marker m = (Marker) Track.markers.get(l);
			if( m.tick >= ((ScoreRenderer)PlayMidi.channelList.get(startBar)).startTick 
					&& m.tick <= ((ScoreRenderer)PlayMidi.channelList.get(endBar)).endTick ) {
				blackPaint.setStrokeWidth(2);
				canvas.drawLine(m.x, offsetY, m.x, offsetY + this.sectionHeight - StaffRow.bottomPad*2 
						- (( drawingRepeat ) ? localExtraSpace : 0), blackPaint);
				// side 2: thin line on the left
				if( m.location == 2 ) {
					blackPaint.setStrokeWidth(1);
					canvas.drawLine(m.x - StaffRow.noteSize/2, offsetY, m.x - StaffRow.noteSize/2, offsetY + this.sectionHeight - StaffRow.bottomPad*2 
							- (( drawingRepeat ) ? localExtraSpace : 0), blackPaint);
				}
				// side 1: thin line on the right
				if( m.location == 1 ) {
					blackPaint.setStrokeWidth(1);
					canvas.drawLine(m.x + StaffRow.noteSize/2, offsetY, m.x + StaffRow.noteSize/2, offsetY + this.sectionHeight - StaffRow.bottomPad*2 
							- (( drawingRepeat ) ? localExtraSpace : 0), blackPaint);
				}
			}
		}
		// blackPaint belongs to the caller, so its stroke width is set back to 1 after the 2-pixel
		// lines.
		blackPaint.setStrokeWidth(1);
	}

	/**
	 * Only tracks with non-null singleItems get rows: two (upper -1, lower -2) when the upper
	 * item list is non-empty, else one. drawSection walks these in the same track order.
	 */
	public void createRows(MidiFile midi, int trackNumber, int startBar,
			int endBar) {
		// The list is built locally and assigned to the field only once complete.
		ArrayList rows = new ArrayList();
		for (int ch = 0; ch < midi.tracks.size(); ch++) {
			Track t = (Track) midi.getTracks().get(ch);
			if (t.chordGroups !=null  ) {
				if (t.upperGroups.size() > 0) {
					StaffRow staffRow = new StaffRow(this.startMeasure);
					rows.add(staffRow);
					staffRow.firstIndex = startBar;
					staffRow.lastIndex = endBar;
					staffRow.measureIndex = -1;
					staffRow = new StaffRow(this.startMeasure);
					rows.add(staffRow);
					staffRow.firstIndex = startBar;
					staffRow.lastIndex = endBar;
					staffRow.measureIndex = -2;
				} else {
					StaffRow staffRow = new StaffRow(this.startMeasure);
					rows.add(staffRow);
					staffRow.firstIndex = startBar;
					staffRow.lastIndex = endBar;
					staffRow.measureIndex = t.clefIndex;					
				}
			}
		}
		this.rows = rows;
	}
}
