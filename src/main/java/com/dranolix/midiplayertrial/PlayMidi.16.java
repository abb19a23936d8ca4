package com.dranolix.midiplayertrial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.un4seen.bass.BASSMIDI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class PlayMidi extends BaseActivity implements View.OnTouchListener {
    protected static int titleHeight;
    protected static float titleTextSize;
    protected static int lastRowEndTick;
    protected static int midiStream;
    protected static int defaultNoteSize = 10;
    public static boolean hasChanged = false;
    /**
     * This is computed once, when the class is initialised, from Page's values at that time.
     */
    protected static int pageContentHeight = Page.pageHeight - Page.leftOffset - 1;
    protected static boolean isRecording = false;
    protected static boolean inPlaybackMode = false;
    protected static int selectedIndex = 0;
    protected static ArrayList instrumentNames = null;
    protected static boolean loadedFlag = false;
    protected static int defaultReverb = 10;
    protected static int chorusLevel = 17;
    protected static String fileKey = null;
    protected static MidiFile midiFile = null;
    protected static ArrayList noteList = new ArrayList<>();
    protected static ArrayList channelList = new ArrayList<>();
    protected static int hiddenStaffCount = 0;
    TextView hintLabel;
    ImageView staffImage;
    int noteOffset;
    CheckBox snapCheck;
    TextView noteNameLabel;
    TextView noteNumberLabel;
    TextView timeLabel;
    EditText trackNumberEdit;
    ImageButton playButton;
    ImageButton stopButton;
    LinearLayout controlRow;
    ImageButton buttonR;
    ImageButton buttonS;
    Spinner bankSpinner;
    Context appContext;
    SharedPreferences prefs;
    Dialog currentDialog;
    protected ArrayList auxNoteList;
    protected ArrayList bars;
    protected boolean noKeySignatures;
    CheckBox checkO;
    TextView labelP;
    String currentTitle;
    CheckBox checkW;
    boolean selectionActive = false;
    String selectedText = "";
    ArrayList itemList = null;
    ListView itemListView = null;
    Dialog listDialog = null;
    Dialog inputDialog = null;
    Spinner optionSpinner = null;
    EditText firstInput = null;
    EditText secondInput = null;
    boolean inputChanged = false;
    int selectedPosition = 0;
    PianoNote firstSelectedNote = null;
    PianoNote secondSelectedNote = null;
    boolean editMode = false;
    int editStart = 0;
    int editEnd = 0;
    boolean editPending = false;
    protected boolean layoutPending = false;
    protected int trackSpacing = 10;
    BASSMIDI.BASS_MIDI_FONT[] soundFonts = {new BASSMIDI.BASS_MIDI_FONT(), new BASSMIDI.BASS_MIDI_FONT()};
    boolean debugLog;
    protected ArrayList eventListDS;
    ArrayList eventList;
    int countEQ;

    protected void showNoteSizeDialog() {
        // Playback is updated before the mode check, so this runs even when the dialog is refused.
        updatePlayback(false);
        if (inPlaybackMode) {
            // Any language other than Korean gets the English text.
            String message = Locale.getDefault().getLanguage().equals("ko")
                    ? "\ub3c5\uc8fc\ud2b8\ub799 \ubaa8\ub4dc\uc5d0\uc11c\ub294 \uc74c\ud45c\ud06c\uae30\uc870\uc808\uc744 \ud560\uc218 \uc5c6\uc2b5\ub2c8\ub2e4."
                    : "can't change note size in Solo Track Mode";
            showMessage("", message);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title;
        String currentDefaultLabel;
        String closeLabel;
        if (Locale.getDefault().getLanguage().equals("ko")) {
            closeLabel = "\ub2eb\uae30";
            title = "\uc74c\ud45c \ud06c\uae30 \ubcc0\uacbd";
            currentDefaultLabel = "(\ud604\uc7ac \uae30\ubcf8 \ud06c\uae30: " + Integer.toString(defaultNoteSize) + ")";
        } else {
            closeLabel = "Close";
            title = "Change Note Size";
            currentDefaultLabel = "(Current Default is " + Integer.toString(defaultNoteSize) + ")";
        }
        builder.setTitle(title);
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.change_notesize, (ViewGroup)findViewById(R.id.changeNotesize));
        builder.setView(view);

        // These are kept in fields because the listeners below are given only this activity.
        buttonS = (ImageButton)view.findViewById(R.id.noteMinus);
        buttonR = (ImageButton)view.findViewById(R.id.notePlus);
        checkO = (CheckBox)view.findViewById(R.id.CheckNSDefault);
        labelP = (TextView)view.findViewById(R.id.currentDefaultNoteSize);
        labelP.setText(currentDefaultLabel);
        checkO.setOnClickListener(new NoteSizeDefaultClickListener(this));

        bankSpinner = (Spinner)view.findViewById(R.id.noteSizeSpinner);
        List<String> list = new ArrayList<String>();
        list.add("6");
        list.add("8");
        list.add("10");
        list.add("12");
        list.add("14");
        list.add("16");
        list.add("18");
        list.add("20");
        list.add("22");
        list.add("24");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bankSpinner.setAdapter(dataAdapter);

        // The size saved for this file under fileKey + "N" takes precedence over defaultNoteSize.
        // A stored value that is not an integer makes parseInt throw NumberFormatException.
        int currentNoteSize = Integer.parseInt(prefs.getString(fileKey + "N", Integer.toString(defaultNoteSize)));
        // This maps a size to its list position: 6 gives 0, 10 gives 2, 24 gives 9. It relies on
        // the list above holding even sizes from 6 in steps of 2.
        bankSpinner.setSelection((currentNoteSize - 6) / 2);

        bankSpinner.setOnItemSelectedListener(new NoteSizeSelectListener(this));
        buttonS.setOnClickListener(new NoteSizeMinusClickListener(this));
        buttonR.setOnClickListener(new NoteSizePlusClickListener(this));
        builder.setNegativeButton(closeLabel, new NoteSizeCloseClickListener(this));
        currentDialog = builder.create();
        currentDialog.show();
    }

    public void setDefaultReverb(int level) {
        defaultReverb = level;
        // Level 5 sends 100. The second argument of BASS_MIDI_StreamEvent is the channel, so only
        // channel 0 is changed.
        int value = level * 20;
        // event 36: reverb level
        BASSMIDI.BASS_MIDI_StreamEvent(midiStream, 0, 36, value);
    }

    protected void showHideTracksDialog() {
        String title;
        String message;
        String yesText;
        String noText;
        if (Locale.getDefault().getLanguage().equals("ko")) {
            noText = "\uc544\ub2c8\uc624";
            yesText = "\ub124";
            title = "\ud655\uc778";
            message = String.format("\uc9c0\uc815\ub41c \uc74c\ud45c\ud06c\uae30\ub85c\ub294 \ucd94\uac00\ub85c %d \uac1c\uc758 \ud2b8\ub799\uc744 \ub354 \uc228\uaca8\uc57c \ud569\ub2c8\ub2e4. \uc9c4\ud589\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c? \uc9c4\ud589\ud558\uc2dc\uba74 \ub05d \ud2b8\ub799\ubd80\ud130 \uc228\uaca8\uc9d1\ub2c8\ub2e4.",
                    hiddenStaffCount);
        } else {
            noText = "No";
            yesText = "Yes";
            title = "Confirm";
            message = String.format("have to hide %d more track to use given note size. " +
                            "Would like to proceed ? then will be hidden from the last",
                    hiddenStaffCount);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(yesText, new HideTracksYesClickListener(this));
        builder.setNegativeButton(noText, new HideTracksNoClickListener(this));
        currentDialog = builder.create();
        currentDialog.show();
    }

    public void setChorusLevel(int level) {
        chorusLevel = level;
        // This uses the same scaling as reverb: level 3 sends 60, on channel 0 only.
        int value = level * 20;
        // event 41: chorus level
        BASSMIDI.BASS_MIDI_StreamEvent(midiStream, 0, 41, value);
    }

    protected void syncKeySignatures() {
        for (int i = 0; i < KeySignature.keyEvents.size(); i++) {
            KeySignature keySig = (KeySignature)KeySignature.keyEvents.get(i);
            keySig.currentKey = keySig.getKey();
        }
    }

    protected void setScoreHeight(int heightInDp) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        float factor = (float)displayMetrics.density;
        if (debugLog) {
            System.out.println("New Height : " + heightInDp);
        }
        if (debugLog) {
            System.out.println("In DP : " + (int)(1.0 * heightInDp / factor));
        }
        // Heights of 10 or less collapse the row to 4 pixels and leave the text size unchanged.
        if ((int)(1.0 * heightInDp) <= 10) {
            controlRow.getLayoutParams().height = 4;
            controlRow.requestLayout();
        } else {
            controlRow.getLayoutParams().height = heightInDp;
            controlRow.requestLayout();
        }

        TextView labelView = (TextView)controlRow.findViewById(R.id.scoreTitle);
        String labelText = hintLabel.getText().toString();
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        float density = metrics.scaledDensity;
        if (heightInDp > 10) {
            // The text size is set in pixels as height divided by scaledDensity: 48 with
            // scaledDensity 2.0 gives 24 px.
            hintLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, heightInDp / density);
            hintLabel.setText(labelText);
        }

    }

    protected void showKeyChangeDialog() {
        this.noteOffset = 0;
        noKeySignatures = false;
        if (KeySignature.keyEvents.size() == 0) {
            noKeySignatures = true;
        }

        // Each key signature's currentKey is reset from getKey, so the dialog starts from the
        // stored keys with an offset of 0.
        syncKeySignatures();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title;
        String cancelText;
        if (Locale.getDefault().getLanguage().equals("ko")) {
            title = "\uc870 \ubcc0\uacbd";
            cancelText = "\ucde8\uc18c";
        } else {
            title = "Key Change";
            cancelText = "Cancel";
        }
        builder.setTitle(title);

        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.key_change_transpose,
                (ViewGroup)findViewById(R.id.keyChange));
        builder.setView(dialogView);

        staffImage = (ImageView)dialogView.findViewById(R.id.key_image);
        timeLabel = (TextView)dialogView.findViewById(R.id.keyTrackText);
        noteNameLabel = (TextView)dialogView.findViewById(R.id.keyChangeText);
        noteNumberLabel = (TextView)dialogView.findViewById(R.id.keyChangeAmount);

        ImageButton leftBtn = (ImageButton)dialogView.findViewById(R.id.keyMinus);
        ImageButton rightBtn = (ImageButton)dialogView.findViewById(R.id.keyPlus);
        Button applyBtn = (Button)dialogView.findViewById(R.id.keyApply);
        playButton = (ImageButton)dialogView.findViewById(R.id.keyTrackPlus);
        stopButton = (ImageButton)dialogView.findViewById(R.id.keyTrackMinus);
        trackNumberEdit = (EditText)dialogView.findViewById(R.id.keyTrackEdit);
        snapCheck = (CheckBox)dialogView.findViewById(R.id.keyScoreOnly);
        snapCheck.setChecked(loadedFlag);
        // The track number starts at 1 and cannot be typed; drawStaffNote(1) below draws that same
        // track.
        trackNumberEdit.setEnabled(false);
        trackNumberEdit.setText("1");

        // The track step buttons work only when the checkbox, restored from loadedFlag, is
        // checked. Alpha 200 greys them, and alpha 0 leaves them untinted.
        if (snapCheck.isChecked()) {
            playButton.setEnabled(true);
            playButton.setColorFilter(Color.argb(0, 155, 155, 155));
            stopButton.setEnabled(true);
            stopButton.setColorFilter(Color.argb(0, 155, 155, 155));
        } else {
            playButton.setEnabled(false);
            playButton.setColorFilter(Color.argb(200, 155, 155, 155));
            stopButton.setEnabled(false);
            stopButton.setColorFilter(Color.argb(200, 155, 155, 155));
        }

        drawStaffNote(1);

        applyBtn.setOnClickListener(new KeyApplyClickListener(this));
        snapCheck.setOnClickListener(new KeyScoreOnlyClickListener(this));
        leftBtn.setOnClickListener(new KeyMinusClickListener(this));
        rightBtn.setOnClickListener(new KeyPlusClickListener(this));
        stopButton.setOnClickListener(new KeyTrackMinusClickListener(this));
        playButton.setOnClickListener(new KeyTrackPlusClickListener(this));

        builder.setPositiveButton(cancelText, new KeyChangeCancelClickListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
        currentDialog = dialog;
    }

    protected void setTitleScale(int heightInDp) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        if (debugLog) {
            System.out.println("New Height in Dp : " + heightInDp);
        }
        // Unlike setScoreHeight, no minimum height is applied here.
        controlRow.getLayoutParams().height = (int)(heightInDp);
        controlRow.requestLayout();

        LinearLayout layout = controlRow;
        TextView labelView = (TextView)layout.findViewById(R.id.scoreTitle);
        String labelText = hintLabel.getText().toString();
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        float density = metrics.scaledDensity;

        float pixels = displayMetrics.density * heightInDp;
        float scaledSize = heightInDp / density;

        // The text size comes from titleTextSize, not from heightInDp; the height only sizes the
        // row.
        hintLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        hintLabel.setText(labelText);
    }

    protected void selectTracksToHide(int hideCount) {
        // A count of zero returns before any track is touched.
        if (hideCount == 0) {
            return;
        }
        // Tracks are picked from the last one backwards. The first pass takes tracks that have
        // notes and are neither solo nor muted, setting handled on those not yet set, until
        // hideCount are set. If fewer were found, a second pass also accepts muted tracks for the
        // remainder. Solo tracks and tracks without notes are never picked, so fewer than
        // hideCount may end up set.
        int hidden = 0;
        int newlyHidden = 0;
        int visible = -1;
        int index = midiFile.tracks.size() - 1;
        while (index >= 0) {
            Track track = (Track)midiFile.getTracks().get(index);
            if ((track.notes != null) && (!track.solo) && (!track.muted)) {
                visible++;
                if (!track.handled) {
                    track.handled = true;
                    newlyHidden++;
                    hidden++;
                    if (hidden == hideCount) {
                        break;
                    }
                }
            }
            index--;
        }
        if (newlyHidden < hideCount) {
            hidden = 0;
            visible = -1;
            index = midiFile.tracks.size() - 1;
            while (index >= 0) {
                Track track = (Track)midiFile.getTracks().get(index);
                if ((track.notes != null) && (!track.solo)) {
                    visible++;
                    if (!track.handled) {
                        track.handled = true;
                        hidden++;
                        if (hidden == hideCount - newlyHidden) {
                            break;
                        }
                    }
                }
                index--;
            }
        }
    }

    protected boolean hasSoloTrack() {
        boolean hasSolo = false;
        for (int i = 0; i < midiFile.getTracks().size(); i++) {
            Track track = (Track)midiFile.getTracks().get(i);
            if (track.solo) {
                hasSolo = true;
                break;
            }
        }
        return hasSolo;
    }

    protected void fixSoloEvents() {
        boolean found = false;
        // Each track's sorted events are scanned until the first one whose track is above 0. A
        // controller event of type 9 with data1 122 or 118 and data2 98 marks its track solo and
        // handled, and sets data1 to 118. Later tracks are still scanned, so several can be
        // marked. Only when none is found are tracks 0 to 5 passed to repairTrackEvents.
        for (int i = 0; i < midiFile.getTracks().size(); i++) {
            Track t = (Track)midiFile.getTracks().get(i);
            for (MidiEvent e : (TreeSet<MidiEvent>)t.sortedEvents) {
                if (e.track > 0) {
                    break;
                }
                if (e.getClass().equals(MidiControllerEvent.class)) {
                    MidiControllerEvent ctrl = (MidiControllerEvent)e;
                    if (ctrl.getType() == 9) {
                        if ((ctrl.data1 == 122) && (ctrl.data2 == 98)) {
                            ctrl.data1 = 118;
                            t.solo = true;
                            t.refreshTrack();
                            t.handled = true;
                            loadMetronomeSettings();
                            found = true;
                            break;
                        } else if ((ctrl.data1 == 118) && (ctrl.data2 == 98)) {
                            ctrl.data1 = 118;
                            t.solo = true;
                            t.refreshTrack();
                            t.handled = true;
                            loadMetronomeSettings();
                            found = true;
                            break;
                        }
                    }
                }
            }
        }
        if (!found) {
            repairTrackEvents(0);
            repairTrackEvents(1);
            repairTrackEvents(2);
            repairTrackEvents(3);
            repairTrackEvents(4);
            repairTrackEvents(5);
        }
    }

    protected void buildScoreLayout(int width) {
        int lineWidth = Page.topMargin;
        isRecording = false;
        Page.resetPageCount();
        BarRange.resetCount();
        boolean splitLastBar = false;
        int barIndex = 0;
        int startBar = 0;
        int rowWidth = 0;
        BarRange range = null;
        for (int i = 0; i < channelList.size(); i++) {
            LayoutContext vCh = (LayoutContext) channelList.get(i);
            // A bar's width is read from cursorPosition only after updateLayout(true) has run for
            // it.
            vCh.updateLayout(true);
            int barWidth = vCh.cursorPosition;
            rowWidth += barWidth;
            ++barIndex;
            // Row packing: once the running width passes lineWidth, the overflowing bar moves to
            // the next row if two things hold. It must overshoot by more than 30% of its own
            // width, and the row must already hold another bar. Otherwise it stays, and the row
            // closes with it. With lineWidth 1000 and a 100-wide bar, 920 already placed gives an
            // overshoot of 20, under 30, so the bar stays. 950 already placed gives 50, so the bar
            // moves.
            if (rowWidth > lineWidth) {
                if (barIndex != startBar) {
                    if ((barWidth * 0.3 < rowWidth - lineWidth) && (barIndex - startBar > 1)) {
                        // the last bar overflows too far: move it to the next row
                        barIndex -= 2;
                        // barIndex follows i + 1, so after the subtraction it is i - 1, the last
                        // bar of the closed row. Range ends are inclusive, and the moved bar's
                        // width seeds the new row.
                        range = new BarRange(midiFile, lineWidth, startBar, barIndex);
                        eventListDS.add(range);
                        barIndex = i + 1;
                        rowWidth = barWidth;
                        splitLastBar = true;
                        startBar = i;
                        continue;
                    }
                    // Bar i stays in this row, and --barIndex makes the inclusive end i. The next
                    // row starts empty at bar i + 1.
                    BarRange bRange = new BarRange(midiFile, lineWidth, startBar, --barIndex);
                    eventListDS.add(bRange);
                    rowWidth = 0;
                    range = bRange;
                    startBar = i + 1;
                    barIndex = i + 1;
                    splitLastBar = false;
                    continue;
                }
            } else if (i == channelList.size() - 1) {
                range = new BarRange(midiFile, lineWidth, startBar, barIndex - 1);
                eventListDS.add(range);
                splitLastBar = false;
                continue;
            }
            splitLastBar = false;
        }
        // If the very last bar was moved to a new row, the loop never closes that row, so it gets
        // a one-bar row here.
        if (splitLastBar && startBar == (channelList.size() - 1)) {
            range = new BarRange(midiFile, lineWidth, startBar, startBar);
            eventListDS.add(range);
        }
        if (inPlaybackMode) {
            Page page = new Page();
            int i = 0;
            int pageCount = 0;
            int linesOnPage = 0;
            for (; i < eventListDS.size(); i++) {
                range = (BarRange)eventListDS.get(i);
                if (i == 0) {
                    page.lineIndex = ((LayoutContext)channelList.get(range.startBar)).startTick;
                }
                page.lines.add(range);
                if (++linesOnPage == 4) {
                    // A page holds four rows but ends at the third row's end tick. The next page
                    // starts at that third row, so consecutive pages share two rows. With rows 0
                    // to 7, page one holds rows 0 to 3 and ends where row 2 ends; page two starts
                    // at row 2 and holds rows 2 to 5.
                    page.lineCount = ((LayoutContext)channelList.get(((BarRange)eventListDS.get(i - 1)).endBar)).endTick;
                    bars.add(page);
                    // When the fourth row is also the last row, no new page is opened. The
                    // leftover handling below is then skipped.
                    if (i == eventListDS.size() - 1) {
                        break;
                    }
                    page = new Page();
                    page.lineIndex = ((LayoutContext)channelList.get(((BarRange)eventListDS.get(i - 1)).startBar)).startTick;
                    pageCount++;
                    // With the loop's i++, this rewinds to row i - 1, which is the first row of
                    // the new page.
                    i -= 2;
                    linesOnPage = 0;
                }
            }
            // These are the rows left after the last full page, and i equals the row count here.
            // With three leftovers, the page ends at the last row's end tick, and that last row is
            // repeated alone on one more page. With one or two leftovers, the page simply ends at
            // the last row's end tick.
            if (linesOnPage != 4) {
                if (linesOnPage > 2) {
                    page.lineCount = ((LayoutContext)channelList.get(((BarRange)eventListDS.get(i - 1)).endBar)).endTick;
                    bars.add(page);
                    Page lastPage = new Page();
                    lastPage.lineIndex = ((LayoutContext)channelList.get(((BarRange)eventListDS.get(i - 1)).startBar)).startTick;
                    lastPage.lines.add((BarRange)eventListDS.get(i - 1));
                    i--;
                    lastPage.lineCount = ((LayoutContext)channelList.get(((BarRange)eventListDS.get(i)).endBar)).endTick;
                    bars.add(lastPage);
                    return;
                }
                page.lineCount = ((LayoutContext)channelList.get(range.endBar)).endTick;
                bars.add(page);
            }
            return;
        }
        Page page = new Page();
        bars.add(page);
        int pageHeight = 0;
        BarRange previous = null;
        int i = 0;
        while (i < eventListDS.size()) {
            BarRange current = (BarRange)eventListDS.get(i);
            if (i == 0) {
                page.lineIndex = ((LayoutContext)channelList.get(current.startBar)).startTick;
                previous = current;
            }
            // Rows are added while their summed rowHeight + sectionHeight fits pageContentHeight.
            // The row that does not fit opens the next page, and its height seeds the new total.
            // So a row taller than the page still gets a page of its own. If the very first row is
            // too tall, the first page stays empty and ends at that row's end tick.
            pageHeight += BarRange.rowHeight + current.sectionHeight;
            if (pageHeight <= pageContentHeight) {
                page.lines.add(current);
            } else {
                page.lineCount = ((LayoutContext)channelList.get(previous.endBar)).endTick;
                // Pages for which markActiveBars returns true are also collected in auxNoteList.
                // The same check runs for the last page after the loop.
                if (markActiveBars(page.pageNumber - 1)) {
                    auxNoteList.add(page);
                }
                page = new Page();
                bars.add(page);
                page.lines.add(current);
                page.lineIndex = ((LayoutContext)channelList.get(current.startBar)).startTick;
                pageHeight = BarRange.rowHeight + current.sectionHeight;
            }
            i++;
            previous = current;
        }
        // previous is only set by the first row, so this needs at least one row in eventListDS.
        page.lineCount = ((LayoutContext)channelList.get(previous.endBar)).endTick;
        if (markActiveBars(page.pageNumber - 1)) {
            auxNoteList.add(page);
        }
    }

    protected ArrayList buildScoreRows(int measureCount) {
        LayoutContext.setInstanceCount(0);
        ArrayList keySigs = KeySignature.keyEvents;
        ArrayList highlights = Highlight.highlights;
        Highlight firstHL;
        Highlight secondHL;
        int highlightIndex;
        if (highlights.size() == 0) {
            firstHL = new Highlight();
            secondHL = null;
            highlightIndex = 0;
        } else {
            firstHL = (Highlight)Highlight.highlights.get(0);
            if (1 < highlights.size()) {
                secondHL = (Highlight)Highlight.highlights.get(1);
                // A second highlight that starts before the first one's length has run out is
                // ignored. For example, a first highlight at tick 0 with length 1920 drops a
                // second one at tick 960.
                if (secondHL.tick < firstHL.tick + computeNoteLength(firstHL)) {
                    secondHL = null;
                }
                highlightIndex = 1;
            } else {
                secondHL = null;
                highlightIndex = 0;
            }
        }
        midiFile.updateMetaTrackCount();
        // Slots per staff: a track with noteEvents uses two consecutive slots, notes then rests,
        // and a track with only notes uses one. metaTrackCount must cover all of them. Each slot
        // holds where the next row resumes scanning: 0 at the start, and -1 once that list is
        // exhausted.
        int[] positions = new int[MidiFile.metaTrackCount];
        Highlight currentHL = firstHL;
        int startTick = 0;
        boolean breakOut = false;
        while (true) {
            int length = computeNoteLength(currentHL);
            int endTick = startTick + length;
            // A row never crosses the next highlight's tick. It is clipped there, and the
            // following row switches to that highlight's length. With startTick 3840, length 1920
            // and the next highlight at 5000, this row ends at 5000 instead of 5760.
            if (secondHL != null && endTick >= secondHL.tick) {
                endTick = endTick > secondHL.tick ? secondHL.tick : endTick;
                breakOut = true;
            }
            LayoutContext context = new LayoutContext(startTick, endTick);
            // Only a row that begins a new highlight carries it. The very first row gets its
            // highlight below, while channelList is still empty.
            if (firstHL.equals(currentHL) == false) {
                context.setHighlight(currentHL);
                firstHL = currentHL;
            }
            int i = 0;
            while (i < keySigs.size()) {
                KeySignature ks = (KeySignature)keySigs.get(i);
                if ((ks.tick >= startTick) && (ks.tick < endTick)) {
                    context.setMarker(ks);
                }
                ++i;
            }
            // per staff: index of the first note inside this row, resuming from the last position
            int slot = -1;
            int j = 0;
            while (j < midiFile.tracks.size()) {
                Track t = (Track)midiFile.tracks.get(j);
                if (t.noteEvents.size() > 0) {
                    slot++;
                    context.noteIndexes[slot] = -1;
                    int k = positions[slot];
                    if (k >= 0) {
                        k = positions[slot];
                        boolean firstFound = false;
                        while (k < t.noteEvents.size()) {
                            Note2 n = (Note2)t.noteEvents.get(k);
                            // Only the end is checked, because earlier entries were consumed by
                            // previous rows. An entry is inside this row when its index is below
                            // endTick, and noteIndexes stays -1 if there is none.
                            if (n.index >= endTick) {
                                positions[slot] = k;
                                break;
                            }
                            if (!firstFound) {
                                context.noteIndexes[slot] = k;
                                firstFound = true;
                            }

                            ++k;
                        }
                    }
                    // Reaching the end of the list marks the slot exhausted, so later rows skip
                    // it.
                    if (k >= t.noteEvents.size()) {
                        positions[slot] = -1;
                    }
                    slot++;
                    context.noteIndexes[slot] = -1;
                    int restIndex = positions[slot];
                    if (restIndex >= 0) {
                        restIndex = positions[slot];
                        boolean firstFound = false;
                        while (restIndex < t.restEvents.size()) {
                            Note2 rn = (Note2)t.restEvents.get(restIndex);
                            if (rn.index >= endTick) {
                                positions[slot] = restIndex;
                                break;
                            }
                            if (!firstFound) {
                                context.noteIndexes[slot] = restIndex;
                                firstFound = true;
                            }

                            ++restIndex;
                        }
                    }
                    if (restIndex >= t.restEvents.size()) {
                        positions[slot] = -1;
                    }
                } else if (t.notes != null) {
                    slot++;
                    context.noteIndexes[slot] = -1;
                    int k = positions[slot];
                    if (k >= 0) {
                        k = positions[slot];
                        boolean firstFound = false;
                        while (k < t.notes.size()) {
                            Note2 n = (Note2)t.notes.get(k);
                            if (n.index >= endTick) {
                                positions[slot] = k;
                                break;
                            }
                            if (!firstFound) {
                                context.noteIndexes[slot] = k;
                                firstFound = true;
                            }

                            ++k;
                        }
                    }
                    if (k >= t.notes.size()) {
                        positions[slot] = -1;
                    }
                }


                ++j;
            }
            if (channelList.size() == 0) {
                context.setHighlight(currentHL);
            }
            channelList.add(context);
            boolean flag = false;
            boolean flag2 = true;
            int k = countEQ;
            // Events from countEQ whose columnX is below endTick are appended to noteList.
            // slotCount records the noteList index of the row's first one.
            while (k < eventList.size()) {
                PianoNote vn = (PianoNote)eventList.get(k);
                if (vn.columnX < context.endTick) {
                    if (flag == false) {
                        noteList.add(vn);
                        context.slotCount = noteList.size() - 1;
                        flag = true;
                    } else {
                        noteList.add(vn);
                    }

                    flag2 = false;
                } else {

                    // A row with no events of its own gets a beat at its start tick, so slotCount
                    // still points at an entry. countEQ is saved so the next row resumes at the
                    // first event past this row. If eventList runs out inside the loop, neither of
                    // these happens.
                    if (flag2) {
                        PianoNote vn2 = createBeat(context.startTick);
                        noteList.add(vn2);
                        context.beamedNotes.add(vn2);
                        context.slotCount = noteList.size() - 1;

                    }
                    countEQ = k;
                    break;
                }

                ++k;
            }
            // Rows are built until one ends past measureCount; that row is still kept, and its end
            // is stored in lastRowEndTick. Since the loop only ends here, every computeNoteLength
            // result must be positive.
            if (endTick > measureCount) {

                lastRowEndTick = endTick;
                return channelList;

            }
            if (breakOut) {
                Highlight nextHL;
                if (highlightIndex + 1 < highlights.size()) {
                    Highlight hl = (Highlight)Highlight.highlights.get(highlightIndex + 1);
                    highlightIndex++;
                    // This uses the same overlap rule as the first pair. Once a highlight is
                    // skipped, secondHL becomes null and no later highlight is checked.
                    nextHL = hl.tick < secondHL.tick + computeNoteLength(secondHL) ? null : hl;
                } else {
                    nextHL = null;
                }
                breakOut = false;
                currentHL = secondHL;
                secondHL = nextHL;
                startTick = endTick;
            } else {
                startTick = endTick;
            }
        }
    }




}
