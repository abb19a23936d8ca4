/*
 * Settings screen that loads preferences1 when the static variant is 1 and preferences otherwise.
 * The first back press with backState 0 does not close the screen; it shows a spinner dialog and
 * starts a SettingsLoadTask given this activity. With any other backState, back behaves normally.
 * The dialog is created in onCreate and dismissed in onDestroy.
 */
package com.dranolix.midiplayertrial;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.util.Locale;

public class SettingsActivity extends PreferenceActivity {
	Context context;
	SharedPreferences prefs;
	boolean debugLog = false;
	private ProgressDialog progressDialog;
	private SettingsLoadTask backTask;
	int backState = 0;
	boolean exiting = false;
	/**
	 * Read in onCreate, so it must be set before the activity is created.
	 */
	protected static int variant;
	protected boolean verbose = false;
	String backMessage = "";
	
	@Override
	public void onBackPressed() {

		if (backState == 0) {

			if(Locale.getDefault().getLanguage().equals("ko")) {
				backMessage = "악보로 돌아가는 중...";
			} else {
				backMessage = "Going back to Score...";
			}
			// Uses the dialog built in onCreate, so back presses rely on onCreate having run.
			progressDialog.setMessage(backMessage);
				
			progressDialog.show();

			backTask = new SettingsLoadTask(this);
			// Passes one empty string as the task's only argument.
			backTask.execute(new String[] { "" });

		} else {
			super.onBackPressed();

		}
	}
	
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		getIntent();
		context = this;
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		if (variant == 1) {
		    addPreferencesFromResource(R.xml.preferences1);

		} else {
		    addPreferencesFromResource(R.xml.preferences);

		}
		
		// Indeterminate spinner, since no progress values are reported.
		progressDialog = new ProgressDialog(context);
	    progressDialog.setIndeterminate(true);
	    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (debugLog) System.out.println("Settings : destroyed");
		progressDialog.dismiss();
		progressDialog = null;
		
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

}
