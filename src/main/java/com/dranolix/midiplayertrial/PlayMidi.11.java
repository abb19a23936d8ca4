package com.dranolix.midiplayertrial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.un4seen.bass.BASSMIDI;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PlayMidi extends BaseActivity implements View.OnTouchListener 
{	
	Score scoreView;
	protected static ArrayList midiNumberList = new ArrayList();
	protected static ArrayList events = new ArrayList();
	public static boolean hasChanged = false;
	
	public static int ticksPerQuarter = 480;
	public static int durationScale = 0;
	
	public static int currentPart = 0;
	
	public static ArrayList parts = new ArrayList();
	
	protected static int midiStream;
	protected static boolean applyOnClose = true; //apply volume, panning, program and mix level to outgoing MIDI stream
	protected static boolean reverseLandscape;
	
	Dialog currentDialog;
	
	boolean dirty = false;
	int chordMode = 0;
	Dialog aboutDialog = null;
	Spinner instrumentSpinner = null;
	EditText searchEdit = null;
	boolean optionFlag = false;
	int measureOffset = 0;
	ItemList beam1 = null, beam2 = null, beam3 = null, beam4 = null, beam5 = null, fastForwardButton = null, cursorState = null;
	int channelCounter = 0;
	protected static MidiWriter metronomeSequencer;
	
	protected static String midiFilePath = null;
	protected static MidiFile midiFile = null;
	
	boolean debugLog;
	
	protected static ArrayList noteList = new ArrayList();
	protected ArrayList bars, auxNoteList;
	protected static ArrayList channelList = new ArrayList();
	
	ArrayList eventList;
	int eventIndex, playbackIndex;
	
	private View.OnClickListener repeatOkListener;
	protected EditText bpmStepEdit, percentStepEdit;
	AlertDialog alertDialog;
	protected CheckBox autoSpeedUpCheck;
	protected RadioButton increaseByBpmButton, increaseByPercentButton;
	protected ImageButton bpmPlusButton, bpmMinusButton, percentMinusButton, percentPlusButton;
	
	protected static boolean bpmIncreaseMode = true;
	
	EditText metronomeEdit;
	CheckBox beat1Check, beat2Check, beat3Check, beat4Check, beat5Check, beat6Check, beat7Check, metronomeCheck;
	Spinner beat1SoundSpinner, beat2SoundSpinner;
	
	
	//Stores the latest event tick over all tracks
	protected void computeEndTick()
	{
		int endTick;
		
		if (hasChanged)
		{
			endTick = 0;
			for (int t = 0; t < midiFile.getTracks().size(); t++)
			{
				Track track = (Track)midiFile.getTracks().get(t);
				int tick;
				if (track.noteEvents.size() > 0) tick = ((TimedEvent)track.noteEvents.last()).tick;
				else tick = 0;
				if (endTick < tick) endTick = tick;
			}
			for (int t = 0; t < midiFile.getTracks().size(); t++)
			{
				Track track = (Track)midiFile.getTracks().get(t);
				int tick;
				if (track.editedEvents.size() > 0) tick = ((TimedEvent)track.editedEvents.last()).tick;
				else tick = 0;
				if (endTick < tick) endTick = tick;
			}
		}
		else
		{
			endTick = 0;
			for (int t = 0; t < midiFile.getTracks().size(); t++)
			{
				Track track = (Track)midiFile.getTracks().get(t);
				int tick;
				if (track.noteEvents.size() > 0) tick = ((TimedEvent)track.noteEvents.last()).tick;
				else tick = 0;
				if (endTick < tick) endTick = tick;
			}
		}
		
		MidiFile.tempoCount = endTick;
	}
			
	//Reset playback positions
	public void resetPlayback()
	{
		playbackIndex = 0;
		eventIndex = 0;
		
		midiFile.computeTickSeconds();
		
		buildEvents(MidiFile.tempoCount); 
	}

		
	//Distributes the events of eventList over the score segments
	protected void buildSectionEvents() 
	{
		eventIndex = 0; //Reset currently iterated Note in eventList
		int beams = 0;
		noteList.clear();
		ScoreRenderer seg;
		 
		
		for (int i = 0; i < channelList.size(); i++)
		{
			seg = (ScoreRenderer)channelList.get(i);
			seg.clearPending();
			beams = 1;
			
			for (int j = eventIndex; j < eventList.size(); j++)
			{
				PianoNote pn = (PianoNote)eventList.get(j);
				
				if (pn.startTick < seg.endTick) //note belongs to this segment
				{ 
					if (beams == 1) 
					{
						noteList.add(pn);
						seg.slotCount = noteList.size() - 1; //first note of this segment
						beams = 0;
					}
					else
					{
						noteList.add(pn);
					}
				}
				else //more notes on next segment
				{
					if (beams == 1) //no notes in this segment
					{
						// create blank rest
						PianoNote p1 = createBeat(seg.startTick);
						noteList.add(p1); 	
						//memorize "empty notes" for this segment
						seg.beamedNotes.add(p1);
						seg.slotCount = noteList.size() - 1;
					}
					eventIndex = j;
					
					break;
				}
			}
		}
	} 
	
	
	//Saves current midiFile to storage
	protected void saveMidiFile()
	{
		FileOutputStream os;
		
		try
		{
			os = getApplicationContext().openFileOutput("midiplay.mid", MODE_PRIVATE);
			midiFile.writeTo(os);
		}
		catch (IOException e) 
		{
			System.err.println("error writing MIDI file:");
			e.printStackTrace();
		}
	}
	
	//Saves the preview sequence to storage
	protected void savePreviewFile()
	{
		FileOutputStream os;
		
		try 
		{
			os = getApplicationContext().openFileOutput("midiprev.mid", MODE_PRIVATE);
			metronomeSequencer.write(os);
		} 
		catch (IOException e) 
		{
			System.err.println("error writing MIDI file:");
			e.printStackTrace();
		}
	}
	
	//Displays dialog to close open score
	protected void confirmCloseScore()
	{
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	String sureQuestion, yesBtn, noBtn;
    		
    	if (Locale.getDefault().getLanguage().equals("ko")) 
		{
    		yesBtn = new String("예");
    		noBtn = new String("아니오");
    		sureQuestion = new String("이 곡을 정말 닫으시겠습니까 ?");
		}
    	else 
		{
    		yesBtn = new String("Yes");
    		noBtn = new String("No");
    		sureQuestion = new String("Do you want to really close this score ?");
		}
    	
    	builder.setMessage(sureQuestion);
    	builder.setNegativeButton(noBtn, new DismissDialogListener2(this));
        builder.setPositiveButton(yesBtn, new BackPressedListener(this));
        builder.setCancelable(true);
        AlertDialog alert11 = builder.create();
        alert11.show();
	}
	
	//Clear score structure if allocated
	//Close score
	protected void clearRepeatData()
	{
		Page bar; Staff staff;
		
		if (bars != null) 
		{
			for (int i = bars.size() - 1; i >= 0; i--)
			{	
				bar = (Page)(bars.get(i));
			
				for (int j = bar.lines.size() - 1; j >= 0; j--)
				{
					staff = (Staff)(bar.lines.get(j));
					for (int k = staff.rows.size() - 1; k >= 0; k--)
						staff.rows.remove(k);
					
					bar.lines.remove(j);
				}
			
				bars.remove(i);
			}
			bars = null;
			if (scoreView != null) scoreView.pages = null;
		}
	}
	
	//Auto Speed-Up dialog call
	protected void showAutoSpeedUpDialog()
	{
		String okBtn, cancelBtn;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if (Locale.getDefault().getLanguage().equals("ko")) 
		{
    		okBtn = new String("확인");
    		cancelBtn = new String("취소");
    		builder.setTitle("자동증속 설정");
		}
    	else 
		{
    		okBtn = new String("OK");
    		cancelBtn = new String("Cancel");
    		builder.setTitle("Auto Speed-Up Options");
		}
		
	    LayoutInflater layoutInflaterAndroid = null;
		layoutInflaterAndroid = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	    View view = layoutInflaterAndroid.inflate(R.layout.repeat_option, (ViewGroup) findViewById(R.id.repeatOption));
	    builder.setView(view);
	    
	    // setup views
	    bpmMinusButton = (ImageButton)view.findViewById(R.id.rBpmMinus);
	    bpmPlusButton = (ImageButton)view.findViewById(R.id.rBpmPlus);
	    percentMinusButton = (ImageButton)view.findViewById(R.id.rPercentMinus);
	    percentPlusButton = (ImageButton)view.findViewById(R.id.rPercentPlus);
	    autoSpeedUpCheck = (CheckBox)view.findViewById(R.id.repeatAutoSpeedUp);
	    increaseByBpmButton = (RadioButton)view.findViewById(R.id.increaseByBpm);
	    increaseByPercentButton = (RadioButton)view.findViewById(R.id.increaseByPercent);
	    bpmStepEdit = (EditText)view.findViewById(R.id.rBpmEdit);
	    percentStepEdit = (EditText)view.findViewById(R.id.rPercentEdit);
	    
	    // get settings values
	    bpmStepEdit.setEnabled(false);
	    percentStepEdit.setEnabled(false);
	    bpmStepEdit.setText(String.format("%d", Score.speedUpBpm));
	    percentStepEdit.setText(String.format("%d", Score.speedUpPercent));
	    
	    // initial UI states
	    autoSpeedUpCheck.setChecked(Score.speedUpRepeat);
	    increaseByBpmButton.setChecked(bpmIncreaseMode);
	    increaseByBpmButton.setFocusable(bpmIncreaseMode);
	    increaseByPercentButton.setChecked(!bpmIncreaseMode);
	    increaseByPercentButton.setFocusable(!bpmIncreaseMode);
	    
	    if (autoSpeedUpCheck.isChecked())
	    {
	    	increaseByBpmButton.setEnabled(true);
	    	increaseByPercentButton.setEnabled(true);
	    	bpmMinusButton.setEnabled(true);
	    	bpmMinusButton.setColorFilter(Color.argb(0, 155, 155, 155));
	    	bpmPlusButton.setEnabled(true);
	    	bpmPlusButton.setColorFilter(Color.argb(0, 155, 155, 155));
	    	percentMinusButton.setEnabled(true);
	    	percentMinusButton.setColorFilter(Color.argb(0, 155, 155, 155));
	    	percentPlusButton.setEnabled(true);
	    	percentPlusButton.setColorFilter(Color.argb(0, 155, 155, 155));
	    }
	    else 
	    {
	    	increaseByBpmButton.setEnabled(false);
	    	increaseByPercentButton.setEnabled(false);
	    	bpmMinusButton.setEnabled(false);
	    	bpmMinusButton.setColorFilter(Color.argb(200, 155, 155, 155));
	    	bpmPlusButton.setEnabled(false);
	    	bpmPlusButton.setColorFilter(Color.argb(200, 155, 155, 155));
	    	percentMinusButton.setEnabled(false);
	    	percentMinusButton.setColorFilter(Color.argb(200, 155, 155, 155));
	    	percentPlusButton.setEnabled(false);
	    	percentPlusButton.setColorFilter(Color.argb(200, 155, 155, 155));
	    }
	    
	    // Auto-speed Up checkbox state decides UI elements state
	    if (autoSpeedUpCheck.isChecked())
	    {
		    if (bpmIncreaseMode == true)
		    {
			    bpmStepEdit.requestFocus();
			    
			    bpmMinusButton.setEnabled(true);
			    bpmMinusButton.setColorFilter(Color.argb(0, 155, 155, 155));
			    bpmPlusButton.setEnabled(true);
			    bpmPlusButton.setColorFilter(Color.argb(0, 155, 155, 155));
			    
			    increaseByPercentButton.setChecked(false);
			    percentMinusButton.setEnabled(false);
		    	percentMinusButton.setColorFilter(Color.argb(200, 155, 155, 155));
		    	percentPlusButton.setEnabled(false);
		    	percentPlusButton.setColorFilter(Color.argb(200, 155, 155, 155));
		    }
		    else
		    {
			    percentStepEdit.requestFocus();
			    
			    percentMinusButton.setEnabled(true);
			    percentMinusButton.setColorFilter(Color.argb(0, 155, 155, 155));
			    percentPlusButton.setEnabled(true);
			    percentPlusButton.setColorFilter(Color.argb(0, 155, 155, 155));
			    
			    increaseByBpmButton.setChecked(false);
			    bpmMinusButton.setEnabled(false);
			    bpmMinusButton.setColorFilter(Color.argb(200, 155, 155, 155));
			    bpmPlusButton.setEnabled(false);
			    bpmPlusButton.setColorFilter(Color.argb(200, 155, 155, 155));
		    }
	    }
	    
	    //Add checkboxs and radio buttons listeners
	    autoSpeedUpCheck.setOnClickListener(new BeatCheckboxListener(this));
	    increaseByBpmButton.setOnCheckedChangeListener(new Beat1CheckedListener(this));
	    increaseByPercentButton.setOnCheckedChangeListener(new Beat2CheckedListener(this));
	    
	    // Add step button listeners
	    bpmMinusButton.setOnClickListener(new DecrementValueListener(this));
	    bpmPlusButton.setOnClickListener(new BpmStepUpListener(this));
	    percentMinusButton.setOnClickListener(new PercentStepDownListener(this));
	    percentPlusButton.setOnClickListener(new PercentStepUpListener(this));
	    
	    // Set up the buttons
	    builder.setPositiveButton(okBtn, new SaveStepSettingsListener(this));
	    builder.setNegativeButton(cancelBtn, new DismissDialogListener3(this));

	    // Create the AlertDialog
	    AlertDialog alertDialog = builder.create();
	    alertDialog.show();
	}

	
	//Sends volume, panning, program and mix level of every playable track to the MIDI stream
	protected void sendTrackEvents()
	{
		if (applyOnClose) 
		{
			int sentTracks = 0;
			
			for (int i = 0; i < midiFile.getTracks().size(); i++)
			{
				Track track = (Track)midiFile.getTracks().get(i);
				
				if ((track.notes != null) && (track.notes.size() > 0) && !track.excluded) 
				{
					int c = ((ChannelSetting)track.channels.get(0)).getChannel();
					
                    BASSMIDI.BASS_MIDI_StreamEvent(midiStream, c, BASSMIDI.MIDI_EVENT_VOLUME, averageDuration(track));
                    BASSMIDI.BASS_MIDI_StreamEvent(midiStream, c, BASSMIDI.MIDI_EVENT_PAN, ((ChannelSetting)track.pans.get(0)).value);
                    BASSMIDI.BASS_MIDI_StreamEvent(midiStream, c, BASSMIDI.MIDI_EVENT_PROGRAM, ((ProgramEvent)track.programs.get(0)).program);
					
					//Mix level: silenced tracks get 0
					if (track.silenced) 
                        BASSMIDI.BASS_MIDI_StreamEvent(midiStream, c, 65536, 0);

					if (!track.silenced)
	                    BASSMIDI.BASS_MIDI_StreamEvent(midiStream, c, 65536, 100);
					
					sentTracks++;
				}
			}
		}
	}
	
	
	//Loads MusicXML file or import MXL file then extract score
	protected void loadScoreFile()
	{
		DocumentBuilderFactory oDomFactory = DocumentBuilderFactory.newInstance();
		oDomFactory.setValidating(false);
		DocumentBuilder oDomBuilder = null;
		
		try 
		{
			oDomBuilder = oDomFactory.newDocumentBuilder();
		} 
		catch (ParserConfigurationException e1) 
		{
			e1.printStackTrace();
		}
		
		Document doc = null;
		
		try {
			if (!midiFilePath.matches("(?i:.*.mxl)")) //Source file is not MXL
			{
				//Parsing using builder to get DOM representation of the XML file
				if (MspMain.listExternal)
					doc = oDomBuilder.parse(new FileInputStream(new File(midiFilePath)));
				else
	    			doc = oDomBuilder.parse(getAssets().open(midiFilePath));
			}
			else
			{
				//Extract the MXL archive
				File folder = new File(Environment.getExternalStorageDirectory()+ "/" +  "MxlExtracted");
				boolean success = true;
     
				if (!folder.exists())
					success = folder.mkdir();
					if (success)
					{
						ZipInputStream zin;
						
						byte[] buffer = new byte[1024];
						String fileName = "", destinationDirectory = Environment.getExternalStorageDirectory().toString();
						int count;
						InputStream inputStream;

						if (MspMain.listExternal)
							inputStream = new FileInputStream(midiFilePath);
						else
							inputStream = getAssets().open(midiFilePath);
     
						zin = new ZipInputStream(new BufferedInputStream(inputStream));

						// Extract each entry
						ZipEntry ze = null;
						
						while ((ze = zin.getNextEntry()) != null)
						{
							fileName = ze.getName();
							
							if (ze.isDirectory()) continue;
    
							if (!fileName.contains("/container.xml") && !fileName.contains("META-INF"))
							{
								if (!fileName.equals(""))
									fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
								
								FileOutputStream fout = new FileOutputStream(new File(destinationDirectory + "/" +  "MxlExtracted/" + fileName));
     
								while ((count = zin.read(buffer)) != -1)
								{
									fout.write(buffer, 0, count);
								}
     
								fout.close(); 
								zin.closeEntry();
							}
						}
                     
						zin.close();
						
						if (inputStream != null) inputStream.close();

						//Once extracted, parse the last extracted file
						doc = oDomBuilder.parse(new FileInputStream(new File(destinationDirectory + "/" +  "MxlExtracted", fileName)));
       				}
			}
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (SAXException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}

		addSequence(ticksPerQuarter);
		Node root = doc.getDocumentElement();
		if (debugLog) System.out.println(root.getNodeName());

		if (root.getNodeName().compareToIgnoreCase("score-partwise") == 0) 
		{
			//parse credit items, if any
		    NodeList credits = doc.getElementsByTagName("credit");
		    for (int i = 0; i < credits.getLength(); i++) 
		    {
		        //get the credit element
		        Node creditNode = credits.item(i);
		        String word = getChildText(creditNode, "credit-words");
		        String size = ((Element) creditNode).getAttribute("font-size").trim();
		        String col = ((Element) creditNode).getAttribute("justify").trim();
		        String row = ((Element) creditNode).getAttribute("valign").trim();
		        
		        if (word.equals("") == false)
		        {
		        	StaffItem newItem = new StaffItem(0, word);
		        	if (size.equals("") == false) newItem.fontSize = (int)Double.parseDouble(size);
		        	if (col.equals("") == false)
		        	{
		        		if (col.equals("left")) newItem.horizontalAlign = 1;
		        		if (col.equals("center")) newItem.horizontalAlign = 2;
		        		if (col.equals("right")) newItem.horizontalAlign = 3;
		        	}
		        	if (row.equals("") == false)
		        	{
		        		if (row.equals("top")) newItem.verticalAlign = 1;
		        	}
		        	
		        	StaffItem.items.add(newItem);
		        }
		    }
		    
			//Query identification block
			NodeList ident = doc.getElementsByTagName("identification");
    		if (ident.getLength() > 0) 
    		{
    			Node factory = findChildNode(ident.item(0), "encoding");
    			
    			if (factory != null)
    			{
    				NodeList soft = ((Element)factory).getElementsByTagName("software");
    				String softName = "";
				
    				for (int k = 0; k < soft.getLength(); k++) 
    				{
    					String softKeyword = soft.item(k).getFirstChild().getNodeValue();
					
    					softName += softKeyword;
    				}
               	
    				if (softName.equals("") == false)
    				{
    					if (softName.toUpperCase().contains("CUBASE")) chordMode = 2;
    					else if (softName.toUpperCase().contains("FINALE")) chordMode = 1;
    				}
    			}
    		}		
        
    		//Get the list of the part-list childNodes 
    		NodeList listNodes = doc.getElementsByTagName("part-list");

    		//Get the content of the valid node "score-part" 
     		NodeList nodes = listNodes.item(0).getChildNodes();

    		int tracks = 0, channels = nodes.getLength(), m = nodes.getLength();
    		Node node;
    		
    		NodeList scoreParts = listNodes.item(0).getChildNodes();
    		MidiFile.metaTrackCount = channels;
    		channelCounter = 0; //channels start at ZERO
        
    		for (int i = 0; i < scoreParts.getLength(); i++) 
        	{
    			node = scoreParts.item(i);

        		if (node.getNodeName().equals("score-part")) 
        		{
    				parsePart(node);
            		tracks++;
        		}
        	}
    		MidiFile.metaTrackCount = tracks;
    		currentPart = 0;
        	
            //Get the list of the part childNodes 
            NodeList parts2 = doc.getElementsByTagName("part");
            
            for (int i = 0; i < parts2.getLength(); i++) 
        	{
            	node = parts2.item(i);
            	parseMeasures(i, node);
        	}
            
            //Update signature table
            if (measureOffset > 0) 
            {
            	for (int i = 0; i < midiNumberList.size(); i++)
            		if (((SignMarker)midiNumberList.get(i)).position < measureOffset) ((SignMarker)midiNumberList.get(i)).position += measureOffset;
            	for (int i = 0; i < Track.markers.size(); i++)
            		if (((Marker)Track.markers.get(i)).position < measureOffset) ((Marker)Track.markers.get(i)).position += measureOffset;
            }
            
            //Return build MIDI file
            midiFile = new MidiFile(ticksPerQuarter, parts);
        }
	}
	
	
	//Shows the repeat dialog
	public void showRepeatDialog()
	{	
		int repeatCount = 0;
		
		for (int i = 0; i < events.size(); i++)
		{
			Note note = (Note)events.get(i);
			repeatCount = note.type != 1 ? (note.type == 5 ? repeatCount : repeatCount + 1) : repeatCount;
		}
		
		ScrollView scroll = new ScrollView(this);	
		scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		scroll.setBackgroundColor(0x07dae3fa);
		
		TableLayout itemLayout = new TableLayout(getApplicationContext());
		itemLayout.setBackgroundColor(0x07dae3fa);
		itemLayout.setColumnStretchable(0, true);
		TableRow itemRow = new TableRow(getApplicationContext());
		itemRow.setBackgroundColor(0x07dae3fa);
		
		TextView title = new TextView(getApplicationContext());
		title.setText("Repeat when checked");
		title.setPadding(20, 0, 0, 0);
		title.setTextSize(20);
		title.setTextColor(Color.BLACK);
		itemRow.addView(title);
		
		TextView title2 = new TextView(getApplicationContext());
		title2.setBackgroundColor(0x07dae3fa);
		title2.setText("Measure number: type");
		title2.setPadding(0, 0, 20, 0);
		title2.setTextSize(20);
		title2.setGravity(Gravity.CENTER);
		title2.setTextColor(Color.BLACK);
		itemRow.addView(title2);
		
		itemLayout.addView(itemRow);
		
		int repeats = 0;
		
		for (int i = 0; i < events.size(); i++)
		{
			Note note = (Note)events.get(i);
			
			if (note.type != 1 && note.type != 5) 
			{
				itemRow = new TableRow(getApplicationContext());
				CheckBox cb = new CheckBox(getApplicationContext());
				cb.setId(repeats + 100);
				if (note.skipped == false) cb.setChecked(true);
				itemRow.addView(cb);
				
				TextView tv = new TextView(getApplicationContext());
				String sign = null;
				
				if (note.type == 0) sign = new String("Repeat");
				else if (note.type == 2) sign = new String("Ending 1");
				else if (note.type == 4) sign = new String("Da Capo " + note.number);
				else if (note.type == 3) sign = new String("Dal Segno " + note.number);
				else if (note.type == 6) sign = new String("Coda " + note.number);
				
				tv.setText(String.format("Measure %03d: ", findSegment(note.tick).instanceId) + sign);
				tv.setTextSize(20);
				tv.setTextColor(Color.BLACK);
				tv.setId(repeats);
				tv.setPadding(20, 0, 20, 0);
				itemRow.addView(tv);
				
				repeats++;
				
				itemLayout.addView(itemRow);
			}
		}
		
		if (repeats == 0) //none
		{
			itemRow = new TableRow(getApplicationContext());
			TextView tv = new TextView(getApplicationContext());
			
			tv.setText(" Does not exist any repeat !");
			tv.setTextSize(20);
			tv.setTextColor(0xffaabb00);
			tv.setPadding(20, 30, 0, 30);
			itemRow.addView(tv);
			itemLayout.addView(itemRow);
		}
		
		scroll.addView(itemLayout);
        
        currentDialog = new AlertDialog.Builder(this)
        .setView(scroll)
        .setPositiveButton("Ok", new NeutralDialogListener(this))
        .setNegativeButton("Cancel", new PositiveDialogListener(this))
        .create();
        
      	if (Locale.getDefault().getLanguage().equals("ko")) 
        	currentDialog.setTitle("반복 설정");
		else
        	currentDialog.setTitle("Repeat Control");
		      	
       	((AlertDialog) currentDialog).setInverseBackgroundForced(true);	
        currentDialog.show(); 
         
        //Make dialog persistent by overriding listener
        Button positive = ((AlertDialog) currentDialog).getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setOnClickListener(repeatOkListener);    
	}

	
	//Updates repeat flags according to page windows 
	protected void updateRepeatFlags()
	{
		Page cr, cr2; Note nn; Staff staff = null;
		boolean flag = false;
		
		for (int i = 0; i < auxNoteList.size(); i++) //pages managing list
		{
			flag = false;
			cr = (Page)auxNoteList.get(i);
			cr2 = null;
			if (i + 1 < auxNoteList.size()) 
			{
				cr2 = (Page)auxNoteList.get(i+1);
				staff = (Staff)(cr2.lines.get(0)); //first line of the next page
			}
			for (int j = 0; j < events.size(); j++)
			{
				nn = (Note)events.get(j);
				
				if (nn.tick >= cr.lineIndex && nn.tick < cr.lineCount)
 				{
					if (nn.passed == false && nn.skipped == false)
						flag = true;
				}
				else if (cr2 != null)
				{
					if (nn.tick >= ((ScoreRenderer)channelList.get(staff.startBar)).startTick && nn.tick < ((ScoreRenderer)channelList.get(staff.endBar)).endTick)
					{
						if (nn.passed == false && nn.skipped == false)
							flag = true;
					}
				}
			}
			if (flag == true) cr.highlighted = true; else cr.highlighted = false; //entry contains repeat note
		}
	}
}
