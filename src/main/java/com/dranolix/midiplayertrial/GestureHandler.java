package com.dranolix.midiplayertrial;

/**
 * The Score's gesture callback. It holds the view only: touches on the score are handled by
 * PlayMidi.onTouch, and no member of the callback is called.
 */
class GestureHandler implements com.common.input.gesture.listener.GestureCallback {

    final Score score;

    GestureHandler(Score score) {
        this.score = score;
    }
}
