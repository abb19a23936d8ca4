package com.dranolix.midiplayertrial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Score-playing screen. The static fields belong to the class, not to one activity instance, so
 * marker, list and flag state persists from one instance to the next until it is reassigned.
 */
public class PlayMidi extends BaseActivity implements View.OnTouchListener {
	
	protected static int defaultNoteSize = 10;
	protected static ArrayList midiNumberList = new ArrayList();
	protected static ArrayList events = new ArrayList();
	public static boolean hasChanged = false;
	protected static boolean removeBanner = false; 
	protected static boolean applyOnClose = true;
	protected static boolean isChecked = false;
	protected static boolean loadedFlag = false;
	protected static int bandGainMid = 10;
	protected static String defaultSoundFont = "Sinfon36Plus.sf2";
	protected static String fallbackSoundFont = "SGM-V2-01.sf2";
	protected static String midiFilePath = null;
	protected static String fileKey = null;
	protected static ArrayList noteList = new ArrayList();
	EditText editPPPP;
	EditText editSecond;
	EditText albumEdit;
	EditText editFirst;
	EditText editMP;
	TextView statusText;
	CheckBox checkBox;
	Spinner extraMeasureSpinner;
	Spinner channelSpinner;
	ImageButton buttonR; 
	ImageButton buttonS;
	Spinner bankSpinner;
	
	Context appContext;
	SharedPreferences prefs;
	Dialog currentDialog;

protected ArrayList bars;
 
Score	scoreView;
ImageButton closeButton;
protected TextView bpmView;
protected static boolean isGridVisible = true; 
TextView infoText;
String[] optionNames;
protected TextView headerLabel;
TextView footerLabel;
ImageView bpmImage;
CheckBox checkT;
ImageButton	iconButtonK;
ImageButton	iconButtonL;
ImageButton	iconButtonM;

ImageButton	iconButtonN;

ArrayList barList = null;
EditText searchEdit = null;
boolean cuePending = false;
boolean flagL = false;
int countM = 0;

protected boolean flagN = false;

int beatType = 0;
int bandBQ = 3;
int countDn = 0;

public View.OnClickListener clickListenerGr;
public View.OnClickListener clickListenerGs;

