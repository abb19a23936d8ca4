package com.dranolix.midiplayertrial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.un4seen.bass.BASS;
import java.util.ArrayList;
import java.util.Locale;

public class PlayMidi extends MidiActivity implements View.OnTouchListener {

	protected static int interactionMode;
	protected static int defaultNoteSize = 10;

	protected static boolean isPlaying = false;
	
	protected static String volumeLevels = "025,035,045,055,065,075,090,100,100,100";

	protected static boolean autoScroll=false;

	public static boolean hasChanged=false;
	public static int durationScale=0;
	public static int currentPart=0;

	protected static int defaultBankIndex=Page.pageHeight - Page.leftOffset-1;

	protected static boolean isRecording=false;
	protected static boolean isChecked=false;

	/**
	 * These are slider positions, not gains. The applied gain is the value less 10.
	 */
	protected static int bandGainLow=16;
	protected static int bandGainMid=10;
	protected static int bandGainHigh=5;
	protected static int[] fxHandles=new int[4];
	
	protected static String fileNameText="";

	protected static String midiFilePath=null;
	protected static String fileKey=null;
	protected static MidiFile midiFile=null;
	protected static ArrayList noteList=new ArrayList();
	protected static ArrayList channelList=new ArrayList();

	protected static int hiddenStaffCount=0;
	
	protected int beat4StrongVolume2;
	Score scoreView;     //Music Score View 

	int layoutCount;
	int savedTick; //To keep current measure info. before re-layoutting on given tick
	
	int noteIndex;
	
	ImageView bpmImage;
	
	boolean dirty = false;
	int chordMode = 0;
	
	Dialog statusDialog=null;
	Dialog aboutDialog=null;
	Spinner instrumentSpinner=null;
	
	ImageButton downButton;
	
	boolean pastMeasureEnd=false;
	int clefOctaveChange=0;
	
	boolean draggingFlag=false;
	
	ItemList beam2=null;

	private int tempoIndex;

	boolean debugLog;

	CheckBox optionCheck;
	CheckBox checkDynaAll;
	CheckBox checkDynaDefault;
	
	EditText channelEdit;
	EditText searchEdit=null;

	Context appContext;
	
	SharedPreferences prefs;

	protected ArrayList eventList;
	protected ArrayList auxNoteList;
	protected ArrayList bars;

	boolean fitToWidth;
	
	com.a.a.a.a.d adLoader;
	com.a.a.a.a.e adListener;
	
	public View.OnClickListener clickListener;

