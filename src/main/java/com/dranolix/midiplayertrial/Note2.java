/*
 * Computes vertical end coordinates for a group of simultaneous notes kept in notes, and lines
 * those coordinates up across neighbouring groups. A scan (one of the findExtremes variants) first
 * picks the lowest and highest note by data1 under its filter and records them. The offset and
 * placement methods then turn those notes' staff offsets into a coordinate that starts at the
 * extreme note and reaches further out, toward smaller values for level 0 and toward larger values
 * for any positive level. The pair, triplet, quad, five, six and array methods run this on several
 * Note2 objects and write each one's pos, plus upPos or downPos for the chosen level, either along
 * a shared slope or as one common value. getOffset, setPosition, adjustWith, adjustPair and
 * adjustTriple read lowestNote and highestNote without scanning, so a scan that found notes must
 * run on every involved object first; applyLevel later restores pos from upPos or downPos.
 */
package com.dranolix.midiplayertrial;

import java.util.ArrayList;

/**
 * Holds no reference to its neighbours: every group method receives the other Note2 objects as
 * arguments and writes their pos, upPos, downPos and level fields directly.
 */
public class Note2 {
    /**
     * Set to true by findExtremesFor when a note matching its channel4 and track2 filter has
     * isFirst or isLast set; nothing in this class sets it back to false.
     */
    boolean flagged = false;
    /**
     * Becomes true during a scan that meets a note whose track2 differs from the first note's
     * track2; no scan clears it, so once set it stays true.
     */
    boolean multiStaff = false;
    /**
     * Stored endpoint for level 0 (upPos) and for nonzero levels (downPos); applyLevel copies one
     * of them back into pos, reset zeroes both, and hasZeroOffset reports whether the one for a
     * level is still 0.
     */
    int upPos = 0, downPos = 0;
    /**
     * Raw list whose elements every method casts to PianoNote, so an element of another type fails
     * with ClassCastException when it is read.
     */
    ArrayList notes = new ArrayList();
    /**
     * Lowest and highest data1 from the last scan; every scan restarts them at 200 and -2, so they
     * keep those values when no note passes the filter, and chooseLevel compares them with fixed
     * thresholds.
     */
    int minC = 100, maxC = 10;
    /**
     * Notes holding minC and maxC after the last scan, or null when no note passed its filter;
     * with equal data1 the earliest note in the list is kept because the comparisons are strict.
     */
    PianoNote lowestNote = null;  PianoNote highestNote = null;
    /**
     * Set by scans when a note and the list entry before it differ by exactly one in upperOffset
     * or lowerOffset; scans never reset it, so it can still hold a note from an earlier scan.
     */
    PianoNote adjacentNote = null;
    /**
     * Side the endpoint extends to: 0 measures from highestNote toward smaller coordinates, any
     * positive value measures from lowestNote toward larger ones; the placement methods copy their
     * direction argument here.
     */
    int level = 0;
    int extra = 0;
    /**
     * Current endpoint coordinate, written by the placement and adjust methods of this object and
     * of the other Note2 objects in the same group.
     */
    int pos = 0;
    boolean ready = false;
    /**
     * Position key handed to the scoreData clef lookups; a clef found there replaces the clef and
     * staffIndex arguments of the placement methods.
     */
    int index;
    public Note2(int index1)
    {
        index = index1;
    }
    /**
     * Returns the 1-based position of the first largest value, or 1 for an empty list; values are
     * cast to int, so the list must hold Integer objects. With [5, 9, 9] the first 9 wins and the
     * result is 2; a list whose values are all -1 or lower also gives 1, since max starts at -1.
     */
    private int indexOfMax(ArrayList numbers)
    {
        int maxIndex = 1;  int max = -1;
        for (int i = 0; i < numbers.size(); i++)
            if ((int)numbers.get(i) > max)
            {
                max = (int)numbers.get(i); maxIndex = i + 1;
            }
        return maxIndex;
    }

