/*
 * Loads the soundfont picked from a dialog list into the second, fallback font slot and relabels
 * the instrument list from it. The file is read from soundfontdir under external storage. On
 * success, the new handle replaces the previous fallback font and slot 1 of fontHandles points at
 * it. Both slots are then applied as defaults for new streams and to the current midiStream.
 * Finally, the slot 1 names in instrumentNames entries 0 to 127 are rewritten, and a new adapter
 * is built over that list.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ArrayAdapter;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSMIDI;

import java.io.File;

class SoundFontSlot1Listener implements DialogInterface.OnClickListener {
	final PlayMidi midi;

	SoundFontSlot1Listener(PlayMidi midi) {
		this.midi = midi;
	}

	public void onClick(DialogInterface dialog, int which) {

		int fonthLoaded = 0;

		String sdcardPathDir = Environment.getExternalStorageDirectory().toString() + "/soundfontdir";
		File sdcardDir = new File(sdcardPathDir);
    	// which is the tapped item's index and is used directly into optionNames.
    	File sfont = new File(sdcardDir, midi.optionNames[which]);

    	fonthLoaded =
    	BASSMIDI.BASS_MIDI_FontInit(sfont.getPath(), 0);

		// A zero handle means the load failed. The method returns before anything else changes, so
		// the old fallback stays in use.
		if (fonthLoaded == 0) {
			midi.showBassError("Can't load the file");
			return;

		} else {

			PlayMidi.fallbackSoundFont = midi.optionNames[which];

			midi.fontNameView2.setText(PlayMidi.fallbackSoundFont);

			midi.fontHandles[1].font = fonthLoaded;
			midi.fontHandles[1].preset = -1; // use all presets
			midi.fontHandles[1].bank = 0; // use default bank(s)

			// The previous fallback handle is freed only after the new font has loaded
			// successfully.
			BASSMIDI.BASS_MIDI_FontFree(midi.fallbackFontHandle);
			midi.fallbackFontHandle = fonthLoaded;
		}
		BASSMIDI.BASS_MIDI_FONTINFO info = new BASSMIDI.BASS_MIDI_FONTINFO();
		BASSMIDI.BASS_MIDI_FontGetInfo(fonthLoaded, info);
		// Each preset value packs the bank in bits 16 to 23 and the program in the low byte, and
		// the loop below decodes them that way.
		int[] pres = new int[info.presets];
		BASSMIDI.BASS_MIDI_FontGetPresets(fonthLoaded, pres);
		String desired = "";

		int p = 0, bank = 0, pr = 0;
		// p advances through the presets only when pr equals i, and entries change only while the
		// current bank is 0. Once p runs out, bank and pr keep their last values, so later
		// programs take the else branch.
		for (int i = 0; i < 128; i++) {
			if (p < info.presets) {
				bank = (pres[p] & 0xFF0000) >> 16;
				pr = pres[p] & 0xFF;

				desired = BASSMIDI.BASS_MIDI_FontGetPreset(fonthLoaded, pr, bank);
			}

			if (bank == 0) {
				if (pr == i) {
					int idx = PlayMidi.instrumentNames.get(i).indexOf("||");
					if (idx >= 0) {
						// Position 6 skips the "[000] " prefix, which is exactly six characters.
						// "[005] Piano||Old" keeps "Piano" and becomes "[005] Piano||Organ".
						String s1 = PlayMidi.instrumentNames.get(i).substring(6, idx);
						PlayMidi.instrumentNames.set(i, String.format("[%03d] ", pr) + s1 + "||"
								+ desired);
					} else {
						// An entry that is only the prefix, or shorter, gets "-" as its slot 0
						// part, producing "[005] -||Organ".
						String s1 = PlayMidi.instrumentNames.get(i).length() > 6 ? 
						PlayMidi.instrumentNames.get(i).substring(6, PlayMidi.instrumentNames.get(i).length())
						: "-";

						PlayMidi.instrumentNames.set(i, String.format("[%03d] ", pr) + s1 + "||"
								+ desired);
					}

					p++;

				} else {
						// For programs missing from this font, any slot 1 part is cut off: "[003]
						// Piano||Old" becomes "[003] Piano". Entries without "||" stay unchanged.
						int idx = PlayMidi.instrumentNames.get(i).indexOf("||");
						if (idx >= 0) {
							String s1 = PlayMidi.instrumentNames.get(i).substring(6, idx);
							PlayMidi.instrumentNames.set(i, String.format("[%03d] ", i) + s1);
						}
				}
			}
		}

		/* handle 0 sets the default fonts for new streams */
		BASSMIDI.BASS_MIDI_StreamSetFonts(0, midi.fontHandles, 2);
		BASSMIDI.BASS_MIDI_StreamSetFonts(PlayMidi.midiStream, midi.fontHandles, 2);
		// With a flags value of 0, the mask 8192 clears that flag bit on the current stream.
		BASS.BASS_ChannelFlags(PlayMidi.midiStream, 0, 8192);

		// The rebuilt adapter is only stored in instrumentAdapter; it is not attached to a view
		// here.
		midi.instrumentAdapter = new ArrayAdapter<String>(midi.appContext,
				android.R.layout.simple_spinner_item, PlayMidi.instrumentNames);
		midi.instrumentAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
