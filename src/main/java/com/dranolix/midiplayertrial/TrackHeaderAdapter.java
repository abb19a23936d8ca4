/*
 * Shows one header row per track that has notes and is not excluded, numbered in track order.
 * getView walks PlayMidi.midiFile to find the track for a position, writes its number,
 * findBarIndex(track, 1) and title, and tints the hide button when the track is hidden. The hide
 * button shares PlayMidi's trackHideClickListener.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class TrackHeaderAdapter extends ArrayAdapter {

    final PlayMidi midi;
    private int layoutId;
    private ArrayList items;
    private Context context;

    public TrackHeaderAdapter(PlayMidi midi, final Context context,
                              int layoutId, final ArrayList items) {
        super(context, layoutId, items);
        this.midi = midi;

        this.context = context;

        this.layoutId = layoutId;
        this.items = items;
    }

    /**
     * Every row is enabled, so the hide buttons receive taps.
     */
    public boolean areAllItemsEnabled() {

        return true;
    }

    @Override
    public boolean isEnabled(int position) {

        return true;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater;
        TrackHeaderHolder trackHeaderHolder;

        // A recycled row keeps its holder in the tag; a new row is inflated and its two widgets
        // are looked up once.
        if (convertView == null) {
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(this.layoutId, null);
            trackHeaderHolder = new TrackHeaderHolder(this);
            trackHeaderHolder.headerText = (TextView) convertView.findViewById(R.id.trackHeader1);
            trackHeaderHolder.hideButton = (Button) convertView.findViewById(R.id.hideBtn1);
            convertView.setTag(trackHeaderHolder);

        }
        else {
            trackHeaderHolder = (TrackHeaderHolder) convertView.getTag();

        }

        boolean korean = Locale.getDefault().getLanguage().equals("ko");

        int itemIndex = 0;
        int trackNumber = 0;

        String header = "";

        for (int trackIndex = 0; trackIndex < PlayMidi.midiFile.getTracks().size(); trackIndex++) {
            Track track = (Track) PlayMidi.midiFile.getTracks().get(trackIndex);
            // Each visible track is one row. With tracks 0 empty, 1 visible, 2 excluded and 3
            // visible, position 1 reaches track 3 and shows number 02.
            if (track.notes != null && track.notes.size() > 0 && !track.excluded) {

                ++trackNumber;

                if (itemIndex != position) {
                    itemIndex++;
                    continue;
                }

                trackHeaderHolder.hideButton.setOnClickListener(midi.trackHideClickListener);
                // For example, track 2 whose findBarIndex(track, 1) is 10 shows "02/10 : "
                // followed by the title.
                header = String.format("%02d/%02d : ", new Object[] { trackNumber,
                        midi.findBarIndex(track, 1) });
                // The title is added after formatting, so a percent sign in it needs no escaping.
                if (track.title != null) {
                    header += track.title;
                }

                trackHeaderHolder.headerText.setText(header);

                // The tint is either set or cleared on every bind, so a recycled row never keeps
                // another track's state.
                if (track.hidden) {
                    trackHeaderHolder.hideButton.getBackground()
                            .setColorFilter(new LightingColorFilter(0xffffdddd, 0xffaa0000));
                }
                else {
                    trackHeaderHolder.hideButton.getBackground().clearColorFilter();
                }
                break;
            }
        }

        // A position past the last visible track leaves the row as it was.
        return convertView;

    }
}
