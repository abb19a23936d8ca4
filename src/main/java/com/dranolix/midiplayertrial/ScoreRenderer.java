package com.dranolix.midiplayertrial;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

public class ScoreRenderer {

    protected int originX;
    protected int originY;
    protected int startTick;   // start tick of this instance's strip
    protected int endTick;     // end tick of this instance's strip
    int trackIndex;

    int chordCount = 0;
    int frameCount = 0;
    private boolean debugEnabled = false;


    /** Marks and spans of the whole piece. */
    protected static Track scoreData = null;

    int slotCount = 0;
    int[] noteIndexes = null;

    protected int instanceId = 0;
    protected int beamOffset = 0;
    protected Highlight highlight = null;
    protected KeySignature cursor = null;
    protected int cursorPosition = 0;
    /** Rendering scale factor (zoom level). */
    protected double zoom = 1.0;
    protected static int noteWidth = Metrics.unit;
    protected static int labelOffset = Metrics.lineSpacing * 2;
    protected static int accidentalSpacing = Metrics.unit;
    protected static int beamHeight = (int) (Metrics.lineSpacing * 3 * 0.6);
    protected static int barHeight = Metrics.unit * 3;
    protected static double scale = 1;
    protected static boolean debugMode = false;
    protected static Note2 lastNote = null;
    protected static int count = 0;
    protected static Note2[] entries = null;
    protected static Note2[] altEntries = null;
    protected static Note2 pendingNote = null;
    protected static Note2 lastGroup = null;
    protected static Note2 currentNote = null;
    protected static int pendingBeamType = 0;
    protected static int beamState = 0;
    protected static int lastBeamLevel = 0;
    protected static int lastDrawnX = 0;
    /** Number of instances created; each new instance takes the next value as its id. */
    protected static int count2 = 0;
    protected static int barHeight2 = Metrics.lineSpacing * 3;
    protected static int[] pendingIndex;
    protected static ArrayList beamNotes = new ArrayList<>();
    protected static ArrayList annotations = new ArrayList<>();
    protected ArrayList beamedNotes = new ArrayList<>();
    /**
     * Taken from Screen.tickSeconds when the instance is built. It divides every tick-to-pixel
     * conversion, so a later change to Screen does not affect this instance.
     */
    protected double lastWidth = Screen.tickSeconds;
    boolean dotted = false;

    public ScoreRenderer(int start, int end) {
        // The counter is incremented before it is copied, so the first instance gets id 1.
        count2++; instanceId = count2;
        this.startTick = start;
        this.endTick   = end;
        // Runs after startTick and endTick are set.
        reset();
    }

    /** Returns the number of grid steps (a quarter of the last division each) nearest to the tick. */
    private int snapToGrid(int tick) {
        int grid = Screen.getLastDivision() / 4;
        // Math.round gives a long that is cast to int before the multiply, so the result is just
        // the rounded step count. For example, a division of 480 gives grid 120, and tick 250
        // gives 2.083, which rounds to 2. A division below 4 makes grid 0, and the integer
        // division then throws ArithmeticException.
        return (int)Math.round((double)tick / grid) * grid / grid;
    }

    /**
     * Returns the first barline before {@code tick} whose next entry lies at {@code tick}, else null.
     * Skips removed entries and entries whose type is not positive or is 3.
     */
    private Barline2 findPrecedingEvent(int tick) {
        // Stops one short of the end so that get(i + 1) stays in range. A list with fewer than two
        // entries returns null. scoreData must be set before this is called.
        for (int i = 0; i < scoreData.barlines.size() - 1; i++) {
            Barline2 event = (Barline2) scoreData.barlines.get(i);
            if (event.removed) continue;
            // The following entry is compared by tick only. Its removed flag and type are not
            // checked.
            if ((event.type > 0 && event.type != 3) && event.tick < tick
                    && ((Barline2) scoreData.barlines.get(i + 1)).tick == tick) {
                return event;
            }
        }
        return null;
    }

    /**
     * Returns the entry following the first barline at {@code tick} (same filters as above), else null.
     */
    private Barline2 findEventAt(int tick) {
        // The last entry can never match because it has no following entry to return.
        for (int i = 0; i < scoreData.barlines.size() - 1; i++) {
            Barline2 event = (Barline2) scoreData.barlines.get(i);
            if (event.removed) continue;
            if ((event.type > 0 && event.type != 3) && ((Barline2) scoreData.barlines.get(i)).tick == tick) {
                return (Barline2) scoreData.barlines.get(i + 1);
            }
        }
        return null;
    }

