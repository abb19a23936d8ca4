/*
 * Screen that shows a file's name and destination folder before it is saved, taking the file
 * either from the data URI of an http-scheme intent or from a path string extra. Both paths take
 * the text after the last slash, URL-decode it into decodedFilename, place it in the editable
 * filename field and pick a folder label from its extension. The start and cancel buttons are
 * handed to DownloadClickListener and DownloadCancelListener with this activity, so the fields set
 * here are the state they share. The other lifecycle overrides only log when debugLog is on, apart
 * from onDestroy, which also dismisses any open progress dialog.
 */
package com.dranolix.midiplayertrial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

public class DownloadFile extends Activity {

	ProgressDialog progressDialog;
	Uri fileUri;
	String downloadPath;
	String filePath;
	Context context;
	TextView messageView;
	EditText filenameEdit;
	ProgressBar progressBar;
	private boolean debugLog = false;
	String processingMessage = "";
	String decodedFilename = "";
	String filenamePrompt = "";
	
	/**
	 * Returns everything after the last '/', e.g. "/files/song%20a.mid" gives "song%20a.mid"; with
	 * no slash, lastIndexOf gives -1, so the whole path is returned. filePath must already be set.
	 */
	private String getFileName() {
		int slashIndex = this.filePath.lastIndexOf("/");
		String filename = this.filePath.substring(slashIndex + 1, filePath.length());
		return filename;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		if (debugLog) System.out.println("Download File Created..");
		
		setContentView(R.layout.activity_download_file);
		
		messageView = (TextView) findViewById(R.id.download_message);
		TextView pathView = (TextView) findViewById(R.id.download_path);
		TextView filenameView = (TextView) findViewById(R.id.download_filename);
		
		filenameEdit = (EditText) findViewById(R.id.download_filename_edit);
		Button startButton = (Button) findViewById(R.id.download_start);
		Button cancelButton = (Button) findViewById(R.id.download_cancel);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		
		// Determinate bar running from 0 to 100.
		progressBar.setMax(100);
		progressBar.setIndeterminate(false);
		
		// A Korean default locale picks Korean prompt and processing texts; every other language
		// gets English.
		if(Locale.getDefault().getLanguage().equals("ko")) {
			filenamePrompt = "파일이름을 입력하세요";
			processingMessage = "미디 파일 처리중 ... \n\n잠시후 검은 화면이 파일크기에 비례해 오래 지속될수 있습니다.\n\n기다려 주세요";
		} else {
			filenamePrompt = "Pls. enter filename";
			processingMessage = "processing Midi File...\n\nBlack screen may stay long for big file\n\nPls. wait";
		}
		startButton.setOnClickListener(new DownloadClickListener(this));
		cancelButton.setOnClickListener(new DownloadCancelListener(this));     
		
		// load file uri from intent scheme
		Intent intent = getIntent();
		// A scheme means the file came as a URI in the intent data; no scheme means the path came
		// as a string extra.
		if (intent.getScheme() != null) {
			// contains() also matches "https".
			if (intent.getScheme().contains("http")) {
				fileUri = getIntent().getData();
				filePath = fileUri.getPath();
				try {
					if(Locale.getDefault().getLanguage().equals("ko")) {
						// In this branch a Korean locale decodes the name as EUC-KR, while every
						// other locale decodes it as UTF-8.
						decodedFilename = URLDecoder.decode(getFileName(), "EUC-KR");
					} else {
						decodedFilename = URLDecoder.decode(getFileName(), "UTF-8");
					}
					
				} catch (UnsupportedEncodingException e) {
					// On failure decodedFilename keeps its previous value, initially "", so the
					// field is filled with that.
					e.printStackTrace();
				}
				filenameEdit.setText(decodedFilename);
				// Case-insensitive extension test: ".mid" selects MidiDownload, ".xml" or ".mxl"
				// selects XmlDownload, and any other name leaves the path label unchanged.
				if (decodedFilename.matches("(?i:.*\\.mid)")) {
					pathView.setText(Environment.getExternalStorageDirectory().toString() + "/MidiDownload");
				} else if (decodedFilename.matches("(?i:.*\\.xml)") || decodedFilename.matches("(?i:.*\\.mxl)")) {
					pathView.setText(Environment.getExternalStorageDirectory().toString() + "/XmlDownload");
				}
				if(Locale.getDefault().getLanguage().equals("ko")) {
					 
				} else {
					 
				}
				
			}
		} else {
			// load file path from intent extra
			filePath = getIntent().getStringExtra("com.dranolix.midipracticeplayer.dropbox");
			// An empty extra returns early, leaving the filename field and path label unset.
			if (!filePath.equals("")) {
				fileUri = Uri.parse(filePath);
			} else {
				return;
			}
			try {
				if(Locale.getDefault().getLanguage().equals("ko")) {
					// Both locales decode extra-supplied names as UTF-8.
					decodedFilename = URLDecoder.decode(getFileName(), "UTF-8");
				} else {
					decodedFilename = URLDecoder.decode(getFileName(), "UTF-8");
				}
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			filenameEdit.setText(decodedFilename);
			if (decodedFilename.matches("(?i:.*\\.mid)")) {
				pathView.setText(Environment.getExternalStorageDirectory().toString() + "/MidiDownload");
			} else if (decodedFilename.matches("(?i:.*\\.xml)") || decodedFilename.matches("(?i:.*\\.mxl)")) {
				pathView.setText(Environment.getExternalStorageDirectory().toString() + "/XmlDownload");
			}
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog still showing so it does not outlive the activity.
		if (progressDialog != null) progressDialog.dismiss();
		 
		if (debugLog) System.out.println("Download File Destoryed..");
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if (debugLog) System.out.println("Download File Paused..");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (debugLog) System.out.println("Download File Restarted..");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (debugLog) System.out.println("Download File Resumed..");
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		if (debugLog) System.out.println("Download File Started..");
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		if (debugLog) System.out.println("Download File Stopped..");
	}

}
