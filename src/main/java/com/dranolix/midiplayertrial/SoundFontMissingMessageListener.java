/*
 * Shows an untitled message saying that no soundfont was found in the soundfontdir folder under
 * external storage and that live MIDI mode is being turned off. The full folder path is written
 * into the text.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;
import android.os.Environment;

import java.util.Locale;

class SoundFontMissingMessageListener implements DialogInterface.OnClickListener {
	final PlayMidi midi;

	SoundFontMissingMessageListener(PlayMidi midi) {
		this.midi = midi;
	}

	public void onClick(DialogInterface dialog, int whichButton) {

		String message = "";

		// The Korean text is used only when the default locale's language code is "ko"; every
		// other language gets the English text.
		if (Locale.getDefault().getLanguage().equals("ko")) {
			message = "사운드폰트 설치폴더 '"
					+ Environment.getExternalStorageDirectory().toString()
					+ "/soundfontdir/'에\n\n사운드폰트가 없습니다. \n\n라이브미디모드를 해제합니다.\n"
					+ "목록 상단에 '라이브' 버튼을 눌러 다시 시도하세요\n";
		} else {
			message = "Soundfont folder : '"
					+ Environment.getExternalStorageDirectory().toString()
					+ "/soundfontdir/'\n\nCan not find soundfont,\n\nturning off Livemidi mode\n"
					+ "You can retry using 'Live' button\nat the top of list\n";
		}
		midi.showMessage("", message);
	}
}