	/**
	 * Restores per-file settings saved under fileKey + "G": repeat and volta markers, and, only
	 * when hasChanged is set, tempo and per-event highlight flags. Needs prefs, noteList, bars and
	 * scoreView to be ready before it is called.
	 */
	protected void loadFileSettings()  {
		String recall_keyname = null;
  		// Nothing is restored while isGridVisible is true.
  		if(isGridVisible)
  			return;
   		recall_keyname = fileKey + "G";
   		String recall_value = prefs.getString(recall_keyname, "");
   		// An empty stored value means no settings were saved for this file, and nothing is
   		// changed.
   		if(!recall_value.equals("")){
   		int beginIndex;
   		int slotIndex;
   		int recall_tick =0;
   		// each marker is a letter followed by a five-digit index into noteList
   		beginIndex = recall_value.indexOf("P");
   		if(beginIndex >= 0){
   			slotIndex = beginIndex + 1;
  			beginIndex = beginIndex + 6;
  			// The five characters after the letter are the index. For example, "P00012" gives
  			// slotIndex = begin+1 and an end of begin+6, so the substring is "00012" and the index
  			// is 12. A non-digit here makes parseInt throw NumberFormatException.
  			recall_tick = Integer.parseInt(recall_value.substring(slotIndex, beginIndex));
  			// The index must be below noteList.size(). The note's columnX, not the index, is what
  			// locates the page and the staff.
  			final int recall_column = ((Note)noteList.get(recall_tick)).columnX;
				final int recall_page = scoreView.findPageForTick(recall_column);
				final Page tmpPage = (Page)bars.get(recall_page);
				final BarRange tmpBarRange = scoreView.findStaffForTick(tmpPage,recall_column);
				// Start markers (P, R, T) are built as ChannelEvent with the column passed twice.
				// End markers (Q, S, U) are built as ProgramEvent.
				ChannelEvent m3B = new ChannelEvent(recall_page, tmpBarRange , null, recall_column, recall_column, recall_tick);
				// The Page marker fields are static and are assigned only when their letter is
				// present. A missing letter leaves whatever value the field already had.
				Page.repeatStartMarker = m3B;
   		}
   		beginIndex = recall_value.indexOf("Q");
   		if(beginIndex >= 0){
   			slotIndex = beginIndex + 1;
  			beginIndex = beginIndex + 6;
   			recall_tick = Integer.parseInt(recall_value.substring(slotIndex, beginIndex));
   			final int recall_column = ((Note)noteList.get(recall_tick)).columnX;
				final int recall_page = scoreView.findPageForTick(recall_column);
				final Page tmpPage = (Page)bars.get(recall_page);
				final BarRange tmpBarRange = scoreView.findStaffForTick(tmpPage,recall_column);
				ProgramEvent m3E = new ProgramEvent(recall_page, tmpBarRange , null, recall_column, recall_tick);
				Page.repeatEndMarker = m3E;
   		}
   		beginIndex = recall_value.indexOf("R");
   		if(beginIndex >= 0){
   			slotIndex = beginIndex + 1;
  			beginIndex = beginIndex + 6;
   			recall_tick = Integer.parseInt(recall_value.substring(slotIndex, beginIndex));
   			final int recall_column = ((Note)noteList.get(recall_tick)).columnX;
				final int recall_page = scoreView.findPageForTick(recall_column);
				final Page tmpPage = (Page)bars.get(recall_page);
				final BarRange tmpBarRange = scoreView.findStaffForTick(tmpPage,recall_column);
				ChannelEvent me1B = new ChannelEvent(recall_page, tmpBarRange , null, recall_column, recall_column, recall_tick);
				Page.volta1StartMarker = me1B;
   		}
		beginIndex = recall_value.indexOf("S");
   		if(beginIndex >= 0){
   			slotIndex = beginIndex + 1;
  			beginIndex = beginIndex + 6;
   			recall_tick = Integer.parseInt(recall_value.substring(slotIndex, beginIndex));
   			final int recall_column = ((Note)noteList.get(recall_tick)).columnX;
				final int recall_page = scoreView.findPageForTick(recall_column);
				final Page tmpPage = (Page)bars.get(recall_page);
				final BarRange tmpBarRange = scoreView.findStaffForTick(tmpPage,recall_column);
				ProgramEvent me1E = new ProgramEvent(recall_page, tmpBarRange , null, recall_column, recall_tick);
				Page.volta1EndMarker = me1E;
   		}
		beginIndex = recall_value.indexOf("T");
   		if(beginIndex >= 0){
   			slotIndex = beginIndex + 1;
  			beginIndex = beginIndex + 6;
   			recall_tick = Integer.parseInt(recall_value.substring(slotIndex, beginIndex));
   			final int recall_column = ((Note)noteList.get(recall_tick)).columnX;
				final int recall_page = scoreView.findPageForTick(recall_column);
				final Page tmpPage = (Page)bars.get(recall_page);
				final BarRange tmpBarRange = scoreView.findStaffForTick(tmpPage,recall_column);
				ChannelEvent me2B = new ChannelEvent(recall_page, tmpBarRange , null, recall_column, recall_column, recall_tick);
				Page.volta2StartMarker = me2B;
   		}
		beginIndex = recall_value.indexOf("U");
   		if(beginIndex >= 0){
   			slotIndex = beginIndex + 1;
  			beginIndex = beginIndex + 6;
   			recall_tick = Integer.parseInt(recall_value.substring(slotIndex, beginIndex));
   			final int recall_column = ((Note)noteList.get(recall_tick)).columnX;
				final int recall_page = scoreView.findPageForTick(recall_column);
				final Page tmpPage = (Page)bars.get(recall_page);
				final BarRange tmpBarRange = scoreView.findStaffForTick(tmpPage,recall_column);
				ProgramEvent me2E = new ProgramEvent(recall_page, tmpBarRange , null, recall_column, recall_tick);
				Page.volta2EndMarker = me2E;

   		}
   		// Tempo and highlight flags are restored only when hasChanged is true. Markers are
   		// restored either way.
   		if(hasChanged) {
   		beginIndex = recall_value.indexOf("X");
   		if(beginIndex >= 0){
   			slotIndex = beginIndex + 1;
   			// The tempo value is exactly three characters. For example, "X120" gives "120", which
   			// is passed to changeTempo as a string.
   			beginIndex = beginIndex + 4;
  			String tapValue = recall_value.substring(slotIndex, beginIndex);
  			cuePending = true;
  			changeTempo(null,tapValue);
 		}
   		// one T/F flag per event, events with program 1 or 5 have none
   		beginIndex = recall_value.indexOf("Y");
   		if(beginIndex >= 0){
   			slotIndex = beginIndex + 1;
   			// Everything after "Y" up to the end of the string is read as flags, so the Y section
   			// has to come last.
   			String subValue = recall_value.substring(slotIndex);
   			int j = 0;	//offset into subValue
   			for(int idx=0;idx<events.size();idx++){
   				JumpMarker jm = (JumpMarker)events.get(idx);
   				if(jm.program == 1 || jm.program == 5) continue;
   				// This reads one character per counted event. Any character other than "F",
   				// including a blank, sets highlight to true. The string needs at least as many
   				// characters as there are events whose program is not 1 or 5.
   				String aChunk = subValue.substring(j,j+1).trim();
   				if(aChunk.equals("F")){
   					jm.highlight = false;
   				}
   				else {
   					jm.highlight = true;
   				}
   				j++;
   			}
   		}
        return;
  		}
  		}
  		return;
	}
	/**
	 * Back-press dialog shown when per-file settings exist. The layout and text match
	 * showAskSaveBeforeExitDialog, but the listeners differ.
	 */
	protected void showSaveSettingsExitDialog() {
	    AlertDialog.Builder dialogButton = new AlertDialog.Builder(PlayMidi.this);
	    final String str_ok, str_ng;
	    if(Locale.getDefault().getLanguage().equals("ko")) {
	    	dialogButton.setTitle("닫기전 사용자 설정 저장");
	    str_ok = "저장후 닫기";
	    str_ng = "저장않고 닫기";
	    }
	    else{
	    	dialogButton.setTitle("Save Settings per file");
	    str_ok = "Save & Exit";
	    str_ng = "Exit Without Save";
	    }
	    final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    final View layout = inflater.inflate(R.layout.file_save, (ViewGroup)findViewById(R.id.fileSave));
	    dialogButton.setView(layout);
	    TextView loggerText = (TextView)layout.findViewById(R.id.fileSaveText);
	    TextView loggerPath = (TextView)layout.findViewById(R.id.fileSavePath);
	    if(Locale.getDefault().getLanguage().equals("ko")) 
	    loggerPath.setText("수정본 저장후 다음에 열때 \n원본/수정본을 선택할수 있습니다.");
	    else
	    loggerPath.setText("After save, You can select\noriginal/configured when open again");
	    
	    final String dialogContent;
	    if(Locale.getDefault().getLanguage().equals("ko")) 
	    	{
	    	dialogContent = "백 버튼이 눌려 닫는중..\n변경내용이 있습니다.\n저장후 닫거나 저장않고 닫거나\n닫지 않으려면 백 버튼을 다시 누르세요";  
			}
		else {
		dialogContent = "You pressed back button\nAnd about to exit\nBut exists Settings per file.\n\nOptions are Save-and-Exit,\nExit-without-save OR\nCancel this dialog By\nTouching Back button again";
			}
		loggerText.setText(dialogContent);
	    dialogButton.setPositiveButton(str_ok, new SaveSettingsExitListener(this));
	    dialogButton.setNegativeButton(str_ng, new ExitWithoutSettingsListener(this));
	    currentDialog = dialogButton.create();
	    // getButton only returns the button after show(). Replacing its OnClickListener means
	    // clickListenerGr handles the tap instead of SaveSettingsExitListener, and the dialog is
	    // not dismissed automatically.
	    currentDialog.show();
	   ((AlertDialog) currentDialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(clickListenerGr);
	}

	/**
	 * Back-press dialog shown when the score has been modified.
	 */
	protected void showAskSaveBeforeExitDialog() {
	    AlertDialog.Builder dialogButton = new AlertDialog.Builder(PlayMidi.this);
	    final String str_ok, str_ng;
	    if(Locale.getDefault().getLanguage().equals("ko")) {
	    	dialogButton.setTitle("닫기전 저장 확인");
	    str_ok = "저장후 닫기";
	    str_ng = "저장않고 닫기";
	    }
	    else{
	    	dialogButton.setTitle("Ask Save before exit");
	    str_ok = "Save & Exit";
	    str_ng = "Exit Without Save";
	    }
	    final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    final View layout = inflater.inflate(R.layout.file_save, (ViewGroup)findViewById(R.id.fileSave));
	    dialogButton.setView(layout);
	    TextView loggerText = (TextView)layout.findViewById(R.id.fileSaveText);
	    TextView loggerPath = (TextView)layout.findViewById(R.id.fileSavePath);
	    if(Locale.getDefault().getLanguage().equals("ko")) 
	    loggerPath.setText("수정본 저장후 다음에 열때 \n원본/수정본을 선택할수 있습니다.");
	    else
	    loggerPath.setText("After save, You can select\noriginal/modified when open again");
	    
	    final String dialogContent;
	    if(Locale.getDefault().getLanguage().equals("ko")) 
	    	{
	    	dialogContent = "백 버튼이 눌려 닫는중..\n변경내용이 있습니다.\n저장후 닫거나 저장않고 닫거나\n닫지 않으려면 백 버튼을 다시 누르세요";  
			}
		else {
		dialogContent = "You pressed back button\nAnd about to exit\nBut exists modified.\n\nOptions are Save-and-Exit,\nExit-without-save OR\nCancel this dialog By\nTouching Back button again";
			}
		loggerText.setText(dialogContent);
	    dialogButton.setPositiveButton(str_ok, new SaveModifiedExitListener(this));
	    dialogButton.setNegativeButton(str_ng, new ExitWithoutSavingListener(this));
	    currentDialog = dialogButton.create();
	    // As above, clickListenerGr takes over the positive button, so SaveModifiedExitListener is
	    // not reached through that button.
	    currentDialog.show();
	   ((AlertDialog) currentDialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(clickListenerGr);
	}
/**
 * Save-only dialog. The negative button cancels instead of exiting.
 */
protected void showSaveModifiedDialog() {
		        AlertDialog.Builder dialogButton = new AlertDialog.Builder(PlayMidi.this);
		        final String actionOk, actionNg;
		        if(Locale.getDefault().getLanguage().equals("ko")) {
		        	dialogButton.setTitle("수정본 저장");
		        actionOk = "저장";
		        actionNg = "취소";
		        }
		        else{
		        	dialogButton.setTitle("Save Modified");
		        actionOk = "Save";
		        actionNg = "Cancel";
		        }
		        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        final View layout = inflater.inflate(R.layout.file_save, (ViewGroup)findViewById(R.id.fileSave));
		        dialogButton.setView(layout);
		        TextView loggerText = (TextView)layout.findViewById(R.id.fileSaveText);
		        TextView loggerPath = (TextView)layout.findViewById(R.id.fileSavePath);
		        if(Locale.getDefault().getLanguage().equals("ko")) 
	            loggerText.setText("수정본으로 저장합니다.");
		       else
		            loggerText.setText("Save modified.");
		        if(Locale.getDefault().getLanguage().equals("ko")) 
		 	    loggerPath.setText("수정본 저장후 다음에 열때 원본/수정본을 선택할수 있습니다.");
		 	    else
		 	    loggerPath.setText("After save, You can select\noriginal/modified when open again");
		        dialogButton.setPositiveButton(actionOk, new SaveModifiedListener(this));
		        dialogButton.setNegativeButton(actionNg, new CancelSaveModifiedListener(this));
		        currentDialog = dialogButton.create();
		        // clickListenerGs replaces the positive button's handler, so SaveModifiedListener
		        // is bypassed and the dialog stays open unless that listener closes it.
		        currentDialog.show();
		    ((AlertDialog) currentDialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(clickListenerGs);
		        }
	
   /**
    * Lists .sf2 files in soundfontdir on external storage for slot 0. Does nothing while
    * applyOnClose is false.
    */
   public  void OpenFontClicked(View view)  {
	   if (!applyOnClose) return;
	   String dialogTitle;
	   if(Locale.getDefault().getLanguage().equals("ko")) 
		   dialogTitle = "Choose a soundfont to use";
	   else
		   dialogTitle = "Choose a soundfont to use";
	// read directory and build a list of files for the dialog
	    File soundfontDir = new File(Environment.getExternalStorageDirectory().toString() + "/soundfontdir");
       // listFiles returns null when the directory is missing or unreadable, so an empty array is
       // used and the dialog shows no items.
       File[] files = soundfontDir.listFiles();
       if (files == null) files = new File[0];
        ArrayList<String> fileNames = new ArrayList<String>();
        for (int i=0; i < files.length; i++) {
            File f = files[i];
            // The match is case-sensitive and checks only the ending, so "x.SF2" is skipped.
            if (f.getName().endsWith("sf2")) {
                fileNames.add(f.getName());
            }
        }
        // convert list to array
        optionNames = new String[fileNames.size()];
        // optionNames is rebuilt on every call, and its order is the order of the dialog items.
        for (int i=0; i < fileNames.size(); i++) {
            optionNames[i] = (String) fileNames.get(i);
        }
 // display the files in a dialog
    new AlertDialog.Builder(this).setTitle(dialogTitle).setItems(optionNames,new SoundFontSlot0Listener(PlayMidi.this))
    		.show();
    }

/**
 * Same as OpenFontClicked, except the choice goes to SoundFontSlot1Listener. Both methods share
 * optionNames.
 */
public  void OpenFontClicked1(View view)  {
	   if (!applyOnClose) return;
	   String dialogTitle;
	   if(Locale.getDefault().getLanguage().equals("ko")) 
		   dialogTitle = "Choose a soundfont to use";
	   else
		   dialogTitle = "Choose a soundfont to use";
	// read directory and build a list of files for the dialog
	    File soundfontDir = new File(Environment.getExternalStorageDirectory().toString() + "/soundfontdir");
       File[] files = soundfontDir.listFiles();
       if (files == null) files = new File[0];
        ArrayList<String> fileNames = new ArrayList<String>();
        for (int i=0; i < files.length; i++) {
            File f = files[i];
            if (f.getName().endsWith("sf2")) {
                fileNames.add(f.getName());
            }
        }
        // convert list to array
        optionNames = new String[fileNames.size()];
        for (int i=0; i < fileNames.size(); i++) {
            optionNames[i] = (String) fileNames.get(i);
        }

    new AlertDialog.Builder(this).setTitle(dialogTitle).setItems(optionNames,new SoundFontSlot1Listener(PlayMidi.this))
    		.show();
    }  
    /**
     * midiFilePath must be non-null. Paths ending in "mid" (any case) get the original-file
     * wording with the checkbox hidden. Any other path gets the modified-file wording with the
     * checkbox shown.
     */
    protected void showDeleteFileDialog(){
       AlertDialog.Builder dialogButton = new AlertDialog.Builder(appContext);

       final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       final View layout = inflater.inflate(R.layout.ask_delete, (ViewGroup)findViewById(R.id.fileDelete));
       dialogButton.setView(layout);
       TextView loggerText = (TextView)layout.findViewById(R.id.fileDeleteText);
       checkT = (CheckBox)layout.findViewById(R.id.deleteOriginalToo);
       final String dialogContent, actionOk, actionNg;
       if(Locale.getDefault().getLanguage().equals("ko"))
       	{
       actionOk = "삭제";
       actionNg = "취소";
       	// The regex is case-insensitive and requires at least one character before "mid", so
       	// "Song.MID" matches.
       	if (midiFilePath.matches("(?i:.*.mid)")) {
        	dialogButton.setTitle("원본 퍼알 삭제");
        	dialogContent = "정말 삭제하시겠습니까 ?\n\n수정본도 함께 삭제됩니다.\n"+
        						"수정본만 삭제하려면 수정본을 열어 삭제하십시요.";   
        	checkT.setVisibility(View.INVISIBLE);
        } else {
        	dialogButton.setTitle("수정본 퍼알 삭제");
        	dialogContent = "정말 삭제하시겠습니까 ?\n\n"+ "원본도 함께 삭제하려면 아래에 체크하세요.";
        	checkT.setVisibility(View.VISIBLE);
        	}
       	}
		else {
       actionOk = "Delete";
       actionNg = "CANCEL";
       	if (midiFilePath.matches("(?i:.*.mid)")) {
        	dialogButton.setTitle("Delete Original");
        	dialogContent = "Are you sure Deleting file ?\n\nModified version will be deleted together\n"+		
        					"If you want to delete only modified,\nthen open modified and delete.";
        	checkT.setVisibility(View.INVISIBLE);
        } else {
        	dialogButton.setTitle("Delete Modified");
        	dialogContent = "Are you sure Deleting file ?\n\n"+"If want to delete Original together\nthen check below";
        	checkT.setVisibility(View.VISIBLE);
        	}
		}
       loggerText.setText(dialogContent);
       dialogButton.setPositiveButton(actionOk, new DeleteFileListener(this));
       dialogButton.setNegativeButton(actionNg, new CancelDeleteListener(this));

       dialogButton.show();
		
	}
    protected void emailScorePage() 
    {
    	String subject;
    	String chooseTitle;
    	if(Locale.getDefault().getLanguage().equals("ko")) 
        	{
    		// currentPage is zero-based, so page index 0 appears as "Page-1" in the subject.
    		subject = "미디플레이어-" + getFileBaseName() + "-페이지-"+(scoreView.currentPage+1);
    		chooseTitle = "악보 메일로 보내기";
        	}
    	else
    	{
    		subject = "MidiPlayer-" + getFileBaseName() + "-Page-"+(scoreView.currentPage+1);
        	chooseTitle =  "Email a score page";
    	}
    	// The exported image is shared as a file Uri through ACTION_SEND, and the user picks the
    	// target app in a chooser.
    	File file = scoreView.exportCurrentPage();
		Uri urlFile = Uri.fromFile(file);
		   Intent shareIntent = new Intent(Intent.ACTION_SEND); 
		   shareIntent.setType("image/*");
		   shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		   shareIntent.putExtra(Intent.EXTRA_STREAM, urlFile);  
		   startActivity(Intent.createChooser(shareIntent,chooseTitle));
		    
	}
    
    protected void showMenuDialog() {
	  	AlertDialog.Builder dialogButton = new AlertDialog.Builder(this);
	  	if(Locale.getDefault().getLanguage().equals("ko")) 
        dialogButton.setTitle("메뉴");
        else
        dialogButton.setTitle("Menu");
	  	// listExternal decides both the item array and which listener receives the choice.
	  	if(MspMain.listExternal)
	     dialogButton.setItems(R.array.run_menu_external, new MainMenuDialogListener(PlayMidi.this));
	  	else
	  	 dialogButton.setItems(R.array.run_menu, new OptionsMenuDialogListener(PlayMidi.this));
	    dialogButton.setNegativeButton("Cancel", new CancelMenuListener(this));
	    dialogButton.show();
   	}
    /**
     * Shows the scrolling usage hint unless removeBanner is set, and resets bandBQ to 3.
     */
    protected void showHintText() {
    	if(removeBanner)
    		return; 
    	 if(Locale.getDefault().getLanguage().equals("ko")) 
    	  statusText.setText("조표부근을 두번 두드려 트랙을 색상으로 강조합니다.  악보크기 변경은 도구메뉴를 보세요. 현재 속도 또는 퍼센트 를 눌러 템포변경을 합니다.");
            else
          statusText.setText("Highligt Track with Color by Double-Tap around Clef area. Change score size easily (see tool button) also Change tempo by touching tempo value or percent");
	     // Selecting the TextView is what starts a marquee scroll when the view is set to
	     // ellipsize as a marquee.
	     statusText.setSelected(true);
	    bandBQ = 3;
    }
    /**
     * The inverse of disableToolbar. Both methods must cover the same set of controls, or one
     * control stays stuck.
     */
    protected void enableToolbar() {
    	bpmImage.setEnabled(true);
    	bpmView.setEnabled(true);
    	headerLabel.setEnabled(true);
    	footerLabel.setEnabled(true);
    	closeButton.setEnabled(true);
    	// Alpha 0 makes the grey filter invisible, which clears the dimming that disableToolbar
    	// applied.
    	iconButtonK.setColorFilter(Color.argb(0, 155, 155, 155));
        iconButtonK.setEnabled(true);
    	iconButtonL.setColorFilter(Color.argb(0, 155, 155, 155));
        iconButtonL.setEnabled(true);
        iconButtonN.setColorFilter(Color.argb(0, 155, 155, 155));
        iconButtonN.setEnabled(true);
        iconButtonM.setColorFilter(Color.argb(0, 155, 155, 155));
        iconButtonM.setEnabled(true);	
    }
    protected void disableToolbar() {
    	bpmImage.setEnabled(false);
    	bpmView.setEnabled(false);
    	headerLabel.setEnabled(false);
    	footerLabel.setEnabled(false);
    	closeButton.setEnabled(false);
    	// Alpha 200 lays most of a grey tint over the icon to show it is disabled.
    	iconButtonK.setColorFilter(Color.argb(200, 155, 155, 155));
        iconButtonK.setEnabled(false);
    	iconButtonL.setColorFilter(Color.argb(200, 155, 155, 155));
        iconButtonL.setEnabled(false);
        iconButtonN.setColorFilter(Color.argb(200, 155, 155, 155));
        iconButtonN.setEnabled(false);
        iconButtonM.setColorFilter(Color.argb(200, 155, 155, 155));
        iconButtonM.setEnabled(false);	
    }
}
