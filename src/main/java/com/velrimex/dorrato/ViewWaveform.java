/*
 * Draws an audio track's waveform as one-pixel vertical bars, with a time grid, m:ss labels and
 * two dashed selection cursors. setTrack turns the AudioSource's frame gains into a smoothed,
 * normalised envelope and resamples it into seven zoom levels. onDraw picks the current level,
 * scales it to bar heights and shifts it by the seek and scroll pixel offsets. The pixel,
 * millisecond and second converters all use the current level's zoomScales entry, so selection and
 * offset pixels are recomputed from stored times whenever the zoom changes. Touches go to the
 * scale and fling detectors first, and the rest are forwarded to the listener.
 */
package com.velrimex.dorrato;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import audio.AudioSource;

import java.util.ArrayList;
import java.util.Objects;

public class ViewWaveform extends View {
  private AudioSource audioData;
  private int sampleRate;
  private int frameSize;
  /**
   * Signed sample count of each zoom level, sampleSpacing times the level's factor.
   */
  private int[] levelSizes;
  private double[][] levelSamples;
  /**
   * Level samples per source frame for each level; every pixel/time converter multiplies or
   * divides by the current entry.
   */
  private double[] zoomScales;
  private int levelCount;
  /**
   * Cached bar half-heights for the current level; setting it to null makes the next onDraw
   * rebuild it.
   */
  private int[] barHeights;
  /**
   * Index into the level arrays, kept within 0..levelCount-1 by the zoom methods; a higher index
   * has fewer samples.
   */
  private int zoomLevel = 3;
  /**
   * Signed seek offset from setOffset: negative values go to setTrimStart, positive ones to
   * setDelayStart.
   */
  private int scrollOffset = 0;
  private int selectionStart = 0;
  private int selectionEnd = 0;
  /**
   * Holds the start cursor in milliseconds, so zoom changes can turn it back into selectionStart
   * pixels at the new scale.
   */
  private int selectionStartPixel = 0;
  private int selectionEndPixel = 0;
  /**
   * Milliseconds of the last negative seek, returned by getTimeOffset.
   */
  private int seekPixelMs = 0;
  private double seekSeconds;
  private double maxOffsetSeconds;
  int sampleCount;
  double[] envelope;
  private float textScale;
  /**
   * A tenth of the track duration in milliseconds; every level size is this times a factor.
   */
  int sampleSpacing;
  /**
   * Number of one-pixel columns onDraw fills; columns past drawCount are dimmed.
   */
  int lineCount;
  private Paint gridPaint;
  private Paint activePaint;
  private Paint inactivePaint;
  private Paint dimPaint;
  private Paint cursorPaint;
  private Paint textPaint;
  private boolean ready;
  private GestureDetector gestureDetector;
  private ScaleGestureDetector scaleDetector;
  /**
   * Negated scrollOffset from the last setOffset call.
   */
  private int lastOffset;
  int visibleSamples = 0;
  int drawCount = 0;
  /**
   * Used by onDraw both for the bar amplitude (half of it) and as the bottom y of every column.
   */
  int width = 0;
  /**
   * Seek position in pixels at the current zoom; onDraw reads bars starting at this index plus
   * pixelOffset.
   */
  int seekOffsetPixels = 0;
  int zoomOffsetPixels = 0;
  /**
   * Scroll within the level in pixels, clamped to zero or more by setPixelOffset.
   */
  int pixelOffset = 0;
  private double pixelStep = 0.0D;
  float density;
  Context context;
  WaveformListener listener;
  /**
   * While true, onDraw rebuilds barHeights on every frame instead of only after a reset.
   */
  boolean forceRedraw = false;

