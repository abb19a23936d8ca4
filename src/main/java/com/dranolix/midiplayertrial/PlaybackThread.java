/*
 * Runs score playback on its own thread. A pre-roll phase times the cursor against the markers
 * list. Audio is then started through either the BASS library or the score's MediaPlayer. A
 * polling loop then walks the events list, comparing each event's ratio with the milliseconds
 * since startTime plus timeOffset. As events fall due it redraws score and cursor, follows jump
 * markers from PlayMidi.events, handles first and second endings and repeat sections, and changes
 * pages or scroll offsets. setEvents, setMarkers, setIndex and setPlaying(true) must come before
 * start(), since run() reads them at once.
 */
package com.dranolix.midiplayertrial;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.un4seen.bass.BASS;

import java.util.ArrayList;

/**
 * Extends Thread directly, so an instance can be started only once; the setters prime its fields
 * and run() changes them in place as playback moves.
 */
class PlaybackThread extends Thread {

    /**
     * Score view drawn on every frame and target of all audio, page and scroll calls; it also owns
     * the BASS preview channel and the MediaPlayer objects used here.
     */
    private Score score;
    /**
     * Surface whose canvas is locked for every redraw; its monitor is also held while drawing.
     */
    private SurfaceHolder holder;
    protected int remainingTrial;
    /**
     * Ratio of the event playback started from or last jumped to. It is added to the clock so
     * elapsed lines up with event ratios: starting at an event with ratio 12000 makes elapsed read
     * 12000 right after startTime is taken.
     */
    double timeOffset = 0;
    /**
     * PianoNote entries walked by index; each entry's getRatio() is its due time on the elapsed
     * scale.
     */
    ArrayList events = null;
    /**
     * PianoNote entries whose ratios time the pre-roll before audio starts; an empty list turns on
     * cursor following and skips the pre-roll.
     */
    ArrayList markers = null;
    /**
     * Current position on the ratio scale, refreshed from SystemClock.uptimeMillis() in every wait
     * loop.
     */
    double elapsed;
    /**
     * Due time of the next marker during the pre-roll, measured from the startTime taken when that
     * pre-roll pass began.
     */
    double nextTime;
    /**
     * Uptime in milliseconds taken when playback starts and again after every jump or repeat, each
     * time together with a new timeOffset.
     */
    long startTime;
    /**
     * Position of the current event in events; comes from setIndex and is moved forward by
     * stepping or back by jumps.
     */
    int index = 0;
    int currentTick = 0;
    PianoNote currentEvent;
    PianoNote nextEvent;
    /**
     * Set only when the last event is reached and an unused program 0 marker lies beyond the
     * current tick; it makes the finish call stopPlayback.
     */
    boolean hasPending = false;
    /**
     * pendingTick and pendingValue hold the tick and pass count of the last program 5 marker
     * reached; pendingValue starts at -1, so the end check stays off until such a marker is seen.
     */
    protected int pendingTick;
    int pendingValue = -1;
    /**
     * True while a first-ending jump is still ahead of the start position. It is only set true
     * when both volta1 markers exist, which the page-slide test relies on before reading
     * Page.volta1EndMarker.
     */
    boolean eventTime = false;
    /**
     * Counterpart of eventTime for the second ending, guarding the read of Page.volta2EndMarker in
     * the same test.
     */
    boolean seekFlag = false;
    protected boolean autoAdvance = false;
    /**
     * Guards both loops; it is false from construction, so run() plays nothing unless
     * setPlaying(true) came first, and every stop path clears it.
     */
    private boolean playing;
    int nextIndex = 0;
    /**
     * Static, so every instance shares it; run() clears it at the start and sets it once audio has
     * been started.
     */
    protected static boolean finished = false;
    Canvas canvas = null;
    /**
     * Page index from which the page-change scan starts; set to the current page after each jump
     * and incremented on each page change.
     */
    int track = 1;
    /**
     * Line of page track - 1 watched in measure playback mode; it moves on when that line's end
     * bar is passed and returns to 0 on a page change.
     */
    private int markerIndex = 0;
    protected boolean autoScroll = false;
    protected int skipCount = 0;
    /**
     * Each volta jump is taken at most once per run: its flag is cleared when the jump fires and
     * otherwise only set by the checks before the main loop.
     */
    protected boolean loopFlagA = true;
    protected boolean loopFlagB = true;

    /**
     * Stores the surface and score only; every other field keeps its initializer until a setter or
     * run() changes it.
     */
    public PlaybackThread(SurfaceHolder aHolder, Score scoreView) {
        holder = aHolder;
        score = scoreView;
        playing = false;
    }

    /**
     * Index into events of the first event to play; run() calls events.get(index) at once, so it
     * must be in range when events is non-empty.
     */
    public void setIndex(int value)
    {
        index = value;
    }

    /**
     * Must be set before start(); run() calls size() on it first thing.
     */
    public void setEvents(ArrayList value)
    {
        events = value;
    }

    /**
     * Clearing it from another thread ends the pre-roll or main loop at its next check, but a
     * timing wait already in progress keeps spinning until its due time.
     */
    public void setPlaying(boolean value)
    {
        playing = value;
    }

    /**
     * Start of the page-change scan; the default of 1 begins the scan at the second page.
     */
    public void setTrack(int value)
    {
        track = value;
    }

    /**
     * Must be non-null before start(); the pre-roll calls size() on it while Score.followCursor is
     * false.
     */
    public void setMarkers(ArrayList value)
    {
        markers = value;
    }

