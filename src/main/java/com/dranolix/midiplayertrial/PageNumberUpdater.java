/*
 * Runnable that writes the page's number into the activity's pageNumber TextView; Page.drawPage
 * posts it through runOnUiThread.
 */
package com.dranolix.midiplayertrial;

import android.widget.TextView;

class PageNumberUpdater implements Runnable {
	final Page page;
	PageNumberUpdater(Page p) {
		page = p;
	}
	public void run() {
		TextView tv = (TextView) MidiActivity.getCurrentMidi().findViewById(R.id.pageNumber);
		tv.setText(Integer.toString(page.pageNumber));
	}
}
