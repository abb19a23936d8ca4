package com.dranolix.midiplayertrial;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Draws note heads, stems, flags, rests and accidentals of a score onto a canvas.
 */
public class ScoreRenderer {
    protected static Track scoreData = null;
    /**
     * Static ints are copied from Metrics once, when the class is initialised, so later changes to
     * Metrics do not reach these fields.
     */
    protected static int noteWidth = Metrics.noteWidth;
    protected static int labelOffset = Metrics.lineSpacing*2;
    protected static int accidentalSpacing = Metrics.noteWidth;
    /**
     * Truncated to int, e.g. lineSpacing 10 gives 10*3*0.6 = 18.
     */
    protected static int beamHeight = (int)(Metrics.lineSpacing*3*0.6);
    protected static int barHeight  = Metrics.noteWidth * 3;
    protected static double scale = 1.0;

    /**
     * These are static, so every ScoreRenderer shares them; one renderer's beam in progress also
     * hides the dots drawn by every other renderer.
     */
    protected static Note2 pendingNote = null, lastGroup = null;
    protected static Note2 currentNote = null;
    // 0 while no beam is in progress
    protected static int beamState = 0;


    protected static int count2=0;

    int trackIndex;
    int chordCount=0;
    int frameCount=0;
    protected int beamOffset = 0;
    protected Highlight highlight = null;
    protected KeySignature cursor = null;
    protected int cursorPosition = 0;
    protected double zoom = 1.0;
    protected double lastWidth = MidiFile.tickSeconds;

    /** Start and end ticks for notes to be displayed */
    protected int startTick, endTick;

