/*
 * Click handler that clears a set of five RadioButtons by unchecking each one, leaving none
 * selected. The buttons are bound once in the constructor, so every click acts on the same five
 * views.
 */
package com.dranolix.midiplayertrial;

import android.view.View;
import android.widget.RadioButton;

class ClearRadioGroupListener implements View.OnClickListener {

    final PlayMidi midi;
    private final RadioButton firstButton;
    private final RadioButton secondButton;
    private final RadioButton thirdButton;
    private final RadioButton fourthButton;
    private final RadioButton fifthButton;

    ClearRadioGroupListener(PlayMidi playMidi, RadioButton firstButton, RadioButton secondButton, RadioButton thirdButton, RadioButton fourthButton, RadioButton fifthButton) {
        midi = playMidi;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.fourthButton = fourthButton;
        this.fifthButton = fifthButton;
    }

    @Override
    public void onClick (View v) {
	        // Each button is unchecked on its own, so the outcome is the same no matter which one
	        // was checked; a null button would throw a NullPointerException here.
	        firstButton.setChecked(false);
	        secondButton.setChecked(false);
	        thirdButton.setChecked(false);
	        fourthButton.setChecked(false);
            fifthButton.setChecked(false);
	   }
}
