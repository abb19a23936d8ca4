/*
 * Steps the note size down by 2 when the spinner position allows, then saves it as note_size and
 * restarts the score.
 */
package com.dranolix.midiplayertrial;

import android.content.SharedPreferences;
import android.view.View;

/** 음표크기 감소 버튼 */
class NoteSizeDecreaseClickListener implements View.OnClickListener {
    final PlayMidi midi;

    NoteSizeDecreaseClickListener(PlayMidi player) {
        this.midi = player;
    }

    @Override
    public void onClick(View v) {
        v.setEnabled(false);
        if (!PlayMidi.isChecked) {
            PlayMidi.isChecked = true;

            int itemIdx = 1;

            int beginSize = 6;
            int valueSize = 2;
            // Spinner positions map to sizes 6 + 2 × position. At position 3 (size 12) the check
            // passes and the spinner moves to (12 - 6 - 2) / 2 = 2, which is size 10. At position
            // 0 (size 6) nothing changes.
            int nsize = beginSize + (midi.bankSpinner.getSelectedItemPosition() * valueSize);

            if (nsize >= 8) {
                midi.bankSpinner.setSelection((nsize - beginSize - valueSize) / valueSize);
                StaffRow.noteSize -= valueSize;

                SharedPreferences.Editor editor = midi.prefs.edit();
                String notesizeStr = Integer.toString(StaffRow.noteSize);
                editor.putString("note_size", notesizeStr);
                editor.commit();

                midi.scoreView.trackIndex = itemIdx;
                midi.restartScore();
            }
        } else {
            // If isChecked was already set on entry, the click only clears it.
            PlayMidi.isChecked = false;
        }
        v.setEnabled(true);//비활성 시켜논것 풀어줌
    }
}
