package com.dranolix.midiplayertrial;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import java.util.ArrayList;

/**
 * Draws one bar of the score: clef, time and key signature, notes, beams, ties and rests.
 *
 * Draws note heads, stems, flags, rests and accidentals of a score onto a canvas.
 */
@SuppressWarnings({ "unused", "null", "serial" })
public class ScoreRenderer {
    // Canvas x of the bar's left edge, stored by drawStaff from its x argument; ledger lines and
    // accidentals are placed from it rather than from the local x.
    protected int originX;
    // Canvas y of the staff's top line, stored by drawStaff; ledger lines are stepped above it or
    // below originY + StaffRow.staffHeight, and accidentals sit at originY plus the note's offset.
    protected int originY;
    // start tick of this instance's strip
    /** Start and end ticks for notes to be displayed */
    protected int startTick;
    protected int endTick;     // end tick of this instance's strip
    // Pixel distance, at the current zoom, from the bar's left edge to where startTick is drawn.
    // drawStaff sets it to barHeight * 2 / 3 * zoom plus either beamOffset * zoom or the header
    // width xs * zoom, and every note x is this plus the note's tick offset. drawBeamGroup reads
    // it as this.trackIndex, which is distinct from its local of the same name.
    int trackIndex;

    // Set by computeSlotWidth: the number of scanned entries whose firstZ() is positive; those
    // entries are left out of its gap search.
    int chordCount = 0;
    // Displaced-frame count for this bar from PlayMidi.sumDurationsInRange(startTick, endTick -
    // 1); updateLayout widens the bar by computeScaleOffset() * 2 pixels for each one.
    int frameCount = 0;
    // When true, drawStaff prints the start tick of each three- or four-entry group to standard
    // output, and writes the bar's start tick under the staff if debugMode is also on.
    private boolean debugEnabled = false;


    /** Marks and spans of the whole piece. */
    protected static Track scoreData = null;

    // First index into PlayMidi.noteList for this bar; computeMinGap and drawStaff scan from here
    // and stop at the first note at or after endTick. reset sets it to 0, so both scans then start
    // at the head of the list.
    int slotCount = 0;
    // One entry per track, indexed by trackNo: the index in the slurs list of the first entry in
    // this bar, or -1 when the track has nothing here, in which case drawStaff draws a whole-bar
    // rest block unless a tied note is being handed to this bar. reset allocates it with every
    // entry 0.
    int[] noteIndexes = null;

    // 1-based number of this instance, taken from count2 in the constructor. drawStaff reads
    // PlayMidi.channelList.get(instanceId) as the following bar and channelList.get(instanceId -
    // 2) as the preceding one, so that list is read as holding the instances in id order from
    // index 0.
    protected int instanceId = 0;
    // Left offset in unzoomed pixels before the first note of a bar that draws the clef. When
    // positive, drawStaff draws the clef and starts notes at beamOffset * zoom, and
    // countNotesInRange leaves out notes exactly at startTick; updateLayout with needFullLayout
    // sets it back to 0.
    protected int beamOffset = 0;
    // time signature
    protected TimeSignatureEvent highlight = null;
    // When set through setMarker, drawStaff draws this key instead of the one at startTick, and
    // updateLayout widens the bar by one accidentalSpacing per sharp or flat of its untransposed
    // getKey().
    protected KeySignatureEvent cursor = null; // key signature change
    // Bar width in unzoomed pixels, computed by updateLayout; drawStaff draws the closing bar line
    // at x + cursorPosition * zoom and gives markers lying at endTick that x.
    protected int cursorPosition = 0;
    /** Rendering scale factor (zoom level). */
    protected double zoom = 1.0;
    // Note-head width in pixels, returned by computeScaleOffset and so used for compact flag
    // widths, stem x and displaced-frame spacing.
    protected static int noteWidth = StaffRow.noteSize;
    // space taken by the time signature
    protected static int labelOffset = StaffRow.lineSpacing * 2;
    // Horizontal step between key-signature accidentals, and the width updateLayout and
    // computeYOffset allow for each one.
    protected static int accidentalSpacing = StaffRow.noteSize;
    /**
     * This is 60% of three line spacings, truncated. For example, lineSpacing 10 gives 18.
     */
    // also the clef width
    protected static int beamHeight = (int) (StaffRow.lineSpacing * 3 * 0.6);
    // updateLayout adds this to every bar's width, and drawStaff's left note margin is barHeight *
    // 2 / 3 * zoom: noteSize 10 gives 30, so notes start 20 px in at zoom 1, the integer division
    // happening before the zoom is applied.
    protected static int barHeight = StaffRow.noteSize * 3;
    // Extra factor in every tick-to-pixel conversion, (tick - startTick) * scale / lastWidth *
    // zoom; being static it is the same for every bar.
    protected static double scale = 1.0;
    // When true, drawStaff writes instanceId above the staff, centred on the clef-bar offset or on
    // x.
    protected static boolean debugMode = false;
    // The note drawStaff makes at the bar start for a note tied in from the previous bar. While it
    // is non-null the pair and group beam searches are skipped, and the next plain entry takes its
    // flags from it once before it is cleared.
    protected static Note2 lastNote = null;
    // Canvas x of the last handed-in note drawStaff drew for a bar without entries; a later
    // incoming tie starts here when the bar before it had no entries of the track.
    protected static int count = 0;
    // Per track, a note drawStaff makes for the part of a note that runs past the bar end, to be
    // drawn by the bar whose instanceId equals pendingIndex[track]; that bar clears it after
    // drawing. Nothing in this class allocates these static arrays, so they must have room for
    // every track before drawStaff runs.
    protected static Note2[] entries = null;
    // Per track, the entry that entries[track] was split from; its first note's startOffset is
    // where the tie into the next bar begins.
    protected static Note2[] altEntries = null;
    // Read only as a null test: while non-null, drawNote and drawRestSymbol leave out the short
    // glyph that odd-length rests otherwise put at their first step.
    protected static Note2 pendingNote = null;
    // drawNoteHead and drawNoteHeadAt draw a dot only while this and currentNote are both null and
    // beamState is 0.
    protected static Note2 lastGroup = null;
    protected static Note2 currentNote = null;
    protected static int pendingBeamType = 0;
    // 0 while no beam is in progress
    protected static int beamState = 0;
    protected static int lastBeamLevel = 0;
    protected static int lastDrawnX = 0;
    /** Number of instances created; each new instance takes the next value as its id. */
    protected static int count2 = 0;
    protected static int barHeight2 = StaffRow.lineSpacing * 3;
    // Per track, the instanceId of the bar that must draw entries[track]: set to this bar's id
    // plus one when a note is split at endTick, and set to -1 once the receiving bar has drawn it.
    protected static int[] pendingIndex;
    // Staff positions (upperOffset values as decimal strings) that already got a sharp or flat in
    // the current bar, so a repeat of the same accidental is not drawn; cleared at the start of
    // every drawStaff.
    protected static ArrayList beamNotes = new ArrayList<>();
    // Staff positions, as decimal strings, where a natural cancelled the key in the current bar; a
    // later note there without its own accidental gets the key's sharp or flat back. Cleared at
    // the start of every drawStaff.
    protected static ArrayList annotations = new ArrayList<>();
    // Notes whose startOffset drawStaff sets from their columnX before drawing anything else;
    // clearPending empties it.
    protected ArrayList beamedNotes = new ArrayList<>();
    // Ticks per unzoomed pixel: every x is (tick - startTick) * scale / lastWidth * zoom. It
    // starts as MidiFile.tickSeconds and is replaced by updateLayout, so drawStaff relies on
    // updateLayout having run.
    protected double lastWidth = MidiFile.tickSeconds;
    // When true, drawNote leaves out the glyph of a one-step gap; drawStaff sets it per entry and
    // sets it true before the bar's closing rest.
    boolean dotted = false;

    // Each new instance increments count2 and takes it as its id, so after resetCount or
    // setInstanceCount(0) the first one gets 1. reset then refreshes tickSeconds and allocates
    // noteIndexes with every entry 0.
    public ScoreRenderer(int start, int end) {
        count2++; instanceId = count2;
        this.startTick = start;
        this.endTick   = end;
        reset();
    }

    /** Returns the number of grid steps (a quarter of the last division each) nearest to the tick. */
    private int snapToGrid(int tick) {
        // Worked example: division 480 gives grid 120; tick 300 is 2.5 grids, Math.round gives 3,
        // and 3 * 120 / 120 returns 3 steps. The division must be at least 4, or grid is 0 and the
        // final integer division throws.
        int grid = MidiFile.getLastDivision() / 4;
        return (int)Math.round((double)tick / grid) * grid / grid;
    }

    /**
     * Returns the first barline before {@code tick} whose next entry lies at {@code tick}, else null.
     * Skips removed entries and entries whose type is not positive or is 3.
     */
    private Marker findPrecedingEvent(int tick) {
        // The loop stops one before the end so get(i + 1) is always in range; the last barline can
        // therefore never be returned itself, only be the one lying at tick. An empty list returns
        // null at once.
        for (int i = 0; i < scoreData.barlines.size() - 1; i++) {
            Marker event = (Marker) scoreData.barlines.get(i);
            if (event.removed) continue;
            if ((event.type > 0 && event.type != 3) && event.tick < tick
                    && ((Marker) scoreData.barlines.get(i + 1)).tick == tick) {
                return event;
            }
        }
        return null;
    }

    /**
     * Returns the entry following the first barline at {@code tick} (same filters as above), else null.
     */
    private Marker findEventAt(int tick) {
        // Only the barline at i passes the removed and type filters; the entry returned after it
        // is not checked, so it may itself be removed or of type 3. The last entry can be returned
        // but never matched.
        for (int i = 0; i < scoreData.barlines.size() - 1; i++) {
            Marker event = (Marker) scoreData.barlines.get(i);
            if (event.removed) continue;
            if ((event.type > 0 && event.type != 3) && ((Marker) scoreData.barlines.get(i)).tick == tick) {
                return (Marker) scoreData.barlines.get(i + 1);
            }
        }
        return null;
    }

    /**
     * Returns the first marker before {@code tick} whose next entry lies at {@code tick}, else null.
     * Skips removed entries and entries whose type is not positive or is 3.
     */
    private Marker findPrecedingSpan(int tick) {
        // Same search as findPrecedingEvent, over scoreData.markers instead of barlines; an empty
        // or one-element list returns null at once.
        for (int i = 0; i < scoreData.markers.size() - 1; i++) {
            Marker mark = (Marker) scoreData.markers.get(i);
            if (mark.removed) continue;
            if ((mark.type > 0 && mark.type != 3) && mark.tick < tick
                    && ((Marker) scoreData.markers.get(i + 1)).tick == tick) {
                return mark;
            }
        }
        return null;
    }

    /**
     * Returns the entry following the first marker at {@code tick} (same filters as above), else null.
     */
    private Marker findSpanAt(int tick) {
        // Same lookup as findEventAt over markers; the matched marker's successor is returned
        // without filtering.
        for (int i = 0; i < scoreData.markers.size() - 1; i++) {
            Marker mark = (Marker) scoreData.markers.get(i);
            if (mark.removed) continue;
            if ((mark.type > 0 && mark.type != 3) && ((Marker) scoreData.markers.get(i)).tick == tick) {
                return (Marker) scoreData.markers.get(i + 1);
            }
        }
        return null;
    }

     // The next constructor call increments this value first, so setInstanceCount(n) makes the
     // next instance's id n + 1.
     public static void setInstanceCount(int count) {
        count2=count;
    }