    /**
     * Mirror of indexOfMax with a starting bound of 1000: [7, 3, 3] gives 2, and values of 1000 or
     * more are never chosen, so a list of only such values returns 1.
     */
    private int indexOfMin(ArrayList numbers)
    {
        int minIndex = 1;  int min = 1000;
        for (int i = 0; i < numbers.size(); i++)
            if ((int)numbers.get(i) < min)
            {
                min = (int)numbers.get(i); minIndex = i + 1;
            }
        return minIndex;
    }
    /**
     * Computes an endpoint from the last scan's extremes without scanning or shifting by staff
     * index, so highestNote and lowestNote must be non-null, even for a clef outside 0, 1, -1 and
     * -2, where both offsets stay 0 but isShortLength is still called. With lineSpacing 10, level
     * 0, clef 0 and highestNote.upperOffset 9 the offset is (13 - 9) * 10 / 2 = 20, and a note
     * that is not short gives 20 + lineOffset - 30.
     */
    protected int getOffset(int clef, int lineOffset)
    {
        int upperOffset = 0;  int lowerOffset = 0;
        if (clef == 0 || clef == -1)
        {
            // Multiplication comes before the division, so only the final value is truncated: 3
            // half-steps with lineSpacing 7 give 21 / 2 = 10.
            upperOffset = (13 - highestNote.upperOffset) * StaffRow.lineSpacing / 2;
            lowerOffset = (13 - lowestNote.upperOffset) * StaffRow.lineSpacing / 2;
        }
        if (clef == 1 || clef == -2)
        {
            upperOffset = (15 - highestNote.lowerOffset) * StaffRow.lineSpacing / 2;
            lowerOffset = (15 - lowestNote.lowerOffset) * StaffRow.lineSpacing / 2;
        }
        int endpoint = 0;
        // Short extreme notes get no three-spacing extension; on the positive side one unit is
        // still added.
        if (level > 0)
        {
            if (lowestNote.isShortLength())
                endpoint = lowerOffset + lineOffset + StaffRow.unit;
            else
                endpoint = lowerOffset + lineOffset + StaffRow.unit + 3 * StaffRow.lineSpacing;
        }
        else
        {
            if (highestNote.isShortLength())
                endpoint = upperOffset + lineOffset;
            else
                endpoint = upperOffset + lineOffset - 3 * StaffRow.lineSpacing;
        }
        return endpoint;
    }
    /**
     * Resolves the clef for index, rescans with findExtremes using direction both as the channel4
     * filter and as the level, and returns spacing plus the extreme note's offset, moved further
     * toward larger values for a positive level or smaller values for level 0; it returns -1 when
     * no note matches. Unlike endpointValue it honours isShortLength and leaves the notes'
     * channel4 and tied fields alone. The triplet and quad placements treat a result of 0 or less
     * as failure.
     */
    protected int computeEndpoint(int direction, int track1, int clef, int staffIndex, int spacing)
    {
        // A clef of -1 or -2 asks for the clef before or after index, any other value for the clef
        // at index; when a clef is found, both clef and staffIndex take its values, otherwise the
        // arguments are used as passed.
        if (clef == -1)
        {
            Clef foundClef = ScoreRenderer.scoreData.findClefBefore(index);
            if (foundClef != null)
            {
                clef = foundClef.clefIndex;
                staffIndex = foundClef.lineOffset;
            }
        }
        else if (clef == -2)
        {
            Clef foundClef = ScoreRenderer.scoreData.findClefAfter(index);
            if (foundClef != null)
            {
                clef = foundClef.clefIndex;
                staffIndex = foundClef.lineOffset;
            }
        }
        else
        {
            Clef foundClef = ScoreRenderer.scoreData.findClef(index);
            if (foundClef != null)
            {
                clef = foundClef.clefIndex;
                staffIndex = foundClef.lineOffset;
            }
        }
        findExtremes(direction, track1);
        int endpoint = -1;
        // level is assigned before the null check, so it changes even when -1 is returned.
        level = direction;
        if (highestNote != null && lowestNote != null)
        {
            int upperOffset = endpointOffset(clef, highestNote, staffIndex);
            int lowerOffset = endpointOffset(clef, lowestNote, staffIndex);
            if (level > 0)
            {
                if (lowestNote.isShortLength())
                    endpoint = spacing + lowerOffset + StaffRow.unit;
                else
                {
                    endpoint = spacing + lowerOffset + StaffRow.unit + 3 * StaffRow.lineSpacing;
                    // When some note has a positive stemDirection, the long extension is shortened
                    // by one unit; short notes skip this correction.
                    if (firstY() > 0)
                        endpoint = endpoint - StaffRow.unit;
                }
            }
            else
            {
                if (highestNote.isShortLength())
                    endpoint = upperOffset + spacing;
                else
                {
                    endpoint = upperOffset + spacing - 3 * StaffRow.lineSpacing;
                    if (firstY() > 0)
                        endpoint = endpoint + StaffRow.unit;
                }
            }
        }
        return endpoint;
    }
    /**
     * Converts one note's staff offset into a coordinate relative to the staff chosen by
     * staffIndex: clefs 0 and -1 use upperOffset measured from 13, clefs 1 and -2 use lowerOffset
     * from 15, clef 2 uses upperOffset from 7, and any other clef returns 0. Each staffIndex step
     * moves the result by one lineSpacing. With lineSpacing 10, clef 1, lowerOffset 5 and
     * staffIndex 1, the result is (15 - 5 - 2) * 10 / 2 = 40.
     */
    protected int endpointOffset(int clef, PianoNote extremeNote, int staffIndex)
    {
        int upperOffset = 0;  int lowerOffset = 0; int offset = 0;
        if (clef == 0 || clef == -1)
        {
            upperOffset = (13 - extremeNote.upperOffset - staffIndex * 2) * StaffRow.lineSpacing / 2;
            lowerOffset = upperOffset;
        }
        if (clef == 1 || clef == -2)
        {
            upperOffset = (15 - extremeNote.lowerOffset - staffIndex * 2) * StaffRow.lineSpacing / 2;
            lowerOffset = upperOffset;
        }
        if (clef == 2)
        {
            upperOffset = (7 - extremeNote.upperOffset - staffIndex * 2) * StaffRow.lineSpacing / 2;
            lowerOffset = upperOffset;
        }
        offset = lowerOffset;
        return offset;
    }
    /**
     * Picks level from the pitch range of the last scan. Clef 0, and clef -1 when minC is at least
     * 55, choose 0 only when maxC is below 81 and minC below 74; clef 1, and clef -2 when minC is
     * below 55, choose 0 only when maxC is below 60 and minC below 50; every other case leaves
     * level unchanged. For clef 0, maxC 79 and minC 70 give 0, while maxC 83 gives 1.
     */
    protected void chooseLevel(int clef)
    {
        if (clef == -1 && minC >= 55)
        {
            if (maxC < 81 && minC < 74)
                level = 0;
            else
                level = 1;
        }
        if (clef == -2 && minC < 55)
        {
            if (maxC < 60 && minC < 50)
                level = 0;
            else
                level = 1;
        }
        if (clef == 0)
        {
            if (maxC < 81 && minC < 74)
                level = 0;
            else
                level = 1;
        }
        else
            if (clef == 1)
            {
                if (maxC < 60 && minC < 50)
                    level = 0;
                else
                    level = 1;
            }
    }
    /**
     * Like getOffset but stores the result in pos, with spacing added for a positive level and
     * subtracted for level 0, so it pushes further to the chosen side. It needs both extreme notes
     * from an earlier scan and does not shift by staff index; for a clef outside 0, 1, -1 and -2
     * the offsets stay 0 and pos is measured from offset alone.
     */
    protected void setPosition(int clef, int offset, int spacing)
    {
        int upperOffset = 0; int lowerOffset = 0;
        if (clef == 0 || clef == -1)
        {
            upperOffset = (13 - highestNote.upperOffset) * StaffRow.lineSpacing / 2;  lowerOffset = (13 - lowestNote.upperOffset) * StaffRow.lineSpacing / 2;
        }
        if (clef == 1 || clef == -2)
        {
            upperOffset = (15 - highestNote.lowerOffset) * StaffRow.lineSpacing / 2;  lowerOffset = (15 - lowestNote.lowerOffset) * StaffRow.lineSpacing / 2;
        }
        // The else below pairs with the level test, not with the isShortLength test, because the
        // inner if-else is already complete.
        if (level > 0)
            if (lowestNote.isShortLength())
            {
                pos = offset + lowerOffset + StaffRow.unit + spacing;
            }
            else
            {
                pos = offset + lowerOffset + StaffRow.unit + 3 * StaffRow.lineSpacing + spacing;
                if (firstY() > 0)
                    pos = pos - StaffRow.unit;
            }
        else
        {
            if (highestNote.isShortLength())
                pos = offset + upperOffset - spacing;
            else
            {
                pos = offset + upperOffset - 3 * StaffRow.lineSpacing - spacing;
                if (firstY() > 0)
                    pos = pos + StaffRow.unit;
            }
        }
    }
    /**
     * Resolves the clef as computeEndpoint does, then scans with findExtremesFor, which also
     * rewrites channel4 values of 2 and marks matching notes tied. It always adds the
     * three-spacing extension, and stores upPos or downPos before the firstY correction, so the
     * stored value can differ from pos by one unit. When no note matches, pos, level and the
     * stored values keep their earlier values.
     */
    protected void placeSegment(int direction, int track1, int clef, int staffIndex, int offset, int spacing)
    {
        int upperOffset = 0; int lowerOffset = 0;
        if (clef == -1)
        {
            Clef foundClef = ScoreRenderer.scoreData.findClefBefore(index);
            if (foundClef != null)
            {
                clef = foundClef.clefIndex;
                staffIndex = foundClef.lineOffset;
            }
        }
        else if (clef == -2)
        {
            Clef foundClef = ScoreRenderer.scoreData.findClefAfter(index);
            if (foundClef != null)
            {
                clef = foundClef.clefIndex;
                staffIndex = foundClef.lineOffset;
            }
        }
        else
        {
            Clef foundClef = ScoreRenderer.scoreData.findClef(index);
            if (foundClef != null)
            {
                clef = foundClef.clefIndex;
                staffIndex = foundClef.lineOffset;
            }
        }
        findExtremesFor(direction, track1);
        if (highestNote != null && lowestNote != null)
        {
            upperOffset = endpointOffset(clef, highestNote, staffIndex);
            lowerOffset = endpointOffset(clef, lowestNote, staffIndex);
            level = direction;
            if (level > 0)
            {
                pos = offset + lowerOffset + StaffRow.unit + 3 * StaffRow.lineSpacing + spacing;
                downPos = pos;
                if (firstY() > 0)
                    pos = pos - StaffRow.unit;
            }
            else
            {
                pos = offset + upperOffset - 3 * StaffRow.lineSpacing - spacing;
                upPos = pos;
                if (firstY() > 0)
                    pos = pos + StaffRow.unit;
            }
        }
    }
    /**
     * Places this object and n1 with placeSegment at zero spacing, then evens them out when they
     * differ by more than one lineSpacing: for a positive level both take the smaller pos, for
     * level 0 both take the larger. With lineSpacing 10, pos 120 and n1.pos 95, a positive level
     * gives both 95 and level 0 gives both 120; a gap of 10 or less is kept. The branch follows
     * this object's level, which placeSegment sets only when it found notes.
     */
    protected void placePair(int direction, int track1, Note2 n1, int clef, int staffIndex, int offset)
    {
        placeSegment(direction, track1, clef, staffIndex, offset, 0);
        n1.placeSegment(direction, track1, clef, staffIndex, offset, 0);
        if (Math.abs(pos - n1.pos) > StaffRow.lineSpacing)
            if (level > 0)
                if (pos > n1.pos)
                    pos = n1.pos;
                else
                    n1.pos = pos;
            else if (pos > n1.pos)
                n1.pos = pos;
            else
                pos = n1.pos;
        // Recording after the merge makes upPos or downPos hold the evened values that applyLevel
        // restores later.
        if (level == 0)
        {
            upPos = pos;  n1.upPos = n1.pos;
        }
        else
        {
            downPos = pos; n1.downPos = n1.pos;
        }
    }
    /**
     * Lines up three groups along one slope: this object's value serves as mid and is compared
     * with n1 as left and n2 as right. Each endpoint comes from computeEndpoint with offset as
     * spacing; if any is 0 or less, a message is printed and no pos is written, although the three
     * levels were already set. rightPos must differ from leftPos, since the slope divides by that
     * distance.
     */
    protected void placeTriplet(int direction, int track1, Note2 n1, Note2 n2, int clef, int staffIndex, int offset, int leftPos, int midPos, int rightPos)
    {
        int topOffset = 0; int bottomOffset = 0;
        int barLength = ScoreRenderer.barHeight2; 
        if (firstY() > 0)
            barLength = barLength - StaffRow.unit;
        if (firstY() > 0)
            topOffset = 2 * StaffRow.lineSpacing - barLength; 
        else
            topOffset = 3 * StaffRow.lineSpacing - barLength;
        if (firstY() > 0)
            bottomOffset = 2 * StaffRow.lineSpacing; 
        else
            bottomOffset = 3 * StaffRow.lineSpacing;
        level = direction;
        n1.level = direction;
        n2.level = direction;
        int leftValue = n1.computeEndpoint(direction, track1, clef, staffIndex, offset);
        int rightValue = n2.computeEndpoint(direction, track1, clef, staffIndex, offset);
        int midValue = computeEndpoint(direction, track1, clef, staffIndex, offset);
        if (midValue > 0 && leftValue > 0 && rightValue > 0)
        {
            // The slope takes whichever of the mid-to-left and mid-to-right differences is smaller
            // in magnitude and spreads it over the full span, giving the flatter of the two. With
            // mid 100, left 110, right 130 at positions 0, 20 and 40, the differences are -10 and
            // -30, so slope is -10 / 40 = -0.25.
            int leftDiff = midValue - leftValue;  int rightDiff = midValue - rightValue;
            double slope = 0;
            if (Math.abs(leftDiff) < Math.abs(rightDiff))
                slope = 1.0 * leftDiff / ((rightPos - leftPos));
            else
                slope = 1.0 * rightDiff / ((rightPos - leftPos));
            ArrayList yValues = new ArrayList();
            yValues.add(midValue);  yValues.add(leftValue); yValues.add(rightValue);
            int index = 0;
            // The anchor is the extreme endpoint on the chosen side, the smallest for level 0 and
            // the largest otherwise; index 1 is this object, 2 is n1 and 3 is n2, matching the
            // order added above.
            if (level == 0)
                index = indexOfMin(yValues);
            else
                index = indexOfMax(yValues);
            // The anchor keeps its own endpoint and the others are offset from it by slope times
            // horizontal distance. In the example at level 0, mid 100 is the minimum, so pos is
            // 100, n1.pos is 100 - round(20 * -0.25) = 105 and n2.pos is 100 - round(-0.25 * 40) =
            // 110.
            switch (index)
            {
            case 1:
                    pos = midValue;
                    n1.pos = pos - (int)Math.round((midPos - leftPos) * slope);
                    n2.pos = pos - (int)Math.round(slope * (rightPos - leftPos));
                    break;
            case 2:
                    n1.pos = leftValue;
                    pos = leftValue + (int)Math.round((midPos - leftPos) * slope);
                    n2.pos = leftValue - (int)Math.round(slope * (rightPos - midPos));
                    break;
            case 3:
                    n2.pos = rightValue;
                    n1.pos = rightValue + (int)Math.round((rightPos - midPos) * slope);
                    pos = rightValue + (int)Math.round(slope * (rightPos - leftPos));
                    break;
            }
            // Stores the values for the level so applyLevel can bring them back after another
            // placement changes pos.
            if (level == 0)
            {
                upPos = pos; n1.upPos = n1.pos;  n2.upPos = n2.pos;
            }
            else
            {
                downPos = pos; n1.downPos = n1.pos; n2.downPos = n2.pos;
            }
        }
        else
            System.out.println("Wrong Endpoint triplet exit");
    }
    /**
     * Lines up four groups held by this object, n1, n2 and n3 at leftPos, leftMidPos, rightMidPos
     * and rightPos. A first pass with endpointValue forms two differences, this minus n2 and n1
     * minus n3, and the one smaller in magnitude, divided by the full span, becomes the slope. A
     * second pass with computeEndpoint, which can give other values because it honours short
     * notes, supplies the endpoints the line is anchored to.
     */
    protected void placeQuad(int direction, int track1, Note2 n1, Note2 n2, Note2 n3, int clef, int staffIndex, int offset, int leftPos, int leftMidPos, int rightMidPos, int rightPos)
    {
        int topOffset = 0; int bottomOffset = 0;
        int barLength = ScoreRenderer.barHeight2; 
        if (firstY() > 0)
            barLength = barLength - StaffRow.unit;
        if (firstY() > 0)
            topOffset = 2 * StaffRow.lineSpacing - barLength;
        else
            topOffset = 3 * StaffRow.lineSpacing - barLength;
        if (firstY() > 0)
            bottomOffset = 2 * StaffRow.lineSpacing; 
        else
            bottomOffset = 3 * StaffRow.lineSpacing;
        int minValue = endpointValue(direction, track1, clef, staffIndex, offset);
        int maxValue = n2.endpointValue(direction, track1, clef, staffIndex, offset);
        // endpointValue gives -1 when no note matches, so a value of 0 passes this check even
        // though the second pass needs values above 0.
        if (minValue >= 0 && maxValue >= 0)
        {
            int midValue1 = minValue - maxValue;
            minValue = n1.endpointValue(direction, track1, clef, staffIndex, offset);
            maxValue = n3.endpointValue(direction, track1, clef, staffIndex, offset);
            if (minValue >= 0 && maxValue >= 0)
            {
                int midValue2 = minValue - maxValue;
                double slope = 0;
                if (Math.abs(midValue1) < Math.abs(midValue2))
                    slope = 1.0 * midValue1 / ((rightPos - leftPos));
                else
                    slope = 1.0 * midValue2 / ((rightPos - leftPos));
                level = direction;
                n1.level = direction;
                n2.level = direction;
                n3.level = direction;
                int topValue = n3.computeEndpoint(direction, track1, clef, staffIndex, offset);
                midValue2 = n1.computeEndpoint(direction, track1, clef, staffIndex, offset);
                midValue1 = n2.computeEndpoint(direction, track1, clef, staffIndex, offset);
                minValue = computeEndpoint(direction, track1, clef, staffIndex, offset);
                if (minValue > 0 && midValue2 > 0 && midValue1 > 0 && topValue > 0)
                {
                    ArrayList yValues = new ArrayList();
                    yValues.add(minValue);  yValues.add(midValue2); yValues.add(midValue1); yValues.add(topValue);
                    int index = 0;
                    if (level == 0)
                        index = indexOfMin(yValues);
                    else
                        index = indexOfMax(yValues);
                    // List order is this, n1, n2, n3, so cases 1 to 4 anchor on that object and
                    // derive the others from slope and horizontal distances. At level 0 with
                    // topValue 90 smallest, slope 0.5 and positions 0, 10, 20, 30, case 4 gives
                    // n2.pos 95, n1.pos 100 and pos 105.
                    switch (index)
                    {
                    case 1:
                            pos = minValue;
                            n1.pos = pos - (int)Math.round((leftMidPos - leftPos) * slope);
                            n2.pos = pos - (int)Math.round((rightMidPos - leftPos) * slope);
                            n3.pos = pos - (int)Math.round((rightPos - leftPos) * slope);
                            break;
                    case 2:
                            pos = midValue2 + (int)Math.round((leftMidPos - leftPos) * slope);  
                            n1.pos = midValue2;
                            n2.pos = pos - (int)Math.round((rightMidPos - leftPos) * slope);
                            n3.pos = pos - (int)Math.round((rightPos - leftPos) * slope);
                            break;
                    case 3:
                            n2.pos = midValue1;  n3.pos = n2.pos - (int)Math.round((rightPos - rightMidPos) * slope);
                            pos = n3.pos + (int)Math.round((rightPos - leftPos) * slope);
                            n1.pos = n3.pos + (int)Math.round((rightPos - leftMidPos) * slope);  
                            break;
                    case 4:
                            n3.pos = topValue;  n2.pos = topValue + (int)Math.round((rightPos - rightMidPos) * slope); 
                            n1.pos = topValue + (int)Math.round((rightPos - leftMidPos) * slope);  
                            pos = topValue + (int)Math.round((rightPos - leftPos) * slope);
                            break;
                    }
                    if (level == 0)
                    {   
                        upPos = pos; n1.upPos = n1.pos;  n2.upPos = n2.pos;  n3.upPos = n3.pos;
                    }
                    else
                    {  
                        downPos = pos; n1.downPos = n1.pos; n2.downPos = n2.pos; n3.downPos = n3.pos;
                    }
                }
                else
                    System.out.println("Wrong Endpoint quad exit");
            }
            else
                System.out.println("Wrong Endpoint quad exit");
        }
        else
            System.out.println("Wrong Endpoint quad exit");
    }
    /**
     * Gives five groups one shared endpoint from endpointValue: the smallest of the five for
     * direction 0 and the largest otherwise, with upPos or downPos set to match. Each
     * endpointValue call also runs findExtremesFor on its object, so channel4 and tied on matching
     * notes change as a side effect.
     */
    protected void placeFive(int direction, int track1, Note2 n1, Note2 n2, Note2 n3, Note2 n4, int clef, int staffIndex, int offset, int leftPos, int p1, int p2, int p3, int rightPos)
    {
        int ownValue = endpointValue(direction, track1, clef, staffIndex, offset);
        int thirdValue = n3.endpointValue(direction, track1, clef, staffIndex, offset);
        int midValue1 = ownValue - thirdValue;
        int firstValue = n1.endpointValue(direction, track1, clef, staffIndex, offset);
        int fourthValue = n4.endpointValue(direction, track1, clef, staffIndex, offset);
        int midValue2 = firstValue - fourthValue;
        
        int secondValue = n2.endpointValue(direction, track1, clef, staffIndex, offset);
        
        level = direction;
        n1.level = direction;
        n2.level = direction;
        n3.level = direction;
        n4.level = direction;
        // A group with no matching note contributes -1, which then becomes the shared value for
        // direction 0.
        int minEndpoint = Math.min(Math.min(Math.min(Math.min(ownValue, firstValue), secondValue), thirdValue), fourthValue);
        int maxEndpoint = Math.max(Math.max(Math.max(Math.max(ownValue, firstValue), secondValue), thirdValue), fourthValue);
        if (direction == 0)
        {
            pos = minEndpoint;
            n1.pos = minEndpoint; n2.pos = minEndpoint; n3.pos = minEndpoint; n4.pos = minEndpoint;
            upPos = pos;
            n1.upPos = n1.pos; n2.upPos = n2.pos; n3.upPos = n3.pos; n4.upPos = n4.pos;
        }
        else
        {
            pos = maxEndpoint;
            n1.pos = maxEndpoint; n2.pos = maxEndpoint; n3.pos = maxEndpoint; n4.pos = maxEndpoint;
            downPos = pos;
            n1.downPos = n1.pos; n2.downPos = n2.pos; n3.downPos = n3.pos; n4.downPos = n4.pos;
        }
    }
    /**
     * Same flat placement as placeFive for six groups: this object and n1 to n5 all get the
     * minimum endpoint for direction 0 or the maximum otherwise, along with upPos or downPos. The
     * others' levels are not assigned here; each endpointValue call has already set its own
     * object's level to direction.
     */
    protected void placeSix(int direction, int track1, Note2 n1, Note2 n2, Note2 n3, Note2 n4, Note2 n5, int clef, int staffIndex, int offset, int leftPos, int p1, int p2, int p3, int p4, int rightPos)
    {
        int ownValue = endpointValue(direction, track1, clef, staffIndex, offset);
        int thirdValue = n3.endpointValue(direction, track1, clef, staffIndex, offset);
        int midValue1 = ownValue - thirdValue; 
        int firstValue = n1.endpointValue(direction, track1, clef, staffIndex, offset);
        int fourthValue = n4.endpointValue(direction, track1, clef, staffIndex, offset);
        int midValue2 = firstValue - fourthValue;
        int secondValue = n2.endpointValue(direction, track1, clef, staffIndex, offset);
        int fifthValue = n5.endpointValue(direction, track1, clef, staffIndex, offset);
        int midValue3 = secondValue - fifthValue;
        int minValue = Math.min(Math.min(Math.min(Math.min(Math.min(ownValue, firstValue), secondValue), thirdValue), fourthValue), fifthValue);
        int maxValue = Math.max(Math.max(Math.max(Math.max(Math.max(ownValue, firstValue), secondValue), thirdValue), fourthValue), fifthValue);
        int midValue = (int)((midValue1 + midValue2 + midValue3) / 3);
        if (Math.abs(midValue) >= StaffRow.unit)
        {
            double slope = 1.0 * midValue / ((rightPos - leftPos));
        }
        if (direction == 0)
        {
            pos = minValue;
            n1.pos = minValue; n2.pos = minValue; n3.pos = minValue; n4.pos = minValue; n5.pos = minValue;
            upPos = pos;
            n1.upPos = n1.pos; n2.upPos = n2.pos; n3.upPos = n3.pos; n4.upPos = n4.pos; n5.upPos = n5.pos;
        }
        else
        {
            pos = maxValue;
            n1.pos = maxValue; n2.pos = maxValue; n3.pos = maxValue; n4.pos = maxValue; n5.pos = maxValue;
            downPos = pos;
            n1.downPos = n1.pos; n2.downPos = n2.pos; n3.downPos = n3.pos; n4.downPos = n4.pos; n5.downPos = n5.pos;
        }
    }
    /**
     * Flat placement for a group given as an array: the extreme endpointValue over this object and
     * notesArray[1] onward becomes pos, and upPos or downPos, for every element from index 1.
     * notesArray[0] is neither read nor written, and this object's pos is set but not its upPos or
     * downPos. The array needs at least two elements because notesArray[1] is read directly, and
     * each element's endpointValue runs twice, once per loop.
     */
    protected void placeArray(int direction, int track1, Note2[] notesArray, int clef, int staffIndex, int offset)
    {
        int ownValue = endpointValue(direction, track1, clef, staffIndex, offset);
        int secondValue = notesArray[1].endpointValue(direction, track1, clef, staffIndex, offset);
        int minEndpoint = Math.min(ownValue, secondValue);
        for (int i = 1; i < notesArray.length; i++)
        {
            minEndpoint = Math.min(minEndpoint, notesArray[i].endpointValue(direction, track1, clef, staffIndex, offset));
        }
        int maxEnpoint = Math.max(ownValue, secondValue);
        for (int i = 1; i < notesArray.length; i++)
        {
            maxEnpoint = Math.max(maxEnpoint, notesArray[i].endpointValue(direction, track1, clef, staffIndex, offset));
        }
        if (direction == 0)
            pos = minEndpoint;
        else
            pos = maxEnpoint;
        for (int i = 1; i < notesArray.length; i++)
        {
            if (direction == 0)
            {
                notesArray[i].pos = minEndpoint;
                notesArray[i].upPos = notesArray[i].pos;
            }
            else
            {
                notesArray[i].pos = maxEnpoint;
                notesArray[i].downPos = notesArray[i].pos;
            }
        }
    }
    
