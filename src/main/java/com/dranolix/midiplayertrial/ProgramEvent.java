package com.dranolix.midiplayertrial;

/**
 * The end mark of a score range (play-out, first or second repeat end): the page, staff and bar it
 * stands in, its tick and the index of its note in the note list.
 */
public class ProgramEvent {

	int pageIndex;
	StaffSection section;
	ScoreRenderer bar;
	int tick;
	int noteIndex;

	public ProgramEvent(int page, StaffSection staff, ScoreRenderer measure, int endTick, int index) {
		super();
		this.pageIndex = page;
		this.section = staff;
		this.bar = measure;
		this.tick = endTick;
		this.noteIndex = index;
	}

}