  public ViewWaveform(Context context) {
    super(context);

    this.context = context;
    setFocusable(false);
    this.gridPaint = new Paint();
    this.gridPaint.setAntiAlias(false);
    this.gridPaint.setColor(ContextCompat.getColor(this.context, R.color.colorWaveformGrid));
    this.activePaint = new Paint();
    this.activePaint.setAntiAlias(false);
    this.activePaint.setColor(ContextCompat.getColor(this.context, R.color.colorWaveformActive));
    this.inactivePaint = new Paint();
    this.inactivePaint.setAntiAlias(false);
    this.inactivePaint.setColor(ContextCompat.getColor(this.context, R.color.colorWaveformInactive));
    this.dimPaint = new Paint();
    this.dimPaint.setAntiAlias(false);
    this.dimPaint.setColor(ContextCompat.getColor(this.context, R.color.colorWaveformDim));
    this.cursorPaint = new Paint();
    this.cursorPaint.setAntiAlias(true);
    this.cursorPaint.setStrokeWidth(1.5F);
    this.cursorPaint.setPathEffect(
        new DashPathEffect(new float[] {3.0F, 2.0F}, 0.0F));
    this.cursorPaint.setColor(ContextCompat.getColor(this.context, R.color.colorWaveformCursor));
    this.textPaint = new Paint();
    this.textPaint.setTextSize(12.0F);
    this.textPaint.setAntiAlias(true);
    this.textPaint.setColor(ContextCompat.getColor(this.context, R.color.colorText));
    this.textPaint.setShadowLayer(2.0F, 1.0F, 1.0F, ContextCompat.getColor(this.context, R.color.colorShadow));
    // Both detectors see each touch in onTouchEvent before the listener does.
    this.gestureDetector =
        new GestureDetector(context, new WaveformFlingListener(this));
    this.scaleDetector = new ScaleGestureDetector(context, new WaveformScaleListener(this));
    // The same state clear() sets, so until setTrack succeeds onDraw paints only dimmed columns.
    this.audioData = null;
    this.levelSizes = null;
    this.levelSamples = null;
    this.barHeights = null;
    this.scrollOffset = 0;
    this.selectionStart = 0;
    this.selectionEnd = 0;
    this.textScale = 1.0F;
    this.ready = false;
  }

