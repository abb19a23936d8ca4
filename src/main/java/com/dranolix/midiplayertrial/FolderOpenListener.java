/*
 * In the external list, moves up to parentDir when it is set and is a readable directory. On the
 * internal list the click does nothing.
 */
package com.dranolix.midiplayertrial;

import android.view.View;

import java.io.File;

class FolderOpenListener implements View.OnClickListener  {
	
	final MspMain activity;
	
	FolderOpenListener (MspMain a) {
		super();
		this.activity = a;
	}
	
	@Override
	public void onClick(View view) {
		
		File wdir;
		
		if (activity.listExternal) {
			if (activity.parentDir != null) {
				wdir = new File(activity.parentDir);
				if (wdir.isDirectory() && wdir.canRead() ) {
					// previousPath must be saved before browseDirectory, which presumably updates
					// currentPath.
					activity.previousPath = activity.currentPath;
					activity.browseDirectory(activity.parentDir);
				}
			}
		}
	}
}