    /**
     * Draws an eighth-note flag bitmap at x {@code offset}. When {@code diag2} is 0 the flag
     * hangs down from y {@code diag}, otherwise it rises up to y {@code diag}.
     */
    private void drawEighthFlag(Canvas canvas, int offset, int diag, int diag2, Paint paint) {
        // The destination starts one pixel left of offset and ends at w + offset, so it is w + 1 =
        // unit pixels wide and three units tall; unit 10 gives a 10 by 30 box whatever the
        // bitmap's own size. The bitmap is decoded again on every call.
        int w = 1 * StaffRow.unit - 1;      // bitmap width
        int h = 3 * StaffRow.unit;          // bitmap height
        if (diag2 == 0) {
            // anchored at the top, 1px left of the stem
            Bitmap bm = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.wing8_up);
            RectF bounds = new RectF(offset - 1, diag, w + offset, h + diag);
            canvas.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()), bounds, paint);
        } else {
            // anchored at the bottom, 1px left of the stem
            Bitmap bm = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.wing8_down);
            RectF bounds = new RectF(offset - 1, diag - h, w + offset, diag);
            canvas.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()), bounds, paint);
        }
    }

    // Beams the voices of one hand: item 0 of hand.items is the anchor whose channel4 becomes n's
    // stem level and whose track2 picks the track, and for each further voice v findNextNote looks
    // for the v-th eligible entry after n, reading beamLevel as n's index in chord and targetX as
    // the last index it may read. followers[0] is never filled, since n itself stands for the
    // first voice.
    private void drawBeamGroup(Canvas canvas, Note2 n, int beamLevel, ArrayList chord,
            int gapStart, ItemList hand, int y1, int y2, int item0x, int direction,
            int targetX, int dir, Paint paint) {
        int totalVoices = hand.items.size();
        Note2[] followers = new Note2[totalVoices];
        // hand.items must hold at least one note, since entry 0 is the anchor.
        PianoNote anchorPIX = (PianoNote) hand.items.get(0);
        anchorPIX.voice = hand.count;

        n.level = anchorPIX.channel4;
        int voice = anchorPIX.channel4;
        int trackIndex = anchorPIX.track2;
        for (int v = 1; v < totalVoices; v++) {
            followers[v] = findNextNote(chord, beamLevel, v, targetX, trackIndex);
        }
        // If any voice has no following entry inside the bar, nothing is drawn and no follower is
        // marked ready.
        boolean skip = false;
        for (int v = 1; v < totalVoices; v++) {
            if (followers[v] == null) {
                skip = true;
                break;
            }
        }
        if (!skip) {
            for (int v = 1; v < totalVoices; v++) {
                followers[v].ready = true;
            }

            // ARRAY NOTE HEADS
            paint.setStrokeWidth(1);
            // These placement calls run before any stem is drawn; drawStemAbove then reads each
            // entry's highestNote, lowestNote and pos, and stores the stem x in extra, which the
            // beam line below uses.
            n.findExtremes(voice, trackIndex);
            n.placeArray(voice, trackIndex, followers, y1, y2, direction);
            n.findExtremesFor(voice, trackIndex);
            for (int v = 1; v < totalVoices; v++) {
                followers[v].findExtremesFor(voice, trackIndex);
            }

            // FIRST STEM
            drawStemAbove(canvas, n, y1, y2, item0x, direction, gapStart, paint);
            // ARRAY STEMS
            for (int v = 1; v < totalVoices; v++) {
                Note2 note = followers[v];
                // x of this follower: the bar's note margin plus its tick offset, shifted by dir,
                // by the displaced-frame width before its tick (computeNoteHeight) and back by its
                // own displacement noteWidth(note); drawStemAbove receives it as the x offset.
                int noteY = this.trackIndex + (int) ((note.index - startTick) * scale / lastWidth * zoom) + dir + computeNoteHeight(note.index) - noteWidth(note);
                drawStemAbove(canvas, note, y1, y2, item0x, direction, noteY, paint);
            }
            paint.setStrokeWidth(StaffRow.lineSpacing/2);
            // One beam of stroke width lineSpacing / 2 joins the stem ends of n and the last
            // follower, moved down for level 0 and up otherwise by (hand.count - 1) * tn;
            // lineSpacing 8 gives tn = 4 + 2 = 6, so a count of 3 moves it 12 px. It is drawn only
            // when the last follower starts before endTick.
            int tn = StaffRow.lineSpacing/2+StaffRow.lineSpacing/4;
            if (followers[totalVoices - 1].index < endTick) {
                if (n.level == 0) canvas.drawLine(n.extra, n.pos+(hand.count-1)*tn,
                        followers[totalVoices - 1].extra,
                        followers[totalVoices - 1].pos+tn*(hand.count-1), paint);
                else canvas.drawLine(n.extra, n.pos-(hand.count-1)*tn,
                        followers[totalVoices - 1].extra,
                        followers[totalVoices - 1].pos-tn*(hand.count-1), paint);
            }
        }
    }

    /**
     * Draws the rest glyphs for a rest of {@code slot} grid steps (a quarter of the last division each)
     * ending at tick {@code restEnd}; how the rest is split into glyphs depends on where it starts.
     */
    private void drawRestSymbol(Note2 n, int slot, int baseX, int restEnd, Canvas canvas, int offsetX,
            int canvasY1, Paint paint) {
        // beat is one grid step; each glyph's x is the tick where that piece starts, restEnd - m *
        // beat, converted like a note and shifted by offsetX. Two steps use the eighth-rest glyph,
        // four the quarter-rest bitmap, eight a filled block centred over them, and the parity of
        // n's step offset decides which part comes first. n is the entry before the rest, not the
        // rest itself.
        int beat = MidiFile.getLastDivision() / 4;
        int half = MidiFile.getLastDivision() / 2;
        if (slot == 1) {
            // a single step draws nothing
        } else if (slot == 2) {
            // Example: division 480 gives beat 120; a two-step rest ending at restEnd puts the
            // glyph at the pixel of restEnd - 240, one pixel to the right.
            drawEighthRest(canvas, (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1, canvasY1, paint);
        } else if (slot == 3) {
            // Three steps: when n starts on an even step the short glyph leads (unless pendingNote
            // is set) and the eighth glyph takes the last two steps; otherwise the eighth glyph
            // leads and the short glyph takes the last step.
            if (((n.index - startTick) / beat % 2) == 0) {
                int xPos = (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX;
                if (pendingNote==null) drawRestIfShown(canvas, xPos + offsetX + 1, canvasY1, paint);
                drawEighthRest(canvas, (int) ((restEnd - beat * 2 - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1, canvasY1, paint);
            } else {
                drawEighthRest(canvas, (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1, canvasY1, paint);
                drawRestIfShown(canvas, (int) ((restEnd - beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1, canvasY1, paint);
            }
        } else if (slot == 4) {
            // The quarter-rest bitmap is shifted unit / 2 right of the rest's first tick, where
            // the single-line glyphs are shifted only one pixel.
            int x = (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + StaffRow.unit / 2;
            drawQuarterRest(canvas, x, canvasY1, paint);
        } else if (slot == 5) {
            // Five steps: on an even start step the quarter bitmap covers the last four and the
            // first step gets no glyph here; on an odd one the quarter comes first and the short
            // glyph fills the last step.
            if (((n.index - startTick) / beat % 2) == 0) {
                int dPos = (int) ((restEnd - beat * 4 - startTick) * scale / lastWidth * zoom) + baseX + offsetX + StaffRow.unit / 2;
                drawQuarterRest(canvas, dPos, canvasY1, paint);
            } else {
                int dPos = (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + StaffRow.unit / 2;
                drawQuarterRest(canvas, dPos, canvasY1, paint);
                int xPos = (int) ((restEnd - beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1;
                drawRestIfShown(canvas, xPos, canvasY1, paint);
            }
        } else if (slot == 6) {
            // Six steps: the test counts two-step units; when n's offset holds an even number of
            // them the eighth glyph comes first and the quarter second, otherwise the quarter
            // comes first.
            if (((n.index - startTick) / (beat * 2) % 2) == 0) {
                int ePos = (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1;
                drawEighthRest(canvas, ePos, canvasY1, paint);
                int dPos = (int) ((restEnd - beat * 4 - startTick) * scale / lastWidth * zoom) + baseX + offsetX + StaffRow.unit / 2;
                drawQuarterRest(canvas, dPos, canvasY1, paint);
            } else {
                int dPos = (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + StaffRow.unit / 2;
                drawQuarterRest(canvas, dPos, canvasY1, paint);
                int ePos = (int) ((restEnd - beat * 2 - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1;
                drawEighthRest(canvas, ePos, canvasY1, paint);
            }
        } else if (slot == 7) {
            // Seven steps: an even start step gives short, eighth and quarter glyphs in that
            // order, the short one left out while pendingNote is set; an odd one gives quarter,
            // eighth and short.
            if (((n.index - startTick) / beat % 2) == 0) {
                int xPos = (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX;
                if (pendingNote==null) drawRestIfShown(canvas, xPos + 1, canvasY1, paint);
                int ePos = (int) ((restEnd - beat * 6 - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1;
                drawEighthRest(canvas, ePos, canvasY1, paint);
                int dPos = (int) ((restEnd - beat * 4 - startTick) * scale / lastWidth * zoom) + baseX + offsetX + StaffRow.unit / 2;
                drawQuarterRest(canvas, dPos, canvasY1, paint);
            } else {
                int dPos = (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + StaffRow.unit / 2;
                drawQuarterRest(canvas, dPos, canvasY1, paint);
                int ePos = (int) ((restEnd - beat * 3 - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1;
                drawEighthRest(canvas, ePos, canvasY1, paint);
                int xPos = (int) ((restEnd - beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1;
                drawRestIfShown(canvas, xPos, canvasY1, paint);
            }
        } else if (slot == 8) {
            // Eight steps: a block when n's offset holds an even number of two-step units,
            // otherwise two quarter bitmaps four steps apart.
            if (((n.index - startTick) / (beat * 2) % 2) == 0) {
                // filled block centred between the start and the end of the rest
                int wStart = (int) ((restEnd - beat * 8 - startTick) * scale / lastWidth * zoom) + baseX;
                int wEnd = baseX + (int) ((restEnd - startTick) * scale / lastWidth * zoom);
                // The block needs FILL style; the caller's style is saved and put back so the
                // paint leaves unchanged, the same in every block below.
                Paint.Style prevStyle = paint.getStyle();
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(offsetX + wEnd - (wEnd - wStart) / 2 - StaffRow.lineSpacing, StaffRow.lineSpacing + canvasY1 + StaffRow.lineSpacing / 2,
                        offsetX + wEnd - (wEnd - wStart) / 2 + StaffRow.lineSpacing, StaffRow.lineSpacing * 2 + canvasY1, paint);
                paint.setStyle(prevStyle);
            } else {
                int d1Pos = (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + StaffRow.unit / 2;
                drawQuarterRest(canvas, d1Pos, canvasY1, paint);
                int d2Pos = (int) ((restEnd - beat * 4 - startTick) * scale / lastWidth * zoom) + baseX + offsetX + StaffRow.unit / 2;
                drawQuarterRest(canvas, d2Pos, canvasY1, paint);
            }
        } else if (slot == 9) {
            // Nine steps on an even start step: a short glyph (unless pendingNote is set), then
            // two eighth glyphs in compound metre or one quarter bitmap otherwise, then a quarter
            // bitmap for the last four.
            if (((n.index - startTick) / beat % 2) == 0) {
                if (pendingNote==null) drawRestIfShown(canvas, (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1, canvasY1, paint);
                if (isTupletStart(n.index)) {
                    int eStart = (int) ((restEnd - beat * 8 - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1;
                    drawEighthRest(canvas, eStart, canvasY1, paint);
                    int eStart2 = (int) ((restEnd - beat * 6 - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1;
                    drawEighthRest(canvas, eStart2, canvasY1, paint);
                } else {
                    int dStart = (int) ((restEnd - beat * 8 - startTick) * scale / lastWidth * zoom) + baseX + offsetX + StaffRow.unit / 2;
                    drawQuarterRest(canvas, dStart, canvasY1, paint);
                }
                int dStart2 = (int) ((restEnd - beat * 4 - startTick) * scale / lastWidth * zoom) + baseX + offsetX + StaffRow.unit / 2;
                drawQuarterRest(canvas, dStart2, canvasY1, paint);
            } else {
                // Odd start step: a block centred between the pixels of restEnd - 12 steps and
                // restEnd - 1 step, then the short glyph on the last step.
                int wStart = (int) ((restEnd - beat * 12 - startTick) * scale / lastWidth * zoom) + baseX;
                int wEnd = baseX + (int) ((restEnd - beat - startTick) * scale / lastWidth * zoom);
                Paint.Style prevStyle = paint.getStyle();
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(offsetX + wEnd - (wEnd - wStart) / 2 - StaffRow.lineSpacing, StaffRow.lineSpacing + canvasY1 + StaffRow.lineSpacing / 2,
                        offsetX + wEnd - (wEnd - wStart) / 2 + StaffRow.lineSpacing, StaffRow.lineSpacing * 2 + canvasY1, paint);
                paint.setStyle(prevStyle);
                drawRestIfShown(canvas, (int) ((restEnd - beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1, canvasY1, paint);
            }
        } else if (slot == 10) {
            // Ten steps: the eighth glyph over the first two, the block centred over the last
            // eight.
            drawEighthRest(canvas, (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1,
                    canvasY1, paint);
            int wStart = (int) ((restEnd - beat * 8 - startTick) * scale / lastWidth * zoom) + baseX;
            int wEnd = baseX + (int) ((restEnd - startTick) * scale / lastWidth * zoom);
            Paint.Style prevStyle = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(offsetX + wEnd - (wEnd - wStart) / 2 - StaffRow.lineSpacing, StaffRow.lineSpacing + canvasY1 + StaffRow.lineSpacing / 2,
                    offsetX + wEnd - (wEnd - wStart) / 2 + StaffRow.lineSpacing, StaffRow.lineSpacing * 2 + canvasY1, paint);
            paint.setStyle(prevStyle);

        } else if (slot == 11) {
            // Eleven steps: the short glyph (unless pendingNote is set), the eighth glyph, then
            // the block over the last eight.
            if (pendingNote==null) drawRestIfShown(canvas, (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1, canvasY1, paint);
            drawEighthRest(canvas, (int) ((restEnd - beat * 10 - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1, canvasY1, paint);
            int wStart = (int) ((restEnd - beat * 8 - startTick) * scale / lastWidth * zoom) + baseX;
            int wEnd = baseX + (int) ((restEnd - startTick) * scale / lastWidth * zoom);
            Paint.Style prevStyle = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(offsetX + wEnd - (wEnd - wStart) / 2 - StaffRow.lineSpacing, StaffRow.lineSpacing + canvasY1 + StaffRow.lineSpacing / 2,
                    offsetX + wEnd - (wEnd - wStart) / 2 + StaffRow.lineSpacing, StaffRow.lineSpacing * 2 + canvasY1, paint);
            paint.setStyle(prevStyle);

        } else if (slot == 12) {
            // Twelve steps: the quarter bitmap for the first four, the block for the last eight.
            drawQuarterRest(canvas, (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + StaffRow.unit / 2, canvasY1, paint);
            int wStart = (int) ((restEnd - beat * 8 - startTick) * scale / lastWidth * zoom) + baseX;
            int wEnd = baseX + (int) ((restEnd - startTick) * scale / lastWidth * zoom);
            Paint.Style prevStyle = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(offsetX + wEnd - (wEnd - wStart) / 2 - StaffRow.lineSpacing, StaffRow.lineSpacing + canvasY1 + StaffRow.lineSpacing / 2,
                    offsetX + wEnd - (wEnd - wStart) / 2 + StaffRow.lineSpacing, StaffRow.lineSpacing * 2 + canvasY1, paint);
            paint.setStyle(prevStyle);
        } else if (slot == 13) {
            // dotted drawing is switched off while these glyphs are drawn
            boolean cache = dotted;
            dotted = false;
            // Thirteen steps: short glyph, quarter bitmap at restEnd - 12 steps, and the block
            // over the last eight. Slots outside 1 to 14 match no branch and draw nothing, which
            // is what happens when the last note already reaches restEnd and slot is 0.
            drawRestIfShown(canvas, (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1, canvasY1, paint);
            drawQuarterRest(canvas, (int) ((restEnd - beat * 12 - startTick) * scale / lastWidth * zoom) + baseX + offsetX + StaffRow.unit / 2, canvasY1, paint);
            int wStart = (int) ((restEnd - beat * 8 - startTick) * scale / lastWidth * zoom) + baseX;
            int wEnd = baseX + (int) ((restEnd - startTick) * scale / lastWidth * zoom);
            Paint.Style prevStyle = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(offsetX + wEnd - (wEnd - wStart) / 2 - StaffRow.lineSpacing, StaffRow.lineSpacing + canvasY1 + StaffRow.lineSpacing / 2,
                    offsetX + wEnd - (wEnd - wStart) / 2 + StaffRow.lineSpacing, StaffRow.lineSpacing * 2 + canvasY1, paint);
            paint.setStyle(prevStyle);
            dotted = cache;

        } else if (slot == 14) {
            // Fourteen steps: eighth glyph, quarter bitmap, then the block over the last eight.
            drawEighthRest(canvas, (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1, canvasY1, paint);
            drawQuarterRest(canvas, (int) ((restEnd - beat * 12 - startTick) * scale / lastWidth * zoom) + baseX + offsetX + StaffRow.unit / 2, canvasY1, paint);
            int wStart = (int) ((restEnd - beat * 8 - startTick) * scale / lastWidth * zoom) + baseX;
            int wEnd = baseX + (int) ((restEnd - startTick) * scale / lastWidth * zoom);
            Paint.Style prevStyle = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(offsetX + wEnd - (wEnd - wStart) / 2 - StaffRow.lineSpacing, StaffRow.lineSpacing + canvasY1 + StaffRow.lineSpacing / 2,
                    offsetX + wEnd - (wEnd - wStart) / 2 + StaffRow.lineSpacing, StaffRow.lineSpacing * 2 + canvasY1, paint);
            paint.setStyle(prevStyle);

        }
    }

	protected static Song song = null;
	protected static int staffSpacing = StaffRow.lineSpacing;
	protected static int markWidth = StaffRow.lineSpacing * 2;
	protected static int restSpacing = StaffRow.lineSpacing;
	protected static int flagHeight = (int) (StaffRow.lineSpacing * 3 * 0.6);
	int noteIndex;
	int offsetX = 0;
	int offsetY = 0;

	// Fills the gap before a note with rests; unDurative is the gap length in quarters
	private void drawNote(Note2 curNote, Note2 nextNote, int unDurative, int kOffset,
			final Canvas canvas, int j, int k, Paint paint) {
		// Every glyph is placed from the tick where that part of the gap starts, curNote.index - m
		// * quarter, so the gap is taken to end exactly at curNote; j is the canvas x of the bar,
		// k the staff top y and kOffset the note margin. The caller passes the entry before
		// curNote as nextNote.
		Paint.Style st;
		int x1, x2, x3;
		// quarter is one grid step, a quarter of the last division; half is two steps.
		int quarter = MidiFile.getLastDivision()/4;
		int half = MidiFile.getLastDivision()/2;
		// One step: the short glyph just before curNote, left out while dotted is set.
		if (unDurative == 1) {
			x1 = (int) ((curNote.index - 1 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
			if (nextNote.index < startTick) {
				if (!dotted) drawRestIfShown(canvas, (j + x1 + 1), k, paint);
			}
			else if (!dotted) {
				drawRestIfShown(canvas, (j + x1 + 1), k, paint);
			}
		}
		else if (unDurative == 2) {
			x1 = (int) ((curNote.index - 2 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
			drawEighthRest(canvas, (j + x1 + 1), k, paint);
		} else if (unDurative == 3) {
			// Three steps: if curNote's step offset is even, the short glyph leads unless
			// pendingNote is set or the previous entry lasts exactly one step, and an eighth glyph
			// fills the last two; otherwise the eighth glyph leads and the short glyph closes.
			if ((curNote.index - startTick) / (quarter) % 2 == 0) {
				x1 = (int) ((curNote.index - 3 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				if (pendingNote == null && nextNote.maxLength() != quarter) {
					drawRestIfShown(canvas, (j + x1 + 1), k, paint);
				}
				x1 = (int) ((curNote.index - 2 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawEighthRest(canvas, (j + x1 + 1), k, paint);
			}
			else {
				x1 = (int) ((curNote.index - 3 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawEighthRest(canvas, (j + x1 + 1), k, paint);
				x1 = (int) ((curNote.index - 1 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawRestIfShown(canvas, (j + x1 + 1), k, paint);
			}
		}
		else if (unDurative == 4)
		{
			// Four steps: in compound metre, when curNote's offset in two-step units is 1 modulo 3
			// the gap is drawn as two eighth glyphs; every other case gets one quarter bitmap.
			// Example: division 480 and offset 240 give 240 / 240 = 1, so two eighths.
			if (isTupletStart(curNote.index))
			{
				if ((curNote.index - startTick) / (quarter * 2) % 3 == 1)
				{
					x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawEighthRest(canvas, (j + x1 + 1), k, paint);
					x1 = (int) ((curNote.index - 2 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawEighthRest(canvas, (j + x1 + 1), k, paint);
				}
				else {
					x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawQuarterRest(canvas, (j + x1 + StaffRow.lineSpacing/2), k, paint);
				}
			}
			else {
				x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawQuarterRest(canvas, (j + x1 + StaffRow.lineSpacing/2), k, paint);
			}
		
		} else if (unDurative == 5) {
			// Five steps: the short glyph first (unless pendingNote is set or the previous entry
			// lasts one step) and a quarter bitmap on an even offset; quarter first and short
			// glyph last on an odd one.
			if ((curNote.index - startTick) / (quarter) % 2 == 0) {
				x1 = (int) ((curNote.index - 5 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				if (pendingNote == null && nextNote.maxLength() != quarter) {
					drawRestIfShown(canvas, (j + x1 + 1), k, paint);
				}
				x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawQuarterRest(canvas, (j + x1 + StaffRow.lineSpacing/2), k, paint);
			}
			else {
				x1 = (int) ((curNote.index - 5 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawQuarterRest(canvas, (j + x1 + StaffRow.lineSpacing/2), k, paint);
				x1 = (int) ((curNote.index - 1 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawRestIfShown(canvas, (j + x1 + 1), k, paint);
			}
		} else if (unDurative == 6) {
			// Six steps: an even count of two-step units gives eighth then quarter; otherwise
			// compound metre at 2 modulo 3 does the same, and every other case gives quarter then
			// eighth.
			if ((curNote.index - startTick) / (quarter * 2) % 2 == 0) {
				x1 = (int) ((curNote.index - 6 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawEighthRest(canvas, (j + x1 + 1), k, paint);
				x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawQuarterRest(canvas, (j + x1 + StaffRow.lineSpacing/2), k, paint);
			}
			else {
				if (isTupletStart(curNote.index) && (curNote.index - startTick) / (quarter * 2) % 3 == 2) {
					x1 = (int) ((curNote.index - 6 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawEighthRest(canvas, (j + x1 + 1), k, paint);
					x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawQuarterRest(canvas, (j + x1 + StaffRow.lineSpacing/2), k, paint);
				}
				else {
				x1 = (int) ((curNote.index - 6 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawQuarterRest(canvas, (j + x1 + StaffRow.lineSpacing/2), k, paint);
				x1 = (int) ((curNote.index - 2 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawEighthRest(canvas, (j + x1 + 1), k, paint);
				}
			}
		} else if (unDurative == 7) {
			// Seven steps: short, eighth and quarter on an even offset, the short one subject to
			// the same pendingNote test; quarter, eighth and short on an odd one.
			if ((curNote.index - startTick) / (quarter) % 2 == 0) {
				x1 = (int) ((curNote.index - 7 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				if (pendingNote == null && nextNote.maxLength() != quarter) {
					drawRestIfShown(canvas, (j + x1 + 1), k, paint);
				}
				x1 = (int) ((curNote.index - 6 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawEighthRest(canvas, (j + x1 + 1), k, paint);
				x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawQuarterRest(canvas, (j + x1 + StaffRow.lineSpacing/2), k, paint);
			}
			else {
				x1 = (int) ((curNote.index - 7 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawQuarterRest(canvas, (j + x1 + StaffRow.lineSpacing/2), k, paint);
				x1 = (int) ((curNote.index - 3 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawEighthRest(canvas, (j + x1 + 1), k, paint);
				x1 = (int) ((curNote.index - 1 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawRestIfShown(canvas, (j + x1 + 1), k, paint);
			}
		} else if (unDurative == 8) {
			// Eight steps in compound metre: quarter then two eighths when curNote's offset holds
			// an even number of four-step units, otherwise two eighths then a quarter.
			if (isTupletStart(curNote.index)) {
				if ((curNote.index - startTick) / (quarter * 4) % 2 == 0) {
					x1 = (int) ((curNote.index - 8 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawQuarterRest(canvas, (j + x1 + StaffRow.lineSpacing/2), k, paint);
					x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawEighthRest(canvas, (j + x1 + 1), k, paint);
					x1 = (int) ((curNote.index - 2 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawEighthRest(canvas, (j + x1 + 1), k, paint);
				}
				else {
					x1 = (int) ((curNote.index - 8 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawEighthRest(canvas, (j + x1 + 1), k, paint);
					x1 = (int) ((curNote.index - 6 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawEighthRest(canvas, (j + x1 + 1), k, paint);
					x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawQuarterRest(canvas, (j + x1 + StaffRow.lineSpacing/2), k, paint);
				}
			} else if (curNote.index - startTick >= quarter * 4)
			{
				snapToGrid2(curNote.index - startTick);
				// When curNote lies at least four steps into the bar, snapToGrid2 counts its
				// offset in two-step units: an even count (division 480, offset 960 gives 4) draws
				// the block over the eight steps, an odd one (offset 720 gives 3) two quarter
				// bitmaps.
				if (snapToGrid2(curNote.index - startTick) % 2 == 0)
				{
					x1 = (int) ((curNote.index - 8 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					x2 = (int) ((curNote.index - startTick) * scale / lastWidth * zoom) + kOffset;
					x3 = x2 - (x2 - x1)/2;
					st = paint.getStyle();
					paint.setStyle(Paint.Style.FILL);
					// The block is two line spacings wide, centred on x3, halfway between the
					// gap's start and curNote, and runs from 1.5 to 2 line spacings below the
					// staff's top line.
					canvas.drawRect(j + x3 - StaffRow.lineSpacing, k + StaffRow.lineSpacing + StaffRow.lineSpacing/2, j + x3 + StaffRow.lineSpacing, k + StaffRow.lineSpacing * 2, paint);
					paint.setStyle(st);
				}
				else {
					x1 = (int) ((curNote.index - 8 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawQuarterRest(canvas, (j + x1 + StaffRow.lineSpacing/2), k, paint);
					x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawQuarterRest(canvas, (j + x1 + StaffRow.lineSpacing/2), k, paint);
				}
			}
			else if ((curNote.index - startTick) / half % 2 == 0)
			{
				// Closer than four steps to the bar start: two quarter bitmaps when the offset
				// holds an even number of two-step units, otherwise eighth, quarter and eighth
				// glyphs.
				x1 = (int) ((curNote.index - 8 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawQuarterRest(canvas, (j + x1 + StaffRow.lineSpacing/2), k, paint);
				x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawQuarterRest(canvas, (j + x1 + StaffRow.lineSpacing/2), k, paint);
			} else {
				x1 = (int) ((curNote.index - 8 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawEighthRest(canvas, (j + x1 + 1), k, paint);
				x1 = (int) ((curNote.index - 6 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawQuarterRest(canvas, (j + x1 + StaffRow.lineSpacing/2), k, paint);
				x1 = (int) ((curNote.index - 2 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawEighthRest(canvas, (j + x1 + 1), k, paint);
			}
		}

		else if (unDurative == 9) {
			// Nine steps: on an even offset a short glyph (unless pendingNote is set) and then the
			// last eight drawn as in the eight-step case; on an odd one a block over the first
			// eight and a short glyph on the last step.
			if ((curNote.index - startTick) / (quarter) % 2 == 0) {
				x1 = (int) ((curNote.index - 9 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				if (pendingNote == null) drawRestIfShown(canvas, (j + x1 + 1), k, paint);
				if (isTupletStart(curNote.index)) {
					if ((curNote.index - startTick) / (quarter * 4) % 2 == 0) {
						x1 = (int) ((curNote.index - 8 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
						drawQuarterRest(canvas, (j + x1 + StaffRow.lineSpacing/2), k, paint);
						x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
						drawEighthRest(canvas, (j + x1 + 1), k, paint);
						x1 = (int) ((curNote.index - 2 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
						drawEighthRest(canvas, (j + x1 + 1), k, paint);
					}
					else {
						x1 = (int) ((curNote.index - 8 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
						drawEighthRest(canvas, (j + x1 + 1), k, paint);
						x1 = (int) ((curNote.index - 6 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
						drawEighthRest(canvas, (j + x1 + 1), k, paint);
						x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
						drawQuarterRest(canvas, (j + x1 + StaffRow.lineSpacing/2), k, paint);
					} 
				} else if (curNote.index - startTick >= 4 * quarter) {
					snapToGrid2(curNote.index - startTick);
					if (snapToGrid2(curNote.index - startTick) % 2 == 0)
					{
						x1 = (int) ((curNote.index - quarter * 8 - startTick) * scale / lastWidth * zoom) + kOffset;
						x2 = (int) ((curNote.index - startTick) * scale / lastWidth * zoom) + kOffset;
						x3 = x2 - (x2 - x1)/2;
						st = paint.getStyle();
						paint.setStyle(Paint.Style.FILL);
						canvas.drawRect(j + x3 - StaffRow.lineSpacing, k + StaffRow.lineSpacing + StaffRow.lineSpacing/2, j + x3 + StaffRow.lineSpacing, k + StaffRow.lineSpacing * 2, paint);
						paint.setStyle(st);
						
					}
					else if ((curNote.index - startTick) / half % 2 == 0)
					{
						x1 = (int) ((curNote.index - quarter * 8 - startTick) * scale / lastWidth * zoom) + kOffset;
						drawQuarterRest(canvas, (j + x1 + StaffRow.lineSpacing/2), k, paint);
						x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
						drawQuarterRest(canvas, (j + x1 + StaffRow.lineSpacing/2), k, paint);
					} else {
						x1 = (int) ((curNote.index - 8 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
						drawEighthRest(canvas, (j + x1 + 1), k, paint);
						x1 = (int) ((curNote.index - 6 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
						drawQuarterRest(canvas, (j + x1 + StaffRow.lineSpacing/2), k, paint);
						x1 = (int) ((curNote.index - 2 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
						drawEighthRest(canvas, (j + x1 + 1), k, paint);
					}
				} else if ((curNote.index - startTick) / half % 2 == 0) {
					x1 = (int) ((curNote.index - quarter * 8 - startTick) * scale / lastWidth * zoom) + kOffset;
					drawQuarterRest(canvas, (j + x1 + StaffRow.lineSpacing/2), k, paint);
					x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawQuarterRest(canvas, (j + x1 + StaffRow.lineSpacing/2), k, paint);
				} else {
					x1 = (int) ((curNote.index - 8 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawEighthRest(canvas, (j + x1 + 1), k, paint);
					x1 = (int) ((curNote.index - 6 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawQuarterRest(canvas, (j + x1 + StaffRow.lineSpacing/2), k, paint);
					x1 = (int) ((curNote.index - 2 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
					drawEighthRest(canvas, (j + x1 + 1), k, paint);
				} 
			}
			else {
				x1 = (int) ((curNote.index - quarter * 9 - startTick) * scale / lastWidth * zoom) + kOffset;
				x2 = (int) ((curNote.index - quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				x3 = x2 - (x2 - x1)/2;
				st = paint.getStyle();
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(j + x3 - StaffRow.lineSpacing, k + StaffRow.lineSpacing + StaffRow.lineSpacing/2,j + x3 + StaffRow.lineSpacing,k + StaffRow.lineSpacing * 2, paint);
				paint.setStyle(st);
				x1 = (int) ((curNote.index - 1 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawRestIfShown(canvas, (j + x1 + 1), k, paint);
			}
		} else if (unDurative == 10) {
			// Ten steps: an even count of two-step units puts the eighth glyph first and the block
			// over the last eight; otherwise the block covers the first eight and the eighth glyph
			// the last two.
			if ((curNote.index - startTick) / (quarter * 2) % 2 == 0)
			{
				x1 = (int) ((curNote.index - 10 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawEighthRest(canvas, (j + x1 + 1), k, paint);
				x1 = (int) ((curNote.index - quarter * 8 - startTick) * scale / lastWidth * zoom) + kOffset;
				x2 = (int) ((curNote.index - startTick) * scale / lastWidth * zoom) + kOffset;
				x3 = x2 - (x2 - x1)/2;
				st = paint.getStyle();
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(j + x3 - StaffRow.lineSpacing, k + StaffRow.lineSpacing + StaffRow.lineSpacing/2, j + x3 + StaffRow.lineSpacing, k + StaffRow.lineSpacing * 2, paint);
				paint.setStyle(st);
			}
			else
			{
				x1 = (int) ((curNote.index - quarter * 10 - startTick) * scale / lastWidth * zoom) + kOffset;
				x2 = (int) ((curNote.index - quarter * 2 - startTick) * scale / lastWidth * zoom) + kOffset;
				x3 = x2 - (x2 - x1)/2;
				st = paint.getStyle();
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(j + x3 - StaffRow.lineSpacing, k + StaffRow.lineSpacing + StaffRow.lineSpacing/2, j + x3 + StaffRow.lineSpacing, k + StaffRow.lineSpacing * 2, paint);
				paint.setStyle(st);
				x1 = (int) ((curNote.index - 2 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawEighthRest(canvas, (j + x1 + 1), k, paint);
			}
		} else if (unDurative == 11) {
			// Eleven steps: short, eighth and block on an even offset; block, eighth and short on
			// an odd one.
			if ((curNote.index - startTick) / (quarter) % 2 == 0) {
				x1 = (int) ((curNote.index - quarter * 11 - startTick) * scale / lastWidth * zoom) + kOffset;
				drawRestIfShown(canvas, (j + x1 + 1), k, paint);
				x1 = (int) ((curNote.index - quarter * 10 - startTick) * scale / lastWidth * zoom) + kOffset;
				drawEighthRest(canvas, (j + x1 + 1), k, paint);
				x1 = (int) ((curNote.index - quarter * 8 - startTick) * scale / lastWidth * zoom) + kOffset;
				x2 = (int) ((curNote.index - startTick) * scale / lastWidth * zoom) + kOffset;
				x3 = x2 - (x2 - x1)/2;
				st = paint.getStyle();
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(j + x3 - StaffRow.lineSpacing, k + StaffRow.lineSpacing + StaffRow.lineSpacing/2, j + x3 + StaffRow.lineSpacing, k + StaffRow.lineSpacing * 2, paint);
				paint.setStyle(st);
				
				
			} else
			{
				x1 = (int) ((curNote.index - quarter * 11 - startTick) * scale / lastWidth * zoom) + kOffset;
				x2 = (int) ((curNote.index - quarter * 3 - startTick) * scale / lastWidth * zoom) + kOffset;
				x3 = x2 - (x2 - x1)/2;
				st = paint.getStyle();
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(j + x3 - StaffRow.lineSpacing, k + StaffRow.lineSpacing + StaffRow.lineSpacing/2,j + x3 + StaffRow.lineSpacing,k + StaffRow.lineSpacing * 2, paint);
				paint.setStyle(st);
				x1 = (int) ((curNote.index - 3 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawEighthRest(canvas, (j + x1 + 1), k, paint);

				x1 = (int) ((curNote.index - 1 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawRestIfShown(canvas, (j + x1 + 1), k, paint);
			}
		} else if (unDurative == 12) {
			// Twelve steps: quarter then block when the offset holds an even number of four-step
			// units, block then quarter otherwise.
			if ((curNote.index - startTick) / (quarter * 4) % 2 == 0)
			{
				x1 = (int) ((curNote.index - 12 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawQuarterRest(canvas, j + x1 + StaffRow.lineSpacing/2, k, paint);
				x1 = (int) ((curNote.index - quarter * 8 - startTick) * scale / lastWidth * zoom) + kOffset;
				x2 = (int) ((curNote.index - startTick) * scale / lastWidth * zoom) + kOffset;
				x3 = x2 - (x2 - x1)/2;
				st = paint.getStyle();
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(j + x3 - StaffRow.lineSpacing, k + StaffRow.lineSpacing + StaffRow.lineSpacing/2, j + x3 + StaffRow.lineSpacing, k + StaffRow.lineSpacing * 2, paint);
				paint.setStyle(st);
			}
			else
			{
				x1 = (int) ((curNote.index - quarter * 12 - startTick) * scale / lastWidth * zoom) + kOffset;
				x2 = (int) ((curNote.index - quarter * 4 - startTick) * scale / lastWidth * zoom) + kOffset;
				x3 = x2 - (x2 - x1)/2;
				st = paint.getStyle();
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(j + x3 - StaffRow.lineSpacing, k + StaffRow.lineSpacing + StaffRow.lineSpacing/2, j + x3 + StaffRow.lineSpacing, k + StaffRow.lineSpacing * 2, paint);
				paint.setStyle(st);
				
				x1 = (int) ((curNote.index - 4 * quarter - startTick) * scale / lastWidth * zoom) + kOffset;
				drawQuarterRest(canvas, j + x1 + StaffRow.lineSpacing/2, k, paint);
				
			}
		} else if (unDurative == 14) {
			// Fourteen and fifteen steps draw a block, a quarter bitmap and an eighth glyph,
			// fifteen adding a short glyph on the last step. Gaps of 13 steps, more than 15, or 0
			// and below match no branch and draw nothing.
			x1 = (int) ((curNote.index - quarter * 14 - startTick) * scale / lastWidth * zoom) + kOffset;
			x2 = (int) ((curNote.index - quarter * 4 - startTick) * scale / lastWidth * zoom) + kOffset;
			x3 = x2 - (x2 - x1)/2;
			st = paint.getStyle();
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(j + x3 - StaffRow.lineSpacing, k + StaffRow.lineSpacing + StaffRow.lineSpacing/2, j + x3 + StaffRow.lineSpacing, k + StaffRow.lineSpacing * 2, paint);
			paint.setStyle(st);
			x1 = (int) ((curNote.index - quarter * 7 - startTick) * scale / lastWidth * zoom) + kOffset;
			drawQuarterRest(canvas, j + x1 + StaffRow.lineSpacing/2, k, paint);
			x1 = (int) ((curNote.index - quarter * 3 - startTick) * scale / lastWidth * zoom) + kOffset;
			drawEighthRest(canvas, (j + x1 + 1), k, paint);
			
		} else if (unDurative == 15) {
			x1 = (int) ((curNote.index - quarter * 15 - startTick) * scale / lastWidth * zoom) + kOffset;
			x2 = (int) ((curNote.index - quarter * 4 - startTick) * scale / lastWidth * zoom) + kOffset;
			x3 = x2 - (x2 - x1)/2;
			st = paint.getStyle();
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(j + x3 - StaffRow.lineSpacing, k + StaffRow.lineSpacing + StaffRow.lineSpacing/2, j + x3 + StaffRow.lineSpacing, k + StaffRow.lineSpacing * 2, paint);
			paint.setStyle(st);
			x1 = (int) ((curNote.index - quarter * 7 - startTick) * scale / lastWidth * zoom) + kOffset;
			drawQuarterRest(canvas, j + x1 + StaffRow.lineSpacing/2, k, paint);
			x1 = (int) ((curNote.index - quarter * 3 - startTick) * scale / lastWidth * zoom) + kOffset;
			drawEighthRest(canvas, (j + x1 + 1), k, paint);
			x1 = (int) ((curNote.index - quarter * 1 - startTick) * scale / lastWidth * zoom) + kOffset;
			drawRestIfShown(canvas, (j + x1 + 1), k, paint);
		}
	}

	// The next constructor call then gives id 1.
	protected static void resetCount() {
		count2 = 0;
	}

	// Stored as a decimal string so removeLeftMark can pass an equal string to
	// ArrayList.remove(Object) and isHighlighted can parse it back; duplicates are possible, but
	// drawStaff checks isHighlighted before adding.
	protected static void addLeftMark(int index) {
		String scount = Integer.toString(index);
		beamNotes.add(scount);
	}
	
	// Compact eighth flag, used by drawFlags when firstY() is positive: the same bitmaps as
	// drawEighthFlag, but computeScaleOffset() + 1 pixels wide and two line spacings tall, hanging
	// down from k when depth is 0 and rising to k otherwise.
	private void drawWing8(Canvas canvas, int j, int k, int depth, Paint paint) {
		Bitmap image;
		Rect from;
		RectF to;
		int x = computeScaleOffset();
		int y = 2*StaffRow.lineSpacing;
		if (depth == 0)
		{
			image = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.wing8_up);
			from = new Rect(0,0,image.getWidth(),image.getHeight());
			to = new RectF(j - 1, k , j + x, k + y);
			canvas.drawBitmap(image, from, to, paint);
		}
		else {
			image = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.wing8_down);
			from = new Rect(0,0,image.getWidth(),image.getHeight());
			to = new RectF(j - 1, k - y, j + x, k);
			canvas.drawBitmap(image, from, to, paint);
		}
	}
	
	// Sixteenth-flag bitmaps in a lineSpacing by 3 * lineSpacing box; depth 0 hangs the box down
	// from k starting one pixel left of j, any other depth raises it to k starting at j.
	private void drawWing16(Canvas canvas, int j, int k, int depth, Paint paint) {
		Bitmap image;
		Rect from;
		RectF to;
		int x = StaffRow.lineSpacing - 1;
		int y = 3*StaffRow.lineSpacing;
		if (depth == 0)
		{
			image = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.wing16_up);
			from = new Rect(0,0,image.getWidth(),image.getHeight());
			to = new RectF(j - 1, k , j + x, k + y);
			canvas.drawBitmap(image, from, to, paint);
		}
		else {
			image = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.wing16_down);
			from = new Rect(0,0,image.getWidth(),image.getHeight());
			to = new RectF(j, k - y, j + x, k);
			canvas.drawBitmap(image, from, to, paint);
		}		
	}


	// Removes from the end so no element shifts while the loop runs; afterwards the list is empty.
	protected static void clearLeftMarks() {
		
		for (int j = beamNotes.size()-1; j >= 0; j--) {
			beamNotes.remove(j);
		}
	}

	// Removes the first equal string only; a position that was never stored changes nothing.
	protected static void removeLeftMark(int index) {
		String scount = Integer.toString(index);
		beamNotes.remove(scount);
		
	}
	
	// Compact sixteenth flag for entries with positive firstY(): the wing16 bitmaps in the box
	// size drawWing8 uses.
	private void drawWingAlt(Canvas canvas, int j, int k, int depth, Paint paint) {
		Bitmap image;
		Rect from;
		RectF to;
		int x = computeScaleOffset();
		int y = 2*StaffRow.lineSpacing;
		if (depth == 0)
		{
			image = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.wing16_up);
			from = new Rect(0,0,image.getWidth(),image.getHeight());
			to = new RectF(j - 1, k , j + x, k + y);
			canvas.drawBitmap(image, from, to, paint);
		}
		else {
			image = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.wing16_down);
			from = new Rect(0,0,image.getWidth(),image.getHeight());
			to = new RectF(j, k - y, j + x, k);
			canvas.drawBitmap(image, from, to, paint);
		}
	}
	
	// Remembers a natural at this staff position in annotations, as a decimal string.
	protected static void addRightMark(int index) {
		String scount = Integer.toString(index);
		annotations.add(scount);
	}

	// Empties annotations from the end backwards, so no element shifts during the loop.
	protected static void clearRightMarks() {
		for (int j = annotations.size()-1; j >= 0; j--) {
			annotations.remove(j);
		}
	}
	

	// Removes one equal string; nothing happens if the position was not stored.
	protected static void removeRightMark(int index) {
		String scount = Integer.toString(index);
		annotations.remove(scount);
	}

    // Copied from MidiFile.tickSeconds here and again in reset.
    protected double tickSeconds = MidiFile.tickSeconds;


    // Thirty-second-flag bitmaps: noteSize - 1 plus the pixel left of x makes the box noteSize
    // wide and 3 * noteSize tall; stemDir 0 hangs it down from y, any other value raises it to y.
    private void drawThirtySecondFlag(Canvas canvas, int x, int y, int stemDir, Paint paint) {
        Bitmap bMap;

        RectF rectF;
        int wingWidth = StaffRow.noteSize - 1;
        int wingHeight = StaffRow.noteSize * 3;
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

    // Compact thirty-second flag for entries with positive firstY(): computeScaleOffset() + 1
    // pixels wide and 2 * noteSize tall.
    private void drawWingWide(Canvas canvas, int x, int y, int stemDir, Paint paint) {
        Bitmap bMap;
        RectF rectF;
        int scaleOffset = computeScaleOffset();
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

    // Linear scan that parses each stored string back to int; true when a sharp or flat was
    // already drawn at staff position i in this bar. Only addLeftMark fills the list, so every
    // entry parses.
    protected static boolean isHighlighted(int i) {
        boolean value = false;
        for (int index = 0; index < beamNotes.size(); index++) {
            if (Integer.parseInt((String) beamNotes.get(index)) == (i)) {
                value = true;

                break;
            }
        }
        return value;
    }

    // direction 1 puts the two dots a note width right of x, any other value puts them left of x;
    // their centres lie 1.5 and 2.5 line spacings below y and each is unit / 2 tall. The paint's
    // style is saved and restored.
    private void drawRepeatDots(Canvas canvas, int direction, int x, int y, Paint paint) {
        Paint.Style style = paint.getStyle();
        if (direction == 1) {

            RectF rectF = new RectF(x + StaffRow.noteSize,
                    y + (StaffRow.lineSpacing * 3) / 2 - (StaffRow.unit / 4),
                    x + StaffRow.noteSize + StaffRow.noteSize / 2,
                    y + (StaffRow.lineSpacing * 3) / 2 + (StaffRow.unit / 4));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawOval(rectF, paint);
            rectF = new RectF(x + StaffRow.noteSize,
                    y + (StaffRow.lineSpacing * 5) / 2 - (StaffRow.unit / 4),
                    x + StaffRow.noteSize + StaffRow.noteSize / 2,
                    y + (StaffRow.lineSpacing * 5) / 2 + (StaffRow.unit / 4));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawOval(rectF, paint);


        } else {

            RectF rectF = new RectF(x - StaffRow.noteSize
                    - StaffRow.noteSize / 2, y + (StaffRow.lineSpacing * 3) / 2
                    - (StaffRow.unit / 4), x - StaffRow.noteSize,
                    y + (StaffRow.lineSpacing * 3) / 2 + (StaffRow.unit / 4));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawOval(rectF, paint);
            rectF = new RectF(x - StaffRow.noteSize - StaffRow.unit / 2, y + (StaffRow.lineSpacing * 5) / 2
                    - (StaffRow.unit / 4),
                    x - StaffRow.noteSize,
                    y + (StaffRow.lineSpacing * 5) / 2 + (StaffRow.unit / 4));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawOval(rectF, paint);


        }
        paint.setStyle(style);

    }

    // Same scan over annotations: true when a natural is remembered at staff position i.
    protected static boolean isPaused(int i) {
        boolean value = false;
        for (int index = 0; index < annotations.size(); index++) {
            if (Integer.parseInt((String) annotations.get(index)) == (i)) {
                value = true;

                break;
            }
        }
        return value;

    }

    // Largest number of notes a single staff of any track has between startTick and endTick.
    private int countNotesInRange() {
        // groupCount is always back to 0 when the next track starts, so each staff's count starts
        // fresh, and the folding steps after each count keep the larger of it and maxCount.
        // Example: upper 3 and lower 5 on one track and 4 on a single-staff track give 3, then 5,
        // then max(4, 5) = 5.
        int maxCount = 0;
        int groupCount = 0;
        Track trackData;
        for (int trackIndex = 0; trackIndex < PlayMidi.midiFile.tracks.size(); trackIndex++) {
            trackData = (Track) PlayMidi.midiFile.tracks.get(trackIndex);
            if (trackData.notes == null) continue; // a track with no notes has no staff
            int lowerCount;
            // A track with upper notes is counted as two staves, upperNotes and lowerNotes; any
            // other track's notes list is counted as one.
            if (trackData.upperNotes.size() > 0) {
                for (int l = 0; l < trackData.upperNotes.size(); l++) {
                    // With a positive beamOffset a note exactly at startTick is not counted;
                    // otherwise the range is startTick inclusive to endTick exclusive.
                    if (beamOffset > 0) {
                        if (((PianoNote) trackData.upperNotes.get(l)).columnX > startTick
                                && ((PianoNote) trackData.upperNotes.get(l)).columnX < endTick) {
                            groupCount++;
                        }
                    } else if (((PianoNote) trackData.upperNotes.get(l)).columnX >= startTick
                            && ((PianoNote) trackData.upperNotes.get(l)).columnX < endTick) {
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
                        if (((PianoNote) trackData.lowerNotes.get(l)).columnX > startTick
                                && ((PianoNote) trackData.lowerNotes.get(l)).columnX < endTick) {
                            lowerCount++;
                        }
                    } else if (((PianoNote) trackData.lowerNotes.get(l)).columnX >= startTick
                            && ((PianoNote) trackData.lowerNotes.get(l)).columnX < endTick) {
                        lowerCount++;
                    }
                }
                maxCount = groupCount;
            } else {
                for (int l = 0; l < trackData.notes.size(); l++) {
                    if (beamOffset > 0) {
                        if (((PianoNote) trackData.notes.get(l)).columnX > startTick
                                && ((PianoNote) trackData.notes.get(l)).columnX < endTick) {
                            groupCount++;
                        }
                    } else if (((PianoNote) trackData.notes.get(l)).columnX >= startTick
                            && ((PianoNote) trackData.notes.get(l)).columnX < endTick) {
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

    // First hairpin not yet flagged whose start lies in startTick..endTick, both ends included;
    // hairpin is reset to null after each miss, so a list without a match returns null rather than
    // its last element.
    private Hairpin findPendingMarker() {
        Hairpin hairpin = null;
        for (int i = 0; i < scoreData.hairpins.size(); i++) {
            hairpin = (Hairpin) scoreData.hairpins.get(i);
            if (!hairpin.flagged && hairpin.start >= startTick && hairpin.start <= endTick)
                break;
            hairpin = null;

        }
        return hairpin;
    }

    // Same search over scoreData.positions, returning the first unflagged position that starts
    // inside the bar, ends included, or null.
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
        // Folds per-staff counts into maxCount exactly as countNotesInRange does; here startTick
        // is always excluded, whatever beamOffset is, and notes after tick are dropped.
        int maxCount = 0;
        int groupCount = 0;
        Track trackData;
        for (int trackIndex = 0; trackIndex < PlayMidi.midiFile.tracks.size(); trackIndex++) {
            trackData = (Track) PlayMidi.midiFile.tracks.get(trackIndex);
            if (trackData.notes == null) continue; // a track with no notes has no staff
            int lowerCount;
            if (trackData.upperNotes.size() > 0) {
                for (int l = 0; l < trackData.upperNotes.size(); l++) {
                    if (((PianoNote) trackData.upperNotes.get(l)).columnX > startTick
                            && ((PianoNote) trackData.upperNotes.get(l)).columnX < endTick
                            && ((PianoNote) trackData.upperNotes.get(l)).columnX <= tick) {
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
                    if (((PianoNote) trackData.lowerNotes.get(l)).columnX > startTick
                            && ((PianoNote) trackData.lowerNotes.get(l)).columnX < endTick
                            && ((PianoNote) trackData.lowerNotes.get(l)).columnX <= tick) {
                        lowerCount++;
                    }
                }
                maxCount = groupCount;
            } else {
                for (int l = 0; l < trackData.notes.size(); l++) {
                    if (((PianoNote) trackData.notes.get(l)).columnX > startTick
                            && ((PianoNote) trackData.notes.get(l)).columnX < endTick
                            && ((PianoNote) trackData.notes.get(l)).columnX <= tick) {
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

    // Number of half-division steps nearest to i. Example: division 480 gives half 240; i = 700 is
    // 2.92 steps, rounded to 3, and 3 * 240 / 240 returns 3.
    private int snapToGrid2(int i) {

        int half = MidiFile.getLastDivision() / 2;
        return (int) Math.round(i * 1.0 / half) * half / half;
    }

    // Smallest ticks-per-pixel ratio that still leaves room for each lyric between its note and the next.
    protected double fitTextScale(int startSlot, Track track, ArrayList slots, int endSlot) {
        // Returns ticks per pixel; the result starts at one quarter's ticks (ticksPerQuarter once
        // PlayMidi.hasChanged, else the last division) and can only fall. Example: two slots 240
        // ticks apart, a 30 px lyric on the first and 12 px for " - " give 240 / 42, about 5.7.
        Paint paint1 = new Paint();
        paint1.setAntiAlias(true);
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setStrokeWidth(1);
        paint1.setColor(Color.BLACK);
        double d2;
        if (PlayMidi.hasChanged) {
            d2 = PlayMidi.ticksPerQuarter * 1.0;
        } else {
            d2 = 1.0 * MidiFile.getLastDivision();
        }
        // A startSlot of -1 means the track has no slot in the bar, and the starting value is
        // returned unchanged.
        if (startSlot != -1) {
            paint1.setTextSize(StaffRow.noteSize * 2);
            Note2 previous = null;
            while (startSlot < endSlot + 1) {
                if (((Note2) slots.get(startSlot)).index >= endTick) {
                    break;
                }
                Note2 current = (Note2) slots.get(startSlot);
                // A lyric is measured when its slot becomes previous, against the gap to the next
                // slot; the first slot is only measured on the following pass, so a bar holding a
                // single slot measures no lyric at all.
                if (previous != null) {
                    String lyric = track.getLyric(previous.index);
                    double d3 = lyric == null ? 0.0 : paint1.measureText(lyric);
                    if (d3 > 0.0) {
                        double l = ((current.index - previous.index) * 1.0) / (d3 + paint1.measureText(" - "));
                        if (l < d2) {
                            d2 = l;
                        }
                    }
                    // The last slot in the bar, found by the end of the range or by the next slot
                    // lying at or past endTick, is measured against the ticks left to endTick and
                    // the width of a single "-".
                    if (startSlot == endSlot || ((Note2) slots.get(startSlot + 1)).index >= endTick) {
                        lyric = track.getLyric(current.index);
                        d3 = lyric == null ? 0.0 : paint1.measureText(lyric);
                        if (d3 > 0.0) {
                            d3 = ((endTick - current.index) * 1.0) / (d3 + paint1.measureText("-"));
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
    protected int staffOffset(int clef, PianoNote pitch, int shift) {
        // Result is pixels below the staff's top line: treble clefs (0, -1) use 13 - upperOffset,
        // bass clefs (1, -2) 15 - lowerOffset, clef 2 uses 7 - upperOffset, each minus 2 * shift
        // half-spaces; any other clef gives 0. Example: treble, upperOffset 9, shift 0 and
        // lineSpacing 10 give 4 * 10 / 2 = 20.
        int offset = clef == 0 || clef == -1 ? (13 - pitch.upperOffset - shift * 2) * StaffRow.lineSpacing / 2 : 0;
        int adjusted = clef == 1 || clef == -2 ? (15 - pitch.lowerOffset - shift * 2) * StaffRow.lineSpacing / 2 : offset;
        return clef == 2 ? (7 - pitch.upperOffset - shift * 2) * StaffRow.lineSpacing / 2 : adjusted;
    }

    // Smallest positive tick gap between consecutive entries, each measured from index - firstA(),
    // starting from one quarter's ticks so the result never exceeds it. Entries with positive
    // firstZ() are only counted in chordCount, and the entry right after one restarts the measure
    // without producing a gap.
    protected int computeSlotWidth(int startSlot, ArrayList track, int endSlot) {
        int d2;
        Note2 previous = null;
        int i = 0;
        if (PlayMidi.hasChanged) {
            d2 = PlayMidi.ticksPerQuarter;
        } else {
            d2 = MidiFile.getLastDivision();
        }
        if (startSlot != -1) {
            chordCount = 0;
            while (startSlot < endSlot + 1 && ((Note2) track.get(startSlot)).index < endTick) {
                Note2 current = (Note2) track.get(startSlot);
                int firstSlot = current.firstA();
                if (current.firstZ() > 0) {
                    chordCount++;
                } else if (previous != null && previous.firstZ() > 0) {
                    i = current.index - current.firstA();
                    previous = current;
                } else {
                    // Example: a previous measuring point of 480 and a current index of 720 with
                    // firstA() 0 give a gap of 240, kept if it is below d2; gaps of 0 or less are
                    // ignored.
                    if (previous != null && ((current.index - firstSlot) - i) < d2 && ((current.index - firstSlot) - i) > 0) {
                        d2 = ((current.index - firstSlot) - i);
                    }
                    i = current.index - current.firstA();
                    previous = current;
                }
                startSlot++;
            }
        }
        return d2;
    }

    // Example: firstZ() 1, noteWidth 10 and zoom 1.5 give 30 pixels; firstZ() 0 gives 0, and the
    // result is truncated toward zero.
    protected int noteWidth(Note2 vect) {
        return (int) (vect.firstZ() * computeScaleOffset() * 2 * zoom);
    }

    // Returns the noteCount-th following note on the given side, or the last one looked at.
    protected Note2 findNextNote(ArrayList staves, int staffIndex, int noteCount, int vectCount, int track) {

        // staffIndex is the start entry's position and vectCount the last index read, so the
        // caller must keep it below staves.size(). An entry counts if it has the track's side, is
        // not hidden there and matches the start entry's firstZ(): a start of 0 needs
        // next.firstZ() <= 0, a positive start needs a non-zero one. The first entry at or after
        // endTick ends the search with null; running out of indexes returns the last entry read,
        // counted or not, or null when none was read.
        Note2 next = null;
        int count = 0;
        for (int k = 1; staffIndex + k <= vectCount; k++) {
            next = (Note2) staves.get(staffIndex + k);
            if (next.index >= endTick) {
                next = null;
                break;
            }
            if (next.containsSide(track) && (!next.hasHiddenAt(track))
                    && (((Note2) staves.get(staffIndex)).firstZ() != 0 || next.firstZ() <= 0)
                    && (((Note2) staves.get(staffIndex)).firstZ() <= 0 || next.firstZ() != 0)) {
                count++;
                if (count == noteCount) {
                    return next;
                }
            }

        }
        return next;

    }

    // Keeps only lists with at least two items, longest first; lists of equal length keep their
    // input order. The same ItemList objects are returned in a new list.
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

    // Unless PlayMidi.hasChanged, the file's meta track count is recomputed before noteIndexes is
    // sized by it, so a trackNo passed to drawStaff must be below that count. The new array holds
    // 0 for every track.
    protected void reset() {
        tickSeconds = MidiFile.tickSeconds;
        if (!(PlayMidi.hasChanged)) {
            PlayMidi.midiFile.updateMetaTrackCount();
        }
        int metaTrackCount = MidiFile.metaTrackCount;
        slotCount = 0;
        noteIndexes = new int[metaTrackCount];

    }

    // Uses the highest maxC (at least 10) and lowest minC (at most 100) of the three entries to
    // give them one common level; level 1 puts the stem at the head's left edge in drawStemBelow,
    // level 0 at its right edge. Clef -1 decides only when the lowest is at least 55, clef -2 only
    // when it is below 55, otherwise their levels stay as they were. Example: clef 0, highest 83
    // and lowest 76 give level 1; lowest 70 gives 0.
    protected void assignStems3(int i7, Note2 vect, Note2 vect2, Note2 vect3) {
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

    // Four-entry form of assignStems3 with the same rules, except that treble clefs need a lowest
    // value of 69 rather than 74 for level 1.
    protected void assignStems4(int i7, Note2 vect, Note2 vect2, Note2 vect3, Note2 vect4) {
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
    // The entry whose following rest covers an odd number of steps; while it is set, codes 5 and
    // 50 get drawEighthFlag instead of drawWing16, and code 40 gets no eighth flag. drawStaff
    // clears it for every entry.
    protected static Note2 pending = null;
    // pairedEntry and groupedEntry are cleared to null for every entry in drawStaff; the flag
    // choices test them.
    protected static Note2 pairedEntry = null;
    protected static Note2 groupedEntry = null;
    // Beam kind found between the current entry and the next (4, 5, 6, 40, 404 or 50); drawStaff
    // draws it on the next entry, once that entry's stem has set extra and pos, and then sets it
    // back to 0.
    protected static int pairBeamType = 0;
    protected static int bass = 0; // entries still to pass in the current triplet
    // Stem level of the first entry of the last triplet found.
    protected static int lastLevel = 0;
    protected static int lastX = 0;
    protected static int threeLineSpacing = StaffRow.lineSpacing * 3;
    protected static ArrayList leftMarks = new ArrayList<>();
    protected static ArrayList rightMarks = new ArrayList<>();

    // Draws this bar of track trackNo at canvas (x, y): the header first, then either a whole-bar
    // rest block or a walk over the track's entries in slurs from noteIndexes[trackNo] up to
    // endTick, then any note handed in from the previous bar and the closing rest. slurCount is
    // the last valid index in slurs. Clefs 0 and -1 are treble, 1 and -2 bass; any other value
    // draws no clef and no ledger lines.
    public void drawStaff(Canvas c, int clef, int x, int y, Paint p, int trackNo, ArrayList slurs, int slurCount) {
        // Right end x of the last label drawn, used to switch the label line when two labels would
        // touch.
        int lastLabelEnd = 0;
        // Baseline of labels under the staff; it flips between two lines unit * 2 apart.
        int ystaff = StaffRow.staffHeight + y + StaffRow.topPad + StaffRow.thinLine;
        // Accidentals remembered from the previous bar are forgotten here, so each bar shows its
        // own sharps, flats and naturals.
        clearLeftMarks();
        clearRightMarks();
        double zoomAtStart = this.zoom;
        originX = x;
        originY = y;
        int xs = 0;
        boolean tripleEighths = false;
        // xs grows with each header item: the clef width beamHeight, the time signature's
        // labelOffset, then the key signature; the clef is drawn only in a bar with a positive
        // beamOffset.
        if (this.beamOffset > 0) {
            // clef 0 / -1 is treble, 1 / -2 is bass
            if (clef == 0 || clef == -1) {
                Bitmap trebleBitmap = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.treble25);
                c.drawBitmap(trebleBitmap, new Rect(0, 0, trebleBitmap.getWidth(), trebleBitmap.getHeight()),
                        new Rect(x, y - StaffRow.lineSpacing, beamHeight + x, (StaffRow.lineSpacing * 5) + y), p);
            }
            if (clef == 1 || clef == -2) {
                Bitmap bassBitmap = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.bass251);
                c.drawBitmap(bassBitmap, new Rect(0, 0, bassBitmap.getWidth(), bassBitmap.getHeight()),
                        new Rect(x, y, beamHeight + x, StaffRow.staffHeight + y), p);
            }
            xs = xs + beamHeight;
        }
        // time signature: the two numbers after the clef
        if (this.highlight != null) {
            // Both numbers are centred in the width of the larger of the two values, drawn at 2.5
            // line spacings: the upper with its baseline at the staff's middle, the lower at its
            // bottom. Example: 12 over 8 measures "12", and "8" is moved right by half the width
            // difference.
            Paint.Style style = p.getStyle();
            p.setStyle(Paint.Style.FILL);
            float size = p.getTextSize();
            p.setTextSize((int) (StaffRow.lineSpacing * 2.5));

            Rect rect2a0 = new Rect();
            int max = highlight.upperBeats() > highlight.lowerBeats() ? highlight.upperBeats() : highlight.lowerBeats();
            String clefNum1 = Integer.toString(max);
            p.getTextBounds(clefNum1, 0, clefNum1.length(), rect2a0);

            Rect bounds = new Rect();
            String clefNum2 = Integer.toString(highlight.upperBeats());
            p.getTextBounds(clefNum2, 0, clefNum2.length(), bounds);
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
        // The key at startTick is transposed by the track's keyShift; its absolute value is the
        // accidental count and its sign picks sharps (positive) or flats (negative).
        int origKey = track.keyShift;
        KeySignatureEvent keySigEvent = KeySignatureEvent.parseStatus(this.startTick);
        int newOrigKey = keySigEvent.transpose(origKey);
        int nSharps = 0;
        if (keySigEvent != null) nSharps = Math.abs(newOrigKey);
        int newCursorKey = 0;
        if (this.cursor != null) newCursorKey = this.cursor.transpose(origKey);

        int totalKeyNum = (this.cursor != null) ? newCursorKey : newOrigKey;
        int keyYOffset = 0;

        // A key signature is drawn in bars with a key change, and in clef bars when the key has
        // accidentals; xs then jumps past the accidentals.
        if ((this.cursor != null) || ((this.beamOffset > 0) && (nSharps > 0))) {
            int keyX = StaffRow.unit + xs;
            int cursorXs;
            if (this.cursor != null) {
                cursorXs = keyX + (Math.abs(newCursorKey) * accidentalSpacing);
            } else {
                cursorXs = keyX + (accidentalSpacing * nSharps);
            }
            int startY = 0;
            if (clef == 0 || clef == -1) startY = 13;  // number of half line spaces from middle C to g above top line
            if (clef == 1 || clef == -2) startY = 15;

            if (totalKeyNum > 0) {
                int[] linePositions = {14, 11, 15, 12, 16, 13, 10};  // f,c,g,d,a,e,b
                for (int j = 0; j < totalKeyNum; j++) {
                    // For example, in treble the first sharp at position 14 gives (13 - 14) *
                    // lineSpacing / 2, which is half a line space above y. Positions are listed
                    // for up to seven accidentals.
                    keyYOffset = (startY - linePositions[j]) * StaffRow.lineSpacing / 2;
                    drawSharp(c, x + keyX + accidentalSpacing * j, y + keyYOffset, p);
                }
            }
            if (totalKeyNum < 0) {
                int[] linePositions = {10, 13, 9, 12, 8, 11, 7};  // b,e,a,d,g,c,f
                for (int j = 0; j < -totalKeyNum; j++) {
                    // Example: the first flat in treble sits at (13 - 10) * lineSpacing / 2, one
                    // and a half line spaces below y; bass clef starts from 15 and so moves every
                    // sign one line space lower.
                    keyYOffset = (startY - linePositions[j]) * StaffRow.lineSpacing / 2;
                    drawFlat(c, x + keyX + accidentalSpacing * j, y + keyYOffset, p);
                }
            }
            xs = cursorXs;
        }
        // Debug label: the instance id above the staff, centred at the clef-bar offset or at x.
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

        // cursorX is the bar's right edge at the current zoom; the vertical line drawn here is its
        // closing bar line.
        int cursorX = (int) (this.cursorPosition * zoom);
        c.drawLine(x + cursorX, y, x + cursorX, StaffRow.staffHeight + y, p);

        // Example: noteSize 10 and zoom 1 give 30 * 2 / 3 = 20; a clef bar with beamOffset 40 then
        // starts notes at 60, any other bar at 20 + xs * zoom.
        trackIndex = (int) (barHeight * 2 / 3 * zoom);

        if (this.beamOffset > 0) {
            trackIndex = trackIndex + ((int) (beamOffset * zoom));
        } else {
            trackIndex = trackIndex + ((int) (xs * zoom));
        }
        // The drawn x of the markers of this bar, read by StaffRow and StaffSection afterwards:
        // inside the bar half a note before its tick, at the end on the bar's right line, and at
        // the start on its left line unless the bar before already placed it.
        for (int i = 0; i < Track.markers.size(); i++) {
            Marker m = (Marker) Track.markers.get(i);
            if (m.tick > this.startTick && m.tick < this.endTick)
                m.x = x + trackIndex + (int) ((m.tick - this.startTick) * scale / this.lastWidth * zoom) - StaffRow.noteSize / 2;
            else if (m.tick == this.endTick)
                m.x = x + cursorX;
            else if (m.tick == this.startTick && m.x == 0)
                m.x = x;
        }
        // These notes get their x before anything is drawn: trackIndex plus the tick offset plus
        // x, the head formula without displacement.
        if (beamedNotes.size() > 0) {
            for (int k = 0; k < beamedNotes.size(); k++) {
                PianoNote n = (PianoNote) beamedNotes.get(k);
                n.startOffset = trackIndex + (int) ((n.columnX - this.startTick) * scale / this.lastWidth * zoom) + x;
            }
        }
        // noteList is read in order from slotCount and the scan stops at the first column at or
        // past endTick, so it relies on the list being sorted by columnX; only notes of type 9 get
        // a startOffset here.
        for (int event = slotCount; event < PlayMidi.noteList.size(); event++) {
            PianoNote note = (PianoNote) PlayMidi.noteList.get(event);
            if (note.columnX >= this.endTick) break;
            if (note.getType() == 9) {
                note.startOffset = trackIndex + (int) ((note.columnX - this.startTick) * scale / this.lastWidth * zoom) + x;
            }
        }

        // Empty bar: no entries here and no tied note being handed in. The block is two line
        // spacings wide, centred between the note margin and the bar's right edge, from 2 to 2.5
        // line spacings below the top line.
        if (this.noteIndexes[trackNo] == -1 && (entries[trackNo] == null || pendingIndex[trackNo] != this.instanceId)) {
            // blank row: draw a rest
            p.getStyle();
            p.setStyle(Paint.Style.FILL);
            c.drawRect((trackIndex + cursorX) / 2 + x - StaffRow.lineSpacing, StaffRow.lineSpacing * 2 + y,
                    (trackIndex + cursorX) / 2 + x + StaffRow.lineSpacing,
                    StaffRow.lineSpacing * 2 + y + StaffRow.lineSpacing / 2, p);
        } else {
            // step8 is one grid step, a quarter of the last division; rest and tie lengths below
            // are rounded to whole steps of it. Example: division 480 gives 120.
            int step8 = MidiFile.getLastDivision() / 4;
            int step16 = MidiFile.getLastDivision() / 2;
            int stepa = MidiFile.getLastDivision() / 8;
            int stepb = MidiFile.getLastDivision() / 16;
            int startIndex = this.noteIndexes[trackNo];

            // carriedEntry ends as the last entry drawn; carried is 1 while a note tied in from
            // the previous bar stands in for the entry at the current index; carriedChecked makes
            // that check once per bar; tieOut and tieDrawn record an outgoing tie needed and an
            // incoming tie drawn.
            Note2 carriedEntry = null;
            int carriedChecked = 0;
            int carried = 0;
            int tieOut = 0;
            int tieDrawn = 0;

            // When the bar draws its own entries, their ready flags are cleared first, so group
            // and pair marks from an earlier draw do not stop them being grouped again.
            if (entries[trackNo] == null || pendingIndex[trackNo] != this.instanceId) {
                for (int i = this.noteIndexes[trackNo]; i < slurCount + 1 && ((Note2) slurs.get(i)).index < this.endTick; i++) {
                    ((Note2) slurs.get(i)).ready = false;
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
            // A bar that receives a tied note skips the whole entry walk: such a note is handed
            // only to a bar whose noteIndexes entry is -1, so there are no entries of its own to
            // draw.
            if (entries[trackNo] != null && pendingIndex[trackNo] == this.instanceId) {
                carriedFlag = 0;
                endIndex = startIndex;
            } else {
                int i = this.noteIndexes[trackNo];
                // Walks entries from noteIndexes[trackNo] while they start before endTick; each
                // pass draws one entry, or the tied-in note that stands in for it.
                while (i < slurCount + 1 && ((Note2) slurs.get(i)).index < this.endTick) {
                    if (i < slurCount + 1) {
                        // bass counts down once per entry: 3 on a triplet's first entry, 2 on its
                        // second, 1 on its third and 0 after, so triplet beams are drawn at 3 and
                        // the middle head is placed at midx1 at 2.
                        if (bass > 0) bass--;
                        // These per-entry markers start empty for every entry.
                        pending = null;
                        pairedEntry = null;
                        groupedEntry = null;
                        int currentIndex;
                        // After a tied-in note was drawn, currentIndex steps back one, so the
                        // entry it displaced is drawn on this pass.
                        if (carried != 0) {
                            currentIndex = i - 1;
                            carried = 0;
                            carriedEntry = null;
                        } else {
                            currentIndex = i;
                        }

                        // a note held over from the previous bar starts this bar as a tied note
                        if (carriedChecked == 0 && currentIndex - 1 >= 0) {
                            // Example: with step8 120, an entry 240 ticks before startTick lasting
                            // 600 reaches 360 past the bar line, that is 3 steps, so a copy of its
                            // first note is made at startTick ending 360 ticks later. Only the
                            // first note of a chord is carried.
                            Note2 lastEntry = (Note2) slurs.get(currentIndex - 1);
                            int slots;
                            if (lastEntry.index < this.startTick && lastEntry.maxLength() > this.startTick - lastEntry.index
                                    && (slots = (int) Math.round(1.0 * (lastEntry.maxLength() - (this.startTick - lastEntry.index)) / step8) * step8 / step8) >= 1) {
                                Note2 nextNote = new Note2(this.startTick);
                                PianoNote lastNoteInstance = (PianoNote) lastEntry.notes.get(0);
                                PianoNote pn1 = new PianoNote(this.startTick, 0, lastNoteInstance.getChannel(), lastNoteInstance.data1, lastNoteInstance.data2);
                                if (track.keyShift != 0) pn1.updateKeyPosition(track.keyShift);
                                pn1.computeNoteLength(this.startTick + slots * step8, false);
                                nextNote.notes.add(pn1);
                                nextNote.findExtremes();
                                lastNote = nextNote;
                                carried = 1;
                                carriedEntry = nextNote;
                            }
                            carriedChecked = 1;
                        }
                        // While carried is set, the tied-in copy is drawn instead of
                        // slurs[currentIndex].
                        Note2 currentEntry = carriedEntry;
                        if (carried == 0) {
                            currentEntry = (Note2) slurs.get(currentIndex);
                        }
                        // x of the entry relative to the bar's x: note margin plus (index -
                        // startTick) * scale / lastWidth * zoom. Example: offset 480, lastWidth 12
                        // and zoom 1 give 40, so 60 with a 20 px margin.
                        int noteX = trackIndex + (int) ((currentEntry.index - this.startTick) * scale / this.lastWidth * zoom);

                        // a note running past the bar end is clipped and carried into the next bar
                        if ((currentIndex + 1 < slurCount + 1) && (((Note2) slurs.get(currentIndex + 1)).index >= this.endTick)) {
                            // For the last entry of the bar, and only when a following instance
                            // exists: an overflow of a step or more sets tieOut, and it is handed
                            // on only if that bar has no entries of this track; every note of the
                            // entry is then cut to end at endTick. For the last instance in
                            // channelList nothing changes.
                            int noteEnd = currentEntry.maxLength();
                            if (noteEnd > (this.endTick - currentEntry.index)) {
                                int slots = (int) Math.round(1.0 * (noteEnd - (this.endTick - currentEntry.index)) / step8) * step8 / step8;
                                if (this.instanceId < PlayMidi.channelList.size()) {
                                    ScoreRenderer sp2 = (ScoreRenderer) PlayMidi.channelList.get(this.instanceId);
                                    if (slots >= 1) {
                                        tieOut = 1;
                                        if (sp2.noteIndexes[trackNo] == -1) {
                                            entries[trackNo] = new Note2(this.endTick);
                                            PianoNote lastNoteInstance = (PianoNote) currentEntry.notes.get(0);
                                            PianoNote pn1 = new PianoNote(this.endTick, 0, lastNoteInstance.getChannel(), lastNoteInstance.data1, lastNoteInstance.data2);
                                            if (track.keyShift != 0) pn1.updateKeyPosition(track.keyShift);
                                            pn1.computeNoteLength(this.endTick + (slots * step8), false);
                                            entries[trackNo].notes.add(pn1);
                                            entries[trackNo].findExtremes();
                                            pendingIndex[trackNo] = this.instanceId + 1;
                                            altEntries[trackNo] = currentEntry;
                                        }
                                    }
                                    for (int j = 0; j < currentEntry.notes.size(); j++) {
                                        ((PianoNote) currentEntry.notes.get(j)).setNoteLength(this.endTick);
                                    }
                                }
                            }
                        }

                        // The entry before this one, or an empty Note2 at tick 0 for the first
                        // entry of the list; drawNote measures the gap before this entry from its
                        // end.
                        Note2 last;
                        if (currentIndex - 1 >= 0) {
                            last = (Note2) slurs.get(currentIndex - 1);
                        } else {
                            last = new Note2(0);
                        }
                        int endOfTrack = this.endTick;
                        // next is the tick where the gap after this entry ends: the next entry's
                        // start, or endTick when that lies beyond the bar or there is none.
                        int next;
                        if ((currentIndex + 1) < (slurCount + 1)) {
                            if (((Note2) slurs.get(currentIndex + 1)).index >= this.endTick) {
                                next = this.endTick;
                            } else {
                                next = ((Note2) slurs.get(currentIndex + 1)).index;
                            }
                        } else {
                            next = endOfTrack;
                        }

                        // Rest after the entry in whole steps. Example: next at 960 and an entry
                        // at 0 lasting 600 give 360 / 120 = 3. An odd count sets pending, which
                        // changes the flags below.
                        int noteSpan = (int) Math.round(1.0 * (next - currentEntry.index - currentEntry.maxLength()) / step8) * step8 / step8;
                        int noteSpana = (int) Math.round(1.0 * (next - currentEntry.index - currentEntry.maxLength()) / stepa) * stepa / stepa;
                        int noteSpanb = (int) Math.round(1.0 * (next - currentEntry.index - currentEntry.maxLength()) / stepb) * stepb / stepb;

                        if ((isOffsetQuarterRest(next - step8 - this.startTick)) && ((noteSpan == 1) || (noteSpan == 3) || (noteSpan == 5) || (noteSpan == 7) || (noteSpan == 9) || (noteSpan == 11))) {
                            pending = currentEntry;
                        }
                        if ((noteSpan == 1) || (noteSpan == 3) || (noteSpan == 5) || (noteSpan == 7) || (noteSpan == 9) || (noteSpan == 11)) {
                            pending = currentEntry;
                        }

                        // Triplet detection looks three entries ahead; next2 and next3 are null
                        // past the bar end, while next4 there becomes an empty entry at endTick,
                        // so isTriple checks the span against the bar line.
                        Note2 next3 = null;
                        Note2 next4 = null;
                        int tripletEndX = 0;

                        if (bass == 0) {
                            Note2 next2;
                            if ((currentIndex + 1) < (slurCount + 1)) {
                                if (((Note2) slurs.get(currentIndex + 1)).index >= this.endTick) {
                                    next2 = null;
                                } else {
                                    next2 = (Note2) slurs.get(currentIndex + 1);
                                }
                            } else {
                                next2 = null;
                            }
                            if ((currentIndex + 2) < (slurCount + 1)) {
                                if (((Note2) slurs.get(currentIndex + 2)).index >= this.endTick) {
                                    next3 = null;
                                } else {
                                    next3 = (Note2) slurs.get(currentIndex + 2);
                                }
                            } else {
                                next3 = null;
                            }
                            if ((currentIndex + 3) < (slurCount + 1)) {
                                if (((Note2) slurs.get(currentIndex + 3)).index >= this.endTick) {
                                    next4 = new Note2(this.endTick);
                                } else {
                                    next4 = (Note2) slurs.get(currentIndex + 3);
                                }
                            } else {
                                next4 = null;
                            }
                            // A triplet starts on a division boundary with three entries evenly
                            // splitting two divisions, or on a half-division boundary splitting
                            // one. Example: division 480, entries at offsets 0, 320 and 640 with
                            // the next at 960 form the first kind.
                            if ((next2 != null) && (next3 != null)
                                    && ((isDownbeat(currentEntry.index - this.startTick) && isTripleQuarter(currentEntry, next2, next3, next4))
                                    || (isOffsetEighth(currentEntry.index - this.startTick) && isTripleEighths(currentEntry, next2, next3, next4)))) {
                                if (isTripleEighths(currentEntry, next2, next3, next4))
                                    tripleEighths = true;
                                // bass = 3 starts the countdown; midx1, halfway between the first
                                // and third heads, is where the second head and its stem are
                                // drawn.
                                bass = 3;
                                // middle of the triplet, between its first and third entry
                                midx1 = (trackIndex + (int) ((currentEntry.index - this.startTick) * scale / this.lastWidth * zoom)
                                        + (trackIndex + (int) ((next3.index - this.startTick) * scale / this.lastWidth * zoom))) / 2;
                                // The three entries share one stem level and are marked ready, so
                                // the pair and group searches skip them; adjustPair receives their
                                // x values.
                                assignStems3(clef, currentEntry, next2, next3);
                                lastLevel = currentEntry.level;
                                currentEntry.ready = true;
                                next2.level = currentEntry.level;
                                next2.ready = true;
                                next3.level = currentEntry.level;
                                next3.ready = true;

                                int noteX2 = trackIndex + (int) ((next2.index - this.startTick) * scale / this.lastWidth * zoom);
                                tripletEndX = trackIndex + (int) ((next3.index - this.startTick) * scale / this.lastWidth * zoom);
                                currentEntry.adjustPair(next2, next3, clef, y, noteX, noteX2, tripletEndX);
                            }
                        }

                        if ((next4 != null) && (next4.notes.size() == 0)) {
                        }
                        // Entries already in a group get their stem now, ending at their stored
                        // pos; a triplet's middle entry is drawn at midx1.
                        if (currentEntry.ready) {
                            if (bass == 2) {
                                drawStemBelow(c, currentEntry, clef, x, y, midx1, p);
                            } else {
                                drawStemBelow(c, currentEntry, clef, x, y, noteX, p);
                            }
                        }

                        // Beams use a thin stroke, thinLine / 3 in integer division; the width
                        // goes back to 1 after the beam section.
                        p.setStrokeWidth(StaffRow.thinLine / 3);
                        if (bass == 0 && currentIndex > 0) {
                            // beams of a pair found on the previous entry
                            if (pairBeamType != 0) {
                                Note2 entry2 = (Note2) slurs.get(currentIndex - 1);
                                // 4 draws one beam between the two stem ends; 5 adds a second line
                                // beamGap - 1 away, below for level 0 and above for level 1; 6
                                // adds two. 40 and 404 draw the full beam plus a unit-long stub on
                                // the slope at the second or first stem, and 50 two full lines
                                // plus a stub at the second. Every line needs both stems drawn
                                // (non-zero extra and pos) and the first entry inside this bar.
                                if (pairBeamType == 4) {
                                    if (entry2.extra != 0 && entry2.pos != 0 && entry2.index >= this.startTick) {
                                        c.drawLine(entry2.extra, entry2.pos, currentEntry.extra, currentEntry.pos, p);
                                    }
                                    pairBeamType = 0;
                                } else if (pairBeamType == 5) {
                                    if (entry2.extra != 0 && entry2.pos != 0 && entry2.index >= this.startTick) {
                                        c.drawLine(entry2.extra, entry2.pos, currentEntry.extra, currentEntry.pos, p);
                                    }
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
                                        // Integer slope over one unit of x: a pos difference of 6
                                        // over an extra difference of 60 with unit 10 gives 1
                                        // pixel.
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
                                pairBeamType = 0;
                            }
                        } else if (bass == 3) {
                            // triplet beam and its "3"
                            if (currentEntry.level == 0) {
                                // The level 0 beam runs at noteX + unit - 1 and the level 1 beam
                                // at noteX + 1. A second line follows for eighth triplets, and the
                                // "3" sits at the beam's middle, thinLine above it for level 0 and
                                // below it for level 1.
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

                        // max is the division in ticks, the base of the pair gap tests below.
                        int max = MidiFile.getLastDivision();
                        // groups of three or four beamed entries
                        if ((bass == 0) && (!currentEntry.ready)) {
                            // Scans ahead from the current entry for entries not yet grouped; a
                            // group needs three further entries before endTick, so the scan stops
                            // when fewer remain. Groups ahead of the current entry get stems and
                            // beams now, and their ready flags keep each entry in one group only.
                            for (int k = 0; k < slurCount + 1 && currentIndex + k < slurCount + 1
                                    && ((Note2) slurs.get(currentIndex + k)).index < this.endTick; k++) {
                                Note2 span1 = (Note2) slurs.get(currentIndex + k);
                                if (!span1.ready) {
                                    if (currentIndex + 1 + k >= slurCount + 1 || ((Note2) slurs.get(currentIndex + 1 + k)).index >= this.endTick) {
                                        break;
                                    }
                                    Note2 span2 = (Note2) slurs.get(currentIndex + 1 + k);
                                    if (currentIndex + 2 + k >= slurCount + 1 || ((Note2) slurs.get(currentIndex + 2 + k)).index >= this.endTick) {
                                        break;
                                    }
                                    Note2 span3 = (Note2) slurs.get(currentIndex + 2 + k);
                                    Note2 span4;
                                    if (currentIndex + 3 + k < slurCount + 1) {
                                        if (((Note2) slurs.get(currentIndex + 3 + k)).index >= this.endTick) {
                                            span4 = null;
                                        } else {
                                            span4 = (Note2) slurs.get(currentIndex + 3 + k);
                                        }
                                    } else {
                                        span4 = null;
                                    }

                                    if ((span1 != null) && (span1.lowestNote != null) && (span1.highestNote != null) && (span2 != null)
                                            && (span2.lowestNote != null) && (span2.highestNote != null) && (!span2.ready) && (!span1.ready)
                                            && (lastNote == null) && (span3 != null) && (!span3.ready)) {
                                        // Three short entries in compound metre get one beam from
                                        // the first stem to the third, at the same x offsets as
                                        // triplet beams.
                                        if (isBeamable(span1, span2, span3, span4)) {
                                            if (debugEnabled)
                                                System.out.println("3 ItemList from : " + span1.index);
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

                                    // Four entries a quarter of a division apart, starting on a
                                    // division boundary, get two beam lines, the second below for
                                    // level 0 and above for level 1.
                                    if ((span1.lowestNote != null) && (span1.highestNote != null) && (span2 != null) && (span2.lowestNote != null)
                                            && (span2.highestNote != null) && (!span2.ready) && (!span1.ready) && (lastNote == null)
                                            && isDownbeat(span1.index - this.startTick) && (span3 != null) && (span3.lowestNote != null)
                                            && (span3.highestNote != null) && (!span3.ready) && (span4 != null) && (span4.lowestNote != null)
                                            && (span4.highestNote != null) && (!span4.ready) && isTripleSixteenth(span1, span2, span3, span4)) {
                                        assignStems4(clef, span1, span2, span3, span4);
                                        if (debugEnabled) System.out.println("4 ItemList from : " + span1.index);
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
                        // An entry that no group positioned still has pos 0, so chooseLevel picks
                        // its stem level from the clef.
                        if (currentEntry.pos == 0) {
                            currentEntry.chooseLevel(clef);
                        }
                        // Unbeamed entries get a free stem; while beamState is 0, drawStemBeamed
                        // stores its end in pos and its x in extra, where the flags below attach.
                        if (!currentEntry.ready) {
                            drawStemBeamed(c, currentEntry, clef, x, y, noteX, p);
                        }

                        // tie running out to the end of the bar
                        if (tieOut != 0) {
                            PianoNote nextFirst = (PianoNote) ((Note2) slurs.get(currentIndex + 1)).notes.get(0);
                            // endX is the bar end relative to x, converted like a note position.
                            int endX = trackIndex + (int) ((this.endTick - this.startTick) * scale / this.lastWidth * zoom);
                            // The outgoing tie is drawn only when the row's width (Page.staffHeight)
                            // is within 100 px of the bar's right end, i.e. for a row's last bar.
                            if (Math.abs(Page.staffHeight - (x + endX)) < 100) {
                                // The tie starts at the head's y from the entry's first note, for
                                // clef 0/-1 or 1/-2, and curves a line spacing below (level 0) or
                                // above (level 1) toward tieEndX at the bar line.
                                int tieEndX = x + endX;
                                TieStrokePaint tiePaint = new TieStrokePaint(this);
                                int tieY = 0;
                                if (clef == 0 || clef == -1) {
                                    tieY = (13 - ((PianoNote) currentEntry.notes.get(0)).upperOffset) * StaffRow.lineSpacing / 2;
                                }
                                if (clef == 1 || clef == -2) {
                                    tieY = (15 - ((PianoNote) currentEntry.notes.get(0)).lowerOffset) * StaffRow.lineSpacing / 2;
                                }
                                Path path = new Path();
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
                            // Pair tests compare the two entries' lowestNote length codes, a
                            // position test on the first entry's offset, and the column gap of
                            // their lowest notes against a target within a 32nd of a division. A
                            // later matching test overwrites pairBeamType; a match marks both
                            // ready with one level and passes the clef and y to adjustWith.
                            Note2 nextEntry;
                            if (currentIndex + 1 < slurCount + 1) {
                                if (((Note2) slurs.get(currentIndex + 1)).index >= this.endTick) {
                                    nextEntry = null;
                                } else {
                                    nextEntry = (Note2) slurs.get(currentIndex + 1);
                                }
                            } else {
                                nextEntry = null;
                            }
                            if (currentEntry.lowestNote != null && currentEntry.highestNote != null && nextEntry != null
                                    && nextEntry.lowestNote != null && nextEntry.highestNote != null && !nextEntry.ready
                                    && !currentEntry.ready && lastNote == null) {
                                // Code 4 pairs: not compound metre, first entry in the first half
                                // of a division ((offset / (2 * step8)) % 2 == 0), gap about half
                                // a division and data1 values less than 12 apart. Example:
                                // division 480, offsets 0 and 240 pass; 240 and 480 fail the
                                // position test.
                                if (currentEntry.lowestNote.lengthCode == 4 && nextEntry.lowestNote.lengthCode == 4 && !isTupletStart(currentEntry.index)
                                        && (currentEntry.index - this.startTick) / (step8 * 2) % 2 == 0
                                        && isNearMidpoint(nextEntry.lowestNote.columnX - currentEntry.lowestNote.columnX)
                                        && Math.abs(nextEntry.lowestNote.data1 - currentEntry.lowestNote.data1) < 12) {
                                    pairBeamType = 4;
                                    nextEntry.ready = true;
                                    currentEntry.ready = true;
                                    nextEntry.level = currentEntry.level;
                                    currentEntry.adjustWith(nextEntry, clef, y);
                                }
                                // Code 5 pairs: first entry on an even step and a gap within 480 /
                                // 4 plus or minus 480 / 32, that is 106 to 134 ticks for division
                                // 480.
                                if (nextEntry.lowestNote.lengthCode == 5 && currentEntry.lowestNote.lengthCode == 5
                                        && (currentEntry.index - this.startTick) / step8 % 2 == 0
                                        && nextEntry.lowestNote.columnX - currentEntry.lowestNote.columnX > max / 4 - max / 32
                                        && nextEntry.lowestNote.columnX - currentEntry.lowestNote.columnX < max / 4 + max / 32) {
                                    pairBeamType = 5;
                                    nextEntry.ready = true;
                                    currentEntry.ready = true;
                                    nextEntry.level = currentEntry.level;
                                    currentEntry.adjustWith(nextEntry, clef, y);
                                }
                                if (currentEntry.lowestNote.lengthCode == 6 && nextEntry.lowestNote.lengthCode == 6
                                        && (currentEntry.index - this.startTick) / stepa % 2 == 0
                                        && nextEntry.lowestNote.columnX - currentEntry.lowestNote.columnX > max / 8 - max / 32
                                        && nextEntry.lowestNote.columnX - currentEntry.lowestNote.columnX < max / 8 + max / 32) {
                                    pairBeamType = 6;
                                    nextEntry.ready = true;
                                    currentEntry.ready = true;
                                    nextEntry.level = currentEntry.level;
                                    currentEntry.adjustWith(nextEntry, clef, y);
                                }
                                if (groupedEntry != null && nextEntry.lowestNote.lengthCode == 60 && currentEntry.lowestNote.lengthCode == 60
                                        && !isOffsetQuarterRest(currentEntry.index - this.startTick)
                                        && nextEntry.lowestNote.columnX - currentEntry.lowestNote.columnX > max / 4 - max / 32
                                        && nextEntry.lowestNote.columnX - currentEntry.lowestNote.columnX < max / 4 + max / 32) {
                                    pairBeamType = 5;
                                    nextEntry.ready = true;
                                    currentEntry.ready = true;
                                    nextEntry.level = currentEntry.level;
                                    currentEntry.adjustWith(nextEntry, clef, y);
                                }
                                // Code 40 then 5: first entry's step index a multiple of four, gap
                                // about three quarters of a division, 346 to 374 ticks for 480.
                                if (currentEntry.lowestNote.lengthCode == 40 && nextEntry.lowestNote.lengthCode == 5
                                        && (currentEntry.index - this.startTick) / step8 % 4 == 0
                                        && nextEntry.lowestNote.columnX - currentEntry.lowestNote.columnX > (int) Math.round(3.0 * max / 4.0) - max / 32
                                        && nextEntry.lowestNote.columnX - currentEntry.lowestNote.columnX < (int) Math.round(3.0 * max / 4.0) + max / 32) {
                                    pairBeamType = 40;
                                    nextEntry.ready = true;
                                    currentEntry.ready = true;
                                    nextEntry.level = currentEntry.level;
                                    currentEntry.adjustWith(nextEntry, clef, y);
                                }
                                // Code 5 then 40: the same position rule with a gap of about a
                                // quarter division.
                                if (currentEntry.lowestNote.lengthCode == 5 && nextEntry.lowestNote.lengthCode == 40
                                        && (currentEntry.index - this.startTick) / step8 % 4 == 0
                                        && nextEntry.lowestNote.columnX - currentEntry.lowestNote.columnX > Math.round(max / 4) - max / 32
                                        && nextEntry.lowestNote.columnX - currentEntry.lowestNote.columnX < Math.round(max / 4) + max / 32) {
                                    pairBeamType = 404;
                                    nextEntry.ready = true;
                                    currentEntry.ready = true;
                                    nextEntry.level = currentEntry.level;
                                    currentEntry.adjustWith(nextEntry, clef, y);
                                }
                                // Code 50 then 6: first entry on an even step, gap about three
                                // eighths of a division, 166 to 194 ticks for 480.
                                if (currentEntry.lowestNote.lengthCode == 50 && nextEntry.lowestNote.lengthCode == 6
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
                        // Rests for the gap before this entry are drawn for plain entries and for
                        // a triplet's first entry. Example: a previous entry ending 240 ticks
                        // earlier gives snapToGrid 2 and an eighth-rest glyph; if it ended before
                        // the bar, the gap is measured from startTick.
                        if (bass == 0 || bass == 3) {
                            dotted = false;
                            // dotted is set when the entry sits three quarters into a division; it
                            // suppresses the one-step glyph. Example: division 480 and offset 360
                            // give 360 - 120 = 240, which is the half, so dotted is set.
                            if (isOffsetQuarterRest(currentEntry.index - step8 - this.startTick)) {
                                dotted = true;
                            }
                            drawNote(currentEntry, last,
                                    last.maxLength() + last.index < this.startTick ? snapToGrid(currentEntry.index - this.startTick)
                                            : snapToGrid(currentEntry.index - last.index - last.maxLength()),
                                    trackIndex, c, x, y, p);
                        }
                        int stemX;
                        if (bass == 2) {
                            stemX = midx1;
                        } else {
                            stemX = noteX;
                        }

                        boolean labelDrawn = false;
                        // Per note of the entry: head y, ledger lines, accidental, stored x, head
                        // and label.
                        for (int n = 0; n < currentEntry.notes.size(); n++) {
                            PianoNote note = (PianoNote) currentEntry.notes.get(n);
                            if (clef == 0 || clef == -1) {
                                noteOffset = (13 - note.upperOffset) * StaffRow.lineSpacing / 2;
                            }
                            if (clef == 1 || clef == -2) {
                                noteOffset = (15 - note.lowerOffset) * StaffRow.lineSpacing / 2;
                            }
                            // Ledger lines and the head of the displaced note move one unit right
                            // for level 0 and left for level 1.
                            int ledgerX = originX + stemX;
                            if (currentEntry.adjacentNote != null && currentEntry.adjacentNote == note && currentEntry.level == 1) {
                                ledgerX = originX + stemX - StaffRow.unit;
                            }
                            if (currentEntry.adjacentNote != null && currentEntry.adjacentNote == note && currentEntry.level == 0) {
                                ledgerX = originX + stemX + StaffRow.unit;
                            }
                            // ledger lines above and below the staff
                            if (note.upperOffset > 15 && (clef == 0 || clef == -1)) {
                                // Treble, above the staff: (upperOffset - 14) / 2 lines, one per
                                // line spacing above the top line, so 16 and 17 get one and 18 and
                                // 19 two; below: (6 - upperOffset) / 2, so 4 and 3 get one. Bass
                                // uses 16 and 8 the same way with lowerOffset.
                                for (int ledger = 0; ledger < (note.upperOffset - 14) / 2; ledger++) {
                                    c.drawLine(ledgerX - StaffRow.unit / 2, originY - StaffRow.lineSpacing * (ledger + 1),
                                            StaffRow.unit + ledgerX + StaffRow.unit / 2, originY - StaffRow.lineSpacing * (ledger + 1), p);
                                }
                            }
                            if (note.upperOffset < 5 && (clef == 0 || clef == -1)) {
                                for (int ledger = 0; ledger < (14 - note.upperOffset - 8) / 2; ledger++) {
                                    c.drawLine(ledgerX - StaffRow.unit / 2, originY + StaffRow.staffHeight + StaffRow.lineSpacing * (ledger + 1),
                                            StaffRow.unit + ledgerX + StaffRow.unit / 2,
                                            originY + StaffRow.staffHeight + StaffRow.lineSpacing * (ledger + 1), p);
                                }
                            }
                            if (note.lowerOffset > 17 && (clef == 1 || clef == -2)) {
                                for (int ledger = 0; ledger < (note.lowerOffset - 16) / 2; ledger++) {
                                    c.drawLine(ledgerX - StaffRow.unit / 2, originY - StaffRow.lineSpacing * (ledger + 1),
                                            StaffRow.unit + ledgerX + StaffRow.unit / 2, originY - StaffRow.lineSpacing * (ledger + 1), p);
                                }
                            }
                            if (note.lowerOffset < 7 && (clef == 1 || clef == -2)) {
                                for (int ledger = 0; ledger < (16 - note.lowerOffset - 8) / 2; ledger++) {
                                    c.drawLine(ledgerX - StaffRow.unit / 2, originY + StaffRow.staffHeight + StaffRow.lineSpacing * (ledger + 1),
                                            StaffRow.unit + ledgerX + StaffRow.unit / 2,
                                            originY + StaffRow.staffHeight + StaffRow.lineSpacing * (ledger + 1), p);
                                }
                            }
                            // The accidental goes one pixel left of the stem x, or a unit further
                            // left when a displaced head shares a level 1 stem.
                            int accX;
                            if (currentEntry.adjacentNote != null && currentEntry.level == 1) {
                                accX = originX + stemX - 1 - StaffRow.unit - 1;
                            } else {
                                accX = originX + stemX - 1;
                            }
                            // keyOffset 1 and -1 draw a sharp or flat only the first time in the
                            // bar at that staff position; -2 draws a natural and remembers it. A
                            // note with keyOffset 0 where a sharp or flat was remembered gets a
                            // natural, and where a natural was remembered it gets the key's sharp
                            // (positive key) or flat back. Positions are keyed by upperOffset even
                            // on bass staves.
                            if (note.keyOffset != 0) {
                                if (note.keyOffset == 1 && !isHighlighted(note.upperOffset)) {
                                    addLeftMark(note.upperOffset);
                                    drawSharp(c, accX, originY + noteOffset, p);
                                }
                                if (note.keyOffset == -1 && !isHighlighted(note.upperOffset)) {
                                    addLeftMark(note.upperOffset);
                                    drawFlat(c, accX, originY + noteOffset, p);
                                }
                                if (note.keyOffset == -2) {
                                    if (isHighlighted(note.upperOffset)) {
                                        removeLeftMark(note.upperOffset);
                                    }
                                    if (!isPaused(note.upperOffset)) {
                                        addRightMark(note.upperOffset);
                                    }
                                    drawNatural(c, accX, originY + noteOffset, p);
                                }
                            } else {
                                if (isHighlighted(note.upperOffset)) {
                                    removeLeftMark(note.upperOffset);
                                    drawNatural(c, accX, originY + noteOffset, p);
                                }
                                if (isPaused(note.upperOffset)) {
                                    removeRightMark(note.upperOffset);
                                    if (totalKeyNum > 0) {
                                        drawSharp(c, accX, originY + noteOffset, p);
                                    } else {
                                        drawFlat(c, accX, originY + noteOffset, p);
                                    }
                                }
                            }
                            // Stored x of the note, read later as the start of ties into the next
                            // bar.
                            note.startOffset = x + stemX;
                            // Labels come from the track at the entry's tick and are drawn at a
                            // text size of two units under the staff; the caller's text size is
                            // put back after each note.
                            String label = track.getLabelAt(currentEntry.index);
                            float textSize = p.getTextSize();
                            p.setTextSize(StaffRow.unit * 2);
                            p.setStyle(Paint.Style.FILL);
                            int headX;
                            if (currentEntry.adjacentNote != null && currentEntry.adjacentNote == note) {
                                if (currentEntry.level == 0) {
                                    headX = x + stemX + StaffRow.unit;
                                } else {
                                    headX = x + stemX - StaffRow.unit;
                                }
                            } else {
                                headX = x + stemX;
                            }
                            drawNoteHeadAt(c, note, headX, y + noteOffset, clef, p);
                            if (!labelDrawn) {
                                // labels that would overlap the previous one alternate between two lines
                                if (x + stemX + StaffRow.unit <= lastLabelEnd) {
                                    // Example: with a head giving x + stemX + unit = 125 and the
                                    // last label ending at 130, the next label goes one line
                                    // lower, and the one after that back up. Only the first note
                                    // of an entry draws its label, and a tied-in copy draws none.
                                    if (ystaff == StaffRow.staffHeight + y + StaffRow.topPad + StaffRow.thinLine) {
                                        ystaff = StaffRow.staffHeight + y + StaffRow.topPad + StaffRow.thinLine + StaffRow.unit * 2;
                                    } else {
                                        ystaff = StaffRow.staffHeight + y + StaffRow.topPad + StaffRow.thinLine;
                                    }
                                }
                                if (label != null && carried == 0) {
                                    c.drawText(label, headX, ystaff, p);
                                    lastLabelEnd = x + stemX + StaffRow.unit + (int) p.measureText(label);
                                }
                                labelDrawn = true;
                            }
                            p.setTextSize(textSize);

                            // tie coming in from the previous bar
                            if (tieDrawn == 0 && carried != 0) {
                                // The previous bar is channelList.get(instanceId - 2), the
                                // instance with the id before this one. The tie starts at the
                                // source note's stored x if that lies left of this head, at count
                                // when the previous bar had no entries of the track, or at x
                                // otherwise; in a bar starting within 10 px of the canvas edge it
                                // starts at x.
                                PianoNote lastFirst = (PianoNote) last.notes.get(0);
                                ScoreRenderer previous = (ScoreRenderer) PlayMidi.channelList.get(this.instanceId - 2);
                                int tieStartX;
                                if (lastFirst.startOffset < x + stemX) {
                                    if (previous.noteIndexes[trackNo] == -1 && count > 0) {
                                        tieStartX = count;
                                    } else {
                                        tieStartX = lastFirst.startOffset;
                                    }
                                } else {
                                    tieStartX = x;
                                }
                                TieStrokePaint tiePaint = new TieStrokePaint(this);
                                int tieY = 0;
                                if (clef == 0 || clef == -1) {
                                    tieY = (13 - ((PianoNote) currentEntry.notes.get(0)).upperOffset) * StaffRow.lineSpacing / 2;
                                }
                                if (clef == 1 || clef == -2) {
                                    tieY = (15 - ((PianoNote) currentEntry.notes.get(0)).lowerOffset) * StaffRow.lineSpacing / 2;
                                }
                                Path path = new Path();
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

                        // Flags of unbeamed entries: on the first pass after a tied-in note they
                        // come from that note once, and lastNoteUsed clears lastNote on the next
                        // pass. Level 0 reads lowestNote codes and level 1 mostly highestNote: 4
                        // draws drawEighthFlag, 5 drawWing16 (drawEighthFlag while pending), 6 and
                        // 7 drawThirtySecondFlag, level 0 also for a length near an eighth of a
                        // division.
                        Note2 flagEntry;
                        if (bass == 0) {
                            if (lastNoteUsed != 0) {
                                lastNoteUsed = 0;
                                lastNote = null;
                            }
                            if (lastNote != null) {
                                flagEntry = lastNote;
                                lastNoteUsed = 1;
                            } else {
                                flagEntry = currentEntry;
                            }
                            // flags of unbeamed notes
                            if (!flagEntry.ready) {
                                if (flagEntry.level == 0 && flagEntry.lowestNote != null) {
                                    if (flagEntry.lowestNote.lengthCode == 4 || flagEntry.lowestNote.lengthCode == 40 && pending == null
                                            || flagEntry.lowestNote.lengthCode == 50 && pairedEntry != null) {
                                        drawEighthFlag(c, flagEntry.extra, flagEntry.pos, flagEntry.level, p);
                                    }
                                    if (flagEntry.lowestNote.lengthCode == 5 || flagEntry.lowestNote.lengthCode == 50 && pairedEntry == null
                                            || flagEntry.lowestNote.lengthCode == 60 && groupedEntry != null) {
                                        if (pending != null) {
                                            drawEighthFlag(c, flagEntry.extra, flagEntry.pos, flagEntry.level, p);
                                        } else {
                                            drawWing16(c, flagEntry.extra, flagEntry.pos, flagEntry.level, p);
                                        }
                                    }
                                    if (flagEntry.lowestNote.lengthCode == 60 && groupedEntry == null || flagEntry.lowestNote.lengthCode == 6 && pairedEntry == null
                                            || flagEntry.lowestNote.lengthCode == 7 || isThirtySecondLength(flagEntry.maxLength())) {
                                        drawThirtySecondFlag(c, flagEntry.extra, flagEntry.pos, flagEntry.level, p);
                                    }
                                }
                                if (flagEntry.level == 1 && flagEntry.highestNote != null) {
                                    if (flagEntry.highestNote.lengthCode == 4 || flagEntry.lowestNote.lengthCode == 40 && pending == null
                                            || flagEntry.lowestNote.lengthCode == 50 && pairedEntry != null) {
                                        drawEighthFlag(c, flagEntry.extra, flagEntry.pos, flagEntry.level, p);
                                    }
                                    if (flagEntry.highestNote.lengthCode == 5 || flagEntry.highestNote.lengthCode == 50 && pairedEntry == null
                                            || flagEntry.lowestNote.lengthCode == 60 && groupedEntry != null) {
                                        if (pending != null) {
                                            drawEighthFlag(c, flagEntry.extra, flagEntry.pos, flagEntry.level, p);
                                        } else {
                                            drawWing16(c, flagEntry.extra, flagEntry.pos, flagEntry.level, p);
                                        }
                                    }
                                    if (flagEntry.lowestNote.lengthCode == 60 && groupedEntry == null || flagEntry.highestNote.lengthCode == 6 && pairedEntry == null
                                            || flagEntry.highestNote.lengthCode == 7 || flagEntry.lowestNote.lengthCode == 60) {
                                        drawThirtySecondFlag(c, flagEntry.extra, flagEntry.pos, flagEntry.level, p);
                                    }
                                }
                            }
                        } else {
                            flagEntry = currentEntry;
                        }

                        // the carried-in note was drawn instead of this entry: draw the entry itself now
                        if (carried != 0 && (currentIndex == slurCount
                                || currentIndex + 1 < slurCount + 1 && ((Note2) slurs.get(currentIndex + 1)).index >= this.endTick)) {
                            // When the tied-in note was drawn and the displaced entry is the last
                            // of the bar, that entry is drawn here directly: chooseLevel and
                            // setPosition run before its stem, then heads, ledger lines,
                            // accidentals and flags follow the rules above, with labels on the
                            // first line only.
                            if (lastNote != null) {
                                lastNote = null;
                                lastNoteUsed = 1;
                            }
                            Note2 closing = (Note2) slurs.get(currentIndex);
                            closing.chooseLevel(clef);
                            int closingX = trackIndex + (int) ((closing.index - this.startTick) * scale / this.lastWidth * zoom);
                            closing.setPosition(clef, y, 0);
                            drawStemBelow(c, closing, clef, x, y, closingX, p);
                            for (int n = 0; n < closing.notes.size(); n++) {
                                PianoNote note = (PianoNote) closing.notes.get(n);
                                if (clef == 0 || clef == -1) {
                                    noteOffset = (13 - note.upperOffset) * StaffRow.lineSpacing / 2;
                                }
                                if (clef == 1 || clef == -2) {
                                    noteOffset = (15 - note.lowerOffset) * StaffRow.lineSpacing / 2;
                                }
                                int ledgerX = originX + closingX;
                                if (closing.adjacentNote != null && closing.adjacentNote == note && closing.level == 1) {
                                    ledgerX = originX + closingX - StaffRow.unit;
                                }
                                if (closing.adjacentNote != null && closing.adjacentNote == note && closing.level == 0) {
                                    ledgerX = originX + closingX + StaffRow.unit;
                                }
                                if (note.upperOffset > 15 && (clef == 0 || clef == -1)) {
                                    for (int ledger = 0; ledger < (note.upperOffset - 14) / 2; ledger++) {
                                        c.drawLine(ledgerX - StaffRow.unit / 2, originY - StaffRow.lineSpacing * (ledger + 1),
                                                StaffRow.unit + ledgerX + StaffRow.unit / 2, originY - StaffRow.lineSpacing * (ledger + 1), p);
                                    }
                                }
                                if (note.upperOffset < 5 && (clef == 0 || clef == -1)) {
                                    for (int ledger = 0; ledger < (14 - note.upperOffset - 8) / 2; ledger++) {
                                        c.drawLine(ledgerX - StaffRow.unit / 2, originY + StaffRow.staffHeight + StaffRow.lineSpacing * (ledger + 1),
                                                StaffRow.unit + ledgerX + StaffRow.unit / 2,
                                                originY + StaffRow.staffHeight + StaffRow.lineSpacing * (ledger + 1), p);
                                    }
                                }
                                if (note.lowerOffset > 17 && (clef == 1 || clef == -2)) {
                                    for (int ledger = 0; ledger < (note.lowerOffset - 16) / 2; ledger++) {
                                        c.drawLine(ledgerX - StaffRow.unit / 2, originY - StaffRow.lineSpacing * (ledger + 1),
                                                StaffRow.unit + ledgerX + StaffRow.unit / 2, originY - StaffRow.lineSpacing * (ledger + 1), p);
                                    }
                                }
                                if (note.lowerOffset < 7 && (clef == 1 || clef == -2)) {
                                    for (int ledger = 0; ledger < (16 - note.lowerOffset - 8) / 2; ledger++) {
                                        c.drawLine(ledgerX - StaffRow.unit / 2, originY + StaffRow.staffHeight + StaffRow.lineSpacing * (ledger + 1),
                                                StaffRow.unit + ledgerX + StaffRow.unit / 2,
                                                originY + StaffRow.staffHeight + StaffRow.lineSpacing * (ledger + 1), p);
                                    }
                                }
                                int accX;
                                if (closing.adjacentNote != null && closing.level == 1) {
                                    accX = originX + closingX - 1 - StaffRow.unit - 1;
                                } else {
                                    accX = originX + closingX - 1;
                                }
                                if (note.keyOffset != 0) {
                                    if (note.keyOffset == 1 && !isHighlighted(note.upperOffset)) {
                                        addLeftMark(note.upperOffset);
                                        drawSharp(c, accX, originY + noteOffset, p);
                                    }
                                    if (note.keyOffset == -1 && !isHighlighted(note.upperOffset)) {
                                        addLeftMark(note.upperOffset);
                                        drawFlat(c, accX, originY + noteOffset, p);
                                    }
                                    if (note.keyOffset == -2) {
                                        if (isHighlighted(note.upperOffset)) {
                                            removeLeftMark(note.upperOffset);
                                        }
                                        if (!isPaused(note.upperOffset)) {
                                            addRightMark(note.upperOffset);
                                        }
                                        drawNatural(c, accX, originY + noteOffset, p);
                                    }
                                } else {
                                    if (isHighlighted(note.upperOffset)) {
                                        removeLeftMark(note.upperOffset);
                                        drawNatural(c, accX, originY + noteOffset, p);
                                    }
                                    if (isPaused(note.upperOffset)) {
                                        removeRightMark(note.upperOffset);
                                        if (totalKeyNum > 0) {
                                            drawSharp(c, accX, originY + noteOffset, p);
                                        } else {
                                            drawFlat(c, accX, originY + noteOffset, p);
                                        }
                                    }
                                }
                                note.startOffset = x + closingX;
                                String label = track.getLabelAt(closing.index);
                                float textSize = p.getTextSize();
                                p.setTextSize(StaffRow.unit * 2);
                                if (closing.adjacentNote != null && closing.adjacentNote == note) {
                                    if (closing.level == 0) {
                                        drawNoteHeadAt(c, note, x + closingX + StaffRow.unit, y + noteOffset, clef, p);
                                        if (label != null && carried == 0) {
                                            c.drawText(label, x + closingX + StaffRow.unit, StaffRow.staffHeight + y + StaffRow.topPad + StaffRow.thinLine, p);
                                        }
                                    } else {
                                        drawNoteHeadAt(c, note, x + closingX - StaffRow.unit, y + noteOffset, clef, p);
                                        if (label != null && carried == 0) {
                                            c.drawText(label, x + closingX - StaffRow.unit, StaffRow.staffHeight + y + StaffRow.topPad + StaffRow.thinLine, p);
                                        }
                                    }
                                } else {
                                    drawNoteHeadAt(c, note, x + closingX, y + noteOffset, clef, p);
                                    if (label != null && carried == 0) {
                                        c.drawText(label, x + closingX, StaffRow.staffHeight + y + StaffRow.topPad + StaffRow.thinLine, p);
                                    }
                                }
                                p.setTextSize(textSize);
                            }
                            if (!closing.ready) {
                                if (closing.level == 0 && closing.lowestNote != null) {
                                    if (closing.lowestNote.lengthCode == 4 || closing.lowestNote.lengthCode == 40 && pending == null
                                            || closing.lowestNote.lengthCode == 50 && pairedEntry != null) {
                                        drawEighthFlag(c, closing.extra, closing.pos, closing.level, p);
                                    }
                                    if (closing.lowestNote.lengthCode == 5 || closing.lowestNote.lengthCode == 50 && pairedEntry == null
                                            || closing.lowestNote.lengthCode == 60 && groupedEntry != null) {
                                        if (pending != null) {
                                            drawEighthFlag(c, closing.extra, closing.pos, closing.level, p);
                                        } else {
                                            drawWing16(c, closing.extra, closing.pos, closing.level, p);
                                        }
                                    }
                                    if (closing.lowestNote.lengthCode == 60 && groupedEntry == null || closing.lowestNote.lengthCode == 6 && pairedEntry == null
                                            || closing.lowestNote.lengthCode == 7 || isThirtySecondLength(closing.maxLength())) {
                                        drawThirtySecondFlag(c, closing.extra, closing.pos, closing.level, p);
                                    }
                                }
                                if (closing.level == 1 && closing.highestNote != null) {
                                    if (closing.highestNote.lengthCode == 4 || closing.lowestNote.lengthCode == 40 && pending == null
                                            || closing.lowestNote.lengthCode == 50 && pairedEntry != null) {
                                        drawEighthFlag(c, closing.extra, closing.pos, closing.level, p);
                                    }
                                    if (closing.highestNote.lengthCode == 5 || closing.highestNote.lengthCode == 50 && pairedEntry == null
                                            || closing.lowestNote.lengthCode == 60 && groupedEntry != null) {
                                        if (pending != null) {
                                            drawEighthFlag(c, closing.extra, closing.pos, closing.level, p);
                                        } else {
                                            drawWing16(c, closing.extra, closing.pos, closing.level, p);
                                        }
                                    }
                                    if (closing.lowestNote.lengthCode == 60 && groupedEntry == null || closing.highestNote.lengthCode == 6 && pairedEntry == null
                                            || closing.highestNote.lengthCode == 7 || closing.lowestNote.lengthCode == 60) {
                                        drawThirtySecondFlag(c, closing.extra, closing.pos, closing.level, p);
                                    }
                                }
                            }
                            // carriedEntry ends as the last entry drawn; after the loop it decides
                            // whether a tie runs into the next bar.
                            carriedEntry = closing;
                        } else {
                            carriedEntry = flagEntry;
                        }
                        // With i = currentIndex the i++ below moves to the next entry; after a
                        // tied-in pass currentIndex equals i, so the next pass steps back to the
                        // displaced entry.
                        i = currentIndex;
                    }
                    i++;
                }
                // carriedFlag keeps whether the walk ended on a tied-in pass; the handed-in note's
                // labels are drawn only when it is 0.
                carriedFlag = carried;
                endIndex = i;
            }

            // note carried over from the previous bar
            Note2 lastDrawn;
            // The handed-in note is drawn like a closing entry: chooseLevel and setPosition run
            // before its stem, then each note gets ledger lines, accidentals, head and label.
            if (entries[trackNo] != null && pendingIndex[trackNo] == this.instanceId) {
                Note2 spannedNote = entries[trackNo];
                spannedNote.chooseLevel(clef);
                int spannedX = trackIndex + (int) ((spannedNote.index - this.startTick) * scale / this.lastWidth * zoom);
                spannedNote.setPosition(clef, y, 0);
                drawStemBelow(c, spannedNote, clef, x, y, spannedX, p);
                for (int n = 0; n < spannedNote.notes.size(); n++) {
                    PianoNote note = (PianoNote) spannedNote.notes.get(n);
                    if (clef == 0 || clef == -1) {
                        noteOffset = (13 - note.upperOffset) * StaffRow.lineSpacing / 2;
                    }
                    if (clef == 1 || clef == -2) {
                        noteOffset = (15 - note.lowerOffset) * StaffRow.lineSpacing / 2;
                    }
                    int ledgerX = originX + spannedX;
                    if (spannedNote.adjacentNote != null && spannedNote.adjacentNote == note && spannedNote.level == 1) {
                        ledgerX = originX + spannedX - StaffRow.unit;
                    }
                    if (spannedNote.adjacentNote != null && spannedNote.adjacentNote == note && spannedNote.level == 0) {
                        ledgerX = originX + spannedX + StaffRow.unit;
                    }
                    if (note.upperOffset > 15 && (clef == 0 || clef == -1)) {
                        for (int ledger = 0; ledger < (note.upperOffset - 14) / 2; ledger++) {
                            c.drawLine(ledgerX - StaffRow.unit / 2, originY - StaffRow.lineSpacing * (ledger + 1),
                                    StaffRow.unit + ledgerX + StaffRow.unit / 2, originY - StaffRow.lineSpacing * (ledger + 1), p);
                        }
                    }
                    if (note.upperOffset < 5 && (clef == 0 || clef == -1)) {
                        for (int ledger = 0; ledger < (14 - note.upperOffset - 8) / 2; ledger++) {
                            c.drawLine(ledgerX - StaffRow.unit / 2, originY + StaffRow.staffHeight + StaffRow.lineSpacing * (ledger + 1),
                                    StaffRow.unit + ledgerX + StaffRow.unit / 2,
                                    originY + StaffRow.staffHeight + StaffRow.lineSpacing * (ledger + 1), p);
                        }
                    }
                    if (note.lowerOffset > 17 && (clef == 1 || clef == -2)) {
                        for (int ledger = 0; ledger < (note.lowerOffset - 16) / 2; ledger++) {
                            c.drawLine(ledgerX - StaffRow.unit / 2, originY - StaffRow.lineSpacing * (ledger + 1),
                                    StaffRow.unit + ledgerX + StaffRow.unit / 2, originY - StaffRow.lineSpacing * (ledger + 1), p);
                        }
                    }
                    if (note.lowerOffset < 7 && (clef == 1 || clef == -2)) {
                        for (int ledger = 0; ledger < (16 - note.lowerOffset - 8) / 2; ledger++) {
                            c.drawLine(ledgerX - StaffRow.unit / 2, originY + StaffRow.staffHeight + StaffRow.lineSpacing * (ledger + 1),
                                    StaffRow.unit + ledgerX + StaffRow.unit / 2,
                                    originY + StaffRow.staffHeight + StaffRow.lineSpacing * (ledger + 1), p);
                        }
                    }
                    int accX;
                    if (spannedNote.adjacentNote != null && spannedNote.level == 1) {
                        accX = originX + spannedX - 1 - StaffRow.unit - 1;
                    } else {
                        accX = originX + spannedX - 1;
                    }
                    if (note.keyOffset != 0) {
                        if (note.keyOffset == 1 && !isHighlighted(note.upperOffset)) {
                            addLeftMark(note.upperOffset);
                            drawSharp(c, accX, originY + noteOffset, p);
                        }
                        if (note.keyOffset == -1 && !isHighlighted(note.upperOffset)) {
                            addLeftMark(note.upperOffset);
                            drawFlat(c, accX, originY + noteOffset, p);
                        }
                        if (note.keyOffset == -2) {
                            if (isHighlighted(note.upperOffset)) {
                                removeLeftMark(note.upperOffset);
                            }
                            if (!isPaused(note.upperOffset)) {
                                addRightMark(note.upperOffset);
                            }
                            drawNatural(c, accX, originY + noteOffset, p);
                        }
                    } else {
                        if (isHighlighted(note.upperOffset)) {
                            removeLeftMark(note.upperOffset);
                            drawNatural(c, accX, originY + noteOffset, p);
                        }
                        if (isPaused(note.upperOffset)) {
                            removeRightMark(note.upperOffset);
                            if (totalKeyNum > 0) {
                                drawSharp(c, accX, originY + noteOffset, p);
                            } else {
                                drawFlat(c, accX, originY + noteOffset, p);
                            }
                        }
                    }
                    note.startOffset = x + spannedX;
                    String label = track.getLabelAt(spannedNote.index);
                    float textSize = p.getTextSize();
                    p.setStyle(Paint.Style.FILL);
                    p.setTextSize(StaffRow.unit * 2);
                    if (spannedNote.adjacentNote != null && spannedNote.adjacentNote == note) {
                        if (spannedNote.level == 0) {
                            drawNoteHeadAt(c, note, x + spannedX + StaffRow.unit, y + noteOffset, clef, p);
                            if (label != null && carriedFlag == 0) {
                                c.drawText(label, x + spannedX + StaffRow.unit, StaffRow.staffHeight + y + StaffRow.topPad + StaffRow.thinLine, p);
                            }
                        } else {
                            drawNoteHeadAt(c, note, x + spannedX - StaffRow.unit, y + noteOffset, clef, p);
                            if (label != null && carriedFlag == 0) {
                                c.drawText(label, x + spannedX - StaffRow.unit, StaffRow.staffHeight + y + StaffRow.topPad + StaffRow.thinLine, p);
                            }
                        }
                    } else {
                        drawNoteHeadAt(c, note, x + spannedX, y + noteOffset, clef, p);
                        if (label != null && carriedFlag == 0) {
                            c.drawText(label, x + spannedX, StaffRow.staffHeight + y + StaffRow.topPad + StaffRow.thinLine, p);
                        }
                    }
                    p.setTextSize(textSize);

                    // tie from the note it was split from
                    int tieStartX = ((PianoNote) altEntries[trackNo].notes.get(0)).startOffset;
                    TieStrokePaint tiePaint = new TieStrokePaint(this);
                    int tieY = 0;
                    if (clef == 0 || clef == -1) {
                        tieY = (13 - ((PianoNote) spannedNote.notes.get(0)).upperOffset) * StaffRow.lineSpacing / 2;
                    }
                    if (clef == 1 || clef == -2) {
                        tieY = (15 - ((PianoNote) spannedNote.notes.get(0)).lowerOffset) * StaffRow.lineSpacing / 2;
                    }
                    Path path = new Path();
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
                // Flags follow the same code rules as unbeamed entries in the walk.
                if (!spannedNote.ready) {
                    if (spannedNote.level == 0 && spannedNote.lowestNote != null) {
                        if (spannedNote.lowestNote.lengthCode == 4 || spannedNote.lowestNote.lengthCode == 40 && pending == null
                                || spannedNote.lowestNote.lengthCode == 50 && pairedEntry != null) {
                            drawEighthFlag(c, spannedNote.extra, spannedNote.pos, spannedNote.level, p);
                        }
                        if (spannedNote.lowestNote.lengthCode == 5 || spannedNote.lowestNote.lengthCode == 50 && pairedEntry == null
                                || spannedNote.lowestNote.lengthCode == 60 && groupedEntry != null) {
                            if (pending != null) {
                                drawEighthFlag(c, spannedNote.extra, spannedNote.pos, spannedNote.level, p);
                            } else {
                                drawWing16(c, spannedNote.extra, spannedNote.pos, spannedNote.level, p);
                            }
                        }
                        if (spannedNote.lowestNote.lengthCode == 60 && groupedEntry == null || spannedNote.lowestNote.lengthCode == 6 && pairedEntry == null
                                || spannedNote.lowestNote.lengthCode == 7 || isThirtySecondLength(spannedNote.maxLength())) {
                            drawThirtySecondFlag(c, spannedNote.extra, spannedNote.pos, spannedNote.level, p);
                        }
                    }
                    if (spannedNote.level == 1 && spannedNote.highestNote != null) {
                        if (spannedNote.highestNote.lengthCode == 4 || spannedNote.lowestNote.lengthCode == 40 && pending == null
                                || spannedNote.lowestNote.lengthCode == 50 && pairedEntry != null) {
                            drawEighthFlag(c, spannedNote.extra, spannedNote.pos, spannedNote.level, p);
                        }
                        if (spannedNote.highestNote.lengthCode == 5 || spannedNote.highestNote.lengthCode == 50 && pairedEntry == null
                                || spannedNote.lowestNote.lengthCode == 60 && groupedEntry != null) {
                            if (pending != null) {
                                drawEighthFlag(c, spannedNote.extra, spannedNote.pos, spannedNote.level, p);
                            } else {
                                drawWing16(c, spannedNote.extra, spannedNote.pos, spannedNote.level, p);
                            }
                        }
                        if (spannedNote.lowestNote.lengthCode == 60 && groupedEntry == null || spannedNote.highestNote.lengthCode == 6 && pairedEntry == null
                                || spannedNote.highestNote.lengthCode == 7 || spannedNote.lowestNote.lengthCode == 60) {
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
                // The rest to the bar end is measured from the end of the handed-in note or of the
                // bar's last entry, or from startTick if that ended before the bar. Example: a
                // last entry at offset 480 lasting 240 in a 960-tick bar gives 240 / 120 = 2
                // steps.
                int noteEnd = this.endTick;
                Note2 spannedNote;
                if (entries[trackNo] != null && pendingIndex[trackNo] == this.instanceId) {
                    spannedNote = entries[trackNo];
                } else {
                    spannedNote = (Note2) slurs.get(endIndex - 1);
                }
                int x5 = spannedNote.maxLength() + spannedNote.index < this.startTick
                        ? (int) Math.round(1.0 * (noteEnd - this.startTick) / step8) * step8 / step8
                        : (int) Math.round(1.0 * (noteEnd - spannedNote.index - spannedNote.maxLength()) / step8) * step8 / step8;
                dotted = true;
                drawRestSymbol(spannedNote, x5, trackIndex, noteEnd, c, x, y, p);
                if (entries[trackNo] != null && pendingIndex[trackNo] == this.instanceId) {
                    // Once drawn, the handed-in note's x is kept in count for a later incoming
                    // tie, and the hand-off is cleared.
                    count = ((PianoNote) entries[trackNo].notes.get(0)).startOffset;
                    entries[trackNo] = null;
                    altEntries[trackNo] = null;
                    pendingIndex[trackNo] = -1;
                }
                // If the last drawn note still runs past endTick, the overflow is handed to the
                // next bar when that bar is empty, so a long note is carried through several empty
                // bars one bar at a time.
                int noteEnda = lastDrawn.maxLength();
                if (noteEnda > this.endTick - lastDrawn.index) {
                    int slots = (int) Math.round(1.0 * (noteEnda - (this.endTick - lastDrawn.index)) / step8) * step8 / step8;
                    if (this.instanceId < PlayMidi.channelList.size()) {
                        ScoreRenderer sp2 = (ScoreRenderer) PlayMidi.channelList.get(this.instanceId);
                        if (slots >= 1 && sp2.noteIndexes[trackNo] == -1) {
                            entries[trackNo] = new Note2(this.endTick);
                            PianoNote lastNoteInstance = (PianoNote) lastDrawn.notes.get(0);
                            PianoNote pn1 = new PianoNote(this.endTick, 0, lastNoteInstance.getChannel(), lastNoteInstance.data1, lastNoteInstance.data2);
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

    public void drawBarLines(Canvas canvas, int xPos, int yPos, Paint paint) {
        float oldWidth = paint.getStrokeWidth();
        // first vertical stroke
        int startX = xPos-StaffRow.noteSize*3/4, endX=xPos-StaffRow.noteSize/4;
        // Two vertical strokes half a note width apart, from a quarter unit above yPos to 1.5
        // units below it, crossed by two thick strokes extended a third of a unit on each side and
        // rising 2 px each; the stroke width is put back at the end.
        int startY=yPos-StaffRow.unit/4, endY = yPos+StaffRow.unit + StaffRow.unit/2;
        canvas.drawLine(startX, startY, startX, endY, paint);
        // second vertical stroke
        canvas.drawLine(endX, startY, endX, endY, paint);
        // thick slanted strokes across both
        startX -= StaffRow.unit/3;
        endX += StaffRow.unit/3;


        startY += StaffRow.unit/2; endY -= StaffRow.unit/2;
        paint.setStrokeWidth(StaffRow.unit/4);
        canvas.drawLine(startX, startY, endX, startY-2, paint);
        canvas.drawLine(startX, endY, endX, endY-2, paint);
        paint.setStrokeWidth(oldWidth);
    }
    /**
     * Draw a note head at (x, y).  The length code of the note decides whether
     * the head is filled, hollow or a whole note; a dotted note gets a dot
     * when no beam is in progress.
     */

    public void drawNoteHead(Canvas canvas, PianoNote note,
                              int x, int y, int height, int width, Paint paint) {
        // With a positive stemDirection the head shrinks to a centred box half a note wide, from a
        // table for the listed sizes (noteSize 16 gives x + 4 to x + 12) and by formula otherwise;
        // else it fills noteSize by unit. Codes 20 and 2 draw the hollow bitmap, 8, 10 and 1 the
        // whole-note bitmap one pixel larger all round, every other code the filled one.
        Paint.Style oldstyle = paint.getStyle();
        Bitmap bm = null;
        RectF r=null;
        if (note.stemDirection > 0)  {
            switch (StaffRow.noteSize) {
                case 8: r = new RectF(x+2,y+2,x+6,y+6); break;
                case 10: r = new RectF(x+2,y+2,x+8,y+8); break;
                case 12: r = new RectF(x+3,y+3,x+9,y+9); break;
                case 14: r = new RectF(x+3,y+3,x+11,y+11); break;
                case 16: r = new RectF(x+4,y+4,x+12,y+12); break;
                case 18: r = new RectF(x+4,y+4,x+14,y+14); break;
                case 20: r = new RectF(x+5,y+5,x+15,y+15); break;
                case 22: r = new RectF(x+5,y+5,x+17,y+17); break;
                case 24: r = new RectF(x+6,y+6,x+18,y+18); break;
                default: r = new RectF(StaffRow.noteSize/4+x,StaffRow.unit/4+y,StaffRow.noteSize*3/4+x,StaffRow.unit*3/4+y);
            }
        } else
            r = new RectF(x,y,StaffRow.noteSize+x,StaffRow.unit+y);
        RectF r2 = new RectF(x-1,y-1,StaffRow.noteSize+x+1,StaffRow.unit+y+1);

        if (note.lengthCode==8 || note.lengthCode==10 || note.lengthCode==1 ||
                note.lengthCode==20 || note.lengthCode==2) { // half note or longer
            if (note.lengthCode==20 || note.lengthCode==2) {
                bm = BitmapFactory.decodeResource(PlayMidi.getAppResources(),R.drawable.note_hole1);
                canvas.drawBitmap(bm, new Rect(0,0,bm.getWidth(),bm.getHeight()), r, paint);
            } else {
                bm = BitmapFactory.decodeResource(PlayMidi.getAppResources(),R.drawable.whole11);
                canvas.drawBitmap(bm, new Rect(0,0,bm.getWidth(),bm.getHeight()), r2, paint);

            }
        } else {
            bm = BitmapFactory.decodeResource(PlayMidi.getAppResources(),R.drawable.note_fill1);
            canvas.drawBitmap(bm, new Rect(0,0,bm.getWidth(),bm.getHeight()), r, paint);
        }
        // draw dot for dotted note
        if ((note.lengthCode%10 == 0) && (beamState==0) && lastGroup==null && currentNote==null) {
            // The dot is 3 px square, 1.5 note widths right of x and a third of a unit above the
            // head's bottom; only codes ending in 0 reach it.
            RectF dot = new RectF(x+StaffRow.noteSize + StaffRow.noteSize / 2, y + StaffRow.unit - StaffRow.unit/3,
                    x + StaffRow.noteSize + StaffRow.noteSize / 2 + 3, y + StaffRow.unit - StaffRow.unit/3 + 3);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawOval(dot, paint);
        }
        paint.setStyle(oldstyle);
    }

    /** Draw a note head at (x, y); same drawing as drawNoteHead. */
    public void drawNoteHeadAt(Canvas canvas, PianoNote note, int x, int y,
                                          int width, Paint paint) {

        // Same head boxes, bitmaps and dot rule as drawNoteHead; drawStaff draws every head
        // through this method.
        Paint.Style oldstyle = paint.getStyle();
        Bitmap bm = null;
        RectF r=null;
        if (note.stemDirection > 0)  {
            switch (StaffRow.noteSize) {
                case 8: r = new RectF(x+2,y+2,x+6,y+6); break;
                case 10: r = new RectF(x+2,y+2,x+8,y+8); break;
                case 12: r = new RectF(x+3,y+3,x+9,y+9); break;
                case 14: r = new RectF(x+3,y+3,x+11,y+11); break;
                case 16: r = new RectF(x+4,y+4,x+12,y+12); break;
                case 18: r = new RectF(x+4,y+4,x+14,y+14); break;
                case 20: r = new RectF(x+5,y+5,x+15,y+15); break;
                case 22: r = new RectF(x+5,y+5,x+17,y+17); break;
                case 24: r = new RectF(x+6,y+6,x+18,y+18); break;
                default: r = new RectF(StaffRow.noteSize/4+x,StaffRow.unit/4+y,StaffRow.noteSize*3/4+x,StaffRow.unit*3/4+y);
            }
        } else
            r = new RectF(x,y,StaffRow.noteSize+x,StaffRow.unit+y);
        RectF r2 = new RectF(x-1,y-1,StaffRow.noteSize+x+1,StaffRow.unit+y+1);



        if (note.lengthCode==8 || note.lengthCode==10 || note.lengthCode==1 ||
                note.lengthCode==20 || note.lengthCode==2) { // half note or longer
            if (note.lengthCode==20 || note.lengthCode==2) {
                bm = BitmapFactory.decodeResource(PlayMidi.getAppResources(),R.drawable.note_hole1);
                canvas.drawBitmap(bm, new Rect(0,0,bm.getWidth(),bm.getHeight()), r, paint);
            } else {
                bm = BitmapFactory.decodeResource(PlayMidi.getAppResources(),R.drawable.whole11);
                canvas.drawBitmap(bm, new Rect(0,0,bm.getWidth(),bm.getHeight()), r2, paint);

            }
        } else {
            bm = BitmapFactory.decodeResource(PlayMidi.getAppResources(),R.drawable.note_fill1);
            canvas.drawBitmap(bm, new Rect(0,0,bm.getWidth(),bm.getHeight()), r, paint);
        }
        // draw dot for dotted note
        if ((note.lengthCode%10 == 0) && (beamState==0) && lastGroup==null && currentNote==null) {
            RectF dot = new RectF(x+StaffRow.noteSize + StaffRow.noteSize / 2, y + StaffRow.unit - StaffRow.unit/3,
                    x + StaffRow.noteSize + StaffRow.noteSize / 2 + 3, y + StaffRow.unit - StaffRow.unit/3 + 3);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawOval(dot, paint);
        }
        paint.setStyle(oldstyle);

    }
    // Nothing is drawn when the note at the stem's end isShortLength (highest for level 0, lowest
    // otherwise). Clefs -1 and -2 are resolved through scoreData.clefBefore and clefAfter, others
    // through clefAt, and a Clef found there overrides both clefIndex and lineOffset. The stem
    // runs from the head to group.pos, at x + 1 for level 1 and at the right edge otherwise, and
    // its x goes into group.extra for beams and flags.
    protected void drawStemAbove(Canvas canvas, Note2 group, int clefIndex, int lineOffset,
                              int startTime, int pixelInterval, int pixelOffset, Paint paint) {

        if (group.level==0 && group.highestNote!=null && group.highestNote.isShortLength()) ;
        else if (group.level!=0 && group.lowestNote!=null && group.lowestNote.isShortLength());
        else {
            Clef c = null;
            if (clefIndex==-1) {
                c = scoreData.clefBefore(group.index);
                if (c!= null) {
                    clefIndex = c.clefIndex;
                    lineOffset = c.lineOffset;
                }
            } else if (clefIndex==-2) {
                c = scoreData.clefAfter(group.index);
                if (c!= null) {
                    clefIndex = c.clefIndex;
                    lineOffset = c.lineOffset;
                }
            } else {
                c = scoreData.clefAt(group.index);
                if (c != null) {
                    clefIndex = c.clefIndex;
                    lineOffset = c.lineOffset;
                }
            }

            if (group.highestNote!=null && group.lowestNote!=null) {
                int highy = staffOffset(clefIndex, group.highestNote, lineOffset);
                int lowy = staffOffset(clefIndex, group.lowestNote, lineOffset);

                if (group.level > 0) {
                    canvas.drawLine(startTime + pixelOffset + 1, highy + pixelInterval + StaffRow.unit / 2,
                            startTime + pixelOffset + 1, group.pos, paint);
                    group.extra = startTime + pixelOffset + 1;
                } else if (group.firstY() > 0) {
                    canvas.drawLine(startTime + pixelOffset + computeScaleOffset() -1, lowy + pixelInterval + StaffRow.unit / 2,
                            startTime + pixelOffset + computeScaleOffset() - 1, group.pos, paint);
                    group.extra = startTime + pixelOffset + computeScaleOffset() - 1;
                } else {
                    canvas.drawLine(startTime+pixelOffset+StaffRow.noteSize-1, lowy+pixelInterval+StaffRow.unit/2,
                            startTime+pixelOffset+StaffRow.noteSize-1, group.pos, paint);
                    group.extra = startTime + pixelOffset + StaffRow.noteSize - 1;
                }
            }
        }
    }
    protected void drawStemBelow(Canvas canvas, Note2 group, int clefIndex,
                              int startTime, int pixelInterval, int pixelOffset, Paint paint) {
        // display start point is given by startTime + pixelInterval
        // clefIndex=0 is the treble clef, clefIndex=1 is the bass clef
        int highy=0, lowy=0;

        // Unlike drawStemAbove, head y comes straight from the clef argument with no lookup or
        // shift; clefs other than 0, -1, 1 and -2 measure both heads as 0. group.pos must already
        // hold the stem end.
        if (group.level==0 && group.highestNote!=null && group.highestNote.isShortLength()) ;
        else if (group.level!=0 && group.lowestNote!=null && group.lowestNote.isShortLength()) ;
        else if (group.highestNote!=null && group.lowestNote!=null) {
            if ((clefIndex==0 || clefIndex == -1)) {
                highy = (13 - group.highestNote.upperOffset) * StaffRow.lineSpacing / 2;
                lowy = (13 - group.lowestNote.upperOffset) * StaffRow.lineSpacing / 2;
            } else if (clefIndex == 1 || clefIndex == -2) {
                highy = (15 - group.highestNote.lowerOffset) * StaffRow.lineSpacing / 2;
                lowy = (15 - group.lowestNote.lowerOffset) * StaffRow.lineSpacing / 2;
            }

            if (group.level > 0) {
                canvas.drawLine(startTime + pixelOffset + 1, highy + pixelInterval + StaffRow.unit / 2,
                        startTime + pixelOffset + 1, group.pos, paint);
                group.extra = startTime + pixelOffset + 1;
            } else if (group.firstY() > 0) {
                canvas.drawLine(startTime + pixelOffset + computeScaleOffset() - 1, lowy + pixelInterval + StaffRow.unit / 2,
                        startTime + pixelOffset + computeScaleOffset() -1, group.pos, paint);
                group.extra = startTime + pixelOffset + computeScaleOffset() - 1;
            } else {
                canvas.drawLine(startTime+pixelOffset+StaffRow.noteSize-1, lowy+pixelInterval+StaffRow.unit/2,
                        startTime+pixelOffset+StaffRow.noteSize-1, group.pos, paint);
                group.extra = startTime + pixelOffset + StaffRow.noteSize - 1;
            }
        }
    }

    /** Draw the flags at the end of the stem, chosen by the length code of the note. */
    protected void drawFlags(Canvas canvas, Note2 group, Paint paint) {
        // Level 0 reads highestNote's code and level 1 lowestNote's: 4 or 40, 5 or 50, and 60, 6
        // or 7 pick drawEighthFlag, drawWing16 and drawThirtySecondFlag, or their compact versions
        // when firstY() is positive.
        if (group.level == 0 && group.highestNote != null) {
            if (!(group.highestNote.lengthCode == 4 || group.highestNote.lengthCode == 40))  {

            } else {
                if (group.firstY() > 0)
                    drawWing8(canvas, group.extra, group.pos, group.level, paint);
                else
                    drawEighthFlag(canvas, group.extra, group.pos, group.level, paint);
            }
            if (!(group.highestNote.lengthCode == 5 || group.highestNote.lengthCode == 50))  {

            } else {
                if (group.firstY() > 0)
                    drawWingAlt(canvas, group.extra, group.pos, group.level, paint);
                else
                    drawWing16(canvas, group.extra, group.pos, group.level, paint);
            }
            if (!(group.highestNote.lengthCode == 60 || group.highestNote.lengthCode == 6 || group.highestNote.lengthCode == 7)) ;
            else {
                if (group.firstY() > 0)
                    drawWingWide(canvas, group.extra, group.pos, group.level, paint);
                else
                    drawThirtySecondFlag(canvas, group.extra, group.pos, group.level, paint);
            }
        }
        if (group.level == 1 && group.lowestNote != null) {
            if (!(group.lowestNote.lengthCode == 4  || group.lowestNote.lengthCode == 40))  {

            } else {
                if (group.firstY() > 0)
                    drawWing8(canvas, group.extra, group.pos, group.level, paint);
                else
                    drawEighthFlag(canvas, group.extra, group.pos, group.level, paint);
            }
            if (!(group.lowestNote.lengthCode == 5 || group.lowestNote.lengthCode == 50))  {

            } else {
                if (group.firstY() > 0)
                    drawWingAlt(canvas,group.extra, group.pos, group.level, paint);
                else
                    drawWing16(canvas, group.extra, group.pos, group.level, paint);
            }
            if (!(group.lowestNote.lengthCode == 60 || group.lowestNote.lengthCode == 6 || group.lowestNote.lengthCode == 7));
            else {
                if (group.firstY() > 0)
                    drawWingWide(canvas, group.extra, group.pos, group.level, paint);
                else
                    drawThirtySecondFlag(canvas, group.extra, group.pos, group.level, paint);
            }
        }

    }

    // draw a quarter rest, moved away from the notes of another staff at the same time
    protected void drawRest(Canvas canvas, Note2 group, PianoNote note, int clefIndex, int lineOffset,
                         int startTime, int pixelInterval, Paint paint) {

        // When group spans several staves and holds a note of another track, that note's channel4
        // places the rest: 0 puts it under the group's lowest visible head, any other value above
        // its highest. Every other case uses the same box as drawQuarterRest. The rest's left x is
        // stored in note.startOffset.
        Clef c = null;
        Bitmap bm;
        if (clefIndex == -1) {
            c = scoreData.clefBefore(group.index);
            if (c!= null) {
                clefIndex = c.clefIndex;
                lineOffset = c.lineOffset;
            }
        } else if (clefIndex == -2) {
            c = scoreData.clefAfter(group.index);
            if (c!= null) {
                clefIndex = c.clefIndex;
                lineOffset = c.lineOffset;
            }
        } else {
            c = scoreData.clefAt(group.index);
            if (c != null) {
                clefIndex = c.clefIndex;
                lineOffset = c.lineOffset;
            }

        }
    // check for two staff for same time
        if (group.multiStaff) {
            int i;
            int length=-1;
            for (i=0; i<group.notes.size(); i++) {
                if (((PianoNote) group.notes.get(i)).track2 != note.track2) {
                    length = ((PianoNote) group.notes.get(i)).channel4;
                    break;
                }
            }
            if (length >= 0) {
                group.findExtremesVisible();
                if (group.highestNote!=null && group.lowestNote!=null) {
                    int highy = staffOffset(clefIndex, group.highestNote, lineOffset);
                    int lowy = staffOffset(clefIndex, group.lowestNote, lineOffset);
                    if (length==0) {
                        // Below: the box starts at lowy + 1.25 units plus pixelInterval, moved
                        // another half unit down; above: its bottom sits half a unit over highy -
                        // 2 units.
                        int start = lowy+StaffRow.unit+StaffRow.unit / 4;
                        int rheight=StaffRow.topPad - StaffRow.unit/2;
                        int rwidth=StaffRow.noteSize;
                        double zoom2 = 1.0;
                        if (zoom>1.0) zoom2=zoom;

                        bm = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.restquarter28);
                        canvas.drawBitmap(bm, new Rect(0,0,bm.getWidth(),bm.getHeight()),
                                new Rect(startTime-StaffRow.noteSize/4,
                                        start+pixelInterval+StaffRow.unit/2,
                                        startTime+rwidth,
                                        start+pixelInterval+rheight), paint);
                    } else {
                        int start = highy-StaffRow.unit*2;
                        int rheight = StaffRow.topPad - StaffRow.unit/2;
                        int rwidth = StaffRow.noteSize;
                        double zoom2 = 1.0;
                        if (zoom>1.0) zoom2=zoom;
                        bm = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.restquarter28);
                        canvas.drawBitmap(bm, new Rect(0,0,bm.getWidth(),bm.getHeight()),
                                new Rect(startTime-StaffRow.noteSize/4,
                                        start+pixelInterval-StaffRow.unit/2-rheight,
                                        startTime+rwidth,
                                        start+pixelInterval-StaffRow.unit/2), paint);
                    }
                } else { // display rest as usual
                    int rheight = StaffRow.topPad - StaffRow.unit/2;
                    int rwidth = StaffRow.noteSize;
                    double zoom2 = 1.0;
                    if (zoom > 1.0) zoom2 = zoom;
                    bm = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.restquarter28);
                    canvas.drawBitmap(bm, new Rect(0,0,bm.getWidth(),bm.getHeight()),
                            new Rect(startTime-StaffRow.noteSize/4, pixelInterval+StaffRow.unit/2,
                                    startTime+rwidth, pixelInterval+rheight), paint);
                }
            } else { // display rest as usual
                int rheight = StaffRow.topPad - StaffRow.unit/2;
                int rwidth = StaffRow.noteSize;
                double zoom2 = 1.0;
                if (zoom > 1.0) zoom2 = zoom;
                bm = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.restquarter28);
                canvas.drawBitmap(bm, new Rect(0,0,bm.getWidth(),bm.getHeight()),
                        new Rect(startTime-StaffRow.noteSize/4, pixelInterval+StaffRow.unit/2,
                                startTime+rwidth, pixelInterval+rheight), paint);
            }
        } else {// display rest as usual
            int rheight = StaffRow.topPad - StaffRow.unit/2;
            int rwidth = StaffRow.noteSize;
            double zoom2 = 1.0;
            if (zoom > 1.0) zoom2 = zoom;
            bm = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.restquarter28);
            canvas.drawBitmap(bm, new Rect(0,0,bm.getWidth(),bm.getHeight()),
                    new Rect(startTime-StaffRow.noteSize/4, pixelInterval+StaffRow.unit/2,
                            startTime+rwidth, pixelInterval+rheight), paint);

        }
        note.startOffset = startTime - StaffRow.noteSize/4;
    }


    // Time signature to print in this bar; null prints none.
    public void setHighlight(TimeSignatureEvent h) {
        highlight = h;
    }
    // Key signature change for this bar; null keeps the key at startTick, which is drawn only in
    // clef bars.
    public void setMarker(KeySignatureEvent k) {
        cursor = k;
    }
    /** Compute the scale and the total width needed for the notes from startTick to endTick */
    public void updateLayout(boolean needFullLayout) {
        // Width grows by 2.5 note widths per note in the fullest staff: 6 notes with noteSize 10
        // add 150 px. Markers in the bar add noteSize / 2 + 2 each, plus two note widths once.
        int basespacing;
        int noteNumInRange = this.countNotesInRange();
        int totalAccidental = 0;
        basespacing = noteNumInRange*(StaffRow.noteSize*2+StaffRow.noteSize/2);
        // count marker spacing
        int mkspacing=0;
        for (int i=0; i<Track.markers.size(); i++) {
            Marker m = (Marker) Track.markers.get(i);
            if (m.tick>=this.startTick && m.tick<this.endTick)
                mkspacing += StaffRow.noteSize/2+2;
        }
        if (mkspacing>0)
            mkspacing += StaffRow.noteSize*2;
        // needFullLayout drops the clef offset and lets cursorPosition shrink below its old value.
        if (needFullLayout) beamOffset=0;
        int minGap = this.computeMinGap();
        int ticksPerQuarter;
        if (PlayMidi.hasChanged) {
            ticksPerQuarter = PlayMidi.ticksPerQuarter;
        } else {
            ticksPerQuarter = MidiFile.getResolution();
        }
        // The smallest gap sets the scale: gaps up to an eighth of a quarter get one note width,
        // up to half a quarter two, larger ones 2.4. Example: 480 ticks per quarter and a 240-tick
        // gap give 240 / 20 = 12 ticks per pixel at noteSize 10, so a 960-tick bar spans 80 px.
        if (minGap < ticksPerQuarter / 8) {
            lastWidth = minGap * 1.0 / (StaffRow.noteSize);
        } else if (minGap <= ticksPerQuarter / 8) {
            lastWidth = minGap * 1.0 / (StaffRow.noteSize);
        } else if (minGap <= ticksPerQuarter / 4) {
            lastWidth = minGap * 1.0 / (StaffRow.noteSize * 2);
        } else if (minGap <= ticksPerQuarter / 2) {
            lastWidth = minGap * 1.0 / (StaffRow.noteSize * 2);
        } else {
            lastWidth = minGap * 1.0 / (StaffRow.noteSize * 2.4);
        }

        // Lyrics can only tighten the scale: a smaller ticks-per-pixel from minSpacing replaces
        // it.
        double spacing = minSpacing(); // minimal spacing
        if (lastWidth > spacing) lastWidth = spacing;
        frameCount = PlayMidi.sumDurationsInRange(this.startTick, this.endTick-1);
        // length is the fixed part of the width: bar margin, markers and displaced frames, plus
        // the time signature and key-change accidentals in bars without a clef offset.
        int length = this.barHeight + mkspacing + frameCount*(int)(computeScaleOffset()*2.0);
        if (highlight!=null && this.beamOffset <= 0)
            length += this.labelOffset;
        if (cursor != null && this.beamOffset <= 0) {
            int num = cursor.getKey();
            if (num <= 0) {
                totalAccidental = -num * this.accidentalSpacing;
            } else
                totalAccidental = num * this.accidentalSpacing;
            length += totalAccidental;
        }
        // newPos is the note area: the bar's ticks at the new scale, plus the clef offset and the
        // per-note spacing.
        int newPos = (int)((endTick-startTick)* scale/ lastWidth) + beamOffset + basespacing;
        // Clef bars, and layouts after PlayMidi.hasChanged, keep the larger of the old and new
        // width unless needFullLayout; otherwise the width is replaced.
        if (beamOffset > 0) {
            if (needFullLayout) {
                cursorPosition = newPos + length;
            } else if (newPos + length > cursorPosition) {
                cursorPosition = newPos + length;
            }
        } else if (PlayMidi.hasChanged) {
            if (needFullLayout) {
                cursorPosition = newPos+length;
            } else if (newPos + length > cursorPosition) {
                cursorPosition = newPos + length;
            }
        } else {
            cursorPosition = newPos + length;
        }
    }
    // Three entries in compound metre, the first two no longer than half a division, each starting
    // about half a division after the one before, and the third also short. Example: division 480
    // in 6/8, offsets 0, 240 and 480 lasting 240 each, passes.
    protected boolean isBeamable(Note2 prevGroup, Note2 thisGroup, Note2 startGroup, Note2 lastGroup) {
        return isTupletStart(prevGroup.index) &&
                isBeforeMidHalf(prevGroup.maxLength()) &&
                isBeforeMidHalf(thisGroup.maxLength()) &&
                isNearMidpoint(thisGroup.index-prevGroup.index) &&
                isNearMidpoint(startGroup.index-thisGroup.index) &&
                isBeforeMidHalf(startGroup.maxLength());
    }
    public void drawSharp(Canvas canvas, int xPos, int yPos, Paint paint) {
        // The box starts noteSize - 1 left of xPos and is lineSpacing wide and one unit tall from
        // yPos; drawFlat uses the same left edge.
        int startX = xPos-StaffRow.noteSize+1, endX=startX+StaffRow.lineSpacing;
        int startY = yPos, endY = yPos + StaffRow.unit;
        Bitmap bm = BitmapFactory.decodeResource(PlayMidi.getAppResources(),R.drawable.doublesharp2);
        canvas.drawBitmap(bm, new Rect(0,0,bm.getWidth(),bm.getHeight()), new Rect(startX, startY, endX, endY), paint);
    }
    protected void drawStemBeamed(Canvas canvas, Note2 group, int clefIndex,
                               int startTime, int pixelInterval, int pixelOffset, Paint paint) {
        // display start point is given by startTime + pixelInterval
        // clefIndex=0 is the treble clef, clefIndex=1 is the bass clef
        int highy=0, lowy=0;
        // Only the first note's code is tested: 8, 10 and 1, the codes drawn with the whole-note
        // bitmap, get no stem. The group needs at least one note.
        PianoNote note = (PianoNote) group.notes.get(0);
        if (note.lengthCode==8 || note.lengthCode==10 || note.lengthCode==1); // no stem for these lengths
        else if (group.highestNote!=null && group.lowestNote!=null) {
            if ((clefIndex==0 || clefIndex == -1)) {
                highy = (13 - group.highestNote.upperOffset) * StaffRow.lineSpacing / 2;
                lowy = (13 - group.lowestNote.upperOffset) * StaffRow.lineSpacing / 2;
            } else if (clefIndex == 1 || clefIndex == -2) {
                highy = (15 - group.highestNote.lowerOffset) * StaffRow.lineSpacing / 2;
                lowy = (15 - group.lowestNote.lowerOffset) * StaffRow.lineSpacing / 2;
            }
            // Free stem: three line spacings past the far head, down from the highest head for
            // level 1 and up from the lowest for level 0; its end goes to pos and its x to extra.
            // With beamState set it runs to the stored pos instead. Example: lineSpacing 10 makes
            // the stem reach 30 px past the outer head.
            if (beamState == 0) {
                if (group.level > 0) {
                    canvas.drawLine(startTime + pixelOffset + 1, highy + pixelInterval + StaffRow.unit / 2,
                            startTime + pixelOffset + 1, lowy + pixelInterval + StaffRow.unit + 3 * StaffRow.lineSpacing,
                            paint);
                    group.extra = startTime + pixelOffset + 1;
                    group.pos = lowy + pixelInterval + StaffRow.unit + 3 * StaffRow.lineSpacing;
                } else {
                    canvas.drawLine(startTime + pixelOffset + StaffRow.noteSize - 1, lowy + pixelInterval + StaffRow.unit / 2,
                            startTime + pixelOffset + StaffRow.noteSize - 1, highy + pixelInterval - 3 * StaffRow.lineSpacing,
                            paint);
                    group.extra = startTime + pixelOffset + StaffRow.noteSize - 1;
                    group.pos = highy + pixelInterval - 3 * StaffRow.lineSpacing;
                }
            } else {
                if (group.level > 0) {
                    canvas.drawLine(startTime + pixelOffset + 1, highy + pixelInterval + StaffRow.unit / 2,
                            startTime + pixelOffset + 1, group.pos,
                            paint);
                    group.extra = startTime + pixelOffset + 1;
                } else {
                    canvas.drawLine(startTime + pixelOffset + StaffRow.noteSize - 1, lowy + pixelInterval + StaffRow.unit / 2,
                            startTime + pixelOffset + StaffRow.noteSize - 1, group.pos,
                            paint);
                    group.extra = startTime + pixelOffset + StaffRow.noteSize - 1;
                }
            }
        }
    }

    // Forgets the blank rests buildSectionEvents gave this bar on an earlier pass.
    protected void clearPending() {
        beamedNotes.clear();
    }

    // Width of a note head, the unit of flag widths, stem x and chord displacement.
    protected int computeScaleOffset() {
        return noteWidth;
    }

    // Extra x the displaced-head frames before the tick take in this bar, as in updateLayout.
    protected int computeNoteHeight(int tick) {
        // Example: two frames before tick and noteWidth 10 give 40 px.
        return PlayMidi.sumDurationsInRange(this.startTick, tick - 1) * (int) (computeScaleOffset() * 2.0);
    }

    // Width of the track's key signature in this bar (its transposed key), as drawStaff draws it.
    protected int computeYOffset(int trackNo) {
        KeySignatureEvent keySigEvent = KeySignatureEvent.parseStatus(this.startTick);
        // Example: a key of three flats with keyShift 0 gives 3 * accidentalSpacing.
        return Math.abs(keySigEvent.transpose(PlayMidi.midiFile.findTrackByNumber(trackNo).keyShift)) * accidentalSpacing;
    }

    // Smallest gap between two note columns of this bar (noteList from slotCount on); a quarter
    // when there is none.
    protected int computeMinGap() {
        // Only rising columns count, so notes sharing a column add no zero gap; the list is taken
        // as sorted. Example: columns 0, 0, 120 and 480 give 120.
        int minGap = PlayMidi.hasChanged ? PlayMidi.ticksPerQuarter : MidiFile.getLastDivision();
        int last = -1;
        for (int event = slotCount; event < PlayMidi.noteList.size(); event++) {
            PianoNote note = (PianoNote) PlayMidi.noteList.get(event);
            if (note.columnX >= this.endTick) break;
            if (last >= 0 && note.columnX > last && note.columnX - last < minGap) minGap = note.columnX - last;
            last = note.columnX;
        }
        return minGap;
    }

    // Largest ticks per pixel that still fits every track's lyrics in this bar (fitTextScale).
    protected double minSpacing() {
        // Each track's first chord group at or after startTick starts the fit; tracks without
        // chordGroups are skipped, and with none left the result stays Double.MAX_VALUE, which
        // leaves updateLayout's scale as it was.
        double spacing = Double.MAX_VALUE;
        for (int t = 0; t < PlayMidi.midiFile.tracks.size(); t++) {
            Track track = (Track) PlayMidi.midiFile.tracks.get(t);
            if (track.chordGroups == null) continue;
            int first = 0;
            while (first < track.chordGroups.size() && ((Note2) track.chordGroups.get(first)).index < this.startTick) first++;
            spacing = Math.min(spacing, fitTextScale(first < track.chordGroups.size() ? first : -1, track, track.chordGroups, track.chordGroups.size() - 1));
        }
        return spacing;
    }

    // quarter rest bitmap, placed like the ordinary rest of drawRest
    protected void drawQuarterRest(Canvas canvas, int x, int y, Paint paint) {
        // The box is the one drawRest uses in its ordinary case: from noteSize / 4 left of x to
        // noteSize right of it, half a unit below y down to topPad - unit / 2 below it.
        Bitmap bm = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.restquarter28);
        canvas.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()),
                new Rect(x - StaffRow.noteSize / 4, y + StaffRow.unit / 2, x + StaffRow.noteSize, y + StaffRow.topPad - StaffRow.unit / 2), paint);
    }

    // eighth rest (no bitmap for it): a dot in the third space with a stroke down to the bottom line
    protected void drawEighthRest(Canvas canvas, int x, int y, Paint paint) {
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);
        // Dot of radius unit / 4 at 1.5 line spacings below y, then a stroke up and right to 1.25
        // line spacings and one down to 4 line spacings; only the dot is filled.
        canvas.drawCircle(x + StaffRow.unit / 4, y + StaffRow.lineSpacing * 3 / 2, StaffRow.unit / 4, paint);
        paint.setStyle(style);
        canvas.drawLine(x + StaffRow.unit / 4, y + StaffRow.lineSpacing * 3 / 2, x + StaffRow.unit, y + StaffRow.lineSpacing * 5 / 4, paint);
        canvas.drawLine(x + StaffRow.unit, y + StaffRow.lineSpacing * 5 / 4, x + StaffRow.unit / 2, y + StaffRow.lineSpacing * 4, paint);
    }

    // sixteenth rest, the short glyph: an eighth rest with a second dot one space lower
    protected void drawRestIfShown(Canvas canvas, int x, int y, Paint paint) {
        drawEighthRest(canvas, x, y, paint);
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);
        // Second dot one line spacing below the first and unit / 8 further left.
        canvas.drawCircle(x + StaffRow.unit / 4 - StaffRow.unit / 8, y + StaffRow.lineSpacing * 5 / 2, StaffRow.unit / 4, paint);
        paint.setStyle(style);
    }

    // flat bitmap in the box drawSharp uses for the sharp
    public void drawFlat(Canvas canvas, int xPos, int yPos, Paint paint) {
        int startX = xPos - StaffRow.noteSize + 1;
        // Top half a unit above yPos and bottom one unit below it, so the flat rises higher than
        // the sharp's box.
        Bitmap bm = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.flat_1);
        canvas.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()),
                new Rect(startX, yPos - StaffRow.unit / 2, startX + StaffRow.lineSpacing, yPos + StaffRow.unit), paint);
    }

    // natural sign, drawn with lines (no bitmap for it) in the sharp's box: the left stroke rises
    // above the head, the right one reaches below it, and two thick slanted strokes join them
    public void drawNatural(Canvas canvas, int xPos, int yPos, Paint paint) {
        float oldWidth = paint.getStrokeWidth();
        // The vertical strokes keep the paint's width; the slanted pair uses unit / 4, and the old
        // width is restored afterwards.
        int startX = xPos-StaffRow.noteSize*3/4, endX=xPos-StaffRow.noteSize/4;
        canvas.drawLine(startX, yPos-StaffRow.unit/2, startX, yPos+StaffRow.unit, paint);
        canvas.drawLine(endX, yPos, endX, yPos+StaffRow.unit+StaffRow.unit/2, paint);
        paint.setStrokeWidth(StaffRow.unit/4);
        canvas.drawLine(startX, yPos+StaffRow.unit/4, endX, yPos+StaffRow.unit/4-2, paint);
        canvas.drawLine(startX, yPos+StaffRow.unit, endX, yPos+StaffRow.unit-2, paint);
        paint.setStrokeWidth(oldWidth);
    }

    // Beat tests; the quarter is the last division. A compound metre (6/8, 9/8, 12/8) beams its
    // eighths in threes.
    protected boolean isTupletStart(int tick) {
        // Compound metre: the time signature at tick has beat type 8 and a beat count divisible by
        // 3, so 6/8 and 12/8 pass, and so does 3/8.
        return TimeSignatureEvent.getBeatType(tick) == 8 && TimeSignatureEvent.getBeats(tick) % 3 == 0;
    }

    protected boolean isDownbeat(int offset) {
        // Offset from startTick on a division boundary: for division 480, 960 passes and 720 does
        // not.
        return offset % MidiFile.getLastDivision() == 0;
    }

    protected boolean isOffsetEighth(int offset) {
        // Offset on a half-division boundary: 240, 480 and 720 pass for division 480.
        return offset % (MidiFile.getLastDivision() / 2) == 0;
    }

    // the off-beat eighth of a quarter
    protected boolean isOffsetQuarterRest(int offset) {
        // For division 480: offsets 240 and 720 pass, 480 does not.
        return offset % MidiFile.getLastDivision() == MidiFile.getLastDivision() / 2;
    }

    protected boolean isBeforeMidHalf(int length) {
        // Length at most half a division: for 480, 240 passes and 241 does not.
        return length <= MidiFile.getLastDivision() / 2;
    }

    // a gap of an eighth, within a 32nd either way
    protected boolean isNearMidpoint(int gap) {
        // For division 480: gaps of 226 to 254 ticks pass.
        int d = MidiFile.getLastDivision();
        return gap > d / 2 - d / 32 && gap < d / 2 + d / 32;
    }

    protected boolean isThirtySecondLength(int length) {
        // For division 480: lengths of 46 to 74 ticks pass, that is 60 plus or minus 15,
        // exclusive.
        int d = MidiFile.getLastDivision();
        return length > d / 8 - d / 32 && length < d / 8 + d / 32;
    }

    // A group in compound metre starts on a dotted-quarter beat, runs past the bar end, or starts
    // off the quarter.
    protected boolean isBeatBreak(int tick) {
        // Example: division 480 gives a 720-tick unit, so offsets 0, 720 and 1440 pass.
        return (tick - this.startTick) % (MidiFile.getLastDivision() * 3 / 2) == 0;
    }

    protected boolean isCrossBar(int tick) {
        // True when a 720-tick group (division 480) starting at tick would end past endTick.
        return tick + MidiFile.getLastDivision() * 3 / 2 > this.endTick;
    }

    protected boolean isSplitBeat(int tick) {
        // True when tick is not on a division boundary counted from the bar start.
        return (tick - this.startTick) % MidiFile.getLastDivision() != 0;
    }

    // Three entries at a third and two thirds of span after the first (columns snap to an eighth
    // of a quarter, so within that; four sixteenths are not), the fourth, if any, at or after the
    // end of span.
    private boolean isTriple(Note2 n1, Note2 n2, Note2 n3, Note2 n4, int span) {
        // Tolerance is d / 8 either way: for a 960-tick span with division 480, the second entry
        // may lie 260 to 380 after the first, the third 580 to 700, and a fourth must come at
        // least 900 after.
        int d = MidiFile.getLastDivision();
        return Math.abs(n2.index - n1.index - span / 3) <= d / 8 && Math.abs(n3.index - n1.index - span * 2 / 3) <= d / 8
                && (n4 == null || n4.index - n1.index >= span - d / 8);
    }

    protected boolean isTripleQuarter(Note2 n1, Note2 n2, Note2 n3, Note2 n4) {
        return isTriple(n1, n2, n3, n4, MidiFile.getLastDivision() * 2);
    }

    protected boolean isTripleEighths(Note2 n1, Note2 n2, Note2 n3, Note2 n4) {
        return isTriple(n1, n2, n3, n4, MidiFile.getLastDivision());
    }

    // four sixteenths filling one quarter
    protected boolean isTripleSixteenth(Note2 n1, Note2 n2, Note2 n3, Note2 n4) {
        // Each gap must lie within d / 32 of d / 4: for division 480, 105 to 135 ticks.
        int d = MidiFile.getLastDivision();
        return Math.abs(n2.index - n1.index - d / 4) <= d / 32 && Math.abs(n3.index - n2.index - d / 4) <= d / 32
                && Math.abs(n4.index - n3.index - d / 4) <= d / 32;
    }
}