  public final void setTrack(AudioSource audioSource) {
    // A null source leaves the previous track and its levels in place.
    if (audioSource == null) return;

    // convert the source's frame gains into a displayable waveform buffer
    this.audioData = audioSource;
    this.sampleRate = audioSource.getSampleRate();
    this.frameSize = this.audioData.getFrameSize();
    this.sampleCount = this.audioData.getFrameCount();

    try {
      // total duration in milliseconds
      int durationMs = (int) ((this.sampleCount - 0.5D) * this.frameSize / this.sampleRate * 1000.0D);
      this.sampleSpacing = (durationMs / 10);

      // smooth the raw frame gains with their neighbours
      ArrayList<Integer> gains = this.audioData.getFrameGains();
      double[] smoothed = new double[this.sampleCount];

      // One or two frames are copied as they are; with more, each end averages two gains and each
      // inner frame averages three, e.g. gains 3, 6, 9 become 4.5, 6, 7.5. With zero frames the
      // array stays empty.
      if (this.sampleCount == 1) {
        smoothed[0] = (gains.get(0).intValue());
      } else if (this.sampleCount == 2) {
        smoothed[0] = (gains.get(0).intValue());
        smoothed[1] = (gains.get(1).intValue());
      } else if (this.sampleCount > 2) {
        double average = (gains.get(0).intValue() / 2.0D + gains.get(1).intValue() / 2.0D);
        smoothed[0] = (average);
        for (int j = 1; ; j++) {
          if (j >= this.sampleCount - 1) {
            average = (gains.get(this.sampleCount - 2).intValue() / 2.0D + gains.get(this.sampleCount - 1).intValue() / 2.0D);
            smoothed[(this.sampleCount - 1)] = (average);
            break;
          }
          average = (gains.get(j - 1).intValue() / 3.0D + gains.get(j).intValue() / 3.0D + gains.get(j + 1).intValue() / 3.0D);
          smoothed[j] = (average);
        }
      }

      // determine maximal sound level
      double maxValue = 1.0D;
      for (int k = 0; k < this.sampleCount; k++)
        if (smoothed[k] > maxValue)
          maxValue = smoothed[k];
      double scale = 1.0D;
      if (maxValue > 255.0D)
        scale = 255.0D / maxValue;

      // histogram of the scaled levels
      int[] sampleCounts = new int[256];
      double maxBucket = 0.0D;
      for (int l = 0; l < this.sampleCount; l++) {
        int sampleIndex = (int) (smoothed[l] * scale);
        if (sampleIndex < 0) sampleIndex = 0;
        if (sampleIndex > 255) sampleIndex = 255;
        if (sampleIndex > maxBucket) maxBucket = sampleIndex;
        sampleCounts[sampleIndex] += 1;
      }

      // the lowest level below which 5% of the frames lie is treated as silence
      double offset = 0.0D;
      for (int index = 0; offset < 255.0D; offset++)
        if (index >= this.sampleCount / 20)
          break;
        else
          index += sampleCounts[(int) offset];
      for (int count = 0; maxBucket > 2.0D; maxBucket--)
        if (count >= this.sampleCount / 100)
          break;
        else
          count += sampleCounts[(int) maxBucket];

      // scale sample values to envelope buffer
      this.envelope = new double[this.sampleCount];
      // Each level has the silence offset removed, is divided by 100, clamped to 0..1 and squared,
      // e.g. 52 with offset 2 gives 0.5, then 0.25; levels at offset + 100 or above saturate to 1.
      for (int i = 0; i < this.sampleCount; i++) {
        double curve = (smoothed[i] * scale - offset) / 100.0D;
        if (curve < 0.0D) curve = 0.0D;
        if (curve > 1.0D) curve = 1.0D;
        this.envelope[i] = (curve * curve);
      }

      // calculate levels
      this.levelCount = 7;
      this.levelSizes = new int[7];
      this.zoomScales = new double[7];
      this.levelSamples = new double[7][];

      buildLevel(0, 4.0D);
      buildLevel(1, 2.0D);
      double baseScale = 0.5D;
      for (int i = 2; i < this.levelCount; i++) {
        buildLevel(i, baseScale);
        baseScale /= 2;
      }

      // ready is set only when every step succeeds; on an exception the message appears in a long
      // toast, although audioData and the frame counts are already replaced.
      this.ready = true;
    } catch (Exception e) {
      Toast.makeText(this.context, e.getMessage(), Toast.LENGTH_LONG).show();
    }
    // Cleared on success and failure alike, so the next onDraw rebuilds bar heights from whatever
    // levels now exist.
    this.barHeights = null;
  }

  // resamples the envelope to the given zoom factor by linear interpolation
  private void buildLevel(int level, double factor) {
    // levelSizes keeps the signed product; only the array length below is made non-negative.
    this.levelSizes[level] = ((int) (this.sampleSpacing * factor));
    double step = (double) this.sampleCount / this.levelSizes[level];
    int size = this.levelSizes[level];
    if (size < 0) size = -size;
    // Example: 1000 frames resampled to 10440 give step 0.0958 and a zoom scale of 10.44 level
    // samples per frame.
    this.zoomScales[level] = (1.0D / step);
    this.levelSamples[level] = new double[size];

    // Index 0 is never written and stays 0.0, so the first bar of every level is flat.
    for (int n = 1; ; n++) {
      if (n >= size)
        return;
      double position = n * step;
      int lower = (int) Math.floor(position);
      int upper = (int) Math.ceil(position);
      // Stops once a position passes the last frame; any later entries stay 0.0.
      if (upper > this.sampleCount - 1)
        return;
      if (lower > this.sampleCount - 1)
        return;
      double lowerPosition = lower;
      // A whole position takes its frame as it is.
      this.levelSamples[level][n] = (upper == lower ? this.envelope[lower] : this.envelope[lower] + (position - lowerPosition) * (this.envelope[upper] - this.envelope[lower]) / (upper - lower));
    }
  }

  /**
   * Stores the pixel and its millisecond value at the current zoom so zoom changes can rebuild the
   * pixel.
   */
  public final void setStartPosition(int start) {
    this.selectionStart = start;
    this.selectionStartPixel = pixelsToMs(start);
  }

  public final void setEndPosition(int end) {
    this.selectionEnd = end;
    this.selectionEndPixel = pixelsToMs(end);
  }

