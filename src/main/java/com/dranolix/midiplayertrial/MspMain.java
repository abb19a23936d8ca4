/*
 * Lists MIDI or MusicXML files to pick from, either bundled assets or a browsed folder on external
 * storage, and opens a dialog for the chosen file. onCreate wires the buttons and reads the notice
 * and sound-font preferences. onResume restores the last folder and list mode from
 * SharedPreferences and rebuilds the list through showInternalList or browseDirectory. Each list
 * builder fills a display list and a parallel list of real names or paths, which onListItemClick
 * indexes by the clicked position, so the two lists must stay in the same order. The static
 * xmlMode flag picks which extensions each listing accepts, and currentFile, set on a click, keys
 * the per-file preferences and titles the open dialogs.
 */
package com.dranolix.midiplayertrial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * List rows come from MidiFileListAdapter over displayNames for the internal list or displayItems
 * for the external one; button and dialog clicks go to separate listener classes, each constructed
 * with this activity.
 */
public class MspMain extends ListActivity { 

	AssetManager assets;
	/**
	 * Overwritten by each method here that builds an open, options or live-mode dialog; the dialog
	 * it held before is not dismissed when it is replaced.
	 */
	Dialog currentDialog;
	Context appContext;
	MidiFileListAdapter fileAdapter;
	/**
	 * Cleared at the start of every list click; it is static, so one value is shared by every
	 * instance of this activity in the process.
	 */
	protected static String pendingPath = null;
	protected static boolean xmlMode = false; // true when listing MusicXML (.xml/.mxl) files instead of MIDI
	protected static boolean listExternal = false; // default internal; restored from preference "list_ext"
	protected static boolean skipLeadMeasures = false;