    public void drawBarLines(Canvas canvas, int xPos, int yPos, Paint paint) {
        // The stroke width is widened for the slanted strokes and restored at the end, so the
        // caller's paint comes back unchanged.
        float oldWidth = paint.getStrokeWidth();
        // first vertical stroke
        int startX = xPos-Metrics.noteWidth*3/4, endX=xPos-Metrics.noteWidth/4;
        int startY=yPos-Metrics.noteHeight/4, endY = yPos+Metrics.noteHeight + Metrics.noteHeight/2;
        canvas.drawLine(startX, startY, startX, endY, paint);
        // second vertical stroke
        canvas.drawLine(endX, startY, endX, endY, paint);
        // thick slanted strokes across both
        startX -= Metrics.noteHeight/3;
        endX += Metrics.noteHeight/3;


        startY += Metrics.noteHeight/2; endY -= Metrics.noteHeight/2;
        paint.setStrokeWidth(Metrics.noteHeight/4);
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
        // The paint style is changed for the dot and restored at the end, so the caller's paint
        // comes back unchanged.
        Paint.Style oldstyle = paint.getStyle();
        Bitmap bm = null;
        RectF r=null;
        // For the even widths 8 to 24 the table gives a square box inset by noteWidth/4 rounded
        // down on each side, e.g. 10 gives x+2..x+8. Other widths use quarter insets, with
        // noteHeight setting the vertical ones.
        if (note.stemDirection > 0)  {
            switch (Metrics.noteWidth) {
                case 8: r = new RectF(x+2,y+2,x+6,y+6); break;
                case 10: r = new RectF(x+2,y+2,x+8,y+8); break;
                case 12: r = new RectF(x+3,y+3,x+9,y+9); break;
                case 14: r = new RectF(x+3,y+3,x+11,y+11); break;
                case 16: r = new RectF(x+4,y+4,x+12,y+12); break;
                case 18: r = new RectF(x+4,y+4,x+14,y+14); break;
                case 20: r = new RectF(x+5,y+5,x+15,y+15); break;
                case 22: r = new RectF(x+5,y+5,x+17,y+17); break;
                case 24: r = new RectF(x+6,y+6,x+18,y+18); break;
                default: r = new RectF(Metrics.noteWidth/4+x,Metrics.noteHeight/4+y,Metrics.noteWidth*3/4+x,Metrics.noteHeight*3/4+y);
            }
        } else
            r = new RectF(x,y,Metrics.noteWidth+x,Metrics.noteHeight+y);
        // One pixel larger than the note cell on every side; only the whole11 bitmap is drawn into
        // it.
        RectF r2 = new RectF(x-1,y-1,Metrics.noteWidth+x+1,Metrics.noteHeight+y+1);

        // Codes 20 and 2 get the hollow head, codes 8, 10 and 1 get whole11, and all other codes
        // get the filled head.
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
            RectF dot = new RectF(x+Metrics.noteWidth + Metrics.noteWidth / 2, y + Metrics.noteHeight - Metrics.dotSize/3,
                    x + Metrics.noteWidth + Metrics.noteWidth / 2 + 3, y + Metrics.noteHeight - Metrics.dotSize/3 + 3);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawOval(dot, paint);
        }
        paint.setStyle(oldstyle);
    }

    /** Draw a note head at (x, y); same drawing as drawNoteHead. */
    public void drawNoteHeadAt(Canvas canvas, PianoNote note, int x, int y,
                                          int width, Paint paint) {

        Paint.Style oldstyle = paint.getStyle();
        Bitmap bm = null;
        RectF r=null;
        if (note.stemDirection > 0)  {
            switch (Metrics.noteWidth) {
                case 8: r = new RectF(x+2,y+2,x+6,y+6); break;
                case 10: r = new RectF(x+2,y+2,x+8,y+8); break;
                case 12: r = new RectF(x+3,y+3,x+9,y+9); break;
                case 14: r = new RectF(x+3,y+3,x+11,y+11); break;
                case 16: r = new RectF(x+4,y+4,x+12,y+12); break;
                case 18: r = new RectF(x+4,y+4,x+14,y+14); break;
                case 20: r = new RectF(x+5,y+5,x+15,y+15); break;
                case 22: r = new RectF(x+5,y+5,x+17,y+17); break;
                case 24: r = new RectF(x+6,y+6,x+18,y+18); break;
                default: r = new RectF(Metrics.noteWidth/4+x,Metrics.noteHeight/4+y,Metrics.noteWidth*3/4+x,Metrics.noteHeight*3/4+y);
            }
        } else
            r = new RectF(x,y,Metrics.noteWidth+x,Metrics.noteHeight+y);
        RectF r2 = new RectF(x-1,y-1,Metrics.noteWidth+x+1,Metrics.noteHeight+y+1);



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
            RectF dot = new RectF(x+Metrics.noteWidth + Metrics.noteWidth / 2, y + Metrics.noteHeight - Metrics.dotSize/3,
                    x + Metrics.noteWidth + Metrics.noteWidth / 2 + 3, y + Metrics.noteHeight - Metrics.dotSize/3 + 3);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawOval(dot, paint);
        }
        paint.setStyle(oldstyle);

    }
    protected void drawStemAbove(Canvas canvas, Note2 group, int clefIndex, int lineOffset,
                              int startTime, int pixelInterval, int pixelOffset, Paint paint) {

        // No stem is drawn when the deciding extreme note is short: the highest note at level 0,
        // the lowest at any other level.
        if (group.level==0 && group.highestNote!=null && group.highestNote.isShortLength()) ;
        else if (group.level!=0 && group.lowestNote!=null && group.lowestNote.isShortLength());
        else {
            Clef c = null;
            // -1 takes the clef before the group and -2 the clef after it, anything else the clef
            // at it. If no clef is found, the passed clefIndex and lineOffset are kept.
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
                int highy = getClefOffset(clefIndex, group.highestNote, lineOffset);
                int lowy = getClefOffset(clefIndex, group.lowestNote, lineOffset);

                // The stem runs from the note head to group.pos: at the left edge from the highest
                // note above level 0, otherwise from the lowest note on the right edge or at the
                // scale offset.
                if (group.level > 0) {
                    canvas.drawLine(startTime + pixelOffset + 1, highy + pixelInterval + Metrics.noteHeight / 2,
                            startTime + pixelOffset + 1, group.pos, paint);
                    // extra records the stem's x so drawFlags can attach flags at (extra, pos);
                    // stems must be drawn before flags.
                    group.extra = startTime + pixelOffset + 1;
                } else if (group.firstY() > 0) {
                    canvas.drawLine(startTime + pixelOffset + computeScaleOffset() -1, lowy + pixelInterval + Metrics.noteHeight / 2,
                            startTime + pixelOffset + computeScaleOffset() - 1, group.pos, paint);
                    group.extra = startTime + pixelOffset + computeScaleOffset() - 1;
                } else {
                    canvas.drawLine(startTime+pixelOffset+Metrics.noteWidth-1, lowy+pixelInterval+Metrics.noteHeight/2,
                            startTime+pixelOffset+Metrics.noteWidth-1, group.pos, paint);
                    group.extra = startTime + pixelOffset + Metrics.noteWidth - 1;
                }
            }
        }
    }
    protected void drawStemBelow(Canvas canvas, Note2 group, int clefIndex,
                              int startTime, int pixelInterval, int pixelOffset, Paint paint) {
        // display start point is given by startTime + pixelInterval
        // clefIndex=0 is the treble clef, clefIndex=1 is the bass clef
        int highy=0, lowy=0;

        if (group.level==0 && group.highestNote!=null && group.highestNote.isShortLength()) ;
        else if (group.level!=0 && group.lowestNote!=null && group.lowestNote.isShortLength()) ;
        else if (group.highestNote!=null && group.lowestNote!=null) {
            // Half-line steps from a fixed top line, e.g. lineSpacing 10 and upperOffset 5 give
            // (13-5)*10/2 = 40. Any clefIndex other than -2 to 1 leaves both y values 0.
            if ((clefIndex==0 || clefIndex == -1)) {
                highy = (13 - group.highestNote.upperOffset) * Metrics.lineSpacing / 2;
                lowy = (13 - group.lowestNote.upperOffset) * Metrics.lineSpacing / 2;
            } else if (clefIndex == 1 || clefIndex == -2) {
                highy = (15 - group.highestNote.lowerOffset) * Metrics.lineSpacing / 2;
                lowy = (15 - group.lowestNote.lowerOffset) * Metrics.lineSpacing / 2;
            }

            if (group.level > 0) {
                canvas.drawLine(startTime + pixelOffset + 1, highy + pixelInterval + Metrics.noteHeight / 2,
                        startTime + pixelOffset + 1, group.pos, paint);
                group.extra = startTime + pixelOffset + 1;
            } else if (group.firstY() > 0) {
                canvas.drawLine(startTime + pixelOffset + computeScaleOffset() - 1, lowy + pixelInterval + Metrics.noteHeight / 2,
                        startTime + pixelOffset + computeScaleOffset() -1, group.pos, paint);
                group.extra = startTime + pixelOffset + computeScaleOffset() - 1;
            } else {
                canvas.drawLine(startTime+pixelOffset+Metrics.noteWidth-1, lowy+pixelInterval+Metrics.noteHeight/2,
                        startTime+pixelOffset+Metrics.noteWidth-1, group.pos, paint);
                group.extra = startTime + pixelOffset + Metrics.noteWidth - 1;
            }
        }
    }

    /** Draw the flags at the end of the stem, chosen by the length code of the note. */
    protected void drawFlags(Canvas canvas, Note2 group, Paint paint) {
        // Level 0 reads the highest note and level 1 the lowest; other levels get no flags. Stem x
        // and end come from extra and pos, set by the stem methods.
        if (group.level == 0 && group.highestNote != null) {
            if (!(group.highestNote.lengthCode == 4 || group.highestNote.lengthCode == 40))  {

            } else {
                if (group.firstY() > 0)
                    drawWing8(canvas, group.extra, group.pos, group.level, paint);
                else
                    drawWing(canvas, group.extra, group.pos, group.level, paint);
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
                    drawWingNarrow(canvas, group.extra, group.pos, group.level, paint);
            }
        }
        if (group.level == 1 && group.lowestNote != null) {
            if (!(group.lowestNote.lengthCode == 4  || group.lowestNote.lengthCode == 40))  {

            } else {
                if (group.firstY() > 0)
                    drawWing8(canvas, group.extra, group.pos, group.level, paint);
                else
                    drawWing(canvas, group.extra, group.pos, group.level, paint);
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
                    drawWingNarrow(canvas, group.extra, group.pos, group.level, paint);
            }
        }

    }

    // draw a quarter rest, moved away from the notes of another staff at the same time
    protected void drawRest(Canvas canvas, Note2 group, PianoNote note, int clefIndex, int lineOffset,
                         int startTime, int pixelInterval, Paint paint) {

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
            // The first note in the group from another track decides where the rest moves: 0 puts
            // it below the lowest note, any other value above the highest note. With no such note,
            // length stays -1 and the rest is drawn as usual.
            for (i=0; i<group.notes.size(); i++) {
                if (group.notes.get(i).track2 != note.track2) {
                    length = group.notes.get(i).channel4;
                    break;
                }
            }
            if (length >= 0) {
                // Extremes are recomputed over visible notes before the rest is placed against
                // them.
                group.findExtremesVisible();
                if (group.highestNote!=null && group.lowestNote!=null) {
                    int highy = getClefOffset(clefIndex, group.highestNote, lineOffset);
                    int lowy = getClefOffset(clefIndex, group.lowestNote, lineOffset);
                    if (length==0) {
                        int start = lowy+Metrics.noteHeight+Metrics.noteHeight / 4;
                        int rheight=Metrics.stemLength - Metrics.noteHeight/2;
                        int rwidth=Metrics.noteWidth;
                        double zoom2 = 1.0;
                        if (zoom>1.0) zoom2=zoom;

                        bm = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.restquarter28);
                        canvas.drawBitmap(bm, new Rect(0,0,bm.getWidth(),bm.getHeight()),
                                new Rect(startTime-Metrics.noteWidth/4,
                                        start+pixelInterval+Metrics.noteHeight/2,
                                        startTime+rwidth,
                                        start+pixelInterval+rheight), paint);
                    } else {
                        // The rest ends noteHeight/2 above a point two note heights over the
                        // highest note, so its bitmap stays clear of that note.
                        int start = highy-Metrics.noteHeight*2;
                        int rheight = Metrics.stemLength - Metrics.noteHeight/2;
                        int rwidth = Metrics.noteWidth;
                        double zoom2 = 1.0;
                        if (zoom>1.0) zoom2=zoom;
                        bm = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.restquarter28);
                        canvas.drawBitmap(bm, new Rect(0,0,bm.getWidth(),bm.getHeight()),
                                new Rect(startTime-Metrics.noteWidth/4,
                                        start+pixelInterval-Metrics.noteHeight/2-rheight,
                                        startTime+rwidth,
                                        start+pixelInterval-Metrics.noteHeight/2), paint);
                    }
                } else { // display rest as usual
                    int rheight = Metrics.stemLength - Metrics.noteHeight/2;
                    int rwidth = Metrics.noteWidth;
                    double zoom2 = 1.0;
                    if (zoom > 1.0) zoom2 = zoom;
                    bm = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.restquarter28);
                    canvas.drawBitmap(bm, new Rect(0,0,bm.getWidth(),bm.getHeight()),
                            new Rect(startTime-Metrics.noteWidth/4, pixelInterval+Metrics.noteHeight/2,
                                    startTime+rwidth, pixelInterval+rheight), paint);
                }
            } else { // display rest as usual
                int rheight = Metrics.stemLength - Metrics.noteHeight/2;
                int rwidth = Metrics.noteWidth;
                double zoom2 = 1.0;
                if (zoom > 1.0) zoom2 = zoom;
                bm = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.restquarter28);
                canvas.drawBitmap(bm, new Rect(0,0,bm.getWidth(),bm.getHeight()),
                        new Rect(startTime-Metrics.noteWidth/4, pixelInterval+Metrics.noteHeight/2,
                                startTime+rwidth, pixelInterval+rheight), paint);
            }
        } else {// display rest as usual
            int rheight = Metrics.stemLength - Metrics.noteHeight/2;
            int rwidth = Metrics.noteWidth;
            double zoom2 = 1.0;
            if (zoom > 1.0) zoom2 = zoom;
            bm = BitmapFactory.decodeResource(PlayMidi.getAppResources(), R.drawable.restquarter28);
            canvas.drawBitmap(bm, new Rect(0,0,bm.getWidth(),bm.getHeight()),
                    new Rect(startTime-Metrics.noteWidth/4, pixelInterval+Metrics.noteHeight/2,
                            startTime+rwidth, pixelInterval+rheight), paint);

        }
        // Records the rest's left edge, the same x as every rest rectangle drawn above.
        note.startOffset = startTime - Metrics.noteWidth/4;
    }


    public void setHighlight(Highlight h) {
        highlight = h;
    }
    public void setMarker(KeySignature k) {
        cursor = k;
    }
    /** Compute the scale and the total width needed for the notes from startTick to endTick */
    public void updateLayout(boolean needFullLayout) {
        int basespacing;
        int noteNumInRange = this.countNotesInRange();
        int totalAccidental = 0;
        // Each note in range reserves 2.5 note widths, e.g. 10 notes at width 16 give 400 px.
        basespacing = noteNumInRange*(Metrics.noteWidth*2+Metrics.noteWidth/2);
        // count marker spacing
        int mkspacing=0;
        // Markers from startTick inclusive to endTick exclusive each add noteWidth/2+2, and any
        // marker at all adds two note widths once. E.g. 3 markers at width 16 give 3*10+32 = 62.
        for (int i=0; i<Track.markers.size(); i++) {
            Marker m = Track.markers.get(i);
            if (m.tick>=this.startTick && m.tick<this.endTick)
                mkspacing += Metrics.noteWidth/2+2;
        }
        if (mkspacing>0)
            mkspacing += Metrics.noteWidth*2;
        // The reset must come before the label, accidental and position steps below, which all
        // read beamOffset.
        if (needFullLayout) beamOffset=0;
        int minGap = this.computeMinGap();
        int ticksPerQuarter;
        if (PlayMidi.isMobile) {
            ticksPerQuarter = PlayMidi.ticksPerQuarter;
        } else {
            ticksPerQuarter = MidiFile.getResolution();
        }
        // Ticks per pixel are chosen so that the smallest gap between notes spans one note width
        // (gap up to an eighth of a quarter) or two note widths (up to half a quarter), else 2.4
        // widths. E.g. 480 ticks per quarter and a gap of 240 give 240/(16*2) = 7.5 with noteWidth
        // 16.
        if (minGap < ticksPerQuarter / 8) {
            lastWidth = minGap * 1.0 / (Metrics.noteWidth);
        } else if (minGap <= ticksPerQuarter / 8) {
            lastWidth = minGap * 1.0 / (Metrics.noteWidth);
        } else if (minGap <= ticksPerQuarter / 4) {
            lastWidth = minGap * 1.0 / (Metrics.noteWidth * 2);
        } else if (minGap <= ticksPerQuarter / 2) {
            lastWidth = minGap * 1.0 / (Metrics.noteWidth * 2);
        } else {
            lastWidth = minGap * 1.0 / (Metrics.noteWidth * 2.4);
        }

        double spacing = minSpacing(); // minimal spacing
        // Caps ticks per pixel at minSpacing(), so notes are never packed tighter than that
        // spacing allows.
        if (lastWidth > spacing) lastWidth = spacing;
        frameCount = PlayMidi.sumDurationsInRange(this.startTick, this.endTick-1);
        // The cast truncates the per-frame width before it is multiplied, e.g. an offset of 3.7
        // gives 7 pixels per frame, not 7.4.
        int length = this.barHeight + mkspacing + frameCount*(int)(computeScaleOffset()*2.0);
        // The label and key accidentals take space only when there is no positive beam offset.
        if (highlight!=null && this.beamOffset <= 0)
            length += this.labelOffset;
        if (cursor != null && this.beamOffset <= 0) {
            int num = cursor.getKey();
            // Accidental space uses the size of the key count whatever its sign, e.g. -3 with
            // spacing 16 gives 48.
            if (num <= 0) {
                totalAccidental = -num * this.accidentalSpacing;
            } else
                totalAccidental = num * this.accidentalSpacing;
            length += totalAccidental;
        }
        // lastWidth is ticks per pixel, e.g. 1920 ticks at scale 1.0 and 7.5 ticks per pixel give
        // 256 px, before beamOffset and the per-note base spacing are added.
        int newPos = (int)((endTick-startTick)* scale/ lastWidth) + beamOffset + basespacing;
        // With a beam offset, or on mobile, a partial layout only ever grows cursorPosition and a
        // full layout resets it. Otherwise it is always recomputed.
        if (beamOffset > 0) {
            if (needFullLayout) {
                cursorPosition = newPos + length;
            } else if (newPos + length > cursorPosition) {
                cursorPosition = newPos + length;
            }
        } else if (PlayMidi.isMobile) {
            if (needFullLayout) {
                cursorPosition = newPos+length;
            } else if (newPos + length > cursorPosition) {
                cursorPosition = newPos + length;
            }
        } else {
            cursorPosition = newPos + length;
        }
    }
    protected boolean isBeamable(Note2 prevGroup, Note2 thisGroup, Note2 startGroup, Note2 lastGroup) {
        // All six tests must pass, and && stops at the first one that fails.
        return isOnTripletBeat(prevGroup.index) &&
                isBeforeMidHalf(prevGroup.maxLength()) &&
                isBeforeMidHalf(thisGroup.maxLength()) &&
                isNearMidpoint(thisGroup.index-prevGroup.index) &&
                isNearMidpoint(startGroup.index-thisGroup.index) &&
                isBeforeMidHalf(startGroup.maxLength());
    }
    public void drawSharp(Canvas canvas, int xPos, int yPos, Paint paint) {
        int startX = xPos-Metrics.noteWidth+1, endX=startX+Metrics.lineSpacing;
        int startY = yPos, endY = yPos + Metrics.noteHeight;
        // The doublesharp2 bitmap fills a box one lineSpacing wide and one noteHeight tall,
        // starting noteWidth-1 left of xPos.
        Bitmap bm = BitmapFactory.decodeResource(PlayMidi.getAppResources(),R.drawable.doublesharp2);
        canvas.drawBitmap(bm, new Rect(0,0,bm.getWidth(),bm.getHeight()), new Rect(startX, startY, endX, endY), paint);
    }
    protected void drawStemBeamed(Canvas canvas, Note2 group, int clefIndex,
                               int startTime, int pixelInterval, int pixelOffset, Paint paint) {
        // display start point is given by startTime + pixelInterval
        // clefIndex=0 is the treble clef, clefIndex=1 is the bass clef
        int highy=0, lowy=0;
        PianoNote note = group.notes.get(0);
        // Only the first note's length code is checked; codes 8, 10 and 1 get no stem.
        if (note.lengthCode==8 || note.lengthCode==10 || note.lengthCode==1); // no stem for these lengths
        else if (group.highestNote!=null && group.lowestNote!=null) {
            if ((clefIndex==0 || clefIndex == -1)) {
                highy = (13 - group.highestNote.upperOffset) * Metrics.lineSpacing / 2;
                lowy = (13 - group.lowestNote.upperOffset) * Metrics.lineSpacing / 2;
            } else if (clefIndex == 1 || clefIndex == -2) {
                highy = (15 - group.highestNote.lowerOffset) * Metrics.lineSpacing / 2;
                lowy = (15 - group.lowestNote.lowerOffset) * Metrics.lineSpacing / 2;
            }
            // With no beam in progress the stem is a fixed three line spacings beyond the outer
            // note, and pos stores its end so later groups in the beam reuse it. With a beam in
            // progress the stem runs to the pos already set.
            if (beamState == 0) {
                if (group.level > 0) {
                    canvas.drawLine(startTime + pixelOffset + 1, highy + pixelInterval + Metrics.noteHeight / 2,
                            startTime + pixelOffset + 1, lowy + pixelInterval + Metrics.noteHeight + 3 * Metrics.lineSpacing,
                            paint);
                    group.extra = startTime + pixelOffset + 1;
                    group.pos = lowy + pixelInterval + Metrics.noteHeight + 3 * Metrics.lineSpacing;
                } else {
                    canvas.drawLine(startTime + pixelOffset + Metrics.noteWidth - 1, lowy + pixelInterval + Metrics.noteHeight / 2,
                            startTime + pixelOffset + Metrics.noteWidth - 1, highy + pixelInterval - 3 * Metrics.lineSpacing,
                            paint);
                    group.extra = startTime + pixelOffset + Metrics.noteWidth - 1;
                    group.pos = highy + pixelInterval - 3 * Metrics.lineSpacing;
                }
            } else {
                if (group.level > 0) {
                    canvas.drawLine(startTime + pixelOffset + 1, highy + pixelInterval + Metrics.noteHeight / 2,
                            startTime + pixelOffset + 1, group.pos,
                            paint);
                    group.extra = startTime + pixelOffset + 1;
                } else {
                    canvas.drawLine(startTime + pixelOffset + Metrics.noteWidth - 1, lowy + pixelInterval + Metrics.noteHeight / 2,
                            startTime + pixelOffset + Metrics.noteWidth - 1, group.pos,
                            paint);
                    group.extra = startTime + pixelOffset + Metrics.noteWidth - 1;
                }
            }
        }
    }
}