  /**
   * Unlike setOffset, this only stores the offset and does not pass anything to the audio source.
   */
  public final void setSelection(int start, int end, int offset) {
    this.selectionStart = start;
    this.selectionEnd = end;
    this.scrollOffset = offset;
    this.selectionStartPixel = pixelsToMs(start);
    this.selectionEndPixel = pixelsToMs(this.selectionEnd);
  }

  // set seek position
  public final void setOffset(int offset) {
    if (audioData == null) return;

    scrollOffset = offset;
    // rangeStart is the seek in whole milliseconds, made positive below; rangeEnd is the
    // millisecond at the right edge of the visible bars plus the offset.
    seekSeconds = pixelsToSeconds(offset);
    int rangeStart = (int) (seekSeconds * 1000D);
    int rangeEnd = pixelsToMs(visibleSamples + scrollOffset);

    rangeStart = Math.abs(rangeStart);
    lastOffset = -scrollOffset;

    // A negative offset passes its milliseconds to setTrimStart and records them, negative, in
    // seekPixelMs; a positive one passes them to setDelayStart; zero passes 0 to both and resets
    // the seek state.
    if (scrollOffset < 0) {
      audioData.setTrimStart(rangeStart, rangeEnd);
      audioData.setDelayStart(0, rangeEnd);
      seekPixelMs = (int) (seekSeconds * 1000);
    } else if (scrollOffset > 0) {
      audioData.setTrimStart(0, rangeEnd);
      audioData.setDelayStart(rangeStart, rangeEnd);
      seekOffsetPixels = 0;
    } else if (scrollOffset == 0) {
      audioData.setTrimStart(0, rangeEnd);
      audioData.setDelayStart(0, rangeEnd);
      seekOffsetPixels = 0;
      seekSeconds = 0;
      seekPixelMs = 0;
    }

    // Round-trips the seek through seconds at the current zoom, so the pixel value stays close to
    // the offset given; its sign shifts onDraw's bar index.
    if (seekSeconds == 0) seekOffsetPixels = 0;
    else seekOffsetPixels = secondsToPixels(seekSeconds);
  }

  public final void setPixelOffset(int offsetPixels) {
    if (audioData == null) return;

    pixelOffset = offsetPixels;
    // Negative scrolls clamp to 0; the time is kept in maxOffsetSeconds so the pixel value can be
    // recomputed at another zoom.
    if (pixelOffset < 0) pixelOffset = 0;

    maxOffsetSeconds = pixelsToSeconds(pixelOffset);
    if (maxOffsetSeconds == 0) zoomOffsetPixels = 0;
    else zoomOffsetPixels = secondsToPixels(maxOffsetSeconds);
  }

  /**
   * Moves one level at a time so each step remaps the selection and informs TrackGroup; targets
   * outside 0..levelCount-1 stop at the nearest end.
   */
  public final void setZoomLevel(int level) {
    if (audioData == null) return;

    while (this.zoomLevel > level && this.zoomLevel > 0) decreaseZoom();
    while (this.zoomLevel < level && this.zoomLevel < this.levelCount - 1) increaseZoom();
  }

  public final void setTextScale(float scale) {
    this.barHeights = null;
    this.textScale = scale;
    // Label text is 12 * scale, and onDraw puts its baseline at 20 * scale.
    this.textPaint.setTextSize((int) (scale * 12.0F));
    invalidate();
  }

  /**
   * zoomLevel, zoomScales and the pixel offsets are kept, so the converters keep the previous
   * scales until the next setTrack.
   */
  public final void clear() {
    this.audioData = null;
    this.levelSizes = null;
    this.levelSamples = null;
    this.barHeights = null;
    this.scrollOffset = 0;
    this.selectionStart = 0;
    this.selectionEnd = 0;
    this.textScale = 1.0F;
    this.ready = false;
    invalidate();
  }

  public final int getStartPosition() { return this.selectionStart; }

  public final int getEndPosition() { return this.selectionEnd; }

