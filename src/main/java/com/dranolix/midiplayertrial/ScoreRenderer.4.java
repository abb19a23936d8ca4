package com.dranolix.midiplayertrial;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import java.util.ArrayList;

// Draws one bar of the score: clef, time and key signature, notes, beams, ties and rests.
public class ScoreRenderer {

    /**
     * pendingIndex, entries and altEntries are shared by every renderer and indexed by track
     * number. They hand a note that runs past the end of one bar to a later renderer.
     * pendingIndex[t] holds the instanceId that should draw entries[t], or -1 when nothing is
     * waiting. altEntries[t] is the entry the note was split from. The shown code always sets and
     * clears all three together.
     */
    protected static int[] pendingIndex;
    protected static Track scoreData = null;
    /**
     * These are read from StaffRow once, when the class loads. Later changes to StaffRow values do
     * not reach them.
     */
    protected static int noteWidth = StaffRow.unit;
    protected static int labelOffset = StaffRow.lineSpacing * 2; // space taken by the time signature
    protected static int accidentalSpacing = StaffRow.unit;
    protected static int beamHeight = (int) ((double) StaffRow.lineSpacing * 3 * 0.60); // also the clef width
    protected static int barHeight = StaffRow.unit * 3;
    protected static double scale = 1;
    protected static boolean debugMode = false;
    /**
     * lastNote is the entry rebuilt for a note held over from the previous bar. It is cleared
     * again after its flag has been drawn once.
     */
    protected static SlurLayout lastNote = null;
    protected static int count = 0;
    protected static SlurLayout[] entries = null;
    protected static SlurLayout[] altEntries = null;
    protected static SlurLayout pending = null;
    protected static SlurLayout pairedEntry = null;
    protected static SlurLayout groupedEntry = null;
    protected static int pairBeamType = 0;
    protected static int bass = 0; // entries still to pass in the current triplet
    protected static int lastLevel = 0;
    protected static int lastX = 0;
    protected static int threeLineSpacing = StaffRow.lineSpacing * 3;
    protected static ArrayList leftMarks = new ArrayList<>();
    protected static ArrayList rightMarks = new ArrayList<>();

    protected int originX;
    protected int originY;
    int trackIndex;
    int chordCount = 0;
    int frameCount = 0;
    private boolean debugEnabled = false;
    int slotCount = 0;
    int[] noteIndexes = null;
    protected int instanceId = 0;
    protected int beamOffset = 0;
    protected BeatPattern highlight = null; // time signature
    protected KeySignatureEvent cursor = null; // key signature change
    protected int cursorPosition = 0;
    protected double zoom = 1.0;
    protected ArrayList beamedNotes = new ArrayList<>();
    protected double lastWidth = MidiFile.tickWidth;
    boolean dotted = false;
    protected int startTick;
    protected int endTick;

