package com.dranolix.midiplayertrial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import com.un4seen.bass.BASSMIDI;
import java.util.ArrayList;
import java.util.Locale;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Player activity. Most playback state is static and shared, and getAppResources needs instance to
 * be set.
 */
public class PlayMidi extends BaseActivity implements View.OnTouchListener{

	protected static PlayMidi instance;
	protected static int midiStream;
	protected static ArrayList cachedStaffs = new ArrayList();
	public static int currentPart = 0;
	public static ArrayList parts = new ArrayList();	
	static int counterAX = 0;
	protected static boolean removeBanner = false;
	protected static boolean applyOnClose = true;
	
	protected static int bandGainLow = 16;
	protected static int bandGainMid = 10;
	protected static int bandGainHigh = 5;
	protected static int reverbLevel = 5;
	protected static int defaultReverb = 10;
	protected static int chorusLevel = 17;
	protected static int [] fxHandles = new int [4];
	protected static String defaultSoundFont = "Sinfon36Plus.sf2";
	protected static String fallbackSoundFont = "SGM-V2-01.sf2";
	
	protected static int pageHeight = 0;
	protected static String midiFilePath = null;
	protected static String fileKey = null;
	protected static NoteType beatUnit = NoteType.QUARTER;
	protected static MidiFile midiFile = null;
	protected static ArrayList noteList = new ArrayList();
	protected static ArrayList channelList = new ArrayList();
	protected static boolean fillIncomplete = false;
	
	protected static int metroLeadMeasures = 1;
	EditText editPPPP;
	EditText editSpare;
	EditText albumEdit;
	EditText editMF;
	int currentMidiNote;
	CheckBox checkDynaDefault;
	TextView statusText;
	int [] measureStartTicks;
	int [] channelIndexes;
	Context appContext;
	SharedPreferences prefs;
	Score scoreView;
	TextView fontNameView;
	TextView fontNameView2;
	boolean dirty = false;
	int chordMode = 0;
	
	Dialog aboutDialog = null;
	EditText searchEdit = null;
	
	boolean leftEndingFlag = false;
	boolean flagB2 = false;
	
	boolean repeatRightFlag = false;
	int firstCounter = 0;
	int divisions = 0;
	int beats = 0;
	int beatType = 0;
	int measureStart = 0;	
	int sixthCounter = 0;
	int clickCount = 0;
	int eighthCounter = 0;
	int channelCounter = 0;
	int cursorTick = 0;
	boolean endingOpen = false;
	protected int highlightPan = 1;
	protected int highlightAtt = 1;
	int hintIndex = 3;
	
	int selectedCount;
	boolean wasSelected;
	boolean debugLog;
	ArrayList eventList;
	int extraTrackCount;
	protected boolean dirty2;
	protected boolean changed;
	
