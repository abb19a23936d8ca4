/*
 * Base activity that keeps a static list of its live instances in creation order. onCreate appends
 * and onDestroy removes, so the list holds only activities that have not been destroyed. finishAll
 * finishes each one, and getCurrentMidi returns the newest one as a PlayMidi.
 */
package com.dranolix.midiplayertrial;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

public class MidiActivity extends Activity {


	/**
	 * Ordered by creation, so the last element is the current activity.
	 */
	private static ArrayList activities = new ArrayList();

	public static void finishAll() {
		for (Activity a : (ArrayList<Activity>) activities)
			a.finish();
	}

	public static PlayMidi getCurrentMidi() {
		// Returns null when no activity is alive. Otherwise the newest activity must be a PlayMidi
		// or the cast throws.
		return activities.isEmpty() ? null : (PlayMidi) activities.get(activities.size() - 1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        activities.add(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        activities.remove(this);
	}
}