    /**
     * Re-places this object and n1 with setPosition at zero spacing, using the extremes and level
     * each already holds, then merges them like placePair when they differ by more than one
     * lineSpacing. It neither scans nor updates upPos or downPos, so applyLevel would restore the
     * values stored before. Both objects need non-null extremes, which the opening lines
     * dereference.
     */
    protected void adjustWith(Note2 n1, int clef, int offset)
    {
        int upperOffset = 0; int lowerOffset = 0;
        if (clef == 0 || clef == -1)
        {
            upperOffset = (13 - highestNote.upperOffset) * StaffRow.lineSpacing / 2; lowerOffset = (13 - lowestNote.upperOffset) * StaffRow.lineSpacing / 2;
        }
        if (clef == 1 || clef == -2)
        {
            upperOffset = (15 - highestNote.lowerOffset) * StaffRow.lineSpacing / 2; lowerOffset = (15 - lowestNote.lowerOffset) * StaffRow.lineSpacing / 2;
        }
        setPosition(clef, offset, 0);
        n1.setPosition(clef, offset, 0);
        if (Math.abs(pos - n1.pos) > StaffRow.lineSpacing)
            if (level > 0)
                if (pos > n1.pos)
                    pos = n1.pos;
                else
                    n1.pos = pos;
            else
                if (pos > n1.pos)
                    n1.pos = pos;
                else
                    pos = n1.pos;
    }
    
