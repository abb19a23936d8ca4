/*
 * Switches the activity between portrait and landscape when its view is clicked. Playback is
 * updated with false first, and the current configuration then decides which orientation to
 * request. The choice is saved as "P" or "L", and layoutChanged is set. Any orientation other than
 * landscape or portrait changes nothing, and the view is re-enabled in every case.
 */
package com.dranolix.midiplayertrial;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

class OrientationToggleListener implements View.OnClickListener {
	final PlayMidi midi;

	OrientationToggleListener( PlayMidi midi ) {
		this.midi = midi;
	}

	public void onClick( View v ) {
		v.setEnabled( false );

		midi.updatePlayback( false );

		Resources r = PlayMidi.getAppResources();

		Configuration c = r.getConfiguration();
		if ( c.orientation == Configuration.ORIENTATION_LANDSCAPE ) {

			// portrait mode
			midi.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

			// Each branch sets layoutChanged and stores "P" or "L" through savePreference.
			PlayMidi.layoutChanged = true;
			midi.savePreference( "P" ); // P shows portrait

		} else if ( c.orientation == Configuration.ORIENTATION_PORTRAIT ) {
			// reverseLandscape picks which landscape side is requested. Both sides store the same
			// "L" preference.
			if ( PlayMidi.reverseLandscape )
				midi.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE );
			else
				midi.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );

			PlayMidi.layoutChanged = true;
			midi.savePreference( "L" ); // L shows landscape
		}
		v.setEnabled( true );
	}
}
