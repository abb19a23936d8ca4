package com.dranolix.midiplayertrial;

import java.util.ArrayList;

/**
 * Grace notes read from a MusicXML part wait here until the parse places them before the next
 * principal note (or at a backup), after which the list is cleared for the next group.
 */
public class GraceNotes {

	protected static ArrayList notes = new ArrayList();

	protected static void clear() {
		notes.clear();
	}
}