    /**
     * Places three groups, this object at leftPos, n1 at midPos and n2 at rightPos, using this
     * object's level. When n1's getOffset endpoint reaches more than three line spacings past this
     * object's on the chosen side, the outer two are pushed out by that gap less upperSpacing;
     * otherwise they are placed with no extra spacing. n1 is then interpolated between the outer
     * two by horizontal distance, so rightPos must differ from leftPos.
     */
    protected void adjustPair(Note2 n1, Note2 n2, int clef, int offset, int leftPos, int midPos, int rightPos)
    {
        int topOffset = 0; int bottomOffset = 0; int upperSpacing = 0;
        if (level == 0)
        {
            topOffset = n1.getOffset(clef, offset);
            bottomOffset = getOffset(clef, offset);
            // upperSpacing is three line spacings less barHeight2; with lineSpacing 10 and
            // barHeight2 12 it is 18, so topOffset 50 and bottomOffset 100 give a spacing of 100 -
            // 50 - 18 = 32, subtracted from both outer positions at level 0.
            upperSpacing = 3 * StaffRow.lineSpacing - ScoreRenderer.barHeight2;
            if (topOffset + 3 * StaffRow.lineSpacing < bottomOffset)
            {
                setPosition(clef, offset, bottomOffset - topOffset - upperSpacing);
                n2.setPosition(clef, offset, bottomOffset - topOffset - upperSpacing);
                // Whichever maxC holds, n1 gets the same weighted average: with pos 100, n2.pos
                // 140 and positions 0, 10, 40, n1.pos is (100 * 30 + 140 * 10) / 40 = 110.
                if (n2.maxC > maxC)
                    n1.pos = (int)Math.round((pos * (rightPos - midPos) + n2.pos * (midPos - leftPos)) * 1.0 / ((midPos - leftPos) + (rightPos - midPos)));
                else
                    n1.pos = (int)Math.round((pos * (rightPos - midPos) + n2.pos * (midPos - leftPos)) * 1.0 / ((midPos - leftPos) + (rightPos - midPos)));
            }
            else
            {
                setPosition(clef, offset, 0);
                n2.setPosition(clef, offset, 0);
                n1.pos = (int)Math.round((pos * (rightPos - midPos) + n2.pos * (midPos - leftPos)) * 1.0 / ((midPos - leftPos) + (rightPos - midPos)));
            }
        }
        else
        {
            topOffset = n1.getOffset(clef, offset);
            bottomOffset = getOffset(clef, offset);
            upperSpacing = 3 * StaffRow.lineSpacing - ScoreRenderer.barHeight2;
            if (topOffset - 3 * StaffRow.lineSpacing > bottomOffset)
            {
                setPosition(clef, offset, topOffset - upperSpacing - bottomOffset);
                n2.setPosition(clef, offset, topOffset - upperSpacing - bottomOffset);
                n1.pos = (int)Math.round((pos * (rightPos - midPos) + n2.pos * (midPos - leftPos)) * 1.0 / ((midPos - leftPos) + (rightPos - midPos)));
            }
            else
            {
                setPosition(clef, offset, 0);
                n2.setPosition(clef, offset, 0);
                n1.pos = (int)Math.round((pos * (rightPos - midPos) + n2.pos * (midPos - leftPos)) * 1.0 / ((midPos - leftPos) + (rightPos - midPos)));
            }
        }
    }
    
