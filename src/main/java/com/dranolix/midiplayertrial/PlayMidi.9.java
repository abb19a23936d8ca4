package com.dranolix.midiplayertrial;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses MusicXML parts into track events. Static lists collect repeat and navigation markers
 * shared by all parts.
 */
public class PlayMidi extends BaseActivity implements View.OnTouchListener {
    static int fermataSetting = 2;
    /**
     * Holds SignMarker entries: repeat starts, second endings, segno and coda destinations.
     */
    protected static ArrayList midiNumberList = new ArrayList<>();
    /**
     * Holds JumpMarker entries: repeat backs, first endings, da capo, dal segno, fine and to coda.
     */
    protected static ArrayList events = new ArrayList<>();
    public static int ticksPerQuarter = 480;
    public static int durationScale = 0;
    public static int currentPart = 0;
    public static ArrayList parts = new ArrayList<>();  // Track list
    EditText fromBarEdit;
    EditText toBarEdit;
    EditText tempoEdit;
    EditText transposeEdit;
    String filePath;
    CheckBox loopCheck;
    TextView statusText;
    String currentTitle;
    CheckBox muteCheck;
    boolean dirty = false;
    int chordMode = 0;
    String currentText = "";
    ArrayList barList = null;
    ListView listView = null;
    Dialog optionsDialog = null;
    Dialog aboutDialog = null;
    Spinner instrumentSpinner = null;
    EditText searchEdit = null;
    EditText nameEdit = null;
    int countM = 0;
    PianoNote lastNote = null;
    PianoNote previousNote = null;
    int maxChord = 0;
    boolean tempoPending = false;
    Cursor currentEvent = null;
    boolean octaveShiftActive = false;
    int octaveShiftType = 0;
    PianoNote ornamentNote = null;
    boolean ornamentPending = false;
    int ornamentSpan = 0;
    boolean layoutReady = false;
    boolean scoreLoaded = false;
    int countM2 = 0;
    protected boolean scoreReady = false;
    boolean pastMeasureEnd = false;
    int clefOctaveChange = 0;
    Beam beam1 = null;
    Beam beam2 = null;
    Beam beam3 = null;
    Beam beam4 = null;
    Beam beam5 = null;
    Beam fastForwardButton = null;
    Beam cursorState = null;
    Beam cursorBackup = null;
    Beam graceBeam4 = null;
    boolean beam1Held = false;
    boolean leftBarlineFlag = false;
    boolean leftEndingFlag = false;
    boolean rightEndingFlag = false;
    boolean repeatRightFlag = false;
    int divisions = 0;
    int beats = 0;
    int beatType = 0;
    int measure_start = 0;
    int clicks = 0;
    int eighth = 0;
    /**
     * Current tick. Notes and forward move it ahead, backup moves it back.
     */
    int cursorTick = 0;
    boolean endingOpen = false;
    int beamState = 0;
    boolean measureEnd = false;
    Node keySignatureNode = null;
    int chromaticShift = 0;
    int backupTotal = 0;
    boolean flagBt = false;

