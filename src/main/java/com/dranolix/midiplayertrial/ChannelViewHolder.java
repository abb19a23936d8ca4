/*
 * Caches the widgets of one channel row, which are found once at inflation, so that
 * ChannelAdapter.getView can rebind a recycled row without looking them up again. It also keeps
 * the adapter that created it.
 */
package com.dranolix.midiplayertrial;

import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

class ChannelViewHolder {
    TextView trackHeader;
    TextView trackSubHeader;
    Button soloButton;
    Button muteButton;
    Button hideButton;
    Button highlightButton;
    Spinner instrumentSpinner;
    SeekBar volumeSeek;
    TextView volumeText;
    SeekBar panSeek;

    final ChannelAdapter channelAdapter;

    ChannelViewHolder(ChannelAdapter channelAdapter) {
        this.channelAdapter = channelAdapter;
    }
}
