/*
 * Entry point for opening a file-scheme intent: it takes the file path from the intent data, marks
 * the listing as external, shows a loading dialog, finishes other activities through
 * MidiActivity.finishAll and starts PlayMidi with the path in an extra, then finishes itself. An
 * intent with no scheme, or one without "file" in it, does nothing.
 */
package com.dranolix.midiplayertrial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import java.util.Locale;

public class LaunchedFromFile extends Activity {

	private String loadingMessage = "";
	String filePath;
	Context context;
	ProgressDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Locale.getDefault().getLanguage().equals("ko")) {
			loadingMessage = "미디 파일 처리중 ... \n\n잠시후 검은 화면이 파일크기에 비례해 오래 지속될수 있습니다.\n\n기다려 주세요";
		} else {
			loadingMessage = "processing Midi File...\n\nBlack screen may stay long for big file\n\nPls. wait";
		}
		
		
		context = this;

		Intent i = getIntent();
		// Cleared before any branch, so it is reset even when the intent is ignored.
		PlayMidi.isSeeking = false;
		if (i.getScheme() != null) {
			if (i.getScheme().contains("file")) {

				filePath = getIntent().getData().getPath();
				MspMain.listExternal = true;
				loadingDialog = ProgressDialog.show(context, "", loadingMessage);

				// Runs before PlayMidi starts, so earlier activities are closed first.
				MidiActivity.finishAll();

				Intent intent = new Intent(context, PlayMidi.class);
				intent.putExtra("com.dranolix.midipracticeplayer.midifile", filePath);
				startActivity(intent);
				finish();

			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// finish() follows straight after the dialog is shown, so it is dismissed here to avoid
		// leaking its window.
		if (loadingDialog != null) loadingDialog.dismiss();
	}

}