  public final void decreaseZoom() {
    if (this.zoomLevel > 0) {
      // The level changes before any conversion, so the offsets and the selection pixels below use
      // the new scale; the scroll is reset to 0.
      this.zoomLevel -= 1;
      this.barHeights = null;
      if (seekSeconds == 0) {
        seekOffsetPixels = 0;
        zoomOffsetPixels = 0;
      } else {
        seekOffsetPixels = secondsToPixels(seekSeconds);
        zoomOffsetPixels = secondsToPixels(maxOffsetSeconds);
      }
      setPixelOffset(0);
      TrackGroup.instance.setZoomLevel(this.zoomLevel);
      invalidate();
      // Rebuilt from the stored milliseconds, e.g. 1000 ms is 400 pixels at scale 10.44 and 200 at
      // 5.22.
      this.selectionStart = msToPixels(this.selectionStartPixel);
      this.selectionEnd = msToPixels(this.selectionEndPixel);
    }
  }

  public final void increaseZoom() {
    if (this.zoomLevel < this.levelCount - 1) {
      this.zoomLevel += 1;
      this.barHeights = null;
      if (seekSeconds == 0) {
        seekOffsetPixels = 0;
        zoomOffsetPixels = 0;
      } else {
        seekOffsetPixels = secondsToPixels(seekSeconds);
        zoomOffsetPixels = secondsToPixels(maxOffsetSeconds);
      }
      TrackGroup.instance.setZoomLevel(this.zoomLevel);
      setPixelOffset(0);
      invalidate();
      this.selectionStart = msToPixels(this.selectionStartPixel);
      this.selectionEnd = msToPixels(this.selectionEndPixel);
    }
  }

  @Override
  protected final void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Without audio, or before its levels are built, every column is dimmed and nothing else is
    // drawn.
    if (this.audioData == null || this.levelSizes == null) {
      for (int i = 0; ; i++) {
        if (i >= this.lineCount)
          return;
        drawBar(canvas, i, 0, this.width, this.dimPaint);
      }
    }

    // Example: width 200 gives amplitude 99, so an envelope of 0.25 becomes a half-height of 24.
    if ((this.barHeights == null) || (this.forceRedraw)) {
      int amplitude = this.width / 2 - 1;
      int size = this.levelSizes[this.zoomLevel];
      if (size < 0) size = -size;
      this.barHeights = new int[size];
      for (int k = 0; ; k++) {
        if (k >= size)
          break;
        this.barHeights[k] = ((int) (this.levelSamples[this.zoomLevel][k] * amplitude));
      }
    }

    // Bars left after skipping the seek pixels and then the scroll, capped at the column count.
    this.visibleSamples = (this.barHeights.length - this.seekOffsetPixels);
    this.drawCount = (this.visibleSamples - this.pixelOffset);
    int center = this.width / 2;
    if (this.drawCount > this.lineCount) {
      this.drawCount = this.lineCount;
    }
    // Seconds covered by one column at the current zoom.
    this.pixelStep = pixelsToSeconds(1);
    // above 20 ms per pixel, only every gridInterval-th second gets a grid line
    boolean sparseGrid = this.pixelStep > 0.02D;
    double seconds = this.pixelOffset * this.pixelStep;
    int lastSecond = (int) seconds;
    double gridInterval = 1.0D;
    // The spacing follows columns per second: fewer than 8 gives 30 s, fewer than 15 gives 15 s,
    // fewer than 50 gives 5 s. E.g. 0.1 s per column is 10 columns, so lines fall every 15 s; at
    // 50 or more columns every second gets a line.
    if (1.0D / this.pixelStep < 8.0D) {
      gridInterval = 30.0D;
    } else if (1.0D / this.pixelStep < 15.0D) {
      gridInterval = 15.0D;
    } else if (1.0D / this.pixelStep < 50.0D) {
      gridInterval = 5.0D;
    }

    int gridX = 0;
    // Columns start counting at 1, and a line goes where the whole second changes from the
    // previous column.
    while (gridX < this.drawCount) {
      gridX++;
      seconds += this.pixelStep;
      int second = (int) seconds;
      if (second != lastSecond) {
        if (sparseGrid) {
          if (0.0D == second % gridInterval) {
            canvas.drawLine(gridX, 0.0F, gridX, this.width, this.gridPaint);
          }
        } else {
          canvas.drawLine(gridX, 0.0F, gridX, this.width, this.gridPaint);
        }
        lastSecond = second;
      }
    }