	// Toggles the selection of the track at the given position and sets the
	// channel volume (event 12) and pan (event 13) of all tracks accordingly
	private void applyMuteAtPosition(int position)
	{
		// Pan for the chosen track (velocity1) and for the rest (velocity2). highlightPan 0 gives
		// 0 and 127, 1 gives 127 and 0, and any other value leaves both centred at 64.
		int velocity1 = 64;
		int velocity2 = 64;
		
		if(highlightPan == 0){
			velocity1 = 0;
			velocity2 = 127;
		}
		if(highlightPan == 1){
			velocity2 = 0;
			velocity1 = 127;
		}
			
		
		// Attenuation for tracks that are not selected. highlightAtt 0 to 3 maps to 0.3 to 0.6,
		// and any other value keeps 0.3. Example: a saved volume of 100 with highlightAtt 1 is
		// sent as 40.
		double multiplier = .3;
		if(highlightAtt == 0) multiplier = .3;
		if(highlightAtt == 1) multiplier = .4;
		if(highlightAtt == 2) multiplier = .5;
		if(highlightAtt == 3) multiplier = .6;
		
		if(debugLog) System.out.println("Position : " + position);
		// position counts only tracks that have notes and are not disabled, the same filter and
		// order used by the profile strings.
		int tempCounter1 = 0;
		int counterA = 0;
		int selectedOrdinal = 0;
		for(int j = 0; j < midiFile.getTracks().size(); j++) {   
			Track tempF = ((Track)midiFile.getTracks().get(j));
			if(tempF.notes != null&& tempF.notes.size() >0){
				if(!tempF.disabled){
					counterA++;
					if(tempCounter1 == position){
						wasSelected = tempF.selected;  	// regard this as a select flag actually !
						if(!wasSelected){
							selectedCount++;
							// Voice states are saved only when the first track becomes selected,
							// so they can be restored once the count drops back to zero.
							if(selectedCount == 1){
								saveVoiceStates();
							}
						} else selectedCount--;
						// selectedOrdinal is 1-based (position + 1), matching tempCounter2 below.
						selectedOrdinal = counterA;
					}
					tempCounter1++;	
				}
			}
		}
		// tempCounter is the 0-based filtered index into measureStartTicks and channelIndexes, so
		// both arrays need an entry for every filtered track.
		int tempCounter2 = 0;
		int tempCounter = 0;
		for(int j = 0; j < midiFile.getTracks().size(); j++) {   
			Track tempF = ((Track)midiFile.getTracks().get(j));
			if(tempF.notes != null&& tempF.notes.size() >0){
				if(!tempF.disabled){
					tempCounter2++;
					if(tempCounter == position){
						if(wasSelected){  // This is actually selected flag !
							tempF.selected = false;
							// Other tracks are still selected, so this one drops to the attenuated
							// level instead of its saved one.
							if(selectedCount > 0){
								changed = true;
								dirty2 = true;					 
								// With applyOnClose the volume and pan also go to the running
								// stream; otherwise only the stored controller values change.
								if(applyOnClose){
									adjustVelocity(tempF, (int)(measureStartTicks[tempCounter] * multiplier));
									((Controller)tempF.volumeControllers.get(0)).value = velocity2;
									BASSMIDI.BASS_MIDI_StreamEvent(midiStream, ((Controller)tempF.portControllers.get(0)).getPort(), 12, (int)(measureStartTicks[tempCounter] * multiplier));
									BASSMIDI.BASS_MIDI_StreamEvent(midiStream, ((Controller)tempF.portControllers.get(0)).getPort(), 13, velocity2);					
								}else{
									adjustVelocity(tempF, (int)(measureStartTicks[tempCounter] * multiplier));
									((Controller)tempF.volumeControllers.get(0)).value = velocity2;					
								}
							}else{
								changed = true;
								dirty2 = true;					 
								if(applyOnClose){
									adjustVelocity(tempF, measureStartTicks[tempCounter]);
									((Controller)tempF.volumeControllers.get(0)).value = channelIndexes[tempCounter];
									BASSMIDI.BASS_MIDI_StreamEvent(midiStream, ((Controller)tempF.portControllers.get(0)).getPort(), 12, measureStartTicks[tempCounter]);
									BASSMIDI.BASS_MIDI_StreamEvent(midiStream, ((Controller)tempF.portControllers.get(0)).getPort(), 13, channelIndexes[tempCounter]);					
								}else{
									adjustVelocity(tempF, measureStartTicks[tempCounter]);
									((Controller)tempF.volumeControllers.get(0)).value = channelIndexes[tempCounter];
								}
							}
						}
						else
						{ // An unselected track is selected
							tempF.selected = true;
							changed = true;
							dirty2 = true;
							if(applyOnClose){
								adjustVelocity(tempF, 127);
								((Controller)tempF.volumeControllers.get(0)).value = velocity1;
								BASSMIDI.BASS_MIDI_StreamEvent(midiStream, ((Controller)tempF.portControllers.get(0)).getPort(), 12, 127);
								BASSMIDI.BASS_MIDI_StreamEvent(midiStream, ((Controller)tempF.portControllers.get(0)).getPort(), 13, velocity1);					
							}else{
								adjustVelocity(tempF, 127);
								((Controller)tempF.volumeControllers.get(0)).value = velocity1;
							}
						}
					}else
					{
						if(tempCounter2 != selectedOrdinal){
							// The last selection was just cleared, so every other track gets its
							// saved volume and pan back.
							if(wasSelected && selectedCount == 0){
								changed = true;
								dirty2 = true;					 
								if(applyOnClose){
									adjustVelocity(tempF, measureStartTicks[tempCounter]);
									((Controller)tempF.volumeControllers.get(0)).value = channelIndexes[tempCounter];
									BASSMIDI.BASS_MIDI_StreamEvent(midiStream, ((Controller)tempF.portControllers.get(0)).getPort(), 12, measureStartTicks[tempCounter]);
									BASSMIDI.BASS_MIDI_StreamEvent(midiStream, ((Controller)tempF.portControllers.get(0)).getPort(), 13, channelIndexes[tempCounter]);					
								}else{
									adjustVelocity(tempF, measureStartTicks[tempCounter]);
									((Controller)tempF.volumeControllers.get(0)).value = channelIndexes[tempCounter];
								}
							}else if(!tempF.selected){ 
								changed = true;
								dirty2 = true;					 
								if(applyOnClose){
									adjustVelocity(tempF, (int)(measureStartTicks[tempCounter] * multiplier));
									((Controller)tempF.volumeControllers.get(0)).value = velocity2;
									BASSMIDI.BASS_MIDI_StreamEvent(midiStream, ((Controller)tempF.portControllers.get(0)).getPort(), 12, (int)(measureStartTicks[tempCounter] * multiplier));
									BASSMIDI.BASS_MIDI_StreamEvent(midiStream, ((Controller)tempF.portControllers.get(0)).getPort(), 13, velocity2);					
								}else{
									adjustVelocity(tempF, (int)(measureStartTicks[tempCounter] * multiplier));
									((Controller)tempF.volumeControllers.get(0)).value = velocity2;
								}
							}
						}
					}
					tempCounter++;
				}
			}
		}
	}
	
