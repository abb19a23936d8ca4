/*
 * A click finishes the given download screen, so a DownloadFileTask still running for it then
 * opens nothing.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

/**
 * Closes the download screen without downloading.
 */
class DownloadCancelListener implements View.OnClickListener {
	final DownloadFile downloadFile;

	DownloadCancelListener(DownloadFile df) {
		downloadFile = df;
	}

	@Override
	public void onClick(View view) {
		downloadFile.finish();
	}
}