    /**
     * Returns the first marker before {@code tick} whose next entry lies at {@code tick}, else null.
     * Skips removed entries and entries whose type is not positive or is 3.
     */
    private Marker findPrecedingSpan(int tick) {
        // Stops one short of the end so that get(i + 1) stays in range. A list with fewer than two
        // entries returns null.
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
        // The last entry can never match because it has no following entry to return.
        for (int i = 0; i < scoreData.markers.size() - 1; i++) {
            Marker mark = (Marker) scoreData.markers.get(i);
            if (mark.removed) continue;
            if ((mark.type > 0 && mark.type != 3) && ((Marker) scoreData.markers.get(i)).tick == tick) {
                return (Marker) scoreData.markers.get(i + 1);
            }
        }
        return null;
    }

     public static void setInstanceCount(int count) {
        // The next instance created receives count + 1 as its id.
        count2=count;
    }


    /**
     * Draws an eighth-note flag bitmap at x {@code offset}. When {@code diag2} is 0 the flag
     * hangs down from y {@code diag}, otherwise it rises up to y {@code diag}.
     */
    private void drawWing(Canvas canvas, int offset, int diag, int diag2, Paint paint) {
        // The width is one pixel short of a unit, and the left edge is one pixel left of offset.
        // With unit 10 the bounds run from offset-1 to offset+9, exactly 10 px wide.
        int w = 1 * Metrics.unit - 1;      // bitmap width
        int h = 3 * Metrics.unit;          // bitmap height
        if (diag2 == 0) {
            // anchored at the top, 1px left of the stem
            Bitmap bm = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.wing8_up);
            RectF bounds = new RectF(offset - 1, diag, w + offset, h + diag);
            canvas.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()), bounds, paint);
        } else {
            // anchored at the bottom, 1px left of the stem
            Bitmap bm = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.wing8_down);
            // For the rising flag the bounds end at diag, so the bitmap sits entirely above that
            // y.
            RectF bounds = new RectF(offset - 1, diag - h, w + offset, diag);
            canvas.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()), bounds, paint);
        }
    }

    private void drawBeamGroup(Canvas canvas, Note2 n, int beamLevel, ArrayList chord,
            int gapStart, ItemList hand, int y1, int y2, int item0x, int direction,
            int targetX, int dir, Paint paint) {
        int totalVoices = hand.notes.size();
        // Slot 0 stays null because n itself plays that role. Only indexes 1 and up are filled.
        Note2[] followers = new Note2[totalVoices];
        // hand.notes must hold at least one note, since entry 0 is the anchor.
        PianoNote anchorPIX = (PianoNote) hand.notes.get(0);
        // The anchor's voice is overwritten with the beam count before its channel and track are
        // read.
        anchorPIX.voice = hand.beams;

        n.level = anchorPIX.channel4;
        int voice = anchorPIX.channel4;
        int trackIndex = anchorPIX.track2;
        for (int v = 1; v < totalVoices; v++) {
            followers[v] = findNextNote(chord, beamLevel, v, targetX, trackIndex);
        }
        boolean skip = false;
        // Unless a follower is found for every voice, nothing is drawn and no follower is marked
        // ready.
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
            // Every note has its heads placed and its extremes found before any stem is drawn.
            n.initVoice(voice, trackIndex);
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
                // Uses the field this.trackIndex, not the local trackIndex declared above. The x
                // offset is (tick - startTick) * scale / lastWidth * zoom, the same tick-to-pixel
                // mapping used for rests.
                int noteY = this.trackIndex + (int) ((note.tick - startTick) * scale / lastWidth * zoom) + dir + computeNoteHeight(note.tick) - headOffset(note);
                drawStemAbove(canvas, note, y1, y2, item0x, direction, noteY, paint);
            }
            paint.setStrokeWidth(Metrics.thickness/2);
            // Spacing between stacked beams, three quarters of the thickness in integer steps.
            // Thickness 8 gives 4 + 2 = 6.
            int tn = Metrics.thickness/2+Metrics.thickness/4;
            // The beam line is drawn only when the last follower starts before this strip's
            // endTick. Stems and heads are drawn either way.
            if (followers[totalVoices - 1].tick < endTick) {
                // The beam is shifted by (beams - 1) * tn: downward when the group's level is 0,
                // upward otherwise.
                if (n.level == 0) canvas.drawLine(n.stemX, n.stemY+(hand.beams-1)*tn,
                        followers[totalVoices - 1].stemX,
                        followers[totalVoices - 1].stemY+tn*(hand.beams-1), paint);
                else canvas.drawLine(n.stemX, n.stemY-(hand.beams-1)*tn,
                        followers[totalVoices - 1].stemX,
                        followers[totalVoices - 1].stemY-tn*(hand.beams-1), paint);
            }
        }
    }

    /**
     * Draws the rest glyphs for a rest of {@code slot} grid steps (a quarter of the last division each)
     * ending at tick {@code restEnd}; how the rest is split into glyphs depends on where it starts.
     */
    private void drawRestSymbol(Note2 n, int slot, int baseX, int restEnd, Canvas canvas, int offsetX,
            int canvasY1, Paint paint) {
        // One grid step, matching snapToGrid. Every glyph position counts back from restEnd in
        // these steps, and the rest starts at restEnd - slot * beat.
        int beat = Screen.getLastDivision() / 4;
        int half = Screen.getLastDivision() / 2;
        if (slot == 1) {
            // a single step draws nothing
        } else if (slot == 2) {
            // Eighth rests are nudged 1px right, and quarter rests half a unit right.
            drawEighthRest(canvas, (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1, canvasY1, paint);
        } else if (slot == 3) {
            // The parity of the note's step offset picks the glyph order. With beat 120 and an
            // offset of 240, step 2 is even, so the short glyph goes first and the eighth rest
            // follows two steps before the end. An odd start puts the eighth first and the short
            // glyph on the last step.
            if (((n.tick - startTick) / beat % 2) == 0) {
                int xPos = (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX;
                // The leading short glyph is left out while pendingNote is set. This applies here
                // and in the even branches of slots 7 and 9 and in slot 11.
                if (pendingNote==null) drawRestIfShown(canvas, xPos + offsetX + 1, canvasY1, paint);
                drawEighthRest(canvas, (int) ((restEnd - beat * 2 - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1, canvasY1, paint);
            } else {
                drawEighthRest(canvas, (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1, canvasY1, paint);
                drawRestIfShown(canvas, (int) ((restEnd - beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1, canvasY1, paint);
            }
        } else if (slot == 4) {
            int x = (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + Metrics.unit / 2;
            drawQuarterRest(canvas, x, canvasY1, paint);
        } else if (slot == 5) {
            if (((n.tick - startTick) / beat % 2) == 0) {
                int dPos = (int) ((restEnd - beat * 4 - startTick) * scale / lastWidth * zoom) + baseX + offsetX + Metrics.unit / 2;
                drawQuarterRest(canvas, dPos, canvasY1, paint);
            } else {
                int dPos = (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + Metrics.unit / 2;
                drawQuarterRest(canvas, dPos, canvasY1, paint);
                int xPos = (int) ((restEnd - beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1;
                drawRestIfShown(canvas, xPos, canvasY1, paint);
            }
        } else if (slot == 6) {
            // Slots 6 and 8 test parity in pairs of steps (beat * 2) rather than single steps.
            if (((n.tick - startTick) / (beat * 2) % 2) == 0) {
                int ePos = (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1;
                drawEighthRest(canvas, ePos, canvasY1, paint);
                int dPos = (int) ((restEnd - beat * 4 - startTick) * scale / lastWidth * zoom) + baseX + offsetX + Metrics.unit / 2;
                drawQuarterRest(canvas, dPos, canvasY1, paint);
            } else {
                int dPos = (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + Metrics.unit / 2;
                drawQuarterRest(canvas, dPos, canvasY1, paint);
                int ePos = (int) ((restEnd - beat * 2 - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1;
                drawEighthRest(canvas, ePos, canvasY1, paint);
            }
        } else if (slot == 7) {
            if (((n.tick - startTick) / beat % 2) == 0) {
                int xPos = (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX;
                if (pendingNote==null) drawRestIfShown(canvas, xPos + 1, canvasY1, paint);
                int ePos = (int) ((restEnd - beat * 6 - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1;
                drawEighthRest(canvas, ePos, canvasY1, paint);
                int dPos = (int) ((restEnd - beat * 4 - startTick) * scale / lastWidth * zoom) + baseX + offsetX + Metrics.unit / 2;
                drawQuarterRest(canvas, dPos, canvasY1, paint);
            } else {
                int dPos = (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + Metrics.unit / 2;
                drawQuarterRest(canvas, dPos, canvasY1, paint);
                int ePos = (int) ((restEnd - beat * 3 - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1;
                drawEighthRest(canvas, ePos, canvasY1, paint);
                int xPos = (int) ((restEnd - beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1;
                drawRestIfShown(canvas, xPos, canvasY1, paint);
            }
        } else if (slot == 8) {
            if (((n.tick - startTick) / (beat * 2) % 2) == 0) {
                // filled block centred between the start and the end of the rest
                int wStart = (int) ((restEnd - beat * 8 - startTick) * scale / lastWidth * zoom) + baseX;
                int wEnd = baseX + (int) ((restEnd - startTick) * scale / lastWidth * zoom);
                // The paint style is saved and restored so that the FILL needed for the block does
                // not leak into later stroke drawing.
                Paint.Style prevStyle = paint.getStyle();
                paint.setStyle(Paint.Style.FILL);
                // offsetX is added only here because wStart and wEnd leave it out. The block is 2
                // * lineSpacing wide and centred on the rest's midpoint. It spans from 1.5 to 2
                // line spacings below canvasY1, so lineSpacing 10 gives canvasY1+15 to
                // canvasY1+20.
                canvas.drawRect(offsetX + wEnd - (wEnd - wStart) / 2 - Metrics.lineSpacing, Metrics.lineSpacing + canvasY1 + Metrics.lineSpacing / 2,
                        offsetX + wEnd - (wEnd - wStart) / 2 + Metrics.lineSpacing, Metrics.lineSpacing * 2 + canvasY1, paint);
                paint.setStyle(prevStyle);
            } else {
                int d1Pos = (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + Metrics.unit / 2;
                drawQuarterRest(canvas, d1Pos, canvasY1, paint);
                int d2Pos = (int) ((restEnd - beat * 4 - startTick) * scale / lastWidth * zoom) + baseX + offsetX + Metrics.unit / 2;
                drawQuarterRest(canvas, d2Pos, canvasY1, paint);
            }
        } else if (slot == 9) {
            if (((n.tick - startTick) / beat % 2) == 0) {
                if (pendingNote==null) drawRestIfShown(canvas, (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1, canvasY1, paint);
                if (isTupletStart(n.tick)) {
                    int eStart = (int) ((restEnd - beat * 8 - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1;
                    drawEighthRest(canvas, eStart, canvasY1, paint);
                    int eStart2 = (int) ((restEnd - beat * 6 - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1;
                    drawEighthRest(canvas, eStart2, canvasY1, paint);
                } else {
                    int dStart = (int) ((restEnd - beat * 8 - startTick) * scale / lastWidth * zoom) + baseX + offsetX + Metrics.unit / 2;
                    drawQuarterRest(canvas, dStart, canvasY1, paint);
                }
                int dStart2 = (int) ((restEnd - beat * 4 - startTick) * scale / lastWidth * zoom) + baseX + offsetX + Metrics.unit / 2;
                drawQuarterRest(canvas, dStart2, canvasY1, paint);
            } else {
                // This block is centred between restEnd - 12 steps and restEnd - 1 step instead of
                // on the rest's own span.
                int wStart = (int) ((restEnd - beat * 12 - startTick) * scale / lastWidth * zoom) + baseX;
                int wEnd = baseX + (int) ((restEnd - beat - startTick) * scale / lastWidth * zoom);
                Paint.Style prevStyle = paint.getStyle();
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(offsetX + wEnd - (wEnd - wStart) / 2 - Metrics.lineSpacing, Metrics.lineSpacing + canvasY1 + Metrics.lineSpacing / 2,
                        offsetX + wEnd - (wEnd - wStart) / 2 + Metrics.lineSpacing, Metrics.lineSpacing * 2 + canvasY1, paint);
                paint.setStyle(prevStyle);
                drawRestIfShown(canvas, (int) ((restEnd - beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1, canvasY1, paint);
            }
        } else if (slot == 10) {
            drawEighthRest(canvas, (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1,
                    canvasY1, paint);
            // The block spans the final eight steps, and the eighth rest sits at the rest's start.
            int wStart = (int) ((restEnd - beat * 8 - startTick) * scale / lastWidth * zoom) + baseX;
            int wEnd = baseX + (int) ((restEnd - startTick) * scale / lastWidth * zoom);
            Paint.Style prevStyle = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(offsetX + wEnd - (wEnd - wStart) / 2 - Metrics.lineSpacing, Metrics.lineSpacing + canvasY1 + Metrics.lineSpacing / 2,
                    offsetX + wEnd - (wEnd - wStart) / 2 + Metrics.lineSpacing, Metrics.lineSpacing * 2 + canvasY1, paint);
            paint.setStyle(prevStyle);

        } else if (slot == 11) {
            if (pendingNote==null) drawRestIfShown(canvas, (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1, canvasY1, paint);
            drawEighthRest(canvas, (int) ((restEnd - beat * 10 - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1, canvasY1, paint);
            int wStart = (int) ((restEnd - beat * 8 - startTick) * scale / lastWidth * zoom) + baseX;
            int wEnd = baseX + (int) ((restEnd - startTick) * scale / lastWidth * zoom);
            Paint.Style prevStyle = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(offsetX + wEnd - (wEnd - wStart) / 2 - Metrics.lineSpacing, Metrics.lineSpacing + canvasY1 + Metrics.lineSpacing / 2,
                    offsetX + wEnd - (wEnd - wStart) / 2 + Metrics.lineSpacing, Metrics.lineSpacing * 2 + canvasY1, paint);
            paint.setStyle(prevStyle);

        } else if (slot == 12) {
            drawQuarterRest(canvas, (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + Metrics.unit / 2, canvasY1, paint);
            int wStart = (int) ((restEnd - beat * 8 - startTick) * scale / lastWidth * zoom) + baseX;
            int wEnd = baseX + (int) ((restEnd - startTick) * scale / lastWidth * zoom);
            Paint.Style prevStyle = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(offsetX + wEnd - (wEnd - wStart) / 2 - Metrics.lineSpacing, Metrics.lineSpacing + canvasY1 + Metrics.lineSpacing / 2,
                    offsetX + wEnd - (wEnd - wStart) / 2 + Metrics.lineSpacing, Metrics.lineSpacing * 2 + canvasY1, paint);
            paint.setStyle(prevStyle);
        } else if (slot == 13) {
            // dotted drawing is switched off while these glyphs are drawn
            boolean cache = dotted;
            // The previous dotted value is restored at the end of this branch.
            dotted = false;
            drawRestIfShown(canvas, (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1, canvasY1, paint);
            drawQuarterRest(canvas, (int) ((restEnd - beat * 12 - startTick) * scale / lastWidth * zoom) + baseX + offsetX + Metrics.unit / 2, canvasY1, paint);
            int wStart = (int) ((restEnd - beat * 8 - startTick) * scale / lastWidth * zoom) + baseX;
            int wEnd = baseX + (int) ((restEnd - startTick) * scale / lastWidth * zoom);
            Paint.Style prevStyle = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(offsetX + wEnd - (wEnd - wStart) / 2 - Metrics.lineSpacing, Metrics.lineSpacing + canvasY1 + Metrics.lineSpacing / 2,
                    offsetX + wEnd - (wEnd - wStart) / 2 + Metrics.lineSpacing, Metrics.lineSpacing * 2 + canvasY1, paint);
            paint.setStyle(prevStyle);
            dotted = cache;

        } else if (slot == 14) {
            drawEighthRest(canvas, (int) ((restEnd - slot * beat - startTick) * scale / lastWidth * zoom) + baseX + offsetX + 1, canvasY1, paint);
            drawQuarterRest(canvas, (int) ((restEnd - beat * 12 - startTick) * scale / lastWidth * zoom) + baseX + offsetX + Metrics.unit / 2, canvasY1, paint);
            int wStart = (int) ((restEnd - beat * 8 - startTick) * scale / lastWidth * zoom) + baseX;
            int wEnd = baseX + (int) ((restEnd - startTick) * scale / lastWidth * zoom);
            Paint.Style prevStyle = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(offsetX + wEnd - (wEnd - wStart) / 2 - Metrics.lineSpacing, Metrics.lineSpacing + canvasY1 + Metrics.lineSpacing / 2,
                    offsetX + wEnd - (wEnd - wStart) / 2 + Metrics.lineSpacing, Metrics.lineSpacing * 2 + canvasY1, paint);
            paint.setStyle(prevStyle);

        }
    }

}