	/**
	 * Returns the entry at index cast to PedalMark, or null when index lies outside cachedStaffs.
	 */
	private PedalMark findPedalMark(int index){
		PedalMark markLeft = null;
		for(int s = 0; s < cachedStaffs.size(); s++){
			if(s == index)
			{
				markLeft = (PedalMark)cachedStaffs.get(s);
				return markLeft;
			}
		}
		return markLeft;
	}
	
	/**
	 * Throws NullPointerException while instance is unset.
	 */
	public static Resources getAppResources(){
		return instance.getResources();
	}	
	
	/**
	 * Rescales a count given in beatUnit to quarter notes. Example: 60 becomes 40 with
	 * DOTTED_QUARTER and 120 with EIGHT. Beat units not listed give 0.
	 */
	protected static float scaleByNoteType(float multiple){
		switch(beatUnit){
			case EIGHT : multiple *= 2; break;
			case DOTTED_EIGHT : multiple = Math.round(multiple * 4.0/3.0); break;
			case QUARTER : break;
			case DOTTED_QUARTER : multiple = Math.round(multiple * 2.0/3.0); break;
			case DOUBLE : multiple = Math.round(multiple * 1.0/2.0); break;
			default : multiple = 0; break;
		}
		return multiple;
	}	
	
	/**
	 * Length in ticks from the last division value. Types 0 to 4 give 4, 2, 1, 1/2 and 1/4 times
	 * division times multiplier. A null highlight gives 4 divisions, and other types give 0. The
	 * product is formed before dividing, so rounding happens only once. Example: division 480,
	 * type 3, multiplier 3 gives 720.
	 */
	private int computeNoteLength(Highlight tempX){
		int noteLen = 0;
		if(tempX == null){
			noteLen = MidiFile.getLastDivision() * 4;
		}else{
			if(tempX.getDurationType() == 0) noteLen = (MidiFile.getLastDivision() * tempX.getMultiplier() * 4);
			if(tempX.getDurationType() == 1) noteLen = (MidiFile.getLastDivision() * tempX.getMultiplier() * 2);
			if(tempX.getDurationType() == 2) noteLen = (MidiFile.getLastDivision() * tempX.getMultiplier());
			else 
				if(tempX.getDurationType() == 3) noteLen = (MidiFile.getLastDivision() * tempX.getMultiplier()/2);
			else 
				if(tempX.getDurationType() == 4) noteLen = (MidiFile.getLastDivision() * tempX.getMultiplier()/4);
				
		}
		return noteLen;
	}
	
