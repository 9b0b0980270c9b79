/*
 * A ViewGroup that draws one row of a multi-track editor: header buttons, a volume slider, a
 * waveform with start and end selection markers, a playback line and an offset picker. Loading
 * starts in loadTrack, which resets the row and shows a progress dialog. openFile then decodes the
 * file and, if loading was not cancelled, posts finishLoad to the main looper to bind the decoded
 * WavTrack to the waveform and markers. Scroll, selection and playback position are shared with
 * the other rows through TrackGroup.instance and ViewTrackGroup.instance, and updateScroll copies
 * this row's scroll into every other row. Engine playback and gain are driven by static
 * ActivityMain calls keyed by this row's id.
 */
package com.velrimex.dorrato;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

import audio.AudioSource;
import audio.WavTrack;
import app.dorrato.support.NumberPickerListener;

public class ViewTrack extends ViewGroup 
implements ViewMarker.MarkerListener, ViewWaveform.WaveformListener, NumberPickerListener
{
     ImageButton expandButton;
     ImageButton closeButton;
     private ViewWaveform waveform;
     private ViewMarker startMarkerView;
     private ViewMarker endMarkerView;
     ViewPlayback playbackView;
     int viewWidth;

     /**
      * Static, so one value is shared by every row. The constructor sets it to a tenth of the
      * shorter screen side, and each onLayout overwrites it with 35 dp in pixels. It sizes the
      * header buttons and gives the top of the playback line.
      */
     public static int markerSize = 125;
     ImageButton clearButton;
     private ViewNumberPicker numberPicker;
     ProgressDialog loadingDialog;

     private Context context;

     private ActivityMain activity;

     /**
      * Holds one of PLAYBACK_STOPPED, PLAYBACK_PLAYING or PLAYBACK_PAUSED and is tracked locally.
      * The engine's own state is queried separately through ActivityMain.isTrackPlaying.
      */
     private int state;
     /**
      * Static and shared by all rows. The constructor rewrites it from the resources, and every
      * loadTrack rewrites it again from the window metrics.
      */
     public static float density = 1.0F;

     Timer playbackTimer;

     /**
      * Pixels added to scrollX when updateLayout pages forward during playback. Once playback ends
      * in a mode other than 1, this amount is taken back off scrollX.
      */
     private int playbackOffset;

     /**
      * Set in loadTrack to 46 dp and 48 dp in pixels. updateLayout uses them when deciding whether
      * each marker is on screen.
      */
     private int leftPadding;
     private int rightPadding;

     /**
      * The waveform's maximum position in pixels, and 0 until a track is loaded. It is the upper
      * bound for scrollX while dragging and for both markers when a marker drag ends.
      */
     private int maxScroll;

     /**
      * Set true by loadTrack and false by onDialogCancel. openFile posts finishLoad only while it
      * is true, and onProgress hands it back to the decoder.
      */
     boolean loading;

  	 Handler uiHandler;
	 Handler mainHandler;

     private TextView volumeLabel;
     TextView titleLabel;
     int headerHeight;
     private View background;

     /**
      * Set by seekTo. onTouchRelease treats a release less than 300 ms later as a tap.
      */
     private long lastTouchTime;
     /**
      * Expanded flag, flipped by toggleExpanded and returned by the isShown override. While it is
      * false, onLayout skips the waveform and volume layout and hides both markers.
      */
     private boolean shown = true;
     SeekBar volumeSeekBar;

     private String defaultPath;

     private String path;

     private int trackWidth;
     /**
      * Counts setSelected(true) calls since the last setSelected(false). seekTo moves the shared
      * playback position only once this count is at least 2 in mode 1.
      */
     private int selectionCount = 0;
     /**
      * Mode 1 is the default and is restored by each loadTrack. seekTo and updateLayout branch on
      * 1 versus 2.
      */
     int mode = 1;

     private float volume = 1.0f;
     private ImageView selectionIcon;
     /**
      * Last intercepted touch point in view coordinates. updateLayout uses it as the top-left
      * corner of the selection icon.
      */
     float touchX = 50;
     float touchY = 100;
     int id = 0;
     private View divider;

     private int waveformHeight;
     int playbackTop = 0;
     int waveformY = 0;
     private long lastProgressUpdate;

     /**
      * Anchors captured at touch down or seek. Drag handlers add the finger's travel to these
      * values instead of to the live fields.
      */
     private float touchStartX;
     private int scrollStartX;
     private int markerStartX;
     private int markerEndStartX;
     private String filePath;
     private File file;
     String extension;
     WavTrack track;

     Handler handler;
     private Handler loadHandler;
     int playbackBottom = 0;
     int playbackX;
     /**
      * Selection bounds in waveform pixels at the current zoom, before scroll and seek offset are
      * subtracted.
      */
     private int startMarker, endMarker;

     /**
      * Marker positions minus the waveform's seekOffsetPixels, clamped at 0. These are the values
      * textUpdater shows as times.
      */
     private int startMarkerLayout;
     private int endMarkerLayout;

     /**
      * Last values written to the time fields. The value -1 forces a rewrite, because the clamped
      * layout positions are never negative.
      */
     private int prevStartText;
     private int prevEndText;

     private int scrollX;
     /**
      * Track time offset in milliseconds, as passed to ActivityMain.setTrackTimeOffset. seekOffset
      * holds the same offset converted to waveform pixels.
      */
     private int trackOffset;
     int savedPosition = 0;
     private int seekOffset;
     private AudioSource pendingTrack;
     TrackGroup trackGroup;

     /**
      * A value of -1 means no offset drag is anchored. seekTo sets it to the touch x in mode 2,
      * and onTouchRelease in mode 2 clears it again.
      */
     private float pendingScale = -1;
     int playbackStart = 0;
     boolean recordingPlayback = false;

     /**
      * Looked up in the activity by textUpdater on first use and then reused.
      */
     private EditText startEdit = null;
     private EditText endEdit = null;
     private boolean startMarkerVisible;
     private boolean endMarkerVisible;
     /**
      * seekOffset as it stood when an offset drag began. onDragScroll adds the finger's travel to
      * it.
      */
     private int startOffset;

     /**
      * A custom layout for each track.
      */
     public ViewTrack (Context context, AttributeSet attrs)
     {
          super(context, attrs);

          this.context = context;
          this.activity = ActivityMain.instance;

          // All handlers post to the main looper. loadHandler is created only in loadTrack, and
          // openFile posts through it.
          this.uiHandler = new Handler(Looper.getMainLooper());
          this.mainHandler = new Handler(Looper.getMainLooper());

          LinearLayout.LayoutParams params =
               new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
          params.gravity = Gravity.CENTER;
          this.setLayoutParams(params);

          this.background = new View(this.context);
          background.setBackgroundResource(R.drawable.trackbg);
          this.playbackView = new ViewPlayback(this.context);
          this.clearButton = new ImageButton(this.context);
          this.closeButton = new ImageButton(this.context);
          this.expandButton = new ImageButton(this.context);
          this.numberPicker = new ViewNumberPicker(this.context);
          this.numberPicker.listener = this;

          this.trackGroup = TrackGroup.instance;

          this.defaultPath = ActivityMain.getMusicDirectory();
          this.waveform = new ViewWaveform(context);
          this.startMarkerView = new ViewMarker(context);
          this.endMarkerView = new ViewMarker(context);

          this.divider = new View(context);
          this.volumeSeekBar = new SeekBar(context);
          // Tints both the track and the thumb of the volume bar white.
          this.volumeSeekBar.getProgressDrawable()
                            .setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
          this.volumeSeekBar.getThumb()
                            .setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

          this.volumeLabel = new TextView(context);
          this.titleLabel = new TextView(context);
          this.selectionIcon = new ImageView(context);

          this.volumeLabel.setTextSize(10);
          this.titleLabel.setTextSize(8);
          this.volumeLabel.setGravity(Gravity.CENTER);
          this.titleLabel.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
          // Progress 50 of a maximum of 100 matches a volume of 1.0 under the volume * 50 mapping
          // that setVolume and getVolumeLevel use.
          this.volumeSeekBar.setProgress(50);
          this.volumeSeekBar.setMax(100);
          setBackgroundResource(R.drawable.trackgroup);

          this.divider.setBackgroundColor(Color.GRAY);

          this.startMarkerView.setListener(this);
          this.startMarkerView.setVisibility(View.INVISIBLE);
          this.startMarkerView.setFocusable(true);

          this.startMarkerView.setFocusableInTouchMode(true);
          this.startMarkerVisible = true;
          this.handler = new Handler(Looper.getMainLooper());

          this.endMarkerView.setListener(this);
          this.endMarkerView.setVisibility(View.INVISIBLE);
          this.endMarkerView.setFocusable(true);

          this.endMarkerView.setFocusableInTouchMode(true);
          endMarkerVisible = true;

          startMarkerView.setVisibility(View.INVISIBLE);
          endMarkerView.setVisibility(View.INVISIBLE);
          // Children draw in the order they are added. The waveform, added first, therefore lies
          // beneath everything else, and the markers and picker added at the end draw on top.
          this.addView(waveform);

          this.setHorizontalScrollBarEnabled(false);
          clearButton.setImageResource(R.drawable.ic_menu_play_clip);

          expandButton.setImageResource(android.R.drawable.arrow_down_float);
          closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
          clearButton.setBackgroundResource(R.drawable.buttonbg);
          expandButton.setBackgroundResource(R.drawable.buttonbg);
          closeButton.setBackgroundResource(R.drawable.buttonbg);
          clearButton.setPadding(2, 2, 2, 2);
          clearButton.setScaleType(ImageView.ScaleType.FIT_XY);

          this.addView(background);
          this.addView(volumeSeekBar);
          this.addView(selectionIcon);
          this.addView(divider);
          this.addView(clearButton);
          this.addView(expandButton);
          this.addView(closeButton);
          this.addView(volumeLabel);
          this.addView(playbackView);
          this.addView(titleLabel);

          clearButton.setOnClickListener(new TrackClearClickListener(this));
          expandButton.setOnClickListener(new TrackExpandClickListener(this));
          closeButton.setOnClickListener(new TrackDeleteClickListener(this));

          waveform.setListener(this);
          volumeLabel.setFocusable(true);
          volumeLabel.setOnLongClickListener(new TrackLongClickListener(this));
          this.volumeSeekBar.setOnSeekBarChangeListener(new TrackVolumeListener(this));

          // Besides setting the label, this runs applyGains over every row already in
          // TrackGroup.instance.
          setVolume(1, false);
          DisplayMetrics dm = activity.getResources()
                                      .getDisplayMetrics();
          if (dm != null) {
               density = dm.density;
          }
        else {
               density = 1;
          }

          int w = dm.widthPixels;
          int h = dm.heightPixels;
          // A tenth of the shorter side, e.g. 1080 x 2340 pixels gives 108. onLayout later
          // replaces this value with 35 dp.
          markerSize = (h < w) ? h/10 : w/10;
          // Header band is 35 dp tall, e.g. 70 px at density 2.0.
          headerHeight = (int) (density * 35);

          this.state = PLAYBACK_STOPPED;

          this.addView(startMarkerView);
          this.addView(endMarkerView);
          this.addView(numberPicker);
     }

     /**
      * Decodes the file at path through AudioSource.create, with loadCallback reporting progress.
      * A null result posts an error message built from the file name, an exception posts a fatal
      * error, and a success applies the volume and closes the dialog. When loading is still set,
      * it then posts finishLoad with the same offset to loadHandler, so the view work runs on the
      * main looper.
      */
     final void openFile (final int offset) {
          try {
               pendingTrack = AudioSource.create(path, this.loadCallback);
               // The cast requires the decoder to return a WavTrack. Any other type throws a
               // ClassCastException, which lands in the catch block below.
               track = (WavTrack) pendingTrack.decode();

               if (track == null) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                         loadingDialog.dismiss();
                    }

                    // The split on a literal dot picks the error text: "song.MP3" gives
                    // ["song","mp3"] and the message opening_error plus " mp3", while "noext"
                    // gives a single element and file_error.
                    String [] split = file.getName()
                               .toLowerCase()
                               .split("\\.");

                    String message = null;

                    if (split.length < 2) {
                         message = context.getResources()
                                           .getString(R.string.file_error);
                    }
                  else {
                         message = context.getResources()
                                           .getString(R.string.opening_error);
                         message += " " + split[split.length - 1];
                    }

                    handler.post(new ErrorMessageTask(message));
                    return;
               }

               track.setVolume(volume);
          }
       catch (final Exception error) {
               if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
               }

               error.printStackTrace();
               handler.post(new Runnable() {
                    @Override
                    public void run ()
                    {
                         ActivityMain.instance.handleFatalError(context.getResources()
                                                                       .getText(R.string.open_error),
                                                                       error);

                         try {
                              if (loadingDialog != null) {
                                   loadingDialog.dismiss();
                              }
                         }
                       catch (Exception e) {
                         }
                    }
               });

               return;
          }

          if (loadingDialog != null && loadingDialog.isShowing()) {
               // Fills the bar to its maximum before dismissing, so the last frame shown reads
               // complete.
               loadingDialog.setProgress(loadingDialog.getMax());
               loadingDialog.dismiss();
          }

          // When onDialogCancel has cleared loading, the decoded track stays in the track field
          // but is never bound to the waveform.
          if (loading) {
            Runnable load = new Runnable() {
                    @Override
                    public void run ()
                    {
                         finishLoad(ViewTrack.this, offset);
                    }
               };

               loadHandler.post(load);
          }
     }

     /**
      * Runs on the main looper after a decode. It prepares the track, registers its path with
      * ActivityMain under this id, and binds the waveform. It then puts the start marker at 0 s
      * and the end marker at the waveform's maximum, applies the offset, and resets scroll to 0.
      * Any exception is shown as a toast with its message instead of being thrown.
      */
     static void finishLoad (ViewTrack viewTrack, int offset) {
          try {
               if (viewTrack.loadingDialog != null && viewTrack.loadingDialog.isShowing()) {
                    viewTrack.loadingDialog.dismiss();
               }

               if (viewTrack.track != null) {
                    viewTrack.track.prepare();
                    String current = viewTrack.track.getPath();
                    ActivityMain.openTrack(viewTrack.id, current);
               }

               viewTrack.handler.post(new TrackLabelRunnable(viewTrack));
               viewTrack.waveform.setTrack(viewTrack.track);

               ActivityMain.instance.setCurrentTrack(viewTrack.track);
               viewTrack.waveform.setDensity(density);
               viewTrack.maxScroll = viewTrack.waveform.getMaxPosition();

               // Set to -1 so the next textUpdater run rewrites both time fields.
               viewTrack.prevStartText = -1;
               viewTrack.prevEndText = -1;
               viewTrack.seekOffset = offset;
               viewTrack.scrollX = 0;

               viewTrack.setStartMarker(viewTrack.waveform.secondsToPixels(0.0));
               viewTrack.maxScroll =
                    viewTrack.waveform.getMaxPosition();
               viewTrack.endMarker = viewTrack.maxScroll;
               viewTrack.waveform.setEndPosition(viewTrack.endMarker);
               ActivityMain.instance
                 .setEndPos(viewTrack.endMarker);

               viewTrack.maxScroll =
                         viewTrack.waveform.getMaxPosition();
               viewTrack.endMarker = viewTrack.maxScroll;
               // Markers are shown only when the waveform has a nonzero width and a track is
               // loaded.
               if (viewTrack.maxScroll != 0 && viewTrack.track != null) {
                    viewTrack.startMarkerView.setVisibility(View.VISIBLE);
                    viewTrack.endMarkerView.setVisibility(View.VISIBLE);
               }

               viewTrack.setTrackOffset(offset);
               viewTrack.scrollX = 0;
               viewTrack.updateScroll();
               ViewWaveform searchWaveform = viewTrack.waveform;
               // Copies the playback sample of the first row in the group map's iteration order,
               // or uses 1 when the map is empty, so this waveform's playback line lines up with
               // the others.
               Iterator < Map.Entry < Integer, ViewTrack >> iterator = viewTrack.trackGroup.tracks.entrySet().iterator();
               int searchPosition = 1;

               if (iterator.hasNext()){
                    Map.Entry < Integer, ViewTrack > entry = iterator.next();
                    ViewTrack firstTrack = entry.getValue();
                    searchPosition = firstTrack.getPlaybackSample();
               }
               searchWaveform.setPlaybackSample(searchPosition);
          }
        catch (Exception error) {
               Toast.makeText(viewTrack.context, error.getMessage(), Toast.LENGTH_LONG)
                    .show();
          }
     }

     /**
      * Decode progress reporter, called from whichever thread runs the decode.
      */
     final AudioSource.ProgressCallback loadCallback = new AudioSource.ProgressCallback() {
          @Override
          public final boolean onProgress (double percent)
          {
               // Resets the title to the plain row number on the main thread on every progress
               // call.
               handler.post(new Runnable() {
                    @Override
                    public final void run ()
                    {
                         titleLabel.setText(ActivityMain.instance.getString(R.string.track_view) + String.valueOf(id + 1));
                    }
               });
               long timeNow = System.currentTimeMillis();
               // Progress is a fraction from 0 to 1, and the dialog is updated at most once every
               // 100 ms. For example, 0.42 with a maximum of 100 shows 42.
               if (timeNow - lastProgressUpdate > 100) {
                    loadingDialog.setProgress((int)(loadingDialog.getMax() * percent));
                    lastProgressUpdate = timeNow;
               }
               // At exactly 1.0 the bar switches to indeterminate for the work still left after
               // decoding.
               if (percent == 1.0) {
                    mainHandler.post(new Runnable() {
                         @Override
                         public final void run ()
                         {
                              loadingDialog.setIndeterminate(true);
                         }
                    });
               }
               // Returns false once the dialog has been cancelled.
               return loading;
          }

          @Override
          public final void onUpdate (int step, float percent)
          {
               // Unlike onProgress, this percentage is on a 0 to 100 scale: 50 with a maximum of
               // 100 sets 50.
               float max = loadingDialog.getMax();
               loadingDialog.setProgress((int)(max * percent / 100));
          }
     };

     /**
      * Asks before clearTrack. If show throws, the track is cleared without asking.
      */
     final void confirmClear ()
     {
          AlertDialog.Builder builder = new AlertDialog.Builder(context);
          builder.setMessage(context.getString(R.string.clear));
          builder.setPositiveButton(context.getString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {
               @Override
               public void onClick (DialogInterface dialog, int id)
               {
                    clearTrack();
               }
          });
          builder.setNegativeButton(context.getString(R.string.cancel), new ClearCancelListener());

          try {
               builder.show();
          }
        catch (Exception e) {
               clearTrack();
          }
     }

     /**
      * Asks before removeTrack. If building or showing the dialog throws, the row is removed
      * without asking.
      */
     final void confirmDelete ()
     {
          try {
               AlertDialog.Builder builder = new AlertDialog.Builder(context);
               builder.setMessage(context.getString(R.string.delete_track));
               builder.setPositiveButton(context.getString(R.string.confirm),
                                         new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick (DialogInterface dialog, int id)
                    {
                         removeTrack();
                    }
               });
               builder.setNegativeButton(context.getString(R.string.cancel),
                                         new DeleteCancelListener());
               builder.show();
          }
        catch (Exception e) {
               removeTrack();
          }
     }

     /**
      * For a track whose path ends in "0.wav", checks for the same name without that 0, e.g.
      * "take10.wav" becomes "take1.wav". If that file exists, it is loaded with the current offset
      * and a progress dialog. String.replace rewrites every "0.wav" occurrence in the path, not
      * only the last.
      */
     public final void loadUnsuffixedFile ()
     {
          if (track != null) {
               String trackPath = track.getPath();
               if (trackPath.endsWith("0.wav")) {
                    trackPath = trackPath.replace("0.wav", ".wav");

                    File alternate = new File(trackPath);
                    if (alternate.exists()) {
                         loadTrack(trackPath, trackOffset, false);
                    }
               }
          }
     }

     /**
      * Synchronized. It places the markers and selection icon, pages the view during playback,
      * pushes the selection to the waveform and refreshes the accessibility text. It finishes by
      * settling marker visibility from the current scroll.
      */
     public final synchronized void updateLayout ()
     {
          int scrollLeft = waveform.seekOffsetPixels;
          int scrollRight = waveform.pixelOffset;

          // Marker screen x is the marker minus both waveform offsets. For example, startMarker
          // 500 with pixelOffset 200 and seekOffsetPixels 50 gives 250.
          int startMarkerX = startMarker - scrollRight - scrollLeft;
          int endMarkerX = endMarker - scrollRight - scrollLeft;

          if (track != null) {
               if (startMarkerX < 0 && scrollLeft > 0) startMarkerX = -scrollRight;
               if (endMarkerX < 0) endMarkerX = 0;

               // Marker views are 30 dp squares. The start marker sits in the band just below
               // markerSize, and the end marker is centred on its x in the markerSize band that
               // ends at waveformY.
               int markerSizePx = (int) (density * 30);
               int halfWidth = markerSizePx / 2;
               startMarkerView.layout(startMarkerX, markerSize + markerSizePx, startMarkerX + markerSizePx, markerSizePx * 2 + markerSize);

               startMarkerView.setVisibility(View.VISIBLE);
               int top = waveformY - markerSize;
               int bot = waveformY;
               endMarkerView.layout(endMarkerX - halfWidth, top, endMarkerX + halfWidth, bot);
               endMarkerView.setVisibility(View.VISIBLE);
               endMarkerView.setVisibility(View.GONE);
               waveform.layout(0, headerHeight, trackWidth, waveformY);
          }
        else {
               startMarkerView.setVisibility(View.INVISIBLE);
               endMarkerView.setVisibility(View.INVISIBLE);
          }

          if (handler == null) {
               handler = new Handler(Looper.getMainLooper());
          }

          // textUpdater is posted only when a shown value changed, which avoids repeated edits of
          // the text fields.
          startMarkerLayout = startMarker - waveform.seekOffsetPixels;
          endMarkerLayout = endMarker - waveform.seekOffsetPixels;
          if (startMarkerLayout < 0) startMarkerLayout = 0;
          if (endMarkerLayout < 0) endMarkerLayout = 0;

          if (startMarkerLayout != prevStartText || endMarkerLayout != prevEndText) {
               handler.post(textUpdater);
          }

          startMarkerView.invalidate();
          endMarkerView.invalidate();

          if (mode == 1) {
               selectionIcon.setImageResource(R.drawable.ic_menu_0);
          } else {
               selectionIcon.setImageResource(R.drawable.ic_menu_play);
          }

          // A 32 dp icon at the last touch point, kept inside the view's top-left bounds.
          int iconX = (int)touchX, iconY = (int)touchY;

          if (iconX < 0) iconX = 0;
          if (iconY < 0) iconY = 0;

          selectionIcon.layout(iconX, iconY, (int)(  iconX + density * 32),
                                             (int)(  iconY + density * 32));

          // Only the row whose id the group has selected shows the icon.
          if (id == TrackGroup.instance.selectedId)
               selectionIcon.setVisibility(View.VISIBLE);
          else
               selectionIcon.setVisibility(View.INVISIBLE);

          if (ActivityMain.isPlaying()) {
               double position = ActivityMain.getPlaybackPosition();
               // Converts the engine position in milliseconds to waveform pixels. playbackStart is
               // dropped while this row itself is playing. For example, trackWidth 1000, scrollX 0
               // and sample 1005 page scrollX and playbackOffset to 1000.
               int sample = waveform.msToPixels((int) position);
               if (ActivityMain.isTrackPlaying(id)) playbackStart = 0;
               int max = sample - scrollX + playbackStart;
               // Page forward once the playback marker leaves the visible area
               if (max >= trackWidth) {
                    scrollX += trackWidth;
                    playbackOffset += trackWidth;
               }

               // Propagates the paged scroll to the other rows when the group's scrollMode is 0,
               // or when this row is not the one playing.
               if (ViewTrackGroup.instance.scrollMode == 0 || !ActivityMain.isTrackPlaying(id)) {
                    updateScroll();
               }
          }
        else if (mode != 1 && playbackOffset > 0) {
               scrollX -= playbackOffset;
               playbackOffset = 0;

               if (scrollX < 0) scrollX = 0;
               updateScroll();
          }

          waveform.setSelection(startMarker, endMarker, seekOffset);
          waveform.invalidate();
          startMarkerView.setContentDescription(context.getResources()
                                                      .getText(R.string.start_marker_tts) + " " + formatTime(startMarker));
          endMarkerView.setContentDescription(context.getResources()
                                                     .getText(R.string.end_marker_tts) + " " + formatTime(endMarker));

          // An off-screen marker's position is reset to 0, so after the shifts of 100 and 30
          // below, only positions from the on-screen branch can turn out negative. For example,
          // endMarker 400, scrollX 500, width 40 and rightPadding 96 give -44. Since -44 + 40 is
          // below 0, the value becomes 0 and then 30, and the marker stays visible.
          int startMarkerScrollX = startMarker - scrollX - leftPadding;
          int endMarkerScrollX = endMarker - scrollX - endMarkerView.getWidth() + rightPadding;

          if (startMarkerScrollX + startMarkerView.getWidth() >= 0) {
               if (!startMarkerVisible) {
                    startMarkerVisible = true;
               }
          } else {
               if (startMarkerVisible) {
                    if (track != null) startMarkerView.setVisibility(View.VISIBLE);
                    startMarkerVisible = false;
               }

               startMarkerScrollX = 0;
          }

          if (endMarkerScrollX + endMarkerView.getWidth() >= 0) {
               if (!endMarkerVisible) {
                    endMarkerVisible = true;
                    endMarkerView.setVisibility(View.INVISIBLE);
               }
          } else {
               if (endMarkerVisible) {
                    if (track != null) {
                         endMarkerView.setVisibility(View.VISIBLE);
                    }
                    endMarkerVisible = false;
               }

               endMarkerScrollX = 0;
          }

          startMarkerScrollX += 100;
          endMarkerScrollX += 30;
          // The final visibility depends only on the shifted positions, and a marker is shown only
          // when a track is loaded.
          if (startMarkerScrollX < 0) {
               startMarkerView.setVisibility(View.INVISIBLE);
          } else if (track != null) {
               startMarkerView.setVisibility(View.VISIBLE);
          }

          if (endMarkerScrollX < 0) {
               endMarkerView.setVisibility(View.INVISIBLE);
          } else if (track != null) {
               endMarkerView.setVisibility(View.VISIBLE);
          }
    }

    /**
     * Runs on the main looper. It keeps both time fields non-focusable so the user cannot type
     * into them, and writes only values that changed since the last write.
     */
    private Runnable textUpdater = new Runnable() {
          @Override
          public final void run()
          {
               if (startEdit == null) {
                    startEdit = ActivityMain.instance.findViewById(R.id.startMarkText);
               }

               if (endEdit == null) {
                    endEdit = ActivityMain.instance.findViewById(R.id.endMarkText);
               }

               startEdit.setFocusable(false);
               endEdit.setFocusable(false);

               if (startMarkerLayout != prevStartText) {
                    startEdit.setText(formatTime(startMarkerLayout));
                    prevStartText = startMarkerLayout;
               }

               if (endMarkerLayout != prevEndText) {
                    endEdit.setText(formatTime(endMarkerLayout));
                    prevEndText = endMarkerLayout;
               }

               // formatTime returns an empty string while the waveform is not ready, so an empty
               // field falls back to "0.00".
               if (startEdit.getText().length() == 0) {
                    startEdit.setText("0.00");
               }

               if (endEdit.getText().length() == 0) {
                    endEdit.setText("0.00");
               }
          }
    };

     static final int PLAYBACK_STOPPED = 1;
     static final int PLAYBACK_PLAYING = 2;
     static final int PLAYBACK_PAUSED = 3;

     /**
      * Milliseconds of the last shared seek. updatePlaybackMarker uses it when nothing is playing.
      */
     double playbackPosition = 0;

     /**
      * Converts the playback time to pixels using the row with key 0, not the first row iterated,
      * and subtracts the scroll of the first loaded row. For example, 1500 ms mapping to 300 px
      * with a scroll of 120 puts the 2 px line at x 180.
      */
     public final void updatePlaybackMarker ()
     {
          double position = ActivityMain.isPlaying() ? ActivityMain.getPlaybackPosition() : this.playbackPosition;
          TrackGroup trackGroup = TrackGroup.instance;
          int positionMillis = (int) position;
          int currentSample;
          ViewTrack firstTrack;
          if (trackGroup.tracks.size() != 0 && (firstTrack = trackGroup.tracks.get(Integer.valueOf(0))) != null) {
               currentSample = firstTrack.millisToPixels(positionMillis);
          } else {
               currentSample = 0;
          }

          // Scroll of the first loaded track, or the group's position when none is loaded
          int scroll = trackGroup.scrollPosition;
          Iterator < Map.Entry < Integer, ViewTrack >> iterator = trackGroup.tracks.entrySet()
                                                                            .iterator();
          while (iterator.hasNext()) {
               ViewTrack nextTrack = iterator.next()
                                             .getValue();
               if (nextTrack.getTrack() != null) {
                    scroll = nextTrack.getWaveformScroll();
                    break;
               }
          }

          this.playbackX = currentSample - scroll;
          this.playbackTop = markerSize;
          this.playbackBottom = waveformY;
          this.playbackView.setVisibility(View.VISIBLE);

          this.playbackView.layout(playbackX, playbackTop, playbackX + 2,
                                                     playbackBottom);
          this.playbackView.setX(playbackX);
          this.playbackView.left = this.playbackX;
          this.playbackView.right = this.playbackX + 2;
          playbackView.setTop(playbackTop);
          playbackView.setBottom(playbackBottom);

          ActivityMain.instance.updatePositionDisplay();
    }


     /**
      * Refreshes endMarker from the waveform as a side effect, then returns it relative to the
      * seek offset. updateScroll takes the largest of these across all rows.
      */
     public final int getEndPosition ()
     {
          endMarker = waveform.getEndPosition();
          return endMarker - waveform.seekOffsetPixels;
    }


     public final void onTouchRelease()
     {
          // A quick tap during playback jumps to the tapped position
          if (System.currentTimeMillis() - this.lastTouchTime < 300 && this.state == PLAYBACK_PLAYING) {
               // Tap position in content pixels, e.g. touchStartX 120 with scrollX 800 plays from
               // 920.
               float tx = touchStartX;
               tx += (float)scrollX;
               int touch = (int)tx;
               waveform.setPlayPosition(touch);
          }
          if (this.mode == 2) pendingScale = -1;
     }


     /**
      * In group mode 2, a drag shifts this row's time offset. With pendingScale 300, a travel of
      * 250 and startOffset 40, seekOffset becomes 90 px, which is turned into milliseconds and
      * shown negated in the picker. In other modes the drag scrolls, clamped to the range 0 to
      * maxScroll and then propagated through updateScroll. When the content is narrower than the
      * view, it returns before clamping or propagating.
      */
     public final void onDragScroll(float moveDistance)
     {
          if (track == null) return;
          if (this.trackGroup.mode == 2) {
               float scale = pendingScale;

               // A pendingScale of -1 leaves seekOffset unchanged, but it is still reapplied
               // below.
               if (scale != -1) seekOffset = (int)(scale - moveDistance + startOffset);

               waveform.setOffset(seekOffset);
               double offset = pixelToSeconds(seekOffset);
               offset *= 1000;

               trackOffset = (int) offset;
               ActivityMain.setTrackTimeOffset(id, trackOffset);
               numberPicker.pressState = -trackOffset;
               numberPicker.pending = false;
               numberPicker.valueEditor.setTextDeferred(String.valueOf(numberPicker.pressState));
          } else {
               this.scrollX = (int) (touchStartX - moveDistance + scrollStartX);
               if(maxScroll < getWidth()) return;
               if(scrollX < 0) scrollX = 0;
               if(scrollX > maxScroll) scrollX = maxScroll;
               updateScroll();
          }
          setSelected(true);
    }

     final int millisToPixels (int millis)
     {
          return waveform.msToPixels(millis);
    }

    /**
     * Pushes the new scroll, clamped at 0, to the waveform; scrollX keeps position unclamped.
     */
    public final void setScrollPosition(int position)
     {
        if (position != scrollX) {
               scrollX = position;
          }
          if (scrollX<0) scrollX = 0;
          waveform.setPixelOffset(scrollX);
          this.scrollX = position;
          // Moves the playback line to match the new scroll.
          updatePlaybackMarker();
    }

    /**
     * Synchronized. When the engine is playing this id, the code stops before seeking to 0.
     * Otherwise it resets the group positions first. Both paths then reset the group positions and
     * scroll to 0 again, hide the playback line and mark the row stopped. The code passes 0 to
     * onPlayPauseStop when stopping, 1 when starting and 2 when pausing. Any exception ends the
     * method early, before state is set.
     */
    public final synchronized void stopPlayback()
     {
          try {
               if (ActivityMain.isTrackPlaying(id)) {
                    ActivityMain.onPlayPauseStop(id, 0);
                    ActivityMain.seek2Position(id, 0, false);
                    ViewTrackGroup.instance.updateTrackPositions(0, 0);
                    setScrollPosition(0);
                    playbackTop = markerSize;
                    playbackBottom = getBottom();
               }
               else {
                    ViewTrackGroup.instance.updateTrackPositions(0, 0);
                    setScrollPosition(0);
                    ActivityMain.onPlayPauseStop(id, 0);
                    ActivityMain.seek2Position(id, 0, false);
               }

               // The timer is cancelled only when this row thinks it is playing.
               if (playbackTimer != null && state == PLAYBACK_PLAYING) {
                    playbackTimer.cancel();
                    playbackTimer = null;
               }
               ViewTrackGroup.instance.updateTrackPositions(0, 0);
               setScrollPosition(0);
               updateScroll();
               playbackView.setVisibility(View.GONE);
               recordingPlayback = false;
               state = PLAYBACK_STOPPED;
          }
        catch (Exception error) {
          }
    }

     /**
      * Unloads the file without removing the row. ActivityMain is told this id has no file, both
      * markers drop to 0, and the title goes back to the plain row number.
      */
     public final void clearTrack()
     {
          waveform.clear();
          startMarkerView.setVisibility(View.GONE);
          endMarkerView.setVisibility(View.GONE);
          ActivityMain.openTrack(id, null);
          track = null;
          startMarker = endMarker = 0;
          handler.post(new Runnable() {
               @Override
               public final void run ()
               {
                    titleLabel.setText(ActivityMain.instance.getString(R.string.track_view) + String.valueOf(id + 1));
               }
          });
     }

     /**
      * Looks itself up by id in the group map. If the entry is found, it stops playback and
      * removes both the view and the entry. The group's layout and listeners are then refreshed in
      * either case.
      */
     public final void removeTrack() {
          TrackGroup group = TrackGroup.instance;
          int ownId = id;
          ViewTrack self = group.tracks.get(ownId);
          if (self != null) {
               self.stopPlayback();
               group.trackContainer.removeView(self);
               group.tracks.remove(Integer.valueOf(ownId));
          }
          group.refreshLayout();

          for (Map.Entry < Integer, ViewTrack > entry : group.tracks.entrySet()) {
               View value = entry.getValue();
               if (value != null) {
                    // Each invalidate is guarded separately, so one failing row does not stop the
                    // others from redrawing.
                    try {
                         value.invalidate();
                    }
                  catch (Exception error) {
                    }
               }
          }

          TrackGroup.instance.onTracksChanged();
          ActivityMain.openTrack(this.id, null);
     }

     /**
      * Marks this row as selected first. It then returns without launching anything when storage
      * permission is missing. Otherwise it opens DialogFile by explicit class name, starting at
      * the music directory.
      */
     public final void openFileDialog ()
     {
          notifyGroupSelected();

          if (!ActivityMain.instance.hasStoragePermissions()) return;

          ActivityMain.instance.checkStoragePermissions();
          Intent intent = new Intent();
          intent.setClassName("com.velrimex.dorrato", "com.velrimex.dorrato.DialogFile");
          intent.putExtra("START_PATH", defaultPath);
          activity.startActivity(intent);
    }

    public final void toggleExpanded ()
     {
          shown = !shown;
          if (shown) {
               expandButton.setImageResource(android.R.drawable.arrow_down_float);
          }
        else {
               expandButton.setImageResource(android.R.drawable.arrow_up_float);
          }

          // Moves the volume bar down and back up by one, which fires change callbacks. At 0 the
          // first call stays at 0 because progress is clamped, so the bar ends at 1.
          volumeSeekBar.setProgress(volumeSeekBar.getProgress() - 1);
          volumeSeekBar.setProgress(volumeSeekBar.getProgress() + 1);
          TrackGroup.instance.refreshLayout();
    }


     public final void openLibrary ()
     {
          notifyGroupSelected();

          if (!ActivityMain.instance.hasStoragePermissions()) return;
          ActivityMain.instance.checkStoragePermissions();

          Intent intent = new Intent();
          intent.setClassName("com.velrimex.dorrato",
                              "com.velrimex.dorrato.ActivityLibrary");
          activity.startActivity(intent);
    }

     /**
      * Launches the recorder with request code 3 from a task posted to the main looper. Exceptions
      * are caught and ignored.
      */
     public final void openRecorder ()
     {
          try {
               notifyGroupSelected();

               handler.post(new Runnable() {
                    @Override
                    public final void run ()
                    {
                        Intent intent = new Intent();
                         intent.setClassName("com.velrimex.dorrato",
                                             "com.velrimex.dorrato.ActivitySoundRecorder");

                         activity.startActivityForResult(intent, 3);
                    }
               });
          }
        catch (Exception error) {
          }
    }

     /**
      * Maps a touch to a time. The touch x plus scrollX plus seekOffset is converted to
      * milliseconds and trackOffset is subtracted. For example, 200 + 100 + 0 = 300 px, which is
      * 1.5 s or 1500 ms, and a trackOffset of 250 gives 1250 ms. fromOffset true skips the group
      * selection, which the forwarded call uses.
      */
     public final void seekTo(float relativePosition, boolean fromOffset) {
          touchStartX = relativePosition;
          lastTouchTime = System.currentTimeMillis();

          // Without a loaded file, let the first loaded track handle the seek
          if (track == null) {
               Iterator < Map.Entry < Integer, ViewTrack >> iterator = this.trackGroup.tracks.entrySet().iterator();

               while (iterator.hasNext()) {
                    Map.Entry < Integer, ViewTrack > entry = iterator.next();
                    ViewTrack firstTrack = this.trackGroup.tracks.get(entry.getKey());
                    if (firstTrack.track != null) {
                         firstTrack.seekTo(relativePosition, true);
                         break;
                    }
               }

               return;
          }

          double currentScroll = scrollX + relativePosition + seekOffset;
          double offset = -trackOffset;

          double timeOffset = pixelToSeconds((int)currentScroll);
          timeOffset *= 1000;

          double samplePosition = timeOffset + offset;

          // Only in mode 1 and after at least two selections does the touch move the shared
          // playback position. The group display is updated on the main thread and each other row
          // seeks to the same time.
          if (mode == 1 && selectionCount >= 2) {
               playbackPosition = samplePosition;
               ActivityMain.setPlaybackPos(samplePosition);
               handler.post(new Runnable() {
                    @Override
                    public final void run ()
                    {
                         ViewTrackGroup.instance.updateTrackPositions((int)touchStartX, (int)playbackPosition);
                    }
               });

               for (Iterator < Map.Entry < Integer, ViewTrack >> iterator =
                         trackGroup.tracks.entrySet()
                             .iterator(); iterator.hasNext();) {
                    Map.Entry < Integer, ViewTrack > nextEntry = iterator.next();
                    ViewTrack nextTrack = trackGroup.tracks.get(nextEntry.getKey());
                    if (nextTrack != this) nextTrack.seekOthers((int) samplePosition);
               }

               // Keeps the touch x and scroll as anchors for the playback line and for a following
               // drag.
               playbackStart = (int) touchStartX;
               scrollStartX = scrollX;
          }
        else if (mode == 2) {
               // Mode 2 anchors an offset drag: onDragScroll measures travel from pendingScale and
               // adds it to startOffset.
               startOffset = seekOffset;
               pendingScale = relativePosition;
          }

          if (!fromOffset) notifyGroupSelected();
    }

     /**
      * Marker positions, scroll range and scroll are all in pixels at the current zoom, so each is
      * reread from the waveform after the zoom changes.
      */
     public final void zoomIn ()
     {
          if (track == null) return;
          waveform.decreaseZoom();
          setStartMarker(waveform.getStartPosition());
          endMarker = waveform.getEndPosition();
          this.maxScroll = waveform.getMaxPosition();
          this.scrollX = waveform.getScroll();
    }


     public final void zoomOut ()
     {
          if (track == null) return;
          waveform.increaseZoom();
          setStartMarker(waveform.getStartPosition());
          endMarker = waveform.getEndPosition();
          this.maxScroll = waveform.getMaxPosition();
          this.scrollX = waveform.getScroll();
          this.scrollX = waveform.getScroll();
    }

     /** Brings this track to another track's zoom level, with its markers and scroll. */
     public final void zoomTo (int level)
     {
          if (track == null || waveform.getZoomLevel() == level) return;
          waveform.setZoomLevel(level);
          setStartMarker(waveform.getStartPosition());
          endMarker = waveform.getEndPosition();
          this.maxScroll = waveform.getMaxPosition();
          this.scrollX = waveform.getScroll();
    }

     /**
      * Returns null when no track is loaded.
      */
     public final String getFilePath ()
     {
          return track != null ? track.getPath() : null;
    }

     public final int getWaveformScroll()
     {
          return waveform.pixelOffset;
    }

     /**
      * Starts this row from its start marker when the engine is not playing it, drawing the line
      * from markerSize below the view top to its bottom. Otherwise it pauses and restores the
      * group's saved position, so both of the group's positions match the paused point.
      */
     public final void togglePlayback ()
     {
          if (track == null) return;
          if (!ActivityMain.isTrackPlaying(this.id)) {
               playbackTop = getTop() + markerSize;
               playbackBottom = getBottom();

               startPlayback(startMarker, false);
               recordingPlayback = false;

               ActivityMain.instance.setPlayButtonState(true);
               ActivityMain.onPlayPauseStop(id, 1);
          }
        else {
               this.savedPosition = ViewTrackGroup.instance.position;

               state = PLAYBACK_PAUSED;
               pausePlayback();
               ViewTrackGroup.instance.updateTrackPositions(this.savedPosition, this.savedPosition);
               ActivityMain.instance.setPlayButtonState(false);
          }
    }

     /**
      * Synchronized. Pauses the engine only if it is playing this id. The group's current position
      * becomes playbackStart and is passed to TrackGroup.pauseAt. The playback line stays visible
      * at the paused point.
      */
     public final synchronized void pausePlayback ()
     {
          if (ActivityMain.isTrackPlaying(id)) {
               ActivityMain.onPlayPauseStop(id, 2);
          }
          int currentPosition = ViewTrackGroup.instance.position;
          playbackStart = currentPosition;
          TrackGroup.instance.pauseAt(0, currentPosition);

          state = PLAYBACK_PAUSED;
          ActivityMain.instance.setPlayButtonState(false);

          playbackView.setVisibility(View.VISIBLE);
    }

     /**
      * Applies an offset in milliseconds on the main looper. The offset is stored, sent to the
      * engine, converted to pixels and pushed to the waveform.
      */
     public final void setTrackOffsetAsync (final int offsetMillis)
     {
          handler.post(new Runnable() {
               @Override
               public final void run ()
               {
                    trackOffset = offsetMillis;

                    ActivityMain.setTrackTimeOffset(id, trackOffset);
                    seekOffset = millisToPixels(trackOffset);
                    waveform.setOffset(seekOffset);
                    setSelected(true);
               }
          });
    }

     public final void startPlayback (int startPosition, boolean isRecording)
     {
          // Calling this while already playing acts as a pause.
          if (state == PLAYBACK_PLAYING && ActivityMain.isPlaying() ) {
               pausePlayback();
               return;
          } else {
               Log.w("Playing Track", "isPlaying");
               getEndPosition();
               int playbackStartX = waveform.getOffset();

               // A negative waveform offset overrides the requested start, e.g. an offset of -150
               // starts at 150.
               startPosition = playbackStartX < 0 ? -playbackStartX : startPosition;
               waveform.setPlayPosition(startPosition);
               waveform.setPlayPosition(endMarker);
               // A paused row resumes without resetting scroll or playbackStart. During recording,
               // only the play button changes and the engine is not called.
               if (state == PLAYBACK_PAUSED) {
                    if (!isRecording)
                         ActivityMain.onPlayPauseStop(id, 1);
                    else
                         ActivityMain.instance.setPlayButtonState(true);

                    state = PLAYBACK_PLAYING;
                    return;
               }

               if (!isRecording)
                    ActivityMain.onPlayPauseStop(id, 1);
               else
                    ActivityMain.instance.setPlayButtonState(true);

               state = PLAYBACK_PLAYING;
               double startMillis = 0;

               // A fresh start puts playbackStart at the pixel for 0 s and scrolls this row and
               // the group back to the beginning.
               playbackStart = track != null ? waveform.secondsToPixels(startMillis / 1000) : 0;
               recordingPlayback = isRecording;

               setScrollPosition(0);
               this.scrollX = 0;
               updateScroll();
               playbackTimer = new Timer();
          }
     }

    /**
     * Start loading a new track
     *
     * @param path   File path to the track
     * @param offset Time offset
     * @param defer  Load on the calling thread without showing the progress dialog
     */
    public final void loadTrack(final String path, final int offset, boolean defer) {
        // The row is marked stopped and track is cleared before anything else. Until a decode
        // finishes, the row behaves as empty.
        state = PLAYBACK_STOPPED;
        this.filePath = path;
        track = null;

        // Creates new main-looper handlers on every load. loadHandler is needed by openFile.
        handler = new Handler(Looper.getMainLooper());
        loadHandler = new Handler(Looper.getMainLooper());
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);
        // The paddings scale with density, e.g. density 3 gives 138 and 144 px.
        density = metrics.density;
        leftPadding = (int) (46 * density);
        rightPadding = (int) (density * 48);
        this.waveform.setListener(this);
        maxScroll = 0;
        int trackindex = -1;
        // Set to -1 so the delayed textUpdater rewrites both fields. The layout values start at 0.
        prevStartText = -1;
        prevEndText = -1;
        startMarkerLayout = 0;
        endMarkerLayout = 0;

        if (track != null && !this.waveform.hasTrack()) {
            this.waveform.setTrack(track);
            this.waveform.setDensity(density);
            maxScroll = this.waveform.getMaxPosition();
        }

        startMarkerView.setListener(this);
        startMarkerView.setVisibility(View.INVISIBLE);
        startMarkerView.setFocusable(true);
        startMarkerView.setFocusableInTouchMode(true);
        startMarkerVisible = true;

        endMarkerView.setListener(this);
        endMarkerView.setVisibility(View.INVISIBLE);
        endMarkerView.setFocusable(true);
        endMarkerView.setFocusableInTouchMode(true);
        endMarkerVisible = true;
        startMarkerView.setWaveform(waveform);
        endMarkerView.setWaveform(waveform);

        this.waveform.setPixelOffset(0);
        handler.postDelayed(this.textUpdater, 100);
        String currentPath = this.filePath;
        // The extension keeps its dot: "/m/a.wav" gives ".wav". With no dot, lastIndexOf returns
        // -1, substring throws, and the extension becomes an empty string.
        int dotIndex = currentPath.lastIndexOf('.');
        int length = currentPath.length();

        try {
            this.extension = currentPath.substring(dotIndex, length);
        } catch (Exception e) {
            this.extension = "";
        }

        this.path = this.filePath;
        this.file = new File(this.filePath);
        this.trackOffset = offset;
        this.scrollX = 0;
        ViewWaveform waveform = this.waveform;
        waveform.setOffset(offset);
        waveform = this.waveform;
        waveform.setPixelOffset(0);
        double offsetMillis = offset;
        ActivityMain.setTrackTimeOffset(this.id, offsetMillis);
        // Every load puts both this row and the group back in mode 1.
        this.mode = 1;
        TrackGroup.instance.setMode(1);

        try {
            this.activity = ActivityMain.instance;
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            this.lastProgressUpdate = System.currentTimeMillis();
            this.loading = true;
            loadingDialog = new ProgressDialog(activity);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Finds this id's position in the group map's iteration order so the dialog title
            // shows a 1-based number. For example, ids {0, 2, 5} with id 5 give index 2 and the
            // title "3". An id not found gives 0.
            Iterator < Map.Entry < Integer, ViewTrack >> iter = TrackGroup.instance.tracks.entrySet().iterator();
            int position = 0;
            while (iter.hasNext()) {
                if (id == iter.next().getKey().intValue()) {
                    trackindex = position;
                    break;
                }
                position++;
            }

            String s = String.format(context.getString(R.string.loading), Integer.valueOf(trackindex + 1));
            loadingDialog.setTitle(s);
            // The dialog cannot be dismissed by the user. The cancel listener is still attached
            // for cancel calls from code.
            loadingDialog.setCancelable(false);
            loadingDialog.setOnCancelListener(new TrackCancelListener(this));

            mainHandler.post(new WavIndeterminateRunnable(this));

            if (!defer) {
                // The progress dialog is shown only for non-deferred loads, and it is posted so it
                // opens on the main thread.
                uiHandler.post(new ShowDialogRunnable(this, s));
            }
        } catch (Exception error) {
        }

        // defer decodes right away on this thread; otherwise TrackLoadThread does the decode.
        if (defer) {
            openFile(offset);
        } else {
            new TrackLoadThread(this, offset).start();
        }

        // After a deferred load openFile has already run, so track is set if decoding succeeded.
        // On the threaded path, it is set only if the load thread has already finished decoding.
        if (track != null) {
            titleLabel.setText(ActivityMain.instance.getString(R.string.track_view) + String.valueOf(id + 1) + ": " + track.getName());
        }

        ActivityMain.setTrackTimeOffset(this.id, offsetMillis);
    }

    public final void moveSelection () {
        ActivityMain.instance.startTrackMove(this.id);
    }

    /**
     * Pulls the dragged marker back by markerPos. When both markers coincide, an end-marker drag
     * moves the start marker and the end marker follows it.
     */
    public final void onMarkerDragStart (ViewMarker marker, int markerPos)
     {
          if (marker == startMarkerView) {
               setStartMarker(startMarker - markerPos);
          }
          if (marker == endMarkerView) {
               if (endMarker == startMarker) {
                    setStartMarker(startMarker - markerPos);
                    endMarker = startMarker;
               }
             else endMarker -= markerPos;
          }
    }

     /**
      * Adds markerEnd to the dragged marker and keeps both markers at or below maxScroll.
      */
     public final void onMarkerDragEnd(ViewMarker marker, int markerEnd)
     {
          if (marker == startMarkerView) {
               startMarker += markerEnd;
               if (startMarker > maxScroll) setStartMarker(maxScroll);
               if (endMarker > maxScroll) endMarker = maxScroll;
          }

          if (marker == endMarkerView) {
               endMarker += markerEnd;
               if (endMarker > maxScroll) endMarker = maxScroll;
          }
    }

     /**
      * Moves a marker by the finger's travel since onTouchDown. The start marker is held between 0
      * and endMarker. The end marker is held between startMarker and visibleSamples plus
      * seekOffsetPixels, with the 0 floor applied last. For example, an anchor of 400 moved by 150
      * against a limit of 500 stops at 500.
      */
     public final void onMarkerMove(ViewMarker marker, float position) {
          float diff = position - this.touchStartX;
          ViewWaveform wf = this.waveform;
          int pos = wf.visibleSamples + wf.seekOffsetPixels;
          if(marker == this.startMarkerView) {
               this.startMarker = (int)((float)this.markerStartX + diff);
               if(this.startMarker > this.endMarker) {
                    this.startMarker = this.endMarker;
               }

               if(this.startMarker < 0) {
                    this.startMarker = 0;
               }

               this.setStartMarker(this.startMarker);
          } else {
               this.endMarker = (int)((float)this.markerEndStartX + diff);
               if(this.endMarker < this.startMarker) {
                    this.endMarker = this.startMarker;
               }

               if(this.endMarker > pos) {
                    this.endMarker = pos;
               }

               if(this.endMarker < 0) {
                    this.endMarker = 0;
               }

               int end = this.endMarker;
               this.endMarker = end;
               wf.setEndPosition(end);
               ActivityMain.instance.setEndPos(end);
          }
    }

     /**
      * Captures the anchors that onMarkerMove measures from.
      */
     public final void onTouchDown(float position) {
          this.touchStartX = position;
          this.markerStartX = this.startMarker;
          this.markerEndStartX = this.endMarker;
    }

     final double pixelToSeconds (int pixel)
     {
          return waveform.pixelsToSeconds(pixel);
    }

     final int secondsToSample (double time)
     {
          return waveform.secondsToSample(time);
    }


     /**
      * Publishes scrollX as the group scroll and pushes it into every other row. It then sets the
      * group seek bar to scroll * 100 / the largest end position among the rows, e.g. 450 * 100 /
      * 1800 = 25. When every end position is 0 the bar is left alone, which avoids a division by
      * zero.
      */
     public final void updateScroll ()
     {
          Iterator < Map.Entry < Integer, ViewTrack >> iterator;
          int ownId = id;
          TrackGroup trackGroup = TrackGroup.instance;
          int endIndex = scrollX;
          trackGroup.scrollPosition = endIndex;

          int maxStopPosition = 0;
          iterator = trackGroup.tracks.entrySet()
                                 .iterator();

          while (iterator.hasNext()) {
               Map.Entry < Integer, ViewTrack > entry = iterator.next();
               int trackId = entry.getKey();
               ViewTrack track = entry.getValue();
               if (trackId != ownId) track.setScrollPosition(endIndex);
          }

          iterator = trackGroup.tracks.entrySet()
                                 .iterator();
          while (iterator.hasNext()) {
               Map.Entry < Integer, ViewTrack > entry = iterator.next();
               ViewTrack r = entry.getValue();
             int stopPosition = r.getEndPosition();
               if (stopPosition > maxStopPosition) maxStopPosition = stopPosition;
          }

          if (maxStopPosition != 0) {
               int endStopPosition = endIndex * 100 / maxStopPosition;
               ViewTrackGroup group = ViewTrackGroup.instance;
               if (group.seekBar.getProgress() != endStopPosition) {
                    group.seekBar.setProgress(endStopPosition);
               }
          }

        waveform.setPixelOffset(scrollX);
     }

     /**
      * Keeps the field, the waveform and the activity display in step, so marker changes should go
      * through here.
      */
     public final void setStartMarker(int startMarker)
     {
          this.startMarker = startMarker;
          this.waveform.setStartPosition(startMarker);
          ActivityMain.instance.setStartPos(startMarker);
     }

     public final void setVolume(float volume, boolean updateProgressBar)
     {
          this.volume = volume;
          this.volumeLabel.setText(this.context.getString(R.string.volume) + Float.toString(volume));
          // The bar maps volume * 50, so 1.0 shows 50 and 2.0 shows 100, the bar's maximum.
          if (updateProgressBar) this.volumeSeekBar.setProgress((int) (volume * 50));

        if (track != null) {
               track.setVolume(this.volume);
          }
          // The engine gain follows the mute/solo rule: a muted or not soloed track stays silent.
          applyGains();
    }

     public final int getVolumeLevel()
     {
     return (int) (volume * 50);
    }

     public final int getSampleCount() {
          return this.waveform.getSampleCount();
     }

     public final AudioSource getPendingTrack() {
        return pendingTrack;
     }

     public final AudioSource getTrack()
     {
        return track;
    }

     /**
      * Refreshes startMarker from the waveform before returning it.
      */
     public final int getStartMarker() {
        startMarker = waveform.getStartPosition();
        return startMarker;
     }

     public final void eraseSelection(){
          ActivityMain.instance.startTrackErase(id);
     }

     public final int getTrackOffset() {
          return trackOffset;
     }

     public final int getSeekOffset() {
     return seekOffset;
     }

     public final int getTrackId() {
          return id;
     }

     public final boolean isPlaying()
     {
          return ActivityMain.isTrackPlaying(id);
    }

     /**
      * Turns a pixel position into seconds with two decimals, keeping the sign apart. For example,
      * 2.347 s gives "2.35", 1.04 gives "1.04" and -0.5 gives "-0.50". 1.996 s rounds to 100
      * centiseconds and carries to "2.00". While the waveform is not ready it returns an empty
      * string.
      */
     public final String formatTime (int sample)
     {
          String signString = "";
          if (waveform != null && waveform.isReady()) {
               double time = waveform.pixelsToSeconds(sample);
               if (time < 0) {
                    signString = "-";
                    time = -time;
          }


               double timeInSeconds = time;
               int timeInSecondsSigned = (int)timeInSeconds;
               int centiseconds = (int)((timeInSeconds - timeInSecondsSigned)*100 + 0.5);

               if(centiseconds >= 100) {
                    timeInSecondsSigned++;
                    centiseconds -= 100;

                    // After a carry, centiseconds is 0, so this multiply keeps it 0.
                    if(centiseconds < 10) {
                         centiseconds *= 10;
                    }
               }

               return centiseconds < 10 ? signString + timeInSecondsSigned + ".0" + centiseconds : signString + timeInSecondsSigned + "." + centiseconds;
          } else {
               return signString;
          }
    }

     /**
      * Overrides the View check and reports only the expanded flag.
      */
     @Override
     public final boolean isShown() {
     return shown;
     }

     @Override
     public final void setId(int id) {
          this.id = id;
        this.titleLabel.setText(ActivityMain.instance.getString(R.string.track_view) + String.valueOf(this.id + 1));
    }

     public final void cutSelection() {
          ActivityMain.instance.startTrackCut(this.id);
    }

     /**
      * Each selection increments selectionCount and a deselection resets it to 0, which gates the
      * shared seek in seekTo.
      */
     @Override
     public final void setSelected(boolean selected) {
     super.setSelected(selected);
     if(!selected) {
          selectionIcon.setVisibility(View.INVISIBLE);
          this.volumeLabel.setTextColor(Color.WHITE);
     this.selectionCount = 0;
     } else {
          selectionIcon.setVisibility(View.VISIBLE);
          this.volumeLabel.setTextColor(Color.WHITE);
     ++this.selectionCount;
     }

     this.titleLabel.setTextColor(Color.WHITE);
     this.invalidate();
    }


     /**
      * Seeks the engine to the shared position plus this waveform's time offset, then cancels and
      * drops any playback timer.
      */
     public final void seekOthers(int samplePosition) {
          int sampleOffset = waveform.getTimeOffset() + samplePosition;
                    ActivityMain.seek2Position(id, sampleOffset, false);

          if(sampleOffset < 0 || (double)sampleOffset > ActivityMain.getDuration(id)) {
               if (playbackTimer != null) {
                    try {
                         playbackTimer.cancel();
                         playbackTimer = null;
               }
             catch (Exception error) {
                    }
            }
          } else {
               try {
                    if(playbackTimer != null) {
                         playbackTimer.cancel();
                         playbackTimer = null;
                    }
               }
              catch (Exception error) {
               }
          }

    }

     /**
      * Converts an offset in milliseconds to pixels. The branch is picked by the sign of the
      * current seekOffset, and the negative branch converts the negated offset and negates the
      * result. The picker shows the negated offset and is rewritten only when it differs; a zero
      * offset is written as "0".
      */
     public final void setTrackOffset(int playbackOffset)
     {
          trackOffset = playbackOffset;
          if (seekOffset < 0)
               seekOffset = -millisToPixels(-playbackOffset);
        else
               seekOffset = millisToPixels(playbackOffset);

          waveform.setOffset(seekOffset);
          ActivityMain.setTrackTimeOffset(id, trackOffset);

          if (numberPicker.pressState != -trackOffset) {
               numberPicker.pressState = -trackOffset;
               numberPicker.pending = false;
               numberPicker.valueEditor.setTextDeferred(String.valueOf(numberPicker.pressState));
          }
          if (trackOffset == 0) numberPicker.valueEditor.setTextDeferred("0");
    }

     public final int getPlaybackSample() {
     return this.waveform.getPlaybackSample();
    }

     public final void resetState() {
          this.state = PLAYBACK_STOPPED;
    }

     /**
      * Read only by onLayout, and only when the bounds change, so a new height takes effect at the
      * next layout with changed set.
      */
     public final void setTrackHeight (int h)
     {
          this.waveformHeight = h;
    }

    /**
     * Records the touch point and selects this row. Returning false lets the children still
     * receive the event.
     */
    @Override
    public final boolean onInterceptTouchEvent (MotionEvent event)
    {
          touchX = event.getX();
          touchY = event.getY();
          notifyGroupSelected();
          return false;
    }

    @Override
     protected final void onLayout (boolean changed, int left, int top, int right, int bottom)
     {
          // Nothing is laid out unless the bounds changed.
          if (!changed) return;

          this.waveformY = waveformHeight;
          int viewWidth = right - left;
          this.viewWidth = viewWidth;
          trackWidth = viewWidth;

          ViewWaveform vw = this.waveform;
          int markerPx = (int)(density * 35);
          // Overwrites the static markerSize shared by all rows, e.g. 70 px at density 2.
          markerSize = markerPx;

          int alt = 5;
          if (shown) {
               vw.layout(0, headerHeight, viewWidth, waveformY);
               if (bottom - top < 0) {
                    volumeSeekBar.layout(viewWidth - markerSize * 2, alt,
                                         viewWidth, markerSize * 2 / 3);
               }
             else {
                    volumeSeekBar.layout(viewWidth - markerSize * 4, alt,
                                         viewWidth - markerSize * 2, markerSize * 2 / 3);
               }

               volumeLabel.setGravity(Gravity.CENTER);
               volumeLabel.layout(viewWidth - markerSize * 4, markerSize * 4 / 7,
                                              viewWidth - markerSize * 2, headerHeight);

               if (vw.hasTrack() && this.track != null) {
                    startMarkerView.setVisibility(View.VISIBLE);
                    endMarkerView.setVisibility(View.VISIBLE);
               }
          }
        else {
               startMarkerView.setVisibility(View.INVISIBLE);
               endMarkerView.setVisibility(View.INVISIBLE);
          }

          // Buttons are laid out from the right edge in markerSize squares. With a width of 1080
          // and a size of 70, close spans 1010 to 1080 and expand spans 940 to 1010, and the
          // volume bar sits at 800 to 940 when expanded.
          closeButton.layout(viewWidth - markerSize, 0, viewWidth, markerSize);
          expandButton.layout(viewWidth - 2 * markerSize, 0,
                              viewWidth - markerSize, markerSize);
          clearButton.layout(9, 0, markerPx, markerSize);
          titleLabel.layout(0, waveformY - markerSize / 2, viewWidth - markerSize / 2, waveformY);
          // The field named width receives the waveform band's height below the header.
          // forceRedraw makes the next draw start from scratch.
          waveform.width = waveformY - headerHeight;
          waveform.forceRedraw = true;
          waveform.invalidate();
          waveform.lineCount = viewWidth;
          divider.layout(left, waveformY - 1, right, waveformY);
          background.layout(0, 0, trackWidth, headerHeight);

          // The offset picker fills the header to the right of the clear button and is five header
          // heights wide.
          numberPicker.layout(markerPx, 0, markerPx + 5 * headerHeight, headerHeight);

          playbackView.layout(playbackX, playbackTop, playbackX + 2, playbackBottom);
    }

    public final void setWaveformPosition(int position)
    {
        if (waveform == null)
        {
            return;
        }

        waveform.setPlaybackSample(position);
    }

    /**
     * Clears the waveform and filePath but leaves track set.
     */
    public final void releaseTrack()
    {
        waveform.clear();
        filePath = null;
    }

    public final void notifyGroupSelected()
    {
          TrackGroup.instance.selectTrack(id);
    }

     /**
      * Per-row flags read by applyGains for every row in the group.
      */
     private boolean muted;
     private boolean soloed;

     /**
      * Mute and solo have no engine call of their own: each track's gain is set to its volume or
      * to 0. While any track is soloed, only soloed tracks that are not muted are heard.
      */
     public final void toggleMute()
     {
          muted = !muted;
          applyGains();
     }

     public final void toggleSolo()
     {
          soloed = !soloed;
          applyGains();
     }

     /**
      * Static, and always recomputes gains for every row in the group. The first pass checks
      * whether any row is soloed. The second sends either 0 or the row's volume to both engine
      * channels. For example, with A soloed, B not soloed and C soloed but muted, only A is heard.
      */
     private static void applyGains()
     {
          boolean anySolo = false;
          for (ViewTrack t : TrackGroup.instance.tracks.values()) anySolo |= t.soloed;
          for (ViewTrack t : TrackGroup.instance.tracks.values()) {
               double level = (t.muted || (anySolo && !t.soloed)) ? 0 : t.volume;
               ActivityMain.setVolume(t.id, level, level);
          }
     }

     /**
      * Stops the load: openFile then skips finishLoad, and onProgress returns false to the
      * decoder.
      */
     public final void onDialogCancel()
     {
          loading = false;
     }

     /**
      * Opens the system picker for an audio file; ActivityMain.onActivityResult imports it
      * (request code 1).
      */
     public final void showFileChooser()
     {
          notifyGroupSelected();
          Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
          intent.setType("audio/*");
          activity.startActivityForResult(intent, 1);
     }
}
