/*
 * Copies stored preferences into static fields of ScoreRenderer, PlayMidi and Score on the
 * AsyncTask background thread, then, on the UI thread, sets the activity's backState to 1 and
 * calls its onBackPressed. Between those steps it decides whether the fill setting changed,
 * records that in activity.exiting, and may rebuild the current MIDI through applyRepeat or
 * clearPlayedNotes.
 */
package com.dranolix.midiplayertrial;

import android.os.AsyncTask;

class SettingsLoadTask extends AsyncTask  {
	final SettingsActivity  activity;

	SettingsLoadTask(SettingsActivity settingsActivity) {
		super();
		activity = settingsActivity;
	}
	
	/**
	 * Returns null on every path; only its side effects on shared static fields and on the
	 * activity matter.
	 */
	protected String loadSettings(String... fnames) {
		// Other variants load nothing, but onPostExecute still runs, so the activity is still sent
		// back.
		if (SettingsActivity.variant != 1) {
			return null;
		}
		if (activity.debugLog) {
			System.out.println("BackG : Start");
		}
		boolean tempValue;
		String stringValue;
		tempValue = activity.prefs.getBoolean("show_measure_number", false);
		ScoreRenderer.debugMode = tempValue;

		PlayMidi.autoRewind = activity.prefs.getBoolean("auto_rewind_when_stopped", false);
		stringValue = activity.prefs.getString("repeat_count", "15");
		// Integer.parseInt throws NumberFormatException if a stored string is not a decimal
		// integer, and the remaining settings are then not applied.
		PlayMidi.repeatCount = (int) Integer.parseInt(stringValue);
		stringValue = activity.prefs.getString("bpm_step", "5");
		Score.minRepeatCount = (int) Integer.parseInt(stringValue);
		stringValue = activity.prefs.getString("percent_step", "5");
		Score.maxRepeatCount = (int) Integer.parseInt(stringValue);
		tempValue = activity.prefs.getBoolean("bpm_step_used", true);
		PlayMidi.bpmIncreaseMode = tempValue;
		stringValue = activity.prefs.getString( "metro_lead_measures", "1");            		
		PlayMidi.metroLeadMeasures = (int) Integer.parseInt(stringValue);
		// A positive lead-in count forces fillIncomplete on and always sets exiting; zero copies
		// the stored fill preference and sets exiting only when it differs from the current value;
		// a negative count leaves both unchanged.
		if( PlayMidi.metroLeadMeasures > 0 ) { // Measure
			if( !PlayMidi.fillIncomplete ) {
				PlayMidi.fillIncomplete = true;
				activity.exiting = true;
			} else { // as it is
				activity.exiting = true;
			}
		} else if( PlayMidi.metroLeadMeasures == 0 ) { // No
			tempValue = activity.prefs.getBoolean( "fill_metro_incomplete_beginning", false);
			if( tempValue != PlayMidi.fillIncomplete ) {
				activity.exiting = true;
				PlayMidi.fillIncomplete = tempValue;
			} else {
				activity.exiting = false;
			}
		} 
		// The current MIDI is rebuilt only when not auto-scrolling and exiting is set: applyRepeat
		// when filling incomplete measures, otherwise clearPlayedNotes.
		if( !PlayMidi.isAutoScroll ) {
			if( activity.exiting ) {
				if( PlayMidi.fillIncomplete ) {
					MidiActivity.getCurrentMidi().applyRepeat( false );
				} else {
					MidiActivity.getCurrentMidi().clearPlayedNotes( false );
				}
			}			
		}				
		if (activity.debugLog) {
			System.out.println("BackG : end");
		}
		return null;
	}

    protected void onLoadFinished(String result) {
        super.onPostExecute(result);
        
		// Reached through onPostExecute after loadSettings returns, so the preferences are already
		// applied when onBackPressed runs.
		activity.backState = 1;
		activity.onBackPressed();
    	
    }
    
    protected void onLoadProgress(Integer... progressValue) {
        super.onProgressUpdate(progressValue);
    }


	//非同期的に処理する
	@Override
	protected Object doInBackground(Object... params) {
		// Delegates to loadSettings, which ignores its arguments.
		return loadSettings((String[]) params);
	}

	//処理終了後に処理する
	@Override
    protected void onPostExecute(Object o) {
    	//結果を渡す
    	onLoadFinished((String)o);
    }

    //実行前に処理する
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

	@Override
    protected void onProgressUpdate(Object... values) {
    	// loadSettings never publishes progress, so this forwarding only runs if another caller
    	// does.
    	onLoadProgress((Integer[]) values);
    }
}
