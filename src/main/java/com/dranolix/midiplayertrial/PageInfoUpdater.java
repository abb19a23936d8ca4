/*
 * Fills the current MidiActivity's header with the page number, the song title and a source line.
 * For bundled files (listExternal false), the source text is picked by substrings of midiFilePath.
 * Every check runs, so the last matching substring wins, and an unmatched path keeps the existing
 * titleText.
 */
package com.dranolix.midiplayertrial;

import android.widget.TextView;

class PageInfoUpdater implements Runnable {
	final Score score;

	PageInfoUpdater(Score score) {
		this.score = score;
	}

	public void run() {
		TextView pageInfo = (TextView) MidiActivity.getCurrentMidi()
				.findViewById(R.id.pageNumber);
		TextView title = (TextView) MidiActivity.getCurrentMidi().findViewById(
				R.id.scoreTitle);
		TextView source = (TextView) MidiActivity.getCurrentMidi()
				.findViewById(R.id.scoreSource);
		// currentPage is zero-based, so index 0 shows as page 1.
		pageInfo.setText(Integer.toString(score.currentPage + 1));
		title.setText(score.songName);
		if (!MspMain.listExternal) {
			if (PlayMidi.midiFilePath
					.contains("String Quartet No. 57 in C Major, Op. 74"))
				score.titleText = "From Open Music Score";
			if (PlayMidi.midiFilePath.contains("MahlFaGe4"))
				score.titleText = "Example from MusicXml Tutorial - www.musicxml.com";
			if (PlayMidi.midiFilePath.contains("MozaVeilSample"))
				score.titleText = "Example from MusicXml Tutorial - www.musicxml.com";
			if (PlayMidi.midiFilePath.contains("MozaChloSample"))
				score.titleText = "Example from MusicXml Tutorial - www.musicxml.com";
			if (PlayMidi.midiFilePath.contains("MozartPianoSonata"))
				score.titleText = "Example from MusicXml Tutorial - www.musicxml.com";
			if (PlayMidi.midiFilePath.contains("MozartTrio"))
				score.titleText = "Example from MusicXml Tutorial - www.musicxml.com";
			if (PlayMidi.midiFilePath.contains("Telemann"))
				score.titleText = "Example from MusicXml Tutorial - www.musicxml.com";
		}
		// The source view may be absent from the layout, so it is set only when found.
		if (source != null)
			source.setText(score.titleText);
	}
}
