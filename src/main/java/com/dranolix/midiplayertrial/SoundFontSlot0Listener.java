/*
 * Loads the soundfont picked from a dialog list into the first font slot and relabels the
 * instrument list from it. The file is read from soundfontdir under external storage. On success,
 * the new handle replaces the previous default font and slot 0 of fontHandles points at it. Both
 * slots are then applied as defaults for new streams and to the current midiStream. Finally,
 * instrumentNames entries 0 to 127 are rewritten with bank 0 preset names, and a new adapter is
 * built over that list.
 */
package com.dranolix.midiplayertrial;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ArrayAdapter;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSMIDI;

import java.io.File;

class SoundFontSlot0Listener implements DialogInterface.OnClickListener {
	final PlayMidi midi;

	SoundFontSlot0Listener(PlayMidi midi) {
		this.midi = midi;
	}

	public void onClick(DialogInterface dialog, int which) {
		int fonthLoaded = 0;

		String sdcardPathDir = Environment.getExternalStorageDirectory().toString() + "/soundfontdir";
		File sdcardDir = new File(sdcardPathDir);
    	// which is the index of the tapped item and is used directly into optionNames.
    	File sfont = new File(sdcardDir, midi.optionNames[which]);

    	fonthLoaded =
    	BASSMIDI.BASS_MIDI_FontInit(sfont.getPath(), 0);

		// A zero handle means BASS_MIDI_FontInit failed. The method then returns before anything
		// else changes, so the old font stays in use.
		if (fonthLoaded == 0) {
			midi.showBassError("Can't load the file");
			return;

		} else {
			PlayMidi.defaultSoundFont = midi.optionNames[which];

			midi.fontNameView.setText(PlayMidi.defaultSoundFont);

			midi.fontHandles[0].font = fonthLoaded;
			midi.fontHandles[0].preset = -1; // use all presets
			midi.fontHandles[0].bank = 0; // use default bank(s)

			// The old handle is freed only after the new one has loaded, so a failed load never
			// leaves slot 0 without a font.
			BASSMIDI.BASS_MIDI_FontFree(midi.defaultFontHandle);
			midi.defaultFontHandle = fonthLoaded;
		}

		BASSMIDI.BASS_MIDI_FONTINFO info = new BASSMIDI.BASS_MIDI_FONTINFO();
		BASSMIDI.BASS_MIDI_FontGetInfo(fonthLoaded, info);
		// The preset array is sized from the font info. Each value packs the bank in bits 16 to 23
		// and the program number in the low byte.
		int[] pres = new int[info.presets];
		BASSMIDI.BASS_MIDI_FontGetPresets(fonthLoaded, pres);
		String desired = "";

		int p = 0, bank = 0, pr = 0;
		// i walks programs 0 to 127 while p walks the preset list, and p advances only on a match.
		// With presets 0x000000 and 0x000005, i=0 matches program 0; i=1 to 4 see pr=5 and get
		// "-"; i=5 matches. Once p runs out, bank and pr keep their last values. Entries are
		// rewritten only while the current bank is 0.
		for (int i = 0; i < 128; i++) {
			if (p < info.presets) {
				bank = (pres[p] & 0xFF0000) >> 16;
				pr = pres[p] & 0xFF;
				desired = BASSMIDI.BASS_MIDI_FontGetPreset(fonthLoaded, pr, bank);
			}

			if (bank == 0) {
				if (pr == i) {
					// Any text after "||" is kept so the slot 1 name survives. With "Piano" loaded
					// and "Organ" already present, entry 5 becomes "[005] Piano||Organ".
					int idx = PlayMidi.instrumentNames.get(i).indexOf("||");

					if (idx >= 0) {
						String s1 = PlayMidi.instrumentNames.get(i).substring(
								idx + 2, PlayMidi.instrumentNames.get(i).length());

						PlayMidi.instrumentNames.set(i, String.format("[%03d] %s||%s", pr,
								desired, s1));
					} else {
						PlayMidi.instrumentNames.set(i, String.format("[%03d] %s", i, desired));
					}

					p++;

				} else {
							// Programs missing from this font show "-" in the slot 0 position and
							// keep any slot 1 name, giving "[003] - ||Organ".
							int idx = PlayMidi.instrumentNames.get(i).indexOf("||");
							if (idx >= 0) {

							String s1 = PlayMidi.instrumentNames.get(i).substring(
									idx + 2, PlayMidi.instrumentNames.get(i).length());

							PlayMidi.instrumentNames.set(i, String.format("[%03d] " + "- "
									+ "||%s", i, s1));
							} else {
								PlayMidi.instrumentNames.set(i, String.format("[%03d] " + "-", i));
							}
				}
			}
		}

		/* handle 0 sets the default fonts for new streams */
		BASSMIDI.BASS_MIDI_StreamSetFonts(0, midi.fontHandles, 2);
		BASSMIDI.BASS_MIDI_StreamSetFonts(PlayMidi.midiStream, midi.fontHandles, 2);
		// With a flags value of 0, the mask 8192 clears that flag bit on the current stream.
		BASS.BASS_ChannelFlags(PlayMidi.midiStream, 0, 8192);

		// The new adapter is only stored in instrumentAdapter; this method does not attach it to
		// any view.
		midi.instrumentAdapter = new ArrayAdapter<String>(midi.appContext,
				android.R.layout.simple_spinner_item, PlayMidi.instrumentNames);
		midi.instrumentAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
