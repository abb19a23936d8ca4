package com.dranolix.midiplayertrial;

import android.view.View;

/**
 * Click handler that passes its MspMain activity and the code 129 through dropboxChooser.
 */
class DirectLinkListener implements View.OnClickListener {
	
	final MspMain activity;
	
	DirectLinkListener (MspMain a) {
		super();
		this.activity = a;
	}
	
	@Override
	public void onClick(View view) {
		activity.dropboxChooser.a(com.b.a.a.e.DIRECT_LINK).a(activity, 129);
	}
}
