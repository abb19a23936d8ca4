package com.dranolix.midiplayertrial;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches fileUri into downloadPath, showing the percentage on the progress bar, then opens the
 * downloaded file in the player as a file from storage. A failed download only shows a toast.
 */
class DownloadFileTask extends AsyncTask<Uri, Integer, Boolean> {
	final DownloadFile downloadFile;

	DownloadFileTask(DownloadFile df) {
		downloadFile = df;
	}

	@Override
	protected Boolean doInBackground(Uri... uris) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(uris[0].toString()).openConnection();
			try {
				// The length is -1 when the server does not send it; the bar then stays at 0.
				int length = connection.getContentLength();
				try (InputStream in = connection.getInputStream();
						OutputStream out = new FileOutputStream(downloadFile.downloadPath)) {
					byte[] buffer = new byte[4096];
					long total = 0;
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
						total += count;
						if (length > 0) publishProgress((int) (total * 100 / length));
					}
				}
			} finally {
				connection.disconnect();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		downloadFile.progressBar.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean done) {
		// A screen closed with Cancel meanwhile opens nothing.
		if (downloadFile.isFinishing()) return;
		if (!done) {
			Toast.makeText(downloadFile.context, "Download failed", Toast.LENGTH_SHORT).show();
			return;
		}
		downloadFile.progressBar.setProgress(100);
		MspMain.listExternal = true;
		downloadFile.progressDialog = ProgressDialog.show(downloadFile.context, "", downloadFile.processingMessage);
		MidiActivity.finishAll();
		Intent intent = new Intent(downloadFile.context, PlayMidi.class);
		intent.putExtra("com.dranolix.midipracticeplayer.midifile", downloadFile.downloadPath);
		downloadFile.startActivity(intent);
		downloadFile.finish();
	}
}