	com.b.a.a.b dropboxChooser;
	com.a.a.a.a.e resultCallback = new MspMainRef(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(verbose) System.out.println("Main on create...");
		// Portrait is requested here and again in onConfigurationChanged.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		appContext = this;
		// Only the language code is compared, so any Korean locale gets the Korean text and every
		// other locale gets English; the same test picks the strings throughout this class.
		if (Locale.getDefault().getLanguage().equals("ko")){
			loadingMessage = "미디 파일 처리중 ... \n\n잠시후 검은 화면이 파일크기에 비례해 오래 지속될수 있습니다.\n\n기다려 주세요";
		} else {
			loadingMessage = "processing Midi File...\n\nBlack screen may stay long for big file\n\nPls. wait";
		}
		setContentView(R.layout.explorer);
		liveButton = (Button) findViewById(R.id.liveOnOff);
		dropboxButton = (ImageButton) findViewById(R.id.dropboxbutton);
		dropboxChooser = new com.b.a.a.b("YOUR_DROPBOX_APP_KEY");
		PlayMidi.adManager = new com.a.a.a.a.c(this);
		internalListButton = (Button) findViewById(R.id.list_int);
		externalListButton = (Button) findViewById(R.id.list_ext);
		parentPathView = (TextView) findViewById(R.id.parentPath);
		pathView = (TextView) findViewById(R.id.path);
		pathView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		xmlFilterButton = (Button) findViewById(R.id.filter_xml);
		midiFilterButton = (Button) findViewById(R.id.filter_midi);
		// Highlights the active filter. LightingColorFilter multiplies each channel by the first
		// color and then adds the second, clamping at 255, so red is pushed to full and blue is
		// raised on that button, while the other filter button loses its tint.
		if(xmlMode){
			midiFilterButton.getBackground().clearColorFilter();
			xmlFilterButton.getBackground().setColorFilter(new LightingColorFilter(0xFFEEEEEE, 0xFFFF0099));
		}else{
			xmlFilterButton.getBackground().clearColorFilter();
			midiFilterButton.getBackground().setColorFilter(new LightingColorFilter(0xFFEEEEEE, 0xFFFF0099));
		}
		xmlFilterButton.setOnClickListener(new FilterXmlOnListener(this));
		midiFilterButton.setOnClickListener(new FilterXmlOffListener(this));

		// Sound-font use defaults to on when the key was never written. The value is written back
		// in both branches, so the key exists after the first launch, and the live button tint
		// follows it.
		PlayMidi.applyOnClose = prefs.getBoolean("enable_soundfont", true);
		if(PlayMidi.applyOnClose){
			SharedPreferences.Editor ed = prefs.edit();
			ed.putBoolean("enable_soundfont", true);
			ed.commit();
			liveButton.getBackground().setColorFilter(new LightingColorFilter(0xFFEEEEEE, 0xFFFF00FF));
		}else{
			SharedPreferences.Editor ed = prefs.edit();
			ed.putBoolean("enable_soundfont", false);
			ed.commit();
			PlayMidi.applyOnClose = false;
			liveButton.getBackground().clearColorFilter();
		}

		dropboxButton.setOnClickListener(new DirectLinkListener(this));
		liveButton.setOnClickListener(new SoundFontToggleListener(this));
		internalListButton.setOnClickListener(new InternalSampleListener(this));
		externalListButton.setOnClickListener(new ExternalSampleListener(this));

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// These flags default to false, so on a fresh install every notice matching the running
		// version is eligible to show.
		PlayMidi.newNotice140Stopped = prefs.getBoolean("new140_stop", false);
		PlayMidi.newNotice141Stopped = prefs.getBoolean("new141_stop", false);
		PlayMidi.newNotice210Stopped = prefs.getBoolean("new210_stop", false);
		PlayMidi.fullTrial1 = prefs.getBoolean("full_trial1", false);

		// If the package lookup fails, version stays empty, no version notice matches, and only
		// the full-trial notice can appear.
		String version = "";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// feature notices are shown only for the matching version until dismissed for good
		if(!PlayMidi.newNotice140Stopped && version.equals("1.4.0")) showNew140Dialog();
		if(!PlayMidi.newNotice141Stopped && version.equals("1.4.1")) showNew141Dialog();
		// The 2.1.3 notice is gated by the new210_stop flag and shown through showNew144Dialog.
		if(!PlayMidi.newNotice210Stopped && version.equals("2.1.3")) showNew144Dialog();
		// Unlike the other notices, this one does not depend on the version.
		if(!PlayMidi.fullTrial1) showFullTrialDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(verbose) System.out.println("Main on resume...");
    	// Any progress dialog still showing is dismissed when the user comes back to this screen.
    	if(progressDialog!=null) progressDialog.dismiss();
    	
		appContext = this;
		
		// This notice is built and shown on every resume, with no preference that suppresses it,
		// before the list is rebuilt.
		String msg = "";
		String title = "";
		String neutral = "";
		if (Locale.getDefault().getLanguage().equals("ko")){
			neutral = "확인";
			title = "새로운 데모 앱으로 이동";
			msg = "본 트라이얼은 옛 버전용이라서 많은 업데이트가 포함되어 있지 않으며 앞으로 업데이트되지 않습니다..\n\n새로운 2.5 버전의 데모용 앱이 새롭게 만들어졌습니다.\n\n새 데모버전으로 이동하시려면 확인 버튼을 누르세요";
		} else {
			neutral = "Go";
			title = "Move to new Demo App";
			msg = "This trial is for old version, so many updates are not included. And also this app will not be updated\n\nThere created another demo app for new 2.5 version\n\nPls. press 'Go' button to move to new demo app";
		}

		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		alertDialog.setButton(neutral,new MarketDialogListener(this));
		alertDialog.setIcon(R.drawable.icon);
		alertDialog.show();
		alertDialog.setCancelable(true);		

		
		// The storage state decides whether the saved folder and list mode may be restored;
		// without an available card the internal list is forced.
		updateStorageState();
		if(sdCardAvailable){
			File sd = Environment.getExternalStorageDirectory();
			String sdPath = sd.toString();
			sdPath = prefs.getString("lastPath", sdPath); //check last Path Preference
			browsePath = sdPath;
			listExternal = prefs.getBoolean("list_ext", false);//last list of external/or not
		}else{
			listExternal = false;
		}
		// Set on every resume, so browseDirectory confines browsing to the storage root and
		// showInternalList leaves browsePath alone.
		useExternalRoot = true;


		// showExternalList stores the list_ext preference itself. The chosen list button gets a
		// dark red tint (white multiply, dark red added), and the other button's tint is cleared.
		if(listExternal){
			showExternalList();
			internalListButton.getBackground().clearColorFilter();
			externalListButton.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFFaa0000));
			listExternal = true;
		}else{
			showInternalList();
			// Written after showInternalList, which does not set pathView itself.
			pathView.setText("Path:/Internal for Sample midi");
			externalListButton.getBackground().clearColorFilter();
			internalListButton.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFFaa0000));
			listExternal = false;
		}
		
		// The static flag is read again so that the live button tint and the stored preference
		// match its current value on each return.
		if(PlayMidi.applyOnClose){
			SharedPreferences.Editor ed = prefs.edit();
			ed.putBoolean("enable_soundfont", true);
			ed.commit();
			liveButton.getBackground().setColorFilter(new LightingColorFilter(0xFFEEEEEE, 0xFFFF00FF));			
		}else{
			SharedPreferences.Editor ed = prefs.edit();
			ed.putBoolean("enable_soundfont", false);
			ed.commit();
			PlayMidi.applyOnClose = false;
			liveButton.getBackground().clearColorFilter();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if(verbose) System.out.println("Main on pause...");
	    	
	}
	@Override
	protected void onStop() {
		super.onStop();
		if(verbose) System.out.println("Main on Stop ..");
    	// Dismissed here as well as in onResume, so no progress dialog outlives the visible
    	// screen.
    	if(progressDialog!=null) progressDialog.dismiss();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(verbose) System.out.println("main on destroy..");

	}

	@Override
	protected void onStart() {
		super.onStart();
		if(verbose) System.out.println("Main on Start ..");


	}
	@Override
	protected void onRestart() {
		super.onRestart();
		if(verbose) System.out.println("Main on reStart ..");
		
	}


	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request 129 yields a string built from the returned intent. It is accepted only if the
		// whole string ends in .mid, .mxl or .xml in any letter case, because matches() must cover
		// the full string and (?i:...) ignores case; for example 'song.MID' passes but
		// 'song.mid?x=1' does not.
		if(requestCode == 129){
			if(resultCode == Activity.RESULT_OK){
				com.b.a.a.d tokens = new com.b.a.a.d(intent);
				String fileUrl = tokens.a().toString();
				if(!( fileUrl.matches("(?i:.*\\.mid)") || fileUrl.matches("(?i:.*\\.mxl)") || fileUrl.matches("(?i:.*\\.xml)"))){
					String title = "";
					String msg = "";
					if (Locale.getDefault().getLanguage().equals("ko")){
						title = "파일 유형";
						msg = "대소문자 구별없이 미디파일(.mid) 과 .xml, .mxl 파일만 열수있습니다.";
					}else{
						title = "File Type";
						msg = "Only Midi and XML files (.mid, .MID, .xml, .XML, .mxl, .MXL) can be opened.";
					}
					showMessageDialog(title, msg);
				}else{

					//move to a new activity - DownloadFile.java with given file.
					Intent intentd = new Intent(appContext, DownloadFile.class);
					// DownloadFile must read the value under exactly this extra key.
					intentd.putExtra("com.dranolix.midipracticeplayer.dropbox", fileUrl);
					startActivity(intentd); 

				}
			}		
		}else if(PlayMidi.adManager.handleActivityResult(requestCode, resultCode, intent)){
		}else{
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}


	ImageButton dropboxButton;
	Button xmlFilterButton;
	Button midiFilterButton;
	TextView pathView;
	

	/**
	 * Set only by updateStorageState; a read-only mount counts as available but not writable.
	 */
	boolean sdCardAvailable = false;
	boolean sdCardWritable = false;

	private TextView parentPathView;
	/**
	 * Scan budget for IsKnownMidiDir's recursive search. browseDirectory resets it to 0 before
	 * checking each subfolder of the folder being listed.
	 */
	private int sdCount = 0;
    /**
     * When true, browsing is kept under the external storage root; when false, the root used is
     * '/'.
     */
    private boolean useExternalRoot = true;
    private boolean verbose = false;

    Button liveButton;
	CheckBox splitClefCheck;
	Button internalListButton;
	Button externalListButton;
	CheckBox stopNew140Check;
	CheckBox stopFullTrialCheck;

    boolean[] optionFlags = new boolean[11];
    
    String selectedName = null;
    
    /**
     * Real asset names for the internal list, in the same order as displayNames, so a row position
     * picks the actual file even when the shown title was replaced.
     */
    ArrayList fullNames = new ArrayList();
    
    protected boolean flag = true;
    String parentDir = null;
    /**
     * Full paths for the external list; after sortWithPaths they line up with displayItems row for
     * row.
     */
    List paths = null;
    String currentPath = "/";

    private String rootfile="/";
	SharedPreferences prefs;
	protected ProgressDialog progressDialog;
	
	/**
	 * Holds the folder that was showing when a subfolder was entered from the list.
	 */
	String previousPath = "/";
	
	/**
	 * Reads the string stored under folder+'P' and returns its first character, or an empty string
	 * when the key is missing or holds an empty value; for example, a stored 'Bach' gives 'B'.
	 */
	protected String getStoredPrefix(String folder) {
		String fName = prefs.getString(folder+"P", "");
		if (fName.equals("")){
			return "";
		} else {
			return fName.substring(0,1);
		}
	}
	
	
	String loadingMessage = "";
	String currentFile = null;
	private ArrayList displayNames = new ArrayList(); 
	String[] assetFiles = null;

	private View.OnClickListener openOptionsClick = new StartPlayerListener(this);
	private View.OnClickListener openOriginalClick = new PlayWithPrefsListener(this);
	private View.OnClickListener openConfiguredClick = new PlayFileListener(this);
	private View.OnClickListener openModifiedClick = new PlayPathListener(this);
	private View.OnClickListener cancelClick = new DismissIfShownListener(this);

	CheckBox splitTrebleCheck;
	Spinner accidSpinner;
	
	 /**
	  * Turns a bundled asset name into a display title by its sample code. The tests run in order
	  * and the first code found anywhere in the name wins, so 'ms-003.mid' gets the ms-003 title,
	  * and a name with no known code is returned unchanged. Only the shown text changes; fullNames
	  * keeps the real asset name.
	  */
	 protected static String mapSampleName(String midiName){
		 String sampleName = midiName;
			if (midiName.contains("mz-001")){
				sampleName = "mz-001 Le Cygne (Swan) by Saint-saens";
			}else if (midiName.contains("ms-001")){
				sampleName = "ms-001 Schubert Piano Quintet 'Trout' 4th.mov - virtualsheetmusic.com - FULL Trial";
			}else if (midiName.contains("ms-002")){
				sampleName = "ms-002 Mozart Violin Concerto No.5 1st mov - virtualsheetmusic.com - FULL Trial";
			}else if (midiName.contains("ms-003")){
				sampleName = "ms-003 Paganini Moto Perpetuo - virtualsheetmusic.com - FULL Trial";
			}else if (midiName.contains("ms-004")){
				sampleName = "ms-004 Mozart Eine Kleine Nacht Musik 4th. mov. - kunstderfuge.com - FULL Trial";
			}else if (midiName.contains("ms-005")){
				sampleName = "ms-005 Grieg Holberg suite Prelude - virtualsheetsusic.com - FULL Trial" ;
			}else if (midiName.contains("ms-006")){
				sampleName = "ms-006 Beethoven Symphony No.8 1st mov. - kunstderfuge.com - FULL Trial"; 
			}else if (midiName.contains("ms-007")){
				sampleName = "ms-007 Tchaikovsky Trepak from Nutcracker - virtualsheetmusic.com - FULL Trial" ;
			}else if (midiName.contains("ms-008")){
				sampleName = "ms-008 Mozart Flute Quartet K298 - kunstderfuge.com - FULL Trial" ;
			}else if (midiName.contains("ms-009")){
				sampleName = "ms-009 Reunion-example - musescore.org - FULL Trial";
			}else if (midiName.contains("ms-010")){
				sampleName = "ms-010 Mozart String Quartet K156 1st mov - classicalarchives.com - FULL Trial";
			}else if (midiName.contains("ms-011")){
				sampleName = "ms-011 Mozart String Quartet K80 4th. mov - kunstderfuge.com - FULL Trial";
			}else if (midiName.contains("ms-012")){
				sampleName = "ms-012 Rossini String Sonata No.1 - sampleplayer.example - FULL Trial";
			}else if (midiName.contains("ms-013")){
				sampleName = "ms-013 Jingle Bell (Lyric) - sampleplayer.example - FULL Trial";
			}else if (midiName.contains("ms-014")){
				sampleName = "ms-014 Mozart Overture 'Zauber Floete' - kunstderfuge.com - FULL Trial";
			}else if (midiName.contains("ms-015")){
				sampleName = "ms-015 Bach Goldberg Variations - mutopiaproject.com";
			}else if (midiName.contains("ms-016")){
				sampleName = "ms-016 Meditation - theviolinsite.com";
			}
			return sampleName;
	}
    private List displayItems = null;
    String browsePath = "/";

	/**
	 * Switches to the external list. It needs a mounted card (read-only counts), records
	 * list_ext=true and reopens the saved lastPath, or the storage root when none is saved.
	 * Without a card it only shows a toast and leaves the current list as it is.
	 */
	final void showExternalList() {
		updateStorageState();
		if(sdCardAvailable){
			listExternal = true;

			// A tap on the parent line goes to FolderOpenListener; showInternalList removes this
			// listener again.
			parentPathView.setOnClickListener(new FolderOpenListener(this));
			
			SharedPreferences.Editor ed = prefs.edit();
			ed.putBoolean("list_ext", listExternal);
			ed.commit();

			pathView = (TextView) findViewById(R.id.path);
			pathView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			
			File sd = Environment.getExternalStorageDirectory();
			String sdPath = sd.toString();
			sdPath = prefs.getString("lastPath", sdPath); //check last Path Preference
			browsePath = sdPath;
			if(sdPath != null){
				browseDirectory(sdPath);
			}

		}else{
			Toast.makeText(getBaseContext(), 
					"SD card is not available or maybe in USB Storage Mode, Please check SD card available not in this mode", 
					Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * Builds the internal list from the top level of the app's bundled assets, keeping only names
	 * with the extension for the current mode. MIDI names are shown through mapSampleName, and XML
	 * names are shown as they are.
	 */
	final void showInternalList() {
		listExternal = false;
		parentPathView.setOnClickListener(null);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("list_ext", listExternal);
		ed.commit();
		
		// browsePath is reset to the storage root only when useExternalRoot is false; onResume
		// sets it to true before calling here.
		if (!useExternalRoot){
			File sd = Environment.getExternalStorageDirectory();
			String sdPath = sd.toString();
			browsePath = sdPath;
		}
			
		assets = this.getAssets();
        try {
            // If listing throws, the exception is swallowed and assetFiles keeps whatever it held
            // before.
            assetFiles = assets.list("");
        } catch (IOException e) { 
		}				
		// Both lists are cleared and refilled together so that adapter row i matches
		// fullNames.get(i). No sort is applied, so rows follow the order assets.list returns.
		fullNames.clear();
		displayNames.clear();
		for (String name : assetFiles) {
		
        	if(xmlMode){
        		if(name.matches("(?i:.*\\.mxl)") || name.matches("(?i:.*\\.xml)")  ){
            		fullNames.add(name);
            		displayNames.add(name);			
        		}
        	}else{
        		if(name.matches("(?i:.*\\.mid)") ){
            		fullNames.add(name);
            		displayNames.add(mapSampleName(name));
        		}
        	}
      
		}
		fileAdapter = new MidiFileListAdapter(this, this, R.layout.row, displayNames);
		setListAdapter(fileAdapter);
    }
	
	/**
	 * Lists one folder for the external list. It sets browsePath and currentPath, writes the path
	 * caption with the mode's file pattern, saves lastPath, and fills displayItems and paths with
	 * subfolders and matching files, which are then sorted together.
	 */
	final void browseDirectory(String fileName) {
		// With useExternalRoot set, a path that does not contain the root string is replaced by
		// the root. For example, with a root of /mnt/sdcard, a request for /data lists /mnt/sdcard
		// instead.
		if(useExternalRoot){
			rootfile = Environment.getExternalStorageDirectory().toString();
			if(!fileName.contains(rootfile)){//not below sdcard directory, show sdcard root!
				fileName = rootfile; 
			}
		}else{
			rootfile = "/";
		}
		browsePath = fileName;
		currentPath = fileName;
		displayItems = new ArrayList();
		paths = new ArrayList();

        File f = new File(fileName);
        File[] files = f.listFiles();
        if (fileName.endsWith("/")) {
        	if(xmlMode){
        		pathView.setText("Path: " + fileName + "*.xml(mxl)"); 
        	}else{
        		pathView.setText("Path: " + fileName + "*.mid"); 
        	}
        } else  {
        	if(xmlMode){
        		pathView.setText("Path: " + fileName + "/*.xml(mxl)"); 
        	}else{
        		pathView.setText("Path: " + fileName + "/*.mid"); 
        	}
        }

        
        // The parent entry is set only below the root; at the root, parentDir keeps its previous
        // value.
        if(!fileName.equals(rootfile)){
        	parentPathView.setText("..");
            parentDir = f.getParent();
        }
        // listFiles returns null for a missing or unreadable folder; in that case lastPath is not
        // saved and the list is shown empty.
        if (files != null){
            if(useExternalRoot){
	            SharedPreferences.Editor ed = prefs.edit();
	            ed.putString("lastPath", browsePath);
	            ed.commit();
            }
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                // Folders that cannot be read are skipped entirely.
                if (file.isDirectory() && file.canRead()) {
                	if(useExternalRoot){
                		// Each subfolder gets a fresh scan budget before IsKnownMidiDir searches
                		// it. A folder is listed only if a matching file is found somewhere below
                		// it within that budget, and hidden dot-folders are left out.
                		sdCount = 0;
                		if(IsKnownMidiDir(file) && !file.getName().startsWith(".")){ 
                    		// File.getName has no trailing slash, so the '/' suffix is added for
                    		// every listed folder and marks the row as a folder.
                    		if(!file.getName().endsWith("/")) displayItems.add(file.getName() + "/");
                    		paths.add(file.getPath());
                		}
                	}else{
                		if(!file.getName().startsWith(".")){
                    		if(!file.getName().endsWith("/")) displayItems.add(file.getName() + "/"); //for folder...
                    		paths.add(file.getPath());
                		}
                	}
                } 
                else if (xmlMode){
                	if(file.getName().matches("(?i:.*\\.mxl)") || file.getName().matches("(?i:.*\\.xml)")  ){
                		displayItems.add(file.getName()); //for mxl files
                		paths.add(file.getPath());
                	}
                } else {
	             	if(file.getName().matches("(?i:.*\\.mid)") ){
	             		displayItems.add(file.getName()); // for midi files
	             		paths.add(file.getPath());  
	             		}
	                }
            }
        }
        // sortWithPaths sorts displayItems in place and returns paths reordered to match, so the
        // adapter gets the sorted names and paths.get(position) in onListItemClick hits the same
        // entry.
        paths = sortWithPaths(displayItems, paths);
        fileAdapter = new MidiFileListAdapter(this, this, R.layout.row, displayItems);
        setListAdapter(fileAdapter);
	}

	// Sorts the names and gives back the paths in the same order, each path kept with its name.
	static List sortWithPaths(List names, List paths) {
		List unsorted = new ArrayList(names);
		Collections.sort(names);
		List sortedPaths = new ArrayList();
		for (Object name : names) sortedPaths.add(paths.get(unsorted.indexOf(name)));
		return sortedPaths;
	}
    
	    /**
	     * A file answers by its extension for the current mode, and a readable folder is searched
	     * depth-first, returning true on the first match. sdCount is shared by the whole
	     * recursion, so once 201 folders (counts 0 to 200) have been entered, further folders
	     * report false without being opened.
	     */
	    private boolean IsKnownMidiDir(File file) { //check given folder contain mid files
	    	// Names ending in a dot, including '.' and '..', are rejected before anything else.
	    	if(file.getName().endsWith(".") || file.getName().endsWith("..")) return false;
			if(file.isFile()){
				if(xmlMode){
					if(file.getName().matches("(?i:.*\\.mxl)") || file.getName().matches("(?i:.*\\.xml)")  ){
						return true;                    	
               }
					return false;
				}else{
					if(file.getName().matches("(?i:.*\\.mid)")){
                    	return true;
					}
                    return false;
				}
            }else if(file.isDirectory()) {
            	if(file.canRead()){
            		// limits how many folders are scanned per top-level entry
            		if(sdCount++ <=200){
		                    File[] files = file.listFiles();
		        			if (files != null) {
		                        for (int i = 0; i < files.length; i++) {
		                            if(IsKnownMidiDir(files[i])) return true;
		                        }
		                    }
            		}
            	}
                return false;
            }
		    return false;
		}
	    
		/**
		 * Builds the live-mode dialog from the ask_live layout. The title offers to turn live mode
		 * off when PlayMidi.applyOnClose is true and to turn it on otherwise; Yes goes to
		 * SoundFontDialogListener and No to DismissDialogListener.
		 */
		protected void showLiveModeDialog() {
			String title = "";
			String liveOff = "";
			String msg = "";
			String no = "";
			String yes = "";
			if (Locale.getDefault().getLanguage().equals("ko")){
				msg = "사운드폰트를 사용합니다.\n\n"
						+ "사운드폰트(.sf2 소문자로) " +
						"는 sdcard 영역 'soundfontdir' 폴더에서 " +
						"선택합니다.\n" +
						"'" + 
						Environment.getExternalStorageDirectory().toString() + "/soundfontdir/'";
				title = "라이브모드 끄기";
				liveOff = "라이브모드 켜기";
				no = "아니오";
				yes = "네";
			}else{
				msg = "Soundfont will be used.\n\n"
						+ "soundfont(.sf2 in lowercase) " +
						"should be placed at 'soundfontdir' folder under sdcard area\n" +
						"'" + 
						Environment.getExternalStorageDirectory().toString() + "/soundfontdir/'";
				title = "Turn Off Live Mode";
				liveOff = "Turn On Live Mode";
				no = "No";
				yes ="Yes";
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	    LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
    	    View layout = inflater.inflate(R.layout.ask_live, (ViewGroup) findViewById(R.id.prepareLive));
    	    builder.setView(layout) ;		
			TextView Path = (TextView) layout.findViewById(R.id.liveFolder);
			// Shows the sound-font folder under the external storage root inside the dialog
			// layout.
			Path.setText(Environment.getExternalStorageDirectory().toString() + "/soundfontdir/'");
	    	Button installButton = (Button) layout.findViewById(R.id.liveInstallerButton);
	    	installButton.setOnClickListener(new LiveInstallerListener(this));

	    	if(PlayMidi.applyOnClose){
				builder.setTitle(title);
			}else {
				builder.setTitle(liveOff);
			}
			builder.setPositiveButton(yes, new SoundFontDialogListener(this));
			builder.setNegativeButton(no, new DismissDialogListener(this));
			currentDialog = builder.create();
			currentDialog.show();		
		}

		/**
		 * Simple one-button dialog used for notices such as a rejected file type.
		 */
		protected void showMessageDialog(String title, String content) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(title);
			alertDialog.setMessage(content);
			alertDialog.setButton("OK", new NoOpDialogListener(this));
			alertDialog.setIcon(R.drawable.icon);
			alertDialog.show();		
		}
		/**
		 * E-mail addresses in content are turned into link spans, and LinkMovementMethod is needed
		 * for taps on those spans to act; minor goes to the separate notice line below.
		 */
		protected void showAboutDialog(String title, String content, String minor) {
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
	        View updateLayout = inflater.inflate(R.layout.about,  (ViewGroup) findViewById(R.id.about_dialog));
			TextView aboutTV = (TextView) updateLayout.findViewById(R.id.about_text);
			TextView minorNotice = (TextView) updateLayout.findViewById(R.id.minor_notice);
			Button goUpdate = (Button) updateLayout.findViewById(R.id.go_update);
			// The update button gets the same dark red tint used for the selected list button.
			goUpdate.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF,0xFFaa0000));
			goUpdate.setOnClickListener(new RateAppListener(this));
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	        SpannableString ss1 = null;

			ss1=  new SpannableString(content); // make e-mail addresses clickable
			Linkify.addLinks(ss1, Linkify.EMAIL_ADDRESSES);
			
			aboutTV.setText(ss1);
			aboutTV.setMovementMethod(LinkMovementMethod.getInstance());
			minorNotice.setText(minor);
			
			alertDialog.setTitle(title);
			alertDialog.setInverseBackgroundForced(true);
			alertDialog.setView(updateLayout);
			alertDialog.setButton("OK", new IgnoreDialogListener(this));
			alertDialog.setIcon(R.drawable.icon);
			alertDialog.show();		
		}
	
		/**
		 * Maps the external storage state to the two flags: MEDIA_MOUNTED sets both,
		 * MEDIA_MOUNTED_READ_ONLY sets available only, and any other state clears both. Callers
		 * run it right before each decision that depends on storage, since the card can be
		 * unmounted between calls.
		 */
		void updateStorageState() {
	    	final String desired = android.os.Environment.MEDIA_MOUNTED;
	    	final String readOnly = android.os.Environment.MEDIA_MOUNTED_READ_ONLY;
	    	String state = android.os.Environment.getExternalStorageState();
	    	if (desired.equals(state)) {
		    	sdCardWritable = true; sdCardAvailable = true;
	    	} else if (readOnly.equals(state)) {
	    		sdCardAvailable = true; sdCardWritable = false;
	    	} else {
	    		sdCardWritable = false; sdCardAvailable = false;
	    	}
	    }

		/**
		 * Shown for an XML entry when a private file named 'xml' plus its base name exists. It
		 * offers the original-open and configured-open listeners plus cancel, is titled with the
		 * base name, and needs currentFile set first.
		 */
		protected void showXmlOpenDialog() {
			Button xmlDialogButton1;
			Button xmlDialogButton2;

			TextView dialogText;
	        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
	        
	        View updateLayout = inflater.inflate(R.layout.ask_xml_open,  (ViewGroup) findViewById(R.id.ask_xml_open));
			dialogText = (TextView) updateLayout.findViewById(R.id.ask_xml_open_message);
			xmlDialogButton1 = (Button) updateLayout.findViewById(R.id.open_xml_original);
			xmlDialogButton2 = (Button) updateLayout.findViewById(R.id.open_xml_configured);
			Button xmlCancelButton = (Button) updateLayout.findViewById(R.id.ask_xml_open_cancel);

			xmlDialogButton1.setOnClickListener(openOriginalClick);
			xmlDialogButton2.setOnClickListener(openConfiguredClick);
		    xmlCancelButton.setOnClickListener(cancelClick);
			currentDialog = new AlertDialog.Builder(this).setView(updateLayout).create();

			String n2 = currentBaseName();
			currentDialog.setTitle(n2);
			currentDialog.show();
			}
	    
		/**
		 * MIDI counterpart of the XML open dialog. It also restores this file's saved split
		 * checkbox and accidental choice; the accidental is stored as a string index, default '0',
		 * into accid_default_entries.
		 */
		protected void showMidiOpenDialog() {
			Button originalOpenButton;
			Button xmlOpenButton;
			Button cancelButton;
			TextView dialogText;
	        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
	        
	        View updateLayout = inflater.inflate(R.layout.askopen,  (ViewGroup) findViewById(R.id.ask_open));
			dialogText = (TextView) updateLayout.findViewById(R.id.ask_open_message);
			originalOpenButton = (Button) updateLayout.findViewById(R.id.open_original);
			xmlOpenButton = (Button) updateLayout.findViewById(R.id.open_modified);
			cancelButton = (Button) updateLayout.findViewById(R.id.ask_open_cancel);
            
			splitClefCheck = (CheckBox) updateLayout.findViewById(R.id.splitClefCheck1);
			splitClefCheck.setChecked(getSplitOption());
			accidSpinner = (Spinner) updateLayout.findViewById(R.id.spinnerAccidDefault1);
			String[] entryArr = getResources().getStringArray(R.array.accid_default_entries);
			ArrayAdapter adapter1 = new ArrayAdapter(this,
			        android.R.layout.simple_spinner_item, entryArr);
			adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			accidSpinner.setAdapter(adapter1);
			int spinnerPosition = Integer.parseInt(getAccidOption());
			accidSpinner.setSelection(spinnerPosition);			
			accidSpinner.setOnItemSelectedListener(new AccidSpinnerListener(this));

			originalOpenButton.setOnClickListener(openOriginalClick);
			xmlOpenButton.setOnClickListener(openModifiedClick);
		    cancelButton.setOnClickListener(cancelClick);
			currentDialog = new AlertDialog.Builder(this).setView(updateLayout).create();

			String n2 = currentBaseName();
			currentDialog.setTitle(n2);
			currentDialog.show();
		}

	/**
	 * The checkbox is kept in the stopNew140Check field rather than a local variable, and the
	 * Close button goes to Stop140PromptListener, which is built with this activity.
	 */
	protected void showNew140Dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.new_140,  (ViewGroup) findViewById(R.id.new140));
        builder.setView(layout);
	    stopNew140Check = (CheckBox) layout.findViewById(R.id.new140Stop);
		String neutral = "";
		if (Locale.getDefault().getLanguage().equals("ko")){
			builder.setTitle("버전 1.4.0 의 추가 기능 안내");
			neutral = "닫기";
		}else{
			builder.setTitle("New Features on ver.1.4.0");
			neutral = "Close";
		}

		builder.setPositiveButton(neutral, new Stop140PromptListener(this));
		builder.show();

	}
	/**
	 * Same pattern as the 1.4.0 notice, with the new_141 layout and Stop141PromptListener; its
	 * checkbox is also stored in stopNew140Check.
	 */
	protected void showNew141Dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.new_141,  (ViewGroup) findViewById(R.id.new141));
        builder.setView(layout);
	    stopNew140Check = (CheckBox) layout.findViewById(R.id.new141Stop);
		String neutral = "";
		if (Locale.getDefault().getLanguage().equals("ko")){
			builder.setTitle("버전 1.4.1 의 추가 기능 안내");
			neutral = "닫기";
		}else{
			builder.setTitle("New Features on ver.1.4.1");
			neutral = "Close";
		}

		builder.setPositiveButton(neutral, new Stop141PromptListener(this));
		builder.show();

	}
	/**
	 * Same pattern again, with the new_144 layout and Stop210PromptListener; its checkbox is
	 * stored in stopNew140Check as well.
	 */
	protected void showNew144Dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.new_144,  (ViewGroup) findViewById(R.id.new144));
        builder.setView(layout);
	    stopNew140Check = (CheckBox) layout.findViewById(R.id.new144Stop);
		String neutral = "";
		if (Locale.getDefault().getLanguage().equals("ko")){
			builder.setTitle("버전 2.1.3 업데이트 내용");
			neutral = "닫기";
		}else{
			builder.setTitle("ver. 2.1.3 Updated");
			neutral = "Close";
		}

		builder.setPositiveButton(neutral, new Stop210PromptListener(this));
		builder.show();

	}

	/**
	 * Same pattern as the version notices, but its checkbox goes to stopFullTrialCheck and Close
	 * goes to FullTrialPromptListener.
	 */
	protected void showFullTrialDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.full_trial,  (ViewGroup) findViewById(R.id.fullTrial));
        builder.setView(layout);
	    stopFullTrialCheck = (CheckBox) layout.findViewById(R.id.fullTrialStop);
		String neutral = "";
		if (Locale.getDefault().getLanguage().equals("ko")){
			builder.setTitle("모든 샘플곡들은 전체체험");
			neutral = "닫기";
		}else{
			builder.setTitle("Full Trial for All Samples");
			neutral = "Close";
		}

		builder.setPositiveButton(neutral, new FullTrialPromptListener(this));
		builder.show();

	}
	

	

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //hard code to portrait mode.
		}
	
	    /**
	     * Drops everything up to the last '/' and then the last four characters; for example,
	     * '/mnt/sdcard/midi/song.mid' gives 'song'. A name without '/' is kept whole before
	     * trimming, since lastIndexOf gives -1 and -1+1=0. Fewer than four characters after the
	     * slash throws StringIndexOutOfBoundsException.
	     */
	    final String baseNameOf(String fullName) {
			String mid = fullName.substring(fullName.lastIndexOf("/") + 1, fullName.length());
			String baseName = mid.substring(0, mid.length()- 4);
			return baseName;
		}
		/**
		 * Same trimming applied to currentFile. It is used for dialog titles and for the private
		 * file name checked in onListItemClick, so currentFile must be set before any open dialog
		 * is built.
		 */
		final String currentBaseName() {
			String mid = currentFile.substring(currentFile.lastIndexOf("/") + 1, currentFile.length());
			String baseName = mid.substring(0, mid.length()- 4);
			return baseName;
		}

	
	    /**
	     * Per-file options are keyed by currentFile with spaces and hyphens turned into
	     * underscores, plus a suffix; for example, 'ms-001 x.mid' gives 'ms_001_x.midaccidOption'.
	     * The choice is stored as a string so that getAccidOption can parse it back as an index.
	     */
	    void saveAccidOption(int accidOption) {
			String key = currentFile.replaceAll("[ -]", "_");
			SharedPreferences.Editor prefEditor = prefs.edit();
			prefEditor.putString(key+"accidOption", Integer.toString(accidOption)).commit();
			
		}
	    void saveSplitOption(boolean optionOn) {
			String key = currentFile.replaceAll("[ -]", "_");
			SharedPreferences.Editor prefEditor = prefs.edit();
			prefEditor.putBoolean(key+"splitOption", optionOn).commit();
			
		}

	    /**
	     * Defaults to false for a file that has never saved the option.
	     */
	    private boolean getSplitOption() {
			String key = currentFile.replaceAll("[ -]", "_");
			return prefs.getBoolean(key+"splitOption", false);
		}
	    /**
	     * Defaults to '0', the first entry of the accidental list.
	     */
	    private String getAccidOption() {
	    	String key = currentFile.replaceAll("[ -]", "_");
	    	return prefs.getString(key+"accidOption", "0");
		}

		/**
		 * Plain open/cancel dialog for a file with no stored private counterpart. In both locales
		 * the message is the base name, and the title and positive button carry the localized word
		 * for Open; Cancel goes to DismissAndResetListener.
		 */
		private void showOpenFileDialog() {
	 	   AlertDialog.Builder builder = new AlertDialog.Builder(this);
	 	   String title = "";
	 	   String open = "";
	 	   String cancel = "";

		   if (Locale.getDefault().getLanguage().equals("ko")){
			   title = currentBaseName();
			   open = "열기";
			   cancel = "취소";
			}else{
				title = currentBaseName();
				open = "Open";
				cancel = "Cancel";
			}
           builder.setMessage(title);
           builder.setTitle(open);
           builder.setPositiveButton(open, new PlayNowDialogListener(this));
           builder.setNegativeButton(cancel, new DismissAndResetListener(this));

           currentDialog = builder.create();
           currentDialog.show();
        
	}


		/**
		 * Options dialog for a MIDI file with no stored private counterpart. It restores the split
		 * checkbox and accidental spinner for currentFile; OK goes to StartPlayerListener and
		 * Cancel to DismissIfShownListener.
		 */
		protected void showOpenOptionsDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		        View layout = inflater.inflate(R.layout.open_options,  (ViewGroup) findViewById(R.id.openOptions));
		        
		        splitTrebleCheck = (CheckBox) layout.findViewById(R.id.splitTrebleBass);
		        Button optionOK = (Button) layout.findViewById(R.id.openOptionOK);
		        Button optionCancel = (Button) layout.findViewById(R.id.openOptionCancel);
				accidSpinner = (Spinner) layout.findViewById(R.id.spinnerAccidDefault);
		        
		        optionOK.setOnClickListener(openOptionsClick);
				optionCancel.setOnClickListener(cancelClick);

				splitTrebleCheck.setChecked(getSplitOption());
				String[] entryArr = getResources().getStringArray(R.array.accid_default_entries);
				ArrayAdapter adapter1 = new ArrayAdapter(this,
				        android.R.layout.simple_spinner_item, entryArr);
				adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				accidSpinner.setAdapter(adapter1);
				int spinnerPosition = Integer.parseInt(getAccidOption());
				accidSpinner.setSelection(spinnerPosition);			
				accidSpinner.setOnItemSelectedListener(new AccidDefaultSpinnerListener(this));

		        builder.setTitle(currentBaseName());
		        if (Locale.getDefault().getLanguage().equals("ko")){
		        }
		        
		        builder.setView(layout);
		        currentDialog = builder.create();
				currentDialog.show();
		        
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.activity_play_midi, menu);
			return true;
		}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Cleared before anything else so that no path is carried over from an earlier selection.
		pendingPath = null;
		updateStorageState();
		// Only the external list needs the card; the internal asset list is handled even without
		// one.
		if(!sdCardAvailable && listExternal==true){
		Toast.makeText(getBaseContext(), 
				"SD card is not available or maybe in USB Storage Mode, Please check SD card available not in this mode", 
				Toast.LENGTH_LONG).show();
		return;
		}
		
		File file;
		// The backing list depends on the mode: full paths for the external list, asset names for
		// the internal one. position is valid only while that list matches the adapter's rows.
		if (listExternal)
		 file = new File((String)paths.get(position));
		else
		 file = new File((String)fullNames.get(position));

		// Folders come from the external list, where paths holds the entry; previousPath keeps the
		// folder being left.
		if (file.isDirectory()){
			if(file.canRead()){
				previousPath = currentPath;
				browseDirectory((String)paths.get(position));
			}else{
				new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon)
				.setTitle("[" + file.getName() + "] folder can't be read!")
				.setPositiveButton("OK", new CancelDialogListener(this)).show();
			}
		}else {
			if(listExternal)
				currentFile = (String)paths.get(position);
			else
				currentFile = (String)fullNames.get(position);
		    if(currentFile.contains("/")){ // a file on external storage (full path)
			    // The choice rests on whether the app's private files directory already holds a
			    // file named after the base name ('xml'-prefixed in XML mode). If it does, the
			    // open dialog with both choices is shown; if not, the folder and list mode are
			    // saved first and the options or plain open dialog follows. For example,
			    // '/mnt/sdcard/a/song.mid' checks for 'song'.
			    if (xmlMode){
			    	if(appContext.getFileStreamPath("xml"+currentBaseName()).exists()){
			    		showXmlOpenDialog();
			    	}else{
						SharedPreferences.Editor ed = prefs.edit();
						ed.putString("lastPath", browsePath);//browsePath is current directory...
						ed.putBoolean("list_ext", listExternal);
						ed.commit();
			    		showOpenFileDialog();
			    	}
			    }else{
			    	if(appContext.getFileStreamPath(currentBaseName()).exists()){
			    		showMidiOpenDialog();
			    	}else{
							SharedPreferences.Editor ed = prefs.edit();
							ed.putString("lastPath", browsePath);//browsePath is current directory...
							ed.putBoolean("list_ext", listExternal);
							ed.commit();
			    		showOpenOptionsDialog();	
			    	}
			    }
		    	
		    }else{
			    // Asset names contain no '/'. In this branch only lastPath is saved, not list_ext,
			    // and the ms-015 and ms-016 samples with no stored file open a web page in the
			    // browser instead of a dialog.
			    if (xmlMode){
			    	if(appContext.getFileStreamPath("xml"+currentBaseName()).exists()){
						showXmlOpenDialog();
			    	}else {
							SharedPreferences.Editor ed = prefs.edit();
							ed.putString("lastPath", browsePath);
							ed.commit();
			    		if(currentFile.startsWith("ms-015")){
			    			final Uri dataPath = Uri.parse("http://www.mutopiaproject.org/cgibin/make-table.cgi?collection=bachgb&preview=1");
			                final Intent fileExploreIntent = new Intent(Intent.ACTION_VIEW, dataPath);
			                startActivity(fileExploreIntent);
			    		}else if(currentFile.startsWith("ms-016")){
			    			final Uri dataPath = Uri.parse("http://www.theviolinsite.com/midi_files/");
			                final Intent fileExploreIntent = new Intent(Intent.ACTION_VIEW, dataPath);
			                startActivity(fileExploreIntent);
			    		}else{
				    		showOpenFileDialog();
			    		}
			    	}
			    }else{
			    	// Same rule as the XML branch above, but it checks the plain base name and
			    	// falls back to the options dialog instead of the plain open dialog.
			    	if(appContext.getFileStreamPath(currentBaseName()).exists()){
			    		showMidiOpenDialog();
			    	}else{
							SharedPreferences.Editor ed = prefs.edit();
							ed.putString("lastPath", browsePath);
							ed.commit();
			    		if(currentFile.startsWith("ms-015")){
			    			final Uri dataPath = Uri.parse("http://www.mutopiaproject.org/cgibin/make-table.cgi?collection=bachgb&preview=1");
			                final Intent fileExploreIntent = new Intent(Intent.ACTION_VIEW, dataPath);
			                startActivity(fileExploreIntent);
			    		}else if(currentFile.startsWith("ms-016")){
			    			final Uri dataPath = Uri.parse("http://www.theviolinsite.com/midi_files/");
			                final Intent fileExploreIntent = new Intent(Intent.ACTION_VIEW, dataPath);
			                startActivity(fileExploreIntent);			    			
			    		}else{
				    		showOpenOptionsDialog();
			    		}
			    	}
			    }
	    	}  
			
			}

			
		}
		
	/**
	 * Handles the three menu items and returns true for each; any other item goes to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        // Opens a web page listing MIDI sites in the browser.
	        case R.id.midisite:
				final Uri dataPath = Uri.parse("http://sampleplayer.example/xe/index.php?mid=sitelink");
			    final Intent fileExploreIntent = new Intent(Intent.ACTION_VIEW, dataPath);
				startActivity(fileExploreIntent);
				return true;
	        case R.id.help:
	        	if (Locale.getDefault().getLanguage().equals("ko")){
	        		showHelpDialog("도움말");
				}else{
					showHelpDialog("Help");
				}

	            return true;
	        // The version comes from the package info; if the lookup fails it stays empty and the
	        // texts show no number. The same language test picks the Korean or English title, body
	        // and minor notice.
	        case R.id.about:
	    		String msgK = "";
	    		String msgE = "";
	        	String msgKs = ""; //minor notice for korean
	        	String msgEs = ""; //minor notice for english ...
	    		String titleK = "";
	    		String titleE = ""; 
	    		String version = "";
	    		  
				  try {
					  PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					  version = pInfo.versionName;

				  } catch (PackageManager.NameNotFoundException e) {

					  e.printStackTrace();
				  }
	    		msgK = "악기반주 플레이어 Live 시험판 " + version 
	    				+ "\n"
	    				+ "Copyright 2013 홍길동\n\n" +
	    				"메일주소 : support@sampleplayer.example\n\n" +
	    				"지원사이트 : http://www.sampleplayer.example";
	    		titleK = "악기반주 플레이어 Live 시험판 " + version;
	    		msgKs = "* 다음 사이트의 아이콘을 사용했습니다. http://www.freeiconsdownload.com\n" +
	    				"* 미디파일에 저장된 저작권표시등은 정보(i)버튼을 눌러 확인할수 있습니다 ";

	    		msgE = "Practice Player Live Trial v.  " + version
	    				+ "\n"
	    				+ "Copyright 2013 Gildong Hong\n\n" +
	    				"email: support@sampleplayer.example\n\n" +
	    				"Site: http://www.sampleplayer.example";
	    		titleE = "Practice Player Live Trial v." + version;
	    		msgEs = "* icons used for buttons are from http://www.freeiconsdownload.com\n" +
	    				"* copyright notice contained in each midi files can be seen " +
	    				"with (i)information button in upper menu area.";
		    
	        	 if (Locale.getDefault().getLanguage().equals("ko")){
	                 showAboutDialog(titleK, msgK, msgKs);
	         	 }else{
	                 showAboutDialog(titleE, msgE, msgEs);
	         	    }
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Help dialog whose body is the inflated help_text layout; OK goes to
	 * ConfirmNoOpDialogListener.
	 */
	protected void showHelpDialog(String title) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        
        View updateLayout = inflater.inflate(R.layout.help_text,  (ViewGroup) findViewById(R.id.help_text));
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(title);
		alertDialog.setView(updateLayout);
		alertDialog.setButton("OK", new ConfirmNoOpDialogListener(this));
		alertDialog.setIcon(R.drawable.icon);
		alertDialog.show();		
		}


	}
