/*
 * Shows the laid-out score pages on a SurfaceView and drives MIDI playback through either the
 * platform MediaPlayer or a BASS/BASSMIDI stream, chosen by PlayMidi.applyOnClose. The surface
 * callbacks size the pages from the view (Page.staffHeight is the width, Page.pageHeight the
 * height), build the paints, load midiplay.mid and put the cursor on a note. Drawing goes through
 * an off-screen pageBitmap that onDraw copies at scrollOffsetX, scrollOffsetY and, in playback
 * mode, PlayMidi.selectedIndex. Each entry of noteList carries a tick (columnX), an x position
 * (startOffset) and a time (ratio) filled by computeNoteTimes, and every seek uses a note's ratio.
 * Loop and volta markers live in static Page fields and repeat signs in PlayMidi.events, so much
 * of the state is shared with other classes. startPlayback creates a PlaybackThread;
 * onPlaybackEnd, stopPlayback and pauseAll stop it and choose between restarting, a speed-up pass
 * or rewinding.
 */
package com.dranolix.midiplayertrial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSMIDI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

class Score extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Beat position of the loop start tick, set by computeLoopRange from TempoEvent.beatsAt;
     * divided by tickDivisor it gives startTime.
     */
    protected static float startTick;
    protected static float tickDivisor;
    /**
     * startTick / tickDivisor. resetSpeedUp passes it to rescaleTempo as the scale factor, which
     * divides every tempo value by it.
     */
    protected static double startTime;
    protected static double scrollSpeed;
    /**
     * Compared inclusively against PlayMidi.repeatCount in onPlaybackEnd, so a value equal to the
     * count still restarts; computeLoopRange, resetSpeedUp, setAutoScroll(true) and the final pass
     * all set it back to 1.
     */
    protected static int repeatIndex;
    /**
     * Note indexes that bound the loop, set by computeLoopRange from the Page repeat markers;
     * rescaleTempo passes them to computeNoteTimes.
     */
    protected static int loopStartIndex;
    protected static int loopEndIndex;
    protected static boolean isAnimatingHorizontal = false;
    /**
     * finishPlayback polls this flag every 100 ms, for at most 30 polls, before deciding on a
     * pre-scroll.
     */
    protected static boolean isAnimatingVertical = false;
    protected static boolean redrawNeeded = true;
    protected static boolean layoutNeeded = true;
    protected static boolean paused = false;
    /**
     * Per-frame pixel step shared by the slide setup methods, animateScroll, scrollPrevPage and
     * scrollInSteps. It is static, so every instance and every one of these paths reads and
     * changes the same value.
     */
    protected static int animationStep = 10;
    protected static int animationStepVertical = 10;
    /**
     * Tracks the BASS preview channel: restartPlayback stores the result of BASS_ChannelPlay, and
     * pausePlayback clears it only when the pause call succeeds.
     */
    protected static boolean playing = false;
    protected static boolean previewLoaded = false;
    /**
     * Set in surfaceCreated when the internal file path starts with "ms-" or ends in one of the
     * listed xml or mxl spellings.
     */
    protected static boolean isMusicXml = false;
    /**
     * startPlayback sets followCursor false and autoPlayPending false for a count-in, and both
     * true when playback starts without one.
     */
    protected static boolean followCursor = true;
    protected static boolean autoPlayPending = false;
    /**
     * While true, startPlayback does nothing, and onPlaybackEnd and stopPlayback skip their
     * follow-up steps; initSurface clears it.
     */
    protected static boolean stopRequested = false;
    /**
     * speedUpRepeat selects the speed-up branch in onPlaybackEnd; speedUpRunning is set while that
     * branch prepares the next pass and cleared by resetSpeedUp.
     */
    protected static boolean speedUpRepeat = false;
    protected static boolean speedUpRunning = false;
    protected static int minRepeatCount = 1;
    protected static int maxRepeatCount = 1;

    /**
     * BASS sync callbacks created in initSurface in BASS mode; loadMidiFile attaches playEndSync
     * to the main stream and loadPreviewFile attaches previewEndSync to the preview channel.
     */
    BASS.SYNCPROC playEndSync;
    BASS.SYNCPROC previewEndSync;

    /**
     * BASS handle of the midiprev.mid stream; it holds 0 when stream creation fails in
     * loadPreviewFile.
     */
    protected int previewChannel;

    protected TextView headerView;
    protected TextView footerView;
    protected TextView statusView;

    protected Activity hostActivity;

    protected ImageView logoView;

    /**
     * X offset at which drawPageAt draws a page: half of the 1% of the width that Page.topMargin
     * leaves over.
     */
    int pageLeftMargin;

    ImageButton playButton;
    ImageButton toolButton;
    TextView bpmView;
    ImageView bpmImage;
    TextView runningBpmView;
    TextView scaleView;

    PlaybackTask scoreListener;

    /**
     * Used as a tick, not a page index: surfaceCreated and updateMarks pass it to selectNoteAtTick
     * and setPageForTick. A value of 0 makes surfaceCreated start at the loop start marker when
     * one exists.
     */
    protected int savedPageIndex;

    /**
     * Off-screen image of the current page, plus the next page when scrolling; onDraw creates it
     * lazily, and surfaceChanged and surfaceDestroyed recycle it and set it to null so the next
     * draw rebuilds it at the new size.
     */
    Bitmap pageBitmap;
    Canvas pageCanvas;

    /**
     * Taken from MidiActivity in initSurface; only used when PlayMidi.applyOnClose is false.
     */
    protected MediaPlayer mediaPlayer;

    /**
     * A new thread is made by each startPlayback; pauseAll, stopPlayback, onPlaybackEnd,
     * syncAfterStop and countPlayedNotes dereference it without a null check.
     */
    PlaybackThread playbackThread;

    /**
     * Notes in play order. Lookups search columnX as an ascending tick, drawing uses startOffset
     * and seeks use ratio.
     */
    ArrayList noteList;

    MidiFile timeline;

    Canvas drawCanvas;

    /**
     * Receives the playhead position from drawNoteCursor and drawPlayhead.
     */
    protected Horbar horizontalBar;

    Paint fillPaint;
    Paint strokePaint;
    Paint grayPaint;
    Paint redPaint;
    Paint barPaint;
    Paint cursorPaint;

    /**
     * Snapshots of PlayMidi.selectedIndex and currentPage taken before and after the row scrolls
     * in scrollNextPage and scrollPrevPage.
     */
    int prevScrollX;
    int scrollX;
    int prevPageIndex;
    int pageIndexSnapshot;

    /**
     * Set to 1 in surfaceChanged and raised by one when advancePage or advanceVertical jump
     * straight to the thread's page.
     */
    int drawCount = 1;

    /**
     * Note index current when a slide starts (savedNoteIndex) or when the page-advance slide
     * starts (savedNoteIndexAlt).
     */
    int savedNoteIndex = 0;
    int savedNoteIndexAlt = 0;

    protected boolean preScrolled = false;

    /**
     * Slide state read by the posted scroll runnables: startHorizontalSlide and startVerticalSlide
     * fill animationDistance and animationSlowLimit, advancePage and advanceVertical fill
     * animationTarget and animationSlowStep, and scrollInSteps reuses animationDistance and
     * animationSlowLimit for its own steps.
     */
    int animationElapsed = 0;
    int animationElapsedVertical = 0;
    int animationSlowLimit = 0;
    int animationSlowStep = 0;
    int animationDistance = 0;
    int animationTarget = 0;

    int[] noteDurations = {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 10, 10, 10, 10, 10, 10, 10, 20, 20, 20, 20, 20, 20, 20, 40, 40,
            40, 40, 40, 80, 80, 80, 80, 80, 40, 40, 40, 40, 20, 20, 20, 20, 10, 10, 10, 10, 10, 10, 10, 10};
    int[] noteSpacings = {5, 5, 5, 5, 5, 5, 5, 10, 10, 10, 10, 10, 10, 10, 20, 20, 20, 40, 40, 40, 20, 20, 20, 10, 10, 10,
            10, 10, 10, 10, 10, 5, 5, 5, 5, 5, 5, 5, 5};

    /**
     * Pixel offset at which onDraw copies pageBitmap; the pre-scroll in finishPlayback stores
     * negative values here, shifting the page left or up.
     */
    protected int scrollOffsetX = 0;
    protected int scrollOffsetY = 0;

    String statusText = "";
    String titleText = "";
    String songName = "";
    String subtitleText = "";

    /**
     * Created in surfaceChanged; the speed-up branch of onPlaybackEnd sets its title and message.
     */
    ProgressDialog progressDialog = null;

    private boolean debugLogging = false;

    protected String scoreKey = null;
    /**
     * loadTitleText checks it for the "mz-" prefix and takes the song name from its last path
     * segment.
     */
    protected String scorePath = null;

    /**
     * When true, the next onDraw repaints pageBitmap with drawPageAt before copying it, then
     * clears the flag.
     */
    public boolean needsRedraw = false;

    protected boolean uiUpdatePending = false;

    protected int currentPage = 0;
    // set to the note-size dialog's item when the score is rebuilt smaller
    int trackIndex;

    /**
     * Staff and bar last chosen by findNoteAt or updateCurrentBar; the marker toggle methods store
     * them in the markers they create.
     */
    protected StaffSection currentStaff = null;
    protected ScoreRenderer currentBar = null;

    /**
     * Staff and bar under the last position passed to findBarAt.
     */
    protected StaffSection hoverStaff = null;
    protected ScoreRenderer hoverBar = null;

    protected int currentNoteIndex = 0;
    protected int currentTick = 0;
    /**
     * Tick stored in newly created start markers (noteTickPending) and end markers (tickOffset).
     */
    protected int noteTickPending = 0;
    protected int tickOffset = 0;

    protected double scrollRatio = 0.0;

    /**
     * Mirrored into playbackThread by setAutoScroll; advancePage reads it to decide whether to
     * stop a slide at the loop end.
     */
    protected boolean autoScroll = false;

    protected boolean repeatJumpActive = false;

    /**
     * Created on the thread that constructs the view; the restart and slide runnables posted to it
     * run there.
     */
    Handler uiHandler = new Handler();

    int lastNoteIndex = 0;

    TimeSignatureEvent scrollTask = null;

    protected ArrayList pages = null;

    /**
     * Set at the end of surfaceCreated; startPlayback does nothing until it is true.
     */
    protected boolean loaded = false;

    /**
     * Posted by onPlaybackEnd when repeats remain and by stopPlayback, and removed again by
     * pauseAll so a paused run does not restart.
     */
    Runnable restartRunnable = new StopPlaybackRunnable(this);

    com.common.input.gesture.listener.GestureCallback gestureListener = new GestureHandler(this);

    /**
     * Slide runnables posted with no delay: slidePrevRunnable by startHorizontalSlide,
     * slideNextRunnable by advancePage, slideUpRunnable by startVerticalSlide and
     * slideDownRunnable by advanceVertical.
     */
    Runnable slideNextRunnable = new HorizontalScrollTask(this);
    Runnable slideDownRunnable = new VerticalScrollTask(this);
    Runnable slidePrevRunnable = new HorizontalScrollStepTask(this);
    Runnable slideUpRunnable = new VerticalScrollStepTask(this);

    /**
     * Only created by the two-argument constructor, and only when PlayMidi.applyOnClose is false
     * at that moment; it plays midiprev.mid outside BASS mode.
     */
    MediaPlayer previewPlayer;

    /**
     * Refers to this view; the drawing loops call self.onDraw on the canvas they have locked.
     */
    Score self;

    /**
     * Adds no holder callback and creates no previewPlayer; only the two-argument constructor does
     * either.
     */
    public Score(Context context) {
        super(context);
    }

    /**
     * Registering this view as the holder callback is what makes surfaceCreated, surfaceChanged
     * and surfaceDestroyed run; previewPlayer is made only for the MediaPlayer path because the
     * BASS path plays previews through previewChannel.
     */
    public Score(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        if (this.debugLogging)
            System.out.println("Score : created");
        getHolder().addCallback(this);
        setFocusable(true);
        if (!PlayMidi.applyOnClose)
          this.previewPlayer = new MediaPlayer();
        this.self = this;
    }

    /**
     * Fills the header texts and then updates the views on the UI thread. Only for the internal
     * list: plain paths take the title from PlayMidi.fileNameText, or "" when that is null, and
     * "mz-" paths set statusText to a localized label unless the banner is suppressed.
     */
    private void loadTitleText() {
      if(!MspMain.listExternal){
        if(!scorePath.startsWith("mz-")){
          if(PlayMidi.fileNameText != null){
            this.titleText = PlayMidi.fileNameText;
          }else{
            this.titleText = "";
          }
        } else{
          if(!PlayMidi.bannerSuppressed){
            Locale local;
            
          	local = Locale.getDefault();
          	if(local.getLanguage().equals("ko")){
              this.statusText = "구매 가능";
            }else{
              this.statusText = "Unpurchased";
            }
          }
          else{
          	this.statusText = "";
          }
        }
      }
      // Name after the last "/"; when no "/" is present lastIndexOf gives -1 and the whole path is
      // used. For "/x/song.mid" this gives "song.mid", and the next step turns it into "song".
      String str1 = this.scorePath.substring(1 + this.scorePath.lastIndexOf("/"), this.scorePath.length());
      if (str1.contains(".mid")) {
          this.songName = str1.substring(0, str1.length() - 4);
      } else {
          this.songName = str1;
      }
      // The text views belong to the activity, so they are updated by PageInfoUpdater on the UI
      // thread rather than here.
      MidiActivity.getCurrentMidi().runOnUiThread(new PageInfoUpdater(this));
    }

    /**
     * Clears a page-sized area with fillPaint and draws the current page at pageLeftMargin. With
     * scrolling on, the following page goes into the second half of the double-size bitmap that
     * onDraw created: below the first page when scrollDirection is 1, to its right otherwise.
     */
    private void drawPageAt(int paramInt1, int paramInt2) {
        int i = this.pageLeftMargin;
        Rect localRect1 = new Rect(paramInt1, paramInt2, paramInt1 + Page.staffHeight, paramInt2 + Page.pageHeight);
        this.pageCanvas.drawRect(localRect1.left, localRect1.top, localRect1.right, localRect1.bottom, this.fillPaint);
        ((Page)this.pages.get(this.currentPage)).drawPage(this.pageCanvas, i, 0, this.strokePaint, this.grayPaint, this.barPaint, true);
        if (PlayMidi.doScroll) {
            if (PlayMidi.scrollDirection == 1) {
                // The last page has no successor, so the second half of the bitmap is left with
                // whatever it held before.
                if (1 + this.currentPage < this.pages.size()) {
                    Rect localRect3 = new Rect(paramInt1, paramInt2 + Page.pageHeight, paramInt1 + this.pageBitmap.getWidth(), paramInt2 + this.pageBitmap.getHeight());
                    this.pageCanvas.drawRect(localRect3.left, localRect3.top, localRect3.right, localRect3.bottom, this.fillPaint);
                    ((Page)this.pages.get(1 + this.currentPage)).drawPage(this.pageCanvas, i, 0 + Page.pageHeight, this.strokePaint, this.grayPaint, this.barPaint, false);
                }
            } else {
                if (1 + this.currentPage < this.pages.size()) {
                    Rect localRect2 = new Rect(paramInt1 + Page.staffHeight, paramInt2, paramInt1 + this.pageBitmap.getWidth(), paramInt2 + this.pageBitmap.getHeight());
                    this.pageCanvas.drawRect(localRect2.left, localRect2.top, localRect2.right, localRect2.bottom, this.fillPaint);
                    ((Page)this.pages.get(1 + this.currentPage)).drawPage(this.pageCanvas, i + Page.staffHeight, 0, this.strokePaint, this.grayPaint, this.barPaint, false);
                }
            }
        }
    }

    /**
     * Builds a localized Yes/No dialog whose message quotes MidiActivity.lastPath as the price;
     * the whole dialog is skipped when PlayMidi.bannerSuppressed is set.
     */
    protected void showBuyDialog(){
      if(PlayMidi.bannerSuppressed){
        return;
      }
      AlertDialog.Builder builder = new AlertDialog.Builder(this.hostActivity);
      String str1="";
      String str2="";
      String str3="";
      String str4="";

      Locale local;
    	
    	local = Locale.getDefault();
    	if(local.getLanguage().equals("ko")){
        str1 = "확인";
        str2 = "지금 구매하시겠습니까?\n가격은 " + MidiActivity.getCurrentMidi().lastPath+" 입니다.";
        str3 = "네";
        str4 = "아니오";
      }else{
        str1 = "Confirm";
        str2 = "Price is "+MidiActivity.getCurrentMidi().lastPath+
        		"\nDo you want to buy this music ?";
        str3 = "Yes";
        str4 = "No";
      }

      builder.setTitle(str1);
      builder.setMessage(str2);
      builder.setInverseBackgroundForced(true);
      builder.setPositiveButton(str3, new PurchaseDisabledClickListener(this));
      builder.setNegativeButton(str4, new NeutralDialogListener2(this));
      
          builder.create().show();
      }

      /**
       * Localized Yes/No dialog shown when the trial allowance is used up; Yes goes to
       * MarketLinkClickListener2 and No to DismissDialogListener5.
       */
      protected void showTrialDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this.hostActivity);
        String str1="";
        String str2="";
        String str3="";
        String str4="";
    	
        Locale local;
        	
        local = Locale.getDefault();
        if(local.getLanguage().equals("ko")){
          str1 = "확인";
          str2 = "시험판용 총 연주시간 40초가 모두 소진되었습니다.\n\n이런 제약이 없는 유료버전을 지금 구애하시겠습니까 ?";
          str3 = "네";
          str4 = "아니오";
        }else{
          str1 = "Confirm";
          str2 = "Only total 40 seconds playing for free trial.\n\n"+
              "No limitation for paid version\n"+
              "\nWould you like to go for it now ?";
          str3 = "Yes";
          str4 = "No";
        }

        builder.setTitle(str1);
        builder.setMessage(str2);
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton(str3, new MarketLinkClickListener2(this));
        builder.setNegativeButton(str4, new DismissDialogListener5(this));

        builder.create().show();
    }

    /**
     * Returns the BPM of the first entry in TempoEvent.cursors, or 120 when that list is empty.
     */
    protected float getTempo(){
		float bpm = 120.0f;
		TempoEvent firstTempo = null;
		
			if(TempoEvent.cursors.size() != 0)
				firstTempo = (TempoEvent)TempoEvent.cursors.get(0);
			if(firstTempo != null)
				bpm = (float)firstTempo.getBpm();
			else
				bpm = 120.0f;
			return bpm;
	}

    /**
     * Saves the visible page as a PNG on external storage and returns the file, or null if
     * creating or writing the image throws. Any old file is deleted first. The crop starts 13
     * pixels down and is Page.staffHeight wide and pageHeight - 13 tall, so for an 800 x 1200 view
     * it saves 800 x 1187 pixels.
     */
    protected File exportCurrentPage() {
        Bitmap localBitmap;
        File localFile1 = new File(Environment.getExternalStorageDirectory().toString(), "midiplayer_currentpage.png");
        if (localFile1.exists()) {
            localFile1.delete();
            localFile1 = new File(Environment.getExternalStorageDirectory().toString(), "midiplayer_currentpage.png");
        }

        try (OutputStream localFileOutputStream = new FileOutputStream(localFile1)) {
            localBitmap = Bitmap.createBitmap(this.pageBitmap, 0, 13, Page.staffHeight, Page.pageHeight - 13);
            localBitmap.compress(Bitmap.CompressFormat.PNG, 100, localFileOutputStream);
            localFileOutputStream.flush();
        } catch (Exception localException) {
            localException.printStackTrace();
            localFile1 = null;
        }

        return localFile1;
    }

    /**
     * Restarts the preview from the beginning. The MediaPlayer path seeks to 0 and starts; the
     * BASS path converts 0 seconds to a byte position, seeks there and plays with restart set,
     * storing the result in playing.
     */
    protected void restartPlayback() {
        if (!PlayMidi.applyOnClose) {
          previewPlayer.seekTo(0);
          previewPlayer.start();
        } else {
          long position = BASS.BASS_ChannelSeconds2Bytes(previewChannel, 0.0d);
          BASS.BASS_ChannelSetPosition(previewChannel, position, 0);
          playing = BASS.BASS_ChannelPlay(previewChannel, true);
      }
    }

    /**
     * Pauses the preview on whichever backend is active; in BASS mode playing is cleared only if
     * the pause succeeds.
     */
    protected void pausePlayback() {
        if (!PlayMidi.applyOnClose) {
          previewPlayer.pause();
        } else {
          if(BASS.BASS_ChannelPause(previewChannel)){
            playing = false;
          }
        }
    }

    /**
     * Derives the loop from the Page repeat markers: no start marker means note 0 at tick 0, and
     * no end marker means the last note. It returns false only when there is no end marker and
     * noteList is empty. startTime is then derived from the start tick's beat position and
     * division.
     */
    protected boolean computeLoopRange() {
        boolean rv = false;
        repeatIndex = 1;
        int tick;
        if (Page.repeatStartMarker == null) {
            loopStartIndex = 0;
            tick = 0;
        } else {
            loopStartIndex = Page.repeatStartMarker.noteIndex;
            tick = Page.repeatStartMarker.tick;
        }
        if (Page.repeatEndMarker == null) {
            if (noteList.size() > 0) {
                loopEndIndex = noteList.size() - 1;
                rv = true;
            }
        } else {
            loopEndIndex = Page.repeatEndMarker.noteIndex;
            rv = true;
        }
        startTick = TempoEvent.beatsAt(tick);
        tickDivisor = TempoEvent.divisionAt(tick);
        startTime = (double) startTick / tickDivisor;
        return rv;
    }

    /**
     * Ends a speed-up run: rescaleTempo is called with startTime as the scale and a target BPM of
     * 0, so the startTime branch is taken, and the pass counter goes back to 1.
     */
    protected void resetSpeedUp() {
        speedUpRunning = false;
        rescaleTempo(startTime, 0.0f);
        repeatIndex = 1;
    }

    /**
     * Gives the count-in track one constant tempo: each note's leftScale becomes the current
     * sequence's tickDuration and its ratio is columnX * tickDuration. With tickDuration 1.0417 a
     * note at tick 480 gets ratio 500.
     */
    protected void applyTempoMap() {
        ArrayList trackEvents = ((Track)PlayMidi.metronomeSequencer.getTracks().get(0)).notes;
        TempoEvent tempo = PlayMidi.currentSequence;
        for(int i = 0; i < trackEvents.size(); i++) {
            PianoNote event = (PianoNote)trackEvents.get(i);
            event.leftScale = tempo.tickDuration;
            event.ratio = event.columnX * tempo.tickDuration;
        }
    }

    /**
     * Moves the cursor to the loop start marker's note and page, or to note 0 on page 0 without a
     * marker, and redraws.
     */
    public void restoreMarkPosition() {
        if(Page.repeatStartMarker != null) {
            currentNoteIndex = Page.repeatStartMarker.noteIndex;
            currentPage = Page.repeatStartMarker.pageIndex;
            redrawCurrentPage();
        } else {
            currentNoteIndex = 0;
            currentPage = 0;
            redrawCurrentPage();
        }
    }

    /**
     * Prepares a horizontal slide over a fraction of the page width picked by
     * PlayMidi.preScrollIndex: 0.4 for index 1, 0.5 for index 2, and 0.3 otherwise. For a width of
     * 800 and index 1 the distance is 320 px and the slow limit 15% of that, 48 px. The posted
     * runnable does the stepping.
     */
    protected void startHorizontalSlide() {
        double distanceFraction = 0.3;
        savedNoteIndex = currentNoteIndex;
        if(PlayMidi.preScrollIndex != 0) {
            if(PlayMidi.preScrollIndex == 1) {
                distanceFraction = 0.4;
            } else if(PlayMidi.preScrollIndex == 2) {
                distanceFraction = 0.5;
            }
        }
        animationDistance = (int)Math.round(distanceFraction * Page.staffHeight);
        animationSlowLimit = (int)Math.round(animationDistance * 0.15);
        animationStep = 1;
        animationElapsed = 0;
        Score.isAnimatingHorizontal = true;
        uiHandler.postDelayed(slidePrevRunnable, 0L);
    }

    /**
     * Runs when playback reaches the end of a page. If the thread's 1-based track is already past
     * the next page, the view jumps straight to that page. Otherwise a slide to animationTarget is
     * posted.
     */
    protected void advancePage() {
        if(playbackThread.track > 1 + currentPage) {
            setCurrentPage(-1 + playbackThread.track);
            setNeedsRedraw(true);
            scrollOffsetX = 0;
            drawCount = 1 + drawCount;
        } else {
            savedNoteIndexAlt = currentNoteIndex;
            double offsetFraction;
            // preScrollIndex 0, 1 and 2 map to 0.3, 0.4 and 0.5 of the width; any other value
            // falls back to 0.3.
            if(PlayMidi.preScrollIndex == 0) {
                offsetFraction = 0.3;
            } else if(PlayMidi.preScrollIndex == 1) {
                offsetFraction = 0.4;
            } else if(PlayMidi.preScrollIndex == 2) {
                offsetFraction = 0.5;
            } else {
                offsetFraction = 0.3;
            }

            // The loop-end target applies only with autoScroll on, a next page present and the
            // loop end on that page's first staff.
            if(!autoScroll || 1 + currentPage >= pages.size() || !isInLoopEndPage(1 + currentPage)) {
                animationTarget = Page.staffHeight - (int)Math.round(offsetFraction * Page.staffHeight);
            } else {
                int loopEndNote = Page.repeatEndMarker.noteIndex;
                // Position of the loop end note relative to the next page, used only when it is
                // under 70% of the width. With a width of 1000 and startOffset 1400 this gives
                // 400, which is below 700 and becomes the target; the default target for fraction
                // 0.3 would be 700.
                int nextPageOffset = -Page.staffHeight + ((PianoNote)noteList.get(loopEndNote)).startOffset;
                if(nextPageOffset < (int)Math.round(Page.staffHeight * 0.7)) {
                    animationTarget = nextPageOffset;
                } else {
                    animationTarget = Page.staffHeight - (int)Math.round(offsetFraction * Page.staffHeight);
                }
            }

            // The slow step is 40% of the target, for example 280 px for a 700 px target.
            animationSlowStep = (int)Math.round(animationTarget * 0.4);
            animationStepVertical = 1;
            animationElapsedVertical = 0;
            Score.isAnimatingVertical = true;
            uiHandler.postDelayed(slideNextRunnable, 0L);
        }
    }

    /**
     * Vertical counterpart of startHorizontalSlide, measured on Page.pageHeight; preScrollIndex 0,
     * 1 and 2 give 0.3, 0.4 and 0.5, and other values keep 0.5. It sets the same
     * isAnimatingHorizontal flag as the horizontal slide.
     */
    protected void startVerticalSlide() {
        double distanceFraction = 0.5;
        savedNoteIndex = currentNoteIndex;
        if(PlayMidi.preScrollIndex == 0) {
            distanceFraction = 0.3;
        } else if(PlayMidi.preScrollIndex == 1) {
            distanceFraction = 0.4;
        } else if(PlayMidi.preScrollIndex == 2) {
            distanceFraction = 0.5;
        }
        animationDistance = (int)Math.round(distanceFraction * Page.pageHeight);
        animationSlowLimit = (int)Math.round(animationDistance * 0.15);
        animationStep = 1;
        animationElapsed = 0;
        Score.isAnimatingHorizontal = true;
        uiHandler.postDelayed(slideUpRunnable, 0L);
    }

    /**
     * Vertical counterpart of advancePage: it jumps when the thread's track is already ahead, and
     * otherwise slides by pageHeight minus the chosen fraction of it, 0.5 for indexes outside 0 to
     * 2. With a height of 1200 and index 0 the target is 1200 - 360 = 840 and the slow step 336.
     */
    protected void advanceVertical() {
        double offsetFraction = 0.5;
        if(playbackThread.track > 1 + currentPage) {
            setCurrentPage(-1 + playbackThread.track);
            setNeedsRedraw(true);
            scrollOffsetY = 0;
            drawCount = 1 + drawCount;
        } else {
            savedNoteIndexAlt = currentNoteIndex;
            if(PlayMidi.preScrollIndex == 0) {
                offsetFraction = 0.3;
            } else if(PlayMidi.preScrollIndex == 1) {
                offsetFraction = 0.4;
            } else if(PlayMidi.preScrollIndex == 2) {
                offsetFraction = 0.5;
            }
            animationTarget = Page.pageHeight - (int)Math.round(offsetFraction * Page.pageHeight);
            animationSlowStep = (int)Math.round(animationTarget * 0.4);
            animationStepVertical = 1;
            animationElapsedVertical = 0;
            Score.isAnimatingVertical = true;
            uiHandler.postDelayed(slideDownRunnable, 0L);
        }
    }

    /**
     * Scrolls the rows up by exactly one row height (StaffRow.rowHeight + StaffSection.rowHeight),
     * drawing a frame after each animationStep of movement. With a total of 250 and a step of 15
     * it draws 16 frames (240 px) and then a final 10 px frame.
     */
    protected void animateScroll() {
        int movedSoFar = 0;

        SurfaceHolder holder = getHolder();
        Canvas canvas = null;

        while(movedSoFar + Score.animationStep <= StaffRow.rowHeight + StaffSection.rowHeight) {
            try {
                // lockCanvas can return null when the surface is not ready; onDraw ignores a null
                // canvas, and the finally block unlocks only a canvas that was actually locked.
                canvas = holder.lockCanvas(null);
                synchronized(holder) {
                    PlayMidi.selectedIndex -= Score.animationStep;
                    movedSoFar += Score.animationStep;
                    self.onDraw(canvas);
                }
            } finally {
                if(canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }

        // The remainder makes the total movement exactly one row height whatever the step size.
        int remaining = StaffRow.rowHeight + StaffSection.rowHeight - movedSoFar;
        if(remaining != 0) {
            try {
                canvas = holder.lockCanvas(null);
                synchronized(holder) {
                    PlayMidi.selectedIndex -= remaining;
                    self.onDraw(canvas);
                }
            } finally {
                if(canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /**
     * Scrolls one row up while the play button is disabled on the UI thread. Once selectedIndex is
     * already a full row or more above 0, the next scroll also moves to the next page and resets
     * selectedIndex to 0. On the last page nothing scrolls, but the snapshots and the button
     * re-enable still run.
     */
    protected void scrollNextPage() {
        prevScrollX = PlayMidi.selectedIndex;
        scrollX = PlayMidi.selectedIndex;
        prevPageIndex = currentPage;
        pageIndexSnapshot = currentPage;
        MidiActivity.getCurrentMidi().runOnUiThread(new DisablePlayButtonTask(this));
        if(currentPage + 1 < pages.size()) {
            if(PlayMidi.selectedIndex <= -(StaffRow.rowHeight + StaffSection.rowHeight)) {
                animateScroll();
                goNextPage();
                PlayMidi.selectedIndex = 0;
            } else {
                animateScroll();
            }
        }
        scrollX = PlayMidi.selectedIndex;
        pageIndexSnapshot = currentPage;
        MidiActivity.getCurrentMidi().runOnUiThread(new EnablePlayButtonTask(this));
    }

    /**
     * Scrolls one row back down. At the top of a page it first switches to the previous page with
     * selectedIndex at minus two rows, so after the one-row slide the view rests at minus one row.
     * On the first page it returns before the slide, before updating scrollX and before posting
     * SoloTrackInfoRefreshD.
     */
    protected void scrollPrevPage() {
        prevScrollX = PlayMidi.selectedIndex;
        scrollX = PlayMidi.selectedIndex;
        prevPageIndex = currentPage;
        pageIndexSnapshot = currentPage;
        MidiActivity.getCurrentMidi().runOnUiThread(new SoloTrackInfoRefreshC(this));

        if(currentPage >= 0) {
            // At the top of the page the previous page is shown above before sliding down
            if(PlayMidi.selectedIndex >= -Score.animationStep && PlayMidi.selectedIndex <= Score.animationStep) {
                if(currentPage - 1 < 0) {
                    return;
                }
                PlayMidi.selectedIndex = (StaffRow.rowHeight + StaffSection.rowHeight) * -2;
                currentPage--;
                redrawCurrentPage();
            }

            SurfaceHolder holder = getHolder();
            Canvas canvas = null;
            int movedSoFar = 0;

            // Same framing as animateScroll, but each frame adds animationStep to selectedIndex
            // instead of subtracting it.
            while(movedSoFar + Score.animationStep <= StaffRow.rowHeight + StaffSection.rowHeight) {
                try {
                    canvas = holder.lockCanvas(null);
                    synchronized(holder) {
                        PlayMidi.selectedIndex += Score.animationStep;
                        movedSoFar += Score.animationStep;
                        self.onDraw(canvas);
                    }
                } finally {
                    if(canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }

            int remaining = StaffRow.rowHeight + StaffSection.rowHeight - movedSoFar;
            if(remaining != 0) {
                try {
                    canvas = holder.lockCanvas(null);
                    synchronized(holder) {
                        PlayMidi.selectedIndex = remaining + PlayMidi.selectedIndex;
                        self.onDraw(canvas);
                    }
                } finally {
                    if(canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
        scrollX = PlayMidi.selectedIndex;
        pageIndexSnapshot = currentPage;
        MidiActivity.getCurrentMidi().runOnUiThread(new SoloTrackInfoRefreshD(this));
    }

    /**
     * Asks the activity to update its repeat flags, but only when PlayMidi.hasChanged is set.
     */
    protected void notifyChanged() {
        if (PlayMidi.hasChanged) {
            MidiActivity.getCurrentMidi().updateRepeatFlags();
        }
    }

    /**
     * Returns the first entry of PlayMidi.midiNumberList, or null when the list is empty; neither
     * argument is read.
     */
    protected SignMarker findFirstMarker(int tick, String paramString) {
        if(PlayMidi.midiNumberList.size() > 0)
            return (SignMarker)PlayMidi.midiNumberList.get(0);
        return null;
    }

    /**
     * Returns the staff whose bars span the tick, from the start tick of its first bar up to, but
     * not including, the end tick of its last bar. When none matches the last staff examined is
     * returned, and null only when the page has no staffs.
     */
    public StaffSection findStaffForTick(Page page, int tick) {
        StaffSection localStaffSection = null;
        for(int i = 0; i < page.lines.size(); i++) {
            localStaffSection = (StaffSection)page.lines.get(i);
            if(tick >= ((ScoreRenderer)PlayMidi.channelList.get(localStaffSection.startBar)).startTick &&
               tick < ((ScoreRenderer)PlayMidi.channelList.get(localStaffSection.endBar)).endTick) {
                break;
            }
        }
        return localStaffSection;
    }

    protected void dismissProgress() {
        // The stop handling is posted to the UI thread because it touches views and dialogs.
        hostActivity.runOnUiThread(new PlaybackStoppedTask(this));
    }

    /**
     * Seeks the main player 30 units before the given time, clamping at 0. The value is used as
     * milliseconds: MediaPlayer.seekTo takes milliseconds and the BASS path divides by 1000 to get
     * seconds. For 2500 the seek goes to 2470, and for 20 it goes to 0.
     */
    public void seekToPosition(double timeSeconds) {
        int seekTarget;
        if((int)timeSeconds - 30 < 0) {
            seekTarget = 0;
        } else {
            seekTarget = (int)timeSeconds - 30;
        }

        if(!PlayMidi.applyOnClose) {
            mediaPlayer.seekTo(seekTarget);
        } else {
            long bytePosition = BASS.BASS_ChannelSeconds2Bytes(PlayMidi.midiStream, seekTarget / 1000.0);
            BASS.BASS_ChannelSetPosition(PlayMidi.midiStream, bytePosition, 0);
        }
    }

    /**
     * Divides every tempo value by a scale: scaleFactor when positive, else targetBpm /
     * tickDivisor, else 0. With scale 1.25 a tempo of 500000 becomes 400000, and results are
     * capped at 4100000. After updating the note times and the BPM display it saves midiplay.mid
     * and reloads it, so the player hears the new tempos.
     */
    protected void rescaleTempo(double scaleFactor, float targetBpm) {
        double effectiveScale = scaleFactor > 0.0 ? scaleFactor : (targetBpm > 0.0F ? targetBpm / tickDivisor : 0.0);
        double invertedScale = 1.0 / effectiveScale;

        ArrayList newTempoList = new ArrayList();
        for(int i = 0; i < TempoEvent.cursors.size(); i++) {
            TempoEvent tempo = (TempoEvent)TempoEvent.cursors.get(i);
            // getTempo is read and set through each TempoEvent in place, so the same objects end
            // up in both the old and the new list.
            int newTicks = (int)Math.round(tempo.getTempo() * invertedScale);
            if(newTicks > 4100000) {
                newTicks = 4100000;
            }
            tempo.setTempo(newTicks);
            tempo.refresh();
            newTempoList.add(tempo);
        }

        // Note times are recomputed before the cursor list is replaced; the objects are the ones
        // already changed above, so the new values are what computeNoteTimes reads.
        computeNoteTimes(loopStartIndex, loopEndIndex);
        TempoEvent.cursors = newTempoList;

        hostActivity.runOnUiThread(new ScaleBpmUpdater(this));

        // The save has to come before loadMidiFile, which reads the file that the save writes.
        MidiActivity.getCurrentMidi().saveMidiFile();
        loadMidiFile("midiplay.mid");
    }

    /**
     * Converts a fraction of the page width (axis 0) or height (any other axis) into pixels and
     * scrolls by that amount; 0.4 of 800 gives 320 px. A fraction of 0 does nothing.
     */
    protected void scrollByFraction(double fraction, int axis) {
        if(fraction == 0.0) {
            return;
        }
        int pixels;
        if(axis == 0) {
            pixels = (int)Math.round(Page.staffHeight * fraction);
        } else {
            pixels = (int)Math.round(Page.pageHeight * fraction);
        }
        scrollInSteps(axis, pixels);
    }

    public void setCurrentPage(int pageIndex) {
        currentPage = pageIndex;
    }

    /**
     * Toggles the first volta's start marker on the current note: it is cleared when it already
     * sits on that note and recreated there otherwise. The page is then redrawn. Both arguments
     * are unused; the current note is always the target.
     */
    public void toggleBlockStart(int noteIndex, boolean seek) {
        if(Page.volta1StartMarker != null && Page.volta1StartMarker.noteIndex == currentNoteIndex) {
            Page.volta1StartMarker = null;
        } else {
            noteTickPending = ((PianoNote)noteList.get(currentNoteIndex)).columnX;
            Page.volta1StartMarker = new ChannelEvent(currentPage, currentStaff, currentBar, noteTickPending, noteTickPending, currentNoteIndex);
        }
        renderPage(currentPage);
    }

    /**
     * Draws the cursor line for the current note, but only when that note's tick lies inside the
     * current page's tick range.
     */
    public void drawCurrentNote(Canvas canvas) {
        if(!isNoteOnCurrentPage(currentPage)) {
            return;
        }
        drawNoteLineOnPage(canvas, (PianoNote)noteList.get(currentNoteIndex), currentPage);
    }

    /**
     * Draws only for notes with stemDirection <= 0; it also moves the horizontal bar's playhead to
     * the note's tick and tickDuration.
     */
    public void drawNoteCursor(Canvas canvas, PianoNote note) {
        if(note.stemDirection <= 0) {
            drawNoteLine(canvas, note, currentPage);
            horizontalBar.drawPlayhead(note.getTick(), note.leftScale);
        }
    }

    /**
     * Draws a vertical cursor line through the staff that holds the note, searching the given page
     * first and then the next one. The line runs from the staff's drawY minus half the top padding
     * down by sectionHeight minus the bottom padding, and both scroll offsets are added. Nothing
     * is drawn when no staff holds the note.
     */
    public void drawNoteLine(Canvas canvas, PianoNote note, int pageIndex) {
        int lineStart = 0;
        int lineEnd = 0;
        boolean lineFound = false;

        // The running BPM display is updated from the note's tickDuration on every cursor draw.
        setTempoBpm(note.leftScale);

        ArrayList nextPageStaffLines = null;
        if(pageIndex + 1 < pages.size()) {
            nextPageStaffLines = ((Page)pages.get(pageIndex + 1)).lines;
        }
        ArrayList currentStaffLines = ((Page)pages.get(pageIndex)).lines;

        for(int i = 0; i < currentStaffLines.size(); i++) {
            StaffSection section = (StaffSection)currentStaffLines.get(i);
            if(note.columnX >= ((ScoreRenderer)PlayMidi.channelList.get(section.startBar)).startTick &&
               note.columnX < ((ScoreRenderer)PlayMidi.channelList.get(section.endBar)).endTick) {
                lineStart = -StaffRow.topPad / 2 + section.drawY + scrollOffsetY;
                lineEnd = section.sectionHeight + lineStart - StaffRow.bottomPad;
                lineFound = true;
                break;
            }
        }

        // nextPageStaffLines is set only when a next page exists, and the same test guards this
        // loop.
        if(!lineFound && pageIndex + 1 < pages.size()) {
            for(int i = 0; i < nextPageStaffLines.size(); i++) {
                StaffSection section = (StaffSection)nextPageStaffLines.get(i);
                if(note.columnX >= ((ScoreRenderer)PlayMidi.channelList.get(section.startBar)).startTick &&
                   note.columnX < ((ScoreRenderer)PlayMidi.channelList.get(section.endBar)).endTick) {
                    lineStart = -StaffRow.topPad / 2 + section.drawY + scrollOffsetY;
                    lineEnd = section.sectionHeight + lineStart - StaffRow.bottomPad;
                    lineFound = true;
                    break;
                }
            }
        }

        if(lineFound) {
            canvas.drawLine(note.startOffset + scrollOffsetX, lineStart,
                            note.startOffset + scrollOffsetX, lineEnd,
                            cursorPaint);
        }
    }

    public void setTimeline(MidiFile paramak) {
        timeline = paramak;
    }

    /**
     * Reopens the rendered file and seeks to the current note. In BASS mode the fileName argument
     * is not used; the stream is always rebuilt from midiplay.mid in the app's files directory. If
     * that fails, the error code is printed and the method returns without seeking.
     */
    public void loadMidiFile(String fileName) {
        if (PlayMidi.applyOnClose) {
            // The previous stream is freed before the handle is overwritten, so only one main
            // stream is kept.
            BASS.BASS_StreamFree(PlayMidi.midiStream);
            if ((PlayMidi.midiStream = BASSMIDI.BASS_MIDI_StreamCreateFile(hostActivity.getFilesDir() + "/midiplay.mid", 0L, 0L, 0, 1))
                    == 0) {
                System.out.println("Can't play the file : " + BASS.BASS_ErrorGetCode());
                return;
            }
            BASS.BASS_ChannelSetSync(PlayMidi.midiStream, 2, 0L, playEndSync, 0);
            BASS.BASS_ChannelFlags(PlayMidi.midiStream, 0, 8192);
            // Four effects are attached: handle 3 takes the reverb parameters and handles 0 to 2
            // take the parametric EQ parameters below.
            PlayMidi.fxHandles[3] = BASS.BASS_ChannelSetFX(PlayMidi.midiStream, 8, 0);
            PlayMidi.fxHandles[0] = BASS.BASS_ChannelSetFX(PlayMidi.midiStream, 7, 0);
            PlayMidi.fxHandles[1] = BASS.BASS_ChannelSetFX(PlayMidi.midiStream, 7, 0);
            PlayMidi.fxHandles[2] = BASS.BASS_ChannelSetFX(PlayMidi.midiStream, 7, 0);
            BASS.BASS_DX8_PARAMEQ parameq = new BASS.BASS_DX8_PARAMEQ();
            // The three EQ bands sit at 125, 1000 and 8000 Hz with a bandwidth of 18 and a gain of
            // 0, so they start out flat.
            parameq.fGain = 0.0F;
            parameq.fBandwidth = 18.0F;
            parameq.fCenter = 125.0F;
            BASS.BASS_FXSetParameters(PlayMidi.fxHandles[0], parameq);
            parameq.fCenter = 1000.0F;
            BASS.BASS_FXSetParameters(PlayMidi.fxHandles[1], parameq);
            parameq.fCenter = 8000.0F;
            BASS.BASS_FXSetParameters(PlayMidi.fxHandles[2], parameq);
            BASS.BASS_DX8_REVERB reverb = new BASS.BASS_DX8_REVERB();
            BASS.BASS_FXGetParameters(PlayMidi.fxHandles[3], reverb);
            // Math.log is the natural logarithm, so the mix is 20 * ln(0.05), about -59.9.
            reverb.fReverbMix = (float) (Math.log(0.05) * 20.0);
            BASS.BASS_FXSetParameters(PlayMidi.fxHandles[3], reverb);
            BASSMIDI.BASS_MIDI_StreamEvent(PlayMidi.midiStream, 0, 36, 20);
            BASSMIDI.BASS_MIDI_StreamEvent(PlayMidi.midiStream, 0, 41, 20);
        } else {
            // The MediaPlayer is reset and prepared from the private file; exceptions are printed
            // and ignored, so playback may fail later instead of here.
            mediaPlayer.reset();
            try {
                FileInputStream stream = hostActivity.getApplicationContext().openFileInput("midiplay.mid");
                mediaPlayer.setDataSource(stream.getFD());
                stream.close();
                mediaPlayer.prepare();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Starting and pausing at zero volume leaves the player paused and silent;
            // startPlayback sets the volume back to 1 before it starts playback.
            mediaPlayer.setVolume(0.0F, 0.0F);
            mediaPlayer.start();
            mediaPlayer.pause();
        }
        // The player starts at the current note's time, 30 ms early as seekToPosition applies.
        seekToPosition(((PianoNote) noteList.get(currentNoteIndex)).ratio);
    }

    /**
     * Single-button alert that uses the app icon; CloseDialogListener handles OK.
     */
    protected void showAlert(String title, String message) {
        AlertDialog dialog = new AlertDialog.Builder(hostActivity).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton("OK", new CloseDialogListener(this));
        dialog.setIcon(com.dranolix.midiplayertrial.R.drawable.icon);
        dialog.show();
    }

    public void setPages(ArrayList paramArrayList) {
        this.pages = paramArrayList;
    }

    /**
     * Keeps the running thread's copy in step with this flag; turning auto-scroll on also restarts
     * the pass count at 1.
     */
    protected void setAutoScroll(boolean paramBoolean) {
        autoScroll = paramBoolean;
        if(playbackThread != null) {
            playbackThread.autoScroll = paramBoolean;
        }
        if(paramBoolean) {
            repeatIndex = 1;
        }
    }

    /**
     * True when a program-1 sign's tick (its channel field) lies strictly between the two ticks;
     * signs at either end do not count.
     */
    protected boolean hasRepeatBetween(int startTick, int endTick) {
        boolean found = false;
        for(int i = 0; i < PlayMidi.events.size(); i++) {
            Note event = (Note)PlayMidi.events.get(i);
            if(event.program == 1 && event.channel > startTick && event.channel < endTick) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Index of the staff holding the tick; when none does, the loop runs off the end and
     * page.lines.size() is returned.
     */
    public int findStaffIndex(Page page, int tick) {
        int staffIndex;
        for(staffIndex = 0; staffIndex < page.lines.size(); staffIndex++) {
            StaffSection section = (StaffSection)page.lines.get(staffIndex);
            if(tick >= ((ScoreRenderer)PlayMidi.channelList.get(section.startBar)).startTick &&
               tick < ((ScoreRenderer)PlayMidi.channelList.get(section.endBar)).endTick) {
                break;
            }
        }
        return staffIndex;
    }

    /**
     * With an empty label the first marker is returned. With a label, the first type-4 marker
     * before countIn that has the same label is returned, or null. An empty marker list gives
     * null.
     */
    protected SignMarker findLeftMarker(int countIn, String paramString) {
        SignMarker localSignMarker;
        if(PlayMidi.midiNumberList.size() > 0) {
            if (!paramString.equals("")) {
              for (int index = 0; index < PlayMidi.midiNumberList.size(); index++) {
                localSignMarker = (SignMarker)PlayMidi.midiNumberList.get(index);
                if ((localSignMarker.type == 4) && (localSignMarker.tick < countIn) && (localSignMarker.label.equals(paramString))){
                  return localSignMarker;
                }
              }
              return null;
            }
            localSignMarker = (SignMarker)PlayMidi.midiNumberList.get(0);
        } else {
            localSignMarker = null;
        }
        return localSignMarker;
    }

    /**
     * Maps screen coordinates to view coordinates and finds the staff and bar under them, storing
     * both as the hover values. The staff is the first one whose bottom is at or below y, else the
     * last. The bar is the first whose span, originX to originX + cursorPosition * zoom, holds x,
     * else the staff's last bar.
     */
    protected ScoreRenderer findBarAt(int x, int y) {
        ScoreRenderer bar = null;
        int[] locationOnScreen = new int[2];
        getLocationOnScreen(locationOnScreen);
        int localX = x - locationOnScreen[0];
        int localY = y - locationOnScreen[1];
        ArrayList pageLines = ((Page)pages.get(currentPage)).lines;
        int lineTop = 0;
        StaffSection staff = null;
        for(int i = 0; i < pageLines.size(); i++) {
            staff = (StaffSection)pageLines.get(i);
            if(localY >= lineTop && localY <= staff.drawY + staff.sectionHeight) {
                break;
            }
            lineTop = staff.drawY + staff.sectionHeight;
        }
        hoverStaff = staff;
        for(int index = staff.startBar; index <= staff.endBar; index++) {
            bar = (ScoreRenderer)PlayMidi.channelList.get(index);
            if(localX >= bar.originX && localX <= bar.originX + bar.cursorPosition * bar.zoom) {
                break;
            }
        }
        hoverBar = bar;
        return bar;
    }

    protected void showPlayStartedUi() {
        hostActivity.runOnUiThread(new PlaybackStartedTask(this));
    }

    /**
     * Converts tickDuration to BPM as 6e7 / (division * tickDuration * 1000). With division 480
     * and tickDuration 1.0417 that is 6e7 / 500016, about 120. The result is shown on the UI
     * thread.
     */
    public void setTempoBpm(double tempoval) {
        float tempo = (float) (6E07 / (MidiFile.getLastDivision() * tempoval * 1000.0));
        hostActivity.runOnUiThread(new RunningBpmUpdater(this, tempo));
    }

    /**
     * Counts one more pass for every program-5 sign whose tick lies before the given tick.
     */
    protected void countRepeatPasses(int tick) {
        if(PlayMidi.events.size() > 0) {
            for(int i = 0; i < PlayMidi.events.size(); i++) {
                Note event = (Note)PlayMidi.events.get(i);
                if(event.program == 5 && event.channel < tick) {
                    event.passCount++;
                }
            }
        }
    }

    /**
     * Same toggle as toggleBlockStart, applied to the second volta's start marker.
     */
    public void toggleSectionStart(int noteIndex, boolean seek) {
        if(Page.volta2StartMarker != null && Page.volta2StartMarker.noteIndex == currentNoteIndex) {
            Page.volta2StartMarker = null;
        } else {
            noteTickPending = ((PianoNote)noteList.get(currentNoteIndex)).columnX;
            Page.volta2StartMarker = new ChannelEvent(currentPage, currentStaff, currentBar, noteTickPending, noteTickPending, currentNoteIndex);
        }
        renderPage(currentPage);
    }

    /**
     * Moves the horizontal bar's playhead to the current note's tick and tickDuration; the canvas
     * is not used.
     */
    public void drawPlayhead(Canvas canvas) {
        horizontalBar.drawPlayhead(((PianoNote)noteList.get(currentNoteIndex)).columnX, ((PianoNote)noteList.get(currentNoteIndex)).leftScale);
    }

    /**
     * Draws the cursor for a note on the given page only, without scroll offsets, and draws
     * nothing when no staff on that page holds the note.
     */
    public void drawNoteLineOnPage(Canvas canvas, PianoNote note, int pageIndex) {
        int lineStart = 0;
        int lineEnd = 0;
        boolean lineFound = false;

        setTempoBpm(note.leftScale);

        ArrayList staffLines = ((Page)pages.get(pageIndex)).lines;
        for(int i = 0; i < staffLines.size(); i++) {
            StaffSection section = (StaffSection)staffLines.get(i);
            if(note.columnX >= ((ScoreRenderer)PlayMidi.channelList.get(section.startBar)).startTick &&
               note.columnX < ((ScoreRenderer)PlayMidi.channelList.get(section.endBar)).endTick) {
                lineStart = section.drawY - StaffRow.topPad / 2;
                lineEnd = section.sectionHeight + lineStart - StaffRow.bottomPad;
                lineFound = true;
                break;
            }
        }

        if(lineFound) {
            canvas.drawLine(note.startOffset, lineStart, note.startOffset, lineEnd, cursorPaint);
        }
    }

    /**
     * Loads midiprev.mid into the preview player of the active backend. In BASS mode the old
     * channel is freed first, and previewEndSync is attached only when creation succeeds. On the
     * MediaPlayer path errors are printed and ignored.
     */
    public void loadPreviewFile(String fileName) {
        if (PlayMidi.applyOnClose) {
            BASS.BASS_StreamFree(previewChannel);
            if ((previewChannel = BASSMIDI.BASS_MIDI_StreamCreateFile(hostActivity.getFilesDir() + "/midiprev.mid", 0L, 0L, 0, 1)) == 0) {
                System.out.println("Can't play the file : " + BASS.BASS_ErrorGetCode());
            } else {
                BASS.BASS_ChannelSetSync(previewChannel, 2, 0L, previewEndSync, 0);
            }
        } else {
            previewPlayer.reset();
            try {
                FileInputStream stream = hostActivity.getApplicationContext().openFileInput("midiprev.mid");
                previewPlayer.setDataSource(stream.getFD());
                stream.close();
                previewPlayer.prepare();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setNoteList(ArrayList paramArrayList) {
        this.noteList = paramArrayList;
    }

    /**
     * Called when a run ends on its own. The buttons are reset on the UI thread, and with
     * autoRewind the view rewinds without resetting the repeat signs.
     */
    public void setUiUpdatePending(boolean paramBoolean) {
        this.uiUpdatePending = paramBoolean;
        // a run that reached the end counts toward the trial like a paused or stopped one
        countPlayedNotes();
        this.hostActivity.runOnUiThread(new ResetButtonsRunnable(this));
        if (PlayMidi.autoRewind)
          finishPlayback(false);
    }

    /**
     * Returns the first type-5 marker after the tick that has the same label; an empty label or an
     * empty list gives null.
     */
    protected SignMarker findRightMarker(int tick, String label) {
        if(PlayMidi.midiNumberList.size() > 0 && !label.equals("")) {
            for(int i = 0; i < PlayMidi.midiNumberList.size(); i++) {
                SignMarker marker = (SignMarker)PlayMidi.midiNumberList.get(i);
                if(marker.type == 5 && marker.tick > tick && marker.label.equals(label)) {
                    return marker;
                }
            }
        }
        return null;
    }

    /**
     * Like findBarAt, but y is corrected by PlayMidi.selectedIndex for rows scrolled away, and
     * when a bar matches, the nearest note becomes current and the player seeks to it. If no bar
     * holds x, only currentStaff and currentBar change.
     */
    protected ScoreRenderer findNoteAt(int x, int y) {
        int[] locationOnScreen = new int[2];
        getLocationOnScreen(locationOnScreen);
        int localX = x - locationOnScreen[0];
        int localY = y - locationOnScreen[1] - PlayMidi.selectedIndex;
        ArrayList pageLines = ((Page)pages.get(currentPage)).lines;
        StaffSection staff = null;
        int lineTop = 0;
        for(int i = 0; i < pageLines.size(); i++) {
            staff = (StaffSection)pageLines.get(i);
            if(localY >= lineTop && localY <= staff.drawY + staff.sectionHeight) {
                break;
            }
            lineTop = staff.drawY + staff.sectionHeight;
        }
        currentStaff = staff;
        ScoreRenderer bar = null;
        for(int index = staff.startBar; index <= staff.endBar; index++) {
            bar = (ScoreRenderer)PlayMidi.channelList.get(index);
            if(localX >= bar.originX && localX <= bar.originX + bar.cursorPosition * bar.zoom) {
                // pick the note of the bar closest to the touched x position
                int firstNote = bar.slotCount;
                int accMax = Math.abs(((PianoNote)noteList.get(firstNote)).startOffset - localX);
                int nidx;
                // Scans the bar's following notes while their tick stays within the bar's end
                // tick, skipping notes with startOffset 0, and stops at the first note farther
                // from the touch than the one before. For offsets 100, 140 and 180 and a touch at
                // 150 the distances are 50, 10 and 30, so the scan stops at 180 and picks 140.
                for(nidx = bar.slotCount + 1; nidx != noteList.size() && ((PianoNote)noteList.get(nidx)).columnX <= bar.endTick; nidx++) {
                    if(((PianoNote)noteList.get(nidx)).startOffset != 0) {
                        int newdx = Math.abs(((PianoNote)noteList.get(nidx)).startOffset - localX);
                        // After a note with startOffset 0 the previous distance is not a valid
                        // comparison, so the running minimum starts again from this note.
                        if(((PianoNote)noteList.get(nidx - 1)).startOffset == 0) {
                            accMax = newdx;
                        }
                        if(newdx > accMax) {
                            break;
                        }
                        accMax = newdx;
                    }
                }
                // nidx is one past the closest note, both after a break and when the scan runs
                // past the bar or the list.
                currentNoteIndex = nidx - 1;
                currentTick = ((PianoNote)noteList.get(currentNoteIndex)).columnX;
                seekToPosition(((PianoNote)noteList.get(currentNoteIndex)).ratio);
                redrawCurrentPage();
                this.currentBar = bar;
                return bar;
            }
        }
        this.currentBar = bar;
        return bar;
    }

    /**
     * Posts the same PlaybackStartedTask as showPlayStartedUi.
     */
    protected void showPlayingUi() {
        hostActivity.runOnUiThread(new PlaybackStartedTask(this));
    }

    /**
     * For each program-2 sign at noteIdx, marks the program-1 sign directly before it in the list
     * with passCount -1. Does nothing when the list is empty.
     */
    protected void resetEndRepeat(int noteIdx) {
        if(PlayMidi.events.size() <= 0) {
            return;
        }
        for(int i = 0; i < PlayMidi.events.size(); i++) {
            Note event = (Note)PlayMidi.events.get(i);
            if(event.program == 2 && event.channel == noteIdx && i > 0) {
                Note prev = (Note)PlayMidi.events.get(i - 1);
                if(prev.program == 1) {
                    prev.passCount = -1;
                }
            }
        }
    }

    /**
     * Sets the loop start marker on the current note, or clears it when it is already there. With
     * seek set the player also moves to that note's time. The page is redrawn in both cases.
     */
    public void toggleLoopStart(int noteIndex, boolean seek) {
            if(Page.repeatStartMarker == null || Page.repeatStartMarker.noteIndex != currentNoteIndex) {
                noteTickPending = ((PianoNote)noteList.get(currentNoteIndex)).columnX;
                Page.repeatStartMarker = new ChannelEvent(currentPage, currentStaff, currentBar, noteTickPending, noteTickPending, currentNoteIndex);
                if(seek) {
                    seekToPosition(((PianoNote)noteList.get(Page.repeatStartMarker.noteIndex)).ratio);
                }
        } else {
            Page.repeatStartMarker = null;
        }
        renderPage(currentPage);
    }

    public void setNeedsRedraw(boolean paramBoolean) {
        this.needsRedraw = paramBoolean;
    }

    /**
     * Returns the marker just before the first one at or after the tick, looking from index 1
     * onward. With marker ticks 0, 960 and 1920, tick 1000 gives 960. A single marker is always
     * returned, and a tick past the last marker gives the last one (tick 3000 gives 1920).
     * Otherwise the result is null.
     */
    protected SignMarker findMarkerBefore(int tick) {
        SignMarker marker = null;
        for(int i = 0; i < PlayMidi.midiNumberList.size(); i++) {
            if(((SignMarker)PlayMidi.midiNumberList.get(i)).tick >= tick && i >= 1) {
                marker = (SignMarker)PlayMidi.midiNumberList.get(i - 1);
                break;
            }
        }
        if(marker == null && PlayMidi.midiNumberList.size() == 1) {
            marker = (SignMarker)PlayMidi.midiNumberList.get(0);
        }
        int size = PlayMidi.midiNumberList.size();
        return marker == null && size >= 1 && ((SignMarker)PlayMidi.midiNumberList.get(size - 1)).tick < tick
                ? (SignMarker)PlayMidi.midiNumberList.get(size - 1) : marker;
    }

    public ArrayList getPages() {
        return this.pages;
    }

    /**
     * Sets or clears the loop end marker on the current note. With paramBoolean set, paramInt is
     * stored as its tick instead of the note's tick.
     */
    public void toggleLoopEnd(int paramInt, boolean paramBoolean) {
        if ((Page.repeatEndMarker != null) && (Page.repeatEndMarker.noteIndex == this.currentNoteIndex)) {
          Page.repeatEndMarker = null;
        } else {
          if (paramBoolean)
            this.tickOffset = paramInt;
          else
            this.tickOffset = ((PianoNote)this.noteList.get(this.currentNoteIndex)).columnX;
          Page.repeatEndMarker = new ProgramEvent(this.currentPage, this.currentStaff, this.currentBar, this.tickOffset, this.currentNoteIndex);
        }
        renderPage(this.currentPage);
    }

    /**
     * Rewinds after playback: any scroll offset is animated back to 0 in interaction mode 0, and
     * then the cursor and player go to the loop start or to note 0. Mode 1 may instead pre-scroll
     * so the loop start is not at the right edge. resetSigns lets the repeat signs be rebuilt when
     * PlayMidi.hasChanged is set.
     */
    public void finishPlayback(boolean resetSigns) {
        if (PlayMidi.interactionMode == 0 && (scrollOffsetX != 0 || scrollOffsetY != 0)) {
            if (scrollOffsetX != 0) {
                // A positive distance makes scrollInSteps subtract, so passing the offset itself
                // brings it back to 0 whatever its sign.
                scrollInSteps(0, scrollOffsetX);
            }
            if (scrollOffsetY != 0) {
                scrollInSteps(1, scrollOffsetY);
            }
        }
        if (Page.repeatStartMarker != null) {
            currentNoteIndex = Page.repeatStartMarker.noteIndex;
            seekToPosition(((PianoNote) noteList.get(Page.repeatStartMarker.noteIndex)).ratio);
            currentPage = Page.repeatStartMarker.pageIndex;
            // Row scrolling is cleared only when the loop start is on the page's first staff.
            if (findStaffIndex((Page) pages.get(currentPage), Page.repeatStartMarker.tick) == 0 && PlayMidi.selectedIndex != 0) {
                PlayMidi.selectedIndex = 0;
            }
        } else {
            currentNoteIndex = 0;
            seekToPosition(((PianoNote) noteList.get(0)).ratio);
            currentPage = 0;
            PlayMidi.selectedIndex = 0;
        }
        if (PlayMidi.interactionMode == 1) {
            // wait up to three seconds for a running slide to end
            for (int i = 0; i < 30; i++) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!isAnimatingVertical) {
                    break;
                }
            }
            // The pre-scroll applies only when the loop start is on the page's last staff and its
            // note is at or beyond 75% of the width.
            if (isLoopStartOnLastStaff(currentPage) && isNearRightEdge(((PianoNote) noteList.get(currentNoteIndex)).startOffset)) {
                this.preScrolled = true;
                double fraction;
                // preScrollIndex 0, 1 and 2 give 0.3, 0.4 and 0.5; other values use 0.5. With a
                // width of 800 and index 0 the offset is -240.
                if (PlayMidi.preScrollIndex == 0) {
                    fraction = 0.3;
                } else if (PlayMidi.preScrollIndex == 1) {
                    fraction = 0.4;
                } else if (PlayMidi.preScrollIndex == 2) {
                    fraction = 0.5;
                } else {
                    fraction = 0.5;
                }
                if (PlayMidi.scrollDirection == 0) {
                    self.scrollOffsetX = -(int) Math.round(fraction * Page.staffHeight);
                } else {
                    self.scrollOffsetY = -(int) Math.round(fraction * Page.pageHeight);
                }
            } else {
                self.scrollOffsetX = 0;
                self.scrollOffsetY = 0;
            }
        }
        redrawCurrentPage();
        if (PlayMidi.hasChanged && resetSigns) {
            resetRepeatSigns();
        }
        notifyChanged();
    }

    /**
     * True when the tick lies within the first staff of the page; the page must have at least one
     * staff.
     */
    protected boolean isTickOnFirstStaff(int pageIndex, int tick) {
        StaffSection section = (StaffSection) ((Page) pages.get(pageIndex)).lines.get(0);
        return tick >= ((ScoreRenderer) PlayMidi.channelList.get(section.startBar)).startTick
                && tick < ((ScoreRenderer) PlayMidi.channelList.get(section.endBar)).endTick;
    }

    /**
     * Returns the first type-1 marker at or after the tick, unless a program-1 sign lies strictly
     * between the tick and that marker, in which case it returns null. Only the first such marker
     * is considered.
     */
    protected SignMarker findRepeatMarker(int tick) {
        for (int i = 0; i < PlayMidi.midiNumberList.size(); i++) {
            SignMarker marker = (SignMarker) PlayMidi.midiNumberList.get(i);
            if (marker.type != 1 || marker.tick < tick) {
                continue;
            }
            if (hasRepeatBetween(tick, marker.tick)) {
                marker = null;
            }
            return marker;
        }
        return null;
    }

    public void interruptPlayer() {
      if (this.playbackThread != null)
        this.playbackThread.interrupt();
    }

    /**
     * Pauses the preview and the main player, cancels any pending restart and stops the thread.
     * The thread's tick and note index are copied back so the next start resumes from there.
     * PlaybackThread.finished is cleared and the notes played so far are counted. The argument is
     * not used.
     */
    public void pauseAll(boolean paramBoolean) {
        if ((!PlayMidi.applyOnClose) && (this.previewPlayer.isPlaying()))
          this.previewPlayer.pause();
        else if (PlayMidi.applyOnClose)
          BASS.BASS_ChannelPause(previewChannel);
        // Without this a restart posted by stopPlayback or onPlaybackEnd could still start
        // playback after the pause.
        this.uiHandler.removeCallbacks(this.restartRunnable);
        if (PlayMidi.applyOnClose)
          BASS.BASS_ChannelPause(PlayMidi.midiStream);
        else
          this.mediaPlayer.pause();
        this.playbackThread.setPlaying(false);
        this.currentTick = this.playbackThread.currentTick;
        this.currentNoteIndex = this.playbackThread.index;
        PlaybackThread.finished = false;
        countPlayedNotes();
    }

    /**
     * Adds the notes the run has played to the trial total and clears them, so a run counts once
     * however many of the stops (the tap, the thread's own check, the end) see it.
     */
    synchronized void countPlayedNotes() {
        // bankOffset adds up across runs; startPlayback subtracts it from PlayMidi.trialLimit to
        // give each new thread its remaining allowance.
        PlayMidi.bankOffset += playbackThread.skipCount;
        playbackThread.skipCount = 0;
    }

    /**
     * True when the tick lies within the page's last staff; the page must have at least one staff.
     */
    protected boolean isTickOnLastStaff(int pageIndex, int tick) {
        Page page = (Page) pages.get(pageIndex);
        int size = page.lines.size();
        StaffSection section = (StaffSection) page.lines.get(size - 1);
        return tick >= ((ScoreRenderer) PlayMidi.channelList.get(section.startBar)).startTick
                && tick < ((ScoreRenderer) PlayMidi.channelList.get(section.endBar)).endTick;
    }

    /**
     * Returns the first program-2 sign after the tick; when there is none it returns the last sign
     * examined, and null only for an empty list.
     */
    protected Note findNextEndRepeat(int tick) {
        Note sign = null;
        for (int i = 0; i < PlayMidi.events.size(); i++) {
            sign = (Note) PlayMidi.events.get(i);
            if (sign.program == 2 && sign.channel > tick) {
                break;
            }
        }
        return sign;
    }

    /**
     * Re-targets every repeat sign from the current marker list. solo (used) mirrors highlight (skipped) only when
     * a target is found; a sign with no marker keeps its previous target and solo state. The
     * sign list is walked in order, which matters for resetEndRepeat below.
     */
    protected void resetRepeatSigns() {
        for (int i = 0; i < PlayMidi.events.size(); i++) {
            Note sign = (Note) PlayMidi.events.get(i);
            // bank takes the note index and transpose the page index of the target marker's tick;
            // for example, a marker at tick 960 on page 2 whose first note at or after 960 is note
            // 57 gives bank 57 and transpose 2.
            if (sign.program == 0) {
                SignMarker marker = findMarkerBefore(sign.channel);
                if (marker != null) {
                    sign.bank = findNoteIndexForTick(marker.tick);
                    sign.transpose = findPageForTick(marker.tick);
                    if (sign.highlight) {
                        sign.solo = true;
                    } else {
                        sign.solo = false;
                    }
                }
            } else if (sign.program == 5) {
                // Program-5 signs take no target; their pass count is reset to -1 and solo is
                // cleared.
                sign.solo = false;
                sign.passCount = -1;
            } else if (sign.program == 4) {
                SignMarker marker = findFirstMarker(sign.channel, sign.label);
                if (marker != null) {
                    sign.bank = findNoteIndexForTick(marker.tick);
                    sign.transpose = findPageForTick(marker.tick);
                    if (sign.highlight) {
                        sign.solo = true;
                    } else {
                        sign.solo = false;
                    }
                }
            } else if (sign.program == 3) {
                SignMarker marker = findLeftMarker(sign.channel, sign.label);
                if (marker != null) {
                    sign.bank = findNoteIndexForTick(marker.tick);
                    sign.transpose = findPageForTick(marker.tick);
                    if (sign.highlight) {
                        sign.solo = true;
                    } else {
                        sign.solo = false;
                    }
                }
            } else if (sign.program == 6) {
                SignMarker marker = findRightMarker(sign.channel, sign.label);
                if (marker != null) {
                    sign.bank = findNoteIndexForTick(marker.tick);
                    sign.transpose = findPageForTick(marker.tick);
                    sign.passCount = -2;
                    if (sign.highlight) {
                        sign.solo = true;
                    } else {
                        sign.solo = false;
                    }
                }
            } else if (sign.program == 2) {
                SignMarker marker = findMarkerBefore(sign.channel);
                if (marker != null) {
                    sign.bank = findNoteIndexForTick(marker.tick);
                    sign.transpose = findPageForTick(marker.tick);
                    if (sign.highlight) {
                        sign.solo = true;
                        // Marks the program-1 sign just before this one with -1; as signs are
                        // visited in list order, that earlier sign has already been processed in
                        // this pass.
                        resetEndRepeat(sign.channel);
                    } else {
                        sign.solo = false;
                    }
                }
            } else if (sign.program == 1) {
                SignMarker marker = findRepeatMarker(sign.channel);
                if (marker != null) {
                    sign.bank = findNoteIndexForTick(marker.tick);
                    sign.transpose = findPageForTick(marker.tick);
                    sign.passCount = -2;
                    if (sign.highlight) {
                        sign.solo = true;
                    } else {
                        sign.solo = false;
                    }
                } else {
                    // With no usable repeat marker, a program-1 sign targets the next end-repeat
                    // sign's tick. endSign is null only when PlayMidi.events is empty, and then
                    // this loop does not run at all.
                    Note endSign = findNextEndRepeat(sign.channel);
                    sign.bank = findNoteIndexForTick(endSign.channel);
                    sign.transpose = findPageForTick(endSign.channel);
                    sign.passCount = -2;
                    if (sign.highlight) {
                        sign.solo = true;
                    } else {
                        sign.solo = false;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the surface state, selects the first note at or after the tick and seeks to it.
     * initSurface leaves currentPage at 0, and this method does not change it before redrawing.
     * The second argument is unused.
     */
    protected void reloadAt(int tick, int unused) {
        initSurface();
        needsRedraw = true;
        selectNoteAtTick(tick);
        if (!PlayMidi.applyOnClose) {
            mediaPlayer.setVolume(0.0F, 0.0F);
            mediaPlayer.start();
            mediaPlayer.pause();
        }
        seekToPosition(((PianoNote) noteList.get(currentNoteIndex)).ratio);
        redrawCurrentPage();
    }

    /**
     * Resets the buttons on the UI thread and, with autoRewind, rewinds with the repeat signs
     * reset; resetSigns itself is not read.
     */
    public void stopAndRewind(boolean resetSigns) {
        hostActivity.runOnUiThread(new ResetButtonsRunnable(this));
        if (PlayMidi.autoRewind) {
            finishPlayback(true);
        }
    }

    /**
     * First bar whose tick range holds the tick, else the last bar, or null when
     * PlayMidi.channelList is empty.
     */
    protected ScoreRenderer findBarForTick(int tick) {
        ScoreRenderer bar = null;
        for (int i = 0; i < PlayMidi.channelList.size(); i++) {
            bar = (ScoreRenderer) PlayMidi.channelList.get(i);
            if (tick >= bar.startTick && tick < bar.endTick) {
                break;
            }
        }
        return bar;
    }

    protected void onBeforePlay() {}

    /**
     * Fills each note's time by walking notes and tempo changes together in tick order; both lists
     * must be non-empty. The index arguments are not read; all notes are processed from the first.
     * With tempo A at tick 0 (1.0 per tick) and B at tick 960 (0.5 per tick), a note at tick 1200
     * gets 960 + 240 * 0.5 = 1080.
     */
    protected void computeNoteTimes(int firstIndex, int lastIndex) {
        int tempoCount = TempoEvent.cursors.size();
        TempoEvent nextTempo = (TempoEvent) TempoEvent.cursors.get(0);
        int noteIndex = 0;
        double elapsed = 0.0;
        PianoNote note = (PianoNote) noteList.get(0);
        int nextTempoTick = nextTempo.tick;
        int tempoIndex = 0;
        TempoEvent activeTempo = nextTempo;
        int lastTick = 0;
        // walks notes and tempo changes in tick order, summing elapsed time
        while (true) {
            // A tempo change at or before the note first closes the time span up to its tick under
            // the active tempo, and then becomes active.
            if (nextTempoTick <= note.tick) {
                elapsed += (nextTempoTick - lastTick) * activeTempo.tickDuration;
                if (tempoIndex + 1 < tempoCount) {
                    tempoIndex++;
                    TempoEvent following = (TempoEvent) TempoEvent.cursors.get(tempoIndex);
                    activeTempo = nextTempo;
                    nextTempo = following;
                    lastTick = nextTempoTick;
                    nextTempoTick = following.tick;
                    continue;
                }
                activeTempo = nextTempo;
                lastTick = nextTempoTick;
                // Once there are no more tempo changes the next boundary is moved past the
                // timeline's length, so every later note uses the last tempo.
                nextTempoTick = timeline.getMaxLength() + 10;
                continue;
            }
            elapsed += (note.tick - lastTick) * activeTempo.tickDuration;
            // leftScale keeps the tempo in effect at the note; setTempoBpm and the playhead later
            // read it.
            note.leftScale = activeTempo.tickDuration;
            note.ratio = elapsed;
            note.rightScale = elapsed;
            lastTick = note.tick;
            if (noteIndex + 1 >= noteList.size()) {
                return;
            }
            note = (PianoNote) noteList.get(noteIndex + 1);
            noteIndex++;
        }
    }

    /**
     * Handles a run that ends: the player is paused, the thread stopped and the played notes
     * counted. If a stop was requested nothing else happens. Otherwise a normal run restarts
     * through restartRunnable while passes remain and rewinds after the last. A speed-up run
     * prepares its next pass through StartTaskRunnable or, when done, rewinds and restores the
     * tempo.
     */
    public void onPlaybackEnd(boolean completed) {
        if (PlayMidi.applyOnClose) {
            BASS.BASS_ChannelPause(PlayMidi.midiStream);
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playbackThread.setPlaying(false);
        countPlayedNotes();
        if (!stopRequested) {
            dismissProgress();
            if (!speedUpRepeat) {
                // The comparison is inclusive: with repeatCount 3, a run that ends with
                // repeatIndex 3 still restarts.
                if (repeatIndex <= PlayMidi.repeatCount) {
                    showRepeatNotice();
                    uiHandler.postDelayed(restartRunnable, 0L);
                } else {
                    showRepeatDone();
                    stopAndRewind(true);
                    // The silent start and pause leave the MediaPlayer paused, as loadMidiFile
                    // does, ready for the next startPlayback.
                    if (!PlayMidi.applyOnClose) {
                        mediaPlayer.setVolume(0.0F, 0.0F);
                        mediaPlayer.start();
                        mediaPlayer.pause();
                    }
                    repeatIndex = 1;
                }
            } else if (repeatIndex <= PlayMidi.repeatCount) {
                speedUpRunning = true;
                String title;
                String message;
                if (Locale.getDefault().getLanguage().equals("ko")) {
                    title = "\uc99d\uc18d \ubc18\ubcf5 " + repeatIndex + "\ud68c/" + PlayMidi.repeatCount + "\ud68c";
                    message = "\uc18d\ub3c4 \ub192\uc774\ub294\uc911 ....";
                } else {
                    title = "Speed-Up Repeat..." + repeatIndex + "/" + PlayMidi.repeatCount;
                    message = "Raising Tempo ...";
                }
                progressDialog.setTitle(title);
                progressDialog.setMessage(message);
                hostActivity.runOnUiThread(new StartTaskRunnable(this));
            } else {
                showRepeatDone();
                stopAndRewind(true);
                if (!PlayMidi.applyOnClose) {
                    mediaPlayer.setVolume(0.0F, 0.0F);
                    mediaPlayer.start();
                    mediaPlayer.pause();
                }
                resetSpeedUp();
            }
        }
    }

    /**
     * Returns the index of the first note whose tick is at or after the given tick, or 0 when no
     * such note exists. The scan starts from an estimate, 80% of tick / averageNoteTicks, and
     * moves only forward; with tick 9600 and an average of 120 it starts at note 64.
     */
    public int findNoteIndexForTick(int tick) {
        int index = (int) (tick * 0.8 / MidiFile.averageNoteTicks);
        Page page = (Page) pages.get(findPageForTick(tick));
        while (index < noteList.size()) {
            if (((PianoNote) noteList.get(index)).columnX >= tick) {
                return index < 0 ? 0 : index;
            }
            index++;
        }
        return 0;
    }

    /**
     * Snaps each existing loop and volta marker to the first note at or after its stored tick, and
     * refreshes its note index, page, staff and tick from that note. selectNoteAtTick changes the
     * current note on each step, so the position stored in savedPageIndex is restored at the end.
     */
    protected void updateMarks() {
        if (Page.repeatStartMarker != null) {
            selectNoteAtTick(Page.repeatStartMarker.tick);
            int tick = ((PianoNote) noteList.get(currentNoteIndex)).columnX;
            int pageIndex = findPageForTick(tick);
            StaffSection staff = findStaffForTick((Page) pages.get(pageIndex), tick);
            Page.repeatStartMarker.noteIndex = currentNoteIndex;
            Page.repeatStartMarker.pageIndex = pageIndex;
            Page.repeatStartMarker.section = staff;
            Page.repeatStartMarker.tick = tick;
            Page.repeatStartMarker.tickEnd = tick;
        }
        if (Page.repeatEndMarker != null) {
            selectNoteAtTick(Page.repeatEndMarker.tick);
            int tick = ((PianoNote) noteList.get(currentNoteIndex)).columnX;
            int pageIndex = findPageForTick(tick);
            StaffSection staff = findStaffForTick((Page) pages.get(pageIndex), tick);
            Page.repeatEndMarker.noteIndex = currentNoteIndex;
            Page.repeatEndMarker.pageIndex = pageIndex;
            Page.repeatEndMarker.section = staff;
            Page.repeatEndMarker.tick = tick;
        }
        if (Page.volta1StartMarker != null) {
            selectNoteAtTick(Page.volta1StartMarker.tick);
            int tick = ((PianoNote) noteList.get(currentNoteIndex)).columnX;
            int pageIndex = findPageForTick(tick);
            StaffSection staff = findStaffForTick((Page) pages.get(pageIndex), tick);
            Page.volta1StartMarker.noteIndex = currentNoteIndex;
            Page.volta1StartMarker.pageIndex = pageIndex;
            Page.volta1StartMarker.section = staff;
            Page.volta1StartMarker.tick = tick;
            Page.volta1StartMarker.tickEnd = tick;
        }
        if (Page.volta1EndMarker != null) {
            selectNoteAtTick(Page.volta1EndMarker.tick);
            int tick = ((PianoNote) noteList.get(currentNoteIndex)).columnX;
            int pageIndex = findPageForTick(tick);
            StaffSection staff = findStaffForTick((Page) pages.get(pageIndex), tick);
            Page.volta1EndMarker.noteIndex = currentNoteIndex;
            Page.volta1EndMarker.pageIndex = pageIndex;
            Page.volta1EndMarker.section = staff;
            Page.volta1EndMarker.tick = tick;
        }
        if (Page.volta2StartMarker != null) {
            selectNoteAtTick(Page.volta2StartMarker.tick);
            int tick = ((PianoNote) noteList.get(currentNoteIndex)).columnX;
            int pageIndex = findPageForTick(tick);
            StaffSection staff = findStaffForTick((Page) pages.get(pageIndex), tick);
            Page.volta2StartMarker.noteIndex = currentNoteIndex;
            Page.volta2StartMarker.pageIndex = pageIndex;
            Page.volta2StartMarker.section = staff;
            Page.volta2StartMarker.tick = tick;
            Page.volta2StartMarker.tickEnd = tick;
        }
        if (Page.volta2EndMarker != null) {
            selectNoteAtTick(Page.volta2EndMarker.tick);
            int tick = ((PianoNote) noteList.get(currentNoteIndex)).columnX;
            int pageIndex = findPageForTick(tick);
            StaffSection staff = findStaffForTick((Page) pages.get(pageIndex), tick);
            Page.volta2EndMarker.noteIndex = currentNoteIndex;
            Page.volta2EndMarker.pageIndex = pageIndex;
            Page.volta2EndMarker.section = staff;
            Page.volta2EndMarker.tick = tick;
        }
        // savedPageIndex is used here as a tick, as in surfaceCreated.
        selectNoteAtTick(savedPageIndex);
        setPageForTick(savedPageIndex);
    }

    /**
     * Animates scrollOffsetX (axis 0) or scrollOffsetY by |distance| pixels, drawing each frame on
     * the calling thread before returning. A positive distance lowers the offset and a negative
     * one raises it. A distance of 0 does nothing.
     */
    protected void scrollInSteps(int axis, int distance) {
        if (distance != 0) {
            animationDistance = Math.abs(distance);
            animationSlowLimit = (int) Math.round(animationDistance * 0.4);
            animationStep = 1;
            animationElapsed = 0;
            SurfaceHolder holder = getHolder();
            Canvas canvas = null;
            int moved = 0;
            while (true) {
                // Steps grow by 2 while they are at or under 40% of the distance and under half of
                // it has been covered, then shrink, with a floor of 1. Example: for 100 px the
                // steps run 3, 5, 7, ... 15, reaching 63 px, then 13, 11, 9, reaching 96 px, and
                // a final 4 px frame closes the gap.
                if (animationStep <= animationSlowLimit && animationElapsed < animationDistance / 2) {
                    animationStep += 2;
                } else {
                    animationStep -= 2;
                    if (animationStep <= 0) {
                        animationStep = 1;
                    }
                }
                // The step that would overshoot is replaced by one frame covering exactly the
                // remaining pixels, so the total always equals |distance|.
                if (animationStep + moved > animationDistance) {
                    int remaining = animationDistance - moved;
                    if (remaining != 0) {
                        try {
                            canvas = holder.lockCanvas(null);
                            synchronized (holder) {
                                if (distance > 0) {
                                    if (axis == 0) {
                                        scrollOffsetX -= remaining;
                                    } else {
                                        scrollOffsetY -= remaining;
                                    }
                                } else if (axis == 0) {
                                    scrollOffsetX = remaining + scrollOffsetX;
                                } else {
                                    scrollOffsetY = remaining + scrollOffsetY;
                                }
                                self.onDraw(canvas);
                            }
                        } finally {
                            if (canvas != null) {
                                holder.unlockCanvasAndPost(canvas);
                            }
                        }
                    }
                    // In interaction mode 0 the page is redrawn once more after the slide ends.
                    if (PlayMidi.interactionMode == 0) {
                        redrawCurrentPage();
                    }
                    return;
                }
                try {
                    canvas = holder.lockCanvas(null);
                    synchronized (holder) {
                        if (distance > 0) {
                            if (axis == 0) {
                                scrollOffsetX -= animationStep;
                            } else {
                                scrollOffsetY -= animationStep;
                            }
                        } else if (axis == 0) {
                            scrollOffsetX += animationStep;
                        } else {
                            scrollOffsetY += animationStep;
                        }
                        moved += animationStep;
                        animationElapsed += animationStep;
                        self.onDraw(canvas);
                    }
                } finally {
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
    }

    /**
     * Refreshes the views on the UI thread; with showNote set it also moves to the page of the
     * current note and redraws.
     */
    public void refreshPage(boolean showNote) {
        hostActivity.runOnUiThread(new RefreshViewsTask(this));
        if (showNote) {
            showCurrentNote();
        }
    }

    /**
     * Resets the playback flags and the position to page 0, note 0. The page size is taken from
     * the view, and Page.topMargin is 99% of the width; a width of 1000 gives 990 and a left
     * margin of 5. It also builds the paints, publishes this view as Page.score, borrows the
     * activity's MediaPlayer and installs the end-of-playback hooks for the active backend.
     */
    public void initSurface() {
        scrollOffsetX = 0;
        scrollOffsetY = 0;
        followCursor = true;
        autoPlayPending = false;
        stopRequested = false;
        speedUpRepeat = false;
        speedUpRunning = false;
        redrawNeeded = true;
        layoutNeeded = true;
        // getWidth and getHeight are 0 until the view has been laid out, so this must run once the
        // surface exists.
        Page.staffHeight = getWidth();
        Page.topMargin = (int) Math.round(Page.staffHeight * 0.99);
        pageLeftMargin = (int) Math.round((Page.staffHeight - Page.topMargin) / 2.0);
        Page.pageHeight = getHeight();
        if (debugLogging) {
            System.out.println("Actual Page Width : " + Page.staffHeight);
            System.out.println("Actual Page Height : " + Page.pageHeight);
        }
        scrollRatio = 0.0;
        currentPage = 0;
        currentNoteIndex = 0;
        currentTick = 0;
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1.0F);
        strokePaint.setColor(-16777216);
        grayPaint = new Paint();
        grayPaint.setAntiAlias(true);
        grayPaint.setStyle(Paint.Style.FILL);
        grayPaint.setStrokeWidth(1.0F);
        grayPaint.setColor(-7829368);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(-1);
        redPaint = new Paint();
        redPaint.setAntiAlias(true);
        redPaint.setStyle(Paint.Style.STROKE);
        redPaint.setStrokeWidth(3.0F);
        redPaint.setColor(-65536);
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(3.0F);
        barPaint.setColor(-65536);
        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setStrokeWidth(3.0F);
        cursorPaint.setStyle(Paint.Style.FILL);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setColor(-16776961);
        Page.score = this;
        mediaPlayer = MidiActivity.getCurrentMidi().mediaPlayer;
        // BASS mode gets the two sync procedures, attached later when the streams are created;
        // MediaPlayer mode gets a completion listener on the main player.
        if (PlayMidi.applyOnClose) {
            playEndSync = new PlaybackEndSync(this);
            previewEndSync = new PlaybackStopSync(this);
        } else {
            mediaPlayer.setOnCompletionListener(new PlayerCompletionListener(this));
        }
        speedUpRepeat = false;
    }

    /**
     * Makes the first note at or after the tick current; when none exists the last note is chosen,
     * and an empty list leaves the position unchanged. The scan moves forward from the same 80%
     * estimate as findNoteIndexForTick.
     */
    public void selectNoteAtTick(int tick) {
        int index = (int) (tick * 0.8 / MidiFile.averageNoteTicks);
        Page page = (Page) pages.get(findPageForTick(tick));
        boolean found;
        while (true) {
            if (index >= noteList.size()) {
                found = false;
                index = 0;
                break;
            }
            if (((PianoNote) noteList.get(index)).columnX >= tick) {
                found = true;
                break;
            }
            index++;
        }
        if (index < 0) {
            index = 0;
        }
        if (found) {
            currentTick = ((PianoNote) noteList.get(index)).columnX;
            currentNoteIndex = index;
        } else if (noteList.size() > 0) {
            currentTick = ((PianoNote) noteList.get(noteList.size() - 1)).columnX;
            currentNoteIndex = noteList.size() - 1;
        }
    }

    /**
     * renderPage runs either way; the flag only decides whether onDraw repaints pageBitmap before
     * copying it.
     */
    public void requestRedraw(boolean redraw) {
        if (redraw) {
            needsRedraw = true;
        } else {
            needsRedraw = false;
        }
        renderPage(currentPage);
    }

    /**
     * Steps forward only when a next note exists and the current note lies within the current
     * page's tick range.
     */
    protected void nextNote() {
        if (noteList.size() > currentNoteIndex + 1 && isNoteInPageRange()) {
            currentNoteIndex++;
            showCurrentNote();
        }
    }

    /**
     * Like selectNoteAtTick but takes the note just before the first one at or after the tick,
     * with 0 as the lower limit. For notes at ticks 0, 480 and 960 and tick 500 it picks the note
     * at 480.
     */
    public void selectNoteBeforeTick(int tick) {
        int index = (int) (tick * 0.8 / MidiFile.averageNoteTicks);
        Page page = (Page) pages.get(findPageForTick(tick));
        boolean found;
        while (true) {
            if (index >= noteList.size()) {
                found = false;
                index = 0;
                break;
            }
            if (((PianoNote) noteList.get(index)).columnX >= tick) {
                index--;
                found = true;
                break;
            }
            index++;
        }
        if (index < 0) {
            index = 0;
        }
        if (found) {
            currentTick = ((PianoNote) noteList.get(index)).columnX;
            currentNoteIndex = index;
        } else if (noteList.size() > 0) {
            currentTick = ((PianoNote) noteList.get(noteList.size() - 1)).columnX;
            currentNoteIndex = noteList.size() - 1;
        }
    }

    /**
     * Steps back only when a previous note exists and the current note lies within the current
     * page's tick range.
     */
    protected void previousNote() {
        if (currentNoteIndex - 1 >= 0 && isNoteInPageRange()) {
            currentNoteIndex--;
            showCurrentNote();
        }
    }

    /**
     * Tests the current note against currentPage's range [lineIndex, lineCount); the pageIndex
     * argument is not read.
     */
    public boolean isNoteOnCurrentPage(int pageIndex) {
        int tick = ((PianoNote) noteList.get(currentNoteIndex)).columnX;
        Page page = (Page) pages.get(currentPage);
        return tick >= page.lineIndex && tick < page.lineCount;
    }

    public void showPageOfNote(int noteIndex) {
        setPageForTick(((PianoNote) noteList.get(noteIndex)).columnX);
    }

    /**
     * Same page range test, but here a tick equal to lineCount also counts as inside.
     */
    protected boolean isNoteInPageRange() {
        return ((PianoNote) noteList.get(currentNoteIndex)).columnX >= ((Page) pages.get(currentPage)).lineIndex
                && ((PianoNote) noteList.get(currentNoteIndex)).columnX <= ((Page) pages.get(currentPage)).lineCount;
    }

    /**
     * Refreshes currentTick, currentStaff and currentBar from the current note and returns the
     * bar.
     */
    protected ScoreRenderer updateCurrentBar() {
        currentTick = ((PianoNote) noteList.get(currentNoteIndex)).columnX;
        currentStaff = findStaffForTick((Page) pages.get(currentPage), currentTick);
        return currentBar = findBarForTick(currentTick);
    }

    public void setPageForTick(int tick) {
        currentPage = findPageForTick(tick);
    }

    /**
     * Returns the page whose tick range [lineIndex, lineCount) holds the tick, or 0 when none
     * does. In playback mode with no row scrolling the search starts from the last page, so where
     * ranges overlap the later page wins; elsewhere the earlier page wins.
     */
    public int findPageForTick(int tick) {
        int pageIndex = 0;
        if (PlayMidi.inPlaybackMode && PlayMidi.selectedIndex == 0) {
            for (int i = pages.size() - 1; i >= 0; i--) {
                if (((Page) pages.get(i)).lineIndex <= tick && tick < ((Page) pages.get(i)).lineCount) {
                    return i;
                }
            }
            return pageIndex;
        }
        for (int i = 0; i < pages.size(); i++) {
            if (((Page) pages.get(i)).lineIndex <= tick && tick < ((Page) pages.get(i)).lineCount) {
                pageIndex = i;
                break;
            }
        }
        return pageIndex;
    }

    public void selectLastNote() {
        if (noteList.size() > 0) {
            currentNoteIndex = noteList.size() - 1;
        }
    }

    public void showCurrentNote() {
        showPageOfNote(currentNoteIndex);
        redrawCurrentPage();
    }

    /**
     * True when the tick lies within the current page's last staff and another page follows;
     * always false on the final page.
     */
    protected boolean isOnLastStaffBeforeEnd(int tick) {
        boolean result = false;
        if (currentPage != pages.size() - 1) {
            Page page = (Page) pages.get(currentPage);
            int size = page.lines.size();
            StaffSection section = (StaffSection) page.lines.get(size - 1);
            result = tick >= ((ScoreRenderer) PlayMidi.channelList.get(section.startBar)).startTick
                    && tick < ((ScoreRenderer) PlayMidi.channelList.get(section.endBar)).endTick;
        }
        return result;
    }

    /**
     * Copies pageBitmap to the surface, creating it on first use. It is twice the height in
     * playback mode or when scrolling vertically, twice the width when scrolling horizontally, and
     * one page otherwise. A null canvas from an unready surface is ignored.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas != null) {
            if (pageBitmap == null) {
                if (PlayMidi.inPlaybackMode) {
                    pageBitmap = Bitmap.createBitmap(Page.staffHeight, Page.pageHeight * 2, Bitmap.Config.ARGB_8888);
                } else if (!PlayMidi.doScroll) {
                    pageBitmap = Bitmap.createBitmap(Page.staffHeight, Page.pageHeight, Bitmap.Config.ARGB_8888);
                } else if (PlayMidi.scrollDirection == 1) {
                    pageBitmap = Bitmap.createBitmap(Page.staffHeight, Page.pageHeight * 2, Bitmap.Config.ARGB_8888);
                } else {
                    pageBitmap = Bitmap.createBitmap(Page.staffHeight * 2, Page.pageHeight, Bitmap.Config.ARGB_8888);
                }
                pageCanvas = new Canvas(pageBitmap);
                drawPageAt(0, 0);
            }
            if (needsRedraw) {
                drawPageAt(0, 0);
                needsRedraw = false;
            }
            // In solo track scroll mode the rows are scrolled by selectedIndex, as findNoteAt reads it.
            canvas.drawBitmap(pageBitmap, scrollOffsetX, scrollOffsetY + (PlayMidi.inPlaybackMode ? PlayMidi.selectedIndex : 0), null);
        }
    }

    /**
     * showScore is set before the page is drawn; redrawWithoutCursor clears it instead.
     */
    public void redrawCurrentPage() {
        ((Page) pages.get(currentPage)).showScore = true;
        showPage(currentPage);
    }

    /**
     * Moves to the first note at or after the tick, shows its page and redraws.
     */
    public void jumpToTick(int tick) {
        selectNoteAtTick(tick);
        setPageForTick(tick);
        redrawCurrentPage();
    }

    public void redrawWithoutCursor() {
        ((Page) pages.get(currentPage)).showScore = false;
        showPage(currentPage);
    }

    public void showPage(int pageIndex) {
        currentPage = pageIndex;
        requestRedraw(true);
    }

    /**
     * Moves back one page after sliding any scroll offset back to 0 in interaction mode 0; the
     * offsets and row scroll are reset only when a previous page exists.
     */
    public void goPrevPage() {
        if (PlayMidi.interactionMode == 0 && (scrollOffsetX != 0 || scrollOffsetY != 0)) {
            if (scrollOffsetX != 0) {
                scrollInSteps(0, scrollOffsetX);
            }
            if (scrollOffsetY != 0) {
                scrollInSteps(1, scrollOffsetY);
            }
        }
        if (currentPage - 1 >= 0) {
            scrollOffsetX = 0;
            scrollOffsetY = 0;
            PlayMidi.selectedIndex = 0;
            currentPage--;
            redrawCurrentPage();
        }
    }

    /**
     * Same toggle as toggleLoopEnd for the first volta's end marker, always using the current
     * note's tick; the argument is unused.
     */
    public void toggleBlockEnd(int noteIndex) {
        if (Page.volta1EndMarker != null && Page.volta1EndMarker.noteIndex == currentNoteIndex) {
            Page.volta1EndMarker = null;
        } else {
            tickOffset = ((PianoNote) noteList.get(currentNoteIndex)).columnX;
            Page.volta1EndMarker = new ProgramEvent(currentPage, currentStaff, currentBar, tickOffset, currentNoteIndex);
        }
        renderPage(currentPage);
    }

    /**
     * Moves forward one page after sliding any scroll offset back to 0 in interaction mode 0;
     * nothing changes on the last page.
     */
    public void goNextPage() {
        if (PlayMidi.interactionMode == 0 && (scrollOffsetX != 0 || scrollOffsetY != 0)) {
            if (scrollOffsetX != 0) {
                scrollInSteps(0, scrollOffsetX);
            }
            if (scrollOffsetY != 0) {
                scrollInSteps(1, scrollOffsetY);
            }
        }
        if (currentPage + 1 < pages.size()) {
            PlayMidi.selectedIndex = 0;
            scrollOffsetX = 0;
            scrollOffsetY = 0;
            currentPage++;
            redrawCurrentPage();
        }
    }

    /**
     * Same toggle for the second volta's end marker, using the current note's tick.
     */
    public void toggleSectionEnd(int noteIndex) {
        if (Page.volta2EndMarker != null && Page.volta2EndMarker.noteIndex == currentNoteIndex) {
            Page.volta2EndMarker = null;
        } else {
            tickOffset = ((PianoNote) noteList.get(currentNoteIndex)).columnX;
            Page.volta2EndMarker = new ProgramEvent(currentPage, currentStaff, currentBar, tickOffset, currentNoteIndex);
        }
        renderPage(currentPage);
    }

    /**
     * Re-lays out the score when PlayMidi.layoutChanged is set, or when only the height changed,
     * and drops pageBitmap so onDraw rebuilds it at the new size. Both cases show the localized
     * hidden-staff alert when needed. Each call then creates a new ProgressDialog and refreshes
     * the tempo display.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (debugLogging) {
            System.out.println("Surface Changed called ...");
        }
        drawCount = 1;
        if (PlayMidi.layoutChanged) {
            PlayMidi.layoutChanged = false;
            Page.staffHeight = getWidth();
            Page.topMargin = (int) Math.round(Page.staffHeight * 0.99);
            Page.pageHeight = getHeight();
            if (debugLogging) {
                System.out.println("Actual Page Width : " + Page.staffHeight);
                System.out.println("Actual Page Height : " + Page.pageHeight);
            }
            // Without a pending change the layout starts from scratch; otherwise the score is
            // refreshed.
            if (!MidiActivity.getCurrentMidi().confirmPendingChange()) {
                MidiActivity.getCurrentMidi().startLayout();
            } else {
                MidiActivity.getCurrentMidi().refreshScore();
            }
            pageCanvas = null;
            if (pageBitmap != null) {
                pageBitmap.recycle();
            }
            pageBitmap = null;
            if (PlayMidi.hiddenStaffCount > 0) {
                if (Locale.getDefault().getLanguage().equals("ko")) {
                    showAlert(PlayMidi.hiddenStaffCount + " \uac1c\uc758 \uc2a4\ud0dc\ud504 \uc228\uae40",
                            "\uc2a4\ud0dc\ud504\uac00 \ub108\ubb34\ub9ce\uc544 \ub4a4\ub85c\ubd80\ud130" + PlayMidi.hiddenStaffCount
                            + " \uac1c \n\uc2a4\ud0dc\ud504\uac00 \uc228\uaca8\uc84c\uc2b5\ub2c8\ub2e4.\n\ud2b8\ub799 \uc635\uc158\uc5d0\uc11c \uc228\uaca8\uc57c\ud560 \uc2a4\ud0dc\ud504\ub97c\n\uc120\ud0dd\ud560\uc218 \uc788\uc2b5\ub2c8\ub2e4.");
                } else {
                    showAlert(PlayMidi.hiddenStaffCount + " staffs are forced hidden",
                            "Too many staffs to display\nSo, " + PlayMidi.hiddenStaffCount
                            + " staffs are forced hidden from the last\nIn Track Option, You can choose staffs for display.");
                }
            }
            // While the playing thread is in interaction mode 1 only its track is updated;
            // otherwise the view jumps to the current note's page.
            if (PlayMidi.interactionMode == 1 && playbackThread != null) {
                playbackThread.track = currentPage;
            } else {
                showCurrentNote();
            }
        } else if (getHeight() != Page.pageHeight) {
            Page.staffHeight = getWidth();
            Page.topMargin = (int) Math.round(Page.staffHeight * 0.99);
            Page.pageHeight = getHeight();
            if (debugLogging) {
                System.out.println("Actual Page Width (Height Change): " + getWidth());
                System.out.println("Actual Page Height (Height Change): " + getHeight());
            }
            MidiActivity.getCurrentMidi().refreshScore();
            pageCanvas = null;
            if (pageBitmap != null) {
                pageBitmap.recycle();
            }
            pageBitmap = null;
            if (PlayMidi.hiddenStaffCount > 0) {
                if (Locale.getDefault().getLanguage().equals("ko")) {
                    showAlert(PlayMidi.hiddenStaffCount + " \uac1c\uc758 \uc2a4\ud0dc\ud504 \uc228\uae40",
                            "\uc2a4\ud0dc\ud504\uac00 \ub108\ubb34\ub9ce\uc544 \ub4a4\ub85c\ubd80\ud130" + PlayMidi.hiddenStaffCount
                            + " \uac1c \n\uc2a4\ud0dc\ud504\uac00 \uc228\uaca8\uc84c\uc2b5\ub2c8\ub2e4.\n\ud2b8\ub799 \uc635\uc158\uc5d0\uc11c \uc228\uaca8\uc57c\ud560 \uc2a4\ud0dc\ud504\ub97c\n\uc120\ud0dd\ud560\uc218 \uc788\uc2b5\ub2c8\ub2e4.");
                } else {
                    showAlert(PlayMidi.hiddenStaffCount + " staffs are forced hidden",
                            "Too many staffs to display\nSo, " + PlayMidi.hiddenStaffCount
                            + " staffs are forced hidden from the last\nIn Track Option, You can choose staffs for display.");
                }
            }
            if (PlayMidi.interactionMode == 1 && playbackThread != null) {
                playbackThread.track = currentPage;
            } else {
                showCurrentNote();
            }
        }
        progressDialog = new ProgressDialog(hostActivity);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(0);
        MidiActivity.getCurrentMidi().updateTempoDisplay();
        // Derived from the page height each time the surface changes; a height of 1200 with a
        // leftOffset of 40 gives 1159.
        PlayMidi.defaultBankIndex = Page.pageHeight - Page.leftOffset - 1;
    }

    /**
     * Prepares the view once the surface exists. It resets the state, finds the activity's
     * controls and restores the position from savedPageIndex. In BASS mode it loads the main
     * stream, then primes the MediaPlayer path silently and seeks to the current note. Last, it
     * sets the MusicXML flag and marks the view loaded so startPlayback may run.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (debugLogging) {
            System.out.println("Surface Created called ...");
        }
        initSurface();
        if (PlayMidi.firstStart) {
            MidiActivity.getCurrentMidi().loadScorePreferences();
        }
        playButton = (ImageButton) hostActivity.findViewById(com.dranolix.midiplayertrial.R.id.playbutton);
        toolButton = (ImageButton) hostActivity.findViewById(com.dranolix.midiplayertrial.R.id.toolbutton);
        bpmView = (TextView) hostActivity.findViewById(com.dranolix.midiplayertrial.R.id.bpmview);
        bpmImage = (ImageView) hostActivity.findViewById(com.dranolix.midiplayertrial.R.id.bpmimage);
        runningBpmView = (TextView) hostActivity.findViewById(com.dranolix.midiplayertrial.R.id.running_bpmview);
        scaleView = (TextView) hostActivity.findViewById(com.dranolix.midiplayertrial.R.id.scaleview);
        // 0 means start at the loop start marker when one exists; a positive value is treated as a
        // tick.
        if (savedPageIndex == 0) {
            if (Page.repeatStartMarker != null) {
                restoreMarkPosition();
            }
        } else if (savedPageIndex > 0) {
            selectNoteAtTick(savedPageIndex);
            setPageForTick(savedPageIndex);
        }
        if (PlayMidi.applyOnClose) {
            loadMidiFile("midiplay.mid");
        }
        showCurrentNote();
        loadTitleText();
        if (!PlayMidi.applyOnClose) {
            mediaPlayer.setVolume(0.0F, 0.0F);
            mediaPlayer.start();
            mediaPlayer.pause();
        }
        seekToPosition(((PianoNote) noteList.get(currentNoteIndex)).ratio);
        isMusicXml = false;
        // The MusicXML test applies only to the internal list and checks the "ms-" prefix and the
        // spelled-out xml and mxl endings; other case mixes are not matched.
        if (!MspMain.listExternal) {
            if (PlayMidi.midiFilePath.startsWith("ms-")) {
                isMusicXml = true;
            }
            if (PlayMidi.midiFilePath.endsWith("xml")) {
                isMusicXml = true;
            }
            if (PlayMidi.midiFilePath.endsWith("Xml")) {
                isMusicXml = true;
            }
            if (PlayMidi.midiFilePath.endsWith("XML")) {
                isMusicXml = true;
            }
            if (PlayMidi.midiFilePath.endsWith("MXL")) {
                isMusicXml = true;
            }
            if (PlayMidi.midiFilePath.endsWith("Mxl")) {
                isMusicXml = true;
            }
            if (PlayMidi.midiFilePath.endsWith("mxl")) {
                isMusicXml = true;
            }
        }
        loaded = true;
    }

    /**
     * Stops the playback thread and waits for it, retrying the join after each interrupt until it
     * ends. Only then are the shared references released and the bitmap recycled. In BASS mode the
     * library and its plugins are freed, so the streams must be created again on the next
     * surfaceCreated.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (debugLogging) {
            System.out.println("surface destroyed called ");
        }
        boolean retry = true;
        if (playbackThread != null) {
            playbackThread.setPlaying(false);
            while (retry) {
                try {
                    playbackThread.join();
                    retry = false;
                } catch (InterruptedException e) {}
            }
        }
        Page.score = null;
        timeline = null;
        pageCanvas = null;
        if (pageBitmap != null) {
            pageBitmap.recycle();
        }
        pageBitmap = null;
        if (PlayMidi.applyOnClose) {
            BASS.BASS_Pause();
            BASS.BASS_Free();
            BASS.BASS_PluginFree(0);
        }
    }

    /**
     * Moves to the loop end marker's note and page, seeking there, after sliding any scroll offset
     * back to 0 in interaction mode 0. Without a marker it selects the last note and the last page
     * without seeking.
     */
    public void goToLoopEnd() {
        if (PlayMidi.interactionMode == 0 && (scrollOffsetX != 0 || scrollOffsetY != 0)) {
            if (scrollOffsetX != 0) {
                scrollInSteps(0, scrollOffsetX);
            }
            if (scrollOffsetY != 0) {
                scrollInSteps(1, scrollOffsetY);
            }
        }
        if (Page.repeatEndMarker != null) {
            currentNoteIndex = Page.repeatEndMarker.noteIndex;
            seekToPosition(((PianoNote) noteList.get(Page.repeatEndMarker.noteIndex)).ratio);
            currentPage = Page.repeatEndMarker.pageIndex;
            // As in finishPlayback, row scrolling is reset only when the marker is on the page's
            // first staff.
            if (findStaffIndex((Page) pages.get(currentPage), Page.repeatEndMarker.tick) == 0 && PlayMidi.selectedIndex != 0) {
                PlayMidi.selectedIndex = 0;
            }
            redrawCurrentPage();
        } else {
            selectLastNote();
            if (pages.size() > 0) {
                currentPage = pages.size() - 1;
            }
            redrawCurrentPage();
        }
    }

    /**
     * Clears the paused flag once the page is shown.
     */
    protected void goToPage(int pageIndex) {
        if (PlayMidi.interactionMode == 0 && (scrollOffsetX != 0 || scrollOffsetY != 0)) {
            if (scrollOffsetX != 0) {
                scrollInSteps(0, scrollOffsetX);
            }
            if (scrollOffsetY != 0) {
                scrollInSteps(1, scrollOffsetY);
            }
        }
        currentPage = pageIndex;
        scrollOffsetX = 0;
        scrollOffsetY = 0;
        redrawCurrentPage();
        paused = false;
    }

    /**
     * Starts a run from the current note once the surface is loaded and no stop is pending. A
     * count-in is used when PlayMidi.metroLeadMeasures is positive and playback starts at note 0
     * or at the loop start. Otherwise the main stream or MediaPlayer starts along with the thread.
     */
    public void startPlayback() {
        double fraction = 0.5;
        if (loaded && !stopRequested) {
            showCurrentNote();
            redrawWithoutCursor();
            playbackThread = new PlaybackThread(getHolder(), this);
            playbackThread.setEvents(noteList);
            playbackThread.setIndex(currentNoteIndex);
            playbackThread.skipCount = 0;
            // Remaining allowance is the trial limit minus what earlier runs used, never below 0;
            // a limit of 40 with 25 used gives 15.
            playbackThread.remainingTrial = PlayMidi.trialLimit - PlayMidi.bankOffset < 0 ? 0 : PlayMidi.trialLimit - PlayMidi.bankOffset;
            seekToPosition(((PianoNote) noteList.get(currentNoteIndex)).ratio);
            // The thread's track is 1-based; advancePage and advanceVertical compare it against
            // currentPage + 1.
            playbackThread.setTrack(currentPage + 1);
            onBeforePlay();
            ArrayList countInNotes;
            // The count-in path plays its notes through the preview channel and the count-in
            // track. autoPlayPending stays false until the count-in has finished.
            if (PlayMidi.metroLeadMeasures > 0 && (currentNoteIndex == 0 || Page.repeatStartMarker != null && Page.repeatStartMarker.noteIndex == currentNoteIndex)) {
                followCursor = false;
                autoPlayPending = false;
                // The metronome track is built from the start note's tick and then timed at one
                // constant tempo by applyTempoMap.
                MidiActivity.getCurrentMidi().buildMetronome(((PianoNote) noteList.get(currentNoteIndex)).columnX);
                applyTempoMap();
                countInNotes = ((Track) PlayMidi.metronomeSequencer.getTracks().get(0)).notes;
            } else {
                followCursor = true;
                autoPlayPending = true;
                countInNotes = null;
            }
            // Pre-scrolls before playing in interaction mode 0 when the start note is on the last
            // staff of a page that has a successor, the loop end is not on this page, the note is
            // near the right edge and the view has not been scrolled yet.
            if (PlayMidi.doScroll && PlayMidi.interactionMode == 0 && !stopRequested
                    && isOnLastStaffBeforeEnd(((PianoNote) noteList.get(currentNoteIndex)).columnX)
                    && !isLoopEndOnPage(currentPage)
                    && isNearRightEdge(((PianoNote) noteList.get(currentNoteIndex)).startOffset)) {
                boolean notScrolled;
                if (PlayMidi.scrollDirection == 0) {
                    notScrolled = scrollOffsetX == 0;
                } else {
                    notScrolled = scrollOffsetY == 0;
                }
                if (notScrolled) {
                    preScrolled = true;
                    // Index 0 gives 0.3 and index 1 gives 0.4; index 2 and any other value keep
                    // the default 0.5.
                    if (PlayMidi.preScrollIndex == 0) {
                        fraction = 0.3;
                    } else if (PlayMidi.preScrollIndex == 1) {
                        fraction = 0.4;
                    } else if (PlayMidi.preScrollIndex == 2) {}
                    scrollByFraction(fraction, PlayMidi.scrollDirection);
                }
            }
            if (!stopRequested) {
                if (countInNotes != null) {
                    playbackThread.setMarkers(countInNotes);
                    playbackThread.setPlaying(true);
                    // The count-in plays on the preview player from its beginning; the main stream
                    // is not started here.
                    restartPlayback();
                    playbackThread.start();
                    if (!playbackThread.isAlive()) {
                        showPlayStartedUi();
                    }
                } else {
                    playbackThread.setPlaying(true);
                    playbackThread.start();
                    if (PlayMidi.applyOnClose) {
                        applyMixerIfBass();
                        // restart false continues from the position set by the seek above;
                        // applyMixerIfBass sends the track events before and after the play call.
                        BASS.BASS_ChannelPlay(PlayMidi.midiStream, false);
                        applyMixerIfBass();
                    } else {
                        // Restores the volume that loadMidiFile and the other priming steps set to
                        // 0.
                        self.mediaPlayer.setVolume(1.0F, 1.0F);
                        mediaPlayer.start();
                    }
                    showPlayStartedUi();
                }
            }
        }
    }

    /**
     * False without a loop start marker; otherwise true when its tick is on the page's last staff.
     */
    protected boolean isLoopStartOnLastStaff(int pageIndex) {
        return Page.repeatStartMarker == null ? false : isTickOnLastStaff(pageIndex, Page.repeatStartMarker.tick);
    }

    /**
     * Sends the track events only in BASS mode.
     */
    protected void applyMixerIfBass() {
        MidiActivity.getCurrentMidi();
        if (PlayMidi.applyOnClose) {
            MidiActivity.getCurrentMidi().sendTrackEvents();
        }
    }

    /**
     * False without a loop end marker; otherwise true when its tick is on the page's first staff.
     */
    protected boolean isInLoopEndPage(int pageIndex) {
        return Page.repeatEndMarker == null ? false : isTickOnFirstStaff(pageIndex, Page.repeatEndMarker.tick);
    }

    /**
     * Primes the MediaPlayer silently and copies the stopped thread's tick and note index into the
     * view.
     */
    protected void syncAfterStop() {
        if (!PlayMidi.applyOnClose) {
            mediaPlayer.setVolume(0.0F, 0.0F);
            mediaPlayer.start();
            mediaPlayer.pause();
        }
        currentTick = playbackThread.currentTick;
        currentNoteIndex = playbackThread.index;
    }

    /**
     * True when the loop end tick lies in the page's tick range, with both ends included.
     */
    protected boolean isLoopEndOnPage(int pageIndex) {
        boolean result = false;
        if (Page.repeatEndMarker != null) {
            int tick = Page.repeatEndMarker.tick;
            result = tick >= ((Page) pages.get(pageIndex)).lineIndex && tick <= ((Page) pages.get(pageIndex)).lineCount;
        }
        return result;
    }

    /**
     * Pauses the active player and the thread and, unless a stop was requested, updates the UI and
     * posts restartRunnable.
     */
    public void stopPlayback() {
        if (PlayMidi.applyOnClose) {
            BASS.BASS_ChannelPause(PlayMidi.midiStream);
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playbackThread.setPlaying(false);
        if (!stopRequested) {
            dismissProgress();
            uiHandler.postDelayed(restartRunnable, 0L);
        }
    }

    /**
     * Draws synchronously on the calling thread by locking the surface canvas, calling onDraw and
     * posting the frame. A null canvas from an unready surface is passed to onDraw, which ignores
     * it, and is not unlocked.
     */
    public void renderPage(int pageIndex) {
        currentPage = pageIndex;
        SurfaceHolder holder = getHolder();
        drawCanvas = null;
        try {
            drawCanvas = holder.lockCanvas(null);
            synchronized (holder) {
                self.onDraw(drawCanvas);
            }
        } finally {
            if (drawCanvas != null) {
                holder.unlockCanvasAndPost(drawCanvas);
            }
        }
    }

    public void showRepeatNotice() {
        hostActivity.runOnUiThread(new RepeatToastRunnable(this));
    }

    /**
     * Only in automatic note-length mode: the duration type is re-evaluated at the tick and the
     * BPM display is updated on the UI thread only when the beat unit changed.
     */
    public void checkKeyChange(int tick) {
        if (PlayMidi.noteLengthMode == NoteType.AUTO) {
            NoteType previousKey = PlayMidi.beatUnit;
            PlayMidi.setDurationType(tick);
            if (previousKey != PlayMidi.beatUnit) {
                hostActivity.runOnUiThread(new BpmDisplayUpdater(this));
            }
        }
    }

    public void showRepeatDone() {
        hostActivity.runOnUiThread(new RepetitionToast(this));
    }

    /**
     * In either scroll direction the test is x at or beyond 75% of Page.staffHeight, for example
     * 600 for a width of 800.
     */
    protected boolean isNearRightEdge(int x) {
        return PlayMidi.scrollDirection == 0 ? x >= (int) Math.round(Page.staffHeight * 0.75) : x >= (int) Math.round(Page.staffHeight * 0.75);
    }
}
