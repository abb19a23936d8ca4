/*
 * Shows the tempo in the footer view, converted to the selected beat unit, and puts the matching
 * note image in the logo view. Both views are looked up from the host activity on every run and
 * stored in shared Score fields, so it must run on the UI thread.
 */
package com.dranolix.midiplayertrial;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

class BpmDisplayUpdater implements Runnable {
	final Score score;

	BpmDisplayUpdater(Score score) {
		this.score = score;
	}

	public void run() {
		score.logoView = (ImageView) score.hostActivity
				.findViewById(R.id.bpmimage);
		score.footerView = (TextView) score.hostActivity
				.findViewById(R.id.bpmview);
		float effectiveBpm = 0.0F;
		double leftScale = 0.0D;
		float currentBpm = score.getTempo();
		// currentNoteIndex must be a valid index into noteList, or get throws.
		leftScale = ((PianoNote) score.noteList.get(score.currentNoteIndex)).leftScale;
		Drawable drawable = null;
		// Eighth doubles the tempo, dotted eighth multiplies it by 4/3, dotted quarter by 2/3 and
		// half halves it; for example, 90 BPM shows as 180 for eighths and 60 for dotted quarters.
		switch (PlayMidi.beatUnit) {
		case EIGHTH:
			effectiveBpm = currentBpm * 2.0F;
			drawable = score.getResources().getDrawable(R.drawable.eighthnote1);
			score.logoView.setImageDrawable(drawable);
			break;

		case DOTEIGHTH:
			effectiveBpm = (float) ((double) currentBpm * 4D / 3D);
			drawable = score.getResources().getDrawable(
					R.drawable.doteighthnote1);
			score.logoView.setImageDrawable(drawable);
			break;

		case QUARTER:
			effectiveBpm = currentBpm;
			drawable = score.getResources().getDrawable(R.drawable.qnote1);
			score.logoView.setImageDrawable(drawable);
			break;

		case DOTQUARTER:
			effectiveBpm = (float) ((double) currentBpm * 2D / 3D);
			drawable = score.getResources().getDrawable(R.drawable.dotqnote1);

			score.logoView.setImageDrawable(drawable);
			break;

		case HALF:
			effectiveBpm = (float) ((double) currentBpm * 1.0D / 2D);
			drawable = score.getResources().getDrawable(R.drawable.halfnote1);
			score.logoView.setImageDrawable(drawable);
			break;

		// Other units keep the old image and show =0.
		default:
			effectiveBpm = 0.0F;
			break;
		}
		// Unit 2 is SP, so the size follows the user's font scale, and %.0f rounds 120.4 to =120.
		score.footerView.setTextSize(2, 19F);
		score.footerView.setText((new StringBuilder("="))
				.append(String.format("%.0f", new Object[] { Float
						.valueOf(effectiveBpm) })).toString());
	}
}
