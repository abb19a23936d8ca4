/*
 * Holds a clef's sign, line and octave. From the sign it derives clefIndex (G 0, F 1, C 2), and
 * lineOffset, the distance from the line the code takes as standard (G 2, F 4, C 3).
 */
package com.dranolix.midiplayertrial;

public class Clef {

    int clefIndex = 0;
    String clefSign = "";
    int line = 0;
    int lineOffset = 0;
    int staffOffset = 0;
    int octave;

    public Clef(int octave, String clefSign, int line) {
        this.octave = octave;
        this.clefSign = clefSign;
        this.line = line;
        if (clefSign.equals("G")) {
            clefIndex = 0;
            if (line != 2) {
                lineOffset = line - 2;
            }
        } else if (clefSign.equals("F")) {
            clefIndex = 1;
            if (line != 4) {
                lineOffset = line - 4;
            }
        } else if (clefSign.equals("C")) {
            clefIndex = 2;
            if (line != 3) {
                lineOffset = line - 3;
            }
        }

    }
}
