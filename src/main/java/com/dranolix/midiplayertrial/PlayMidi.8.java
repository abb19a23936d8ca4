package com.dranolix.midiplayertrial;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSMIDI;
import java.io.File;
import java.util.ArrayList;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PlayMidi extends BaseActivity implements View.OnTouchListener
{
	public static int currentPart = 0;			// for controlling Parts (Tracks) in the score
    public static ArrayList parts = new ArrayList();

    protected static ArrayList lookupEntries = new ArrayList();
  	protected static int defaultBankIndex = Page.pageHeight - Page.leftOffset - 1;
    protected static boolean autoScroll2 = true;
    protected static boolean inPlaybackMode = false;
    protected static boolean isNewlyCreated = false;
	
	protected static int selectedIndex = 0;
	protected static ArrayList instrumentNames = null;			//	name of the Midi Bank
	protected static boolean applyOnClose = true;
	protected static boolean isChecked = false;
	protected static String defaultSoundFont = "Sinfon36Plus.sf2";
	protected static String fallbackSoundFont = "SGM-V2-01.sf2";
    protected static String midiFilePath = null;
	protected static String fileKey = null;
    Score scoreView;
    Horbar horizontalBar; 	//	our custom Horizontal bar			
	
    protected static int midiStream;
	protected static MidiFile midiFile = null;
	protected static ArrayList noteList = new ArrayList();
	protected static int interactionMode;
	protected static int hiddenStaffCount = 0;
	protected static boolean fillIncomplete = false;
	protected static boolean isAutoScroll = true;

	int indexI;
	int counterGM, counterGP;
	protected ArrayList auxNoteList, bars;
	protected ArrayList eventListDS;

	TextView statusText;
	Context appContext;
	EditText composerInput;
	EditText titleInput;
	EditText nameInput;
	EditText valueInput;
	EditText noteInput;
	CheckBox optionCheck;
	int chordMode;
	int currentItem = 0;
	String currentText = "";
	ArrayList barList = null;
	Dialog dialogF = null;
	Dialog aboutDialog = null;
	ArrayAdapter instrumentAdapter;
	Spinner instrumentSpinner = null;
	EditText searchEdit = null;

	PianoNote bucketQ = null, lastNote = null;
	
	boolean flagB = false, cuePending = false, flagL2 = false, pastMeasureEnd = false;
	PianoNote bucketF = null;
	int clefOctaveChange = 0;
	boolean draggingFlag = false;
	
	ItemList beam2 = null, cursorState = null;
	boolean endingOpen = false;
	Node keySignatureNode = null;
	boolean flagBt = false, flagBu = false;
	int countDm, countDn;
	boolean dirty = false;
	boolean debugLog = false;
	boolean changedFlag;
	boolean fitToWidth;
	protected boolean dirty2;
	protected boolean changed;
	protected boolean showChords;
	protected boolean showTempo;
	protected boolean flagFa;
	protected boolean flagFb;
	protected boolean flagFc;
	protected boolean flagFd;

	BASSMIDI.BASS_MIDI_FONT[] fontHandles = new BASSMIDI.BASS_MIDI_FONT[]{new BASSMIDI.BASS_MIDI_FONT(), new BASSMIDI.BASS_MIDI_FONT()};  // num soundfonts
    
    public void loadSoundFonts()
	{
	    // Nothing is loaded, and the adapter is not rebuilt, unless applyOnClose is set.
	    if (applyOnClose)
	    {
	    	BASS.BASS_GetVersion();

           	if (!defaultSoundFont.equals(""))
           	{
           		// load the 1st (main) SoundFont
           		int soundFont1 = BASSMIDI.BASS_MIDI_FontInit(Environment.getExternalStorageDirectory().toString() + "/soundfontdir/" + defaultSoundFont, 0);	
				// On failure fontHandles[0] and instrumentNames keep whatever an earlier load left
				// in them.
				if (soundFont1 == 0)
				{
		            if (debugLog) System.out.println("Can't load the file0 : " + defaultSoundFont);
		    		Toast.makeText(getBaseContext(), "Can't load the soundfont1 : " + defaultSoundFont, Toast.LENGTH_LONG).show();	// show a popup message for error
				}
				else
				{
					fontHandles[0].font = soundFont1;
					// A preset of -1 maps every preset in the font, starting at bank 0.
					fontHandles[0].preset = -1;
					fontHandles[0].bank = 0;
					
					// The handle from the previous load is freed before being replaced, so
					// repeated calls do not keep old fonts open.
					BASSMIDI.BASS_MIDI_FontFree(countDm);
					countDm = soundFont1;
					
					// load preset names from Soundfont and convert them into Midi bank Names as new list
					BASSMIDI.BASS_MIDI_FONTINFO info = new BASSMIDI.BASS_MIDI_FONTINFO();  
					BASSMIDI.BASS_MIDI_FontGetInfo(soundFont1, info); 
					int[] list = new int[info.presets];
					BASSMIDI.BASS_MIDI_FontGetPresets(soundFont1, list);
					
					int index = 0, bank = 0, preset = 0;
					String name = "";
					// instrumentNames must already hold at least 128 entries, or set() throws.
					// Index moves through the preset list only when a bank-0 preset equals slot i;
					// unmatched bank-0 slots get the "[nnn] -" placeholder.
					for (int i = 0; i < 128; i++) 		// load number of GM names equal to App Internal GM Names (128)
					{
						if (index < info.presets)
						{
							// Each preset entry packs bank and preset number; bits 16–23 give the
							// bank and the low 8 bits the preset, so 0x00010005 means bank 1,
							// preset 5.
							bank = (list[index] & 0xFF0000) >> 16;
							preset = list[index] & 0xFF;
							name = BASSMIDI.BASS_MIDI_FontGetPreset(soundFont1, preset, bank);
						}
						if (bank == 0)
						{
							if (preset == i)
							{
								// The "[%03d] " prefix is always 6 characters ("[005] "), which
								// the second font's loop relies on when it strips it.
								instrumentNames.set(i, String.format("[%03d] "+name, preset));
								index++;
							} else 
							{
								instrumentNames.set(i, String.format("[%03d] -", i));	// Fill the remaining Soundfont Names list with blank Instrument
							}
						}
					}
				}

		    }
	        // load 2nd soundFont as a background soundFont, (if Available: Otherwise the 1st will load as background too)
		    if (!fallbackSoundFont.equals(""))
		    {
				String fontPath = Environment.getExternalStorageDirectory().toString() + "/soundfontdir/" + fallbackSoundFont;
				File file = new File(fontPath);
				if (!file.exists()) 
				{
					// The field is static, so this switch to the main font also holds for later
					// calls.
					fallbackSoundFont = defaultSoundFont;
					fontPath = Environment.getExternalStorageDirectory().toString() + "/soundfontdir/" + fallbackSoundFont;
				}
				
				//load the 2nd Soundfont names
				int soundFont2 = BASSMIDI.BASS_MIDI_FontInit(fontPath, 0);		// loads the file from the External SD Card path										
				if (soundFont2 == 0)
				{
		            if (debugLog) System.out.println("Can't load the file1 : " + fallbackSoundFont);
		    		Toast.makeText(getBaseContext(), "Can't load the soundfont2 : " + fallbackSoundFont, Toast.LENGTH_LONG).show();	// show a popup message for error
				}
				else
				{
					fontHandles[1].font = soundFont2;
					fontHandles[1].preset = -1;
					fontHandles[1].bank = 0;

					// Same release-and-replace as for the first font, tracked in countDn.
					BASSMIDI.BASS_MIDI_FontFree(countDn);
					countDn = soundFont2;

					// load preset names from Soundfont and convert them into Midi bank Names as new list
					BASSMIDI.BASS_MIDI_FONTINFO info = new BASSMIDI.BASS_MIDI_FONTINFO();  
					BASSMIDI.BASS_MIDI_FontGetInfo(soundFont2, info); 
					int[] list = new int[info.presets];
					BASSMIDI.BASS_MIDI_FontGetPresets(soundFont2, list);
					
					int index = 0, bank = 0, preset = 0, i = 0;
					String name = "";
					for (i = 0; i < 128; i++) 		// load number of GM names equal to App Internal GM Names (128)
					{
						if (index < info.presets)
						{
							bank = (list[index] & 0xFF0000) >> 16;
							preset = list[index] & 0xFF; 
							name = BASSMIDI.BASS_MIDI_FontGetPreset(soundFont2, preset, bank);
						}
						// Only bank-0 presets that match a slot are merged; slots with no match
						// keep the first font's text.
						if (bank == 0)
						{
							if (preset == i)
							{
								String entry = "-";
		    					// Keeps the first font's name after the 6-character prefix and
		    					// appends the second, so "[005] Piano" becomes "[005]
		    					// Piano||Strings". A slot holding only the prefix gets "-"
		    					// instead.
		    					if (instrumentNames.get(i).toString().length() > 6)
		    						entry = instrumentNames.get(i).toString().substring(6, instrumentNames.get(i).toString().length());
								instrumentNames.set(i, String.format("[%03d] "+entry+"||"+name, preset));
								index++;
							}
						}
					}
				}
		    }
           	
            // Handle 0 sets the default fonts for streams created later; the second call applies
            // the same pair to the current stream. Entry 0 comes first in the array, so it takes
            // priority and entry 1 acts as the background font.
            BASSMIDI.BASS_MIDI_StreamSetFonts(0, fontHandles, 2);
            BASSMIDI.BASS_MIDI_StreamSetFonts(midiStream, fontHandles, 2);  // set the soundfonts on the stream
            BASS.BASS_ChannelFlags(midiStream, 0, 8192);
          
            instrumentAdapter = new ArrayAdapter(appContext, android.R.layout.simple_spinner_item, instrumentNames);
            instrumentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    }
	}

	protected void buildScore() 
	{
		// Build elements in the Score
		if (!isScoreReady(false))
		{
			createMeasures(hiddenStaffCount);
		    midiFile.refresh();
		}
		collectStaffs();
		resetPlayback();
		if (debugLog) System.out.println("Create Measure done");
		
		// Build Time for the notes
		computeNoteTimes();
		if (debugLog) System.out.println("Build Time done");
		
		setDurationType(0); 
		
		// Place the Measure into the Score
		float scale = computeNoteScale();
		int spacing = computeNoteSpacing();
		// Scale and spacing are stored on Cursor before placeMeasures runs.
		Cursor.scale = scale;
		Cursor.spacing = spacing;
		midiFile.refresh();
		Page.resetPageCount();
		placeMeasures(Page.staffHeight);
		if (debugLog) System.out.println("Place Measure done");

		loadOptions();
		loadPlayerPreferences();
		
		if (!isAutoScroll)
		{
			if (fillIncomplete)
			{
				applyRepeat(false);
			} else {
				clearPlayedNotes(false);
			}
		} else 
		{
			saveMidiFile();
		}
		
		if (!applyOnClose) prepareMidiPlayer("");
		if (debugLog) System.out.println("Prepare Finished");
	
		prepareLayout();
	
		scoreView.setPages(bars); 					//  pass score elements/page objects to custom view for display
		scoreView.setOnTouchListener(this);
		scoreView.hostActivity = this;
		scoreView.scoreKey = fileKey;
		scoreView.setNoteList(noteList);
		scoreView.scorePath = midiFilePath;		// 	Pass the File Path to the Score
		scoreView.setTimeline(midiFile);		//	Pass Midi File Object to Score
		scoreView.horizontalBar = horizontalBar;

		loadFileSettings();
		scoreView.updateSegments();
		updateRepeatFlags();
		computeSplitIndex();
		
		isNewlyCreated = false;
		loadSoundFonts();		// for building the initial Midi Bank list
		showColorHint();
	}

    protected void reloadScore()
    {
    	if (!canRefresh(false))
    	{
	    	reloadFile();
    	} else 
    	{
        	// The current note's column is read before the page lists are replaced;
        	// currentNoteIndex must be a valid index into noteList.
        	counterGP = ((PianoNote) noteList.get(scoreView.currentNoteIndex)).columnX;
    		clearRepeatData();
	        eventListDS = new ArrayList();
	    	auxNoteList = new ArrayList();
	        bars = new ArrayList();
	        // Page and section counters restart so that placeMeasures numbers the new layout from
	        // the beginning.
	        Page.resetPageCount();
	        StaffSection.resetCount();
	    	placeMeasures(Page.staffHeight);
	    		    	
	    	scoreView.pages = bars;   				//  ArrayList of score elements
	    	applyScoreSettings();
	    	scoreView.jumpToPage(scoreView.currentPage);
	    	isChecked = false;
    	}
    }

	protected boolean confirmPendingChange()
	{
		// In playback mode this always returns true, without asking isScoreReady.
		boolean doubleRGB = true;
		if (inPlaybackMode)
		{
			findSoloNoteSize();
		} else 
		{
			doubleRGB = isScoreReady(true);
		}
		return doubleRGB;
	}
	
	/**
	 * The sum starts at -1, which is what an empty track returns. Durations 10 and 20 give
	 * round(29/2) = 15.
	 */
	protected int averageDuration(Track track)
	{
		int total = -1;
		for (int i = 0; i < track.events.size(); i++) total = total + ((MidiControllerEvent) track.events.get(i)).duration;
		if (track.events.size() > 0) total = (int) Math.round((1.0 * total)/track.events.size());
		return total;
	}
	
	/**
	 * Returns a code, not ticks: 1–6 from whole to 32nd, times ten when dotted (dotted quarter =
	 * 30). Any other string, including a different case, gives 0.
	 */
	public int durationTicks(String noteType, boolean isDotted)
	{
		int duration = 0;
		if (noteType.equals("whole"))			// whole
		{ duration = (isDotted ? 10 : 1);	} 
		else if (noteType.equals("half"))		// half
		{ duration = (isDotted ? 20 : 2);	} 
		else if (noteType.equals("quarter"))	// quarter
		{ duration = (isDotted ? 30 : 3);	} 
		else if (noteType.equals("eighth"))	// eighth
		{ duration = (isDotted ? 40 : 4);	} 
		else if (noteType.equals("16th"))		// 16th
		{ duration = (isDotted ? 50 : 5); } 
		else if (noteType.equals("32nd"))		// 32nd
		{ duration = (isDotted ? 60 : 6); }
		return duration;
	}
		
	/**
	 * Positive keys give sharps and negative keys flats, so -3 gives "bbb" and 0 gives "".
	 */
	protected String accidentalString(KeySignature keysig)
	{
		int i;
		String output = "";
		if (keysig.currentKey > 0) 
		{
			for (i = 0; i < keysig.currentKey; i++)
			{	output = output + "#"; }
		}
		else
		{
			for (i = 0; i < keysig.currentKey*(-1); i++)
			{	output = output + "b"; }
		}
		return output;
	}
	
	/**
	 * Searches direct children only and returns the trimmed text of the first match whose first
	 * child is text, or "" if none matches.
	 */
	protected String getChildText(Node node, String targetname)
	{
		int z;
		String result = "";
		NodeList children = node.getChildNodes();
	    for (z = 0; z < children.getLength(); z++)
	    {
	    	Node child = children.item(z);
	        if (child.getNodeName().equals(targetname) && child.getFirstChild() != null && child.getFirstChild().getNodeType() == Node.TEXT_NODE)
	        {
	        	result = child.getFirstChild().getNodeValue().trim();
	        	break;
	        }
	    }
		return result;
	}
	
	/**
	 * Static fields outlive the activity instance, so they are put back here along with the
	 * instance state.
	 */
	public void resetState()
	{
		bucketQ = null;
		lastNote = null;
		flagB = false;	cuePending = false;	flagL2 = false;
		interactionMode = 0;
		indexI = 0;
		counterGM = 0;
		hiddenStaffCount = 0;
		fitToWidth = false;
		changedFlag = false;
		MidiFile.resetState();
		Page.resetPageCount();
		StaffSection.resetCount();
		ScoreRenderer.resetCount();
		auxNoteList = new ArrayList();
		bars = new ArrayList();
		dirty2 = false; changed = false; showChords = false; showTempo = false;
        flagFa = false; flagFb = false; flagFc = false; flagFd = false;
		fillIncomplete = false;
		inPlaybackMode = false;
		selectedIndex = 0;
		autoScroll2 = true;
		// Same expression as the field initializer, recomputed from the current Page values.
		defaultBankIndex = Page.pageHeight - Page.leftOffset - 1;
	}

  	protected void toggleTrack(int track)
  	{
  		// toggle the state of selected track for displaying or deleting of the notes
  		if (!flagBu)
  		{
  			applyMuteAtPosition(midiFile.trackPosition(track));
  			if (!applyOnClose)
			{
				updatePlayback(false);
				saveMidiFile();
				scoreView.loadMidiFile("");
			}
  		}
  		Track targetTrack = midiFile.getTrack(track);
  		targetTrack.hidden = !targetTrack.hidden;
  		scoreView.refreshPage(true);
  		if (interactionMode == 1)
  		{
  			statusText.setSelected(false);
  			statusText.setText("");
  		}
  	}
  	
  	/**
  	 * Every stored entry must contain ':' and ';' with integers around them, or parsing throws.
  	 */
  	protected void insertMarker(int index, int startPos, int stopPos)
  	{
  		// Add/update the marker; entries are stored as "index:startPos;stopPos"
  		boolean update = false;
  		boolean newMarker = false;
  		int updateIndex = 0;
  		int target = 0;

  		for (int z = 0; z < lookupEntries.size(); z++)
	    {
			String currentEntry = (String) lookupEntries.get(z);
			int separator = currentEntry.indexOf(":");
			int rangeEnd = currentEntry.indexOf(";");
			int entryIndex = Integer.parseInt(currentEntry.substring(0, separator));
	  		if (entryIndex == index)
	  		{
	  			// An existing entry is replaced only when its start is below startPos. Otherwise
	  			// scanning goes on, and a second entry with the same index may be appended.
	  			if (Integer.parseInt(currentEntry.substring(separator + 1, rangeEnd)) < startPos)
	  			{
	  				update = true;
	  				updateIndex = z;
	  				break;
	  			}
			}
	  		// The first entry with a larger index stops the scan and places the new entry at the
	  		// position before it (0 when it is the first entry).
	  		if (entryIndex > index)
  			{
	  			target = (z > 0) ? z - 1 : 0;
	  			newMarker = true;
	  			break;
  			}
	    }
  		if (newMarker)
    	{ 
  			lookupEntries.add(target, Integer.toString(index) + ":" + Integer.toString(startPos) + ";" + Integer.toString(stopPos)); 
    	} else 
    	{
    		if (update)
    		{
    			lookupEntries.set(updateIndex, Integer.toString(index) + ":" + Integer.toString(startPos) + ";" + Integer.toString(stopPos));
    		} else 
    		{
    			lookupEntries.add(Integer.toString(index) + ":" + Integer.toString(startPos) + ";" + Integer.toString(stopPos));
    		}
    	}
  	}
  	

	/**
	 * bucketF must be set. For tick 100 and newStart 10, a=1 adds on 110, off 119, on 120, off
	 * 129; a=2 adds 130, 139, 140, 149. Each off lands one tick before the next on. A repeatCount
	 * of 0 or less adds nothing.
	 */
	protected void addRepeatBlocks(int newStart, int node2, int staff, int repeatCount)
	{
		// adds alternating pairs of note-on/note-off events after bucketF, each step newStart ticks apart
		for (int a=1;a<repeatCount+1;a++)
		{
			((Track) parts.get(currentPart)).add(new PianoNote(bucketF.tick + (newStart*(2*a-1)), 0, node2, staff, bucketF.velocity));
			((Track) parts.get(currentPart)).add(new EightStepSettings(bucketF.tick + (newStart*(2*a) - 1), 0, node2, staff, 0));
			((Track) parts.get(currentPart)).add(new PianoNote(bucketF.tick + (newStart*(2*a)), 0, node2, bucketF.staff, bucketF.velocity));
			((Track) parts.get(currentPart)).add(new EightStepSettings(bucketF.tick + (newStart*(2*a+1) - 1), 0, node2, bucketF.staff, 0));
		}
	}	
}
