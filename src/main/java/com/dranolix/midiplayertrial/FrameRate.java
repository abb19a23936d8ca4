/*
 * Maps the four timecode frame-rate codes 0 to 3 to constants and back; value is the code
 * TimecodeFrame packs into the top bits of its hour byte.
 */
package com.dranolix.midiplayertrial;

public enum FrameRate {

    FRAME_RATE_24(0),
    FRAME_RATE_25(1),
    FRAME_RATE_30_DROP(2),
    FRAME_RATE_30(3);
    public final int value;

    private FrameRate(int value) {
        this.value = value;
    }

    public static FrameRate fromValue(int value) {
        FrameRate frameRate = null;
        switch (value) {
            case 0:
                frameRate = FRAME_RATE_24;
                break;
            case 1:
                frameRate = FRAME_RATE_25;
                break;
            case 2:
                frameRate = FRAME_RATE_30_DROP;
                break;
            case 3:
                frameRate = FRAME_RATE_30;
                break;
        }
        return frameRate;
    }
}