    protected void parseMeasures(int partIndex, Node part) {
        // A tempo still pending from the previous part is cleared, not written at this part's
        // ticks.
        if (tempoPending) {
            tempoPending = false;
        }
        previousNote = null;
        lastNote = null;
        clefOctaveChange = 0;
        boolean staffTwo = false;
        // The counter is advanced before any lookup, so with currentPart starting at 0 the first
        // part writes into parts[1]. parts[0] receives only the shared tempo and time-signature
        // events.
        currentPart++;
        keySignatureNode = null;
        chromaticShift = 0;
        divisions = 0;
        beats = 0;
        beatType = 0;
        measure_start = 0;
        clicks = 0;
        eighth = 0;
        cursorTick = 0;
        beamState = 0;
        PianoNote.resetAll();

        NodeList measureList = ((Element) part).getElementsByTagName("measure");

        int clef = 0;
        int measureCount = -1;

        for (int y = 0; y < measureList.getLength(); y++) // cycle through measures
        {
            // Tick at which this measure began. Dynamics and words placed exactly here are muted.
            countM = cursorTick;

            // Each held beam survives one measure boundary only. Its flag is consumed here, so it
            // is cleared at the next boundary unless set again.
            if (!beam1Held) beam1 = null;
            else beam1Held = false;
            if (!leftBarlineFlag) beam2 = null;
            else leftBarlineFlag = false;
            if (!leftEndingFlag) beam3 = null;
            else leftEndingFlag = false;
            if (!rightEndingFlag) beam4 = null;
            else rightEndingFlag = false;
            if (!repeatRightFlag) beam5 = null;
            else repeatRightFlag = false;

            fastForwardButton = null;
            cursorState = null;
            cursorBackup = null;
            graceBeam4 = null;

            PianoNote.activeNotes.size();
            Node measure = measureList.item(y);
            pastMeasureEnd = false;

            NodeList elements = measure.getChildNodes();

            int thisBarline = 0;

            for (int z = 0; z < elements.getLength(); z++) // cycle through measure contents
            {
                Node staffDetails = elements.item(z);
                // measureCount goes from -1 to 0 on the first element and back to -1 after each
                // barline.
                if (measureCount == -1) measureCount++;

                if (staffDetails.getNodeName().equals("attributes"))
                {
                    if (findChildNode(staffDetails, "staves") != null)
                    {
                        String stravNumber = getChildText(staffDetails, "staves");
                        // Once a part has more than one staff, staffTwo stays true for the rest of
                        // the part.
                        if (!stravNumber.equals("") && (int) Double.parseDouble(stravNumber) > 1) staffTwo = true;
                    }

                    // Each attributes element replaces the transpose node, but chromaticShift
                    // keeps its last value when transpose is absent.
                    keySignatureNode = findChildNode(staffDetails, "transpose");

                    if (keySignatureNode != null)
                    {
                        String trans = getChildText(keySignatureNode, "chromatic");
                        if (!trans.equals(""))
                        {
                            // The track stores the negated chromatic value.
                            chromaticShift = (int) Double.parseDouble(trans);
                            ((Track) parts.get(currentPart)).transposeShift = -chromaticShift;
                        }
                    }

                    Node clef1 = findChildNode(staffDetails, "clef");

                    if (clef1 != null)
                    {
                        // A clef with no number attribute gets 0. With two staves it is then not
                        // recorded in either staff list.
                        String numCheck = ((Element) clef1).getAttribute("number").trim();
                        int numVal;
                        if (!numCheck.equals("")) numVal = (int) Double.parseDouble(numCheck);
                        else numVal = 0;

                        String sign = getChildText(clef1, "sign");
                        String line = getChildText(clef1, "line");

                        if (findChildNode(clef1, "clef-octave-change") != null)
                        {
                            clefOctaveChange = (int) Double.parseDouble(getChildText(clef1, "clef-octave-change"));
                        }
                        else clefOctaveChange = 0;

                        int clefVal2;
                        if (!line.equals("")) clefVal2 = (int) Double.parseDouble(line);
                        else clefVal2 = 0;
                        // An unknown sign leaves clef as it was. The last clef seen in the part
                        // becomes track.clefIndex.
                        if (sign.equals("G")) clef = 0;
                        if (sign.equals("F")) clef = 1;
                        if (sign.equals("C")) clef = 2;

                        if (staffTwo)
                        {
                            if (numVal > 0)
                            {
                                if (numVal == 1)
                                {
                                    Clef clefVal = new Clef(cursorTick, sign, clefVal2);
                                    clefVal.staffOffset = clefOctaveChange;
                                    ((Track) parts.get(currentPart)).upperClefs.add(clefVal);
                                }
                                if (numVal == 2)
                                {
                                    Clef clefVal = new Clef(cursorTick, sign, clefVal2);
                                    clefVal.staffOffset = clefOctaveChange;
                                    ((Track) parts.get(currentPart)).lowerClefs.add(clefVal);
                                }
                            }
                        }
                        else
                        {
                            Clef clefVal = new Clef(cursorTick, sign, clefVal2);
                            clefVal.staffOffset = clefOctaveChange;
                            ((Track) parts.get(currentPart)).clefs.add(clefVal);
                        }
                    }

                    // The second clef is recorded only for a two-staff part with a staff number.
                    Node clef2 = findSecondChildNode(staffDetails, "clef");

                    if (clef2 != null)
                    {
                        String numCheck = ((Element) clef2).getAttribute("number").trim();
                        int numVal;
                        if (!numCheck.equals("")) numVal = (int) Double.parseDouble(numCheck);
                        else numVal = 0;

                        String sign = getChildText(clef2, "sign");
                        String line = getChildText(clef2, "line");

                        if (findChildNode(clef2, "clef-octave-change") != null)
                        {
                            clefOctaveChange = (int) Double.parseDouble(getChildText(clef2, "clef-octave-change"));
                        }
                        else clefOctaveChange = 0;

                        int clefVal2;
                        if (!line.equals("")) clefVal2 = (int) Double.parseDouble(line);
                        else clefVal2 = 0;
                        if (sign.equals("G")) clef = 0;
                        if (sign.equals("F")) clef = 1;
                        if (sign.equals("C")) clef = 2;

                        if (staffTwo && numVal > 0)
                        {
                            if (numVal == 1)
                            {
                                Clef clefVal = new Clef(cursorTick, sign, clefVal2);
                                clefVal.staffOffset = clefOctaveChange;
                                ((Track) parts.get(currentPart)).upperClefs.add(clefVal);
                            }
                            if (numVal == 2)
                            {
                                Clef clefVal = new Clef(cursorTick, sign, clefVal2);
                                clefVal.staffOffset = clefOctaveChange;
                                ((Track) parts.get(currentPart)).lowerClefs.add(clefVal);
                            }
                        }
                    }

                    Node key = findChildNode(staffDetails, "key");

                    if (key != null)
                    {
                        // fifths must be present and numeric, or parseDouble throws.
                        int num = (int) Double.parseDouble(getChildText(key, "fifths"));

                        if (keySignatureNode != null && chromaticShift != 0)
                        {
                            num = stepPosition(num, chromaticShift);
                        }

                        // Negative fifths are stored as an unsigned byte, as in a MIDI
                        // key-signature meta event: -3 becomes 253.
                        if (num < 0) num = num + 256;
                        ((Track) parts.get(currentPart)).addEvent(new KeySignature(cursorTick, 0, num, 0));
                    }

                    Node divisionCheck = findChildNode(staffDetails, "divisions");
                    if (divisionCheck != null)
                    {
                        // A divisions value of 0 makes the following division throw
                        // ArithmeticException.
                        divisions = (int) Double.parseDouble(divisionCheck.getFirstChild().getNodeValue());
                        // Example: 480 ticks per quarter with divisions 24 gives durationScale 20,
                        // so one division spans 20 ticks.
                        durationScale = ticksPerQuarter / divisions;
                        // raise the resolution when it is not a multiple of the divisions
                        if (ticksPerQuarter % divisions > 0)
                        {
                            int baseCalc;
                            // Raises the resolution to divisions * 6 * 2^k, the first such value
                            // of at least 480. Example: divisions 7 gives 42, 84, 168, 336, 672,
                            // so ticksPerQuarter becomes 672 and durationScale 96. With divisions
                            // 100 the loop never runs and the result is 600.
                            for (baseCalc = divisions * 3 * 2; baseCalc < 480; baseCalc *= 2) {}
                            // ticksPerQuarter is static, so the new resolution holds for every
                            // later part, while ticks already emitted keep the scale in force when
                            // they were made.
                            ticksPerQuarter = baseCalc;
                            durationScale = ticksPerQuarter / divisions;
                        }
                        if (ticksPerQuarter % divisions > 0) System.out.println("Resolution Calc Error : ");
                    }

                    Node timeCheck = findChildNode(staffDetails, "time");
                    if (timeCheck != null)
                    {
                        String beatsTest2 = getChildText(timeCheck, "beats");
                        String beatTypeTest2 = getChildText(timeCheck, "beat-type");
                        // A time signature is emitted only when both beats and beat-type are
                        // present. It always goes to parts[0].
                        if (!beatsTest2.equals("") && !beatTypeTest2.equals(""))
                        {
                            beats = (int) Double.parseDouble(beatsTest2);
                            beatType = (int) Double.parseDouble(beatTypeTest2);
                            ((Track) parts.get(0)).addEvent(new BeatPattern(cursorTick, 0, beats, beatType, 24, 8));
                        }
                    }
                }

                if (staffDetails.getNodeName().equals("sound"))
                {
                    String tempoCheck = ((Element) staffDetails).getAttribute("tempo").trim();

                    if (!tempoCheck.equals(""))
                    {
                        // The value is truncated to an int first. Tempo 120 gives 500000
                        // microseconds per quarter, and tempo 0 throws ArithmeticException.
                        int bpm2 = (int) Double.parseDouble(tempoCheck);
                        // Note 60000000 = microseconds per minute for tempo conversion
                        ((Track) parts.get(0)).addEvent(new Cursor(cursorTick, 0, 60000000 / bpm2));
                    }
                }

                if (staffDetails.getNodeName().equals("barline"))
                {
                    // 1 = left, 2 = right
                    int barlineLocation = ((Element) staffDetails).getAttribute("location").equals("left") ? 1 : 2;
                    boolean isDuplicate = false;
                    // Track.barlines is static and shared by all parts, so a barline repeated in
                    // several parts at the same tick and side is recorded once.
                    for (int q = 0; q < Track.barlines.size(); q++)
                    {
                        if (((Marker) Track.barlines.get(q)).tick == cursorTick && ((Marker) Track.barlines.get(q)).location == barlineLocation)
                        {
                            isDuplicate = true;
                            break;
                        }
                    }
                    // The barline tick is noted even for a duplicate, so dynamics at this tick are
                    // still muted.
                    thisBarline = cursorTick;
                    measureCount = -1;

                    if (!isDuplicate)
                    {
                        if (((Element) staffDetails).getAttribute("location").equals("left")) barlineLocation = 1;
                        else barlineLocation = 2;
                        String barStyle = "";
                        if (findChildNode(staffDetails, "bar-style") != null) barStyle = getChildText(staffDetails, "bar-style");
                        String ending = "";
                        String endingType = "";
                        Node barline = findChildNode(staffDetails, "ending");
                        if (barline != null)
                        {
                            ending = ((Element) barline).getAttribute("number").trim();
                            endingType = ((Element) barline).getAttribute("type").trim();
                        }

                        Marker thisBarline1 = new Marker(cursorTick, barlineLocation);
                        thisBarline1.barStyle = barStyle;
                        if (!ending.equals("") && !endingType.equals(""))
                        {
                            // Ending numbers other than 1 and 2 are ignored. A list such as "1, 2"
                            // makes parseDouble throw. Codes: 1 start, 2 stop, 3 any other type.
                            if ((int) Double.parseDouble(ending) == 1)
                            {
                                if (endingType.equals("start"))
                                {
                                    thisBarline1.firstEnding = 1;
                                    events.add(new JumpMarker(cursorTick, 0, 1));
                                }
                                else if (endingType.equals("stop")) thisBarline1.firstEnding = 2;
                                else thisBarline1.firstEnding = 3;
                            }
                            if ((int) Double.parseDouble(ending) == 2)
                            {
                                if (endingType.equals("start"))
                                {
                                    thisBarline1.secondEnding = 1;
                                    midiNumberList.add(new SignMarker(cursorTick, 0, 1));
                                }
                                else if (endingType.equals("stop")) thisBarline1.secondEnding = 2;
                                else thisBarline1.secondEnding = 3;
                            }
                        }

                        Node repeat = findChildNode(staffDetails, "repeat");
                        int repType;
                        boolean repActive;

                        if (repeat != null)
                        {
                            repActive = true;
                            if (((Element) repeat).getAttribute("direction").equals("forward"))
                            {
                                repType = 1;  // repeat start
                                midiNumberList.add(new SignMarker(cursorTick, 0, 0));
                            }
                            else
                            {
                                repType = 2;
                                // A backward repeat closing a first ending gets jump type 2; any
                                // other backward repeat gets 0. This relies on the ending being
                                // read before the repeat.
                                if (thisBarline1.firstEnding == 2) events.add(new JumpMarker(cursorTick, 0, 2));
                                else events.add(new JumpMarker(cursorTick, 0, 0));
                            }
                        }
                        else
                        {
                            repType = 0;
                            repActive = false;
                        }

                        thisBarline1.hasRepeat = repActive;
                        thisBarline1.repeatType = repType;

                        Track.barlines.add(thisBarline1);
                    }
                }

                // These are reset for every child element, so staff and offset never carry over
                // between directions.
                String test = "";
                int staffNo = 0;
                int offset = 0;
                if (staffDetails.getNodeName().equals("direction"))
                {
                    String dynLine = ((Element) staffDetails).getAttribute("placement");

                    // Placement codes: 1 above, 2 below, 0 absent or other.
                    int dynLinePlacement = dynLine.equals("above") ? 1 : 0;
                    if (dynLine.equals("below")) dynLinePlacement = 2;

                    // A direction with no staff element goes to staff 1 in a two-staff part and to
                    // staff 0 otherwise.
                    if (findChildNode(staffDetails, "staff") != null)
                    {
                        String staffNoTest = getChildText(staffDetails, "staff");
                        if (!staffNoTest.equals("")) staffNo = (int) Double.parseDouble(staffNoTest);
                    }
                    else if (staffTwo)
                    {
                        staffNo = 1;
                    }
                    else
                    {
                        staffNo = 0;
                    }

                    if (findChildNode(staffDetails, "offset") != null)
                    {
                        String offsetTest = getChildText(staffDetails, "offset");
                        // The offset is truncated before scaling, so 1.5 at scale 20 gives 20
                        // ticks.
                        offset = (int) Double.parseDouble(offsetTest) * durationScale;
                    }

                    // getElementsByTagName also returns nested direction-type elements, in
                    // document order.
                    NodeList directionList = ((Element) staffDetails).getElementsByTagName("direction-type");

                    for (int dir = 0; dir < directionList.getLength(); dir++)
                    {
                        Node directionNode = directionList.item(dir);
                        if (directionNode != null)
                        {
                            Node wedge = findChildNode(directionNode, "octave-shift");

                            if (wedge != null)
                            {
                                String octaveShiftCheck = ((Element) wedge).getAttribute("type");

                                int octaveShiftNumber = 0;

                                // Shift codes: 1 down, 2 up, 3 stop, 4 continue, 0 other. Active
                                // state and type persist across measures until a stop.
                                if (octaveShiftCheck.equals("down"))
                                {
                                    octaveShiftNumber = 1;
                                    octaveShiftActive = true;
                                    octaveShiftType = 1;
                                }
                                else if (octaveShiftCheck.equals("up"))
                                {
                                    octaveShiftNumber = 2;
                                    octaveShiftActive = true;
                                    octaveShiftType = 2;
                                }
                                else if (octaveShiftCheck.equals("stop"))
                                {
                                    octaveShiftNumber = 3;
                                    octaveShiftActive = false;
                                    octaveShiftType = 0;
                                }
                                else if (octaveShiftCheck.equals("continue")) octaveShiftNumber = 4;

                                PositionInfo octaveShiftInfo = new PositionInfo(cursorTick + offset, octaveShiftNumber);

                                ((Track) parts.get(currentPart)).octaveShifts.add(octaveShiftInfo);
                            }

                            Node wedge2 = findChildNode(directionNode, "wedge");

                            if (wedge2 != null)
                            {
                                String wedgeCheck = ((Element) wedge2).getAttribute("type");
                                String wedgeSpread = ((Element) wedge2).getAttribute("spread");
                                int wedgeType = 0;

                                if (wedgeCheck.equals("crescendo")) wedgeType = 1;
                                else if (wedgeCheck.equals("diminuendo")) wedgeType = 2;
                                else if (wedgeCheck.equals("stop")) wedgeType = 3;

                                Hairpin wedge1 = new Hairpin(cursorTick + offset, wedgeType);
                                if (!wedgeSpread.equals(""))
                                {
                                    double widthCalc = Double.parseDouble(wedgeSpread);

                                    // The spread is rounded to the nearest whole number, so 7.5
                                    // gives 8.
                                    widthCalc = Math.round(widthCalc);

                                    wedge1.spread = (int) widthCalc;
                                }

                                // default opening for diminuendo hairpins without a spread
                                if (wedge1.type == 2 && wedge1.spread == 0)
                                {
                                    wedge1.spread = 15;
                                }

                                wedge1.placement = dynLinePlacement;

                                ((Track) parts.get(currentPart)).hairpins.add(wedge1);
                            }

                            Node wedge3 = findChildNode(directionNode, "dynamics");

                            Dynamics dyn1;

                            if (wedge3 != null)
                            {
                                NodeList dynList = wedge3.getChildNodes();
                                // The first child element's tag name is taken as the marking, so a
                                // child f yields "f". Text nodes start with '#' and are passed
                                // over.
                                for (int dc = 0; dc < dynList.getLength(); dc++)
                                {
                                    test = dynList.item(dc).getNodeName();

                                    if (test != null && !test.equals("") && !test.startsWith("#")) {
                                        break; // Dynamic value in "test"
                                    }
                                }
                                if (test != null && !test.equals("")) {
                                    dyn1 = new Dynamics(2, cursorTick, test);
                                    dyn1.offset = dynLinePlacement;
                                    dyn1.repeat = staffNo;
                                    // A marking at the barline tick or at the measure's first tick
                                    // is created muted.
                                    if (thisBarline == dyn1.ticks) dyn1.muted = true;
                                    if (countM == dyn1.ticks) dyn1.muted = true;
                                }
                                else dyn1 = null;
                            }
                            else dyn1 = null;

                            // Words, segno and coda are checked in turn, each replacing dyn1, so
                            // only the last found in one direction-type is kept. Segno and coda
                            // reuse the text left in test.
                            if (findChildNode(directionNode, "words") != null)
                            {
                                test = getChildText(directionNode, "words");

                                dyn1 = new Dynamics(1, cursorTick, test);
                                dyn1.offset = dynLinePlacement;
                                dyn1.repeat = staffNo;
                                if (thisBarline == dyn1.ticks) dyn1.muted = true;
                                if (countM == dyn1.ticks) dyn1.muted = true;
                            }

                            if (findChildNode(directionNode, "segno") != null)
                            {
                                dyn1 = new Dynamics(3, cursorTick, test);
                                dyn1.offset = dynLinePlacement;
                                dyn1.repeat = staffNo;
                                if (thisBarline == dyn1.ticks) dyn1.muted = true;
                                if (countM == dyn1.ticks) dyn1.muted = true;
                            }

                            if (findChildNode(directionNode, "coda") != null)
                            {
                                dyn1 = new Dynamics(4, cursorTick, test);
                                dyn1.offset = dynLinePlacement;
                                dyn1.repeat = staffNo;
                                if (thisBarline == dyn1.ticks) dyn1.muted = true;
                                if (countM == dyn1.ticks) dyn1.muted = true;
                            }

                            // Staff 1 or 2 goes into that staff's list and into the combined list.
                            // Any higher staff number is dropped.
                            if (dyn1 != null)
                            {
                                // Make sure a dynamic was found
                                if (staffNo == 0)
                                {
                                    ((Track) parts.get(currentPart)).dynamics.add(dyn1);
                                }
                                else if (staffNo == 1)
                                {
                                    ((Track) parts.get(currentPart)).dynamicsUpper.add(dyn1);

                                    ((Track) parts.get(currentPart)).dynamics.add(dyn1);
                                }
                                else if (staffNo == 2)
                                {
                                    ((Track) parts.get(currentPart)).dynamicsLower.add(dyn1);

                                    ((Track) parts.get(currentPart)).dynamics.add(dyn1);
                                }
                            }
                        }
                    }

                    Node soundNode = findChildNode(staffDetails, "sound");
                    if (soundNode != null)
                    {
                        Element d = (Element) soundNode;

                        String soundDiv = d.getAttribute("divisions").trim();
                        int soundDiv2;  // divisions setting

                        if (!soundDiv.equals("")) soundDiv2 = (int) Double.parseDouble(soundDiv);
                        else soundDiv2 = 0;

                        String bpmText2 = d.getAttribute("tempo").trim();

                        if (!bpmText2.equals(""))
                        {
                            int bpm3 = (int) Double.parseDouble(bpmText2);

                            ((Track) parts.get(0)).addEvent(new Cursor(cursorTick, 0, 60000000 / bpm3));
                        }

                        // Sound attributes add at most one marker per tick and type. Jump types: 0
                        // repeat back, 1 first ending, 2 repeat back from first ending, 3 dal
                        // segno, 4 da capo, 5 fine, 6 to coda.
                        if (!d.getAttribute("dacapo").trim().equals(""))
                        {
                            boolean gotLoc = false;
                            for (int daLoc = 0; daLoc < events.size(); daLoc++)
                            {
                                if (((JumpMarker) events.get(daLoc)).tick == cursorTick && ((JumpMarker) events.get(daLoc)).type == 4) gotLoc = true;
                            }
                            if (!gotLoc) events.add(new JumpMarker(cursorTick, 0, 4));
                        }

                        String segno = d.getAttribute("segno").trim();

                        if (!segno.equals(""))
                        {
                            boolean gotLoc = false;
                            // Sign types: 0 repeat start, 1 second ending, 4 segno, 5 coda.
                            for (int segLoc = 0; segLoc < midiNumberList.size(); segLoc++)
                            {
                                if (((SignMarker) midiNumberList.get(segLoc)).tick == cursorTick && ((SignMarker) midiNumberList.get(segLoc)).type == 4) gotLoc = true;
                            }
                            if (!gotLoc)
                            {
                                SignMarker sm = new SignMarker(cursorTick, 0, 4);
                                sm.label = segno;
                                sm.divisions = soundDiv2;  // segno divisions setting
                                midiNumberList.add(sm);
                            }
                        }

                        String dalsegno = d.getAttribute("dalsegno").trim();
                        if (!dalsegno.equals(""))
                        {
                            boolean gotLoc = false;
                            for (int daLoc = 0; daLoc < events.size(); daLoc++)
                            {
                                if (((JumpMarker) events.get(daLoc)).tick == cursorTick && ((JumpMarker) events.get(daLoc)).type == 3) gotLoc = true;
                            }
                            if (!gotLoc)
                            {
                                JumpMarker dalSegnoMarker = new JumpMarker(cursorTick, 0, 3);
                                dalSegnoMarker.label = dalsegno;       // compared with the segno destination
                                dalSegnoMarker.divisions = soundDiv2;
                                events.add(dalSegnoMarker);
                            }
                        }

                        String tocoda = d.getAttribute("tocoda").trim();

                        if (!tocoda.equals(""))
                        {
                            boolean gotLoc = false;
                            for (int toCoLoc = 0; toCoLoc < events.size(); toCoLoc++)
                            {
                                if (((JumpMarker) events.get(toCoLoc)).tick == cursorTick && ((JumpMarker) events.get(toCoLoc)).type == 6) gotLoc = true;
                            }
                            if (!gotLoc)
                            {
                                JumpMarker toCodaMarker = new JumpMarker(cursorTick, 0, 6);
                                toCodaMarker.label = tocoda;
                                toCodaMarker.divisions = soundDiv2;
                                events.add(toCodaMarker);
                            }
                        }

                        String coda = d.getAttribute("coda").trim();
                        if (!coda.equals(""))
                        {
                            boolean gotLoc = false;
                            for (int coLoc = 0; coLoc < midiNumberList.size(); coLoc++)
                            {
                                if (((SignMarker) midiNumberList.get(coLoc)).tick == cursorTick && ((SignMarker) midiNumberList.get(coLoc)).type == 5) gotLoc = true;
                            }
                            if (!gotLoc)
                            {
                                SignMarker sm = new SignMarker(cursorTick, 0, 5);
                                sm.label = coda;
                                sm.divisions = soundDiv2;  // coda divisions setting
                                midiNumberList.add(sm);
                            }
                        }

                        if (!d.getAttribute("fine").trim().equals(""))
                        {
                            boolean gotLoc = false;
                            for (int fineLoc = 0; fineLoc < events.size(); fineLoc++)
                            {
                                if (((JumpMarker) events.get(fineLoc)).tick == cursorTick && ((JumpMarker) events.get(fineLoc)).type == 5) gotLoc = true;
                            }
                            if (!gotLoc)
                            {
                                JumpMarker fineMarker = new JumpMarker(cursorTick, 0, 5);
                                events.add(fineMarker);
                            }
                        }

                        d.getAttribute("dynamics").trim();
                    }
                }

                if (staffDetails.getNodeName().equals("backup"))
                {
                    // The grace and ornament placement runs before the cursor moves back, because
                    // it uses the cursor of the voice that just ended.
                    if (ornamentPending)
                    {
                        // place the pending grace notes around the ornamented note
                        if (GraceNotes.notes.size() > 0)
                        {
                            int channel = ((Track) parts.get(currentPart)).channel;
                            backupTotal = 0;
                            int graceCount = GraceNotes.notes.size();
                            if (graceCount == 1)
                            {
                                int steps = 0;
                                PianoNote grace = (PianoNote) GraceNotes.notes.get(0);
                                int span = 0;
                                int mainPitch = 1;
                                if (ornamentPending)
                                {
                                    steps = ornamentSteps(ornamentNote.lengthCode);
                                    // The ornament span is shared among the trill steps and the
                                    // grace note. Example: span 480, offset 0, steps 2 gives 480 *
                                    // 1/6 = 80 ticks.
                                    span = (int) ((ornamentSpan - ornamentNote.ornamentOffset) * (1.0 / (steps * 2 + 2)));
                                    mainPitch = ornamentNote.pitch + ornamentInterval(ornamentNote);
                                    grace.tick -= span;
                                    grace.displayTick = grace.tick;
                                }
                                int graceLen = graceTicks(5, divisions);
                                // The grace length is capped at graceTicks(5, divisions), or at
                                // the span if that is shorter.
                                if (span <= graceLen) graceLen = span;
                                grace.graceLength = graceLen;
                                grace.graceOrder = 1;
                                backupTotal += graceLen;
                                ((Track) parts.get(currentPart)).noteList.add(grace);
                                int offLen = ornamentPending ? graceLen : (int) (graceLen * 0.9);
                                ((Track) parts.get(currentPart)).addEvent(grace);
                                ((Track) parts.get(currentPart)).addEvent(new NoteOff(offLen + grace.tick, 0, channel, grace.pitch, 0));
                                if (ornamentPending)
                                {
                                    ((Track) parts.get(currentPart)).addEvent(new NoteOff(ornamentNote.tick + graceLen, 0, channel, ornamentNote.pitch, 0));
                                    addOrnamentNotes(graceLen, channel, mainPitch, steps);
                                }
                                GraceNotes.clear();
                            }
                            else if (graceCount == 2)
                            {
                                int steps = 0;
                                int graceLen = 0;
                                int mainPitch = 1;
                                for (int n = 0; n < graceCount; n++)
                                {
                                    PianoNote grace = (PianoNote) GraceNotes.notes.get(n);
                                    int span;
                                    if (ornamentPending)
                                    {
                                        steps = ornamentSteps(ornamentNote.lengthCode);
                                        // With two grace notes the divisor is steps * 2 + 3.
                                        // Example: 480 with steps 2 gives 68 ticks.
                                        span = (int) ((ornamentSpan - ornamentNote.ornamentOffset) * (1.0 / (steps * 2 + 3)));
                                        mainPitch = ornamentNote.pitch + ornamentInterval(ornamentNote);
                                    }
                                    else
                                    {
                                        span = graceLen;
                                    }
                                    graceLen = graceTicks(5, divisions);
                                    // With two grace notes and an ornament, the grace length is
                                    // always the span, uncapped by graceTicks.
                                    if (ornamentPending || span <= graceLen) graceLen = span;
                                    grace.graceLength = graceLen;
                                    grace.graceOrder = graceCount - n;
                                    backupTotal += graceLen;
                                    if (ornamentPending)
                                    {
                                        // Each grace is moved back by (graceCount - n) * graceLen.
                                        // With graceLen 60 the first moves back 120 and the second
                                        // 60, so they keep their written order before the
                                        // ornament.
                                        grace.tick -= (graceCount - n) * graceLen;
                                        grace.displayTick = grace.tick;
                                    }
                                    else
                                    {
                                        grace.tick += graceLen * n;
                                        grace.displayTick = grace.tick;
                                    }
                                    ((Track) parts.get(currentPart)).noteList.add(grace);
                                    int offLen = ornamentPending ? graceLen : (int) (graceLen * 0.9);
                                    ((Track) parts.get(currentPart)).addEvent(grace);
                                    ((Track) parts.get(currentPart)).addEvent(new NoteOff(offLen + grace.tick, 0, channel, grace.pitch, 0));
                                }
                                if (ornamentPending)
                                {
                                    ((Track) parts.get(currentPart)).addEvent(new NoteOff(ornamentNote.tick + graceLen, 0, channel, ornamentNote.pitch, 0));
                                    addOrnamentNotes(graceLen, channel, mainPitch, steps);
                                }
                                GraceNotes.clear();
                            }
                            else
                            {
                                int steps = 0;
                                int graceLen = 0;
                                int mainPitch = 1;
                                for (int n = 0; n < graceCount; n++)
                                {
                                    PianoNote grace = (PianoNote) GraceNotes.notes.get(n);
                                    int span;
                                    if (ornamentPending)
                                    {
                                        steps = ornamentSteps(ornamentNote.lengthCode);
                                        // With three or more graces the divisor is steps * 2 +
                                        // graceCount + 1. Example: 480 with steps 2 and three
                                        // graces gives 60 ticks, capped by graceTicks.
                                        span = (int) ((ornamentSpan - ornamentNote.ornamentOffset) * (1.0 / (steps * 2 + graceCount + 1)));
                                        mainPitch = ornamentNote.pitch + ornamentInterval(ornamentNote);
                                    }
                                    else
                                    {
                                        span = graceLen;
                                    }
                                    graceLen = graceTicks(5, divisions);
                                    if (span <= graceLen) graceLen = span;
                                    grace.graceLength = graceLen;
                                    grace.graceOrder = graceCount - n;
                                    backupTotal += graceLen;
                                    if (ornamentPending)
                                    {
                                        grace.tick -= (graceCount - n) * graceLen;
                                        grace.displayTick = grace.tick;
                                    }
                                    else
                                    {
                                        grace.tick += graceLen * n;
                                        grace.displayTick = grace.tick;
                                    }
                                    ((Track) parts.get(currentPart)).noteList.add(grace);
                                    int offLen = ornamentPending ? graceLen : (int) (graceLen * 0.9);
                                    ((Track) parts.get(currentPart)).addEvent(grace);
                                    ((Track) parts.get(currentPart)).addEvent(new NoteOff(offLen + grace.tick, 0, channel, grace.pitch, 0));
                                }
                                if (ornamentPending)
                                {
                                    ((Track) parts.get(currentPart)).addEvent(new NoteOff(ornamentNote.tick + graceLen, 0, channel, ornamentNote.pitch, 0));
                                    addOrnamentNotes(graceLen, channel, mainPitch, steps);
                                }
                                GraceNotes.clear();
                            }
                            if (!ornamentPending)
                            {
                                shiftForGraceNotes(cursorTick, graceCount, backupTotal);
                            }
                            if (ornamentPending)
                            {
                                // The shift starts backupTotal ticks before the cursor, the ticks
                                // taken by the graces. The ornament state is then cleared so a
                                // later backup does not place it again.
                                shiftForGraceNotes(cursorTick - backupTotal, graceCount, backupTotal);
                                ornamentPending = false;
                                ornamentNote = null;
                                ornamentSpan = 0;
                            }
                        }
                        else
                        {
                            // backupTotal is kept only while notes exist at the cursor tick.
                            if (notesAtTick(cursorTick) <= 0)
                            {
                                backupTotal = 0;
                            }
                            if (ornamentPending)
                            {
                                int steps = ornamentSteps(ornamentNote.lengthCode);
                                // Without grace notes the divisor is steps * 2 + 1. Example: span
                                // 480 with steps 3 gives 68 ticks.
                                int span = (int) ((ornamentSpan - ornamentNote.ornamentOffset) * (1.0 / (steps * 2 + 1)));
                                int mainPitch = ornamentNote.pitch + ornamentInterval(ornamentNote);
                                int channel = ((Track) parts.get(currentPart)).channel;
                                ((Track) parts.get(currentPart)).addEvent(new NoteOff(ornamentNote.tick + span, 0, channel, ornamentNote.pitch, 0));
                                addOrnamentNotes(span, channel, mainPitch, steps);
                                ornamentPending = false;
                                ornamentNote = null;
                                ornamentSpan = 0;
                            }
                        }
                    }
                    // A deferred tempo is written at the cursor before the backup moves it;
                    // currentEvent must be set whenever tempoPending is true.
                    if (tempoPending)
                    {
                        ((Track) parts.get(0)).addEvent(new Cursor(cursorTick, 0, currentEvent.getTempo()));
                        tempoPending = false;
                    }
                    String duration = getChildText(staffDetails, "duration");
                    // The duration is truncated to an int before scaling, so 1.5 divisions at
                    // scale 20 moves back 20 ticks, not 30.
                    cursorTick = cursorTick - (int) Double.parseDouble(duration) * durationScale;
                    // After a backup only dynamics at tick 0 can match the barline-tick muting.
                    thisBarline = 0;
                }

                if (staffDetails.getNodeName().equals("forward"))
                {
                    // As with backup, a fractional duration is truncated before scaling.
                    cursorTick += durationScale * (int) Double.parseDouble(getChildText(staffDetails, "duration"));
                }

                if (staffDetails.getNodeName().equals("note"))
                {
                    parseNote(partIndex, staffDetails);
                }

                // Only counted once a time signature gives a positive measure span.
                if (measure_start + computeTickSpan() <= cursorTick && computeTickSpan() > 0) pastMeasureEnd = true;
            }

            // an implicit next measure without a numeric number continues this one
            if (y + 1 < measureList.getLength())
            {
                Element nextMeasure = (Element) measureList.item(y + 1);
                String number = nextMeasure.getAttribute("number");
                boolean badNumber = false;
                if (number != null)
                {
                    try
                    {
                        Integer.parseInt(number);
                    }
                    catch (NumberFormatException ex)
                    {
                        badNumber = true;
                    }
                }
                boolean implicit = nextMeasure.getAttribute("implicit").equals("yes");
                // Only the combination of implicit and non-numeric counts. A numbered implicit
                // measure, such as a pickup bar, still closes normally.
                if (badNumber && implicit)
                {
                    continue;
                }
            }

            boolean splitFlag = false;

            // Counts measures once endingOpen is set. The second one raises splitFlag, and
            // beamState -1 stops any further counting for this part.
            if (beamState >= 0 && endingOpen)
            {
                beamState++;
                if (beamState > 1)
                {
                    splitFlag = true;
                    beamState = -1;
                }
            }

            // A split in mid-measure cuts the track at the cursor by the time left in the bar.
            // Example: measure_start 1920, span 1920, cursor 2400 splits off 1440 ticks and moves
            // the cursor to 3840.
            if (splitFlag && cursorTick > measure_start && cursorTick < measure_start + computeTickSpan())
            {
                ((Track) parts.get(currentPart)).splitAt(cursorTick, measure_start + computeTickSpan() - cursorTick);

                countM2 = measure_start + computeTickSpan() - cursorTick;
                boolean gotMark = false;
                for (int mark = 0; mark < midiNumberList.size(); mark++)
                {
                    // A sign marker is added only if none already lies at or before the
                    // remaining-length tick.
                    if (((SignMarker) midiNumberList.get(mark)).tick <= measure_start + computeTickSpan() - cursorTick) gotMark = true;
                }
                if (!gotMark)
                {
                    SignMarker sm = new SignMarker(measure_start + computeTickSpan() - cursorTick, 0, 0);
                    midiNumberList.add(sm);
                }

                for (int barS = 0; barS < Track.barlines.size() && ((Marker) Track.barlines.get(barS)).tick >= cursorTick; barS++) {}
                cursorTick = measure_start + computeTickSpan();
            }
            else if (splitFlag && cursorTick == measure_start)
            {
                cursorTick = measure_start;
            }
            else if (splitFlag && cursorTick == measure_start + computeTickSpan())
            {
                boolean gotMark = false;
                for (int mark = 0; mark < midiNumberList.size(); mark++)
                {
                    if (((SignMarker) midiNumberList.get(mark)).tick == measure_start - computeTickSpan())
                    {
                        gotMark = true;
                        break;
                    }
                }
                if (!gotMark)
                {
                    SignMarker sm = new SignMarker(measure_start - computeTickSpan(), 0, 0);
                    midiNumberList.add(sm);
                }
            }

            // An unfilled measure moves measure_start on only while beamState is exactly 1.
            // Otherwise the next measure starts at the same tick.
            if (!pastMeasureEnd && cursorTick < measure_start + computeTickSpan())
            {
                if (beamState == 1)
                {
                    // Measure length is beats * divisions * 4 / beatType * durationScale. Example:
                    // 3/4 with divisions 24 and scale 20 gives 1440; 6/8 gives 6 * 24 / 2 * 20 =
                    // 1440. Any other beat type leaves measure_start unchanged.
                    if (beatType == 1) measure_start += beats * divisions * 4 * durationScale;
                    else if (beatType == 2) measure_start += beats * divisions * 2 * durationScale;
                    else if (beatType == 4) measure_start += beats * divisions * 1 * durationScale;
                    else if (beatType == 8) measure_start += beats * divisions / 2 * durationScale;
                    else if (beatType == 16) measure_start += beats * divisions / 4 * durationScale;
                }
            }
            else
            {
                if (beatType == 1) measure_start += beats * divisions * 4 * durationScale;
                else if (beatType == 2) measure_start += beats * divisions * 2 * durationScale;
                else if (beatType == 4) measure_start += beats * divisions * 1 * durationScale;
                else if (beatType == 8) measure_start += beats * divisions / 2 * durationScale;
                else if (beatType == 16) measure_start += beats * divisions / 4 * durationScale;

                // On an overfull measure, dirty moves the bar start up to the cursor. Otherwise
                // the cursor is pulled back to the nominal bar end.
                if (cursorTick > measure_start)
                {
                    if (dirty) measure_start = cursorTick;
                    else cursorTick = measure_start;
                }
                // On an underfull measure the cursor jumps forward to the next bar start, so rests
                // need not fill the bar.
                if (cursorTick < measure_start) cursorTick = measure_start;
            }
        }
        measureEnd = true;
        Track track = (Track) parts.get(currentPart);

        // Chord groups are read only after finish, so staff splitting sees the final grouping.
        track.finish();

        if (staffTwo)
        {
            ArrayList newUpperList = new ArrayList<>();
            ArrayList newLowerList = new ArrayList<>();
            // Groups are divided by sustainFlag: 1 upper, 2 lower. A group that is not mixed is
            // placed by its first note, so an empty group would throw.
            for (int b = 0; b < track.chordGroups.size(); b++)
            {
                Chord group = (Chord) track.chordGroups.get(b);
                if (group.testMixed())
                {
                    Chord newGroup1 = new Chord(group.tick);
                    Chord newGroup2 = new Chord(group.tick);

                    for (int s = 0; s < group.notes.size(); s++)
                    {
                        PianoNote thisNote = (PianoNote) group.notes.get(s);
                        if (thisNote.sustainFlag == 1) newGroup1.notes.add(thisNote);
                        if (thisNote.sustainFlag == 2) newGroup2.notes.add(thisNote);
                    }
                    newGroup1.findExtremes();
                    newGroup2.findExtremes();
                    newUpperList.add(newGroup1);
                    newLowerList.add(newGroup2);
                }
                else
                {
                    if (((PianoNote) group.notes.get(0)).sustainFlag == 1) newUpperList.add(group);
                    if (((PianoNote) group.notes.get(0)).sustainFlag == 2) newLowerList.add(group);
                }
            }
            track.upperGroups = newUpperList;
            // lastUpper is -1 when the upper staff is empty.
            track.lastUpper = track.upperGroups.size() - 1;

            // The lower staff always gets at least one group, a placeholder note at tick 0 added
            // to the track's note list.
            if (newLowerList.size() == 0)
            {
                Chord blankChord = new Chord(0);
                int channel = ((Track) parts.get(currentPart)).channel;
                PianoNote n = new PianoNote(0, 0, channel, 1, 100);
                n.track2 = 1;
                n.dotted = true;
                n.lengthCode = 1;
                ((Track) parts.get(currentPart)).noteList.add(n);
                blankChord.notes.add(n);
                newLowerList.add(blankChord);
            }

            track.lowerGroups = newLowerList;
            track.lastLower = track.lowerGroups.size() - 1;
        }

        track.lastGroup = track.chordGroups.size() - 1;
        track.clefIndex = clef;

        // Tempo defaults are added once, while the first part (currentPart 1) is parsed.
        if (currentPart == 1)
        {
            if (Cursor.tempoEvents.size() == 0)
            {
                ((Track) parts.get(0)).addEvent(new Cursor());
            }
            else if (((Cursor) Cursor.tempoEvents.get(Cursor.tempoEvents.size() - 1)).tempoValue > 0)
            {
                Cursor c = new Cursor();

                ((Track) parts.get(0)).addEvent(c);
                Cursor.tempoEvents.add(0, c);
            }
        }

        // Each track is given at least one controller, sustain controller and note event at tick
        // 0, so later lookups never see an empty list.
        if (track.controllers.size() == 0)
        {
            MidiControllerEvent c = new MidiControllerEvent(0, track.channel, 7, 100);
            track.addEvent(c);

            track.controllers.add(c);
            track.controllerValues.add(Integer.valueOf(c.value));
        }

        if (track.sustainControllers.size() == 0)
        {
            MidiControllerEvent sus = new MidiControllerEvent(0, track.channel, 10, 64);
            track.addEvent(sus);

            track.sustainControllers.add(sus);
        }

        if (track.noteEvents.size() == 0)
        {
            NoteEvent e = new NoteEvent(0, track.channel, 0);

            track.addEvent(e);

            track.noteEvents.add(e);

            track.noteEventValues.add(Integer.valueOf(e.value));
        }
    }
}
