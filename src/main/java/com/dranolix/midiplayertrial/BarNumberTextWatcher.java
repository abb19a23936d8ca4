/*
 * Keeps the staff-number field in step with the bar-number field. Each edit of the focused bar
 * field is read as a 1-based bar, and that bar's Page is looked up in midi.bars. The instanceId of
 * the segment found for the Page's lineIndex is then written to indexField. Out-of-range entries
 * are replaced by the last bar number.
 */
package com.dranolix.midiplayertrial;

import android.text.Editable;
import android.text.TextWatcher;

/** 마디번호 입력란이 바뀌면 Staff번호 입력란도 갱신 */
class BarNumberTextWatcher implements TextWatcher {
    final PlayMidi midi;

    BarNumberTextWatcher(PlayMidi player) {
        this.midi = player;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // nothing to do
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // nothing to do
    }

    @Override
    public void afterTextChanged(Editable s) {

        // Reacts only while the bar field has focus, so the indexField update below does not come
        // back through here.
        if (midi.numberField.isFocused()) {
            int p1, p2;
            String editGoto = s.toString().trim();
            if (!editGoto.equals("")) {
                try {
                    p1 = Integer.parseInt(editGoto);
                } catch (NumberFormatException e) {
                    p1 = Integer.MAX_VALUE; // more digits than an int holds
                }
                // Valid bars are 1..bars.size(). With 12 bars, typing 20 (or an unparsable number)
                // rewrites the field to 12. The field is still focused, so that setText comes back
                // through this method and then fills indexField for bar 12.
                if (p1 <= midi.bars.size() && p1 > 0) {
                    Page page = (Page) midi.bars.get(p1 - 1);
                    p2 = midi.findSegment(page.lineIndex).instanceId;
                    String rtext = String.format("%d", p2);
                    midi.indexField.setText(rtext);
                } else {
                    String rtext = String.format("%d", midi.bars.size());
                    midi.numberField.setText(rtext);
                }
            } else {
                // An empty field is treated as bar 1.
                p1 = Integer.parseInt("1");
                if (p1 <= midi.bars.size()) {
                    Page page = (Page) midi.bars.get(p1 - 1);
                    p2 = midi.findSegment(page.lineIndex).instanceId;
                    String rtext = String.format("%d", p2);
                    midi.indexField.setText(rtext);
                } else {
                    String rtext = String.format("%d", midi.bars.size());
                    midi.numberField.setText(rtext);
                }
            }
        }
    }
}
