/*
 * Shows a short toast with the current repeat number and the total repeat count, in Korean when
 * the default language is Korean and in English otherwise. It then advances the static
 * Score.repeatIndex.
 */
package com.dranolix.midiplayertrial;

import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

class RepeatToastRunnable implements Runnable {

    final Score score;

    RepeatToastRunnable(Score score) {
        this.score = score;
    }

    @Override
    public void run() {

        String str = "";
        if (Locale.getDefault().getLanguage().equals("ko")) {
            str = "반복 " + Score.repeatIndex + "회/" + PlayMidi.repeatCount + "회중";
        }
        else {
            str = "Repeat " + Score.repeatIndex + "/" + PlayMidi.repeatCount;
        }
        Toast toast = Toast.makeText(this.score.hostActivity, str, Toast.LENGTH_SHORT);
        ((TextView) ((LinearLayout) toast.getView()).getChildAt(0)).setTextSize(20);
        toast.show();
        // The increment comes after the toast; with repeatIndex 1 and repeatCount 3 the toast
        // reads "Repeat 1/3", and repeatIndex becomes 2.
        Score.repeatIndex++;
    }
}
