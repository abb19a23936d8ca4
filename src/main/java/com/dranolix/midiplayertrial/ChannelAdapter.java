/*
 * Shows one list row per item of every track that has notes and is not excluded. For each row it
 * binds the solo, mute, hide and highlight buttons, the instrument spinner and the volume and pan
 * seek bars. getView finds a row's track by walking PlayMidi.midiFile in order, so row positions
 * follow track order and then item order. Each control is tagged with its row position, and the
 * attached listeners use that tag to find the track again through PlayMidi. The listeners call
 * notifyDataSetChanged after editing track state, which sends the rows back through getView.
 */
package com.dranolix.midiplayertrial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class ChannelAdapter extends ArrayAdapter {

	/**
	 * Holds the click listeners, the instrument adapter and the lookup helpers shared by every row
	 * and by the row listeners.
	 */
	final PlayMidi midi;
	private Context context;
	private int layoutId;
	private ArrayList items;

	public ChannelAdapter(PlayMidi midi, final Context context, int layoutId, final ArrayList items) {
		super(context, layoutId, items);
		this.midi = midi;
		this.context = context;
		this.layoutId = layoutId;
		this.items = items;
	}

	/**
	 * Every row is enabled, so taps reach the row's buttons and listeners.
	 */
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * Reuses the holder stored in a recycled row's tag, so every control must be rebound here,
	 * including listeners and color filters.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ChannelViewHolder channelHolder;

		// A new row is inflated and its widgets are looked up only once, then the holder is kept
		// as the row's tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(this.layoutId, null);
			channelHolder = new ChannelViewHolder(this);
			channelHolder.trackHeader = (TextView) convertView.findViewById(R.id.trackHeader);
			channelHolder.trackSubHeader = (TextView) convertView.findViewById(R.id.trackHeader2);
			channelHolder.soloButton = (Button) convertView.findViewById(R.id.soloBtn);
			channelHolder.muteButton = (Button) convertView.findViewById(R.id.muteBtn);
			channelHolder.hideButton = (Button) convertView.findViewById(R.id.hideBtn);
			channelHolder.highlightButton = (Button) convertView.findViewById(R.id.highlightBtn);
			channelHolder.instrumentSpinner = (Spinner) convertView.findViewById(R.id.instSpinner);
			channelHolder.volumeText = (TextView) convertView.findViewById(R.id.chVolumeText);
			channelHolder.volumeSeek = (SeekBar) convertView.findViewById(R.id.chVolume);
			channelHolder.panSeek = (SeekBar) convertView.findViewById(R.id.chPan);
			convertView.setTag(channelHolder);
		} else {
			channelHolder = (ChannelViewHolder) convertView.getTag();
		}

        boolean korean = Locale.getDefault().getLanguage().equals("ko");

        // itemIndex counts the rows passed so far, and trackNumber counts visible tracks starting
        // from 1.
        int itemIndex = 0;
		int trackNumber = 0;
		boolean ignore = false;

		// Walk the items of the visible tracks until the one for this row is reached
		for (int trackIndex = 0; trackIndex < PlayMidi.midiFile.getTracks().size(); trackIndex++) {
			Track track = (Track) PlayMidi.midiFile.getTracks().get(trackIndex);
			// Tracks with no notes or marked excluded produce no rows and do not advance
			// trackNumber.
			if (track.notes != null && track.notes.size() > 0 && !track.excluded) {
				++trackNumber;
				for (int i = 0; i < track.items.size(); i++) {
					// Each item of a visible track takes one position; with visible tracks A of 3
					// items and B of 2, position 4 falls past A's 0 to 2 and B's 3 and lands on
					// B's second item, with trackNumber 2.
					if (itemIndex != position) {
						itemIndex++;
						continue;
					}

					channelHolder.soloButton.setOnClickListener(midi.soloClickListener);
					channelHolder.muteButton.setOnClickListener(midi.muteClickListener);
					channelHolder.hideButton.setOnClickListener(midi.hideClickListener);
					channelHolder.highlightButton.setOnClickListener(midi.highlightClickListener);

					channelHolder.instrumentSpinner.setAdapter(midi.instrumentAdapter);
					// The position tag lets InstrumentSelectListener map the spinner back to its
					// track.
					channelHolder.instrumentSpinner.setTag(position);
					channelHolder.instrumentSpinner.setOnItemSelectedListener(new InstrumentSelectListener(this));

					// The volume bar runs from 0 to 127, and its starting value and label both
					// come from midi.averageDuration(track).
					channelHolder.volumeSeek.setMax(127);
					channelHolder.volumeSeek.setTag(position);

					String chHeader = "V" + ": " + "%d ";
					channelHolder.volumeText.setText(String.format(chHeader, midi.averageDuration(track)));
					channelHolder.volumeSeek.setProgress(midi.averageDuration(track));
					channelHolder.volumeSeek.setOnSeekBarChangeListener(new VolumeSeekListener(this));

					// Now for pan!
					channelHolder.panSeek.setMax(127);
					channelHolder.panSeek.setTag(position);
					// Reads the first pan controller's data2, so every listed track needs at least
					// one pan controller.
					channelHolder.panSeek.setProgress(track.panControllers.get(0).data2);
					channelHolder.panSeek.setOnSeekBarChangeListener(new PanSeekListener(this));

					// The row's note supplies its tick, and countEventsBefore turns that tick into
					// the measure shown in the sub-header as "M measure(tick)".
					final NoteEvent nt = midi.findNoteByIndex(position);
					final int tick = nt.tick;
					final int measure = midi.countEventsBefore(tick);

					chHeader = "%02d/%02d : ";
					if (track.title != null) {
						// Percent signs in the title are doubled so that String.format prints them
						// literally; the title "50% mix" becomes "50%% mix" and shows as "50%
						// mix".
						chHeader += track.title.replace("%", "%%");
					}

					// With trackNumber 3 and channel3 equal to 5, the header reads "03/05 : "
					// followed by the title.
					channelHolder.trackHeader.setText(String.format(chHeader, new Object[] { trackNumber, nt.channel3 }));
					channelHolder.trackSubHeader.setText("M " + measure + "(" + tick + ")");

					// Each flag either tints its button or clears the tint, because a recycled row
					// would otherwise keep the previous row's tint.
					if (track.muted) {
						channelHolder.soloButton.getBackground().setColorFilter(new LightingColorFilter(0xffffdddd, 0xffaa0000));
					} else {
						channelHolder.soloButton.getBackground().clearColorFilter();
					}
					if (track.pedalDown) {
						channelHolder.muteButton.getBackground().setColorFilter(new LightingColorFilter(0xffffdddd, 0xeee20000));
					} else {
						channelHolder.muteButton.getBackground().clearColorFilter();
					}
					if (track.hide) {
						channelHolder.hideButton.getBackground()
								.setColorFilter(new LightingColorFilter(0xffffdddd, 0xffaa0000));
					} else {
						channelHolder.hideButton.getBackground().clearColorFilter();
					}

					if (track.highlight) {
						channelHolder.highlightButton.getBackground().setColorFilter(
								new LightingColorFilter(0xffffdddd, 0xffaa0000));
					} else {
						channelHolder.highlightButton.getBackground().clearColorFilter();
					}
					// the hide button stays disabled
					channelHolder.hideButton.setEnabled(false);

					// Set current program for channel in instrument spinner
					int instr = midi.indexOfMidiNumber(nt.data1);
					if (midi.debugLog)
						System.out.println("Find Preset : " + instr);

					// A negative index from indexOfMidiNumber falls back to the spinner's first
					// entry.
					channelHolder.instrumentSpinner.setSelection(instr >= 0 ? instr : 0);
					// ignore ends the outer track loop once the matching item has been bound.
					ignore = true;
					break;
				}

				if (ignore) {
					break;
				}
			}
		}

		// If no item matches the position, the row comes back with whatever it last showed.
		return convertView;
	}
}
