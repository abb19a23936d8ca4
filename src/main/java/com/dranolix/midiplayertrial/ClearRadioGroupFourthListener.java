/*
 * Click handler that unchecks the five RadioButtons captured at construction, calling
 * setChecked(false) on each in turn on every click. The result is the same whatever was checked
 * before, and a null button fails only when onClick runs, not when the listener is built.
 */
package com.dranolix.midiplayertrial;

import android.view.View;
import android.widget.RadioButton;

class ClearRadioGroupFourthListener implements View.OnClickListener{

	final PlayMidi midi;
	private final RadioButton firstButton;
	private final RadioButton secondButton;
	private final RadioButton thirdButton;
	private final RadioButton fourthButton;
	private final RadioButton fifthButton;
	
	ClearRadioGroupFourthListener(PlayMidi playMidi, RadioButton r1, RadioButton r2, RadioButton r3, RadioButton r4, RadioButton r5)
	{
		midi = playMidi;
		firstButton = r1;
		secondButton = r2;
		thirdButton = r3;
		fourthButton = r4;
		fifthButton = r5;
	}

	@Override
	public void onClick(View view) {
		firstButton.setChecked(false);
        secondButton.setChecked(false);
        thirdButton.setChecked(false);
        fourthButton.setChecked(false);
        fifthButton.setChecked(false);
	}
	
	
}
