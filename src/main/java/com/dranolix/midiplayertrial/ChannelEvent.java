package com.dranolix.midiplayertrial;

/**
 * The start mark of a score range (play-in, first or second repeat begin): the page, staff and
 * bar it stands in, its tick and the index of its note in the note list.
 */
public class ChannelEvent {

	int pageIndex;
	StaffSection section;
	ScoreRenderer bar;
	int tick;
	int tickEnd;
	int noteIndex;

	public ChannelEvent(int page, StaffSection staff, ScoreRenderer measure, int startTick, int endTick, int index) {
		super();
		this.pageIndex = page;
		this.section = staff;
		this.bar = measure;
		this.tick = startTick;
		this.tickEnd = endTick;
		this.noteIndex = index;
	}

}