    for (int i = 0; ; i++) {
      if (i >= this.drawCount)
        break;
      Paint localPaint;
      // The column's bar index is i plus seek and scroll pixels; indices inside the selection,
      // both ends included, use activePaint, and others get a dimmed full column behind an
      // inactive bar.
      if ((i + this.seekOffsetPixels + this.pixelOffset >= this.selectionStart) && (i + this.seekOffsetPixels + this.pixelOffset <= this.selectionEnd))
        localPaint = this.activePaint;
      else {
        drawBar(canvas, i, 0, this.width, this.dimPaint);
        localPaint = this.inactivePaint;
      }
      int barHeight = 0;
      // Indices outside barHeights draw a flat bar; each bar spans 2 * barHeight + 1 pixels around
      // the centre.
      if ((i < this.drawCount) && (i + this.seekOffsetPixels + this.pixelOffset >= 0) && (i + this.seekOffsetPixels + this.pixelOffset < this.barHeights.length))
        barHeight = this.barHeights[(i + this.seekOffsetPixels + this.pixelOffset)];
      drawBar(canvas, i, center - barHeight, center + 1 + barHeight, localPaint);
    }

    // Columns with no bar left are dimmed to the end of the view.
    for (int i = this.drawCount; ; i++) {
      if (i >= this.lineCount)
        break;
      drawBar(canvas, i, 0, this.width, this.dimPaint);
    }

    // The start cursor runs from y 30 to the bottom and the end cursor from the top to 30 above
    // it; the 0.5 centres each dashed line on its pixel column.
    canvas.drawLine((float)
            (this.selectionStart - this.seekOffsetPixels) + 0.5F - this.pixelOffset,
        30.0F, (float)
            (this.selectionStart - this.seekOffsetPixels) + 0.5F - this.pixelOffset, this.width,
            this.cursorPaint);

    canvas.drawLine((float)
            (this.selectionEnd - this.seekOffsetPixels) + 0.5F - this.pixelOffset, 0.0F,
        (float)
            (this.selectionEnd - this.seekOffsetPixels) + 0.5F - this.pixelOffset,
            this.width - 30, this.cursorPaint);

    // A label is drawn at the column where the time crosses a multiple of gridInterval, centred
    // there as m:ss, e.g. 75 s gives 1:15.
    double labelSeconds = this.pixelOffset * this.pixelStep;
    int lastTick = (int) (labelSeconds / gridInterval);
    int labelX = 0;
    while (labelX < this.drawCount) {
      labelX++;
      labelSeconds += this.pixelStep;
      int totalSeconds = (int) labelSeconds;
      int tick = (int) (labelSeconds / gridInterval);
      if (tick != lastTick) {
        String str = "" + totalSeconds / 60;
        String secondsText = "" + totalSeconds % 60;
        if (totalSeconds % 60 < 10)
          secondsText = "0" + secondsText;
        str = str + ":" + secondsText;
        float textX = (float) labelX - (float) (this.textPaint.measureText(str) * 0.5D);
        int textY = (int) (this.textScale * 20.0F);
        canvas.drawText(str, textX, textY, this.textPaint);
        lastTick = tick;
      }
    }