	// Merges the per-track event lists into eventList in position order
	private void mergeTrackEvents(ArrayList trackEvents){
		
		eventList.clear();
		ArrayList temp2 = new ArrayList();
        // extraTrackCount is 1 whenever channelList holds anything, otherwise 0.
        if(channelList.size() > 0){
        	extraTrackCount = 1;
        }else extraTrackCount = 0;

        int nTracks = trackEvents.size(); 
		int[] indices = new int[nTracks];
		Note[] current = new Note[nTracks];
		int minCT;
		while (true) {
			// Start value for the minimum search; every real columnX is expected to be below it.
			minCT = 60000000;
			int activeTracks = nTracks;
			// Find the smallest position among the current events of all tracks.
			for (int i = 0; i < nTracks; i++) {
				temp2 = (ArrayList)trackEvents.get(i);
					if(indices[i] >= 0 && indices[i] < temp2.size()) {
						current[i] = (Note) temp2.get(indices[i]);
						if (current[i].columnX < minCT) minCT = ((Note) current[i]).columnX;
					} else {
						current[i] = null;
						activeTracks--;
					}
				}
	
			// The loop ends only once every track index has run past the end of its list.
			if (activeTracks == 0) break;
	
			boolean found = false;
	
			// Events with type code 9 are emitted first
			for (int i = 0; i < nTracks; i++)
				{
				if (current[i] != null && ((Note) current[i]).columnX == minCT && !found && current[i].getTypeCode() == 9) {
        			eventList.add((Note) current[i]);
        			found = true;
				}
			}
	
			if (found)
			{
				for (int i = 0; i < nTracks; i++) {
					if (current[i] != null && ((Note) current[i]).columnX == minCT && indices[i] < ((ArrayList) trackEvents.get(i)).size()) {
						indices[i]++;
					}
				}
			} else
			{
				for (int i = 0; i < nTracks; i++)
				{
					if (current[i] != null && ((Note) current[i]).columnX == minCT)
					{
						if (!found) {
		        			eventList.add((Note) current[i]);
							found = true;
						}
	
						if (indices[i] < ((ArrayList) trackEvents.get(i)).size()) indices[i]++;
					}
				}
			}
		}				
	}
	
	/**
	 * Reads one score-part. parts and currentPart grow by one on every call, even when no
	 * midi-instrument is present.
	 */
	private void parsePart(Node partList){
		Track partFigure = new Track();
		currentPart++;
		parts.add(partFigure);
		
		partFigure.id = ((Element)partList).getAttribute("id");
		partList.getChildNodes();
		partFigure.partName = getChildText(partList, "part-name");
		Node scoreInst = findChildNode(partList, "score-instrument");
		if(scoreInst != null)
		partFigure.instrumentName = getChildText(scoreInst, "instrument-name");
		Node midiInst = findChildNode(partList, "midi-instrument");
		if(midiInst != null)
		{
			String channelUse = getChildText(midiInst, "midi-channel");
            // A missing midi-channel takes the next counter value; a given one is 1-based and is
            // stored 0-based.
            if(channelUse.equals("")) partFigure.channel = channelCounter++;
            else partFigure.channel = (int)Double.parseDouble(channelUse) - 1;
			String temp = getChildText(midiInst, "midi-program");
			Beat program1;
            if(!(temp.equals(""))){
            	// Parsed as a double so values like "3.0" are accepted; the fraction is truncated.
            	int proVal = (int)Double.parseDouble(temp);
            	// midi-program is treated as 1-based except in chordMode 2, and results below 0
            	// are clamped. Example: "1" becomes 0, and "0" also ends as 0.
            	if(chordMode != 2) proVal -= 1;
            	if(proVal < 0) proVal = 0;
            	program1 = new Beat(0, 0, partFigure.channel, proVal);
            	partFigure.programs.add(program1);
            	partFigure.programNumbers.add(program1.program);
            }
            else {
            	program1 = new Beat(0, 0, partFigure.channel, 0);
            	partFigure.programs.add(program1);
        	    partFigure.programNumbers.add(program1.program);
            }
            partFigure.addProgram(program1); 
		}
	}
	
	/**
	 * The layout is rebuilt before jumping, so the page number refers to the new layout.
	 */
	final void restartScore(){
		startLayout();
        scoreView.jumpToPage(scoreView.currentPage);
	}
	
	/**
	 * Two characters. The first is T when fillIncomplete is set, and the second is T only when
	 * metroLeadMeasures is 0. Example: fillIncomplete with 1 lead measure gives "TF".
	 */
	final String buildStateFlags(){
		String temp = "";
		if(fillIncomplete) temp += "T";
		else temp += "F";
		if(metroLeadMeasures != 0) temp += "F";
		else temp += "T";
		return temp;
	}
	
	/**
	 * One character per track that has notes and is not disabled, in track order, so positions
	 * line up with applyMuteAtPosition.
	 */
	final String getMuteProfile(){
		String result = "";
		for (int q = 0; q < midiFile.getTracks().size(); q++) {
			Track temp = (Track)midiFile.getTracks().get(q);
			if(temp.notes != null && temp.notes.size() >0){
				if(!temp.disabled){
					if(temp.muted) result += "T";
					else result+="F";
				}
			}
		}
		if(debugLog) System.out.println("Mute Profile : " + result);
		return result;
	}
	