    public void drawStaff(Canvas c, int clef, int x, int y, Paint p, int trackNo, ArrayList slurs, int slurCount) {
        int lastLabelEnd = 0;
        // This is the baseline for labels under the staff. It switches between this value and this
        // value plus 2 * unit when labels would overlap.
        int ystaff = StaffRow.staffHeight + y + StaffRow.gapAbove + StaffRow.thinLine;
        // Both mark lists start empty for every bar drawn.
        clearLeftMarks();
        clearRightMarks();
        double zoomAtStart = this.zoom;
        originX = x;
        originY = y;
        int xs = 0;
        boolean tripleEighths = false;
        if (this.beamOffset > 0) {
            // clef 0 / -1 is treble, 1 / -2 is bass
            if (clef == 0 || clef == -1) {
                Bitmap trebleBitmap = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.treble25);
                // The resource is decoded on every call and scaled into a box beamHeight wide. The
                // treble box runs from one line space above y to 5 line spaces below y. The bass
                // box covers the staff height.
                c.drawBitmap(trebleBitmap, new Rect(0, 0, trebleBitmap.getWidth(), trebleBitmap.getHeight()),
                        new Rect(x, y - StaffRow.lineSpacing, beamHeight + x, (StaffRow.lineSpacing * 5) + y), p);
            }
            if (clef == 1 || clef == -2) {
                Bitmap bassBitmap = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.bass251);
                c.drawBitmap(bassBitmap, new Rect(0, 0, bassBitmap.getWidth(), bassBitmap.getHeight()),
                        new Rect(x, y, beamHeight + x, StaffRow.staffHeight + y), p);
            }
            // The header width grows by the clef only for bars with beamOffset > 0, which are the
            // only bars that draw a clef.
            xs = xs + beamHeight;
        }
        // time signature: the two numbers after the clef
        if (this.highlight != null) {
            Paint.Style style = p.getStyle();
            p.setStyle(Paint.Style.FILL);
            float size = p.getTextSize();
            p.setTextSize((int) (StaffRow.lineSpacing * 2.5));

            Rect rect2a0 = new Rect();
            // Both numbers are centred on the wider one's width. For example, in 12 over 8, "8" is
            // shifted right by half the width difference between "12" and "8".
            int max = highlight.upperBeats() > highlight.lowerBeats() ? highlight.upperBeats() : highlight.lowerBeats();
            String clefNum1 = Integer.toString(max);
            p.getTextBounds(clefNum1, 0, clefNum1.length(), rect2a0);

            Rect bounds = new Rect();
            String clefNum2 = Integer.toString(highlight.upperBeats());
            p.getTextBounds(clefNum2, 0, clefNum2.length(), bounds);
            // The upper number's baseline is half the staff height below y. The lower number's
            // baseline is at the staff's bottom.
            c.drawText(clefNum2, x + xs + 2 + (int) Math.round((rect2a0.width() - bounds.width()) / 2.0), (StaffRow.staffHeight / 2) + y, p);
            clefNum2 = Integer.toString(highlight.lowerBeats());
            Rect bounds2 = new Rect();
            p.getTextBounds(clefNum2, 0, clefNum2.length(), bounds2);
            c.drawText(clefNum2, (int) Math.round((rect2a0.width() - bounds2.width()) / 2.0) + (x + xs + 2), (StaffRow.staffHeight) + y, p);
            p.setTextSize(size);
            p.setStyle(style);
            xs = xs + labelOffset;
        }

        // key signature (transposed if necessary)
        Track track = PlayMidi.midiFile.findTrackByNumber(trackNo);
        int origKey = track.keyShift;
        KeySignatureEvent keySigEvent = KeySignatureEvent.parseStatus(this.startTick);
        int newOrigKey = keySigEvent.transpose(origKey);
        int nSharps = 0;
        if (keySigEvent != null) nSharps = Math.abs(newOrigKey);
        int newCursorKey = 0;
        if (this.cursor != null) newCursorKey = this.cursor.transpose(origKey);

        // A key change on this bar, held in cursor, overrides the bar's own key.
        int totalKeyNum = (this.cursor != null) ? newCursorKey : newOrigKey;
        int keyYOffset = 0;

        // The key signature is drawn when this bar changes key, or when it starts with a clef and
        // the key has accidentals.
        if ((this.cursor != null) || ((this.beamOffset > 0) && (nSharps > 0))) {
            int keyX = StaffRow.unit + xs;
            int cursorXs;
            if (this.cursor != null) {
                // The header advances past one accidentalSpacing per accidental. Notes then start
                // after the key signature.
                cursorXs = keyX + (Math.abs(newCursorKey) * accidentalSpacing);
            } else {
                cursorXs = keyX + (accidentalSpacing * nSharps);
            }
            int startY = 0;
            if (clef == 0 || clef == -1) startY = 13;  // number of half line spaces from middle C to g above top line
            if (clef == 1 || clef == -2) startY = 15;

            if (totalKeyNum > 0) {
                int[] linePositions = {14, 11, 15, 12, 16, 13};  // f,c,g,d,a,e
                for (int j = 0; j < totalKeyNum; j++) {
                    // For example, in treble the first sharp at position 14 gives (13 - 14) *
                    // lineSpacing / 2, which is half a line space above y. Positions are listed
                    // for up to six accidentals.
                    keyYOffset = (startY - linePositions[j]) * StaffRow.lineSpacing / 2;
                    drawSharp(c, x + keyX + accidentalSpacing * j, y + keyYOffset, p);
                }
            }
            if (totalKeyNum < 0) {
                int[] linePositions = {10, 13, 9, 12, 8, 11};  // b,e,a,d,g,c
                for (int j = 0; j < -totalKeyNum; j++) {
                    keyYOffset = (startY - linePositions[j]) * StaffRow.lineSpacing / 2;
                    drawFlat(c, x + keyX + accidentalSpacing * j, y + keyYOffset, p);
                }
            }
            xs = cursorXs;
        }
        if (debugMode) {
            float textsize = p.getTextSize();
            p.setTextSize(2 * StaffRow.unit);
            String trackId = Integer.toString(this.instanceId);
            int halfWidth = (int) (p.measureText(trackId) / 2.0F);
            if (this.beamOffset > 0) {
                c.drawText(trackId, (int) (beamOffset * zoom) + x - halfWidth, y - 3, p);
            } else {
                c.drawText(trackId, x - halfWidth, y - 3, p);
            }
            String tick = Integer.toString(this.startTick);
            if (debugEnabled) c.drawText(tick, x + 3, (StaffRow.staffHeight) + y + 48, p);
            p.setTextSize(textsize);
        }

        int cursorX = (int) (this.cursorPosition * zoom);
        c.drawLine(x + cursorX, y, x + cursorX, StaffRow.staffHeight + y, p);

        // This is the left margin before the first note, scaled by zoom. barHeight * 2 / 3 is
        // computed in int first, so barHeight 30 gives 20. Bars with a clef start their notes at
        // beamOffset, and all others start after the header width xs.
        trackIndex = (int) (barHeight * 2 / 3 * zoom);

        if (this.beamOffset > 0) {
            trackIndex = trackIndex + ((int) (beamOffset * zoom));
        } else {
            trackIndex = trackIndex + ((int) (xs * zoom));
        }
        if (beamedNotes.size() > 0) {
            for (int k = 0; k < beamedNotes.size(); k++) {
                PianoNote n = (PianoNote) beamedNotes.get(k);
                // Every tick-to-screen mapping in this method uses this same formula, so beams,
                // stems and ties line up only while they all match. For example, a note 480 ticks
                // after startTick, with scale 1, lastWidth 8 and zoom 1, lands 60 px right of
                // trackIndex.
                n.startOffset = trackIndex + (int) ((n.columnX - this.startTick) * scale / this.lastWidth * zoom) + x;
            }
        }
        // The scan stops at the first note at or past endTick, so noteList must be sorted by
        // columnX from slotCount onward. Only kind 9 notes get a startOffset here.
        for (int event = slotCount; event < PlayMidi.noteList.size(); event++) {
            PianoNote note = (PianoNote) PlayMidi.noteList.get(event);
            if (note.columnX >= this.endTick) break;
            if (note.getKind() == 9) {
                note.startOffset = trackIndex + (int) ((note.columnX - this.startTick) * scale / this.lastWidth * zoom) + x;
            }
        }

        // A renderer with no entries of its own (noteIndexes == -1) still has to draw if a note is
        // waiting for it. The whole-bar rest is drawn only when nothing is handed to this
        // instanceId.
        if (this.noteIndexes[trackNo] == -1 && (entries[trackNo] == null || pendingIndex[trackNo] != this.instanceId)) {
            // blank row: draw a rest
            p.getStyle();
            p.setStyle(Paint.Style.FILL);
            // The whole-bar rest is a filled block two line spaces wide and half a line space
            // tall. Its top is two line spaces below y, and it is centred between trackIndex and
            // the cursor line.
            c.drawRect((trackIndex + cursorX) / 2 + x - StaffRow.lineSpacing, StaffRow.lineSpacing * 2 + y,
                    (trackIndex + cursorX) / 2 + x + StaffRow.lineSpacing,
                    StaffRow.lineSpacing * 2 + y + StaffRow.lineSpacing / 2, p);
        } else {
            // For example, a division of 480 gives step8 120, step16 240, stepa 60 and stepb 30.
            // Each is later used as an integer divisor, so the division must be at least 16 for
            // stepb to be non-zero.
            int step8 = MidiFile.getLastDivision() / 4;
            int step16 = MidiFile.getLastDivision() / 2;
            int stepa = MidiFile.getLastDivision() / 8;
            int stepb = MidiFile.getLastDivision() / 16;
            int startIndex = this.noteIndexes[trackNo];

            SlurLayout carriedEntry = null;
            int carriedChecked = 0;
            int carried = 0;
            int tieOut = 0;
            int tieDrawn = 0;

            // Ready flags are cleared for this bar's entries, so beaming choices from an earlier
            // draw are not reused. slurs holds slurCount + 1 entries, at indices 0 to slurCount.
            if (entries[trackNo] == null || pendingIndex[trackNo] != this.instanceId) {
                for (int i = this.noteIndexes[trackNo]; i < slurCount + 1 && ((SlurLayout) slurs.get(i)).index < this.endTick; i++) {
                    ((SlurLayout) slurs.get(i)).ready = false;
                }
            }
            int gap1 = StaffRow.unit - 1;
            int gap2 = (StaffRow.unit - 1) * 2;
            int gapHalf = StaffRow.unit;
            int lastNoteUsed = 0;
            int midx1 = 0;
            int noteOffset = keyYOffset;
            int carriedFlag;
            int endIndex;
            // A waiting note takes the place of this bar's own loop. The loop is skipped, endIndex
            // stays at startIndex, and the waiting note is drawn further down.
            if (entries[trackNo] != null && pendingIndex[trackNo] == this.instanceId) {
                carriedFlag = 0;
                endIndex = startIndex;
            } else {
                int i = this.noteIndexes[trackNo];
                while (i < slurCount + 1 && ((SlurLayout) slurs.get(i)).index < this.endTick) {
                    if (i < slurCount + 1) {
                        // bass is static, so a triplet that starts near the end of one call keeps
                        // counting in the next call. It is set to 3 on the triplet's first entry,
                        // after this decrement. So on later entries it reads 2 (middle entry, stem
                        // at midx1), then 1, then 0 on the entry after the triplet.
                        if (bass > 0) bass--;
                        pending = null;
                        pairedEntry = null;
                        groupedEntry = null;
                        int currentIndex;
                        // A held-over note drawn on the previous pass reused the slot at index i.
                        // Stepping back to i - 1 runs that same slurs entry again, so this time
                        // the real entry is drawn. i was reset to currentIndex at the end of the
                        // pass, so i - 1 lands on the same index.
                        if (carried != 0) {
                            currentIndex = i - 1;
                            carried = 0;
                            carriedEntry = null;
                        } else {
                            currentIndex = i;
                        }

                        // a note held over from the previous bar starts this bar as a tied note
                        if (carriedChecked == 0 && currentIndex - 1 >= 0) {
                            SlurLayout lastEntry = (SlurLayout) slurs.get(currentIndex - 1);
                            int slots;
                            // Only checked on the first pass, through carriedChecked. It looks for
                            // an entry that began before startTick and is still sounding at
                            // startTick.
                            if (lastEntry.index < this.startTick && lastEntry.maxLength() > this.startTick - lastEntry.index
                                    && (slots = (int) Math.round(1.0 * (lastEntry.maxLength() - (this.startTick - lastEntry.index)) / step8) * step8 / step8) >= 1) {
                                // The held-over part is rebuilt as a new entry at startTick, with
                                // the same kind, pitch and duration code. It is shifted by the
                                // track's key when keyShift is non-zero.
                                SlurLayout nextNote = new SlurLayout(this.startTick);
                                PianoNote lastNoteInstance = (PianoNote) lastEntry.notes.get(0);
                                PianoNote pn1 = new PianoNote(this.startTick, 0, lastNoteInstance.getKind(), lastNoteInstance.pitch, lastNoteInstance.durationCode);
                                if (track.keyShift != 0) pn1.updateKeyPosition(track.keyShift);
                                pn1.computeNoteLength(this.startTick + slots * step8, false);
                                nextNote.notes.add(pn1);
                                nextNote.findExtremes();
                                // lastNote is static. While it is set, the three- and four-entry
                                // grouping and the pair beaming are skipped, and the flag code
                                // uses it once in place of the current entry.
                                lastNote = nextNote;
                                carried = 1;
                                carriedEntry = nextNote;
                            }
                            carriedChecked = 1;
                        }
                        SlurLayout currentEntry = carriedEntry;
                        if (carried == 0) {
                            currentEntry = (SlurLayout) slurs.get(currentIndex);
                        }
                        // noteX does not include x. It is added when drawing, while the
                        // beamedNotes startOffset above does include x.
                        int noteX = trackIndex + (int) ((currentEntry.index - this.startTick) * scale / this.lastWidth * zoom);

                        // a note running past the bar end is clipped and carried into the next bar
                        if ((currentIndex + 1 < slurCount + 1) && (((SlurLayout) slurs.get(currentIndex + 1)).index >= this.endTick)) {
                            int noteEnd = currentEntry.maxLength();
                            if (noteEnd > (this.endTick - currentEntry.index)) {
                                int slots = (int) Math.round(1.0 * (noteEnd - (this.endTick - currentEntry.index)) / step8) * step8 / step8;
                                // The entry at position instanceId is the one checked, and the
                                // staged note is tagged instanceId + 1. The tie-in code reads
                                // position instanceId - 2 as the previous renderer. Together these
                                // assume each renderer sits at position instanceId - 1 in
                                // channelList.
                                if (this.instanceId < PlayMidi.channelList.size()) {
                                    ScoreRenderer sp2 = (ScoreRenderer) PlayMidi.channelList.get(this.instanceId);
                                    // The overflow is rounded to whole step8 slots. An overflow
                                    // under half a slot rounds to 0, so no tie is drawn and
                                    // nothing is carried.
                                    if (slots >= 1) {
                                        tieOut = 1;
                                        // A note is staged only when the following renderer has no
                                        // entries of its own for this track. Otherwise only the
                                        // outgoing tie is drawn.
                                        if (sp2.noteIndexes[trackNo] == -1) {
                                            entries[trackNo] = new SlurLayout(this.endTick);
                                            PianoNote lastNoteInstance = (PianoNote) currentEntry.notes.get(0);
                                            PianoNote pn1 = new PianoNote(this.endTick, 0, lastNoteInstance.getKind(), lastNoteInstance.pitch, lastNoteInstance.durationCode);
                                            if (track.keyShift != 0) pn1.updateKeyPosition(track.keyShift);
                                            pn1.computeNoteLength(this.endTick + (slots * step8), false);
                                            entries[trackNo].notes.add(pn1);
                                            entries[trackNo].findExtremes();
                                            pendingIndex[trackNo] = this.instanceId + 1;
                                            altEntries[trackNo] = currentEntry;
                                        }
                                    }
                                    // This runs whenever the entry overruns endTick, even when the
                                    // overflow rounded to zero slots. The entry is always drawn
                                    // cut at the bar line.
                                    for (int j = 0; j < currentEntry.notes.size(); j++) {
                                        ((PianoNote) currentEntry.notes.get(j)).setNoteLength(this.endTick);
                                    }
                                }
                            }
                        }

                        SlurLayout last;
                        if (currentIndex - 1 >= 0) {
                            last = (SlurLayout) slurs.get(currentIndex - 1);
                        } else {
                            last = new SlurLayout(0);
                        }
                        int endOfTrack = this.endTick;
                        int next;
                        if ((currentIndex + 1) < (slurCount + 1)) {
                            if (((SlurLayout) slurs.get(currentIndex + 1)).index >= this.endTick) {
                                next = this.endTick;
                            } else {
                                next = ((SlurLayout) slurs.get(currentIndex + 1)).index;
                            }
                        } else {
                            next = endOfTrack;
                        }

                        // The silent gap after this entry, measured in step8 slots. An odd count
                        // sets pending. That makes a noteType 5 entry get a single flag, and stops
                        // noteType 40 from getting one.
                        int noteSpan = (int) Math.round(1.0 * (next - currentEntry.index - currentEntry.maxLength()) / step8) * step8 / step8;
                        int noteSpana = (int) Math.round(1.0 * (next - currentEntry.index - currentEntry.maxLength()) / stepa) * stepa / stepa;
                        int noteSpanb = (int) Math.round(1.0 * (next - currentEntry.index - currentEntry.maxLength()) / stepb) * stepb / stepb;

                        if ((isOffsetQuarterRest(next - step8 - this.startTick)) && ((noteSpan == 1) || (noteSpan == 3) || (noteSpan == 5) || (noteSpan == 7) || (noteSpan == 9) || (noteSpan == 11))) {
                            pending = currentEntry;
                        }
                        if ((noteSpan == 1) || (noteSpan == 3) || (noteSpan == 5) || (noteSpan == 7) || (noteSpan == 9) || (noteSpan == 11)) {
                            pending = currentEntry;
                        }

                        SlurLayout next3 = null;
                        SlurLayout next4 = null;
                        int tripletEndX = 0;

                        if (bass == 0) {
                            SlurLayout next2;
                            if ((currentIndex + 1) < (slurCount + 1)) {
                                if (((SlurLayout) slurs.get(currentIndex + 1)).index >= this.endTick) {
                                    next2 = null;
                                } else {
                                    next2 = (SlurLayout) slurs.get(currentIndex + 1);
                                }
                            } else {
                                next2 = null;
                            }
                            if ((currentIndex + 2) < (slurCount + 1)) {
                                if (((SlurLayout) slurs.get(currentIndex + 2)).index >= this.endTick) {
                                    next3 = null;
                                } else {
                                    next3 = (SlurLayout) slurs.get(currentIndex + 2);
                                }
                            } else {
                                next3 = null;
                            }
                            if ((currentIndex + 3) < (slurCount + 1)) {
                                if (((SlurLayout) slurs.get(currentIndex + 3)).index >= this.endTick) {
                                    // When the fourth entry lies past the bar, a placeholder at
                                    // endTick stands in for it, so the triplet tests still see
                                    // where the group ends.
                                    next4 = new SlurLayout(this.endTick);
                                } else {
                                    next4 = (SlurLayout) slurs.get(currentIndex + 3);
                                }
                            } else {
                                next4 = null;
                            }
                            // A triplet needs two more entries inside the bar. It starts either on
                            // a downbeat with quarter spacing, or on an offset eighth with eighth
                            // spacing.
                            if ((next2 != null) && (next3 != null)
                                    && ((isDownbeat(currentEntry.index - this.startTick) && isTripleQuarter(currentEntry, next2, next3, next4))
                                    || (isOffsetEighth(currentEntry.index - this.startTick) && isTripleEighths(currentEntry, next2, next3, next4)))) {
                                if (isTripleEighths(currentEntry, next2, next3, next4))
                                    tripleEighths = true;
                                // Set after this pass's decrement, so this entry sees 3 and draws
                                // the triplet beam and its "3" below. The middle and last entries
                                // then see 2 and 1 and skip pair beaming, group beaming and flags.
                                bass = 3;
                                // middle of the triplet, between its first and third entry
                                midx1 = (trackIndex + (int) ((currentEntry.index - this.startTick) * scale / this.lastWidth * zoom)
                                        + (trackIndex + (int) ((next3.index - this.startTick) * scale / this.lastWidth * zoom))) / 2;
                                // All three entries take the first entry's stem level and are
                                // marked ready. The pair and group beaming below then leaves them
                                // alone.
                                assignStems3(clef, currentEntry, next2, next3);
                                lastLevel = currentEntry.level;
                                currentEntry.ready = true;
                                next2.level = currentEntry.level;
                                next2.ready = true;
                                next3.level = currentEntry.level;
                                next3.ready = true;

                                // midx1, the midpoint of the first and third entries, is used as
                                // the middle entry's stem x when it comes round with bass == 2.
                                int noteX2 = trackIndex + (int) ((next2.index - this.startTick) * scale / this.lastWidth * zoom);
                                tripletEndX = trackIndex + (int) ((next3.index - this.startTick) * scale / this.lastWidth * zoom);
                                currentEntry.adjustPair(next2, next3, clef, y, noteX, noteX2, tripletEndX);
                            }
                        }

                        if ((next4 != null) && (next4.notes.size() == 0)) {
                        }
                        // The stems of beamed entries are drawn here. Unbeamed entries get theirs
                        // later, from drawStemBeamed.
                        if (currentEntry.ready) {
                            if (bass == 2) {
                                drawStemBelow(c, currentEntry, clef, x, y, midx1, p);
                            } else {
                                drawStemBelow(c, currentEntry, clef, x, y, noteX, p);
                            }
                        }

                        // thinLine is an int, so this is integer division. A thinLine below 3
                        // gives width 0, which Android draws as a hairline. The width goes back to
                        // 1.0 after the beams.
                        p.setStrokeWidth(StaffRow.thinLine / 3);
                        if (bass == 0 && currentIndex > 0) {
                            // beams of a pair found on the previous entry
                            if (pairBeamType != 0) {
                                SlurLayout entry2 = (SlurLayout) slurs.get(currentIndex - 1);
                                // Each type draws a set of lines. 4 draws one full beam. 5 draws
                                // two full beams and 6 draws three. 40 draws a full beam plus a
                                // stub one unit long at the right-hand stem. 404 draws the same
                                // stub at the left-hand stem. 50 draws two full beams plus a stub
                                // at the right.
                                if (pairBeamType == 4) {
                                    if (entry2.extra != 0 && entry2.pos != 0 && entry2.index >= this.startTick) {
                                        c.drawLine(entry2.extra, entry2.pos, currentEntry.extra, currentEntry.pos, p);
                                    }
                                    pairBeamType = 0;
                                } else if (pairBeamType == 5) {
                                    if (entry2.extra != 0 && entry2.pos != 0 && entry2.index >= this.startTick) {
                                        c.drawLine(entry2.extra, entry2.pos, currentEntry.extra, currentEntry.pos, p);
                                    }
                                    // Level 0 stacks the extra beams at larger y than the first
                                    // beam. Level 1 stacks them at smaller y, beamGap - 1 apart.
                                    if (entry2.level == 0) {
                                        if (entry2.extra != 0 && entry2.pos != 0 && entry2.index >= this.startTick) {
                                            c.drawLine(entry2.extra, entry2.pos + StaffRow.beamGap - 1, currentEntry.extra, currentEntry.pos + StaffRow.beamGap - 1, p);
                                        }
                                    } else if (entry2.extra != 0 && entry2.pos != 0 && entry2.index >= this.startTick) {
                                        c.drawLine(entry2.extra, entry2.pos - StaffRow.beamGap + 1, currentEntry.extra, currentEntry.pos - StaffRow.beamGap + 1, p);
                                    }
                                    pairBeamType = 0;
                                } else if (pairBeamType == 40) {
                                    if (entry2.extra > 20 && entry2.pos != 0 && currentEntry.extra > 20 && entry2.index >= this.startTick) {
                                        c.drawLine(entry2.extra, entry2.pos, currentEntry.extra, currentEntry.pos, p);
                                    }
                                    if (entry2.level == 0) {
                                        // The stub follows the beam's slope over one unit of
                                        // width. For example, pos rising 10 over 40 px of extra,
                                        // with unit 10, gives slope 2.
                                        int slope = (currentEntry.pos - entry2.pos) * StaffRow.unit / (currentEntry.extra - entry2.extra);
                                        if (entry2.extra > 20 && entry2.pos != 0 && currentEntry.extra > 20 && entry2.index >= this.startTick) {
                                            c.drawLine(currentEntry.extra - StaffRow.unit, currentEntry.pos + StaffRow.beamGap - 1 - slope,
                                                    currentEntry.extra, currentEntry.pos + StaffRow.beamGap - 1, p);
                                        }
                                    } else {
                                        int slope = (currentEntry.pos - entry2.pos) * StaffRow.unit / (currentEntry.extra - entry2.extra);
                                        if (entry2.extra > 20 && entry2.pos != 0 && currentEntry.extra > 20 && entry2.index >= this.startTick) {
                                            c.drawLine(currentEntry.extra - StaffRow.unit, currentEntry.pos - StaffRow.beamGap + 1 - slope,
                                                    currentEntry.extra, currentEntry.pos - StaffRow.beamGap + 1, p);
                                        }
                                    }
                                    pairBeamType = 0;
                                } else if (pairBeamType == 404) {
                                    if (entry2.extra > 20 && entry2.pos != 0 && currentEntry.extra > 20 && entry2.index >= this.startTick) {
                                        c.drawLine(entry2.extra, entry2.pos, currentEntry.extra, currentEntry.pos, p);
                                    }
                                    if (entry2.level == 0) {
                                        int slope = (currentEntry.pos - entry2.pos) * StaffRow.unit / (currentEntry.extra - entry2.extra);
                                        if (entry2.extra > 20 && entry2.pos != 0 && currentEntry.extra > 20 && entry2.index >= this.startTick) {
                                            c.drawLine(entry2.extra + StaffRow.unit, slope + (entry2.pos + StaffRow.beamGap - 1),
                                                    entry2.extra, entry2.pos + StaffRow.beamGap - 1, p);
                                        }
                                    } else {
                                        int slope = (currentEntry.pos - entry2.pos) * StaffRow.unit / (currentEntry.extra - entry2.extra);
                                        if (entry2.extra > 20 && entry2.pos != 0 && currentEntry.extra > 20 && entry2.index >= this.startTick) {
                                            c.drawLine(entry2.extra + StaffRow.unit, slope + (entry2.pos - StaffRow.beamGap + 1),
                                                    entry2.extra, entry2.pos - StaffRow.beamGap + 1, p);
                                        }
                                    }
                                    pairBeamType = 0;
                                } else if (pairBeamType == 6) {
                                    if (entry2.extra > 20 && entry2.pos != 0 && currentEntry.extra > 20 && entry2.index >= this.startTick) {
                                        c.drawLine(entry2.extra, entry2.pos, currentEntry.extra, currentEntry.pos, p);
                                    }
                                    if (entry2.level == 0) {
                                        if (entry2.extra > 20 && entry2.pos != 0 && currentEntry.extra > 20 && entry2.index >= this.startTick) {
                                            c.drawLine(entry2.extra, entry2.pos + StaffRow.beamGap - 1, currentEntry.extra, currentEntry.pos + StaffRow.beamGap - 1, p);
                                            c.drawLine(entry2.extra, entry2.pos + (StaffRow.beamGap - 1) * 2, currentEntry.extra,
                                                    currentEntry.pos + (StaffRow.beamGap - 1) * 2, p);
                                        }
                                    } else if (entry2.extra > 20 && entry2.pos != 0 && currentEntry.extra > 20 && entry2.index >= this.startTick) {
                                        c.drawLine(entry2.extra, entry2.pos - StaffRow.beamGap + 1, currentEntry.extra, currentEntry.pos - StaffRow.beamGap + 1, p);
                                        c.drawLine(entry2.extra, entry2.pos - (StaffRow.beamGap - 1) * 2, currentEntry.extra,
                                                currentEntry.pos - (StaffRow.beamGap - 1) * 2, p);
                                    }
                                    pairBeamType = 0;
                                } else if (pairBeamType == 50) {
                                    if (entry2.extra > 0 && entry2.pos != 0 && currentEntry.extra > 20 && entry2.index >= this.startTick) {
                                        c.drawLine(entry2.extra, entry2.pos, currentEntry.extra, currentEntry.pos, p);
                                    }
                                    if (entry2.level == 0) {
                                        if (entry2.extra > 20 && entry2.pos != 0 && currentEntry.extra > 20 && entry2.index >= this.startTick) {
                                            c.drawLine(entry2.extra, entry2.pos + StaffRow.beamGap - 1, currentEntry.extra, currentEntry.pos + StaffRow.beamGap - 1, p);
                                            int slope = (currentEntry.pos - entry2.pos) * StaffRow.unit / (currentEntry.extra - entry2.extra);
                                            c.drawLine(currentEntry.extra - StaffRow.unit, currentEntry.pos + (StaffRow.beamGap - 1) * 2 - slope,
                                                    currentEntry.extra, currentEntry.pos + (StaffRow.beamGap - 1) * 2, p);
                                        }
                                    } else if (entry2.extra > 20 && entry2.pos != 0 && currentEntry.extra > 20 && entry2.index >= this.startTick) {
                                        c.drawLine(entry2.extra, entry2.pos - StaffRow.beamGap + 1, currentEntry.extra, currentEntry.pos - StaffRow.beamGap + 1, p);
                                        int slope = (currentEntry.pos - entry2.pos) * StaffRow.unit / (currentEntry.extra - entry2.extra);
                                        c.drawLine(currentEntry.extra - StaffRow.unit, currentEntry.pos - (StaffRow.beamGap - 1) * 2 - slope,
                                                currentEntry.extra, currentEntry.pos - (StaffRow.beamGap - 1) * 2, p);
                                    }
                                    pairBeamType = 0;
                                }
                                // Reset whatever the type, so an unmatched value is dropped rather
                                // than drawn on a later entry.
                                pairBeamType = 0;
                            }
                        } else if (bass == 3) {
                            // triplet beam and its "3"
                            if (currentEntry.level == 0) {
                                // The triplet beam uses the pos values set by adjustPair, so it
                                // can be drawn before the second and third stems. Level 0 attaches
                                // it at the head's right edge (unit - 1) and level 1 at its left
                                // edge (+1).
                                if (next3.index < this.endTick) {
                                    c.drawLine(x + noteX + StaffRow.unit - 1, currentEntry.pos, x + tripletEndX + StaffRow.unit - 1, next3.pos, p);
                                }
                                if (tripleEighths) {
                                    if (next3.index < this.endTick) {
                                        c.drawLine(x + noteX + StaffRow.unit - 1, currentEntry.pos + StaffRow.beamGap - 1,
                                                x + tripletEndX + StaffRow.unit - 1, next3.pos + StaffRow.beamGap - 1, p);
                                    }
                                    tripleEighths = false;
                                }
                                float textsize = p.getTextSize();
                                p.setTextSize(StaffRow.unit + 2);
                                // The "3" sits midway along the beam. It is thinLine above the
                                // beam for level 0 and thinLine below it for level 1.
                                c.drawText("3", (x + noteX + StaffRow.unit - 1 + x + tripletEndX + StaffRow.unit - 1) / 2,
                                        (currentEntry.pos + next3.pos) / 2 - StaffRow.thinLine, p);
                                p.setTextSize(textsize);
                            } else {
                                if (next3.index < this.endTick) {
                                    c.drawLine(x + noteX + 1, currentEntry.pos, x + tripletEndX + 1, next3.pos, p);
                                }
                                if (tripleEighths) {
                                    if (next3.index < this.endTick) {
                                        c.drawLine(x + noteX + 1, currentEntry.pos - StaffRow.beamGap + 1, x + tripletEndX + 1,
                                                next3.pos - StaffRow.beamGap + 1, p);
                                    }
                                    tripleEighths = false;
                                }
                                float textsize = p.getTextSize();
                                p.setTextSize(StaffRow.unit + 2);
                                c.drawText("3", (x + noteX + 1 + x + tripletEndX + 1) / 2, (currentEntry.pos + next3.pos) / 2 + StaffRow.thinLine, p);
                                p.setTextSize(textsize);
                            }
                        }
                        p.setStrokeWidth(1.0F);

                        int max = MidiFile.getLastDivision();
                        // groups of three or four beamed entries
                        if ((bass == 0) && (!currentEntry.ready)) {
                            // The scan runs forward from the current entry to the end of the bar,
                            // skipping ready entries. A group may therefore be claimed ahead of
                            // the entry being drawn. It stops as soon as a second or third entry
                            // would fall past the bar.
                            for (int k = 0; k < slurCount + 1 && currentIndex + k < slurCount + 1
                                    && ((SlurLayout) slurs.get(currentIndex + k)).index < this.endTick; k++) {
                                SlurLayout span1 = (SlurLayout) slurs.get(currentIndex + k);
                                if (!span1.ready) {
                                    if (currentIndex + 1 + k >= slurCount + 1 || ((SlurLayout) slurs.get(currentIndex + 1 + k)).index >= this.endTick) {
                                        break;
                                    }
                                    SlurLayout span2 = (SlurLayout) slurs.get(currentIndex + 1 + k);
                                    if (currentIndex + 2 + k >= slurCount + 1 || ((SlurLayout) slurs.get(currentIndex + 2 + k)).index >= this.endTick) {
                                        break;
                                    }
                                    SlurLayout span3 = (SlurLayout) slurs.get(currentIndex + 2 + k);
                                    SlurLayout span4;
                                    if (currentIndex + 3 + k < slurCount + 1) {
                                        if (((SlurLayout) slurs.get(currentIndex + 3 + k)).index >= this.endTick) {
                                            span4 = null;
                                        } else {
                                            span4 = (SlurLayout) slurs.get(currentIndex + 3 + k);
                                        }
                                    } else {
                                        span4 = null;
                                    }

                                    // Three-entry groups are tried first. Once they are marked
                                    // ready, the four-entry test for the same start fails, so a
                                    // three-group always wins.
                                    if ((span1 != null) && (span1.lowestNote != null) && (span1.highestNote != null) && (span2 != null)
                                            && (span2.lowestNote != null) && (span2.highestNote != null) && (!span2.ready) && (!span1.ready)
                                            && (lastNote == null) && (span3 != null) && (!span3.ready)) {
                                        if (isBeamable(span1, span2, span3, span4)) {
                                            if (debugEnabled)
                                                System.out.println("3 Beam from : " + span1.index);
                                            assignStems3(clef, span1, span2, span3);
                                            span1.ready = true;
                                            span2.ready = true;
                                            span3.ready = true;

                                            int noteX1 = trackIndex + (int) ((span1.index - this.startTick) * scale / this.lastWidth * zoom);
                                            int noteX2 = trackIndex + (int) ((span2.index - this.startTick) * scale / this.lastWidth * zoom);
                                            int noteX3 = trackIndex + (int) ((span3.index - this.startTick) * scale / this.lastWidth * zoom);
                                            span1.adjustPair(span2, span3, clef, y, noteX1, noteX2, noteX3);

                                            drawStemBelow(c, span1, clef, x, y, noteX1, p);
                                            drawStemBelow(c, span2, clef, x, y, noteX2, p);
                                            drawStemBelow(c, span3, clef, x, y, noteX3, p);

                                            p.setStrokeWidth(StaffRow.thinLine / 3);
                                            if (span1.level == 0) {
                                                if (span3.index < this.endTick) {
                                                    c.drawLine(x + noteX1 + StaffRow.unit - 1, span1.pos, x + noteX3 + StaffRow.unit - 1, span3.pos, p);
                                                }
                                            } else if (span3.index < this.endTick) {
                                                c.drawLine(x + noteX1 + 1, span1.pos, x + noteX3 + 1, span3.pos, p);
                                            }
                                            p.setStrokeWidth(1.0F);
                                        }
                                        isBeatBreak(span1.index);
                                        if (span4 != null && (!span4.ready)) {
                                            isCrossBar(span1.index);
                                            isSplitBeat(span1.index);
                                        }
                                    }

                                    // A four-entry group must start on a quarter boundary. It gets
                                    // two beams, stacked by level like the pair beams.
                                    if ((span1.lowestNote != null) && (span1.highestNote != null) && (span2 != null) && (span2.lowestNote != null)
                                            && (span2.highestNote != null) && (!span2.ready) && (!span1.ready) && (lastNote == null)
                                            && isQuarterStart(span1.index - this.startTick) && (span3 != null) && (span3.lowestNote != null)
                                            && (span3.highestNote != null) && (!span3.ready) && (span4 != null) && (span4.lowestNote != null)
                                            && (span4.highestNote != null) && (!span4.ready) && isTripleSixteenth(span1, span2, span3, span4)) {
                                        assignStems4(clef, span1, span2, span3, span4);
                                        if (debugEnabled) System.out.println("4 Beam from : " + span1.index);
                                        span1.ready = true;
                                        span2.ready = true;
                                        span3.ready = true;
                                        span4.ready = true;

                                        int noteX1 = trackIndex + (int) ((span1.index - this.startTick) * scale / this.lastWidth * zoom);
                                        int noteX2 = trackIndex + (int) ((span2.index - this.startTick) * scale / this.lastWidth * zoom);
                                        int noteX3 = trackIndex + (int) ((span3.index - this.startTick) * scale / this.lastWidth * zoom);
                                        int noteX4 = trackIndex + (int) ((span4.index - this.startTick) * scale / this.lastWidth * zoom);
                                        span1.adjustTriple(span2, span3, span4, clef, y, noteX1, noteX2, noteX3, noteX4);

                                        drawStemBelow(c, span1, clef, x, y, noteX1, p);
                                        drawStemBelow(c, span2, clef, x, y, noteX2, p);
                                        drawStemBelow(c, span3, clef, x, y, noteX3, p);
                                        drawStemBelow(c, span4, clef, x, y, noteX4, p);
                                        p.setStrokeWidth(StaffRow.thinLine / 3);
                                        if (span1.level == 0) {
                                            if (span4.index < this.endTick) {
                                                c.drawLine(x + noteX1 + StaffRow.unit - 1, span1.pos, x + noteX4 + StaffRow.unit - 1, span4.pos, p);
                                                c.drawLine(x + noteX1 + StaffRow.unit - 1, span1.pos + StaffRow.beamGap - 1,
                                                        x + noteX4 + StaffRow.unit - 1, span4.pos + StaffRow.beamGap - 1, p);
                                            }
                                        } else if (span4.index < this.endTick) {
                                            c.drawLine(x + noteX1 + 1, span1.pos, x + noteX4 + 1, span4.pos, p);
                                            c.drawLine(x + noteX1 + 1, span1.pos - StaffRow.beamGap + 1, x + noteX4 + 1,
                                                    span4.pos - StaffRow.beamGap + 1, p);
                                        }
                                        p.setStrokeWidth(1.0F);
                                    }
                                }
                            }
                        }
                        // pos 0 means no stem level has been chosen yet for this entry.
                        if (currentEntry.pos == 0) {
                            currentEntry.chooseLevel(clef);
                        }
                        // Entries not claimed by a triplet, group or pair get a plain stem here.
                        // Their flags come later.
                        if (!currentEntry.ready) {
                            drawStemBeamed(c, currentEntry, clef, x, y, noteX, p);
                        }

                        // tie running out to the end of the bar
                        if (tieOut != 0) {
                            PianoNote nextFirst = (PianoNote) ((SlurLayout) slurs.get(currentIndex + 1)).notes.get(0);
                            int endX = trackIndex + (int) ((this.endTick - this.startTick) * scale / this.lastWidth * zoom);
                            // The outgoing tie is drawn only when ScoreCursor.position is within
                            // 100 px of the bar's right end.
                            if (Math.abs(ScoreCursor.position - (x + endX)) < 100) {
                                int tieEndX = x + endX;
                                TieEndPaint tiePaint = new TieEndPaint(this);
                                int tieY = 0;
                                if (clef == 0 || clef == -1) {
                                    tieY = (13 - ((PianoNote) currentEntry.notes.get(0)).trebleLine) * StaffRow.lineSpacing / 2;
                                }
                                if (clef == 1 || clef == -2) {
                                    tieY = (15 - ((PianoNote) currentEntry.notes.get(0)).bassLine) * StaffRow.lineSpacing / 2;
                                }
                                Path path = new Path();
                                // The curve is a quadratic with its control point halfway across.
                                // Level 0 bows toward larger y by one line space, and level 1
                                // toward smaller y.
                                if (currentEntry.level == 0) {
                                    path.moveTo(x + noteX, y + tieY + StaffRow.thinLine / 2);
                                    path.quadTo((StaffRow.unit / 2 + tieEndX + x + noteX + StaffRow.unit / 2) / 2,
                                            y + tieY + StaffRow.thinLine / 2 + StaffRow.lineSpacing,
                                            tieEndX, tieY + y + StaffRow.thinLine / 2 + StaffRow.lineSpacing / 2);
                                    c.drawPath(path, tiePaint);
                                    tieDrawn = 1;
                                } else {
                                    path.moveTo(x + noteX + StaffRow.unit / 2, y + tieY);
                                    path.quadTo((tieEndX + x + noteX) / 2, y + tieY - StaffRow.lineSpacing, tieEndX,
                                            tieY + y - StaffRow.lineSpacing / 2);
                                    c.drawPath(path, tiePaint);
                                    tieDrawn = 1;
                                }
                            }
                        }

                        // pairs beamed together with the next entry
                        if (bass == 0) {
                            // A pair is detected here, but its beam is drawn when the partner
                            // comes round on the next pass. The partner must lie inside the bar
                            // and not already be ready.
                            SlurLayout nextEntry;
                            if (currentIndex + 1 < slurCount + 1) {
                                if (((SlurLayout) slurs.get(currentIndex + 1)).index >= this.endTick) {
                                    nextEntry = null;
                                } else {
                                    nextEntry = (SlurLayout) slurs.get(currentIndex + 1);
                                }
                            } else {
                                nextEntry = null;
                            }
                            if (currentEntry.lowestNote != null && currentEntry.highestNote != null && nextEntry != null
                                    && nextEntry.lowestNote != null && nextEntry.highestNote != null && !nextEntry.ready
                                    && !currentEntry.ready && lastNote == null) {
                                // The integer division makes this a range test. With step8 120,
                                // starts at offsets 0–239 and 480–719 pass, but 240–479 do not.
                                // The pitches must also be less than 12 apart.
                                if (currentEntry.lowestNote.noteType == 4 && nextEntry.lowestNote.noteType == 4 && !isOnBeatBoundary(currentEntry.index)
                                        && (currentEntry.index - this.startTick) / (step8 * 2) % 2 == 0
                                        && isEighthGap(nextEntry.lowestNote.columnX - currentEntry.lowestNote.columnX)
                                        && Math.abs(nextEntry.lowestNote.pitch - currentEntry.lowestNote.pitch) < 12) {
                                    pairBeamType = 4;
                                    nextEntry.ready = true;
                                    currentEntry.ready = true;
                                    nextEntry.level = currentEntry.level;
                                    currentEntry.adjustWith(nextEntry, clef, y);
                                }
                                // These tests are separate ifs, not else-ifs, so a later match
                                // overwrites pairBeamType. The spacing window is max/4 ± max/32,
                                // exclusive. For max 480 that is 105 to 135 ticks.
                                if (nextEntry.lowestNote.noteType == 5 && currentEntry.lowestNote.noteType == 5
                                        && (currentEntry.index - this.startTick) / step8 % 2 == 0
                                        && nextEntry.lowestNote.columnX - currentEntry.lowestNote.columnX > max / 4 - max / 32
                                        && nextEntry.lowestNote.columnX - currentEntry.lowestNote.columnX < max / 4 + max / 32) {
                                    pairBeamType = 5;
                                    nextEntry.ready = true;
                                    currentEntry.ready = true;
                                    nextEntry.level = currentEntry.level;
                                    currentEntry.adjustWith(nextEntry, clef, y);
                                }
                                // For max 480 the window is 45 to 75 ticks, and the start must be
                                // an even multiple of stepa.
                                if (currentEntry.lowestNote.noteType == 6 && nextEntry.lowestNote.noteType == 6
                                        && (currentEntry.index - this.startTick) / stepa % 2 == 0
                                        && nextEntry.lowestNote.columnX - currentEntry.lowestNote.columnX > max / 8 - max / 32
                                        && nextEntry.lowestNote.columnX - currentEntry.lowestNote.columnX < max / 8 + max / 32) {
                                    pairBeamType = 6;
                                    nextEntry.ready = true;
                                    currentEntry.ready = true;
                                    nextEntry.level = currentEntry.level;
                                    currentEntry.adjustWith(nextEntry, clef, y);
                                }
                                if (groupedEntry != null && nextEntry.lowestNote.noteType == 60 && currentEntry.lowestNote.noteType == 60
                                        && !isOffsetQuarterRest(currentEntry.index - this.startTick)
                                        && nextEntry.lowestNote.columnX - currentEntry.lowestNote.columnX > max / 4 - max / 32
                                        && nextEntry.lowestNote.columnX - currentEntry.lowestNote.columnX < max / 4 + max / 32) {
                                    pairBeamType = 5;
                                    nextEntry.ready = true;
                                    currentEntry.ready = true;
                                    nextEntry.level = currentEntry.level;
                                    currentEntry.adjustWith(nextEntry, clef, y);
                                }
                                // The start must be a multiple of 4 * step8. For max 480 the
                                // partner must be 345 to 375 ticks later.
                                if (currentEntry.lowestNote.noteType == 40 && nextEntry.lowestNote.noteType == 5
                                        && (currentEntry.index - this.startTick) / step8 % 4 == 0
                                        && nextEntry.lowestNote.columnX - currentEntry.lowestNote.columnX > (int) Math.round(3.0 * max / 4.0) - max / 32
                                        && nextEntry.lowestNote.columnX - currentEntry.lowestNote.columnX < (int) Math.round(3.0 * max / 4.0) + max / 32) {
                                    pairBeamType = 40;
                                    nextEntry.ready = true;
                                    currentEntry.ready = true;
                                    nextEntry.level = currentEntry.level;
                                    currentEntry.adjustWith(nextEntry, clef, y);
                                }
                                // The same start rule applies as for type 40, but the spacing
                                // window is the shorter max/4 ± max/32.
                                if (currentEntry.lowestNote.noteType == 5 && nextEntry.lowestNote.noteType == 40
                                        && (currentEntry.index - this.startTick) / step8 % 4 == 0
                                        && nextEntry.lowestNote.columnX - currentEntry.lowestNote.columnX > Math.round(max / 4) - max / 32
                                        && nextEntry.lowestNote.columnX - currentEntry.lowestNote.columnX < Math.round(max / 4) + max / 32) {
                                    pairBeamType = 404;
                                    nextEntry.ready = true;
                                    currentEntry.ready = true;
                                    nextEntry.level = currentEntry.level;
                                    currentEntry.adjustWith(nextEntry, clef, y);
                                }
                                // For max 480 the partner must be 165 to 195 ticks later.
                                if (currentEntry.lowestNote.noteType == 50 && nextEntry.lowestNote.noteType == 6
                                        && (currentEntry.index - this.startTick) / step8 % 2 == 0
                                        && nextEntry.lowestNote.columnX - currentEntry.lowestNote.columnX > (int) Math.round(3.0 * max / 8.0) - max / 32
                                        && nextEntry.lowestNote.columnX - currentEntry.lowestNote.columnX < (int) Math.round(3.0 * max / 8.0) + max / 32) {
                                    pairBeamType = 50;
                                    nextEntry.ready = true;
                                    currentEntry.ready = true;
                                    nextEntry.level = currentEntry.level;
                                    currentEntry.adjustWith(nextEntry, clef, y);
                                }
                            }
                        }
                        // The rest before an entry is drawn for ordinary entries and for a
                        // triplet's first entry, never inside a triplet. It measures from the
                        // previous entry's end, or from startTick if that end lies before the bar.
                        if (bass == 0 || bass == 3) {
                            dotted = false;
                            // dotted is shared with the rest drawing. It is set when the entry
                            // starts one step8 after an offset-quarter position.
                            if (isOffsetQuarterRest(currentEntry.index - step8 - this.startTick)) {
                                dotted = true;
                            }
                            drawRestBetween(currentEntry, last,
                                    last.maxLength() + last.index < this.startTick ? restSlots(currentEntry.index - this.startTick)
                                            : restSlots(currentEntry.index - last.index - last.maxLength()),
                                    trackIndex, c, x, y, p);
                        }
                        int stemX;
                        if (bass == 2) {
                            stemX = midx1;
                        } else {
                            stemX = noteX;
                        }

                        // Only one label is drawn per entry, even when it holds several notes.
                        boolean labelDrawn = false;
                        for (int n = 0; n < currentEntry.notes.size(); n++) {
                            PianoNote note = (PianoNote) currentEntry.notes.get(n);
                            // (13 - trebleLine) half-spaces from y. For example, trebleLine 13
                            // sits at y and trebleLine 5 sits 4 line spaces lower. Bass uses 15 in
                            // the same way.
                            if (clef == 0 || clef == -1) {
                                noteOffset = (13 - note.trebleLine) * StaffRow.lineSpacing / 2;
                            }
                            if (clef == 1 || clef == -2) {
                                noteOffset = (15 - note.bassLine) * StaffRow.lineSpacing / 2;
                            }
                            int ledgerX = originX + stemX;
                            // The displaced head of a second sits one unit to the left at level 1
                            // and one unit to the right at level 0, and its ledger lines move with
                            // it.
                            if (currentEntry.offsetNote != null && currentEntry.offsetNote == note && currentEntry.level == 1) {
                                ledgerX = originX + stemX - StaffRow.unit;
                            }
                            if (currentEntry.offsetNote != null && currentEntry.offsetNote == note && currentEntry.level == 0) {
                                ledgerX = originX + stemX + StaffRow.unit;
                            }
                            // ledger lines above and below the staff
                            if (note.trebleLine > 15 && (clef == 0 || clef == -1)) {
                                // Ledger lines above are counted with integer division. trebleLine
                                // 16 or 17 gives 1, and 18 gives 2. Each line is drawn one more
                                // line space above originY.
                                for (int ledger = 0; ledger < (note.trebleLine - 14) / 2; ledger++) {
                                    c.drawLine(ledgerX - StaffRow.unit / 2, originY - StaffRow.lineSpacing * (ledger + 1),
                                            StaffRow.unit + ledgerX + StaffRow.unit / 2, originY - StaffRow.lineSpacing * (ledger + 1), p);
                                }
                            }
                            // Ledger lines below are counted as (6 - trebleLine) / 2. trebleLine 4
                            // gives 1, 2 gives 2, and 3 gives 1.
                            if (note.trebleLine < 5 && (clef == 0 || clef == -1)) {
                                for (int ledger = 0; ledger < (14 - note.trebleLine - 8) / 2; ledger++) {
                                    c.drawLine(ledgerX - StaffRow.unit / 2, originY + StaffRow.staffHeight + StaffRow.lineSpacing * (ledger + 1),
                                            StaffRow.unit + ledgerX + StaffRow.unit / 2,
                                            originY + StaffRow.staffHeight + StaffRow.lineSpacing * (ledger + 1), p);
                                }
                            }
                            // bassLine 18 or 19 gives 1 ledger line above, and 20 gives 2.
                            if (note.bassLine > 17 && (clef == 1 || clef == -2)) {
                                for (int ledger = 0; ledger < (note.bassLine - 16) / 2; ledger++) {
                                    c.drawLine(ledgerX - StaffRow.unit / 2, originY - StaffRow.lineSpacing * (ledger + 1),
                                            StaffRow.unit + ledgerX + StaffRow.unit / 2, originY - StaffRow.lineSpacing * (ledger + 1), p);
                                }
                            }
                            // bassLine 6 gives 1 ledger line below, and 4 gives 2.
                            if (note.bassLine < 7 && (clef == 1 || clef == -2)) {
                                for (int ledger = 0; ledger < (16 - note.bassLine - 8) / 2; ledger++) {
                                    c.drawLine(ledgerX - StaffRow.unit / 2, originY + StaffRow.staffHeight + StaffRow.lineSpacing * (ledger + 1),
                                            StaffRow.unit + ledgerX + StaffRow.unit / 2,
                                            originY + StaffRow.staffHeight + StaffRow.lineSpacing * (ledger + 1), p);
                                }
                            }
                            int accX;
                            // With a displaced head at level 1, the accidental moves one more unit
                            // left, so it clears that head.
                            if (currentEntry.offsetNote != null && currentEntry.level == 1) {
                                accX = originX + stemX - 1 - StaffRow.unit - 1;
                            } else {
                                accX = originX + stemX - 1;
                            }
                            // A sharp or flat is drawn only the first time its staff line needs it
                            // in this bar. A natural is always drawn and is remembered for that
                            // line.
                            if (note.accidental != 0) {
                                if (note.accidental == 1 && !isAccidentalMarked(note.lineIndex)) {
                                    markAccidental(note.lineIndex);
                                    drawSharp(c, accX, originY + noteOffset, p);
                                }
                                if (note.accidental == -1 && !isAccidentalMarked(note.lineIndex)) {
                                    markAccidental(note.lineIndex);
                                    drawFlat(c, accX, originY + noteOffset, p);
                                }
                                if (note.accidental == -2) {
                                    if (isAccidentalMarked(note.lineIndex)) {
                                        clearAccidental(note.lineIndex);
                                    }
                                    if (!isNaturalMarked(note.lineIndex)) {
                                        markNatural(note.lineIndex);
                                    }
                                    drawNatural(c, accX, originY + noteOffset, p);
                                }
                            } else {
                                // A plain note on a line that had an accidental earlier in the bar
                                // gets a natural. After a natural, it gets the key's sharp, or a
                                // flat when totalKeyNum is not positive.
                                if (isAccidentalMarked(note.lineIndex)) {
                                    clearAccidental(note.lineIndex);
                                    drawNatural(c, accX, originY + noteOffset, p);
                                }
                                if (isNaturalMarked(note.lineIndex)) {
                                    clearNatural(note.lineIndex);
                                    if (totalKeyNum > 0) {
                                        drawSharp(c, accX, originY + noteOffset, p);
                                    } else {
                                        drawFlat(c, accX, originY + noteOffset, p);
                                    }
                                }
                            }
                            // The head's screen x is recorded here. It is read later as a tie
                            // start, both by this bar's ties and by the next bar's carried note.
                            note.startOffset = x + stemX;
                            String label = track.getLabelAt(currentEntry.index);
                            float textSize = p.getTextSize();
                            p.setTextSize(StaffRow.unit * 2);
                            p.setStyle(Paint.Style.FILL);
                            int headX;
                            if (currentEntry.offsetNote != null && currentEntry.offsetNote == note) {
                                if (currentEntry.level == 0) {
                                    headX = x + stemX + StaffRow.unit;
                                } else {
                                    headX = x + stemX - StaffRow.unit;
                                }
                            } else {
                                headX = x + stemX;
                            }
                            drawNoteHead(c, note, headX, y + noteOffset, clef, p);
                            if (!labelDrawn) {
                                // labels that would overlap the previous one alternate between two lines
                                if (x + stemX + StaffRow.unit <= lastLabelEnd) {
                                    // A label that would start at or before the previous label's
                                    // end switches to the other of two baselines, 2 * unit apart.
                                    if (ystaff == StaffRow.staffHeight + y + StaffRow.gapAbove + StaffRow.thinLine) {
                                        ystaff = StaffRow.staffHeight + y + StaffRow.gapAbove + StaffRow.thinLine + StaffRow.unit * 2;
                                    } else {
                                        ystaff = StaffRow.staffHeight + y + StaffRow.gapAbove + StaffRow.thinLine;
                                    }
                                }
                                // A rebuilt held-over note gets no label, so the previous bar's
                                // label is not repeated.
                                if (label != null && carried == 0) {
                                    c.drawText(label, headX, ystaff, p);
                                    lastLabelEnd = x + stemX + StaffRow.unit + (int) p.measureText(label);
                                }
                                labelDrawn = true;
                            }
                            p.setTextSize(textSize);

                            // tie coming in from the previous bar
                            if (tieDrawn == 0 && carried != 0) {
                                // last is the slurs entry before currentIndex, which is the note
                                // held over into this bar.
                                PianoNote lastFirst = (PianoNote) last.notes.get(0);
                                // The renderer at position instanceId - 2 is read as the previous
                                // bar's renderer, so this needs instanceId of at least 2.
                                ScoreRenderer previous = (ScoreRenderer) PlayMidi.channelList.get(this.instanceId - 2);
                                int tieStartX;
                                // The tie normally starts at the x recorded for the previous bar's
                                // note. If the previous renderer had no entries and a saved x
                                // exists in count, it starts there. If the recorded x is not left
                                // of this head, it starts at x.
                                if (lastFirst.startOffset < x + stemX) {
                                    if (previous.noteIndexes[trackNo] == -1 && count > 0) {
                                        tieStartX = count;
                                    } else {
                                        tieStartX = lastFirst.startOffset;
                                    }
                                } else {
                                    tieStartX = x;
                                }
                                TieStartPaint tiePaint = new TieStartPaint(this);
                                int tieY = 0;
                                if (clef == 0 || clef == -1) {
                                    tieY = (13 - ((PianoNote) currentEntry.notes.get(0)).trebleLine) * StaffRow.lineSpacing / 2;
                                }
                                if (clef == 1 || clef == -2) {
                                    tieY = (15 - ((PianoNote) currentEntry.notes.get(0)).bassLine) * StaffRow.lineSpacing / 2;
                                }
                                Path path = new Path();
                                // A bar within 10 px of the left edge starts its incoming tie at x
                                // itself.
                                if (x < 10) {
                                    if (currentEntry.level == 0) {
                                        path.moveTo(x, tieY + y + StaffRow.thinLine);
                                        path.quadTo((x + x + stemX + StaffRow.unit / 2) / 2, y + noteOffset + StaffRow.lineSpacing * 2,
                                                x + stemX + StaffRow.unit / 2, y + noteOffset + StaffRow.thinLine);
                                        c.drawPath(path, tiePaint);
                                        tieDrawn = 1;
                                    } else {
                                        path.moveTo(x, tieY + y);
                                        path.quadTo((x + x + stemX) / 2, y + noteOffset - StaffRow.lineSpacing * 2,
                                                x + stemX + StaffRow.unit / 2, y + noteOffset);
                                        c.drawPath(path, tiePaint);
                                        tieDrawn = 1;
                                    }
                                } else if (currentEntry.level == 0) {
                                    path.moveTo(StaffRow.unit / 2 + tieStartX, tieY + y + StaffRow.thinLine);
                                    path.quadTo((StaffRow.unit / 2 + tieStartX + x + stemX + StaffRow.unit / 2) / 2,
                                            y + noteOffset + StaffRow.lineSpacing * 2,
                                            x + stemX + StaffRow.unit / 2, y + noteOffset + StaffRow.thinLine);
                                    c.drawPath(path, tiePaint);
                                    tieDrawn = 1;
                                } else {
                                    path.moveTo(StaffRow.unit / 2 + tieStartX, tieY + y);
                                    path.quadTo((tieStartX + x + stemX) / 2, y + noteOffset - StaffRow.lineSpacing * 2,
                                            x + stemX + StaffRow.unit / 2, y + noteOffset);
                                    c.drawPath(path, tiePaint);
                                    tieDrawn = 1;
                                }
                            }
                        }

                        SlurLayout flagEntry;
                        // Members of a triplet get no flags.
                        if (bass == 0) {
                            if (lastNoteUsed != 0) {
                                lastNoteUsed = 0;
                                lastNote = null;
                            }
                            // The rebuilt held-over entry is flagged on the first pass.
                            // lastNoteUsed clears it on the next pass, so it is flagged only once.
                            if (lastNote != null) {
                                flagEntry = lastNote;
                                lastNoteUsed = 1;
                            } else {
                                flagEntry = currentEntry;
                            }
                            // flags of unbeamed notes
                            if (!flagEntry.ready) {
                                if (flagEntry.level == 0 && flagEntry.lowestNote != null) {
                                    // && binds tighter than ||. A noteType 4 always qualifies, a
                                    // 40 only when pending is null, and a 50 only when pairedEntry
                                    // is set.
                                    if (flagEntry.lowestNote.noteType == 4 || flagEntry.lowestNote.noteType == 40 && pending == null
                                            || flagEntry.lowestNote.noteType == 50 && pairedEntry != null) {
                                        drawEighthFlag(c, flagEntry.extra, flagEntry.pos, flagEntry.level, p);
                                    }
                                    if (flagEntry.lowestNote.noteType == 5 || flagEntry.lowestNote.noteType == 50 && pairedEntry == null
                                            || flagEntry.lowestNote.noteType == 60 && groupedEntry != null) {
                                        if (pending != null) {
                                            drawEighthFlag(c, flagEntry.extra, flagEntry.pos, flagEntry.level, p);
                                        } else {
                                            drawSixteenthFlag(c, flagEntry.extra, flagEntry.pos, flagEntry.level, p);
                                        }
                                    }
                                    if (flagEntry.lowestNote.noteType == 60 && groupedEntry == null || flagEntry.lowestNote.noteType == 6 && pairedEntry == null
                                            || flagEntry.lowestNote.noteType == 7 || isThirtySecondLength(flagEntry.maxLength())) {
                                        drawThirtySecondFlag(c, flagEntry.extra, flagEntry.pos, flagEntry.level, p);
                                    }
                                }
                                if (flagEntry.level == 1 && flagEntry.highestNote != null) {
                                    if (flagEntry.highestNote.noteType == 4 || flagEntry.lowestNote.noteType == 40 && pending == null
                                            || flagEntry.lowestNote.noteType == 50 && pairedEntry != null) {
                                        drawEighthFlag(c, flagEntry.extra, flagEntry.pos, flagEntry.level, p);
                                    }
                                    if (flagEntry.highestNote.noteType == 5 || flagEntry.highestNote.noteType == 50 && pairedEntry == null
                                            || flagEntry.lowestNote.noteType == 60 && groupedEntry != null) {
                                        if (pending != null) {
                                            drawEighthFlag(c, flagEntry.extra, flagEntry.pos, flagEntry.level, p);
                                        } else {
                                            drawSixteenthFlag(c, flagEntry.extra, flagEntry.pos, flagEntry.level, p);
                                        }
                                    }
                                    if (flagEntry.lowestNote.noteType == 60 && groupedEntry == null || flagEntry.highestNote.noteType == 6 && pairedEntry == null
                                            || flagEntry.highestNote.noteType == 7 || flagEntry.lowestNote.noteType == 60) {
                                        drawThirtySecondFlag(c, flagEntry.extra, flagEntry.pos, flagEntry.level, p);
                                    }
                                }
                            }
                        } else {
                            flagEntry = currentEntry;
                        }

                        // the carried-in note was drawn instead of this entry: draw the entry itself now
                        if (carried != 0 && (currentIndex == slurCount
                                || currentIndex + 1 < slurCount + 1 && ((SlurLayout) slurs.get(currentIndex + 1)).index >= this.endTick)) {
                            // The loop would end here before the real entry at this index got its
                            // own pass. That happens when this is the last slurs entry, or the
                            // next one falls past endTick. So it is drawn right away instead.
                            if (lastNote != null) {
                                lastNote = null;
                                lastNoteUsed = 1;
                            }
                            // The real entry at this index gets its own position, stem, heads and
                            // flags, with stem level and position chosen afresh.
                            SlurLayout closing = (SlurLayout) slurs.get(currentIndex);
                            closing.chooseLevel(clef);
                            int closingX = trackIndex + (int) ((closing.index - this.startTick) * scale / this.lastWidth * zoom);
                            closing.setPosition(clef, y, 0);
                            drawStemBelow(c, closing, clef, x, y, closingX, p);
                            for (int n = 0; n < closing.notes.size(); n++) {
                                PianoNote note = (PianoNote) closing.notes.get(n);
                                if (clef == 0 || clef == -1) {
                                    noteOffset = (13 - note.trebleLine) * StaffRow.lineSpacing / 2;
                                }
                                if (clef == 1 || clef == -2) {
                                    noteOffset = (15 - note.bassLine) * StaffRow.lineSpacing / 2;
                                }
                                int ledgerX = originX + closingX;
                                if (closing.offsetNote != null && closing.offsetNote == note && closing.level == 1) {
                                    ledgerX = originX + closingX - StaffRow.unit;
                                }
                                if (closing.offsetNote != null && closing.offsetNote == note && closing.level == 0) {
                                    ledgerX = originX + closingX + StaffRow.unit;
                                }
                                if (note.trebleLine > 15 && (clef == 0 || clef == -1)) {
                                    for (int ledger = 0; ledger < (note.trebleLine - 14) / 2; ledger++) {
                                        c.drawLine(ledgerX - StaffRow.unit / 2, originY - StaffRow.lineSpacing * (ledger + 1),
                                                StaffRow.unit + ledgerX + StaffRow.unit / 2, originY - StaffRow.lineSpacing * (ledger + 1), p);
                                    }
                                }
                                if (note.trebleLine < 5 && (clef == 0 || clef == -1)) {
                                    for (int ledger = 0; ledger < (14 - note.trebleLine - 8) / 2; ledger++) {
                                        c.drawLine(ledgerX - StaffRow.unit / 2, originY + StaffRow.staffHeight + StaffRow.lineSpacing * (ledger + 1),
                                                StaffRow.unit + ledgerX + StaffRow.unit / 2,
                                                originY + StaffRow.staffHeight + StaffRow.lineSpacing * (ledger + 1), p);
                                    }
                                }
                                if (note.bassLine > 17 && (clef == 1 || clef == -2)) {
                                    for (int ledger = 0; ledger < (note.bassLine - 16) / 2; ledger++) {
                                        c.drawLine(ledgerX - StaffRow.unit / 2, originY - StaffRow.lineSpacing * (ledger + 1),
                                                StaffRow.unit + ledgerX + StaffRow.unit / 2, originY - StaffRow.lineSpacing * (ledger + 1), p);
                                    }
                                }
                                if (note.bassLine < 7 && (clef == 1 || clef == -2)) {
                                    for (int ledger = 0; ledger < (16 - note.bassLine - 8) / 2; ledger++) {
                                        c.drawLine(ledgerX - StaffRow.unit / 2, originY + StaffRow.staffHeight + StaffRow.lineSpacing * (ledger + 1),
                                                StaffRow.unit + ledgerX + StaffRow.unit / 2,
                                                originY + StaffRow.staffHeight + StaffRow.lineSpacing * (ledger + 1), p);
                                    }
                                }
                                int accX;
                                if (closing.offsetNote != null && closing.level == 1) {
                                    accX = originX + closingX - 1 - StaffRow.unit - 1;
                                } else {
                                    accX = originX + closingX - 1;
                                }
                                if (note.accidental != 0) {
                                    if (note.accidental == 1 && !isAccidentalMarked(note.lineIndex)) {
                                        markAccidental(note.lineIndex);
                                        drawSharp(c, accX, originY + noteOffset, p);
                                    }
                                    if (note.accidental == -1 && !isAccidentalMarked(note.lineIndex)) {
                                        markAccidental(note.lineIndex);
                                        drawFlat(c, accX, originY + noteOffset, p);
                                    }
                                    if (note.accidental == -2) {
                                        if (isAccidentalMarked(note.lineIndex)) {
                                            clearAccidental(note.lineIndex);
                                        }
                                        if (!isNaturalMarked(note.lineIndex)) {
                                            markNatural(note.lineIndex);
                                        }
                                        drawNatural(c, accX, originY + noteOffset, p);
                                    }
                                } else {
                                    if (isAccidentalMarked(note.lineIndex)) {
                                        clearAccidental(note.lineIndex);
                                        drawNatural(c, accX, originY + noteOffset, p);
                                    }
                                    if (isNaturalMarked(note.lineIndex)) {
                                        clearNatural(note.lineIndex);
                                        drawSharp(c, accX, originY + noteOffset, p);
                                    }
                                }
                                note.startOffset = x + closingX;
                                String label = track.getLabelAt(closing.index);
                                float textSize = p.getTextSize();
                                p.setTextSize(StaffRow.unit * 2);
                                if (closing.offsetNote != null && closing.offsetNote == note) {
                                    if (closing.level == 0) {
                                        drawNoteHead(c, note, x + closingX + StaffRow.unit, y + noteOffset, clef, p);
                                        if (label != null && carried == 0) {
                                            c.drawText(label, x + closingX + StaffRow.unit, StaffRow.staffHeight + y + StaffRow.gapAbove + StaffRow.textBaseline, p);
                                        }
                                    } else {
                                        drawNoteHead(c, note, x + closingX - StaffRow.unit, y + noteOffset, clef, p);
                                        if (label != null && carried == 0) {
                                            c.drawText(label, x + closingX - StaffRow.unit, StaffRow.staffHeight + y + StaffRow.gapAbove + StaffRow.textBaseline, p);
                                        }
                                    }
                                } else {
                                    drawNoteHead(c, note, x + closingX, y + noteOffset, clef, p);
                                    if (label != null && carried == 0) {
                                        c.drawText(label, x + closingX, StaffRow.staffHeight + y + StaffRow.gapAbove + StaffRow.textBaseline, p);
                                    }
                                }
                                p.setTextSize(textSize);
                            }
                            if (!closing.ready) {
                                if (closing.level == 0 && closing.lowestNote != null) {
                                    if (closing.lowestNote.noteType == 4 || closing.lowestNote.noteType == 40 && pending == null
                                            || closing.lowestNote.noteType == 50 && pairedEntry != null) {
                                        drawEighthFlag(c, closing.extra, closing.pos, closing.level, p);
                                    }
                                    if (closing.lowestNote.noteType == 5 || closing.lowestNote.noteType == 50 && pairedEntry == null
                                            || closing.lowestNote.noteType == 60 && groupedEntry != null) {
                                        if (pending != null) {
                                            drawEighthFlag(c, closing.extra, closing.pos, closing.level, p);
                                        } else {
                                            drawSixteenthFlag(c, closing.extra, closing.pos, closing.level, p);
                                        }
                                    }
                                    if (closing.lowestNote.noteType == 60 && groupedEntry == null || closing.lowestNote.noteType == 6 && pairedEntry == null
                                            || closing.lowestNote.noteType == 7 || isThirtySecondLength(closing.maxLength())) {
                                        drawThirtySecondFlag(c, closing.extra, closing.pos, closing.level, p);
                                    }
                                }
                                if (closing.level == 1 && closing.highestNote != null) {
                                    if (closing.highestNote.noteType == 4 || closing.lowestNote.noteType == 40 && pending == null
                                            || closing.lowestNote.noteType == 50 && pairedEntry != null) {
                                        drawEighthFlag(c, closing.extra, closing.pos, closing.level, p);
                                    }
                                    if (closing.highestNote.noteType == 5 || closing.highestNote.noteType == 50 && pairedEntry == null
                                            || closing.lowestNote.noteType == 60 && groupedEntry != null) {
                                        if (pending != null) {
                                            drawEighthFlag(c, closing.extra, closing.pos, closing.level, p);
                                        } else {
                                            drawSixteenthFlag(c, closing.extra, closing.pos, closing.level, p);
                                        }
                                    }
                                    if (closing.lowestNote.noteType == 60 && groupedEntry == null || closing.highestNote.noteType == 6 && pairedEntry == null
                                            || closing.highestNote.noteType == 7 || closing.lowestNote.noteType == 60) {
                                        drawThirtySecondFlag(c, closing.extra, closing.pos, closing.level, p);
                                    }
                                }
                            }
                            // carriedEntry leaves the loop as the last entry drawn. It becomes
                            // lastDrawn, which decides whether a note must be carried into the
                            // following bar.
                            carriedEntry = closing;
                        } else {
                            carriedEntry = flagEntry;
                        }
                        // Resetting i to currentIndex keeps the index where it was. When the pass
                        // drew a synthesized carried note, the following pass subtracts one again
                        // and revisits the real entry at this index.
                        i = currentIndex;
                    }
                    i++;
                }
                // carriedFlag keeps the last value of carried past the loop. The waiting-note code
                // uses it to decide whether to draw that note's label.
                carriedFlag = carried;
                endIndex = i;
            }

            // note carried over from the previous bar
            SlurLayout lastDrawn;
            // The waiting note is placed at its own start tick, which is this bar's startTick. It
            // is drawn with the normal ledger, accidental, head and flag rules.
            if (entries[trackNo] != null && pendingIndex[trackNo] == this.instanceId) {
                SlurLayout spannedNote = entries[trackNo];
                spannedNote.chooseLevel(clef);
                int spannedX = trackIndex + (int) ((spannedNote.index - this.startTick) * scale / this.lastWidth * zoom);
                spannedNote.setPosition(clef, y, 0);
                drawStemBelow(c, spannedNote, clef, x, y, spannedX, p);
                for (int n = 0; n < spannedNote.notes.size(); n++) {
                    PianoNote note = (PianoNote) spannedNote.notes.get(n);
                    if (clef == 0 || clef == -1) {
                        noteOffset = (13 - note.trebleLine) * StaffRow.lineSpacing / 2;
                    }
                    if (clef == 1 || clef == -2) {
                        noteOffset = (15 - note.bassLine) * StaffRow.lineSpacing / 2;
                    }
                    int ledgerX = originX + spannedX;
                    if (spannedNote.offsetNote != null && spannedNote.offsetNote == note && spannedNote.level == 1) {
                        ledgerX = originX + spannedX - StaffRow.unit;
                    }
                    if (spannedNote.offsetNote != null && spannedNote.offsetNote == note && spannedNote.level == 0) {
                        ledgerX = originX + spannedX + StaffRow.unit;
                    }
                    if (note.trebleLine > 15 && (clef == 0 || clef == -1)) {
                        for (int ledger = 0; ledger < (note.trebleLine - 14) / 2; ledger++) {
                            c.drawLine(ledgerX - StaffRow.unit / 2, originY - StaffRow.lineSpacing * (ledger + 1),
                                    StaffRow.unit + ledgerX + StaffRow.unit / 2, originY - StaffRow.lineSpacing * (ledger + 1), p);
                        }
                    }
                    if (note.trebleLine < 5 && (clef == 0 || clef == -1)) {
                        for (int ledger = 0; ledger < (14 - note.trebleLine - 8) / 2; ledger++) {
                            c.drawLine(ledgerX - StaffRow.unit / 2, originY + StaffRow.staffHeight + StaffRow.lineSpacing * (ledger + 1),
                                    StaffRow.unit + ledgerX + StaffRow.unit / 2,
                                    originY + StaffRow.staffHeight + StaffRow.lineSpacing * (ledger + 1), p);
                        }
                    }
                    if (note.bassLine > 17 && (clef == 1 || clef == -2)) {
                        for (int ledger = 0; ledger < (note.bassLine - 16) / 2; ledger++) {
                            c.drawLine(ledgerX - StaffRow.unit / 2, originY - StaffRow.lineSpacing * (ledger + 1),
                                    StaffRow.unit + ledgerX + StaffRow.unit / 2, originY - StaffRow.lineSpacing * (ledger + 1), p);
                        }
                    }
                    if (note.bassLine < 7 && (clef == 1 || clef == -2)) {
                        for (int ledger = 0; ledger < (16 - note.bassLine - 8) / 2; ledger++) {
                            c.drawLine(ledgerX - StaffRow.unit / 2, originY + StaffRow.staffHeight + StaffRow.lineSpacing * (ledger + 1),
                                    StaffRow.unit + ledgerX + StaffRow.unit / 2,
                                    originY + StaffRow.staffHeight + StaffRow.lineSpacing * (ledger + 1), p);
                        }
                    }
                    int accX;
                    if (spannedNote.offsetNote != null && spannedNote.level == 1) {
                        accX = originX + spannedX - 1 - StaffRow.unit - 1;
                    } else {
                        accX = originX + spannedX - 1;
                    }
                    if (note.accidental != 0) {
                        if (note.accidental == 1 && !isAccidentalMarked(note.lineIndex)) {
                            markAccidental(note.lineIndex);
                            drawSharp(c, accX, originY + noteOffset, p);
                        }
                        if (note.accidental == -1 && !isAccidentalMarked(note.lineIndex)) {
                            markAccidental(note.lineIndex);
                            drawFlat(c, accX, originY + noteOffset, p);
                        }
                        if (note.accidental == -2) {
                            if (isAccidentalMarked(note.lineIndex)) {
                                clearAccidental(note.lineIndex);
                            }
                            if (!isNaturalMarked(note.lineIndex)) {
                                markNatural(note.lineIndex);
                            }
                            drawNatural(c, accX, originY + noteOffset, p);
                        }
                    } else {
                        if (isAccidentalMarked(note.lineIndex)) {
                            clearAccidental(note.lineIndex);
                            drawNatural(c, accX, originY + noteOffset, p);
                        }
                        if (isNaturalMarked(note.lineIndex)) {
                            clearNatural(note.lineIndex);
                            drawSharp(c, accX, originY + noteOffset, p);
                        }
                    }
                    note.startOffset = x + spannedX;
                    String label = track.getLabelAt(spannedNote.index);
                    float textSize = p.getTextSize();
                    p.setStyle(Paint.Style.FILL);
                    p.setTextSize(StaffRow.unit * 2);
                    if (spannedNote.offsetNote != null && spannedNote.offsetNote == note) {
                        if (spannedNote.level == 0) {
                            drawNoteHead(c, note, x + spannedX + StaffRow.unit, y + noteOffset, clef, p);
                            if (label != null && carriedFlag == 0) {
                                c.drawText(label, x + spannedX + StaffRow.unit, StaffRow.staffHeight + y + StaffRow.gapAbove + StaffRow.textBaseline, p);
                            }
                        } else {
                            drawNoteHead(c, note, x + spannedX - StaffRow.unit, y + noteOffset, clef, p);
                            if (label != null && carriedFlag == 0) {
                                c.drawText(label, x + spannedX - StaffRow.unit, StaffRow.staffHeight + y + StaffRow.gapAbove + StaffRow.textBaseline, p);
                            }
                        }
                    } else {
                        drawNoteHead(c, note, x + spannedX, y + noteOffset, clef, p);
                        if (label != null && carriedFlag == 0) {
                            c.drawText(label, x + spannedX, StaffRow.staffHeight + y + StaffRow.gapAbove + StaffRow.textBaseline, p);
                        }
                    }
                    p.setTextSize(textSize);

                    // tie from the note it was split from
                    int tieStartX = ((PianoNote) altEntries[trackNo].notes.get(0)).startOffset;
                    // The tie starts at the screen x recorded in startOffset when the split-from
                    // note was drawn in the earlier bar. This depends on that note being drawn
                    // before this bar.
                    CarriedTiePaint tiePaint = new CarriedTiePaint(this);
                    int tieY = 0;
                    if (clef == 0 || clef == -1) {
                        tieY = (13 - ((PianoNote) spannedNote.notes.get(0)).trebleLine) * StaffRow.lineSpacing / 2;
                    }
                    if (clef == 1 || clef == -2) {
                        tieY = (15 - ((PianoNote) spannedNote.notes.get(0)).bassLine) * StaffRow.lineSpacing / 2;
                    }
                    Path path = new Path();
                    // A bar that starts within 10 px of the left edge begins its tie at x rather
                    // than at the recorded start. The recorded start may lie on another row.
                    if (x < 10) {
                        if (spannedNote.level == 0) {
                            path.moveTo(x, tieY + y + StaffRow.thinLine);
                            path.quadTo((x + x + spannedX + StaffRow.unit / 2) / 2, y + noteOffset + StaffRow.lineSpacing * 2,
                                    x + spannedX + StaffRow.unit / 2, y + noteOffset + StaffRow.thinLine);
                            c.drawPath(path, tiePaint);
                        } else {
                            path.moveTo(x, tieY + y);
                            path.quadTo((x + x + spannedX) / 2, y + noteOffset - StaffRow.lineSpacing * 2,
                                    x + spannedX + StaffRow.unit / 2, y + noteOffset);
                            c.drawPath(path, tiePaint);
                        }
                    } else if (spannedNote.level == 0) {
                        path.moveTo(StaffRow.unit / 2 + tieStartX, tieY + y + StaffRow.thinLine);
                        path.quadTo((StaffRow.unit / 2 + tieStartX + x + spannedX + StaffRow.unit / 2) / 2,
                                y + noteOffset + StaffRow.lineSpacing * 2,
                                x + spannedX + StaffRow.unit / 2, y + noteOffset + StaffRow.thinLine);
                        c.drawPath(path, tiePaint);
                    } else {
                        path.moveTo(StaffRow.unit / 2 + tieStartX, tieY + y);
                        path.quadTo((tieStartX + x + spannedX) / 2, y + noteOffset - StaffRow.lineSpacing * 2,
                                x + spannedX + StaffRow.unit / 2, y + noteOffset);
                        c.drawPath(path, tiePaint);
                    }
                }
                if (!spannedNote.ready) {
                    if (spannedNote.level == 0 && spannedNote.lowestNote != null) {
                        if (spannedNote.lowestNote.noteType == 4 || spannedNote.lowestNote.noteType == 40 && pending == null
                                || spannedNote.lowestNote.noteType == 50 && pairedEntry != null) {
                            drawEighthFlag(c, spannedNote.extra, spannedNote.pos, spannedNote.level, p);
                        }
                        if (spannedNote.lowestNote.noteType == 5 || spannedNote.lowestNote.noteType == 50 && pairedEntry == null
                                || spannedNote.lowestNote.noteType == 60 && groupedEntry != null) {
                            if (pending != null) {
                                drawEighthFlag(c, spannedNote.extra, spannedNote.pos, spannedNote.level, p);
                            } else {
                                drawSixteenthFlag(c, spannedNote.extra, spannedNote.pos, spannedNote.level, p);
                            }
                        }
                        if (spannedNote.lowestNote.noteType == 60 && groupedEntry == null || spannedNote.lowestNote.noteType == 6 && pairedEntry == null
                                || spannedNote.lowestNote.noteType == 7 || isThirtySecondLength(spannedNote.maxLength())) {
                            drawThirtySecondFlag(c, spannedNote.extra, spannedNote.pos, spannedNote.level, p);
                        }
                    }
                    if (spannedNote.level == 1 && spannedNote.highestNote != null) {
                        if (spannedNote.highestNote.noteType == 4 || spannedNote.lowestNote.noteType == 40 && pending == null
                                || spannedNote.lowestNote.noteType == 50 && pairedEntry != null) {
                            drawEighthFlag(c, spannedNote.extra, spannedNote.pos, spannedNote.level, p);
                        }
                        if (spannedNote.highestNote.noteType == 5 || spannedNote.highestNote.noteType == 50 && pairedEntry == null
                                || spannedNote.lowestNote.noteType == 60 && groupedEntry != null) {
                            if (pending != null) {
                                drawEighthFlag(c, spannedNote.extra, spannedNote.pos, spannedNote.level, p);
                            } else {
                                drawSixteenthFlag(c, spannedNote.extra, spannedNote.pos, spannedNote.level, p);
                            }
                        }
                        if (spannedNote.lowestNote.noteType == 60 && groupedEntry == null || spannedNote.highestNote.noteType == 6 && pairedEntry == null
                                || spannedNote.highestNote.noteType == 7 || spannedNote.lowestNote.noteType == 60) {
                            drawThirtySecondFlag(c, spannedNote.extra, spannedNote.pos, spannedNote.level, p);
                        }
                    }
                }
                lastDrawn = spannedNote;
            } else {
                lastDrawn = carriedEntry;
            }

            // rest up to the end of the bar
            if (endIndex < slurCount + 1 && bass == 0) {
                // The rest here fills from the end of the last entry to endTick. If that entry
                // ended before startTick, it fills from startTick instead. A triplet still in
                // progress (bass != 0) suppresses it.
                int noteEnd = this.endTick;
                SlurLayout spannedNote;
                if (entries[trackNo] != null && pendingIndex[trackNo] == this.instanceId) {
                    spannedNote = entries[trackNo];
                } else {
                    spannedNote = (SlurLayout) slurs.get(endIndex - 1);
                }
                // Measured in whole step8 slots. For example, a last entry ending 500 ticks before
                // endTick, with step8 120, gives 4.
                int x5 = spannedNote.maxLength() + spannedNote.index < this.startTick
                        ? (int) Math.round(1.0 * (noteEnd - this.startTick) / step8) * step8 / step8
                        : (int) Math.round(1.0 * (noteEnd - spannedNote.index - spannedNote.maxLength()) / step8) * step8 / step8;
                dotted = true;
                drawRestSymbol(spannedNote, x5, trackIndex, noteEnd, c, x, y, p);
                // The waiting note has now been drawn, so the handoff is used up. Its head x is
                // saved in count, which the next bar's tie-in uses when the renderer before it had
                // no entries of its own.
                if (entries[trackNo] != null && pendingIndex[trackNo] == this.instanceId) {
                    count = ((PianoNote) entries[trackNo].notes.get(0)).startOffset;
                    entries[trackNo] = null;
                    altEntries[trackNo] = null;
                    pendingIndex[trackNo] = -1;
                }
                // When the entry drawn last still sounds past endTick, the remainder is staged for
                // the next renderer again. This includes a note that was itself carried in, so a
                // long note can span several bars.
                int noteEnda = lastDrawn.maxLength();
                if (noteEnda > this.endTick - lastDrawn.index) {
                    int slots = (int) Math.round(1.0 * (noteEnda - (this.endTick - lastDrawn.index)) / step8) * step8 / step8;
                    if (this.instanceId < PlayMidi.channelList.size()) {
                        ScoreRenderer sp2 = (ScoreRenderer) PlayMidi.channelList.get(this.instanceId);
                        // The same rule as in the loop applies: nothing is staged unless at least
                        // one rounded slot remains and the next renderer has no entries for this
                        // track.
                        if (slots >= 1 && sp2.noteIndexes[trackNo] == -1) {
                            entries[trackNo] = new SlurLayout(this.endTick);
                            PianoNote lastNoteInstance = (PianoNote) lastDrawn.notes.get(0);
                            PianoNote pn1 = new PianoNote(this.endTick, 0, lastNoteInstance.getKind(), lastNoteInstance.pitch, lastNoteInstance.durationCode);
                            if (track.keyShift != 0) pn1.updateKeyPosition(track.keyShift);
                            pn1.computeNoteLength(this.endTick + (slots * step8), false);
                            entries[trackNo].notes.add(pn1);
                            entries[trackNo].findExtremes();
                            pendingIndex[trackNo] = this.instanceId + 1;
                            altEntries[trackNo] = lastDrawn;
                        }
                    }
                }
            }
        }
    }
}