    /**
     * Places four groups, this object at leftPos, n1 at p1, n2 at p2 and n3 at rightPos, on one
     * slope using this object's level, which must already be set. The slope is the smaller in
     * magnitude of this minus n2 and n1 minus n3, from getOffset, divided by the full span. The
     * first pass anchors on n1's endpoint and projects it back to this object's position; the
     * second pass can re-anchor on n2 when n2 reaches further than n1 on the chosen side.
     */
    protected void adjustTriple(Note2 n1, Note2 n2, Note2 n3, int clef, int offset, int leftPos, int p1, int p2, int rightPos)
    {
        
        int topOffset = 0; int bottomOffset = 0; int lowerOffset = 0; int upperSpacing = 0;
        
        int leftDiff = getOffset(clef, offset) - n2.getOffset(clef, offset); 
        int rightDiff = n1.getOffset(clef, offset) - n3.getOffset(clef, offset);
        double slope = 0;
        if (Math.abs(leftDiff) < Math.abs(rightDiff))
            slope = 1.0 * leftDiff / ((rightPos - leftPos));
        else
            slope = 1.0 * rightDiff / ((rightPos - leftPos));
        if (level == 0)
        {
            topOffset = n1.getOffset(clef, offset);
            lowerOffset = n2.getOffset(clef, offset);
            bottomOffset = getOffset(clef, offset);
            upperSpacing = 3 * StaffRow.lineSpacing - ScoreRenderer.barHeight2;
            // At level 0, when n1's endpoint is smaller than this object's by more than three line
            // spacings less barHeight2, upperSpacing is added; otherwise the projected value is
            // clamped so it never exceeds this object's own endpoint.
            if (topOffset + 3 * StaffRow.lineSpacing - ScoreRenderer.barHeight2 < bottomOffset)
            {
                pos = topOffset + upperSpacing + (int)Math.round((p1 - leftPos) * slope);
                n3.pos = pos - (int)Math.round((rightPos - leftPos) * slope);
            }
            else
            {
                pos = topOffset + (int)Math.round((p1 - leftPos) * slope);
                if (pos > bottomOffset)
                    pos = bottomOffset;
                n3.pos = pos - (int)Math.round((rightPos - leftPos) * slope);
            }
            // n1 is set on the straight line between pos and n3.pos by its horizontal position,
            // the same weighting as in adjustPair.
            n1.pos = (int)Math.round(1.0 * (pos * (rightPos - p1) + n3.pos * (p1 - leftPos)) / ((p1 - leftPos) + (rightPos - p1)));
        }
        else
        {
            topOffset = n1.getOffset(clef, offset);
            bottomOffset = getOffset(clef, offset);
            upperSpacing = 3 * StaffRow.lineSpacing - ScoreRenderer.barHeight2;
            // Mirror for positive levels: upperSpacing is subtracted in the wide case, and the
            // clamp keeps pos from falling under this object's own endpoint.
            if (topOffset - 3 * StaffRow.lineSpacing + ScoreRenderer.barHeight2 > bottomOffset) 
            {
                pos = topOffset - upperSpacing + (int)Math.round((p1 - leftPos) * slope);
                n3.pos = pos - (int)Math.round((rightPos - leftPos) * slope);
            }
            else 
            {
                pos = topOffset + (int)Math.round((p1 - leftPos) * slope);
                if (pos < bottomOffset)
                    pos = bottomOffset; 
                n3.pos = pos - (int)Math.round((rightPos - leftPos) * slope);
            }
            n1.pos = (int)Math.round(1.0 * (pos * (rightPos - p1) + n3.pos * (p1 - leftPos)) / ((p1 - leftPos) + (rightPos - p1)));
        }
        if (level == 0) // adjust middle note
        {
            topOffset = n2.getOffset(clef, offset);
            bottomOffset = getOffset(clef, offset);
            upperSpacing = 3 * StaffRow.lineSpacing - ScoreRenderer.barHeight2;
            // Only when n2's endpoint is smaller than n1's does this pass move pos and n3, and n1
            // is recomputed only in the wide branch. The n2 interpolation after the nested if lies
            // outside it, so it runs in every case.
            if (topOffset < n1.getOffset(clef, offset)) 
                if (topOffset + 3 * StaffRow.lineSpacing - ScoreRenderer.barHeight2 < bottomOffset)
                {
                    pos = topOffset + upperSpacing + (int)Math.round((p2 - leftPos) * slope);
                    n3.pos = pos - (int)Math.round(slope * (rightPos - leftPos));
                    n1.pos = (int)Math.round(1.0 * (pos * (rightPos - p1) + n3.pos * (p1 - leftPos)) / ((p1 - leftPos) + (rightPos - p1)));
                }
                else
                {
                    pos = topOffset + (int)Math.round((p2 - leftPos) * slope);
                    if (pos > bottomOffset)
                        pos = bottomOffset;
                    n3.pos = pos - (int)Math.round(slope * (rightPos - leftPos));
                }
            n2.pos = (int)Math.round(1.0 * (pos * (rightPos - p2) + n3.pos * (p2 - leftPos)) / ((p2 - leftPos) + (rightPos - p2)));
        }
        else
        {
            topOffset = n2.getOffset(clef, offset);
            bottomOffset = getOffset(clef, offset);
            upperSpacing = 3 * StaffRow.lineSpacing - ScoreRenderer.barHeight2;
            // For positive levels the same re-anchoring happens only when n2's endpoint is larger
            // than n1's.
            if (topOffset > n1.getOffset(clef, offset)) 
                if (topOffset - 3 * StaffRow.lineSpacing + ScoreRenderer.barHeight2 > bottomOffset)
                {
                    pos = topOffset - upperSpacing + (int)Math.round((p2 - leftPos) * slope);
                    n3.pos = pos - (int)Math.round(slope * (rightPos - leftPos));
                    n1.pos = (int)Math.round(1.0 * (pos * (rightPos - p1) + n3.pos * (p1 - leftPos)) / ((p1 - leftPos) + (rightPos - p1)));
                }
                else
                {
                    pos = topOffset + (int)Math.round((p2 - leftPos) * slope);
                    if (pos < bottomOffset)
                        pos = bottomOffset;
                    n3.pos = pos - (int)Math.round(slope * (rightPos - leftPos));
                }
            n2.pos = (int)Math.round(1.0 * (pos * (rightPos - p2) + n3.pos * (p2 - leftPos)) / ((p2 - leftPos) + (rightPos - p2)));
        }
    }
    /**
     * Returns true when any note's sustainFlag differs from the first note's; the list must not be
     * empty, since get(0) throws IndexOutOfBoundsException otherwise.
     */
    protected boolean testMixed()
    {
        boolean result = false;
        int sf = 0;
        sf = ((PianoNote)notes.get(0)).sustainFlag;
        for (int i = 0; i < notes.size(); i++)
        {
            if (((PianoNote)notes.get(i)).sustainFlag != sf)
            {
                result = true;
                break;
            }
        }
        return result;
    }
    /**
     * Returns the largest per-note value, 0 for an empty list. The bound tc comes from
     * MidiFile.getLastDivision, or from PlayMidi.ticksPerQuarter when PlayMidi.hasChanged is set.
     * A note's rightPosition counts only when it is above tc / 16 and at most tc; otherwise its
     * leftPosition counts. With tc 480, a rightPosition of 240 is used, while 20 or 600 falls back
     * to leftPosition.
     */
    protected int maxLength()
    {
        int tc= MidiFile.getLastDivision();
        if (PlayMidi.hasChanged)
            tc = PlayMidi.ticksPerQuarter;
        int maxLen = 0;
        for (int i = 0; i < notes.size(); i++)
        {
            PianoNote piece = (PianoNote)notes.get(i);
            int pLen = 0;
            if (piece.rightPosition > tc / 16 && piece.rightPosition <= tc)
                pLen = piece.rightPosition;
            else
                pLen = piece.leftPosition;
            if (pLen > maxLen)
                maxLen = pLen;
        }
        return maxLen;
    }
    /**
     * Same clef resolution and scan as placeSegment, but returns the endpoint instead of storing
     * it: offset plus the extreme note's offset, pushed three line spacings beyond it and
     * corrected by one unit when firstY is positive, or -1 when no note passes the filter. Through
     * findExtremesFor it sets this.level and also changes channel4 and tied on matching notes. The
     * parameter level shadows the field.
     */
    protected int endpointValue(int level, int track1, int clef, int staffIndex, int offset)
    {
        int endpointValue = -1;
        if (clef == -1)
        {
            Clef foundClef = ScoreRenderer.scoreData.findClefBefore(index);
            if (foundClef != null)
            {
                clef = foundClef.clefIndex;
                staffIndex = foundClef.lineOffset;
            }
        }
        else if (clef == -2)
        {
            Clef foundClef = ScoreRenderer.scoreData.findClefAfter(index);
            if (foundClef != null)
            {
                clef = foundClef.clefIndex;
                staffIndex = foundClef.lineOffset;
            }
        }
        else
        {
            Clef foundClef = ScoreRenderer.scoreData.findClef(index);
            if (foundClef != null)
            {
                clef = foundClef.clefIndex;
                staffIndex = foundClef.lineOffset;
            }
        }
        findExtremesFor(level, track1);
        int topOffset = 0; int bottomOffset = 0;
        this.level = level;
        if (highestNote != null && lowestNote != null)
        {
            topOffset = endpointOffset(clef, highestNote, staffIndex);
            bottomOffset = endpointOffset(clef, lowestNote, staffIndex);
            if (this.level > 0)
            {
                endpointValue = offset + bottomOffset + StaffRow.unit + 3 * StaffRow.lineSpacing;
                if (firstY() > 0)
                    endpointValue = endpointValue - StaffRow.unit;
            }
            else
            {
                endpointValue = topOffset + offset - 3 * StaffRow.lineSpacing;
                if (firstY() > 0)
                    endpointValue = endpointValue + StaffRow.unit;
            }
        }
        
        return endpointValue;
    }
    /**
     * Clef resolution as elsewhere, then findExtremesIn, which leaves out notes whose
     * initTypeOrder() is true. The result goes into pos with upperSpacing pushing further to the
     * chosen side and the short-note rule of computeEndpoint; upPos and downPos are not touched,
     * and pos and level keep their values when no note matches.
     */
    protected void placeEndpoints(int level, int track, int clef, int staffIndex, int offset, int upperSpacing)
    {
        int topOffset = 0; int bottomOffset = 0;
        if (clef == -1)
        {
            Clef foundClef = ScoreRenderer.scoreData.findClefBefore(index);
            if (foundClef != null)
            {
                clef = foundClef.clefIndex;
                staffIndex = foundClef.lineOffset;
            }
        }
        else if (clef == -2)
        {
            Clef foundClef = ScoreRenderer.scoreData.findClefAfter(index);
            if (foundClef != null)
            {
                clef = foundClef.clefIndex;
                staffIndex = foundClef.lineOffset;
            }
        }
        else
        {
            Clef foundClef = ScoreRenderer.scoreData.findClef(index);
            if (foundClef != null)
            {
                clef = foundClef.clefIndex;
                staffIndex = foundClef.lineOffset;
            }
        }
        findExtremesIn(level, track);
        if (highestNote != null && lowestNote != null)
        {
            topOffset = endpointOffset(clef, highestNote, staffIndex);
            bottomOffset = endpointOffset(clef, lowestNote, staffIndex);
            this.level = level;
            if (level > 0)
            {
                if (lowestNote.isShortLength())
                    pos = offset + bottomOffset + StaffRow.unit + upperSpacing;
                else
                {
                    pos = offset + bottomOffset + StaffRow.unit + 3 * StaffRow.lineSpacing + upperSpacing;
                    if (firstY() > 0)
                        pos = pos - StaffRow.unit;
                }
            }
            else
            {
                if (highestNote.isShortLength())
                    pos = topOffset + offset - upperSpacing;
                else
                {
                    pos = topOffset + offset - 3 * StaffRow.lineSpacing - upperSpacing;
                    if (firstY() > 0)
                        pos = pos + StaffRow.unit;
                }
            }
        }
    }