	final String getHideProfile(){
		String result = "";
		for (int q = 0; q < midiFile.getTracks().size(); q++) {
			Track temp = (Track)midiFile.getTracks().get(q);
			if(temp.notes != null && temp.notes.size() >0){
				if(!temp.disabled){
					if(temp.hidden) result += "T";
					else result+="F";
				}
			}
		}
		if(debugLog) System.out.println("Hide Profile : " + result);
		return result;
	}

	/**
	 * Program numbers are joined without a separator, so 1 and 23 give the same "123" as 12 and 3.
	 */
	final String getProgramProfile(){
		String result = "";
		for (int q = 0; q < midiFile.getTracks().size(); q++) {
			Track temp = (Track)midiFile.getTracks().get(q);
			if(temp.notes != null && temp.notes.size() >0){
				if(!temp.disabled){
					for(int j = 0; j < temp.programs.size(); j++){
						String temp2 = Integer.toString(((Beat)temp.programs.get(j)).program);
						result += temp2;
					}
				}
			}
		}
		if(debugLog) System.out.println("Program Profile : " + result);
		return result;
	}

	// For this file ONLY
	final void saveOptions(){
		// Stored under fileKey + "opt" as the fill flag followed by the lead measure count, e.g.
		// "T1". commit writes synchronously before returning.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(fileKey + "opt", (fillIncomplete?"T":"F") + Integer.toString(metroLeadMeasures));
		editor.commit();			
	}
	
	final String getFileBaseName(){
		// With no "/" in the path, lastIndexOf gives -1 and the whole path is kept.
		String whichFile = midiFilePath.substring(midiFilePath.lastIndexOf("/") + 1, midiFilePath.length());  // get just the file name part of path
		if((whichFile.matches("(?i:.*.mid)")|| (whichFile.matches("(?i:.*.xml)")) ||(whichFile.matches("(?i:.*.mxl)"))))
		whichFile = whichFile.substring(0, whichFile.length() - 4);
		return whichFile;
	}
	
	final void showSoundFontDialog(){
		// The dialog opens only when applyOnClose is set; otherwise a notice is shown instead.
		if(!applyOnClose){
			if(Locale.getDefault().getLanguage().equals("ko")) showMessage("", "라이브 미디 모드가 아닙니다.");
			else showMessage("", "will only work in Live Midi Mode");
			return;
		}
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
		LayoutInflater factory = (LayoutInflater)this.getSystemService("layout_inflater");
		View textEntryView = factory.inflate(R.layout.soundfont_dialog, (ViewGroup)findViewById(R.id.soundfontDialog));
		
		fontNameView = (TextView)textEntryView.findViewById(R.id.fontinfo);
		fontNameView.setText(defaultSoundFont);
		
		fontNameView2 = (TextView)textEntryView.findViewById(R.id.fontinfo1);
		fontNameView2.setText(fallbackSoundFont);
		
		
		final SeekPositionListener positionListener = new SeekPositionListener(this);
		final SeekOffsetListener offsetListener = new SeekOffsetListener(this);
		final SeekScaleListener scaleListener = new SeekScaleListener(this);
		final SeekBarPreviewListener previewListener = new SeekBarPreviewListener(this);
  	    
		((SeekBar)(textEntryView.findViewById(R.id.eq125))).setOnSeekBarChangeListener(previewListener);
		((SeekBar)(textEntryView.findViewById(R.id.eq125))).setProgress(bandGainLow);
		
		((SeekBar)(textEntryView.findViewById(R.id.eq1000))).setOnSeekBarChangeListener(previewListener);
		((SeekBar)(textEntryView.findViewById(R.id.eq1000))).setProgress(bandGainMid);
		
		((SeekBar)(textEntryView.findViewById(R.id.eq8000))).setOnSeekBarChangeListener(previewListener);
		((SeekBar)(textEntryView.findViewById(R.id.eq8000))).setProgress(bandGainHigh);
		
    	((SeekBar)(textEntryView.findViewById(R.id.reverb))).setOnSeekBarChangeListener(positionListener);
    	((SeekBar)(textEntryView.findViewById(R.id.reverb))).setProgress(reverbLevel);

    	((SeekBar)(textEntryView.findViewById(R.id.reverb2))).setOnSeekBarChangeListener(offsetListener);
    	((SeekBar)(textEntryView.findViewById(R.id.reverb2))).setProgress(defaultReverb);
    	
    	((SeekBar)(textEntryView.findViewById(R.id.chorus))).setOnSeekBarChangeListener(scaleListener);
    	((SeekBar)(textEntryView.findViewById(R.id.chorus))).setProgress(chorusLevel);
    	
    	builder.setView(textEntryView);
		
	    String finishTitle;
	    if(Locale.getDefault().getLanguage().equals("ko")){
    		builder.setTitle("사운드폰트선택");
    	    finishTitle = "닫기";
    	}else{
 	       builder.setTitle("Select Sound Font");
 	       finishTitle = "Close";
    	}
	    builder.setPositiveButton(finishTitle, new
    		EmptyDialogChoiceListener(this));				
	    builder.show();
	}
	