    @Override
    public void run()
    {
        // Does nothing useful here, since the Thread was built without a Runnable.
        super.run();
        // finished is static, so it is cleared for this run before the audio-start check reads it.
        finished = false;
        // ratio is the due time of currentEvent on the elapsed scale; it stays 0 if events is
        // empty.
        double ratio = 0;
        boolean writeFlag;

        // get first event to play
        if (events.size() > 0) {
            // currentTick and ratio start from this event, and timeOffset makes the clock begin at
            // its ratio.
            currentEvent = (PianoNote) events.get(index);

            currentTick = currentEvent.getTick();
            ratio = currentEvent.getRatio();
            if (index >= 0)
                timeOffset = currentEvent.getRatio();
        }

        // check if we must follow the cursor or not
        while (!Score.followCursor && playing) {

            // check if user wants to stop playback
            if (Score.autoPlayPending) {
                // A stop request during the pre-roll pauses the preview audio on whichever backend
                // applyOnClose selects; only the BASS path also clears Score.playing.
                playing = false;
                // pause audio playback
                if (PlayMidi.applyOnClose) {
                    BASS.BASS_ChannelPause(score.previewChannel);
                    Score.playing = false;
                } else {
                    score.previewPlayer.pause();
                }
                // Leaves the pre-roll at once; with playing false, the audio start and the main
                // loop are both skipped.
                break;
            }

            // check if markers list is empty
            if (markers.size() == 0)
                Score.followCursor = true;

            // check if at end of marker list
            if (nextIndex >= markers.size())
                break;

            // get next marker
            nextEvent = (PianoNote) markers.get(nextIndex);
            // Every marker ratio is read as milliseconds from this startTime, which is taken once
            // per outer pass and shared by all later markers of that pass.
            nextTime = nextEvent.getRatio();
            startTime = SystemClock.uptimeMillis();

            // writeFlag marks that the last marker has fired and nextTime now holds the final hold
            // period; when that period ends, cursor following is switched on.
            writeFlag = false;
            while (playing) {
                elapsed = SystemClock.uptimeMillis() - startTime;

                /*
                 * check if time to repaint the screen - required to make the
                 * cursor move across the screen
                 */
                if (nextTime > elapsed) {
                    // check if playback has been stopped
                    if (Score.autoPlayPending) {
                        // Stop checks sit in both branches and after them, so the pre-roll reacts
                        // within one frame whichever branch ran.
                        playing = false;
                        break;
                    }

                    // draw screen and cursor
                    canvas = null;
                    try {
                        // The canvas is posted in finally, so the surface is released even if
                        // drawing throws; a null canvas is not posted.
                        canvas = holder.lockCanvas(null);
                        // Drawing holds the holder's monitor, so other code synchronizing on the
                        // same holder cannot run in between.
                        synchronized (holder) {
                            // draw base score
                            score.onDraw(canvas);
                            // draw cursor
                            score.drawNoteCursor(canvas, currentEvent);
                        }
                    } finally {
                        if (canvas != null) {
                            holder.unlockCanvasAndPost(canvas);
                        }
                    }
                } else {
                    // check if playback has been stopped
                    if (Score.autoPlayPending) {
                        playing = false;
                        break;
                    }

                    // end of marker list reached - follow the cursor from now on
                    if (writeFlag) {
                        // Setting followCursor also ends the outer pre-roll loop, so control moves
                        // on to starting the audio.
                        Score.followCursor = true;
                        break;
                    }

                    // draw score
                    canvas = null;
                    try {
                        // When a marker falls due, the score is redrawn without the cursor for
                        // that frame.
                        canvas = holder.lockCanvas(null);
                        synchronized (holder) {
                            // draw score
                            score.onDraw(canvas);
                        }
                    } finally {
                        if (canvas != null) {
                            holder.unlockCanvasAndPost(canvas);
                        }
                    }

                    // update marker time
                    nextIndex++;
                    // After the last marker, the final hold is the gap between the last two
                    // markers minus 50: markers at 0, 500 and 1000 give nextTime 1000 + 500 - 50 =
                    // 1450. A single marker doubles its own ratio instead.
                    if (nextIndex >= markers.size()) {
                        // at end of marker list
                        if (markers.size() >= 2) {
                            if (nextIndex - 2 >= 0) {
                                nextTime += nextEvent.getRatio() - ((PianoNote) markers.get(nextIndex - 2)).getRatio() - 50;
                            }
                        } else {
                            nextTime += nextEvent.getRatio();
                        }
                        writeFlag = true;
                    } else {
                        // marker list is not finished, get next marker
                        nextEvent = (PianoNote) markers.get(nextIndex);
                        // nextTime is assigned, not added, so each marker's ratio is measured from
                        // the same startTime.
                        nextTime = nextEvent.getRatio();
                    }
                }

                // check if playback has been stopped
                if (Score.autoPlayPending) {
                    // Checked after each pass, so a stop during drawing ends the inner loop before
                    // the next frame.
                    playing = false;
                }
            }
        }

        // check if user has stopped playback - if not play back the entire event list
        if ((!finished) && (!Score.autoPlayPending) && playing) {
            // Audio starts only if the pre-roll ended without a stop request. The BASS path
            // applies the mixer on both sides of BASS_ChannelPlay; the other path restores full
            // MediaPlayer volume and starts it.
            finished = true;
            if (PlayMidi.applyOnClose) {
                score.applyMixerIfBass();
                // start playing the internal audio stream
                BASS.BASS_ChannelPlay(PlayMidi.midiStream, false);
                score.applyMixerIfBass();
            } else {
                score.mediaPlayer.setVolume(1, 1);
                score.mediaPlayer.start();
            }
            // update UI elements
            score.showPlayingUi();
        }

        // set volta repeat status
        skipCount = 0;
        // Decides whether the first-ending jump is still ahead of the start index. A start past
        // volta1's end, or a repeat start after the volta start, disables it; otherwise it is
        // armed. Without both volta markers, the flags keep their earlier values.
        if ((Page.volta1StartMarker != null) && (Page.volta1EndMarker != null)) {
            if (index > Page.volta1EndMarker.noteIndex) {
                loopFlagA = false;
                eventTime = false;
            } else if (Page.repeatStartMarker != null) {
                if (Page.repeatStartMarker.noteIndex <= Page.volta1StartMarker.noteIndex) {
                    loopFlagA = true;
                    eventTime = true;
                } else {
                    loopFlagA = false;
                    eventTime = false;
                }
            } else {
                loopFlagA = true;
                eventTime = true;
            }
        }
        // Same decision for the second ending, arming loopFlagB and seekFlag.
        if ((Page.volta2StartMarker != null) && (Page.volta2EndMarker != null)) {
            if (index > Page.volta2EndMarker.noteIndex) {
                loopFlagB = false;
                seekFlag = false;
            } else if (Page.repeatStartMarker != null) {
                if (Page.repeatStartMarker.noteIndex <= Page.volta2StartMarker.noteIndex) {
                    loopFlagB = true;
                    seekFlag = true;
                } else {
                    loopFlagB = false;
                    seekFlag = false;
                }
            } else {
                loopFlagB = true;
                seekFlag = true;
            }
        }

        // start timer count
        startTime = SystemClock.uptimeMillis() + 0;

        /*
         * declare the playback loop
         */
        boolean restartPending = false, doneFlag = false;
        // Each pass polls the clock without sleeping; work happens only when the current event's
        // ratio is at or before elapsed, so passes in between only re-check stopRequested and call
        // checkKeyChange.
        while (playing) {
            /*
             * check if user wants to stop playback
             */
            if (Score.stopRequested) {
                // pauseAll(false) halts audio before the loop is left.
                score.pauseAll(false);
                playing = false;
                break;
            }

            /*
             * get the current note tick and apply
             * any tempo changes
             */
            score.checkKeyChange(currentTick);

            /*
             * get the elapsed time since playback started,
             * shifted by the time of the event playback started from
             */
            elapsed = (double) (timeOffset + SystemClock.uptimeMillis()) - startTime;

            // check if the current event is due
            if (!(ratio > elapsed)) {
                // draw score and cursor
                canvas = null;
                // After drawing, the stepping loop advances index while each next event is late by
                // at least (MidiFile.getLastDivision() / 16) times the previous event's leftScale.
                // For example, division 480 and leftScale 2 give a window of 60: an event 70 late
                // is passed over, and one 40 late becomes current.
                try {
                    // The cursor is drawn at the event that just fell due, before the stepping
                    // loop moves index past it.
                    canvas = holder.lockCanvas(null);
                    synchronized (holder) {
                        // draw score
                        score.onDraw(canvas);
                        // draw cursor
                        score.drawNoteCursor(canvas, currentEvent);
                    }
                } finally {
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
                // step over all events that are already due
                do {
                    /*
                    ** check if reached the last event
                    */
                    if (events.size() <= index + 1) {
                        // At the last event, unused program 0 markers whose channel lies beyond
                        // currentTick are searched first; the last match in list order supplies
                        // the tick and the wait.
                        hasPending = false;
                        int tick = -1, value = -1;
                        Note marker = null;
                        for (int i=0; i<PlayMidi.events.size(); i++){
                            Note eventCheck = (Note) PlayMidi.events.get(i);
                            // check for jump marker
                            if ((eventCheck.program == 0) && (currentTick < eventCheck.channel) && (!eventCheck.solo)) {
                                marker = eventCheck;
                                tick = marker.bank;
                                value = marker.transpose;
                                // solo is set on every match, not only the winning one, so all
                                // such markers beyond the current tick are used up at once.
                                eventCheck.solo = true;
                            }
                        }
                        /*
                        ** check to jump is valid
                        */
                        if (tick >= 0) {
                            // wait until the marker position is reached
                            ratio += (marker.channel - currentEvent.columnX) * currentEvent.leftScale;
                            // The due time grows by the tick distance to the marker times
                            // leftScale; marker channel 1920, columnX 1440 and leftScale 0.5 add
                            // 240 before the wait.
                            while (ratio > elapsed) {
                                /*
                                 * calculate elapsed time
                                 */
                                elapsed = (double) (timeOffset + SystemClock.uptimeMillis()) - startTime;
                            }
                            // With doneFlag, hasPending makes the finish call stopPlayback once
                            // the stepping loop is left.
                            hasPending = true;
                            doneFlag = true;
                        }
                        else {
                            // With no marker ahead, the first-ending jump is taken at the last
                            // event when index has reached volta1's end and loopFlagA is still
                            // set.
                            if ((Page.volta1StartMarker != null) && (Page.volta1EndMarker != null)) {
                                if (index >= Page.volta1EndMarker.noteIndex) {
                                    // When a repeat start exists, it must lie at or before the
                                    // volta start for the jump to be taken.
                                    if (Page.repeatStartMarker != null) {
                                        if ((Page.repeatStartMarker.noteIndex <= Page.volta1StartMarker.noteIndex)
                                                && (loopFlagA)) {
                                            loopFlagA = false;
                                            // The due time moves forward to
                                            // PlayMidi.lastRowEndTick on the same scale. The jump
                                            // fires 200 ms before that point, so a due time of
                                            // 5000 jumps when elapsed reaches 4800.
                                            ratio += currentEvent.leftScale * (PlayMidi.lastRowEndTick - currentEvent.columnX);
                                            while (ratio > elapsed + 200) {
                                                /*
                                                 * calculate elapsed time
                                                 */
                                                elapsed = (double) (timeOffset + SystemClock.uptimeMillis()) - startTime;
                                            }
                                            /*
                                             * jump to first ending point
                                             */
                                            index = Page.volta1StartMarker.noteIndex;
                                            // The page and note index move with index, and
                                            // showScore is cleared on the target page.
                                            score.currentPage = Page.volta1StartMarker.pageIndex;
                                            score.currentNoteIndex = index;
                                            Page current = (Page) score.pages.get(score.currentPage);
                                            current.showScore = false;
                                            /*
                                             * reset cursor and time counts
                                             */
                                            currentEvent = (PianoNote) events.get(index);
                                            currentTick = (int) currentEvent.getTick();
                                            ratio = currentEvent.getRatio();
                                            if (index >= 0)
                                                timeOffset = (double) (currentEvent.getRatio());

                                            // track follows the jump, so page changes are scanned
                                            // from the target page onward.
                                            track = score.currentPage;
                                            score.seekToPosition(ratio);
                                            score.applyMixerIfBass();
                                            // startTime is retaken after seekToPosition and
                                            // applyMixerIfBass, so time spent in those calls is
                                            // not counted and elapsed equals the target's ratio.
                                            startTime = SystemClock.uptimeMillis() + 0;
                                            /*
                                             * set repeat reset direction
                                             */
                                            score.repeatJumpActive = true;
                                            // Scroll offsets are zeroed, so the target page is
                                            // shown unshifted.
                                            score.scrollOffsetX = 0;
                                            score.scrollOffsetY = 0;
                                            // Leaves the stepping loop with doneFlag false, so the
                                            // main loop reloads the event at the new index and
                                            // keeps playing.
                                            break;
                                        }
                                    } else {
                                        // Without a repeat start, the same jump needs only
                                        // loopFlagA.
                                        if (loopFlagA) {
                                            loopFlagA = false;
                                            ratio += currentEvent.leftScale * (PlayMidi.lastRowEndTick - currentEvent.columnX);
                                            while (ratio > elapsed + 200) {
                                                /*
                                                 * calculate elapsed time
                                                 */
                                                elapsed = (double) (timeOffset + SystemClock.uptimeMillis()) - startTime;
                                            }
                                            /*
                                             * jump to first ending point
                                             */
                                            index = Page.volta1StartMarker.noteIndex;
                                            score.currentPage = Page.volta1StartMarker.pageIndex;
                                            score.currentNoteIndex = index;
                                            Page current = (Page) score.pages.get(score.currentPage);
                                            current.showScore = false;
                                            /*
                                             * reset cursor and time counts
                                             */
                                            currentEvent = (PianoNote) events.get(index);
                                            currentTick = (int) currentEvent.getTick();
                                            ratio = currentEvent.getRatio();
                                            if (index >= 0)
                                                timeOffset = (double) (currentEvent.getRatio());

                                            track = score.currentPage;
                                            score.seekToPosition(ratio);
                                            score.applyMixerIfBass();
                                            startTime = SystemClock.uptimeMillis() + 0;
                                            /*
                                             * set repeat reset direction
                                             */
                                            score.repeatJumpActive = true;
                                            score.scrollOffsetX = 0;
                                            score.scrollOffsetY = 0;
                                            break;
                                        }
                                    }
                                }
                            }
                            // The second ending is checked next under the same rules with
                            // loopFlagB, also when the first-ending test did not jump.
                            if ((Page.volta2StartMarker != null) && (Page.volta2EndMarker != null)) {
                                if (index >= Page.volta2EndMarker.noteIndex) {
                                    if (Page.repeatStartMarker != null) {
                                        if ((Page.repeatStartMarker.noteIndex <= Page.volta2StartMarker.noteIndex)
                                                && (loopFlagB)) {
                                            loopFlagB = false;
                                            ratio += currentEvent.leftScale * (PlayMidi.lastRowEndTick - currentEvent.columnX);
                                            while (ratio > elapsed + 200) {
                                                /*
                                                 * calculate elapsed time
                                                 */
                                                elapsed = (double) (timeOffset + SystemClock.uptimeMillis()) - startTime;
                                            }
                                            /*
                                             * jump to second ending point
                                             */
                                            index = Page.volta2StartMarker.noteIndex;
                                            score.currentPage = Page.volta2StartMarker.pageIndex;
                                            score.currentNoteIndex = index;
                                            Page current = (Page) score.pages.get(score.currentPage);
                                            current.showScore = false;
                                            /*
                                             * reset cursor and time counts
                                             */
                                            currentEvent = (PianoNote) events.get(index);
                                            currentTick = (int) currentEvent.getTick();
                                            ratio = currentEvent.getRatio();
                                            if (index >= 0)
                                                timeOffset = (double) (currentEvent.getRatio());

                                            track = score.currentPage;
                                            score.seekToPosition(ratio);
                                            score.applyMixerIfBass();
                                            startTime = SystemClock.uptimeMillis() + 0;
                                            /*
                                             * set repeat reset direction
                                             */
                                            score.repeatJumpActive = true;
                                            score.scrollOffsetX = 0;
                                            score.scrollOffsetY = 0;
                                            break;
                                        }
                                    } else {
                                        if (loopFlagB) {
                                            loopFlagB = false;
                                            ratio += currentEvent.leftScale * (PlayMidi.lastRowEndTick - currentEvent.columnX);
                                            while (ratio > elapsed + 200) {
                                                /*
                                                 * calculate elapsed time
                                                 */
                                                elapsed = (double) (timeOffset + SystemClock.uptimeMillis()) - startTime;
                                            }
                                            /*
                                             * jump to second ending point
                                             */
                                            index = Page.volta2StartMarker.noteIndex;
                                            score.currentPage = Page.volta2StartMarker.pageIndex;
                                            score.currentNoteIndex = index;
                                            Page current = (Page) score.pages.get(score.currentPage);
                                            current.showScore = false;
                                            /*
                                             * reset cursor and time counts
                                             */
                                            currentEvent = (PianoNote) events.get(index);
                                            currentTick = (int) currentEvent.getTick();
                                            ratio = currentEvent.getRatio();
                                            if (index >= 0)
                                                timeOffset = (double) (currentEvent.getRatio());

                                            track = score.currentPage;
                                            score.seekToPosition(ratio);
                                            score.applyMixerIfBass();
                                            startTime = SystemClock.uptimeMillis() + 0;
                                            /*
                                             * set repeat reset direction
                                             */
                                            score.repeatJumpActive = true;
                                            score.scrollOffsetX = 0;
                                            score.scrollOffsetY = 0;
                                            break;
                                        }
                                    }
                                }
                            }

                            // check if scrolling is active
                            if (score.autoScroll) {
                                // With scrolling on, the due time moves to the end of the last row
                                // and the wait ends 200 before it. If metroLeadMeasures is
                                // negative and speedUpRepeat is off, the stepping loop is left
                                // without doneFlag; otherwise doneFlag ends playback.
                                ratio += currentEvent.leftScale * (PlayMidi.lastRowEndTick - currentEvent.columnX);
                                while (ratio > elapsed + 200) {
                                    /*
                                     * calculate elapsed time
                                     */
                                    elapsed = (double) (timeOffset + SystemClock.uptimeMillis()) - startTime;
                                }
                                if ((PlayMidi.metroLeadMeasures < 0) && (!Score.speedUpRepeat)) {
                                    break;
                                } else {
                                    doneFlag = true;
                                    break;
                                }
                            } else {
                                // Without scrolling, syncAfterStop runs here and doneFlag ends the
                                // main loop once the stepping loop is left.
                                score.syncAfterStop();
                                doneFlag = true;
                                break;
                            }
                        }
                        // Reached after the marker wait above, which has already set doneFlag and
                        // hasPending.
                        break;
                    }
                    /*
                    ** step to next event
                    */
                    index++;
                    // skipCount counts every index advance since the loop started and is never
                    // reset inside it. For non-MusicXML scores this caps the advances per run at
                    // remainingTrial, the trial's notes left (Score.startPlayback). Because of the
                    // post-increment, with remainingTrial 3 the fourth advance ends playback here.
                    if ((!Score.isMusicXml) && (skipCount++ >= remainingTrial)) {
                        doneFlag = true;
                        // The stop is posted to the UI thread through runOnUiThread rather than
                        // run on this thread.
                        score.hostActivity.runOnUiThread(new StopPlaybackTask(score));
                        break;
                    }

                    /*
                    ** check if the next event is due as well
                    */
                } while (!(((elapsed - (double) ((PianoNote) events.get(index)).getRatio())) < ((MidiFile.getLastDivision() / 16) * ((PianoNote) events.get(index - 1)).leftScale)));

                // check if playback of the event list has ended
                if (doneFlag) {
                    // check if a jump marker was reached
                    if (hasPending) {
                        // A jump marker found at the end leads to stopPlayback. Otherwise the UI
                        // is flagged for update unless auto-scroll is on; the main loop ends
                        // either way.
                        score.stopPlayback();
                        break;
                    } else {
                        if (!score.autoScroll) {
                            score.setUiUpdatePending(true);
                        }
                        break;
                    }
                }

                if (events.size() > index) {
                    // check if too many events were skipped
                    if ((!Score.isMusicXml) && (skipCount >= remainingTrial)) {
                        score.hostActivity.runOnUiThread(new StopPlaybackTask(score));
                        break;
                    }
                    // The new current event supplies ratio and currentTick for the marker search
                    // below.
                    currentEvent = (PianoNote) events.get(index);
                    ratio = currentEvent.getRatio();
                    currentTick = currentEvent.getTick();

                    // look for a jump marker at the current tick
                    int jumpIndex = -1;
                    int jumpPage = -1;
                    boolean found = false;
                    for (int i = 0; i < PlayMidi.events.size(); i++) {
                        Note marker = (Note) PlayMidi.events.get(i);
                        if ((marker.program == 0) && (currentTick == marker.channel) && (!marker.solo)) {
                            jumpIndex = marker.bank;
                            jumpPage = marker.transpose;
                            marker.solo = true;
                            found = true;
                        }
                    }
                    // Programs 1 to 6 are tried only when no program 0 marker matched. Later
                    // matches overwrite earlier ones, so the last matching marker in list order
                    // decides the target.
                    if (!found) {
                        for (int i = 0; i < PlayMidi.events.size(); i++) {
                            Note marker = (Note) PlayMidi.events.get(i);
                            if ((marker.program == 2) && (currentTick == marker.channel) && (!marker.solo)) {
                                jumpIndex = marker.bank;
                                jumpPage = marker.transpose;
                                marker.solo = true;
                            } else if ((marker.program == 4) && (marker.channel == currentTick) && (!marker.solo)) {
                                // Programs 4 and 3 behave alike. Besides jumping, they pass this
                                // marker's channel to countRepeatPasses. They also mark as used
                                // every program 0 or 2 marker whose channel lies strictly between
                                // the target event's columnX and this marker's channel, resetting
                                // the end repeat for each program 2 one.
                                jumpIndex = marker.bank;
                                jumpPage = marker.transpose;
                                marker.solo = true;
                                score.countRepeatPasses(marker.channel);
                                // mark markers between jump target and this marker as used
                                for (int j = 0; j < PlayMidi.events.size(); j++) {
                                    Note passed = (Note) PlayMidi.events.get(j);
                                    if (((passed.program == 0) || (passed.program == 2))
                                            && (passed.channel > ((PianoNote) events.get(marker.bank)).columnX)
                                            && (passed.channel < marker.channel)) {
                                        passed.solo = true;
                                        if (passed.program == 2) {
                                            score.resetEndRepeat(passed.channel);
                                        }
                                    }
                                }
                            } else if ((marker.program == 3) && (marker.channel == currentTick) && (!marker.solo)) {
                                jumpIndex = marker.bank;
                                jumpPage = marker.transpose;
                                marker.solo = true;
                                score.countRepeatPasses(marker.channel);
                                // mark markers between jump target and this marker as used
                                for (int j = 0; j < PlayMidi.events.size(); j++) {
                                    Note passed = (Note) PlayMidi.events.get(j);
                                    if (((passed.program == 0) || (passed.program == 2))
                                            && (passed.channel > ((PianoNote) events.get(marker.bank)).columnX)
                                            && (passed.channel < marker.channel)) {
                                        passed.solo = true;
                                        if (passed.program == 2) {
                                            score.resetEndRepeat(passed.channel);
                                        }
                                    }
                                }
                            } else if ((marker.program == 6) && (marker.channel == currentTick) && (!marker.solo)) {
                                // Program 6 counts passes and jumps once, as soon as passCount
                                // reaches 0: a marker starting at -2 is passed once and taken on
                                // the second visit.
                                marker.passCount++;
                                if (marker.passCount >= 0) {
                                    jumpIndex = marker.bank;
                                    jumpPage = marker.transpose;
                                    marker.solo = true;
                                }
                            }
                            if ((marker.program == 1) && (currentTick == marker.channel)) {
                                // Program 1 is never marked used, so once passCount is
                                // non-negative it jumps on every visit.
                                marker.passCount++;
                                if (marker.passCount >= 0) {
                                    jumpIndex = marker.bank;
                                    jumpPage = marker.transpose;
                                }
                            }
                            if ((marker.program == 5) && (currentTick == marker.channel) && (!marker.solo)) {
                                // Program 5 only records its tick and pass count; the end check
                                // below acts on them.
                                pendingTick = marker.channel;
                                pendingValue = marker.passCount;
                            }
                        }
                    }

                    // perform the jump
                    if (jumpIndex >= 0) {
                        // Unlike the volta and repeat jumps, a marker jump waits for the full due
                        // time of the marker's event, with no 200 lead, and keeps the scroll
                        // offsets.
                        double due = ((PianoNote) events.get(index)).getRatio();
                        // Like every wait in this loop, it polls the clock without sleeping and
                        // does not look at stopRequested.
                        while (due > elapsed) {
                            elapsed = (double) (timeOffset + SystemClock.uptimeMillis()) - startTime;
                        }
                        // jumpPage is assigned together with jumpIndex in every branch above, so
                        // it is never left at -1 here.
                        index = jumpIndex;
                        score.currentPage = jumpPage;
                        score.currentNoteIndex = index;
                        currentEvent = (PianoNote) events.get(index);
                        currentTick = currentEvent.getTick();
                        ratio = currentEvent.getRatio();
                        if (index >= 0)
                            timeOffset = currentEvent.getRatio();
                        track = score.currentPage;
                        score.seekToPosition(ratio);
                        score.applyMixerIfBass();
                        startTime = SystemClock.uptimeMillis() + 0;
                        // repeatJumpActive lasts until the end of this pass, where it is cleared;
                        // until then it blocks the automatic slide and the page-advance calls.
                        score.repeatJumpActive = true;
                    }

                    // check if the pending end marker has been reached
                    if ((currentTick == pendingTick) && (pendingValue >= 0)) {
                        // Fires while pendingValue is non-negative and currentTick equals
                        // pendingTick, also after a jump lands on that tick. It waits for the due
                        // time, ends playback and sets doneFlag, so the pass ends with
                        // syncAfterStop unless a repeat restart was flagged in the same pass.
                        ratio = ((PianoNote) events.get(index)).getRatio();
                        while (ratio > elapsed) {
                            elapsed = (double) (timeOffset + SystemClock.uptimeMillis()) - startTime;
                        }
                        score.onPlaybackEnd(true);
                        doneFlag = true;
                    }

                    // In this path, the first-ending jump needs index strictly past volta1's end,
                    // whereas the last-event check accepts index equal to it. The jump fires 200
                    // before the due time, and the second-ending and repeat checks then run with
                    // the new index.
                    if ((Page.volta1StartMarker != null) && (Page.volta1EndMarker != null)
                            && (index > Page.volta1EndMarker.noteIndex)) {
                        if (Page.repeatStartMarker != null) {
                            if ((Page.repeatStartMarker.noteIndex <= Page.volta1StartMarker.noteIndex) && (loopFlagA)) {
                                loopFlagA = false;
                                double due = ((PianoNote) events.get(index)).getRatio();
                                while (due > elapsed + 200) {
                                    elapsed = (double) (timeOffset + SystemClock.uptimeMillis()) - startTime;
                                }
                                // jump to first ending point
                                index = Page.volta1StartMarker.noteIndex;
                                score.currentPage = Page.volta1StartMarker.pageIndex;
                                score.currentNoteIndex = index;
                                currentEvent = (PianoNote) events.get(index);
                                currentTick = currentEvent.getTick();
                                ratio = currentEvent.getRatio();
                                if (index >= 0)
                                    timeOffset = currentEvent.getRatio();
                                track = score.currentPage;
                                score.seekToPosition(ratio);
                                score.applyMixerIfBass();
                                startTime = SystemClock.uptimeMillis() + 0;
                                score.repeatJumpActive = true;
                                score.scrollOffsetX = 0;
                                score.scrollOffsetY = 0;
                            }
                        } else if (loopFlagA) {
                            loopFlagA = false;
                            double due = ((PianoNote) events.get(index)).getRatio();
                            while (due > elapsed + 200) {
                                elapsed = (double) (timeOffset + SystemClock.uptimeMillis()) - startTime;
                            }
                            // jump to first ending point
                            index = Page.volta1StartMarker.noteIndex;
                            score.currentPage = Page.volta1StartMarker.pageIndex;
                            score.currentNoteIndex = index;
                            currentEvent = (PianoNote) events.get(index);
                            currentTick = currentEvent.getTick();
                            ratio = currentEvent.getRatio();
                            if (index >= 0)
                                timeOffset = currentEvent.getRatio();
                            track = score.currentPage;
                            score.seekToPosition(ratio);
                            score.applyMixerIfBass();
                            startTime = SystemClock.uptimeMillis() + 0;
                            score.repeatJumpActive = true;
                            score.scrollOffsetX = 0;
                            score.scrollOffsetY = 0;
                        }
                    }
                    // Second-ending counterpart of the check above, using loopFlagB.
                    if ((Page.volta2StartMarker != null) && (Page.volta2EndMarker != null)
                            && (index > Page.volta2EndMarker.noteIndex)) {
                        if (Page.repeatStartMarker != null) {
                            if ((Page.repeatStartMarker.noteIndex <= Page.volta2StartMarker.noteIndex) && (loopFlagB)) {
                                loopFlagB = false;
                                double due = ((PianoNote) events.get(index)).getRatio();
                                while (due > elapsed + 200) {
                                    elapsed = (double) (timeOffset + SystemClock.uptimeMillis()) - startTime;
                                }
                                // jump to second ending point
                                index = Page.volta2StartMarker.noteIndex;
                                score.currentPage = Page.volta2StartMarker.pageIndex;
                                score.currentNoteIndex = index;
                                currentEvent = (PianoNote) events.get(index);
                                currentTick = currentEvent.getTick();
                                ratio = currentEvent.getRatio();
                                if (index >= 0)
                                    timeOffset = currentEvent.getRatio();
                                track = score.currentPage;
                                score.seekToPosition(ratio);
                                score.applyMixerIfBass();
                                startTime = SystemClock.uptimeMillis() + 0;
                                score.repeatJumpActive = true;
                                score.scrollOffsetX = 0;
                                score.scrollOffsetY = 0;
                            }
                        } else if (loopFlagB) {
                            loopFlagB = false;
                            double due = ((PianoNote) events.get(index)).getRatio();
                            while (due > elapsed + 200) {
                                elapsed = (double) (timeOffset + SystemClock.uptimeMillis()) - startTime;
                            }
                            // jump to second ending point
                            index = Page.volta2StartMarker.noteIndex;
                            score.currentPage = Page.volta2StartMarker.pageIndex;
                            score.currentNoteIndex = index;
                            currentEvent = (PianoNote) events.get(index);
                            currentTick = currentEvent.getTick();
                            ratio = currentEvent.getRatio();
                            if (index >= 0)
                                timeOffset = currentEvent.getRatio();
                            track = score.currentPage;
                            score.seekToPosition(ratio);
                            score.applyMixerIfBass();
                            startTime = SystemClock.uptimeMillis() + 0;
                            score.repeatJumpActive = true;
                            score.scrollOffsetX = 0;
                            score.scrollOffsetY = 0;
                        }
                    }

                    // check if the end of the repeat section has been passed
                    if ((Page.repeatEndMarker != null) && (index > Page.repeatEndMarker.noteIndex)) {
                        // Past the repeat end without auto-scroll, playback ends here; with
                        // auto-scroll, the section is either replayed in this thread or handed to
                        // onPlaybackEnd.
                        if (!score.autoScroll) {
                            score.repeatJumpActive = false;
                            score.onPlaybackEnd(true);
                            break;
                        }
                        // The wait is timed from the event past the repeat end and ends 200 before
                        // its due time.
                        ratio = ((PianoNote) events.get(index)).getRatio();
                        while (ratio > elapsed + 200) {
                            elapsed = (double) (timeOffset + SystemClock.uptimeMillis()) - startTime;
                        }
                        // The repeat is replayed here only when metroLeadMeasures is at most 0 and
                        // speedUpRepeat is off.
                        if ((PlayMidi.metroLeadMeasures <= 0) && (!Score.speedUpRepeat)) {
                            // Once repeatIndex exceeds PlayMidi.repeatCount, the repeats are done,
                            // and repeatIndex returns to 1 for the next run.
                            if (Score.repeatIndex > PlayMidi.repeatCount) {
                                score.showRepeatDone();
                                score.onPlaybackEnd(true);
                                Score.repeatIndex = 1;
                                break;
                            }
                            /*
                            ** reset for next repeat
                            */
                            score.showRepeatNotice();
                            /*
                            ** reset position, cursor and timer count
                            ** to the loop start
                            */
                            if (Page.repeatStartMarker == null){
                                // Without a repeat start, the loop returns to the first event on
                                // page 0.
                                index = 0;
                                score.currentPage = 0;
                            }
                            else {
                                index = Page.repeatStartMarker.noteIndex;
                                score.currentPage = Page.repeatStartMarker.pageIndex;
                            }
                            // Note index, cursor, ratio, audio position and clock are reset as for
                            // a jump, so audio and cursor restart together at the loop start.
                            score.currentNoteIndex = index;
                            currentEvent = (PianoNote) events.get(index);
                            currentTick = (int) currentEvent.getTick();
                            ratio = currentEvent.getRatio();
                            if (index >= 0)
                                timeOffset = (double) (currentEvent.getRatio());
                            track = score.currentPage;
                            score.seekToPosition(ratio);
                            score.applyMixerIfBass();
                            startTime = SystemClock.uptimeMillis() + 0;
                            /*
                            ** set repeat reset direction
                            */
                            score.repeatJumpActive = true;
                            // check if scrolling is enabled
                            if (PlayMidi.doScroll) {
                                // wait while a vertical animation is running
                                if (Score.isAnimatingVertical) {
                                    // Spins until Score.isAnimatingVertical turns false, so the
                                    // pre-scroll below is not applied during a vertical animation.
                                    while (Score.isAnimatingVertical)
                                    {}
                                }
                                // check if page needs to be scrolled at start of repeat
                                if (score.isLoopStartOnLastStaff(score.currentPage) && score.isNearRightEdge(((PianoNote) events.get(index)).startOffset)) {
                                    // The pre-scroll applies only when the loop start is on the
                                    // last staff of its page and near the right edge; otherwise
                                    // both offsets are zeroed.
                                    autoAdvance = true;
                                    // The fraction comes from preScrollIndex: 0 gives 0.3, 1 gives
                                    // 0.4, any other value 0.5. With scrollDirection 0 it shifts X
                                    // by that fraction of staffHeight, so 0.4 of 200 gives -80;
                                    // otherwise it shifts Y by that fraction of pageHeight.
                                    double value = 0.5;
                                    if (PlayMidi.preScrollIndex == 0)
                                        value = 0.3;
                                    else if (PlayMidi.preScrollIndex == 1)
                                        value = 0.4;
                                    else if (PlayMidi.preScrollIndex == 2)
                                        value = 0.5;
                                    if (PlayMidi.scrollDirection == 0) {
                                        score.scrollOffsetX = -(int) Math.round(value * Page.staffHeight);
                                    } else {
                                        score.scrollOffsetY = -(int) Math.round(value * Page.pageHeight);
                                    }
                                }
                                else {
                                    score.scrollOffsetX = 0;
                                    score.scrollOffsetY = 0;
                                }
                            }
                        } else {
                            score.repeatJumpActive = false;
                            // restartPending is never cleared, so the page handling below is
                            // skipped and the break at the end of the block ends the main loop.
                            restartPending = true;
                            score.onPlaybackEnd(true);
                        }
                    }

                    if (!restartPending) {
                        // check if playback has ended
                        if (doneFlag) {
                            // doneFlag here comes from the pending-end check; syncAfterStop runs
                            // before the loop is left.
                            score.syncAfterStop();
                            break;
                        }
                        ArrayList pages = score.getPages();
                        // A slide starts only when all of these hold: no jump happened this pass,
                        // the tick is on the last staff before the end, the page holds no loop end
                        // and is not selected, the offset along the scroll direction is 0, the
                        // event is near the right edge, and no armed volta jump is still ahead.
                        int limit = pages.size();
                        // check if a new page needs to be scrolled into view
                        if (PlayMidi.doScroll && (!score.repeatJumpActive) && score.isOnLastStaffBeforeEnd(currentTick)
                                && (!score.isLoopEndOnPage(score.currentPage)) && (!((Page) score.pages.get(score.currentPage)).selected)
                                && ((PlayMidi.scrollDirection == 0) ? (score.scrollOffsetX == 0) : (score.scrollOffsetY == 0))
                                && score.isNearRightEdge(currentEvent.startOffset)
                                && ((!eventTime) || (Page.volta1EndMarker.noteIndex < score.currentNoteIndex) || (!loopFlagA))
                                && ((!seekFlag) || (Page.volta2EndMarker.noteIndex < score.currentNoteIndex) || (!loopFlagB))) {
                            Score.paused = false;
                            // setup scroll animation
                            if (PlayMidi.scrollDirection == 0)
                                score.startHorizontalSlide();
                            else
                                score.startVerticalSlide();
                            autoAdvance = true;
                        }
                        // Scans pages from track. While currentTick is before a page's lineIndex,
                        // only measure-mode scrolling can happen. The first page whose lineIndex
                        // is at or below currentTick triggers a page change, after which track is
                        // incremented and the scan stops.
                        for (int i = track; i < limit; i++) {
                            if (currentTick < ((Page) pages.get(i)).lineIndex) {
                                // check if playing a measure
                                if (PlayMidi.inPlaybackMode) {
                                    // In measure mode, markerIndex starts at 1 when selectedIndex
                                    // is non-zero. The view scrolls once currentTick reaches the
                                    // endTick of that line's end bar on page track - 1, and the
                                    // next line is watched after that.
                                    if (PlayMidi.selectedIndex != 0)
                                        markerIndex = 1;
                                    int endBar = ((StaffSection) ((Page) pages.get(track - 1)).lines.get(markerIndex)).endBar;
                                    if (currentTick >= ((ScoreRenderer) PlayMidi.channelList.get(endBar)).endTick) {
                                        score.animateScroll();
                                        markerIndex++;
                                    }
                                }
                            } else {
                                // check if playing a measure
                                if (PlayMidi.inPlaybackMode) {
                                    // Reaching a page boundary in measure mode scrolls once more
                                    // before the page change.
                                    score.animateScroll();
                                }
                                // unpause playback
                                Score.paused = false;
                                // check if page should be changed immediately or after a slide
                                if (PlayMidi.doScroll && (!((Page) score.pages.get(score.currentPage)).selected)) {
                                    // With scrolling on and the page unselected, the page is
                                    // advanced horizontally or vertically, unless a jump happened
                                    // this pass; in that case setCurrentPage(i) is used directly.
                                    if (!score.repeatJumpActive) {
                                        // move to next page
                                        if (!((Page) score.pages.get(score.currentPage)).selected) {
                                            // scrollDirection 0 advances horizontally and any
                                            // other value vertically, the same split that picks
                                            // the slide type above.
                                            if (PlayMidi.scrollDirection == 0)
                                                score.advancePage();
                                            else
                                                score.advanceVertical();
                                        } else {
                                            // move to page with selected track
                                            score.setCurrentPage(i);
                                            // enable full page redraw
                                            score.setNeedsRedraw(true);
                                        }
                                    } else {
                                        // move to page with selected track
                                        score.setCurrentPage(i);
                                        // enable full page redraw
                                        score.setNeedsRedraw(true);
                                    }
                                } else {
                                    // move to current page with selected track
                                    score.setCurrentPage(i);
                                    // enable full page redraw
                                    score.setNeedsRedraw(true);
                                    // Without scrolling, or on a selected page, the page is set
                                    // directly and its scroll offsets are reset.
                                    score.scrollOffsetX = 0;
                                    score.scrollOffsetY = 0;
                                }
                                // check if playing a measure
                                if (PlayMidi.inPlaybackMode) {
                                    // A page change restarts measure tracking at the first line
                                    // and clears selectedIndex.
                                    markerIndex = 0;
                                    PlayMidi.selectedIndex = 0;
                                }
                                // increase to next score page
                                track++;
                                break;
                            }
                        }
                        // Cleared at the end of every pass, so repeatJumpActive only affects the
                        // checks of the pass in which the jump happened.
                        score.repeatJumpActive = false;
                        continue;
                    }
                    // Reached only when restartPending was set, ending the main loop.
                    break;
                }
            }
        }
    }

}
