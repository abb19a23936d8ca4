package com.dranolix.midiplayertrial;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

public class ScoreRenderer {
    int trackIndex;
    int chordCount = 0;
    int slotCount = 0;
    int[] noteIndexes = null;
    protected static Track scoreData = null;

    protected static int noteWidth = StaffRow.noteSize;

    protected static int labelOffset = StaffRow.lineSpacing * 2;

    protected static int accidentalSpacing = StaffRow.noteSize;

    /**
     * This is 60% of three line spacings, truncated. For example, lineSpacing 10 gives 18.
     */
    protected static int beamHeight = (int) (StaffRow.lineSpacing * 3 * 0.6);
    protected static int barHeight = StaffRow.noteSize * 3;
    protected static double scale = 1.0;
    protected static boolean debugMode = false;
    protected static int count2 = 0;

    protected static int barHeight2 = StaffRow.lineSpacing * 3;

    /**
     * Static, so every renderer instance shares these lists and scoreData.
     */
    protected static ArrayList beamNotes = new ArrayList();

    protected static ArrayList annotations = new ArrayList();
    protected int beamOffset = 0;
    protected double zoom = 1.0;

    protected int startTick;

    protected double tickSeconds = MidiFile.tickSeconds;

    protected int endTick;


    private void drawWingNarrow(Canvas canvas, int x, int y, int stemDir, Paint paint) {
        Bitmap bMap;

        RectF rectF;
        int wingWidth = StaffRow.noteSize - 1;
        int wingHeight = StaffRow.noteSize * 3;
        // stemDir 0 hangs the flag down from y; any other value draws it ending at y, above it.
        // The whole bitmap is scaled into the rectangle, and the resource is decoded again on
        // every call.
        if (stemDir == 0) {
            bMap = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.wing32_up);

            rectF = new RectF(x - 1, y,
                    x + wingWidth, (y + wingHeight));
            Rect rect = new Rect(0, 0, bMap.getWidth(), bMap.getHeight());
            canvas.drawBitmap(bMap, rect, rectF, paint);

        } else {
            bMap = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.wing32_down);
            rectF = new RectF(x - 1, y - wingHeight, x + wingWidth,
                    y);
            Rect rect = new Rect(0, 0, bMap.getWidth(), bMap.getHeight());
            canvas.drawBitmap(bMap, rect, rectF, paint);


        }
    }

    private void drawWingWide(Canvas canvas, int x, int y, int stemDir, Paint paint) {
        Bitmap bMap;
        RectF rectF;
        int scaleOffset = computeScaleOffset();
        // This is shorter than the narrow flag; its width comes from computeScaleOffset().
        int wingHeight = StaffRow.noteSize * 2;
        if (stemDir == 0) {
            bMap = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.wing32_up);

            rectF = new RectF(x - 1, y,
                    x + (scaleOffset), y + wingHeight);
            Rect rect = new Rect(0, 0, bMap.getWidth(), bMap.getHeight());
            canvas.drawBitmap(bMap, rect, rectF, paint);

        } else {
            bMap = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.wing32_down);
            rectF = new RectF(x - 1, y - wingHeight, x + (scaleOffset),
                    y);
            Rect rect = new Rect(0, 0, bMap.getWidth(), bMap.getHeight());
            canvas.drawBitmap(bMap, rect, rectF, paint);

        }
    }

    protected static boolean isHighlighted(int i) {
        boolean value = false;
        for (int index = 0; index < beamNotes.size(); index++) {
            // Entries must be Strings holding an int. Anything else throws from the cast or from
            // parseInt.
            if (Integer.parseInt((String) beamNotes.get(index)) == (i)) {
                value = true;

                break;
            }
        }
        return value;
    }

    private void drawRepeatDots(Canvas canvas, int direction, int x, int y, Paint paint) {
        Paint.Style style = paint.getStyle();
        // Direction 1 places the dots right of x; any other value places them left. The dots are
        // centred 1.5 and 2.5 line spacings below y.
        if (direction == 1) {

            RectF rectF = new RectF(x + StaffRow.noteSize,
                    y + (StaffRow.lineSpacing * 3) / 2 - (StaffRow.dotSize / 4),
                    x + StaffRow.noteSize + StaffRow.noteSize / 2,
                    y + (StaffRow.lineSpacing * 3) / 2 + (StaffRow.dotSize / 4));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawOval(rectF, paint);
            rectF = new RectF(x + StaffRow.noteSize,
                    y + (StaffRow.lineSpacing * 5) / 2 - (StaffRow.dotSize / 4),
                    x + StaffRow.noteSize + StaffRow.noteSize / 2,
                    y + (StaffRow.lineSpacing * 5) / 2 + (StaffRow.dotSize / 4));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawOval(rectF, paint);


        } else {

            RectF rectF = new RectF(x - StaffRow.noteSize
                    - StaffRow.noteSize / 2, y + (StaffRow.lineSpacing * 3) / 2
                    - (StaffRow.dotSize / 4), x - StaffRow.noteSize,
                    y + (StaffRow.lineSpacing * 3) / 2 + (StaffRow.dotSize / 4));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawOval(rectF, paint);
            rectF = new RectF(x - StaffRow.noteSize - StaffRow.baseSize / 2, y + (StaffRow.lineSpacing * 5) / 2
                    - (StaffRow.dotSize / 4),
                    x - StaffRow.noteSize,
                    y + (StaffRow.lineSpacing * 5) / 2 + (StaffRow.dotSize / 4));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawOval(rectF, paint);


        }
        // The caller's paint style is restored, because both branches force FILL.
        paint.setStyle(style);

    }

    protected static boolean isPaused(int i) {
        boolean value = false;
        for (int index = 0; index < annotations.size(); index++) {
            // Same rule as isHighlighted: every entry is parsed as an int String.
            if (Integer.parseInt((String) annotations.get(index)) == (i)) {
                value = true;

                break;
            }
        }
        return value;

    }

    // Largest number of notes a single staff of any track has between startTick and endTick.
    private int countNotesInRange() {
        int maxCount = 0;
        int groupCount = 0;
        Track trackData;
        for (int trackIndex = 0; trackIndex < PlayMidi.midiFile.tracks.size(); trackIndex++) {
            trackData = (Track) PlayMidi.midiFile.tracks.get(trackIndex);
            int lowerCount;
            if (trackData.upperNotes.size() > 0) {
                for (int l = 0; l < trackData.upperNotes.size(); l++) {
                    // With beamOffset > 0, a note exactly at startTick is left out.
                    if (beamOffset > 0) {
                        if (((NoteEvent) trackData.upperNotes.get(l)).octave > startTick
                                && ((NoteEvent) trackData.upperNotes.get(l)).octave < endTick) {
                            groupCount++;
                        }
                    } else if (((NoteEvent) trackData.upperNotes.get(l)).octave >= startTick
                            && ((NoteEvent) trackData.upperNotes.get(l)).octave < endTick) {
                        groupCount++;
                    }
                }
                if (groupCount > 0) {
                    if (groupCount <= maxCount) {
                        groupCount = maxCount;
                    }
                    lowerCount = 0;
                } else {
                    lowerCount = groupCount;
                    groupCount = maxCount;
                }
                for (int l = 0; l < trackData.lowerNotes.size(); l++) {
                    if (beamOffset > 0) {
                        if (((NoteEvent) trackData.lowerNotes.get(l)).octave > startTick
                                && ((NoteEvent) trackData.lowerNotes.get(l)).octave < endTick) {
                            lowerCount++;
                        }
                    } else if (((NoteEvent) trackData.lowerNotes.get(l)).octave >= startTick
                            && ((NoteEvent) trackData.lowerNotes.get(l)).octave < endTick) {
                        lowerCount++;
                    }
                }
                // groupCount and lowerCount carry over between tracks, so the result depends on
                // track order.
                maxCount = groupCount;
            } else {
                for (int l = 0; l < trackData.notes.size(); l++) {
                    if (beamOffset > 0) {
                        if (((NoteEvent) trackData.notes.get(l)).octave > startTick
                                && ((NoteEvent) trackData.notes.get(l)).octave < endTick) {
                            groupCount++;
                        }
                    } else if (((NoteEvent) trackData.notes.get(l)).octave >= startTick
                            && ((NoteEvent) trackData.notes.get(l)).octave < endTick) {
                        groupCount++;
                    }
                }
                lowerCount = groupCount;
            }
            if (lowerCount > 0) {
                if (lowerCount <= maxCount) {
                    lowerCount = maxCount;
                }
                maxCount = lowerCount;
                groupCount = 0;
            } else {
                groupCount = lowerCount;
            }
        }
        return maxCount;
    }

    private Hairpin findPendingMarker() {
        Hairpin hairpin = null;
        for (int i = 0; i < scoreData.hairpins.size(); i++) {
            hairpin = (Hairpin) scoreData.hairpins.get(i);
            // The range includes both ends. The first unflagged hairpin starting there is
            // returned, and null is returned when none is found.
            if (!hairpin.flagged && hairpin.start >= startTick && hairpin.start <= endTick)
                break;
            // Cleared on each miss so that a loop running to the end yields null.
            hairpin = null;

        }
        return hairpin;
    }

    private PositionInfo findPendingBar() {
        PositionInfo position = null;
        for (int i = 0; i < scoreData.positions.size(); i++) {
            position = (PositionInfo) scoreData.positions.get(i);
            if (!position.flagged && position.start >= startTick && position.start <= endTick)
                break;
            position = null;

        }
        return position;
    }

    // Like countNotesInRange, but only notes strictly inside the range and not after the given tick.
    private int countNotesUntil(int tick) {
        int maxCount = 0;
        int groupCount = 0;
        Track trackData;
        for (int trackIndex = 0; trackIndex < PlayMidi.midiFile.tracks.size(); trackIndex++) {
            trackData = (Track) PlayMidi.midiFile.tracks.get(trackIndex);
            int lowerCount;
            if (trackData.upperNotes.size() > 0) {
                for (int l = 0; l < trackData.upperNotes.size(); l++) {
                    if (((NoteEvent) trackData.upperNotes.get(l)).octave > startTick
                            && ((NoteEvent) trackData.upperNotes.get(l)).octave < endTick
                            && ((NoteEvent) trackData.upperNotes.get(l)).octave <= tick) {
                        groupCount++;
                    }
                }
                if (groupCount > 0) {
                    if (groupCount <= maxCount) {
                        groupCount = maxCount;
                    }
                    lowerCount = 0;
                } else {
                    lowerCount = groupCount;
                    groupCount = maxCount;
                }
                for (int l = 0; l < trackData.lowerNotes.size(); l++) {
                    if (((NoteEvent) trackData.lowerNotes.get(l)).octave > startTick
                            && ((NoteEvent) trackData.lowerNotes.get(l)).octave < endTick
                            && ((NoteEvent) trackData.lowerNotes.get(l)).octave <= tick) {
                        lowerCount++;
                    }
                }
                maxCount = groupCount;
            } else {
                for (int l = 0; l < trackData.notes.size(); l++) {
                    if (((NoteEvent) trackData.notes.get(l)).octave > startTick
                            && ((NoteEvent) trackData.notes.get(l)).octave < endTick
                            && ((NoteEvent) trackData.notes.get(l)).octave <= tick) {
                        groupCount++;
                    }
                }
                lowerCount = groupCount;
            }
            if (lowerCount > 0) {
                if (lowerCount <= maxCount) {
                    lowerCount = maxCount;
                }
                maxCount = lowerCount;
                groupCount = 0;
            } else {
                groupCount = lowerCount;
            }
        }
        return maxCount;
    }

    private int snapToGrid2(int i) {

        int half = MidiFile.getLastDivision() / 2;
        // The result is a count of half-divisions, not a tick value, because it is multiplied and
        // then divided by half. For example, with division 480, half is 240, and i = 370 gives
        // round(1.54) = 2. getLastDivision() must be at least 2, or half is 0 and the integer
        // division throws ArithmeticException.
        return (int) Math.round(i * 1.0 / half) * half / half;
    }

    // Smallest ticks-per-pixel ratio that still leaves room for each lyric between its note and the next.
    protected double fitTextScale(int startSlot, Track track, ArrayList slots, int endSlot) {
        Paint paint1 = new Paint();
        paint1.setAntiAlias(true);
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setStrokeWidth(1);
        paint1.setColor(Color.BLACK);
        double d2;
        if (PlayMidi.hasChanged) {
            // The start value is the upper bound on the ratio; a lyric only ever lowers it.
            d2 = PlayMidi.ticksPerQuarter * 1.0;
        } else {
            d2 = 1.0 * MidiFile.getLastDivision();
        }
        if (startSlot != -1) {
            paint1.setTextSize(StaffRow.noteSize * 2);
            SlurLayout previous = null;
            while (startSlot < endSlot + 1) {
                if (((SlurLayout) slots.get(startSlot)).tick >= endTick) {
                    break;
                }
                SlurLayout current = (SlurLayout) slots.get(startSlot);
                if (previous != null) {
                    String lyric = track.getLyric(previous.tick);
                    // A null lyric or an empty measured width adds no limit.
                    double d3 = lyric == null ? 0.0 : paint1.measureText(lyric);
                    if (d3 > 0.0) {
                        // This is the ticks available per pixel of lyric plus its " - " separator.
                        // For example, a gap of 480 ticks with a 60 px lyric and a 20 px separator
                        // gives 6.
                        double l = ((current.tick - previous.tick) * 1.0) / (d3 + paint1.measureText(" - "));
                        if (l < d2) {
                            d2 = l;
                        }
                    }
                    // slots.get(startSlot + 1) is only reached when startSlot != endSlot, so
                    // endSlot must be a valid index. A range holding a single slot never sets
                    // previous, so its lyric is not measured and d2 keeps its start value.
                    if (startSlot == endSlot || ((SlurLayout) slots.get(startSlot + 1)).tick >= endTick) {
                        lyric = track.getLyric(current.tick);
                        d3 = lyric == null ? 0.0 : paint1.measureText(lyric);
                        if (d3 > 0.0) {
                            // The last lyric in range is fitted against endTick with a bare "-".
                            d3 = ((endTick - current.tick) * 1.0) / (d3 + paint1.measureText("-"));
                            if (d3 < d2) {
                                d2 = d3;
                            }
                        }
                    }
                }
                startSlot++;
                previous = current;
            }
        }
        return d2;
    }

    // Vertical offset of a note on the staff for the given clef.
    protected int staffOffset(int clef, PitchInfo pitch, int shift) {
        // Each step is half a line spacing, and shift moves the note by whole line spacings. Clefs
        // 0 and -1 use trebleStep with base 13, clefs 1 and -2 use bassStep with base 15, and clef
        // 2 uses trebleStep with base 7. Any other clef gives 0. For example, with lineSpacing 10,
        // trebleStep 11, shift 0 and clef 0, the result is (13-11)*10/2 = 10. The multiplication
        // comes before the division, so an odd lineSpacing truncates: 1*9/2 = 4.
        int offset = clef == 0 || clef == -1 ? (13 - pitch.trebleStep - shift * 2) * StaffRow.lineSpacing / 2 : 0;
        int adjusted = clef == 1 || clef == -2 ? (15 - pitch.bassStep - shift * 2) * StaffRow.lineSpacing / 2 : offset;
        return clef == 2 ? (7 - pitch.trebleStep - shift * 2) * StaffRow.lineSpacing / 2 : adjusted;
    }

    /**
     * Finds the smallest positive gap, in ticks, between consecutive non-chord slots, measured on
     * tick minus firstSlot(). The result is capped by the quarter or last-division value.
     */
    protected int computeSlotWidth(int startSlot, ArrayList track, int endSlot) {
        int d2;
        SlurLayout previous = null;
        int i = 0;
        if (PlayMidi.hasChanged) {
            d2 = PlayMidi.ticksPerQuarter;
        } else {
            d2 = MidiFile.getLastDivision();
        }
        if (startSlot != -1) {
            // chordCount is reset only when startSlot != -1; otherwise it keeps its earlier value.
            chordCount = 0;
            while (startSlot < endSlot + 1 && ((SlurLayout) track.get(startSlot)).tick < endTick) {
                SlurLayout current = (SlurLayout) track.get(startSlot);
                int firstSlot = current.firstSlot();
                // Chord slots are only counted. They never become previous and never set the base
                // i.
                if (current.chordSize() > 0) {
                    chordCount++;
                } else if (previous != null && previous.chordSize() > 0) {
                    // The slot right after a chord only sets the base for the next gap; its own
                    // gap is not measured.
                    i = current.tick - current.firstSlot();
                    previous = current;
                } else {
                    // Zero and negative gaps are ignored, so notes at the same position cannot
                    // shrink the result to 0.
                    if (previous != null && ((current.tick - firstSlot) - i) < d2 && ((current.tick - firstSlot) - i) > 0) {
                        d2 = ((current.tick - firstSlot) - i);
                    }
                    i = current.tick - current.firstSlot();
                    previous = current;
                }
                startSlot++;
            }
        }
        return d2;
    }

    protected int noteWidth(SlurLayout vect) {
        // Truncated to int. For example, firstZ 1, an offset of 12 and zoom 1.5 give 36.
        return (int) (vect.firstZ() * computeScaleOffset() * 2 * zoom);
    }

    // Returns the noteCount-th following note on the given side, or the last one looked at.
    protected SlurLayout findNextNote(ArrayList staves, int staffIndex, int noteCount, int vectCount, int track) {

        SlurLayout next = null;
        int count = 0;
        // vectCount is an inclusive last index into staves.
        for (int k = 1; staffIndex + k <= vectCount; k++) {
            next = (SlurLayout) staves.get(staffIndex + k);
            // Reaching endTick returns null, not the last slot looked at.
            if (next.tick >= endTick) {
                next = null;
                break;
            }
            // The candidate must match the chord state of the slot at staffIndex: both are chords
            // or neither is. It must also contain the side and not be hidden there.
            if (next.containsSide(track) && (!next.hasHiddenAt(track))
                    && (((SlurLayout) staves.get(staffIndex)).chordSize() != 0 || next.chordSize() <= 0)
                    && (((SlurLayout) staves.get(staffIndex)).chordSize() <= 0 || next.chordSize() != 0)) {
                count++;
                if (count == noteCount) {
                    return next;
                }
            }

        }
        return next;

    }

    /**
     * Returns the groups ordered by item count, largest first; groups with fewer than two items
     * are dropped. Groups of equal size keep their input order. An empty input gives an empty
     * list.
     */
    protected ArrayList sortGroupsByLength(ArrayList trackGroups) {
        ArrayList groups = new ArrayList();

        int max = 0;
        for (int i = 0; i < trackGroups.size(); i++) {
            ItemList itemList = (ItemList) trackGroups.get(i);
            if (itemList.items.size() > max) {
                max = itemList.items.size();

            }

        }
        for (; max >= 2; max--) {
            for (int j = 0; j < trackGroups.size(); j++) {
                ItemList itemList = (ItemList) trackGroups.get(j);
                if (itemList.items.size() == max) {
                    groups.add((ItemList) trackGroups.get(j));
                }
            }

        }
        return groups;
    }

    protected void reset() {
        tickSeconds = MidiFile.tickSeconds;
        if (!(PlayMidi.hasChanged)) {
            // The count must be refreshed before it is read below, unless the data has been
            // changed in place.
            PlayMidi.midiFile.updateMetaTrackCount();
        }
        int metaTrackCount = MidiFile.metaTrackCount;
        slotCount = 0;
        // This is reallocated at metaTrackCount entries, all zero, so earlier indexes are lost.
        noteIndexes = new int[metaTrackCount];

    }

    /**
     * The max starts at 10 and the min at 100, so maxC below 10 and minC of 100 or more never take
     * part. Clefs 0 and -1 test 81/74, and clefs 1 and -2 test 60/50. For example, maxC 83, minC
     * 76 and i7 0 give level 1.
     */
    protected void assignStems3(int i7, SlurLayout vect, SlurLayout vect2, SlurLayout vect3) {
        int i3 = 10;
        if (vect.maxC > 10) {
            i3 = vect.maxC;
        }
        if (vect2.maxC > i3) {
            i3 = vect2.maxC;
        }
        if (vect3.maxC > i3) {
            i3 = vect3.maxC;
        }
        int min = 100;
        if (vect.minC < 100) {
            min = vect.minC;
        }
        if (vect2.minC < min) {
            min = vect2.minC;
        }
        if (vect3.minC < min) {
            min = vect3.minC;
        }
        // Clef -1 is decided only when min >= 55, and clef -2 only when min < 55. Otherwise level
        // stays as it was.
        if (i7 == -1 && min >= 55) {
            if (i3 >= 81 && min >= 74) {
                vect.level = 1;
                vect2.level = 1;
                vect3.level = 1;

            } else {
                vect.level = 0;
                vect2.level = 0;
                vect3.level = 0;
            }
        }
        if (i7 == -2 && min < 55) {
            if (i3 >= 60 && min >= 50) {
                vect.level = 1;
                vect2.level = 1;
                vect3.level = 1;

            } else {
                vect.level = 0;
                vect2.level = 0;
                vect3.level = 0;
            }
        }
        if (i7 == 0) {
            if (i3 >= 81 && min >= 74) {
                vect.level = 1;
                vect2.level = 1;
                vect3.level = 1;

            } else {
                vect.level = 0;
                vect2.level = 0;
                vect3.level = 0;
            }
        } else if (i7 == 1) {
            if (i3 >= 60 && min >= 50) {
                vect.level = 1;
                vect2.level = 1;
                vect3.level = 1;

            } else {
                vect.level = 0;
                vect2.level = 0;
                vect3.level = 0;
            }
        }
    }

    /**
     * Same rule as assignStems3, but clefs 0 and -1 need only min >= 69 with four slots.
     */
    protected void assignStems4(int i7, SlurLayout vect, SlurLayout vect2, SlurLayout vect3, SlurLayout vect4) {
        int i3 = 10;
        if (vect.maxC > 10) {
            i3 = vect.maxC;
        }
        if (vect2.maxC > i3) {
            i3 = vect2.maxC;
        }
        if (vect3.maxC > i3) {
            i3 = vect3.maxC;
        }
        if (vect4.maxC > i3) {
            i3 = vect4.maxC;
        }
        int min = 100;
        if (vect.minC < 100) {
            min = vect.minC;
        }
        if (vect2.minC < min) {
            min = vect2.minC;
        }
        if (vect3.minC < min) {
            min = vect3.minC;
        }
        if (vect4.minC < min) {
            min = vect4.minC;
        }
        if (i7 == -1 && min >= 55) {
            if (i3 >= 81 && min >= 69) {
                vect.level = 1;
                vect2.level = 1;
                vect3.level = 1;
                vect4.level = 1;

            } else {
                vect.level = 0;
                vect2.level = 0;
                vect3.level = 0;
                vect4.level = 0;
            }
        }
        if (i7 == -2 && min < 55) {
            if (i3 >= 60 && min >= 50) {
                vect.level = 1;
                vect2.level = 1;
                vect3.level = 1;
                vect4.level = 1;

            } else {
                vect.level = 0;
                vect2.level = 0;
                vect3.level = 0;
                vect4.level = 0;
            }
        }
        if (i7 == 0) {
            if (i3 >= 81 && min >= 69) {
                vect.level = 1;
                vect2.level = 1;
                vect3.level = 1;
                vect4.level = 1;

            } else {
                vect.level = 0;
                vect2.level = 0;
                vect3.level = 0;
                vect4.level = 0;
            }
        } else if (i7 == 1) {
            if (i3 >= 60 && min >= 50) {
                vect.level = 1;
                vect2.level = 1;
                vect3.level = 1;
                vect4.level = 1;

            } else {
                vect.level = 0;
                vect2.level = 0;
                vect3.level = 0;
                vect4.level = 0;
            }
        }
    }
}