	protected boolean layoutFlag;
	protected boolean optionFlag;
	

	
	protected void layoutNotes(int widthMeasure, boolean forLandscape){
		
		int div = midiFile.getDivision();
		
		Track track = null;
		

		for (int i = 0; i< midiFile.getTracks().size(); i++) {// start from 0
			track = (Track)midiFile.getTracks().get(i);
			if (track.primary) break;
		}
		
		if (track.notes.size()==0) {
			saveMidiFile();
			if (forLandscape) scoreView.loadMidiFile("");
			return;
		}
		
		int seqN = 0;
		
		boolean quitSearch=false;
		
		int channelN = 0;
		
		while (channelN < channelList.size()) {
			
			ScoreRenderer row = (ScoreRenderer)channelList.get(channelN);
			
	        int mea = row.startTick;
	        
			// N is the bar's beat count and L its beat unit. A beat position is mea plus pane3
			// units of div*2 when L is 2, div when L is 4, and div/2 when L is 8. With div 480 in
			// 6/8 from tick 0, the eighths fall at 0, 240, 480 and 720.
			int N = BeatPattern.beatCount(row.startTick);
			int L = BeatPattern.beatUnit(row.startTick);
			
			// skip notes before this bar; a note at or past the limit ends the search
			while (true) {

				// A note at or past widthMeasure sets quitSearch, which ends the search for every
				// remaining row. seqN is never moved back, so rows must come in ascending
				// startTick order.
				PianoNote on = (PianoNote)track.notes.get(seqN);
				if (on.columnX>=widthMeasure) quitSearch = true;
				else if (on.columnX<row.startTick) {
					seqN++;
					continue;
				}
				
				break;

			}
			
			if (!quitSearch) {
				// Note seqN+pane3 is paired with beat pane3, so a note gets a beat volume only
				// when its columnX lands exactly on that beat's tick. Any other note keeps its
				// volume.
				for (int pane3=0;pane3<N;pane3++) {
					PianoNote on = (PianoNote)track.notes.get(seqN+pane3);
					if (on.columnX<widthMeasure) {
						if ((L==2)&&(N==6)) {
							if (pane3 == 3) {
								// In six-beat bars, beat 3 takes beat4StrongVolume2 and the other
								// beats take volumeForBeat(pane3).
								if (on.columnX == mea + 3 * div * 2) on.beatVolume=beat4StrongVolume2;
							} else
								if ((on.columnX == mea + pane3 * div * 2)) on.beatVolume=volumeForBeat(pane3);
						} else
						if ((L==2)&&(on.columnX == mea + pane3 * div * 2)) on.beatVolume = volumeForBeat(pane3);
						if ((L==4)&&(N==6)) {
							if (pane3 == 3) {
								if (on.columnX==mea+3*div) on.beatVolume=beat4StrongVolume2;
							} else
							if (on.columnX == mea+pane3*div) on.beatVolume = volumeForBeat(pane3);
						} else
						if ((L==4)&&(on.columnX == mea+pane3*div)) on.beatVolume = volumeForBeat(pane3);
						if ((L==8)&&((N==9)||(N==12))) {
							if (pane3 % 3 == 0) {
								// In 9/8 and 12/8, only every third eighth is a beat, and its
								// volume comes from volumeForBeat(pane3/3).
								if (on.columnX == mea+pane3*div/2) on.beatVolume = volumeForBeat(pane3/3);
							}
						} else
						if ((L==8)&&(N==6)) {
							if (pane3 == 3) {
								if (on.columnX==mea+3*div/2) on.beatVolume=beat4StrongVolume2;
							} else
							if (on.columnX == mea + pane3*div/2) on.beatVolume = volumeForBeat(pane3);
						} else
						if ((L==8)&&(on.columnX == mea + pane3*div/2)) on.beatVolume = volumeForBeat(pane3);
					} else break;
				}
			} else break;
			
			channelN++;
		}	
		
		saveMidiFile();
		
		if (forLandscape) scoreView.loadMidiFile("");
		
	}
	
	public void drawHollowNote(Canvas canvas, int x, int y, int value, Paint paint) {
		Paint.Style oldStyle = paint.getStyle();
		RectF outer = new RectF(x, y, x + 16, y + 16);
		// The second oval is inset 1 px at the top and bottom, which thickens the outline there.
		// The paint style is restored so the caller's Paint is unchanged.
		RectF inner = new RectF(x, y + 1, x + 16, y + 16 - 1);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawOval(outer, paint);
		canvas.drawOval(inner, paint);
		paint.setStyle(oldStyle);
	}
	
	public void drawSharp(Canvas canvas, int x, int y, Paint paint) {
		float oldWidth = paint.getStrokeWidth();
		// For x=100 and y=50, the verticals are at 88 and 96 from 46 to 74. Each bar runs from 83
		// to 101 and rises 2 px to the right.
		int left = x - 12;
		int right = x - 4;
		int top = y - 4;
		int bottom = y + 16 + 8;
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(right, top, right, bottom, paint);
		int barLeft = left - 5;
		int barRight = right + 5;
		int upperBar = top + 8;
		int lowerBar = bottom - 8;
		paint.setStrokeWidth(4.0F);
		canvas.drawLine(barLeft, upperBar, barRight, upperBar - 2, paint);
		canvas.drawLine(barLeft, lowerBar, barRight, lowerBar - 2, paint);
		paint.setStrokeWidth(oldWidth);
	}
	
