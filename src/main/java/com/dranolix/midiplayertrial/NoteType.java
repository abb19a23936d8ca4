/*
 * Six note-value choices, each built with an integer code from 0 to 5.
 */
package com.dranolix.midiplayertrial;

public enum NoteType {
    AUTO(0), EIGHTH(1), DOTEIGHTH(2), QUARTER(3), DOTQUARTER(4), HALF(5);

    private int value;

    // ----------

    private NoteType(int value) {
        this.value = value;
    }

}