    /**
     * True when some note is dotted and lies on track2 t; stops at the first match and gives false
     * for an empty list.
     */
    protected boolean hasHiddenAt(int t)
    {
        boolean result = false;
        for (int i = 0; i < notes.size(); i++)
            if (((PianoNote)notes.get(i)).dotted && ((PianoNote)notes.get(i)).track2 == t)
            {
                result = true;
                break;
            }
        return result;
    }
    /**
     * Finds the lowest and highest data1 among notes whose channel4 equals c and whose track2
     * equals t, changing only this object's fields. multiStaff reacts to any note, filtered or
     * not, whose track2 differs from the first note's. For adjacentNote a matching note is
     * compared with the list entry just before it, which need not match the filter, and neither
     * may be dotted.
     */
    protected void findExtremes(int c, int t)
    {
        PianoNote previous = null;
        minC = 200; maxC = -2;  lowestNote = null; highestNote = null;
        int i = 0;  boolean isFirst = false;
        int prevLane = 100;
        while (i < notes.size())
        {
            PianoNote n = (PianoNote)notes.get(i);
            // prevLane is fixed to the first note's track2 and never updated, so each later note
            // is compared with that first lane.
            if (prevLane != 100 && prevLane != n.track2)
                multiStaff = true;
            if (!isFirst)
            {
                prevLane = n.track2;
                previous = n; isFirst = true;
            }
            if (n.channel4 == c && n.track2 == t && n.data1 > maxC)
            {
                maxC = n.data1; highestNote = n;
            }
            if (n.channel4 == c && n.track2 == t && n.data1 < minC)
            {
                minC = n.data1; lowestNote = n;
            }
            // When upperOffsets differ by exactly one, the note with the larger upperOffset
            // becomes adjacentNote, for example 5 over 4; only otherwise is lowerOffset checked
            // the same way. On the first entry previous is the note itself, so the difference is
            // 0.
            if (n.channel4 == c && n.track2 == t && !n.dotted && !previous.dotted)
                if (Math.abs(n.upperOffset - previous.upperOffset) == 1)
                {
                    if (n.upperOffset > previous.upperOffset)
                        previous = n;
                    adjacentNote = previous;
                }
                else
                    if (Math.abs(n.lowerOffset - previous.lowerOffset) == 1)
                    {
                        if (n.lowerOffset > previous.lowerOffset)
                            previous = n;
                        adjacentNote = previous;
                    }
            // previous moves to the current note here on every pass, so the swap inside the
            // adjacency check only decides which note is stored.
            i++; previous = n;
        }
    }
    /**
     * Unfiltered form of the scan over all notes. The dotted test applies only to the upperOffset
     * check, so a one-step lowerOffset difference sets adjacentNote even for dotted notes.
     */
    protected void findExtremes( )
    {
        PianoNote previous = null;
        minC = 200; maxC = -2;  lowestNote = null; highestNote = null;
        int i = 0;  boolean isFirst = false;
        int prevLane = 100;
        while (i < notes.size())
        {
            PianoNote n = (PianoNote)notes.get(i);
            if (prevLane != 100 && prevLane != n.track2)
                multiStaff = true;
            if (!isFirst)
            {
                prevLane = n.track2;
                previous = n; isFirst = true;
            }
            if (n.data1 > maxC)
            {
                maxC = n.data1; highestNote = n;
            }
            if (n.data1 < minC)
            {
                minC = n.data1; lowestNote = n;
            }
            if (Math.abs(n.upperOffset - previous.upperOffset) == 1 && !n.dotted && !previous.dotted)
            {
                if (n.upperOffset > previous.upperOffset)
                    previous = n;
                adjacentNote = previous;
            }
            else
                if (Math.abs(n.lowerOffset - previous.lowerOffset) == 1)
                {
                    if (n.lowerOffset > previous.lowerOffset)
                        previous = n;
                    adjacentNote = previous;
                }
            i++; previous = n;
        }
    }
    /**
     * Switches to a level and restores the endpoint stored for it; any nonzero level, negative
     * ones included, restores downPos.
     */
    protected void applyLevel(int level)
    {
        this.level = level;
        if (level == 0)
            pos = upPos;
        else
            pos = downPos;
    }
    /**
     * Filtered scan like findExtremes(c, t) that also changes the notes: a note whose channel4 is
     * 2 is rewritten to the channel4 argument before filtering, so it then matches whenever its
     * track2 is t; every matching note is marked tied, and flagged is set when a matching note has
     * isFirst or isLast. These changes persist, so later scans and hasDecorations see them.
     */
    protected void findExtremesFor(int channel4, int t)
    {
        PianoNote previous = null;
        minC = 200; maxC = -2;  lowestNote = null; highestNote = null;
        int i = 0;  boolean isFirst = false;
        int prevLane = 100;
        while (i < notes.size())
        {
            PianoNote n = (PianoNote)notes.get(i);
            if (n.channel4 == 2)
                n.channel4 = channel4;
            if (prevLane != 100 && prevLane != n.track2)
                multiStaff = true;
            if (!isFirst)
            {
                prevLane = n.track2;
                previous = n; isFirst = true;
            }
            if (n.channel4 == channel4 && n.track2 == t)
                n.tied = true;
            if (n.channel4 == channel4 && n.track2 == t)
                if (n.isFirst || n.isLast)
                    flagged = true;
            if (n.channel4 == channel4 && n.track2 == t && n.data1 > maxC)
            {
                maxC = n.data1; highestNote = n;
            }
            if (n.channel4 == channel4 && n.track2 == t && n.data1 < minC)
            {
                minC = n.data1; lowestNote = n;
            }
            if (n.channel4 == channel4 && n.track2 == t && !n.dotted && !previous.dotted)
                if (Math.abs(n.upperOffset - previous.upperOffset) == 1)
                {
                    if (n.upperOffset > previous.upperOffset)
                        previous = n;
                    adjacentNote = previous;
                }
                else
                    if (Math.abs(n.lowerOffset - previous.lowerOffset) == 1)
                    {
                        if (n.lowerOffset > previous.lowerOffset)
                            previous = n;
                        adjacentNote = previous;
                    }
            i++; previous = n;
        }
    }
    /**
     * Unfiltered scan that ignores dotted notes for extremes and adjacency. After the first note,
     * previous advances only over visible notes, so two visible notes with dotted ones between
     * them are still compared; multiStaff still looks at every note.
     */
    protected void findExtremesVisible()
    {
        PianoNote previous = null;
        minC = 200; maxC = -2;  lowestNote = null; highestNote = null;
        int i = 0;  boolean isFirst = false;
        int prevLane = 100;
        while (i < notes.size())
        {
            PianoNote n = (PianoNote)notes.get(i);
            if (prevLane != 100 && prevLane != n.track2)
                multiStaff = true;
            if (!isFirst)
            {
                prevLane = n.track2;
                previous = n; isFirst = true;
            }
            if (!n.dotted)
            {
                if (n.data1 > maxC)
                {
                    maxC = n.data1; highestNote = n;
                }
                if (n.data1 < minC)
                {
                    minC = n.data1; lowestNote = n;
                }
                if (Math.abs(n.upperOffset - previous.upperOffset) == 1 && !n.dotted && !previous.dotted)
                {
                    if (n.upperOffset > previous.upperOffset)
                        previous = n;
                    adjacentNote = previous;
                }
                else
                    if (Math.abs(n.lowerOffset - previous.lowerOffset) == 1)
                    {
                        if (n.lowerOffset > previous.lowerOffset)
                            previous = n;
                        adjacentNote = previous;
                    }
                previous = n;
            }
            i++;
        }
    }
    /**
     * Filtered scan like findExtremes(c, t) that skips each note whose initTypeOrder() returns
     * true; a skipped note counts for nothing, not even for multiStaff, and previous keeps
     * pointing at the last note that was not skipped.
     */
    protected void findExtremesIn(int c, int t)
    {
        PianoNote previous = null;
        minC = 200; maxC = -2;  lowestNote = null; highestNote = null;
        int i = 0;  boolean isFirst = false;
        int prevLane = 100;
        while (i < notes.size())
        {
            PianoNote n = (PianoNote)notes.get(i);
            if (!n.initTypeOrder())
            {
                if (prevLane != 100 && prevLane != n.track2)
                    multiStaff = true;
                if (!isFirst)
                {
                    prevLane = n.track2;
                    previous = n; isFirst = true;
                }
                if (n.channel4 == c && n.track2 == t && n.data1 > maxC)
                {
                    maxC = n.data1; highestNote = n;
                }
                if (n.channel4 == c && n.track2 == t && n.data1 < minC)
                {
                    minC = n.data1; lowestNote = n;
                }
                if (n.channel4 == c && n.track2 == t && !n.dotted && !previous.dotted)
                    if (Math.abs(n.upperOffset - previous.upperOffset) == 1)
                    {
                        if (n.upperOffset > previous.upperOffset)
                            previous = n;
                        adjacentNote = previous;
                    }
                    else
                        if (Math.abs(n.lowerOffset - previous.lowerOffset) == 1)
                        {
                            if (n.lowerOffset > previous.lowerOffset)
                                previous = n;
                            adjacentNote = previous;
                        }
            }
            else
                n = previous;
            i++; previous = n;
        }
    }
    /**
     * Reports whether the stored endpoint for the level is still 0, the value reset leaves; any
     * nonzero level checks downPos.
     */
    protected boolean hasZeroOffset( int level)
    {
        if (level == 0)
            return (upPos == 0);
        else
            return (downPos == 0);
    }
    /**
     * True when any note has linked notes or is tied. Because findExtremesFor marks each matching
     * note tied, this becomes true for a group once that scan has matched a note.
     */
    protected boolean hasDecorations()
    {
        boolean result = false;
        for (int i = 0; i < notes.size(); i++)
        {
            if (((PianoNote)notes.get(i)).linkedNotes.size() > 0)
                result = true;
            if (((PianoNote)notes.get(i)).tied)
                result = true;
        }
        return result;
    }
    /**
     * True when any note lies on track2 t; false for an empty list.
     */
    protected boolean containsSide(int t)
    {
        boolean result = false;
        for (int i = 0; i < notes.size(); i++)
            if ((((PianoNote)notes.get(i)).track2 == t))
            {
                result = true;
                break;
            }
        return result;
    }
    /**
     * True only when the list is non-empty and every note is dotted: a single visible note, or no
     * dotted note at all, makes it false.
     */
    protected boolean hasMixedHidden()
    {
        boolean result = true;
        int hidden = 0;  int visible = 0;
        for (int i = 0; i < notes.size(); i++)
        {
            if (((PianoNote)notes.get(i)).dotted)
                hidden = 1;
            else
                visible = 1;
        }
        if (hidden == 0 || visible != 0)
            result = false;
        return result;
    }
    /**
     * Returns the dynamic of the first note whose dynamic is positive, or 0 when none is; firstB,
     * firstF, firstG, firstW, firstD, firstA and firstE follow the same pattern for their own
     * fields.
     */
    protected int firstC()
    {
        int c = 0;
        for (int i = 0; i < notes.size(); i++)
            if (((PianoNote)notes.get(i)).dynamic > 0)
            {
                c = ((PianoNote)notes.get(i)).dynamic;
                break;
            }
        return c;
    }
    protected int firstB()
    {
        int c = 0;
        for (int i = 0; i < notes.size(); i++)
            if (((PianoNote)notes.get(i)).articulation > 0)
            {
                c = ((PianoNote)notes.get(i)).articulation;
                break;
            }
        return c;
    }
    protected int firstF()
    {
        int c = 0;
        for (int i = 0; i < notes.size(); i++)
            if (((PianoNote)notes.get(i)).octaveShift > 0)
            {
                c = ((PianoNote)notes.get(i)).octaveShift;
                break;
            }
        return c;
    }
    protected int firstG()
    {
        int c = 0;
        for (int i = 0; i < notes.size(); i++)
            if (((PianoNote)notes.get(i)).velocity > 0)
            {
                c = ((PianoNote)notes.get(i)).velocity;
                break;
            }
        return c;
    }
    protected int firstW()
    {
        int c = 0;
        for (int i = 0; i < notes.size(); i++)
            if (((PianoNote)notes.get(i)).beamCount > 0)
            {
                c = ((PianoNote)notes.get(i)).beamCount;
                break;
            }
        return c;
    }
    protected int firstD()
    {
        int c = 0;
        for (int i = 0; i < notes.size(); i++)
            if (((PianoNote)notes.get(i)).pitchBend > 0)
            {
                c = ((PianoNote)notes.get(i)).pitchBend;
                break;
            }
        return c;
    }
    /**
     * Returns the first positive stemDirection, or 0; every endpoint calculation treats a positive
     * result as a reason to shorten the three-spacing extension by one unit.
     */
    protected int firstY()
    {
        int c = 0;
        for (int i = 0; i < notes.size(); i++)
            if (((PianoNote)notes.get(i)).stemDirection > 0)
            {
                c = ((PianoNote)notes.get(i)).stemDirection;
                break;
            }
        return c;
    }
    /**
     * Chooses the note by a positive stemDirection, as firstY does, but returns that note's
     * stemLength, which may itself be 0 or negative.
     */
    protected int firstZ()
    {
        int c = 0;
        for (int i = 0; i < notes.size(); i++)
            if (((PianoNote)notes.get(i)).stemDirection > 0)
            {
                c = ((PianoNote)notes.get(i)).stemLength;
                break;
            }
        return c;
    }
    protected int firstA()
    {
        int c = 0;
        for (int i = 0; i < notes.size(); i++)
            if (((PianoNote)notes.get(i)).accidental > 0)
            {
                c = ((PianoNote)notes.get(i)).accidental;
                break;
            }
        return c;
    }
    /**
     * Clears pos, upPos and downPos, after which hasZeroOffset returns true for both levels.
     */
    protected void reset()
    {
        pos = 0; upPos = 0; downPos = 0;
    }
    /**
     * Returns the first positive startOffset, or 0 when no note has one.
     */
    protected int firstE()
    {
        int c = 0;
        for (int i = 0; i < notes.size(); i++)
            if (((PianoNote)notes.get(i)).startOffset > 0)
            {
                c = ((PianoNote)notes.get(i)).startOffset;
                break;
            }
        return c;
    }
}