	public void applyEqualizer(SeekBar bar) {
		int progress = bar.getProgress();
		// The SeekBar tag must hold the band index as a decimal string, or parseInt throws. Bands
		// 0 to 2 drive fxHandles, and any other band changes nothing.
		int band = Integer.parseInt((String) bar.getTag());
		if (band < 3) {
			BASS.BASS_DX8_PARAMEQ parameq = new BASS.BASS_DX8_PARAMEQ();
			BASS.BASS_FXGetParameters(fxHandles[band], parameq);
			// The slider position maps to the gain as progress - 10. For example, 16 gives +6, 10
			// gives 0 and 5 gives -5.
			parameq.fGain = progress - 10;
			BASS.BASS_FXSetParameters(fxHandles[band], parameq);
		}
		switch (band) {
			case 0:
				bandGainLow = progress;
				break;
			case 1:
				bandGainMid = progress;
				break;
			case 2:
				bandGainHigh = progress;
				break;
			default:
				break;
		}
	}
	
	//Shifts all velocity events of the track so that the current level becomes the target, clamped to 0..127
	protected void setTrackVelocity(Track track, int target) {
		int current = getTrackVelocity(track);
		// A negative current level leaves every event untouched. For example, current 80 and
		// target 100 give a delta of 20, and an event at 115 is clamped to 127.
		if (current >= 0) {
			int delta = target - current;
			for (int k = 0; k < track.velocityEvents.size(); k++) {
				VelocityEvent event = (VelocityEvent) track.velocityEvents.get(k);
				if (k == 0) event.prepare();
				if (event.velocity + delta > 127) event.velocity = 127;
				else if (event.velocity + delta < 0) event.velocity = 0;
				else event.velocity += delta;
			}
		}
	}
	
	protected void setControlValue(Track track, int number, int value) {
		for (int k = 0; k < track.controls.size(); k++) {
			// Control numbers start at 1, so number n sets index n-1. Numbers outside 1..size
			// change nothing.
			if (number == k + 1) {
				((TrackControl) track.controls.get(k)).value = value;
				break;
			}
		}
	}
	
	public void scaleNoteLength(PianoNote note) {
		note.length *= 10;
	}
	 
	protected void showHelpPage(String titleString) {
		
		String html_path = null;
		
		// The asset is chosen by the file-name prefix. A path with no known prefix returns without
		// a dialog, and midiFilePath must not be null.
		if (midiFilePath.startsWith("ms-005")) 
			html_path = "file:///android_asset/virtual.html";
		else if (midiFilePath.startsWith("ms-002")) 
			html_path = "file:///android_asset/virtualcon5.html";			
		else if (midiFilePath.startsWith("ms-007")) 
			html_path = "file:///android_asset/virtualtrepak.html";			
		else if (midiFilePath.startsWith("ms-001")) 
			html_path = "file:///android_asset/virtualtrout.html";			
		else if (midiFilePath.startsWith("ms-003")) 
			html_path = "file:///android_asset/virtualperpetuo.html";			
		else if ((midiFilePath.startsWith("ms-004"))
				||(midiFilePath.startsWith("ms-008"))||(midiFilePath.startsWith("ms-011"))
				||(midiFilePath.startsWith("ms-014"))) 
			html_path = "file:///android_asset/kunstmozart.html";			
		else if (midiFilePath.startsWith("ms-006")) 
			html_path = "file:///android_asset/kunstbeethoven.html";			
		else if (midiFilePath.startsWith("ms-010")) 
			html_path = "file:///android_asset/classical.html";			
		else if (midiFilePath.startsWith("ms-009")) 
			html_path = "file:///android_asset/musescore.html";			
		else if ((midiFilePath.startsWith("ms-012"))||(midiFilePath.startsWith("ms-013"))) 
			html_path = "file:///android_asset/mozartmidi.html";			

		else return;
			
		LayoutInflater inflater = (LayoutInflater) PlayMidi.this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.source_web1,
		    (ViewGroup) findViewById(R.id.source_web1));
		WebView web1 = (WebView) layout.findViewById(R.id.source_web1);
		WebSettings websettings = web1.getSettings();
		// JavaScript is enabled so that any scripts in the asset pages run.
		websettings.setJavaScriptEnabled(true);
		web1.loadUrl(html_path);
		