	/**
	 * Only hintIndex 1 to 5 show a hint. 6, set by showSlideHint, and any other value show
	 * nothing.
	 */
	final void showCurrentHint(){
		if(!PlayMidi.removeBanner){
			switch(hintIndex){
				case 1: showPlayInOutHint(); break;
				case 2: showPositionHint(); break;
				case 3: showHintText(); break;
				case 4: showRepeatHint(); break;
				case 5: showColorHint(); break;
			}
		}
	}
	private void showSlideHint(){
		if(!removeBanner){
			if(Locale.getDefault().getLanguage().equals("ko")){
				statusText.setText("'화면을 위/아래로 훑어 플레이버튼을 보이거나 숨깁니다..");
			} else{
				statusText.setText("Slide up/down on the screen will show/hide player buttons");
			}
			statusText.setSelected(true);
			hintIndex = 6;
		}
	}
	private void showPlayInOutHint(){
		if(!PlayMidi.removeBanner){
			if(Locale.getDefault().getLanguage().equals("ko")){
				statusText.setText("'연주위치는 음표위를 길게 눌러 지정합니다. 그리고 두번 두드려 구간설정을 합니다.");
			} else{
				statusText.setText("Long-press to set playing position and Double-tap to set play-In and Out.");
			}
			statusText.setSelected(true);
			hintIndex = 1;
		}
	}
	private void showPositionHint(){
		if(!PlayMidi.removeBanner){
			if(Locale.getDefault().getLanguage().equals("ko")){
				statusText.setText("좌/우로 작게 움직여 현재위치를 움직일수 있습니다.");
			} else{
				statusText.setText("Move current position bar with small left/right swipe action");
			}
			statusText.setSelected(true);
			hintIndex = 2;
		}
	}
	private void showRepeatHint(){
		if(!PlayMidi.removeBanner){
			if(Locale.getDefault().getLanguage().equals("ko")){
				statusText.setText("좌측상단의 반복버튼을 사용하여 구간반복을 합니다. 또한 자동증속 반복도 가능합니다. 도구메뉴를 보세요");
			} else{
				statusText.setText("Try repeat with repeat button(at top left on screen) toggle and also Auto speed-up repeat under tool button");
			}
			statusText.setSelected(true);
			hintIndex = 4;
		}
	}
	private void showColorHint(){
		if(!PlayMidi.removeBanner){
			if(Locale.getDefault().getLanguage().equals("ko")){
				statusText.setText("조표 부근을 두번 두드려 트랙에 색상으로 강조합니다. 색상은 옵션에서 선택가능.");
			} else{
				statusText.setText("Double Tap around Clef area to highlight track with color. Color choice under options");
			}
			statusText.setSelected(true);
			hintIndex = 5;
		}
	}
	
	/**
	 * pageHeight becomes the index of the first note whose ratio exceeds 40000 plus the repeat
	 * start note's ratio, or noteList.size() if none does. Example: a repeat start ratio of 1500
	 * moves the limit to 41500.
	 */
	final void computeSplitIndex(){
		double repeatWLineOffsety = 0;
		if(Page.repeatStartMarker != null){
			// noteIndex must be a valid index into noteList.
			int tempNIndex = Page.repeatStartMarker.noteIndex;
			double ratioDepth = ((Note)noteList.get(tempNIndex)).ratio;
			repeatWLineOffsety = ratioDepth;
		}
		int j;
		for(j = 0; j < noteList.size(); j++){
			if(((Note)noteList.get(j)).ratio > (40000.0 + repeatWLineOffsety))
				break;
		}
		pageHeight = j;
	}
	
}
