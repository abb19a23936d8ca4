package com.dranolix.midiplayertrial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.un4seen.bass.BASS;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlayMidi extends MidiActivity  implements View.OnTouchListener{

	protected static int		midiStream;
	protected static int		defaultScale		= 10;
	static int					fermataSetting		= 2;

	protected static ArrayList	events				= new ArrayList();
	public static boolean		hasChanged			= false;
	public static int			currentPart			= 0;
	protected static boolean	redrawOnApply		= true;

	protected static String		midiFilePath		= null;
	protected static String		fileKey				= null;

	protected static MidiFile	midiFile			= null;
	protected static ArrayList	channelList			= new ArrayList();
	protected static boolean	isAutoScroll		= true;

	CheckBox                    checkN, checkO, checkL;
	SharedPreferences			prefs;
	Dialog						currentDialog;

	protected ArrayList			bars, auxNoteList;

	Score						scoreView;
	protected TextView			bpmView;

	SeekBar						beat1SeekBar, beat2SeekBar, beat3SeekBar, beat4StrongSeekBar, beat4SeekBar, beat5SeekBar, beat6SeekBar;
	Button						okButton;
	CheckBox                    beat1Check, beat2Check, beat3Check, beat4Check, beat4StrongCheck, beat5Check, beat6Check;
	Spinner                     beat1SoundSpinner, beat2SoundSpinner, beat3SoundSpinner, beat4SoundSpinner, beat4StrongSoundSpinner, beat5SoundSpinner, beat6SoundSpinner;

	protected   int				beat1Volume, beat2Volume, beat3Volume, beat4Volume, beat4StrongVolume, beat5Volume, beat6Volume;

	protected   int				beat1Volume2, beat2Volume2, beat3Volume2, beat4Volume2, beat4StrongVolume2, beat5Volume2, beat6Volume2; 

	protected	int				beat1Sound,	  beat2Sound,   beat3Sound,   beat4Sound,   beat4StrongSound,   beat5Sound,   beat6Sound;

	CheckBox					autoRewindBox;

	boolean						dirty 				= false;
	EditText					searchEdit			= null;
	int							countM				= 0;
	int							countA				= 0;

	boolean						scaleFormatting		= false;
	
	int							countE				= 0;
	
	PianoNote                   bucketF             = null;
	
	int							beatStep			= 1; 
    boolean 					counting			= false;
	boolean						backupActive		= false;
	int							backupTicks			= 0;
	boolean						pedalLatch			= false;

	private View.OnClickListener previewClickListener;
	private View.OnClickListener saveDefaultClickListener;

	/**
	 * Steps through twelve values by adding 5 and wrapping into -5..6, e.g. 6 + 5 = 11 becomes -1.
	 * After twelve calls the value is back where it started. Any value outside the cycle restarts
	 * at 0.
	 */
	protected int cycleKey(int key) {
		int	changedKey;
		switch	(key) {
		case 1: 	changedKey = 6;		break;
		case 6:		changedKey = -1;	break;
		case -1:	changedKey = 4;		break;
		case 4:		changedKey = -3;	break;
		case -3:	changedKey = 2;		break;
		case 2:		changedKey = -5;	break;
		case -5:	changedKey = 0;		break;
		case 0:		changedKey = 5;		break;
		case 5:		changedKey = -2;	break;
		case -2:	changedKey = 3;		break;
		case 3:		changedKey = -4;	break;
		case -4:	changedKey = 1;		break;
		default:	changedKey = 0;		break;
		}
		return	changedKey;	
	}

	// Writes the current beat volumes into the notes of the metronome track
	protected void applyMetronomeVolumes() {
		// Stops at the first track flagged as the metronome track.
		MidiTrack	track		= null;
		int			resolution	= midiFile.getResolution();
		for (int i = 0; i < midiFile.getTracks().size(); i++) {
			track = (MidiTrack) midiFile.getTracks().get(i);
			if	(track.metronomeTrack)
				break;
		}
		// noteIndex only moves forward across bars, so bars in channelList and metronome notes
		// must both be in tick order.
		int		noteIndex	= 0;
		for (int k = 0; k < channelList.size(); k++) {
			ScoreRenderer	peers	= (ScoreRenderer) channelList.get(k);
			int		start	= peers.startTick;
			int		beats	= BeatPattern.beatCount(peers.startTick);
			int		unit	= BeatPattern.beatUnit(peers.startTick);
			// Skips metronome notes that lie before this bar's start tick.
			while	(((PianoNote) track.notes.get(noteIndex)).columnX < peers.startTick) {
				noteIndex++;
				if	(noteIndex >= track.notes.size())
					break;
			}
			if	(noteIndex >= track.notes.size())
				break;
			// Expects one metronome note per beat, starting at noteIndex. A note changes only if
			// its tick is exactly the expected beat tick, so off-grid notes keep their old volume.
			for (int beat = 0; beat < beats && noteIndex + beat < track.notes.size(); beat++) {
				PianoNote	note	= (PianoNote) track.notes.get(noteIndex + beat);
				// in a 6-beat bar the 4th beat uses the strong beat volume
				if	(unit == 2) {
					if	(beats == 6) {
						if	(beat == 3) {
							if	(note.columnX == resolution * 3 * 2 + start)
								note.volume = beat4StrongVolume2;
						}
						else if	(note.columnX == beat * resolution * 2 + start)
							note.volume = beatVolumeOf(beat);
					}
					else if	(note.columnX == beat * resolution * 2 + start)
						note.volume = beatVolumeOf(beat);
				}
				if	(unit == 4) {
					if	(beats == 6) {
						if	(beat == 3) {
							if	(note.columnX == resolution * 3 + start)
								note.volume = beat4StrongVolume2;
						}
						else if	(note.columnX == beat * resolution + start)
							note.volume = beatVolumeOf(beat);
					}
					else if	(note.columnX == beat * resolution + start)
						note.volume = beatVolumeOf(beat);
				}
				// In eighths, beats are resolution / 2 apart, e.g. 240 at 480. With 9 or 12
				// eighths the click falls on every third eighth, beat * 720 at 480.
				if	(unit == 8) {
					if	(beats != 9 && beats != 12) {
						if	(beats == 6) {
							if	(beat == 3) {
								if	(note.columnX == resolution * 3 / 2 + start)
									note.volume = beat4StrongVolume2;
							}
							else if	(note.columnX == beat * resolution / 2 + start)
								note.volume = beatVolumeOf(beat);
						}
						else if	(note.columnX == beat * resolution / 2 + start)
							note.volume = beatVolumeOf(beat);
					}
					else if	(note.columnX == beat * 3 * resolution / 2 + start)
						note.volume = beatVolumeOf(beat);
				}
			}
		}
		applyTrackChanges();
		scoreView.refresh("");
	}

	// Writes the current beat sounds and volumes into the notes of the metronome track
	protected void applyMetronome() {
		MidiTrack	track		= null;
		int			resolution	= midiFile.getResolution();
		for (int i = 0; i < midiFile.getTracks().size(); i++) {
			track = (MidiTrack) midiFile.getTracks().get(i);
			if	(track.metronomeTrack)
				break;
		}
		// With no metronome notes, the user gets a message and nothing is changed.
		if	(track.notes.size() != 0) {
			int		noteIndex	= 0;
			for (int k = 0; k < channelList.size(); k++) {
				ScoreRenderer	peers	= (ScoreRenderer) channelList.get(k);
				int		start	= peers.startTick;
				int		beats	= BeatPattern.beatCount(peers.startTick);
				int		unit	= BeatPattern.beatUnit(peers.startTick);
				while	(((PianoNote) track.notes.get(noteIndex)).columnX < peers.startTick) {
					noteIndex++;
					if	(noteIndex >= track.notes.size())
						break;
				}
				if	(noteIndex >= track.notes.size())
					break;
				for (int beat = 0; beat < beats; beat++) {
					// These results are discarded; the values are fetched again below for notes
					// that match.
					beatSoundOf(beat);
					beatVolumeAt(beat);
					if	(noteIndex + beat >= track.notes.size())
						break;
					PianoNote	note	= (PianoNote) track.notes.get(noteIndex + beat);
					if	(unit == 2) {
						if	(beats == 6) {
							if	(beat == 3) {
								if	(note.columnX == resolution * 3 * 2 + start) {
									// With 49 spinner entries, the program ranges from 33 to 81.
									note.program = beat4StrongSoundSpinner.getSelectedItemPosition() + 33;
									// A zero slider is raised to 1, so a beat's volume stays in
									// 1..127.
									beat4StrongVolume2 = beat4StrongSeekBar.getProgress() == 0? 1: beat4StrongSeekBar.getProgress();
									note.volume = beat4StrongVolume2;
								}
							}
							else if	(note.columnX == beat * resolution * 2 + start) {
								note.program = beatSoundOf(beat);
								note.volume = beatVolumeAt(beat);
							}
						}
						else if	(note.columnX == beat * resolution * 2 + start) {
							note.program = beatSoundOf(beat);
							note.volume = beatVolumeAt(beat);
						}
					}
					if	(unit == 4) {
						if	(beats == 6) {
							if	(beat == 3) {
								if	(note.columnX == resolution * 3 + start) {
									note.program = beat4StrongSoundSpinner.getSelectedItemPosition() + 33;
									beat4StrongVolume2 = beat4StrongSeekBar.getProgress() == 0? 1: beat4StrongSeekBar.getProgress();
									note.volume = beat4StrongVolume2;
								}
							}
							else if	(note.columnX == beat * resolution + start) {
								note.program = beatSoundOf(beat);
								note.volume = beatVolumeAt(beat);
							}
						}
						else if	(note.columnX == beat * resolution + start) {
							note.program = beatSoundOf(beat);
							note.volume = beatVolumeAt(beat);
						}
					}
					if	(unit == 8) {
						if	(beats != 9 && beats != 12) {
							if	(beats == 6) {
								if	(beat == 3) {
									if	(note.columnX == resolution * 3 / 2 + start) {
										note.program = beat4StrongSoundSpinner.getSelectedItemPosition() + 33;
										beat4StrongVolume2 = beat4StrongSeekBar.getProgress() == 0? 1: beat4StrongSeekBar.getProgress();
										note.volume = beat4StrongVolume2;
									}
								}
								else if	(note.columnX == beat * resolution / 2 + start) {
									note.program = beatSoundOf(beat);
									note.volume = beatVolumeAt(beat);
								}
							}
							else if	(note.columnX == beat * resolution / 2 + start) {
								note.program = beatSoundOf(beat);
								note.volume = beatVolumeAt(beat);
							}
						}
						else if	(note.columnX == beat * 3 * resolution / 2 + start) {
							note.program = beatSoundOf(beat);
							note.volume = beatVolumeAt(beat);
						}
					}
				}
			}
			applyTrackChanges();
			// redrawOnApply lets callers apply without redrawing the score.
			if	(redrawOnApply)
				scoreView.refresh("");
			return;
		}
		showMessage("Not Available", "can not apply metronome for this music\nPls. wait for update");
	}

	/**
	 * Marks the current bar when an event's channel lies in its line range. Marks the previous bar
	 * when the channel lies in the tick span of the current section's bars. Expects currentPhrase
	 * to be a valid index and the bar to have at least one line.
	 */
	protected boolean		markActiveBars(int currentPhrase) {
		boolean		found	= false;
		
		Page	currentBar  = (Page) bars.get(currentPhrase);
		StaffSection   currentSection = (StaffSection) currentBar.lines.get(0);
		
		Page	prevBar;
		
		if	((currentPhrase-1) >= 0)
			prevBar	= (Page) bars.get(currentPhrase-1);
		else
			prevBar	= null;

		for (int i = 0; i < events.size(); i++)    {
			Note	event = (Note) events.get(i);
			if	((event.channel >= currentBar.lineIndex) && (event.channel < currentBar.lineEndIndex)) {
				currentBar.highlighted= true;
				currentBar.selected = true;
				found	= true;
			}
			
			if	((prevBar != null) && (event.channel >= ((ScoreRenderer) channelList.get(currentSection.startBar)).startTick && event.channel < ((ScoreRenderer) channelList.get(currentSection.endBar)).endTick))	{
				prevBar.highlighted= true;
				prevBar.selected = true;
				// Runs once per matching event, so prevBar can be added to auxNoteList more than
				// once.
				auxNoteList.add(prevBar);
				found	= true;
			}				
		}
		return found;
   }

	/**
	 * BASS_ChannelFlags changes only the bits in the mask (8192 here). Checked clears that bit,
	 * unchecked sets it.
	 */
	public void EffectsClicked(View view)    {
	    boolean checked = ((CheckBox) view).isChecked();
	   if (checked) {
	      	BASS.BASS_ChannelFlags(midiStream, 0, 8192);
	    }
	    else  {
	    	BASS.BASS_ChannelFlags(midiStream, 8192, 8192);
	    }
	}

    /**
     * Any size not listed returns 0.
     */
    protected int mapSubdivision (int beatSize) {
    	int		result	= 0;
    	switch	(beatSize)	{
    	case    1:	result	= 15;	break;
    	case    2:	result	= 5;	break;
    	case    3:	result	= 2;	break;
    	case    4:	result	= 1;	break;
    	case    8:	result	= 30;	break;
    	case    10:	result	= 15;	break;
    	case    20:	result	= 7;	break;
    	case    30:	result	= 3;	break;
    	case    40:	result	= 2;	break;
    	}
    	return	result;
    }

	protected void showMetronomeWarning() {
		String okMsg		= "OK";
		String titleMsg	= "Notification";
		String	noticeMsg	= "Metronome may not work for midi from live recording";
		String optionMsg	= "Metronome may not work normally for midi from live recording";

		// Korean strings replace the English ones only when the default locale language is "ko".
		if (Locale.getDefault().getLanguage().equals("ko")) {
			okMsg			= "확인";
			titleMsg		= "알림";
			noticeMsg		= "라이브 레코딩으로 만든 미디 파일엔 메트로놈을 적용하지 않습니다.";
			optionMsg		= "라이브 레코딩으로 만든 미디 파일엔 메트로놈이 의미없이 작동됩니다.";
		}
		// midiFilePath must be set before this is called. Paths containing "ms-019" get the plain
		// message; all others get a dialog whose OK goes to StopDialogListener.
		if (midiFilePath.contains("ms-019"))
			showMessage(titleMsg, noticeMsg);
		else {
			AlertDialog	message = new AlertDialog.Builder(this).create();
			message.setTitle(titleMsg);
			message.setMessage(optionMsg);
			message.setButton(okMsg, new StopDialogListener(this));
			message.setIcon(R.drawable.icon);
			message.show();
		}
	}

	protected void showMetronomeSetup() {
		int			defaultVolume	=	1;
		String		cancel			= 	"Cancel";
		String		ok				=	"OK";
		String		preview			=	"Preview";
		String		title			=	"Setup Metronome";
		
		if (Locale.getDefault().getLanguage().equals("ko")) {
	        title	= "메트로놈 설정";
	        cancel	= "취소";
	        ok		= "확인";
	        preview	= "미리듣기";
		}

		AlertDialog.Builder      builder     = new AlertDialog.Builder(this);
        builder.setTitle(title);

        LayoutInflater      layoutInflater	= (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View                v1Layout 		= layoutInflater.inflate(R.layout.metronome,(ViewGroup) findViewById(R.id.metronome));
        builder.setView(v1Layout);

        beat1Check			= (CheckBox) v1Layout.findViewById(R.id.bit1stCheck);
        beat2Check			= (CheckBox) v1Layout.findViewById(R.id.bit2ndCheck);
        beat3Check			= (CheckBox) v1Layout.findViewById(R.id.bit3rdCheck);
        beat4StrongCheck	= (CheckBox) v1Layout.findViewById(R.id.bit4thStrongCheck);
        beat4Check			= (CheckBox) v1Layout.findViewById(R.id.bit4thCheck);
        beat5Check			= (CheckBox) v1Layout.findViewById(R.id.bit5thCheck);
        beat6Check			= (CheckBox) v1Layout.findViewById(R.id.bit6thCheck);

 
        beat1SoundSpinner			= (Spinner) v1Layout.findViewById(R.id.bit1stSpinner);
        beat2SoundSpinner			= (Spinner) v1Layout.findViewById(R.id.bit2ndSpinner);
        beat3SoundSpinner			= (Spinner) v1Layout.findViewById(R.id.bit3rdSpinner);
        beat4StrongSoundSpinner		= (Spinner) v1Layout.findViewById(R.id.bit4thStrongSpinner);
        beat4SoundSpinner			= (Spinner) v1Layout.findViewById(R.id.bit4thSpinner);
        beat5SoundSpinner			= (Spinner) v1Layout.findViewById(R.id.bit5thSpinner);
        beat6SoundSpinner			= (Spinner) v1Layout.findViewById(R.id.bit6thSpinner);

        beat1SeekBar	= (SeekBar) v1Layout.findViewById(R.id.bit1stSeekBar);
        beat2SeekBar	= (SeekBar) v1Layout.findViewById(R.id.bit2ndSeekBar);
        beat3SeekBar	= (SeekBar) v1Layout.findViewById(R.id.bit3rdSeekBar);
        beat4StrongSeekBar	= (SeekBar) v1Layout.findViewById(R.id.bit4thStrongSeekBar);
        beat4SeekBar	= (SeekBar) v1Layout.findViewById(R.id.bit4thSeekBar);
        beat5SeekBar	= (SeekBar) v1Layout.findViewById(R.id.bit5thSeekBar);
        beat6SeekBar	= (SeekBar) v1Layout.findViewById(R.id.bit6thSeekBar);

        okButton        = (Button) v1Layout.findViewById(R.id.saveToMetroDefault);
        
		List<String>	spinnerItems	= new ArrayList<String>();

		// Takes the first 49 PercussionKey constants, so the enum must have at least 49 entries.
		// Spinner position i maps to the i-th constant.
		for	(int	i = 0; i < 49; i++) {
			spinnerItems.add(String.format("%s", PercussionKey.values()[i]));
		}

		ArrayAdapter<String>	spinnerAdapter	= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerItems);

		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		beat1SoundSpinner.setAdapter(spinnerAdapter);
		beat2SoundSpinner.setAdapter(spinnerAdapter);
		beat3SoundSpinner.setAdapter(spinnerAdapter);
		beat4StrongSoundSpinner.setAdapter(spinnerAdapter);
		beat4SoundSpinner.setAdapter(spinnerAdapter);
		beat5SoundSpinner.setAdapter(spinnerAdapter);
		beat6SoundSpinner.setAdapter(spinnerAdapter);
		
		// Slider progress spans 0..127.
		beat1SeekBar.setMax(127);
		beat2SeekBar.setMax(127);
		beat3SeekBar.setMax(127);
		beat4StrongSeekBar.setMax(127);
		beat4SeekBar.setMax(127);
		beat5SeekBar.setMax(127);
		beat6SeekBar.setMax(127);
		
		// With no saved beat settings, the controls are filled from the fields. Otherwise,
		// declining the change returns before any dialog is built.
		if	(!hasBeatSettings()) {
				syncControlsFromFields();
		}
		else {
			if	(!confirmBeatChange())
				return;
		}
		
		beat1Sound		= beat1SoundSpinner.getSelectedItemPosition();
		beat2Sound		= beat2SoundSpinner.getSelectedItemPosition();
		beat3Sound		= beat3SoundSpinner.getSelectedItemPosition();
		beat4Sound		= beat4SoundSpinner.getSelectedItemPosition();
		beat4StrongSound	= beat4StrongSoundSpinner.getSelectedItemPosition();
		beat5Sound		= beat5SoundSpinner.getSelectedItemPosition();
		beat6Sound		= beat6SoundSpinner.getSelectedItemPosition();
		
		beat1Volume		= beat1SeekBar.getProgress() == 0? 1: beat1SeekBar.getProgress();
		beat2Volume		= beat2SeekBar.getProgress() == 0? 1: beat2SeekBar.getProgress();
		beat3Volume		= beat3SeekBar.getProgress() == 0? 1: beat3SeekBar.getProgress();
		beat4Volume		= beat4SeekBar.getProgress() == 0? 1: beat4SeekBar.getProgress();
		beat4StrongVolume	= beat4StrongSeekBar.getProgress() == 0? 1: beat4StrongSeekBar.getProgress();
		beat5Volume		= beat5SeekBar.getProgress() == 0? 1: beat5SeekBar.getProgress();
		// defaultVolume is 1, so this matches the zero-to-1 rule of the other beats.
		beat6Volume		= beat6SeekBar.getProgress() != 0? beat6SeekBar.getProgress(): defaultVolume;

		// The slot holds the listener set in saveDefaultClickListener; if it is still null, the
		// button does nothing.
		okButton.setOnClickListener(saveDefaultClickListener);

		builder.setPositiveButton(ok, new ApplySettingsListener(this));
		builder.setNeutralButton(preview, new NoOpDialogListener2(this));
		builder.setNegativeButton(cancel, new StopPlaybackListener(this));
		
		AlertDialog			dialog		=  builder.create();
		
		dialog.show();
		currentDialog = dialog;
		
        ((AlertDialog) currentDialog).getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(previewClickListener);
	}

	protected void removeFileSettings() {
		// A file's settings live under three keys: fileKey plus "T", "M" and "G". Each removal is
		// committed on its own.
		prefs.edit().remove(fileKey+"T").commit();
		prefs.edit().remove(fileKey+"M").commit();
		prefs.edit().remove(fileKey+"G").commit();
	}
    
    /**
     * Builds a tag-plus-three-digit record, e.g. "A100B080C064D064E064G064H127IT". The final T or
     * F is the auto-scroll flag. Volumes must stay within 0..999 to keep the fixed width that the
     * loader reads.
     */
    protected void saveMetronomeSettings() {
		String		str1A,	str1B,	str1C,	str1D,	str2E,	str3G,	str4H,	str5I;
		
		str1A	= String.format("A%03d", beatVolumeOf(0));
		str1B	= String.format("B%03d", beatVolumeOf(1));
		str1C	= String.format("C%03d", beatVolumeOf(2));
		str1D	= String.format("D%03d", beatVolumeOf(3));
		str2E	= String.format("E%03d", beatVolumeOf(4));
		str3G	= String.format("G%03d", beatVolumeOf(5));
		str4H	= String.format("H%03d", beat4StrongVolume2);
		str5I	= isAutoScroll?"I"+"T":"I"+"F";
		
		String str	= str1A+str1B+str1C+str1D+str2E+str3G+str4H+str5I;
		
		SharedPreferences.Editor editor	= prefs.edit();
		editor.putString(fileKey+"M",	str);
		editor.commit();
    }

	protected void loadMetronomeSettings() {
		String	str	= prefs.getString(fileKey+"M", "");
		// With nothing stored, only the six beat defaults are reset; beat4StrongVolume2 and
		// isAutoScroll keep their current values.
		if	(str.equals("")) {
			resetBeatDefault(0);
			resetBeatDefault(1);
			resetBeatDefault(2);
			resetBeatDefault(3);
			resetBeatDefault(4);
			resetBeatDefault(5);
		}
		else {
			int	posA	= str.lastIndexOf("A");
			beat1Volume2	= Integer.parseInt(str.substring(posA+1, posA+4));
			int	posB	= str.lastIndexOf("B");
			beat2Volume2	= Integer.parseInt(str.substring(posB+1, posB+4));
			int	posC	= str.lastIndexOf("C");
			beat3Volume2	= Integer.parseInt(str.substring(posC+1, posC+4));
			int	posD	= str.lastIndexOf("D");
			beat4Volume2	= Integer.parseInt(str.substring(posD+1, posD+4));
			int	posE	= str.lastIndexOf("E");
			beat5Volume2	= Integer.parseInt(str.substring(posE+1, posE+4));
			int	posG	= str.lastIndexOf("G");
			beat6Volume2	= Integer.parseInt(str.substring(posG+1, posG+4));
			int	posH	= str.lastIndexOf("H");
			beat4StrongVolume2	= Integer.parseInt(str.substring(posH+1, posH+4));
			// Only the last character is checked, so any ending other than "T" turns auto-scroll
			// off.
			if	(str.substring(str.length()-1, str.length()).equals("T"))
				isAutoScroll	= true;
			else
				isAutoScroll	= false;
		}
	}
    	
	/**
	 * Each marker that is set adds a letter and five zero-padded digits. Start markers save their
	 * tick and end markers their position, e.g. "P00480".
	 */
	protected void saveBarMarks() {
		String		strP = "", strQ = "",		 strR = "", strS = "", strT = "", strU = "", strX = "", strY = "";
		
		if (Page.repeatStartMarker != null) 
			strP = String.format("P%05d", Page.repeatStartMarker.tick);
		if (Page.repeatEndMarker != null)
			strQ = String.format("Q%05d", Page.repeatEndMarker.position);
		if (Page.volta1StartMarker != null)
			strR = String.format("R%05d", Page.volta1StartMarker.tick);
		if (Page.volta1EndMarker != null)
			strS = String.format("S%05d", Page.volta1EndMarker.position);
		if (Page.volta2StartMarker != null)
			strT = String.format("T%05d", Page.volta2StartMarker.tick);
		if (Page.volta2EndMarker != null)
			strU = String.format("U%05d", Page.volta2EndMarker.position);
		
		// Bar highlights and tempo are saved only after a change. Otherwise the record holds only
		// the marker fields.
		if (hasChanged) {
			String bpmStr = bpmView.getText().toString();
			// Reads the number after "=" in the tempo label, e.g. "=120" gives "X120". A label
			// without a number there throws NumberFormatException.
			strX = String.format("X%03d", Integer.parseInt(bpmStr.substring(bpmStr.indexOf("=")+1)));
			String marks = "";
			for (int i = 0; i < events.size(); i++)    {
	            Note	event = (Note) events.get(i);
	            // Events with program 1 or 5 add no letter. Every other event adds Z if
	            // highlighted and F if not, so the marks line up with those events in order.
	            if (event.program == 1) {
	            }
	            else if (event.program == 5)  {
	            }
	            else {
	            	if (event.highlight)	
		            	marks += "Z";
	            	else
		            	marks += "F";
	            }
			}
			// The record ends with a space after the Y marks.
			strY = "Y" + marks + " ";
		}
		
		String s	= strP+strQ+strR+strS+strT+strU+strX+strY;
		SharedPreferences.Editor editor	= prefs.edit();
		editor.putString(fileKey+"G",	s);
		editor.commit();
   }
}