		AlertDialog alertDialog = new AlertDialog.Builder(PlayMidi.this).create();
		alertDialog.setTitle(titleString);
		alertDialog.setView(layout);
		alertDialog.setButton("OK", new WebDialogListener(this));

		alertDialog.setIcon(R.drawable.icon);
		alertDialog.show();
	}
	
	
	protected void showMessage(String titleString, String messageString) {
		AlertDialog alertDialog = new AlertDialog.Builder(PlayMidi.this).create();
		alertDialog.setTitle(titleString);
		alertDialog.setMessage(messageString);
		alertDialog.setButton("OK", new MessageDialogListener(this));

		alertDialog.setIcon(R.drawable.icon);
		alertDialog.show();
	}
	
	  protected void showAboutDialog(String title, String message, String smallText) {
		  
		  LayoutInflater inflater = (LayoutInflater) PlayMidi.this.getSystemService(LAYOUT_INFLATER_SERVICE);
		  View layout = inflater.inflate(R.layout.about,
				    (ViewGroup) findViewById(R.id.about_dialog));
		  TextView aboutText = (TextView) layout.findViewById(R.id.about_text);
		  TextView minorNotice = (TextView) layout.findViewById(R.id.minor_notice);
		  
		  View setRef = (View) layout.findViewById(R.id.go_update);
					  
		  Button setting = (Button) setRef;
		  // The multiplier keeps the button's own colors, and the added 0xAA0000 pushes them
		  // toward red.
		  setting.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFFAA0000));
		  setting.setOnClickListener(new UpdateButtonListener(this));
		  
		  AlertDialog alertDialog = new AlertDialog.Builder(PlayMidi.this).create();

			SpannableString s = new SpannableString(message);	
		    
	    	// Only email addresses are linked. LinkMovementMethod is what makes those links
	    	// respond to taps.
	    	Linkify.addLinks(s, Linkify.EMAIL_ADDRESSES);		    		    		    
		  
		    aboutText.setText(s);
		    aboutText.setMovementMethod(LinkMovementMethod.getInstance());

		    minorNotice.setText(smallText);
		  
			alertDialog.setTitle(title);
		  alertDialog.setInverseBackgroundForced(true);
		  alertDialog.setView(layout);
		  alertDialog.setButton("OK", new AboutDialogListener(this));

		  alertDialog.setIcon(R.drawable.icon);
		  alertDialog.show();	    	    	
	    	    	    	    	
	  }
	
	
	protected void setFitToWidth(boolean isFit) {
		fitToWidth=isFit;
		// Before the score view exists, only the flag is stored.
		if (scoreView!=null) scoreView.setAutoScroll(isFit);
	}

	
	protected boolean isPointInToolbar(int x, int y) {

		int locs[] = new int[2];
		scoreView.getLocationOnScreen(locs);
		int posX = x - locs[0];
		int posY = y - locs[1];
		// Screen coordinates are made relative to the score view. The hit zone is the 80 px ending
		// at Page.staffHeight across and the top 50 px, with all bounds exclusive.
		if ((posX > (Page.staffHeight-80)) && (posX < Page.staffHeight) && (posY > 0) && (posY < 50)) return true;
		return false;
		
	}
	
	//If all staffs can be included and must go for a satisfactory screen layout without overflowing
	public boolean fitScoreToScreen(boolean forLandscape, Track track) {
		
		int defNoteSize = StaffRow.noteHeight;

		if (debugLog) System.out.println("Checking Score Size ...");
		
		int sizeRow;
        if (track.lyrics.size()>0) sizeRow = StaffRow.lineGap + StaffRow.accidentalGap;
        else sizeRow = StaffRow.lineGap;
		
       int multi=(Track.showChords&&(track.chordNotes.size()>0) ? sizeRow + StaffRow.lineGap : sizeRow) + getTotalHeight();

        // This is the per-file size key, and it is used only in portrait. An empty stored value
        // falls back to 12.
        String defSize = prefs.getString((String.valueOf(fileKey)+"N"), Integer.toString(defaultNoteSize));
        
	    int requiredSize=6;
				
		if (forLandscape) {
			
			// Landscape reads "note_size", which is the value findSoloNoteSize stores.
			requiredSize=Integer.parseInt(prefs.getString("note_size", "12"));
		
			StaffRow.noteSize = requiredSize;
			StaffRow.noteHeight = requiredSize;
			StaffRow.noteInset = StaffRow.noteHeight - 1;
			StaffRow.updateSizes();
		}
		else {
			if (defSize.equals("")) {

				StaffRow.noteSize = 12;
				StaffRow.noteHeight = 12;
				StaffRow.noteInset = StaffRow.noteHeight - 1;					
				StaffRow.updateSizes();

			} else {

				int dsz=Integer.parseInt(defSize);
				StaffRow.noteSize = dsz;
				StaffRow.noteHeight = dsz;
				StaffRow.noteInset = StaffRow.noteHeight - 1;					
				StaffRow.updateSizes();

			}
		}
		
		int totalHeight;
		boolean fits;

		while (true) {

    		int currentN;
    		if (track.lyrics.size()>0) currentN=StaffRow.lineGap+StaffRow.accidentalGap;
    		else currentN=StaffRow.lineGap;

    		if (Track.showChords&&(track.chordNotes.size()>0)) currentN+=StaffRow.lineGap;

			totalHeight = getTotalHeight() + currentN;
		
           // defaultBankIndex is the height budget. It is computed once, when the class
           // initializes, from Page.pageHeight and Page.leftOffset, and later page changes do not
           // update it.
           if (totalHeight <= defaultBankIndex) {
        	   fits=true;
        	   break;
		   }

		   boolean belowMinimum;
		   // If a single row is already taller than the budget, the shrinking goes on past
		   // requiredSize and a toast is shown on each pass.
		   if ((StaffRow.lineGap+StaffSection.rowHeight+StaffRow.accidentalGap)
				   >defaultBankIndex) {
			   String msgText="더아상 커질수 없습니다.";
			   if (!(Locale.getDefault().getLanguage().equals("ko"))) {
				   msgText="score too big with given note size";
			   }
			   Toast.makeText(getBaseContext(), msgText, Toast.LENGTH_LONG).show(); 
			   belowMinimum=true;
		   }
		   else belowMinimum=false;

		   // requiredSize is the floor. In landscape it equals the starting size, so no shrinking
		   // happens unless the row is over the budget.
		   if ((!belowMinimum)&&(StaffRow.noteSize<=requiredSize)) {
			   fits=false;
			   break;		   
		   }

		   StaffRow.noteSize -= 2;
		   StaffRow.noteHeight -= 2;
		   StaffRow.noteInset -= 2;					
		   StaffRow.updateSizes();
		}
		
		hiddenStaffCount=0;
		
		// This is the number of row gaps, at the final size, needed to cover the overflow. For
		// example, an overflow of 100 with lineGap 60 gives 100/60 + 1 = 2.
		if (!fits) hiddenStaffCount=(totalHeight-defaultBankIndex)/StaffRow.lineGap+1;

		// The size in effect on entry is restored, so this method only measures. Its results are
		// the return value and hiddenStaffCount.
		StaffRow.noteHeight = defNoteSize;
		StaffRow.noteSize = defNoteSize;
		StaffRow.noteInset = defNoteSize - 1;					
		StaffRow.updateSizes();	
		 
		return fits;
	}	

	protected void reloadScore2() {
		// This repeats the full rebuild in startLayout, with playback stopped first through
		// updatePlayback(false).
		updatePlayback(false); 
		applyStaffLimit(hiddenStaffCount);	
		
		midiFile.updateNoteTrackCount();
		
		this.layoutFlag=true;
		savedTick=((PianoNote)noteList.get(scoreView.currentNoteIndex)).columnX;

	    collectStaffs();
	    buildSectionEvents();
	    
	    computeNoteTimes();		
		saveMidiFile();
		
		interactionMode=0;
		layoutCount=0;
		clearRepeatData();
		eventList = new ArrayList();
		auxNoteList = new ArrayList();
		bars = new ArrayList();
		Page.resetPageCount();
        StaffSection.resetCount();
        
        setPageWidth(Page.staffHeight);

		//set data
		scoreView.pages=bars;
        scoreView.setNoteList(noteList);
        
	    applyScoreSettings();
	    
	    scoreView.positionAtTick(savedTick);
		scoreView.loadMidiFile("midiplay.mid");
	    
	}
	
	protected void refreshScore() {

		// Only the page layout is rebuilt. Notes are not recomputed, the file is not reloaded and
		// the view is not repositioned here.
		savedTick=((PianoNote)noteList.get(scoreView.currentNoteIndex)).columnX;

		clearRepeatData();
		eventList = new ArrayList();
		auxNoteList = new ArrayList();
		bars = new ArrayList();
		Page.resetPageCount();
        StaffSection.resetCount();
        
        setPageWidth(Page.staffHeight);

		//set data
		scoreView.pages=bars;
        
	    applyScoreSettings();
	    
	}
	
	//start page layout
	protected void startLayout() {
		
		// When checkTrialLimit returns true, only the page layout is redone from the current data.
		// Notes are not rebuilt, the file is not reloaded and no hidden-staff message is shown.
		boolean quit = checkTrialLimit(true);
		
		if (quit) {
			
			savedTick=((PianoNote)noteList.get(scoreView.currentNoteIndex)).columnX;

			clearRepeatData();
			eventList = new ArrayList();
			auxNoteList = new ArrayList();
			bars = new ArrayList();
			Page.resetPageCount();
	        StaffSection.resetCount();
	        
	        setPageWidth(Page.staffHeight);
	        
	      //set data
			scoreView.pages=bars;
	        
		    applyScoreSettings();
			
			isChecked=false;
	        	        
		} 
		else {
			
			applyStaffLimit(hiddenStaffCount);	
			
			midiFile.updateNoteTrackCount();
			
			this.layoutFlag=true;
			// The current tick must be captured before the rebuild so that the view can return to
			// the same place afterwards. This needs a non-empty noteList and a valid
			// currentNoteIndex.
			savedTick=((PianoNote)noteList.get(scoreView.currentNoteIndex)).columnX;

		    // The order matters: collect staffs, build section events, then time the notes, then
		    // save, because each step uses the lists the previous one produced.
		    collectStaffs();
		    buildSectionEvents();
		    
		    computeNoteTimes();		
			saveMidiFile();
			
			interactionMode=0;
			layoutCount=0;
			clearRepeatData();
			eventList = new ArrayList();
			auxNoteList = new ArrayList();
			bars = new ArrayList();
			Page.resetPageCount();
	        StaffSection.resetCount();
	        
	        setPageWidth(Page.staffHeight);

			//set data
			scoreView.pages=bars;
	        // The note list must be set before positionAtTick so that the tick is looked up in the
	        // rebuilt notes.
	        scoreView.setNoteList(noteList);
	        
		    applyScoreSettings();
		    
		    scoreView.positionAtTick(savedTick);
			scoreView.loadMidiFile("midiplay.mid");
			
			if (hiddenStaffCount>0) {
								
				String expMsg, tit;
				if (Locale.getDefault().getLanguage().equals("ko")) {
					tit = Integer.toString(hiddenStaffCount) + " 개 트랙 숨김 추가";
					expMsg = "트랙이 너무많아 " + hiddenStaffCount + " 개 \n트랙이 더 숨겨졌습니다.\n트랙 옵션에서 숨겨야할 트랙을\n선택할수 있습니다.";					
				}
				else {
					tit = Integer.toString(hiddenStaffCount) + " more staffs forced hidden";
					expMsg = "Too many staffs to display\nSo, " + hiddenStaffCount + "more staffs are forced hidden\nIn Track Option, You can choose staffs for display.";
				}
				
				showMessage(tit,expMsg);
			}
							
			// The count is cleared after the message, so each forced hide is reported once.
			hiddenStaffCount=0;
			
			isChecked=false;
		}

	}
		
	protected void updateTrialTitle() {
		
		// Unlike showHelpPage, this matches the code anywhere in the path. A path with no match
		// gets an empty title.
		if (midiFilePath.contains("ms-001")) fileNameText = "Virtual Sheet Music - full trial";
		else if (midiFilePath.contains("ms-002")) fileNameText = "Virtual Sheet Music - full trial";
		else if (midiFilePath.contains("ms-003")) fileNameText = "Virtual Sheet Music - full trial";
		else if (midiFilePath.contains("ms-004")) fileNameText = "Kunst der Fuge - full trial";
		else if (midiFilePath.contains("ms-005")) fileNameText = "Virtual Sheet Music - full trial";
		else if (midiFilePath.contains("ms-006")) fileNameText = "Kunst der Fuge - full trial";
		else if (midiFilePath.contains("ms-007")) fileNameText = "Virtual Sheet Music - full trial";
		else if (midiFilePath.contains("ms-008")) fileNameText = "Kunst der Fuge - full trial";
		else if (midiFilePath.contains("ms-009")) fileNameText = "MuseScore.org - full trial";
		else if (midiFilePath.contains("ms-010")) fileNameText = "ClassicalArchives - full trial";
		else if (midiFilePath.contains("ms-011")) fileNameText = "Kunst der Fuge - full trial";
		else if (midiFilePath.contains("ms-012")) fileNameText = "Mozart Midi - full trial";
		else if (midiFilePath.contains("ms-013")) fileNameText = "Mozart Midi - full trial";
		else if (midiFilePath.contains("ms-014")) fileNameText = "Kunst der Fuge - full trial";
		else if (midiFilePath.contains("ms-015")) fileNameText = "mutopiaproject.com";
		else if (midiFilePath.contains("ms-016")) fileNameText = "The Violin Site";
		else fileNameText = "";
	}
	
	protected void showTrialExpiredDialog() {
		
		String msg, tit, yes, no;
		if (Locale.getDefault().getLanguage().equals("ko")) {
			tit = "확인";
			msg = "시험판에 허용된 40초를 다 연주했습니다.\n\n유료버전은 이런 불편이 없습니다.\n\n지금 유료버전을 구애하시겠습니까 ?";			
			yes = "네"; no = "아니오";
		}
		else {
			tit = "Confirm";
			msg = "Consumed all 40 sec. for trial.\n\nNo limitation for paid version.\n\nWould you like to go for it now ?";
			yes = "Yes"; no = "No";
		}
		
		AlertDialog.Builder alertDialogB = new AlertDialog.Builder(appContext);
		alertDialogB.setTitle(tit);
		alertDialogB.setMessage(msg);
		alertDialogB.setInverseBackgroundForced(true);

		alertDialogB.setPositiveButton(yes, new PurchaseYesListener(this));
		
		alertDialogB.setNegativeButton(no, new PurchaseNoListener(this));
		
		alertDialogB.create().show();    		   			
	}
	
	protected void showMidiInfo() {
		
		String info=null;
		
		for (int i = 0; i<MidiFile.metaEvents.size();i++) {
			if (info==null) info = (String)MidiFile.metaEvents.get(i);
			else info = info + "\n" + (String)MidiFile.metaEvents.get(i);			
		}
		
		// An empty list, or a single empty entry, shows the fallback text.
		if (info==null) info="No information contained";
		else
			if (info.equals("")) info="No information contained";
		
		if (Locale.getDefault().getLanguage().equals("ko"))
			showLinkDialog("미디 파일에 있는 정보",info);
		else
			showLinkDialog("Info. on this midi file",info);		
		
	}
	
	//Note lists of visible tracks (and of the primary track) are collected to be displayed as staffs
	protected void collectStaffs() {
		
		ArrayList trackL = new ArrayList();
		
		for (int i = 0; i < midiFile.tracks.size(); i++) {

			Track trackN = (Track)midiFile.getTracks().get(i);
			if ((trackN.notes!=null)&&(!trackN.hidden)) trackL.add(trackN.notes);
			if (trackN.primary) trackL.add(trackN.notes);
		}
						
		mergeTrackEvents(trackL);

	}
	
	
	//Accumulates the elapsed time of every note across the tempo marks
	protected void computeNoteTimes() {
		
	    tempoIndex=0;
	    
	    int ListSize=Cursor.marks.size();

		Cursor bpm = (Cursor)Cursor.marks.get(0);
		
		noteList.size();
		
		noteIndex=0;
		double msecs = 0;
		
		PianoNote on = (PianoNote)noteList.get(0);
				
		int BPMTick = bpm.tick;
		double firstScale = bpm.scale;
		
		Cursor nextBPM = bpm;
		
		int listIndex = 0;
		int lastTick = 0;

		// Tempo marks and notes are merged in tick order, so noteList must be sorted by tick. Both
		// noteList and Cursor.marks must hold at least one entry.
		while (true) {
			
			// A mark on the same tick as a note takes effect before that note because of the <=.
			if (BPMTick <= on.tick) {
				// the next tempo mark comes first: close the segment at the current tempo
				msecs += (BPMTick - lastTick) * bpm.scale;
				if (listIndex + 1 < ListSize) {
					listIndex++;
					Cursor following = (Cursor)Cursor.marks.get(listIndex);
					int followingTick = following.tick;
					bpm = nextBPM;
					nextBPM = following;
					lastTick = BPMTick;
					BPMTick = followingTick;
					continue;
				}
				// After the last mark, the next boundary is pushed past the file's end so no later
				// mark is ever reached.
				int endTick = midiFile.getMaxLength() + 100000;
				bpm = nextBPM;
				lastTick = BPMTick;
				BPMTick = endTick;
				continue;
			}

			msecs += (on.tick - lastTick) * bpm.scale;
			// leftScale holds the tempo in force at the note, while ratio and rightScale both hold
			// the elapsed time.
			on.leftScale = bpm.scale;
			on.ratio = msecs;
			on.rightScale = msecs;
			lastTick = on.tick;

			if (noteIndex + 1 >= noteList.size()) return;
			
			on = (PianoNote)noteList.get(noteIndex + 1);
			noteIndex++;
		}
	}

	
	protected void findSoloNoteSize() {

		if (debugLog) System.out.println("Solo Mode - Finding Score Size ...");

		
		int currentN = StaffRow.lineGap + StaffSection.rowHeight;
		
		currentN = currentN*2;
		
		StaffRow.noteSize = 24;
		StaffRow.noteHeight = 24;
		StaffRow.noteInset = StaffRow.noteHeight - 1;					
		StaffRow.updateSizes();

		// The size shrinks by 2 from 24 until two rows fit within the page height less the margin,
		// and it stops at 6.
		while (((StaffRow.lineGap + StaffSection.rowHeight) * 2 > (Page.pageHeight - Page.leftOffset - 40))
				&& (StaffRow.noteSize > 6)) {
			StaffRow.noteSize -= 2;
			StaffRow.noteHeight -= 2;
			StaffRow.noteInset -= 2;					
			StaffRow.updateSizes();
			// This is set whenever at least one shrink step happens, and it is not cleared here.
			isRecording = true;
		}
		int requiredSize=StaffRow.noteHeight;
		
		if (debugLog) System.out.println("Solo Mode Note Size Found : " + requiredSize);
		
		SharedPreferences.Editor editor = prefs.edit();
	    // commit writes synchronously, so the size is stored before refreshSoloLayout runs.
	    editor.putString("note_size", Integer.toString(requiredSize));
	    editor.commit();

		refreshSoloLayout();

	}


}
