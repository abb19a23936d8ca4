/*
 * Array adapter that fills each row with two text views: the entry's name and a stored prefix. In
 * external mode, .mid, .xml and .mxl entries turn magenta when the app's private storage holds a
 * file named after the entry, with an "xml" lead in XML mode; other entries stay black with no
 * prefix. In internal mode the same storage test sets the colour, and names starting with "mz-"
 * get a purchase notice unless their numbered flag in optionFlags is set. Rows rely on items,
 * paths and fullNames sharing positions.
 */
package com.dranolix.midiplayertrial;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

class MidiFileListAdapter extends ArrayAdapter {
	
	final MspMain activity;
	
	private Context context;
	private int resourceId;
	/**
	 * This is the same list passed to the superclass, read here directly by position.
	 */
	private List items;
	
	public MidiFileListAdapter(MspMain a, Context context, int resourceId, List objects) {
		super(context, resourceId, objects);
		this.activity = a;
		this.context = context;
		this.resourceId = resourceId;
		this.items = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	LayoutInflater mInflater;
    	String name;
    	String baseName;
    	int mzNum;
    	
    	// A new row is inflated only when no recycled view is given, so every branch below sets
    	// both texts; otherwise a reused row would show stale text.
    	if (convertView == null) {
    		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		convertView = mInflater.inflate(resourceId, null);
    	}
    	
    	TextView rowtext = (TextView)convertView.findViewById(R.id.rowtext);
    	TextView rowpref = (TextView)convertView.findViewById(R.id.rowpref);
    	
    	if (activity.listExternal) {	
    		// Matching ignores case.
    		if (((String) items.get(position)).matches("(?i:.*\\.mid)") || ((String) items.get(position)).matches("(?i:.*\\.xml)") 
    				|| ((String) items.get(position)).matches("(?i:.*\\.mxl)")) {
    			
    			// Drops the last four characters, the dot and extension: "Song.MID" becomes
    			// "Song", which is then checked in app storage with getFileStreamPath.
    			name = ((String) items.get(position)).substring(0, ((String) items.get(position)).length() - 4);
    			if (activity.xmlMode) {
        			// In XML mode the stored file name gets an "xml" lead, so "Song.mxl" checks
        			// "xmlSong".
        			if (activity.appContext.getFileStreamPath("xml" + name).exists()) {
        				rowtext.setTextColor(0xFFFF00FF);
        				rowtext.setText((String) items.get(position));
        			}
        			else {
        				rowtext.setTextColor(Color.BLACK);
        				rowtext.setText((String) items.get(position));
        			}
    			}
    			else {
        			if (activity.appContext.getFileStreamPath(name).exists()) {
        				rowtext.setTextColor(0xFFFF00FF);
        				rowtext.setText((String) items.get(position));
        			}
        			else {
        				rowtext.setTextColor(Color.BLACK);
        				rowtext.setText((String) items.get(position));
        			}
    			}
				rowpref.setTextColor(0xFFFF0000);
				// The prefix comes from paths at the same position, so paths must stay
				// aligned with items.
				baseName = activity.baseNameOf((String)activity.paths.get(position));
				// Spaces and hyphens become underscores before the prefix lookup, so "My-Song 1"
				// becomes "My_Song_1".
				baseName = baseName.replaceAll("[ -]", "_");
    			rowpref.setText(activity.getStoredPrefix(baseName));
    		}
    		else {
    			// Entries with any other extension are shown black with an empty prefix.
    			rowtext.setTextColor(Color.BLACK);
    			rowtext.setText((String) items.get(position));
    			rowpref.setText("");
    		}
    	}
    	else {
    		// The internal list reads base names from fullNames by position, which must match
    		// items.
    		baseName = activity.baseNameOf((String)activity.fullNames.get(position));
    		rowpref.setText(activity.getStoredPrefix(baseName));
    		
			// This uses the same storage test as the external branch, but builds the name from
			// fullNames instead of the item text.
			if (activity.xmlMode) {
				name = "xml" + baseName;
			}
			else {
				name = baseName;
			}

			if (activity.appContext.getFileStreamPath(name).exists()) {
				rowtext.setTextColor(0xFFFF00FF);
				if (((String) items.get(position)).startsWith("mz-")) {
					// The three characters after "mz-" are parsed as the flag index, so "mz-012
					// Title" reads 12. A shorter name or non-digits there throw, as does an index
					// past the end of optionFlags.
					mzNum = Integer.parseInt(((String) items.get(position)).substring(3, 6));
					if (activity.optionFlags[mzNum]) {
						rowtext.setText((String) items.get(position));
					}
					else {
						// The suffix depends only on the device language: Korean gets the Korean
						// text and every other language gets the English one.
						if (Locale.getDefault().getLanguage().equals("ko")) {
							rowtext.setText((String) items.get(position) + " - 구매 가능");
						}
						else {
							rowtext.setText((String) items.get(position) + " - Unpurchased");
						}
					}
				}
				else {
					rowtext.setText((String) items.get(position));
				}
			}
			else {
				// This repeats the mz- handling of the magenta branch; only the colour differs.
				rowtext.setTextColor(Color.BLACK);
				if (((String) items.get(position)).startsWith("mz-")) {
					mzNum = Integer.parseInt(((String) items.get(position)).substring(3, 6));
					if (activity.optionFlags[mzNum]) {
						rowtext.setText((String) items.get(position));
					}
					else {
						if (Locale.getDefault().getLanguage().equals("ko")) {
							rowtext.setText((String) items.get(position) + " - 구매 가능");
						}
						else {
							rowtext.setText((String) items.get(position) + " - Unpurchased");
						}
					}
				}
				else {
					rowtext.setText((String) items.get(position));
				}
			}
        }

	return convertView;
	}
}
