package com.dranolix.midiplayertrial;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens this app's store page through the market scheme. startActivity throws
 * ActivityNotFoundException if nothing handles it.
 */
class MarketLinkClickListener implements View.OnClickListener {
    final PlayMidi midi;

    MarketLinkClickListener(PlayMidi plugin) {
        this.midi = plugin;
    }

    @Override
    public void onClick(View v) {
        final Uri marketUri = Uri.parse("market://details?id=" + midi.getPackageName());
        final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        midi.startActivity(marketIntent);
    }
}
