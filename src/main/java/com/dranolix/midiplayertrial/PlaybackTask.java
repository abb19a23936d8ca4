/*
 * Applies the tempo change for the next repeat of a score on a background thread while a progress
 * dialog is shown, then restarts playback. onPreExecute shows the dialog, doInBackground rescales
 * the tempo and waits, and onPostExecute dismisses the dialog, posts restartRunnable and advances
 * the repeat count. The task shares static state with Score (repeatIndex, scrollSpeed) and reads
 * PlayMidi.bpmIncreaseMode.
 */
package com.dranolix.midiplayertrial;

import android.os.AsyncTask;
import android.os.SystemClock;

class PlaybackTask extends AsyncTask<String, Integer, String>
{
    final Score score;

    PlaybackTask(Score sc)
    {
    	score = sc;
    }
    
    protected String doInBackground(String ... params)
    {
    	long duration;

    	long startTime = SystemClock.uptimeMillis();
    	
		// One mode raises the tempo to startTick + minRepeatCount * repeatIndex BPM. The other raises
		// scrollSpeed by maxRepeatCount percent per repeat: with 10, repeat 1 gives startTime *
		// 1.1 and repeat 2 gives startTime * 1.21.
		if (PlayMidi.bpmIncreaseMode == true)
		{
			score.rescaleTempo(0.0, Score.startTick + Score.minRepeatCount * Score.repeatIndex);       			
		}
		else
		{
			// Repeat 1 starts from startTime, so the compounding restarts there. Later repeats
			// multiply the previous scrollSpeed, which depends on repeatIndex rising by exactly
			// one per run.
			if (Score.repeatIndex == 1)
				Score.scrollSpeed = Score.startTime * (1.0 + Score.maxRepeatCount / 100.0);
			else			
				Score.scrollSpeed *= (1.0 + Score.maxRepeatCount / 100.0);

			score.rescaleTempo(Score.scrollSpeed, 0f);
		}

	    duration = SystemClock.uptimeMillis() - startTime;
		// Spins until at least 2500 ms of uptime have passed, so the dialog stays up that long
		// even when rescaling is quick.
		while (duration < 2500)
			duration = SystemClock.uptimeMillis() - startTime;

    	return null;
    }        
    
    protected void onProgressUpdate(Integer ... progress)
    {
        super.onProgressUpdate(progress);
    }

    protected void onPostExecute(String result) 
    {
    	super.onPostExecute(result);
    	    	
    	score.progressDialog.dismiss();
    	score.uiHandler.postDelayed(score.restartRunnable, 0);
    	    	
    	// Raised after restart is posted. The next task's tempo is computed from this new value.
    	Score.repeatIndex++;
    }
    
    protected void onPreExecute() 
    {
        super.onPreExecute();

        score.progressDialog.show();
    }
}
