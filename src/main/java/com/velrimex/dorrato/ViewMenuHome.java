/*
 * Builds the home menu bar of five icon buttons and runs the render pass over all tracks while
 * showing progress. The constructor needs ActivityMain.instance already set, writes the shared
 * ViewTrack.density, and registers itself in the static instance that ViewSortTab asks to
 * re-layout. playTracks ties three threads together: a Timer polls ActivityMain.getProgress every
 * 10 ms, a worker thread applies effects to each changed track, and main-looper handlers carry out
 * every dialog and track update. When the worker finishes it stops the polling timer, closes the
 * dialog, resets the knobs and messages the caller's handler.
 */
package com.velrimex.dorrato;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ViewMenuHome extends ViewGroup
{
    /**
     * Set by the constructor to the most recently built menu; ViewSortTab.selectTab reads it to
     * request a re-layout.
     */
    static ViewMenuHome instance;
    ProgressDialog progressDialog;
    /**
     * Both handlers are bound to the main looper, so Runnables posted from the polling timer and
     * the worker thread touch views on the UI thread.
     */
    Handler progressHandler;
    Handler trackHandler;

    /**
     * Fetched lazily in playTracks from the VelriMex singleton, since it may not be available yet
     * when the menu is constructed.
     */
    private ViewDashboard dashboard;
    Context context;
    Button deleteAllButton;
    Button projectsButton;
    Button renderButton;
    Button stopButton;
    Button playButton;

    public ViewMenuHome(Context context, AttributeSet attr)
    {
        super(context, attr);
        this.context = context;

        this.deleteAllButton = new Button(context);
        this.projectsButton = new Button(context);
        this.renderButton = new Button(context);
        this.stopButton = new Button(context);
        this.playButton = new Button(context);

        // Density is stored on ViewTrack as shared static state; a missing metrics object falls
        // back to 1, so the icons are then 24 px.
        DisplayMetrics displayMetrics = ActivityMain.instance.getResources().getDisplayMetrics();
        if (displayMetrics != null) ViewTrack.density = displayMetrics.density;
        else ViewTrack.density = 1;

        // Icons are 24 dp squares: at density 2.0 this is 48 by 48 px, at 0.75 it is 18 by 18 px.
        final int w = (int)(24 * ViewTrack.density);
        final int h = (int)(24 * ViewTrack.density);

        this.setBackgroundResource(R.drawable.background_menu_home);
        ViewMenuHome.setIconDrawable(context, deleteAllButton, R.drawable.ic_delete_forever_white, w, h);
        ViewMenuHome.setIconDrawable(context, projectsButton, android.R.drawable.ic_menu_agenda, w, h);
        ViewMenuHome.setIconDrawable(context, renderButton, android.R.drawable.ic_menu_set_as, w, h);
        ViewMenuHome.setIconDrawable(context, stopButton, R.drawable.ic_stop, w, h);
        ViewMenuHome.setIconDrawable(context, playButton, R.drawable.ic_play_arrow, w, h);

        ViewMenuHome.instance = this;
        this.progressHandler = new Handler(Looper.getMainLooper());
        this.trackHandler = new Handler(Looper.getMainLooper());

        // The dialog is built on the activity rather than this view's context, and it cannot be
        // cancelled by the user, so only the worker's final post closes it.
        this.progressDialog = new ProgressDialog(ActivityMain.instance);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setTitle(R.string.dialog_rendering);
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setCancelable(false);

        // The array order fixes the left-to-right slot each button gets in onLayout.
        this.buttons = new Button[5];
        this.buttons[0] = this.deleteAllButton;
        this.buttons[1] = this.projectsButton;
        this.buttons[2] = this.renderButton;
        this.buttons[3] = this.stopButton;
        this.buttons[4] = this.playButton;

        this.deleteAllButton.setText(context.getString(R.string.action_delete_all));
        this.projectsButton.setText(context.getString(R.string.action_read_project_into));
        this.renderButton.setText(context.getString(R.string.action_credit_usage));
        this.stopButton.setText(context.getString(R.string.action_stop));
        this.playButton.setText(context.getString(R.string.action_play));

        // Each button gets the same background, padding, white 8 sp centred text, and is added as
        // a child here.
        for (int i = 0; i < this.buttons.length; i++)
        {
            this.buttons[i].setBackgroundResource(R.drawable.background_button);
            this.buttons[i].setPadding(5, 5, 5, 5);
            this.buttons[i].setTextColor(0xFFFFFFFF);
            this.buttons[i].setTextSize(8);
            this.buttons[i].setGravity(Gravity.CENTER);
            this.addView(this.buttons[i]);
        }

        this.deleteAllButton.setOnClickListener(new ConfirmDeleteClickListener());
        this.renderButton.setOnClickListener(new CreditUseClickListener(this, context));
        this.projectsButton.setOnClickListener(new ProjectOpenClickListener());
        this.stopButton.setOnClickListener(new StopClickListener());
        this.playButton.setOnClickListener(new PlayClickListener());
    }

    /**
     * Holds exactly five buttons, matching the divisor of 5 used in onLayout.
     */
    Button[] buttons;

    /**
     * Decodes the resource at full size, scales it to the given pixel size without filtering, and
     * places it above the button text; a new bitmap is decoded on every call.
     */
    public static void setIconDrawable(Context context, Button button, int resourceId, int width, int height)
    {
        Resources resources = context.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        final Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        Drawable icon = new BitmapDrawable(resources, resizedBitmap);
        button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
    }

    /**
     * Starts the render pass and returns at once; the work runs on a new thread, and onComplete,
     * if not null, receives one empty Message when it ends.
     */
    public final void playTracks(final Handler onComplete)
    {
        if (this.dashboard == null) this.dashboard = VelriMex.getInstance().dashboard;

            // If showing the dialog throws, the user sees a low-memory toast and rendering still
            // goes ahead.
            try { this.progressDialog.show(); }
            catch (Exception exception) { ActivityMain.instance.showToast(ActivityMain.instance.getString(R.string.toast_insufficient_memory)); }

            final Timer displayTimer = new Timer();
            // The track count is captured once, so the polling loop does not see tracks added
            // later.
            final int trackCount = TrackGroup.instance.trackCount;
            // Polls from a background timer thread immediately and then every 10 ms until the
            // worker cancels it.
            displayTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run()
                {
                    double progress = 0;
                    // Every iteration reads the same global progress fraction; values of exactly 0
                    // or 100 percent are skipped, so progress keeps a value strictly between them
                    // or stays 0.
                    for (int trackIndex = 0; trackIndex < trackCount; trackIndex++)
                    {
                        double current = ActivityMain.getProgress() * 100;
                        if (current == 0D || current == 100D) continue;
                        progress = current;
                    }

                    final double value = progress;

                    ViewMenuHome.this.progressHandler.post(new Runnable()
                    {
                        public final void run()
                        {
                            // Example: a fraction of 0.42 gives 42 and a determinate bar at 42;
                            // 0.995 gives 99.5, which switches to indeterminate and sets 99 after
                            // the int cast.
                            if ((value == 0) || (value >= 99)) ViewMenuHome.this.progressDialog.setIndeterminate(true);
                            else ViewMenuHome.this.progressDialog.setIndeterminate(false);
                            ViewMenuHome.this.progressDialog.setProgress((int) value);
                        }
                    });
                }
            },0,10);

            Thread thread = new Thread(new Runnable(){
                public final void run()
                {
                    int trackIndex = 0;
                    // The LinkedHashMap iterates in insertion order, so trackIndex is each track's
                    // position in that order and is what hasTrackChanges and the dialog title use.
                    LinkedHashMap<Integer, ViewTrack> tracks = TrackGroup.instance.tracks;

                    for (Map.Entry<Integer, ViewTrack> entry : tracks.entrySet())
                    {
                        int id = entry.getKey();
                        ViewTrack track = tracks.get(id);
                        // The offset is saved before effects are applied so the seek posted
                        // afterwards can put the track back where it was.
                        int currentPosition = track.getTrackOffset();
                        final int currentIndex = trackIndex;

                        // Unchanged tracks are skipped but still advance trackIndex, keeping
                        // indices aligned with map order.
                        if (ViewMenuHome.this.dashboard.hasTrackChanges(trackIndex))
                        {
                            ViewMenuHome.this.progressHandler.post(new Runnable()
                            {
                                public final void run()
                                {
                                    // The title is the rendering string formatted with the 1-based
                                    // track number, so index 2 shows 3.
                                    String format = String.format(ActivityMain.instance.getString(R.string.dialog_rendering), (currentIndex + 1));
                                    ViewMenuHome.this.progressDialog.setTitle(format);
                                }
                            });

                            final Timer timer = new Timer();
                            // A fresh Timer is handed to each applyEffectsToTrack call and
                            // cancelled right after it returns; any exception from cancel is
                            // ignored.
                            ViewMenuHome.this.dashboard.applyEffectsToTrack(id, trackIndex, timer, true, currentPosition, false);
                            // The seek is posted to the main looper rather than called here, so
                            // setTrackOffset runs on the UI thread.
                            ViewMenuHome.this.trackHandler.post(new TrackSeekRunnable(track, currentPosition));

                            try { timer.cancel(); }
                            catch (Exception exception) {}
                        }

                        trackIndex++;
                    }
                    // Polling stops once every track has been processed; the dialog close and knob
                    // reset then go through the main-looper handler.
                    displayTimer.cancel();

                    ViewMenuHome.this.progressHandler.post(new Runnable()
                    {
                        public final void run()
                        {
                            ViewMenuHome.this.progressDialog.dismiss();
                            ViewMenuHome.this.dashboard.resetKnobs();
                        }
                    });

                    // The completion message carries no what or payload and is sent straight from
                    // the worker thread; a null onComplete skips it.
                    if (onComplete != null)
                    {
                        Message message = new Message();
                        onComplete.sendMessage(message);
                    }
                }
            });
            thread.start();
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Children are only repositioned when the bounds change.
        if (!changed) return;

        // Width is split into five slots by integer division: 1082 px gives 216 px per button,
        // leaving the last 2 px empty; every button takes the full height.
        int itemWidth = (r - l) / 5;
        int itemHeight = (b - t);
        for (int i = 0; i < this.buttons.length; i++) this.buttons[i].layout(i * itemWidth, 0, (i + 1) * itemWidth, itemHeight);
    }
}