    if (this.listener != null)
      Objects.requireNonNull(this.listener);
  }

  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    // The scale detector sees every event; a consumed gesture is not forwarded to the listener.
    this.scaleDetector.onTouchEvent(event);
    if (this.gestureDetector.onTouchEvent(event)) {
      return true;
    } else {
      // The listener must be a ViewTrack.
      switch (event.getAction()) {
        default:
          break;
        // setListener must have been called before touches that reach the listener, since the
        // value is cast and called directly.
        case MotionEvent.ACTION_DOWN:
          ((ViewTrack) this.listener).seekTo(event.getX(), false);
          break;
        case MotionEvent.ACTION_MOVE:
          ((ViewTrack) this.listener).onDragScroll(event.getX());
          break;
        case MotionEvent.ACTION_UP:
          ((ViewTrack) this.listener).onTouchRelease();
      }
    }
    // Returning true keeps the rest of the gesture coming to this view.
    return true;
  }

  public final int getTimeOffset() {
    return this.seekPixelMs;
  }

  /**
   * Signed sample count of the current level, or 0 before setTrack.
   */
  public final int getMaxPosition() {
    if (this.levelSizes == null) return 0;
    else if (this.zoomLevel >= this.levelSizes.length) return 0;
    else return this.levelSizes[this.zoomLevel];
  }

  /**
   * Rounds to the nearest frame, e.g. 1 s at 44100 Hz and 1152 samples per frame gives 38.28 +
   * 0.5, so frame 38.
   */
  public final int secondsToSample(double seconds) {
    return (int) (seconds * 1.0D * this.sampleRate / this.frameSize + 0.5D);
  }

  /**
   * Example: 1000 ms at 44100 Hz, 1152 samples per frame and scale 10.44 gives 399.66 + 0.5, so
   * 400 pixels.
   */
  public final int msToPixels(int ms) {
    if (this.zoomScales == null)
      return 0;
    return (int) (1.0D * ms * this.sampleRate * this.zoomScales[this.zoomLevel] / ((double) this.frameSize * 1000.0D) + 0.5D);
  }

  public final int secondsToPixels(double seconds) {
    if (this.zoomScales == null) {
      return 0;
    }
    if (this.zoomLevel >= this.zoomScales.length) {
      return 0;
    }
    return (int) (seconds * this.zoomScales[this.zoomLevel] * this.sampleRate / this.frameSize + 0.5D);
  }

  /**
   * Inverse of msToPixels with its own rounding, so 400 pixels at scale 10.44 gives 1000.86 + 0.5,
   * which is 1001 ms rather than 1000.
   */
  public final int pixelsToMs(int pixels) {
    if (this.zoomScales == null) return 0;
    if (this.zoomScales.length - 1 >= this.zoomLevel) {
      return (int) ((double) this.frameSize * 1000.0D * pixels / ((double) this.sampleRate * this.zoomScales[this.zoomLevel]) + 0.5D);
    } else {
      return 0;
    }

  }

  /**
   * Same as pixelsToMs but in seconds and without rounding; onDraw uses it for the per-column
   * step.
   */
  public final double pixelsToSeconds(int pixels) {
    if (this.zoomScales == null) return 0.0D;
    if (this.zoomScales.length > this.zoomLevel) {
      return (double) pixels * this.frameSize / ((double) this.sampleRate * this.zoomScales[this.zoomLevel]);
    } else {
      return 0.0D;
    }

  }

  /**
   * Millisecond at the right edge of the visible bars plus the offset, the same value setOffset
   * passes as rangeEnd.
   */
  public final int getScrollPixel() {
    return pixelsToMs(this.visibleSamples + this.scrollOffset);
  }

  public final int getOffset() {
    return this.scrollOffset;
  }

  public final boolean hasTrack() {
    return this.audioData != null;
  }

  public final boolean isReady() {
    return this.ready;
  }

  protected final void drawBar(Canvas canvas, int x, int top, int bottom, Paint paint) {
    canvas.drawLine(x, top, x, bottom, paint);
  }

  public final int getZoomLevel() {
    return this.zoomLevel;
  }

  public final int getLastOffset() {
    return this.lastOffset;
  }

  public final void setListener(WaveformListener listener) {
    this.listener = listener;
  }

  float lastSpan;
  private int playbackSample;
  private int playPosition;

  public final int getScroll() {
    return this.pixelOffset;
  }

  public final int getSampleCount() {
    return this.sampleCount;
  }

  public final void setDensity(float density) {
    this.density = density;
  }

  public final void setPlaybackSample(int sample) {
    this.playbackSample = sample;
  }

  public final int getPlaybackSample() {
    return this.playbackSample;
  }

  public final void setPlayPosition(int position) {
    this.playPosition = position;
    invalidate();
  }

  public interface WaveformListener {}
}
