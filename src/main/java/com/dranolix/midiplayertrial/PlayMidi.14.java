package com.dranolix.midiplayertrial;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.util.activity.result.handler.ActivityResultHandler;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class PlayMidi extends MidiActivity implements
		View.OnTouchListener {

	boolean debugLog; // true for in-coding/debugging mode
	
	Dialog dialogF = null, aboutDialog = null, currentDialog;
	Dialog_Info infoDialog = null;
	LinearLayout infoRow;
	TextView statusText;
	Spinner beat1SoundSpinner, beat2SoundSpinner, beat3SoundSpinner,
			beat4SoundSpinner, beat5SoundSpinner, beat6SoundSpinner,instrumentSpinner = null;
	CheckBox checkO;
	SeekBar beat1SeekBar, beat2SeekBar, beat3SeekBar, beat4SeekBar,
			beat5SeekBar,beat6SeekBar;	
	EditText searchEdit = null, trackNumberEdit, editK = null;
	
	// general variables
	String currentTitle;
	boolean flagL = false, flagL2 = false;
	int countM = 0,countM2 = 0,countCF = 0;
	boolean counting = false;
	
	protected boolean flagFa,flagFb,flagFc,flagFd,flagN = false;
	
	// MIDI
	protected static ActivityResultHandler adManager;
	protected static MidiFile midiFile = null;
	protected static ArrayList<PianoNote> noteList = new ArrayList<PianoNote>();

	protected static ArrayList<ScoreRenderer> channelList = new ArrayList<ScoreRenderer>();

	// MIDI file path
	protected static String midiFilePath = null, fileKey = null;

	// default settings
	protected static int defaultNoteSize = 10, currentCountCc;

	protected static NoteLength beatUnit = NoteLength.QUARTER, noteLengthMode = NoteLength.AUTO;
	
	// draw ready flag
	protected static boolean loadedFlag = false, inPlaybackMode = false, isRecording = false, autoScroll2 = true, firstLoad = true;

	public static boolean hasChanged = false;

	// spinner variables--------------------------
	boolean flagBt = false;

	protected int beat6Volume, beat5Volume2, beat4Volume2, beat3Volume2,
			beat2Volume2, beat1Volume2, beat3DefaultVolume, beat4DefaultVolume,
			beat5DefaultVolume, beat6DefaultVolume, beat1DefaultVolume, beat2DefaultVolume,
			beat3Note, beat4Note, beat5Note, beat6Note, beat1Note, beat2Note;

	/**
	 * Computed once at class initialisation from Page's static fields; it is the height limit for
	 * fitting the score.
	 */
	protected static int defaultBankIndex = (Page.pageHeight)-Page.leftOffset-1, hiddenStaffCount = 0;
	
	// written status
	protected boolean changed, showChords, showTempo;
	int[] measureStartTicks;
	protected ArrayList bars;

	Score scoreView;

	SharedPreferences prefs;
	
	int beatType = 0;
	protected TextView bpmView,headerLabel;
	ImageView bpmImage;
	
	Context appContext;

	SlidingPanel slidingPanel;

	@Override
	protected void onActivityResult(int request, int response, Intent input) {
		// adManager gets the result first; the default handling runs only if it does not consume
		// it.
		if (!adManager.handleActivityResult(request, response, input)) {
			super.onActivityResult(request, response, input);
		}
	}

	@Override
	public void onBackPressed() {
		if(!hasChanged){
			// A first back press with pending changes sets flagL2 and asks about saving. Without
			// pending changes and with flagL2 unset, a close confirmation is shown instead.
			if(changed || showChords || showTempo || flagFa || flagFb || flagFc || flagFd){
				flagL2 = true;			
				showAskSaveBeforeExitDialog();
			}else{
				if (flagL2) {
					super.onBackPressed();
					if (debugLog) System.out.println("PlayMidi onBackPressed...");
					updatePlayback(false);
					if(Score.speedUpRunning) scoreView.resetSpeedUp();
					// noteLengthMode is static and outlives this activity, so it is reset before
					// finishing.
					noteLengthMode = NoteLength.AUTO;
					scoreView.interruptPlayer();
					scoreView.destroyDrawingCache();
					currentDialog = null;
					finish();
				} else {
					confirmCloseScore();
				}
			}
		}else{
			// In this branch, changed, showChords, showTempo and flagFa are not checked, but flagN
			// is.
			if(flagFb || flagFc || flagFd || flagN){
				flagL2 = true;			
				if(hasChanged){
					showSaveSettingsExitDialog();
				}else{
					showAskSaveBeforeExitDialog();
				}
			}else{
				if (flagL2) {
					super.onBackPressed();
					if (debugLog) System.out.println("PlayMidi onBackPressed...");
					updatePlayback(false);
					if(Score.speedUpRunning) scoreView.resetSpeedUp();
					noteLengthMode = NoteLength.AUTO;
					scoreView.interruptPlayer();
					scoreView.destroyDrawingCache();
					currentDialog = null;
					finish();
				} else {
					confirmCloseScore();
				}
			}
		}
	}

	public boolean fitToScore(boolean isCurrent){
		if (debugLog) System.out.println("Finding Score Size ...");
		hiddenStaffCount = 0;

		int cpCount = 0,nn;
		cpCount = getTotalHeight();
		
		String theKey = fileKey+"N";
		// A stored value that is not numeric makes parseInt throw. A missing key yields
		// defaultNoteSize.
		String reduceVal = prefs.getString(theKey, Integer.toString(defaultNoteSize));
		if(isCurrent){
			nn = Integer.parseInt(prefs.getString("note_size", "12"));
			StaffRow.noteWidth = nn;
			StaffRow.noteHeight = nn;
			StaffRow.noteInnerHeight = nn-1;
			StaffRow.updateSizes();
		}else{
			// With an empty stored size, drawing starts at 12 and may shrink to 6 (12, 10, 8, 6).
			// Otherwise nn equals the starting size, so no shrinking happens unless one row is too
			// tall.
			if(reduceVal.equals("")){
				StaffRow.noteWidth = 12;
				StaffRow.noteHeight = 12;
				StaffRow.noteInnerHeight = 11;
				StaffRow.updateSizes();
				nn = 6;
			}else{
				nn = Integer.parseInt(reduceVal);
				int newReducedVal = Integer.parseInt(reduceVal);
				StaffRow.noteWidth = newReducedVal;
				StaffRow.noteHeight = newReducedVal;
				StaffRow.noteInnerHeight = newReducedVal-1;
				StaffRow.updateSizes();
			}
		}

		// Note size shrinks by 2 per pass until the total height fits defaultBankIndex or the
		// width reaches the floor nn. When a single row plus gaps exceeds the limit, the floor is
		// ignored and the toast repeats on every pass.
		while(true){	
			cpCount = getTotalHeight();
			
			if(cpCount<=defaultBankIndex){
				//on adjust valid
				break;
			}else{
				//on adjust invalid
				boolean reduceFailed = false;
				if(StaffRow.rowHeight + StaffSection.sectionSpace + StaffRow.rowGap > defaultBankIndex){
					//check max staff & section space before minimum note size adjustment				
					String tooBig = null;
					if(Locale.getDefault().getLanguage().equals("ko")) tooBig="더아상 커질수 없습니다.";
					else tooBig="score too big with given note size";
					Toast.makeText(getBaseContext(), tooBig, Toast.LENGTH_LONG).show();
					reduceFailed = true;
				}
				if(!reduceFailed && StaffRow.noteWidth<=nn){
					break;
				}else{
					//adjust smaller
					StaffRow.noteWidth = StaffRow.noteWidth-2;
					StaffRow.noteHeight = StaffRow.noteHeight-2;
					StaffRow.noteInnerHeight = StaffRow.noteInnerHeight-2;
					StaffRow.updateSizes();
					isRecording = true;
				}				
			}
		}

		//save new scale
		SharedPreferences.Editor editor = prefs.edit();
		// The resulting size is stored both globally under "note_size" and per file through
		// saveNoteSize.
		editor.putString("note_size", Integer.toString(StaffRow.noteHeight));	
		editor.commit();

		saveNoteSize();

		boolean fFF;
		if(cpCount<=defaultBankIndex){
			fFF=true;
		}else{
			fFF=false;
			// Integer division plus one: an overflow of 250 with rowHeight 100 gives 3, and an
			// exact 200 also gives 3.
			hiddenStaffCount = (cpCount-defaultBankIndex)/StaffRow.rowHeight+1;
		}
		return fFF;

	}

	// page whose tick range holds the given renderer; the last page if none does
	protected Page findPageForIndex(int index2){		
		// index2 is 1-based. If no page contains the renderer's tick range, the last page is
		// returned, or null when bars is empty.
		ScoreRenderer scoreRend = (ScoreRenderer) channelList.get(index2-1);
		Page currentPageF = null;
		for(int i=0;i<bars.size();i++){
			currentPageF = (Page)bars.get(i);
			if((scoreRend.startTick >= currentPageF.lineIndex) && (scoreRend.endTick <= currentPageF.lineCount)) break;

		}		
		return currentPageF;
	}

	protected void saveNoteSize(){
		SharedPreferences.Editor editor = prefs.edit();
		String theKey = fileKey+"N";
		editor.putString(theKey, Integer.toString(StaffRow.noteHeight));
		editor.commit();
	}	

	protected void writeMidiFile(String fileName ){
		try{
			// The file goes into the app's internal files directory. Write errors are logged, not
			// rethrown.
			File midifile = new File(appContext.getFilesDir(), fileName);
			FileOutputStream out = new FileOutputStream(midifile);
			midiFile.writeUpdated(out);
		}catch(IOException e){
			System.err.println("error writing MIDI file:");
			e.printStackTrace();  
		}
	}

	public boolean shrinkToFit(boolean isCurrent){
		if (debugLog) System.out.println("Trying to reduce Score Size ...");
		hiddenStaffCount = 0;

		int cpCount = 0,nn;
		cpCount = getTotalHeight();
		
		String theKey = fileKey+"N";
		String reduceVal = prefs.getString(theKey, Integer.toString(defaultNoteSize));
		if(isCurrent){
			nn = Integer.parseInt(prefs.getString("note_size", "12"));
			StaffRow.noteWidth = nn;
			StaffRow.noteHeight = nn;
			StaffRow.noteInnerHeight = nn-1;
			StaffRow.updateSizes();
		}else{
			if(reduceVal.equals("")){
				StaffRow.noteWidth = 12;
				StaffRow.noteHeight = 12;
				StaffRow.noteInnerHeight = 11;
				StaffRow.updateSizes();
				nn = 6;
			}else{
				int newReducedVal = Integer.parseInt(reduceVal);
				StaffRow.noteWidth = newReducedVal;
				StaffRow.noteHeight = newReducedVal;
				StaffRow.noteInnerHeight = newReducedVal-1;
				StaffRow.updateSizes();
				// Unlike fitToScore, the floor here is always 6, so a stored size can be reduced.
				nn = 6;
			}
		}

		while(true){	
			cpCount = getTotalHeight();
			if(cpCount<=defaultBankIndex){
				//on adjust valid
				break;
			}else{
				//on adjust invalid
				boolean reduceFailed = false;
				if(StaffRow.rowHeight + StaffRow.rowGap + StaffSection.sectionSpace > defaultBankIndex){
					//check max staff & section space before minimum note size adjustment				
					String tooBig = null;
					if(Locale.getDefault().getLanguage().equals("ko")) tooBig="더아상 커질수 없습니다.";
					else tooBig="score too big with given note size";
					Toast.makeText(getBaseContext(), tooBig, Toast.LENGTH_LONG).show();
					reduceFailed = true;
				}
				if(!reduceFailed && StaffRow.noteWidth<=nn){
					break;
				}else{
					//adjust smaller
					StaffRow.noteWidth = StaffRow.noteWidth-2;
					StaffRow.noteHeight = StaffRow.noteHeight-2;
					StaffRow.noteInnerHeight = StaffRow.noteInnerHeight-2;
					StaffRow.updateSizes();
					isRecording = true;
				}				
			}
		}

		//save new scale
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("note_size", Integer.toString(StaffRow.noteHeight));	
		editor.commit();

		saveNoteSize();

		boolean fFF;
		if(cpCount<=defaultBankIndex){
			fFF=true;
		}else{
			fFF=false;
			hiddenStaffCount = (cpCount-defaultBankIndex)/StaffRow.rowHeight+1;
		}
		return fFF;

	}
	
	/**
	 * k counts sharps when positive and flats when negative; values outside -6..6 fall back to
	 * "C".
	 */
	protected String keySignatureName(int k){
		String name;
		if (k==0) name="C";
		else if (k==1) name="G";
		else if (k==2) name="D";
		else if (k==3) name="A";
		else if (k==4) name="E";
		else if (k==5) name="B";
		else if (k==6) name="F#";
		else if (k==-6) name="Gb";
		else if (k==-5) name="Db";
		else if (k==-4) name="Ab";
		else if (k==-3) name="Eb";
		else if (k==-2) name="Bb";
		else if (k==-1) name="F";	
		else name="C";
		return name;
	}
	
	protected void saveHighlightSettings(){
		SharedPreferences.Editor editor = prefs.edit();
		String fileSettings="",theKey;		

			for (int i = 0,k=0;i<midiFile.tracks.size();i++){
				Track track = midiFile.getTracks().get(i);
				if(track.notes!=null && track.notes.size() > 0 && track.excluded == false){
					fileSettings+=Integer.toString(i)+"n";

					if(track.highlightFirst){
						fileSettings+="T";
					}else{
						fileSettings+="F";
					}

					if(track.highlightSecond){
						fileSettings+="T";
					}else{
						fileSettings+="F";
					}						

					// Record per written track is "<index>n", two T/F flags, then the tick padded
					// to three digits. For example, track 2 with flags on/off and tick 48 gives
					// "2nTF048". k counts only written tracks, so measureStartTicks is indexed by
					// position among non-empty, non-excluded tracks.
					fileSettings +=String.format("%03d", measureStartTicks[k]);
					k++;
				}			
			}
			theKey = fileKey+"hig";
			editor.putString(theKey, fileSettings);
			editor.commit();
	}

	protected void deleteTempFiles(boolean fFF){
		if(MspMain.listExternal){
			// Case-insensitive match for paths ending in "mid" after any character, such as
			// "song.MID".
			if(midiFilePath.matches("(?i:.*.mid)")){

				File rFile = new File(midiFilePath);
				rFile.delete();
				File rFile2 = new File(appContext.getFilesDir(), getFileBaseName());
				rFile2.delete();					
			}else{
				File rFile2 = new File(appContext.getFilesDir(), midiFilePath);
				rFile2.delete();
				
				clearMetronomeSettings();
				// fFF also removes the file at MspMain.pendingPath.
				if(fFF){
					String delFile = MspMain.pendingPath;
						File rFile = new File(delFile);
						rFile.delete();										
				}				
			}
			// The activity closes here only when MspMain.listExternal is set.
			PlayMidi.this.finish();
		}		
	}

	protected void saveTransposeSettings(){
		String fileSettings="",theKey;
		SharedPreferences.Editor editor = prefs.edit();		

		for (int i = 0;i<midiFile.tracks.size();i++){
			Track track = midiFile.getTracks().get(i);
			if(track.notes!=null){
				// Record per track with a non-null note list (empty lists included) is "<index>n",
				// three T/F flags, then the offset shift, e.g. "0nTFF203".
				fileSettings+=Integer.toString(i)+"n";

				if(track.firstSetting){
					fileSettings+="T";
				}else{
					fileSettings+="F";
				}
				
				if(track.secondSetting){
					fileSettings+="T";
				}else{
					fileSettings+="F";
				}
				
				if(track.thirdSetting){
					fileSettings+="T";
				}else{
					fileSettings+="F";
				}

				// The shift is offset by 200 so it formats as three non-negative digits. For
				// example, -5 becomes "195" and 7 becomes "207"; the loader subtracts 200 again.
				int tk = track.keyShift+200;
				
				fileSettings +=String.format("%03d", tk);
			}			
		}	
		theKey = fileKey+"T";
		editor.putString(theKey, fileSettings);
		editor.commit();
	}

	protected void transposeTracks(int myKey){
		
		// Before loading, the first key signature is only re-applied with its current key, while
		// every later one is stepped |myKey| times up or down.
		if(!loadedFlag){			
			if(KeySignatureEvent.keyEvents.size()>0){
				KeySignatureEvent firstK = KeySignatureEvent.keyEvents.get(0);
				firstK.setKey(firstK.currentKey);

				for(int i =1;i<KeySignatureEvent.keyEvents.size();i++){
					KeySignatureEvent keyEventCurrent = KeySignatureEvent.keyEvents.get(i);
					if(myKey>0){

						for (int j=0;j<myKey;j++) {
							keyEventCurrent.stepUp();
						}
						keyEventCurrent.setKey(keyEventCurrent.currentKey);
					}else{
						for (int j=0;j<myKey*-1;j++) {
							keyEventCurrent.stepDown();
						}

						keyEventCurrent.setKey(keyEventCurrent.currentKey);
					}			
				}
			}
		}
		
		if(!loadedFlag){
			if(debugLog) System.out.println("No Transposing");
			
			// process MIDI channels (channels defined in input file)	
			for (int i = 0;i<midiFile.getTracks().size();i++){
				Track track = midiFile.getTracks().get(i);
				for (MidiEvent event : track.getEvents()) {
					if (event.getClass().equals(PianoNote.class)) {
						PianoNote pianoNote = ((PianoNote)event);
						if(pianoNote.getChannel()!=9){
							// Every non-percussion note and step-setting pitch is moved by myKey,
							// then the note is repositioned with the track's existing keyShift.
							pianoNote.dynamic+=myKey;
							pianoNote.updateKeyPosition(track.keyShift);
						}
					}
					if (event.getClass().equals(EightStepSettings.class)) {		
						EightStepSettings metronomeKey = ((EightStepSettings)event);
						if(metronomeKey.getChannel()!=9){
							metronomeKey.pitch+=myKey;  
						}
					}
				}				
			}
		}else{
			if(debugLog) System.out.println("Selected Track Key Changed");
			// The edit field holds a 1-based track number. Non-numeric text makes parseInt throw
			// NumberFormatException.
			int selTrack = Integer.parseInt(trackNumberEdit.getText().toString().trim());				
			Track track = midiFile.findTrackByIndex(selTrack-1);
			track.keyShift+=myKey;
			for (MidiEvent event : track.getEvents()) {
				if (event.getClass().equals(PianoNote.class)) {									
					PianoNote pianoNote = ((PianoNote)event);
					if(pianoNote.getChannel()!=9){
						pianoNote.updateKeyPosition(track.keyShift);
					}					
				}
			}
		}		

	}

	protected int getBeatNote(int bt){
		int btN;
		if(bt==0){
			btN = beat1Note;
		}else if(bt==1){
			btN = beat2Note;
		}else if(bt==2){
			btN = beat3Note;
		}else if(bt==3){
			btN = beat4Note;
		}else if(bt==4){
			btN = beat5Note;
		}else if(bt==5){
			btN = beat6Note;
		}else{
			btN = beat6Note;
		}
		return btN;
	}

	protected void loadHighlightSettings(){
		// Nothing is restored while firstLoad is set.
		if(!firstLoad){
		String theKey = fileKey+"hig";
		String configStringAll = prefs.getString(theKey, "");
		if (!configStringAll.equals("")) {

			int tKey=0,tttt = 0;
				for (int i = 0;i<midiFile.tracks.size();i++){
					Track track = midiFile.getTracks().get(i);
					if((track.notes!=null) && (track.notes.size() > 0) && (track.excluded == false)){

						String strSearch = Integer.toString(i);

						strSearch+="n";

						int eIndex=0,s1=0,s2=0; 
						eIndex = strSearch.length();
						s1 =  configStringAll.indexOf(strSearch);
						s2 = s1 + eIndex - 1;

						String record,skl,time;
						if(s1>=0){
							// s2 is the index of the 'n' marker, so s2+1 and s2+2 hold the two
							// flags and s2+3..s2+5 hold the three tick digits.
							record = configStringAll.substring(s2+1, s2+2);
							skl = configStringAll.substring(s2+2, s2+3);							
							time = configStringAll.substring(s2+3, s2+6);
							if(record.equals("T")){
								track.highlightFirst = true;
								tttt++;
							}
							if(record.equals("F")){
								track.highlightFirst = false;
							}
								
							if(skl.equals("T")){
								track.highlightSecond = true;
							}
							if(skl.equals("F")){
								track.highlightSecond = false;
							}
							// tKey advances for every eligible track, even one with no record, so
							// it stays aligned with the k counter used when saving.
							measureStartTicks[tKey] = Integer.parseInt(time);
						}					
						tKey++;
					}			
				}
				// beatType ends up as the number of tracks restored with the first flag set to T.
				beatType = tttt;
		}
		}
	}
	
	//spinner functions--------------------------------------------------------------------------------------------------

	protected int getSpinnerNote(int bt){
		int note;
		if(bt==0){
			// Spinner position plus 33 gives the note, so position 0 yields 33.
			note = beat1SoundSpinner.getSelectedItemPosition()+33;
		}else if(bt==1){
			note = beat2SoundSpinner.getSelectedItemPosition()+33;
		}else if(bt==2){
			note = beat3SoundSpinner.getSelectedItemPosition()+33;
		}else if(bt==3){
			note = beat4SoundSpinner.getSelectedItemPosition()+33;
		}else if(bt==4){
			note = beat5SoundSpinner.getSelectedItemPosition()+33;
		}else if(bt==5){
			note = beat6SoundSpinner.getSelectedItemPosition()+33;
		}else{
			note = beat2SoundSpinner.getSelectedItemPosition()+33;
		}
		return note;
	}
	
	protected void loadTransposeSettings(){
		if(!firstLoad){
		String theKey = fileKey+"T";
		String configStringAll = prefs.getString(theKey, "");
		if (!configStringAll.equals("")) {

			for (int i = 0;i<midiFile.tracks.size();i++){
				Track track = midiFile.getTracks().get(i);
				if(track.notes!=null){

					String strSearch = Integer.toString(i);

					strSearch+="n";

					int eIndex=0,s1=0,s2=0; 
					eIndex = strSearch.length();
					s1 =  configStringAll.indexOf(strSearch);
					s2 = s1 + eIndex - 1;

					String csi,txK,siValue,keyValue;
					if(s1>=0){
						// The three flags sit at s2+1..s2+3 after the 'n' marker, followed by the
						// three-digit shift at s2+4..s2+6.
						txK = configStringAll.substring(s2+1, s2+2);
						siValue = configStringAll.substring(s2+2, s2+3);		
						keyValue = configStringAll.substring(s2+3, s2+4);						
						csi = configStringAll.substring(s2+4, s2+7);
						if(txK.equals("T")){
							track.firstSetting = true;
						}
						if(txK.equals("F")){
							track.firstSetting = false;
						}
						if(siValue.equals("T")){
							track.secondSetting = true;
						}
						if(siValue.equals("F")){
							track.secondSetting = false;
						}
						
						if(keyValue.equals("T")){
							track.thirdSetting = true;
						}
						if(keyValue.equals("F")){
							track.thirdSetting = false;
						}
						
						track.keyShift = Integer.parseInt(csi)-200;						
						// Notes are repositioned only for a nonzero shift; channel 9 is the
						// General MIDI percussion channel and is never transposed.
						if(track.keyShift != 0){
							for (MidiEvent event : track.getEvents()) {
								if (event.getClass().equals(PianoNote.class)) {									
									PianoNote pianoNote = ((PianoNote)event);
									if(pianoNote.getChannel()!=9){
										if(hasChanged) {
											pianoNote.updateKeyPosition(track.keyShift);
										}else{
											pianoNote.updateKeyPosition(track.keyShift);
										}
									}
								}
							}
						}
					}					
				}			
			}
			// Track counts are recomputed after the settings are restored.
			midiFile.updateTrackCount();
			midiFile.updateNoteTrackCount();
		}
		}
	}

	/**
	 * With no tempo events, 120 BPM is used, matching the 500000 microseconds per beat default in
	 * getMicrosPerBeat.
	 */
	protected float getInitialTempo() {
		float initialBPM;
		Cursor initialBPMEvent = null;
		if (Cursor.events.size() != 0) initialBPMEvent = Cursor.events.get(0);
		if (initialBPMEvent == null) {
			initialBPM = 120;
		} else {
			initialBPM = initialBPMEvent.getBpm();
		}
		return initialBPM;
	}

	protected int resetBeatVolume(int t){
		int vY;
		if(t==0){
			vY = beat1DefaultVolume;
			beat1Volume2 = vY;
		}else if(t==1){
			vY = beat2DefaultVolume;
			beat2Volume2 = vY;

		}else if(t==2){
			vY = beat3DefaultVolume;
			beat3Volume2 = vY;		    
		}else if(t==3){
			vY = beat4DefaultVolume;
			beat4Volume2 = vY;
		}else if(t==4){
			vY = beat5DefaultVolume;
			beat5Volume2 = vY;
		}else if(t==5){
			vY = beat6DefaultVolume;
			beat6Volume = vY;
		}else{
			vY = beat6DefaultVolume;
		}
		return vY;
	}

	protected int getMicrosPerBeat() {
		int microsecondsPerBeat;
		Cursor initialBPMEvent = null;
		if (Cursor.events.size() != 0) initialBPMEvent = Cursor.events.get(0);
		if (initialBPMEvent == null) {
			microsecondsPerBeat = 500000;
		} else {
			microsecondsPerBeat = initialBPMEvent.getMicrosPerBeat();
		}
		return microsecondsPerBeat;
	}

	protected int readBeatVolume(int t) {
		int vX, vY;
		if(t==0)
		{
			vX = beat1SeekBar.getProgress();
			// Zero progress is raised to 1, so a read volume is never 0. The fallback case returns
			// the value without storing it.
			if(vX==0)	vX=1;
			vY = vX;
			beat1Volume2 = vX;
		}
		else if(t==1) {
			vX = beat2SeekBar.getProgress();
			if(vX==0)	vX=1;		        
			vY = vX;
			beat2Volume2 = vX;
		}
		else if(t==2) {
			vX = beat3SeekBar.getProgress();
			if(vX==0)	vX=1;		        
			vY = vX;
			beat3Volume2 = vX;
		}
		else if(t==3) {
			vX = beat4SeekBar.getProgress();
			if(vX==0)	vX=1;		        
			vY = vX;
			beat4Volume2 = vX;
		}
		else if(t==4) {
			vX = beat5SeekBar.getProgress();
			if(vX==0)	vX=1;		        
			vY = vX;
			beat5Volume2 = vX;
		}
		else if(t==5) {
			vX = beat6SeekBar.getProgress();
			if(vX==0)	vX=1;		        
			vY = vX;
			beat6Volume = vX;
		}else{
			vX = beat2SeekBar.getProgress();
			if(vX==0)	vX=1;
			vY = vX;
		}
		return vY;
	}  

	protected int getBeatVolume(int t){
		int vol;
		if(t==0) vol = beat1Volume2;
		else if(t==1) vol = beat2Volume2;
		else if(t==2) vol = beat3Volume2;
		else if(t==3) vol = beat4Volume2;
		else if(t==4) vol = beat5Volume2;
		else if(t==5) vol = beat6Volume;
		else vol = beat2Volume2; 
		return vol;
	}

	protected void updateTempoDisplay() {
		float initialBPM = getInitialTempo();
		// Throws if currentNoteIndex is outside noteList, including when the list is empty.
		PianoNote firstNote = noteList.get(scoreView.currentNoteIndex);
		// For example, leftScale 0.5 and division 480 give 60,000,000 / 240,000 = 250.
		float initialDottedBPM = (float) (60000000.0 / (firstNote.leftScale * MidiFile.getLastDivision() * 1000.0));
		// BPM is scaled from quarter-note beats: at 120, eighth gives 240, dotted eighth 160,
		// dotted quarter 80 and half 60. Any other unit shows 0 and keeps the old image.
		switch (beatUnit) {
		case EIGHTH: initialBPM = 2.0f * initialBPM; initialDottedBPM *= 2.0f;   
			Drawable myImage5 = this.getResources().getDrawable(R.drawable.eighthnote1);
		bpmImage.setImageDrawable(myImage5); break;
		case DOTTED_EIGHTH:
			initialBPM = (float) (initialBPM * 4.0 / 3.0); initialDottedBPM = (float) (initialDottedBPM * 4.0 / 3.0); 
		Drawable myImage4 = this.getResources().getDrawable(R.drawable.doteighthnote1);
		bpmImage.setImageDrawable(myImage4); break;
		case QUARTER: 
			Drawable myImage3 = this.getResources().getDrawable(R.drawable.qnote1);
		bpmImage.setImageDrawable(myImage3); break;
		case DOTTED_QUARTER: 
			initialBPM = (float) (initialBPM * 2.0 / 3.0); initialDottedBPM = (float) (initialDottedBPM * 2.0 / 3.0);
			Drawable myImage2 = this.getResources().getDrawable(R.drawable.dotqnote1);
		bpmImage.setImageDrawable(myImage2); break;
		case HALF:
			initialBPM = (float) (initialBPM * 1.0 / 2.0); initialDottedBPM = (float) (initialDottedBPM * 1.0 / 2.0);   
			Drawable myImage = this.getResources().getDrawable(R.drawable.halfnote1);
		bpmImage.setImageDrawable(myImage); break;
		default:
			initialDottedBPM = 0; initialBPM = 0; break;
		}
		//header text
		bpmView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		bpmView.setText("="+String.format("%.0f", initialBPM)); 
		headerLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		headerLabel.setText(String.format("%.0f", initialDottedBPM)); 
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(debugLog) System.out.println("Orientation On ConfigurationChanged called !!!");
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			if(debugLog) System.out.println("Orientation is Landscape !!!");
			// Scroll mode is entered only for a single note track with autoScroll2 on, and
			// inPlaybackMode prevents entering twice.
			if(MidiFile.noteTrackCount == 1 && autoScroll2 && !inPlaybackMode)
			{
				inPlaybackMode = true;
				
				String stateReady = null;
				
				if(Locale.getDefault().getLanguage().equals("ko")) stateReady = "* 독주트랙 스크롤 모드 *";
				else stateReady = "* Solo Track Scroll Mode *";
				
				statusText.setText(stateReady);
				
				infoRow.setBackgroundColor(Color.parseColor("#EEE2E8FB"));
				slidingPanel.setBackgroundColor(Color.parseColor("#EEE2E8FB"));
				
				enterScrollMode(Page.staffHeight/8);
			}
			
		}else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			if(debugLog) System.out.println("Orientation is Portrait !!!");
			
			// Portrait leaves scroll mode only if landscape entered it.
			if(MidiFile.noteTrackCount == 1 && inPlaybackMode)
			{
				inPlaybackMode = false;
				statusText.setText("");
				infoRow.setBackgroundColor(Color.parseColor("#FFFFFF"));
				slidingPanel.setBackgroundColor(Color.parseColor("#AAE2E8FB"));
				
				exitScrollMode(currentCountCc);
			}
		}
		if(debugLog) System.out.println("Scoreview Width : " + scoreView.getWidth());
		if(debugLog) System.out.println("Scoreview Height : " + scoreView.getHeight());		
	}
			
}
