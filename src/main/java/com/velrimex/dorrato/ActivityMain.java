/*
 * Runs the main screen of a multitrack audio editor. It creates the storage folders, starts the
 * native audio engine once permissions allow it, wires the transport buttons to the track group,
 * and routes edit and export requests. Each edit starter (cut, erase, move, truncate) reads the
 * selected track's markers, shows a spinner dialog and hands a derived ".wav" path to a worker
 * thread. Export gathers a title and format through SaveDialog, picks a free file name, starts
 * TrackExporter, and registers the result in MediaStore through addToMediaStore on the main
 * handler. The starters write the fields startPos, endPos, extension, recordingType and
 * progressDialog, and the workers read them afterwards. Consent answers from the Usercentrics
 * banner go to each ad and analytics SDK, and a stored usage counter topped up by rewarded ads
 * limits saving for unlicensed users.
 */
package com.velrimex.dorrato;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.ironsource.mediationsdk.IronSource;
import com.my.target.common.MyTargetPrivacy;
import com.raltatia.sdk.domain.RaltatiaSdk;
import com.tutelatechnologies.sdk.framework.TUException;
import com.tutelatechnologies.sdk.framework.TutelaSDK;
import com.tutelatechnologies.sdk.framework.TutelaSDKFactory;
import com.unity3d.ads.metadata.MetaData;
import com.usercentrics.sdk.BannerSettings;
import com.usercentrics.sdk.PopupPosition;
import com.usercentrics.sdk.Usercentrics;
import com.usercentrics.sdk.UsercentricsBanner;
import com.usercentrics.sdk.UsercentricsConsentUserResponse;
import com.usercentrics.sdk.UsercentricsImage;
import com.usercentrics.sdk.UsercentricsLayout;
import com.usercentrics.sdk.UsercentricsServiceConsent;
import com.vungle.warren.Vungle;

import info.lanmebex.deviceatlas.deviceinfo.DataCollector;
import info.lanmebex.deviceatlas.deviceinfo.DataSender;

import io.huq.sourcekit.HISourceKit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import audio.AudioSource;
import app.dorrato.support.BillingManager;
import app.dorrato.support.CounterStore;
import app.dorrato.support.SaveDialog;
import app.dorrato.support.MessageDialog;
import app.dorrato.support.SavedFileDialog;

import kotlin.jvm.functions.Function1;

/**
 * Main activity for the recording service
 */
public class ActivityMain extends Activity {
    static {
        // Runs once, when the class is first initialised, so the library behind every native
        // method declared below is loaded before any of them can be called.
        System.loadLibrary("AudiosIO");
    }

    /**
     * Engine settings passed to the native AudiosIO call. onCreate fills it as {0, 0, 0, 0,
     * sampleRate, bufferSize}, so it stays null until then and initAudioEngine must not run
     * earlier.
     */
    public static long[] audioParams;
    /**
     * Kilobits per second for MP3 export, set by the save handler in chooseExportFormat from the
     * chosen format (1 to 5 map to 320, 256, 192, 160 and 128). It is static, so the value from
     * the last save stays for the next one.
     */
    public static int bitrate = 320;
    /**
     * Set in onCreate and again in onResume. The static helpers getDefaultDirectory, exportTrack's
     * fallback toast, applyConsents and the listeners dereference it, so they need an activity
     * that has already been created.
     */
    public static ActivityMain instance;

    /**
     * Registered in the Tutela branch of applyConsents just before the SDK is initialised. It logs
     * whether the deployment-key status extra was true, then unregisters itself, so each
     * registration handles one broadcast.
     */
    protected static final BroadcastReceiver tutelaReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                if (intent.getBooleanExtra("SdkDeploymentKeyStatusExtra", false)) {
                    Log.d("TutelaAnalyticService", "Tutela SDK successfully initialized.");
                } else {
                    Log.d("TutelaAnalyticService","Tutela SDK not successfully initialized.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Sits outside the try, so the receiver is removed even when reading the extra throws.
            TutelaSDKFactory.getTheSDK().unRegisterReceiver(context, ActivityMain.tutelaReceiver);
        }
    };

    /**
     * Checked in onRequestPermissionsResult: granting either fine or coarse location counts as a
     * location grant.
     */
    protected static final List<String> locationPermissions = Arrays.asList(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    );

    /**
     * The record button, checkStoragePermissions and hasStoragePermissions all request under this
     * one code, so onRequestPermissionsResult handles every one of their answers in the same
     * branch.
     */
    private static final int RECORD_AUDIO_PERMISSION = 102;
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 100;
    /**
     * When an answer arrives under this code, onRequestPermissionsResult copies the stored
     * BACKGROUND_LOCATION_GRANTED flag into BACKGROUND_DECIDED.
     */
    private static final int REQUEST_CODE_BACKGROUND_PERMISSION = 101;

    String savedName;
    Context appContext;
    ViewDashboard dashboard;
    ViewMenuHome menuHome;
    ViewMenuEdit menuEdit;
    TrackMenuButtons trackMenu;
    Spinner spinner;
    ImageButton menuButton;
    Handler uiHandler;
    EditText timeDisplay;
    /**
     * The last playback position written to timeDisplay, in the native engine's position units.
     * updatePositionDisplay compares against it so it posts a text update only when the position
     * moved.
     */
    double playbackPosition;
    Handler toastHandler;
    Handler messageHandler;
    Handler dialogHandler;
    Handler delayHandler;
    String pendingName;
    int themeColor;
    ProgressDialog progressDialog;
    AudioSource currentTrack;
    LinearLayout panel;
    AdsManager adHelper;
    Handler postHandler;
    BillingManager licenseManager;
    private String currentFilePath;
    String extension; //File extension to use for export
    private String sourceFilePath;
    /**
     * The switch in exportTrack maps the values to folders: 1 alarms, 2 notifications, 3
     * ringtones, anything else music. addToMediaStore sets the matching IS_ flag, with 0 meaning
     * music.
     */
    private int recordingType; //Type of track being handled - used during export
    private Uri sourceUri;
    private ImageButton playButton;
    private ImageButton stopButton;
    private ImageButton skipButton;
    private ImageButton muteAllButton;
    private ImageButton soloAllButton;
    /**
     * Marker sample positions shared by the edit starters, exportTrack and the setters at the end
     * of the class. onKeyDown also uses startPos as the point where space-bar playback begins.
     */
    private int startPos;
    private int endPos;
    Handler mainHandler;
    /**
     * Written by setPlayButtonState and read by its posted runnable and by chooseExportFormat,
     * which stops playback first when this is true.
     */
    private boolean buttonsEnabled;
    AudioMixer mixer;
    File exportFile;
    ViewTrackGroup trackGroupView;
    TrackGroup trackGroup;
    /**
     * True while the record button waits for a permission answer. onRequestPermissionsResult
     * clears it and opens the recorder once the microphone is granted, so the user does not have
     * to press record again.
     */
    boolean pendingOpen = false;

    /**
     * Placeholder that initViews attaches to the play/pause button. onCreate replaces it with the
     * real play listener right after initViews returns.
     */
    private View.OnClickListener playListener = new NoOpClickListener();

    /**
     * initViews attaches this to the view with id buttonExit, so that button stops every track
     * through stopTracks instead of closing the screen.
     */
    private View.OnClickListener stopListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            stopTracks();
        }
    };

    /**
     * Attached to stopButton in initViews. onCreate later sets an equivalent rewind listener on
     * the same button.
     */
    private View.OnClickListener rewindListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            trackGroup.rewind();
        }
    };

    /**
     * Button record listener: opens the recorder once storage and audio permissions are granted
     */
    private View.OnClickListener recordListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // pendingOpen is set before the check. If hasStoragePermissions finds a permission
            // missing, it requests them and returns false, and the flag then lets the permission
            // result open the recorder. An exception during the check leaves permissionsGranted
            // false.
            boolean permissionsGranted = false;
            try {
                pendingOpen = true;
                permissionsGranted = hasStoragePermissions();
            } catch (Exception e) {
            }

            if (permissionsGranted) {
                pendingOpen = false;
                openSelectedTrackRecorder();
            } else {
                // Checks the three permissions one by one and requests all three under
                // RECORD_AUDIO_PERMISSION if any is missing. The answer comes back to
                // onRequestPermissionsResult, which needs only the microphone grant to go on.
                int readPermissionCheck = ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_EXTERNAL_STORAGE);
                int writePermissionCheck = ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int recordPermissionCheck = ContextCompat.checkSelfPermission(appContext, Manifest.permission.RECORD_AUDIO);

                if (readPermissionCheck != PackageManager.PERMISSION_GRANTED
                        || writePermissionCheck != PackageManager.PERMISSION_GRANTED
                        || recordPermissionCheck != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(ActivityMain.this, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO
                    }, RECORD_AUDIO_PERMISSION);
                }
            }
        }
    };

    private View.OnClickListener skipListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            trackGroup.skipForward();
        }
    };

    /** The folder the file dialog's "preset" entry opens: the app's music folder. */
    public static String getPresetPath() {
        // Same value as getMusicDirectory, so it follows its API-level rule.
        return getMusicDirectory();
    }

    /** The file dialog closed: the track area is laid out again for the file it loaded. */
    public final void onFileDialogClosed() {
        if (trackGroup != null) {
            trackGroup.refreshLayout();
        }
    }

    /**
     * On API 29 and up, when the public Music folder exists, this returns that folder's path plus
     * "/Audiosdroid/". Otherwise, or on older systems, it returns the app's external files folder
     * with a trailing slash from getDefaultDirectory. Both results end in a slash, so callers can
     * append a file name directly.
     */
    public static String getMusicDirectory() {
        String str;
        if (Build.VERSION.SDK_INT >= 29) {
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
            str = new File(path).exists() ? path + "/Audiosdroid/" : getDefaultDirectory();
        } else {
            str = getDefaultDirectory();
        }
        return str;
    }

    /**
     * Inflates the layout and binds the views and listeners. It reads instance and themeColor and
     * posts through mainHandler (via setPlayButtonState), so onCreate sets all three before
     * calling it.
     */
    private void initViews() {
        setContentView(R.layout.activity_main);
        LinearLayout headerLayout = findViewById(R.id.header_layout);

        headerLayout.setBackgroundColor(themeColor);

        spinner = instance.findViewById(R.id.spinnerPresets);

        trackGroupView = findViewById(R.id.trackgroup);
        trackGroup = TrackGroup.instance;

        // The view with id playButton is the record button and gets recordListener. The field
        // playButton holds the view buttonPlayPause.
        ImageButton recordButton = findViewById(R.id.playButton);
        recordButton.setOnClickListener(recordListener);

        playButton = findViewById(R.id.buttonPlayPause);
        playButton.setOnClickListener(playListener);

        ImageButton exitButton = findViewById(R.id.buttonExit);
        exitButton.setOnClickListener(stopListener);

        stopButton = findViewById(R.id.buttonStop);
        stopButton.setOnClickListener(rewindListener);

        skipButton = findViewById(R.id.buttonSkip);
        skipButton.setOnClickListener(skipListener);

        soloAllButton = findViewById(R.id.buttonSoloAll);
        muteAllButton = findViewById(R.id.buttonMuteAll);

        // Starts the play button in its "start" look. The change is posted to mainHandler, which
        // must already exist.
        setPlayButtonState(false);

        Button settingsButton = findViewById(R.id.buttonSettings);
        ViewSortTab sortTab = findViewById(R.id.sortTab);
        menuHome = findViewById(R.id.menuHome);
        menuEdit = findViewById(R.id.menuEdit);
        trackMenu = findViewById(R.id.trackmenu_home);
        dashboard = findViewById(R.id.dashboard);

        dashboard.setVisibility(View.GONE);
        // The dashboard receives the preset spinner and starts hidden; showTab makes it visible
        // only for tabs other than 0, 1 and 2.
        dashboard.setPresetSpinner(spinner);
        menuButton = instance.findViewById(R.id.menuButton);

        settingsButton.setOnClickListener(new SettingsOpenListener());
        // A fresh popup is built on every press; MenuItemClickListener handles its save, delete
        // and reset preset items.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(ActivityMain.instance, view);
                popupMenu.setOnMenuItemClickListener(new MenuItemClickListener());
                popupMenu.inflate(R.menu.popup_menu);
                popupMenu.show();
            }
        });

        // The ad helper is created here with the activity and given the banner container, so
        // onResume, setControlsHidden and exitApp only find it once initViews has run.
        adHelper = new AdsManager(this);
        LinearLayout bannerContainer = findViewById(R.id.bannerContainer);
        adHelper.bannerContainer = bannerContainer;
    }

    /**
     * Synchronised on the activity, the same monitor that onKeyDown takes around its play/pause
     * toggle.
     */
    private synchronized void stopTracks() {
        trackGroup.stopAll();
    }

    /**
     * Opens the recorder of the track currently selected in TrackGroup. With no track selected it
     * shows the save_ok string as a short toast, the same text showSelectTrackToast uses.
     */
    private void openSelectedTrackRecorder() {
        ViewTrack record = TrackGroup.instance.getSelectedTrack();
        if (record != null) {
            record.openRecorder();
        } else {
            Toast.makeText(appContext, getString(R.string.save_ok), Toast.LENGTH_SHORT).show();
        }

        BillingManager.isLicensed();
    }

    /**
     * A non-null exception makes this an error report: the message and full stack trace are
     * logged, the title becomes the error string, and the activity result is set to
     * RESULT_CANCELED. A null exception only logs and shows the success title. The dialog cannot
     * be cancelled, so the user has to press OK.
     */
    private void showResultDialog(Exception e, CharSequence message) {
        CharSequence title;
        if (e != null) {
            Log.e("Audiosdroid", "Error: " + message);
            ByteArrayOutputStream stackTrace = new ByteArrayOutputStream();
            e.printStackTrace(new PrintWriter(stackTrace, true));
            Log.e("Audiosdroid", stackTrace.toString());
            title = getResources().getText(R.string.error);
            setResult(RESULT_CANCELED, new Intent());
        } else {
            Log.i("Audiosdroid", "Success: " + message);
            title = getResources().getText(R.string.success);
        }

        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.ok, new EmptyDialogListener()).setCancelable(false).show();
    }

    /**
     * Writes the mix of all loaded tracks to a new file. The folder depends on recordingType, the
     * name comes from the title and the extension from the extension field, both set by
     * chooseExportFormat's handler before this is called. The work runs on TrackExporter, and its
     * result reaches addToMediaStore.
     */
    static void exportTrack(ActivityMain activity, CharSequence title) {
        String extension = activity.extension;
        Context context = activity.appContext;
        String basePath = context.getExternalFilesDir(null).getPath();
        String dirPath;
        switch (activity.recordingType) {
            case 1:
                dirPath = basePath + "/media/audio/alarms";
                break;
            case 2:
                dirPath = basePath + "/media/audio/notifications";
                break;
            case 3:
                dirPath = basePath + "/media/audio/ringtones";
                break;
            default:
                dirPath = basePath + "/media/audio/music";
        }

        File dir = new File(dirPath);
        // mkdirs may fail, for example when external storage is unavailable. The result is then
        // checked with isDirectory, and on failure the files go to the root of the app's external
        // files folder.
        dir.mkdirs();
        if (!dir.isDirectory()) {
            dirPath = activity.appContext.getExternalFilesDir(null).getPath();
        }

        // Keep only letters and digits of the title for the file name
        String name = "";
        // Keeps letters and digits only; for example "My Song #2" becomes "MySong2". A title made
        // only of symbols gives an empty name, so the first candidate is just the extension after
        // the slash.
        for (int i = 0; i < title.length(); i++) {
            if (Character.isLetterOrDigit(title.charAt(i))) {
                name = name + title.charAt(i);
            }
        }

        // Take the first name that does not exist yet
        String outPath = null;
        // Tries "MySong2.mp3", then "MySong21.mp3", "MySong22.mp3" and so on, up to suffix 99. A
        // path counts as free when opening it for reading throws. Any exception counts, not only a
        // missing file.
        for (int i = 0; i < 100; i++) {
            String testPath;
            if (i > 0) {
                testPath = dirPath + "/" + name + i + extension;
            } else {
                testPath = dirPath + "/" + name + extension;
            }

            RandomAccessFile file = null;
            try {
                file = new RandomAccessFile(new File(testPath), "r");
                file.close();
            } catch (Exception e) {
                outPath = testPath;
                break;
            } finally {
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // All 100 candidates were taken: the error dialog is shown and nothing is written.
        if (outPath == null) {
            activity.showErrorDialog(new Exception(), R.string.save_dir_error_text);
        } else {
            LinkedHashMap<Integer, ViewTrack> tracks = activity.trackGroup.tracks;
            int loadedTracks = 0;
            // Counts tracks that have a loaded source. When there are none, the method returns
            // without any dialog or export.
            for (Map.Entry<Integer, ViewTrack> entry : tracks.entrySet()) {
                if (tracks.get(entry.getKey()).getTrack() != null) {
                    loadedTracks++;
                }
            }

            if (loadedTracks != 0) {
                // The range runs from track 0's start marker to the selected end. The duration is
                // the time difference rounded to the nearest integer: times 1000.2 and 4000.9 give
                // 3000.7 + 0.5, truncated to 3001. That value is later stored as the MediaStore
                // duration.
                activity.startPos = activity.trackGroup.getStartMarker(0);
                activity.endPos = activity.trackGroup.getSelectedEnd();
                double firstTrackStart = activity.trackGroup.getTimeAt(0, activity.startPos);
                int duration = (int) (activity.trackGroup.getTimeAt(0, activity.endPos) - firstTrackStart + 0.5);
                // Fixes the screen orientation so it no longer follows the device sensor while the
                // progress dialog is up.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                activity.progressDialog = new ProgressDialog(activity);
                activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                activity.progressDialog.setTitle(R.string.render_save_title);
                activity.progressDialog.setIndeterminate(false);
                activity.progressDialog.setCancelable(false);

                try {
                    // If the dialog cannot be shown, a toast with the same title is posted
                    // instead, and the export still starts.
                    activity.progressDialog.show();
                } catch (Exception e) {
                    instance.showToast(activity.getString(R.string.render_save_title));
                }

                new TrackExporter(activity, title, tracks, duration).start();
            }
        }
    }

    /**
     * Runs after an export finishes, with the file path and the duration computed in exportTrack.
     * Results of 512 bytes or less are treated as a failed render: the file is deleted and an
     * error dialog is shown. Larger files are inserted into MediaStore with flags derived from
     * recordingType. The user is then offered either a default-notification prompt or
     * SavedFileDialog. Any exception thrown in the method is swallowed.
     */
    static void addToMediaStore(ActivityMain activity, CharSequence title, String path, int duration) {
        File outFile = new File(path);

        try {
            // Reached on the main thread (the export thread posts this call to mainHandler); the
            // progress dialog is dismissed through the same handler.
            activity.mainHandler.post(new DismissDialogRunnable(activity));
            long size = outFile.length();
            Log.v("OutFile", outFile.getAbsolutePath());
            Uri contentUri = null;
            if (size <= 512L) {
                outFile.delete();
                // The title, message and button of this dialog are string resources given by their
                // raw ids.
                new AlertDialog.Builder(activity).setTitle(2131820583).setMessage(2131820920)
                        .setPositiveButton(2131820582, null).setCancelable(false).show();
            } else {
                long fileSize = outFile.length();
                // The artist column is filled from a string resource, prefixed with "" so the
                // CharSequence becomes a String.
                String artist = "" + activity.getResources().getText(2131820593);
                ContentValues params = new ContentValues();
                params.put(MediaStore.MediaColumns.DATA, path);
                params.put(MediaStore.MediaColumns.TITLE, title.toString());
                params.put(MediaStore.MediaColumns.SIZE, fileSize);
                params.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                params.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
                params.put(MediaStore.Audio.AudioColumns.DURATION, duration);
                // Exactly one of the four flags is true for recordingType 0 to 3; any other value
                // sets all four to false.
                params.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, activity.recordingType == 3);
                params.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, activity.recordingType == 2);
                params.put(MediaStore.Audio.AudioColumns.IS_ALARM, activity.recordingType == 1);
                params.put(MediaStore.Audio.AudioColumns.IS_MUSIC, activity.recordingType == 0);

                Uri newUri;
                try {
                    // If the insert throws after the content URI was found, that URI itself
                    // becomes the activity result and is used in place of the new row's URI. If
                    // getContentUriForPath itself threw, both stay null and no follow-up dialog is
                    // shown.
                    contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
                    newUri = activity.getContentResolver().insert(contentUri, params);
                    activity.setResult(RESULT_OK, new Intent().setData(newUri));
                } catch (Exception e) {
                    if (contentUri != null) {
                        activity.setResult(RESULT_OK, new Intent().setData(contentUri));
                    }
                    newUri = contentUri;
                }

                if (contentUri != null || newUri != null) {
                    // Music and alarm exports get a success toast; ringtone exports (3) get only
                    // SavedFileDialog below.
                    if (activity.recordingType == 0 || activity.recordingType == 1) {
                        Toast.makeText(activity, R.string.save_success, Toast.LENGTH_SHORT).show();
                    }

                    if (activity.recordingType == 2) {
                        // For notification exports, the positive button passes the new URI to
                        // DefaultNotificationListener and the negative one does nothing. Every
                        // other type opens SavedFileDialog for the path, which answers through a
                        // message to SavedFileHandler on the main looper.
                        new AlertDialog.Builder(activity).setTitle(2131820584).setMessage(2131820900)
                                .setPositiveButton(2131820585, new DefaultNotificationListener(activity, newUri))
                                .setNegativeButton(2131820581, new NoOpDialogListener()).setCancelable(false).show();
                    } else {
                        Message message = Message.obtain(new SavedFileHandler(activity, Looper.getMainLooper()));
                        new SavedFileDialog(activity, path, message).show();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Forwards each Usercentrics service decision to the SDK it belongs to, matched by template
     * id. Before that it asks for location permissions whenever an activity instance exists,
     * whatever the consents say. Template ids with no case are skipped.
     */
    static void applyConsents(List<UsercentricsServiceConsent> consents, Context context) {
        ActivityMain activityMain = instance;
        if (activityMain != null) {
            activityMain.requestLocationPermissions();
        }

        // Updated only by the Applovin entry. The Appodeal branch passes whatever this holds at
        // that moment, so it is false unless the Applovin entry came earlier in the list.
        boolean appLovinConsent = false;
        for (UsercentricsServiceConsent consent : consents) {
            Log.v("ServiceConsent", String.valueOf(consent.getTemplateId()));
            String templateId = consent.getTemplateId();
            // A switch on a String dereferences it, so a consent with a null template id would
            // throw NullPointerException and stop the loop.
            switch (templateId) {
                case "95qbNn9Om" -> { //Ironsource
                    IronSource.setConsent(consent.getStatus());
                    Log.v("UCConsent_Ironsource", String.valueOf(consent.getStatus()));
                }
                case "LVIlv4Nyj" -> { //HUQ Sourcekit
                    // A true status starts Huq recording with the context; false stops any running
                    // recording.
                    if (consent.getStatus()) {
                        HISourceKit.getInstance().recordWithAPIKey("YOUR_HUQ_API_KEY", context);
                    } else {
                        HISourceKit.getInstance().stopRecording();
                    }
                    Log.v("UCConsent_Huq", String.valueOf(consent.getStatus()));
                }
                case "pCMv7KtaQ" -> { //Appodeal
                    Appodeal.updateConsent(consent.getStatus());
                    AppLovinPrivacySettings.setHasUserConsent(appLovinConsent, context);
                    Log.v("UCConsent_Appodeal", String.valueOf(consent.getStatus()));
                }
                case "0evXRshMt" -> { //Applovin
                    appLovinConsent = consent.getStatus();
                    AppLovinPrivacySettings.setHasUserConsent(appLovinConsent, context);
                    Log.v("UCConsent_Applovin", String.valueOf(consent.getStatus()));
                }
                case "ERxoOtDiu" -> { //Vungle
                    // Both the CCPA status and the GDPR consent status follow the one boolean, and
                    // the consent version from Usercentrics is passed along with the GDPR status.
                    if (consent.getStatus()) {
                        Vungle.updateCCPAStatus(Vungle.Consent.OPTED_IN);
                        Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, consent.getVersion());
                    } else {
                        Vungle.updateCCPAStatus(Vungle.Consent.OPTED_OUT);
                        Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, consent.getVersion());
                    }
                    Log.v("UCConsent_Vungle", String.valueOf(consent.getStatus()));
                }
                case "ohBfeWU25" -> { //Unity ads
                    // Unity Ads reads consent from metadata, so the value is set under
                    // "gdpr.consent" and only takes effect after commit.
                    MetaData gdprMetaData = new MetaData(context);
                    gdprMetaData.set("gdpr.consent", consent.getStatus());
                    gdprMetaData.commit();
                    Log.v("UCConsent_UnityAds", String.valueOf(consent.getStatus()));
                }
                case "tkxJunL2B" -> { //Raltatia
                    // Start or stop of Raltatia data collection follows the status directly.
                    if (consent.getStatus()) {
                        RaltatiaSdk.startDataCollection(context);
                    } else {
                        RaltatiaSdk.stopDataCollection(context);
                    }
                    Log.v("UCConsent_Raltatia", String.valueOf(consent.getStatus()));
                }
                case "zeBtw2cW5" -> { //Mytarget
                    MyTargetPrivacy.setUserConsent(consent.getStatus());
                    Log.v("UCConsent_MyTarget", String.valueOf(consent.getStatus()));
                }
                case "8_lrcyhlY" -> { //Startapp
                    Log.v("UCConsent_Startapp", String.valueOf(consent.getStatus()));
                }
                case "ptcenhMn8" -> { //Tutela
                    // The receiver is registered before initializeWithApiKey so the deployment-key
                    // broadcast sent during initialisation is caught. On refusal the Tutela
                    // service is stopped instead. In both cases userConsent then records the
                    // status, with failures ignored.
                    if (consent.getStatus()) {
                        IntentFilter intentFilter = new IntentFilter("SdkDeploymentKeyBroadcast");
                        TutelaSDKFactory.getTheSDK().registerReceiver(context, tutelaReceiver, intentFilter);

                        try {
                            TutelaSDK sdk = TutelaSDKFactory.getTheSDK();
                            sdk.initializeWithApiKey("YOUR_TUTELA_API_KEY", context);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        try {
                            TutelaSDKFactory.getTheSDK().stopTutelaService(context);
                            Log.v("UCConsent_Tutela", "stopTutelaService");
                        } catch (TUException ex) {
                            ex.printStackTrace();
                        }
                    }
                    try {
                        TutelaSDKFactory.getTheSDK().userConsent(context, consent.getStatus());
                        Log.v("UCConsent_Tutela", String.valueOf(consent.getStatus()));
                    } catch (Exception ignored) {
                    }
                }
                case "hXhkiYZJR" -> { //Google ads
                    // The "npa" extra is "1" when the status is true and "0" otherwise. The
                    // request is built with it but not kept or loaded here.
                    Bundle extras = new Bundle();
                    extras.putString("npa", consent.getStatus() ? "1" : "0");

                    new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                    Log.v("UCConsent_GoogleAds", String.valueOf(consent.getStatus()));
                }
                case "w1Lt7auuC" -> { //Deviceatlas
                    // Collection runs only on a true status, using the current activity instance
                    // for DataSender. A false status only logs, and any collector failure is
                    // ignored.
                    if (consent.getStatus()) {
                        ActivityMain activity = instance;
                        try {
                            DataCollector dataCollector = new DataCollector("YOUR_DEVICEATLAS_KEY");
                            dataCollector.registerCallback(new DataSender(activity, new DeviceAtlasBannerCallbacks()));
                            dataCollector.collectStats();
                        } catch (Exception ignored) {
                        }
                    }
                    Log.v("UCConsent_DeviceAtlas", String.valueOf(consent.getStatus()));
                }
                default -> {
                }
            }
        }
    }

    /**
     * source: file read with a FileInputStream
     * dest: file written with a FileOutputStream
     */
    public static void copyFile(File source, File dest) {
        // Copies in 1 KB chunks until read returns -1, which fails the len > 0 test. Errors are
        // printed, not thrown, so a caller's catch never sees them and dest may be left partial.
        // An existing dest is overwritten. The output stream is closed before the input stream.
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            inputStream = new FileInputStream(source);
            outputStream = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            while (true) {
                int len = inputStream.read(buffer);
                if (len <= 0) {
                    break;
                }
                outputStream.write(buffer, 0, len);
            }
        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
        } catch (IOException ie) {
            ie.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }

    /**
     * Turns a position in milliseconds into "HH:MM:SS.ss". For example, 3723456 becomes 3723.456
     * seconds: hour 1, leaving 123.456; (int)123.456 / 60 gives minute 2, leaving 3.456; the
     * result is "01:02:03.46". String.format uses the default locale, so the decimal separator can
     * be a comma.
     */
    private String formatTime(double time) {
        double seconds = time / 1000.0;
        int hour = (int) seconds / 3600;
        double hourPart = hour * 3600;
        seconds -= hourPart;
        int min = (int) seconds / 60;
        double minPart = min * 60;
        double sec = seconds - minPart;
        return (hour > 9 ? String.valueOf(hour) : "0" + String.valueOf(hour)) + ":"
                + (min > 9 ? String.valueOf(min) : "0" + String.valueOf(min)) + ":"
                + (sec >= 10.0 ? String.format("%.2f", sec) : String.format("0%.2f", sec));
    }

    /**
     * "/x/take.wav" gives "take". A name with no dot (lastIndexOf -1) or whose only dot is first,
     * such as ".wav", gives "" because the index must be above 0.
     */
    public static String getFileBaseName(String filePath) { //Strips the file extension
        String autoFileName = new File(filePath).getName();
        int extensionStartIdx = autoFileName.lastIndexOf(".");
        return extensionStartIdx > 0 ? autoFileName.substring(0, extensionStartIdx) : "";
    }

    /**
     * Shows the error or success dialog through showResultDialog; a null exception shows the
     * success title.
     */
    public final void handleFatalError(CharSequence message, Exception e) {
        Log.i("Audiosdroid", "handleFatalError");
        Log.i("Audiosdroid", "ERR: SERVER_ALLOWED_NO");
        showResultDialog(e, message);
    }

    /**
     * Hides or shows the earn button, token label, action button and icon of the track group,
     * skipping any that are null. Showing calls setupEarnButton first so the button is prepared
     * before it becomes visible. The track group view is then laid out again for the changed
     * space, and the ad helper is hidden or shown the same way.
     */
    public final void setControlsHidden(boolean hidden) {
        TrackGroup group = trackGroup;
        if (group != null) {
            if (hidden) {
                View earnButton = group.earnButton;
                if (earnButton != null) {
                    earnButton.setVisibility(View.GONE);
                }
                View tokenLabel = group.tokenLabel;
                if (tokenLabel != null) {
                    tokenLabel.setVisibility(View.GONE);
                }
                View actionButton = group.actionButton;
                if (actionButton != null) {
                    actionButton.setVisibility(View.GONE);
                }
                ImageView iconView = group.iconView;
                if (iconView != null) {
                    iconView.setVisibility(View.GONE);
                }
            } else {
                group.setupEarnButton();
                View earnButton = group.earnButton;
                if (earnButton != null) {
                    earnButton.setVisibility(View.VISIBLE);
                }
                View tokenLabel = group.tokenLabel;
                if (tokenLabel != null) {
                    tokenLabel.setVisibility(View.VISIBLE);
                }
                View actionButton = group.actionButton;
                if (actionButton != null) {
                    actionButton.setVisibility(View.VISIBLE);
                }
                ImageView iconView = group.iconView;
                if (iconView != null) {
                    iconView.setVisibility(View.VISIBLE);
                }
            }
            View contentView = ViewTrackGroup.instance;
            if (contentView != null) {
                contentView.requestLayout();
            }
        }
        if (adHelper != null) {
            adHelper.setHidden(hidden);
        }
    }

    /**
     * Configuration of Audio engine (native C)
     */
    public final void initAudioEngine() {
        // Calls the native engine twice, with command -1 and then 0, both with the app's Temp
        // folder and audioParams. audioParams must already be built, which onCreate does before
        // its first call. onRequestPermissionsResult calls this again after the microphone is
        // granted.
        AudiosIO(-1, appContext.getExternalFilesDir(null).getAbsolutePath() + "/Temp/", audioParams);
        AudiosIO(0, appContext.getExternalFilesDir(null).getAbsolutePath() + "/Temp/", audioParams);
    }

    public final void startOfflineProcess(int trackId, int type) {
        // currentTrack is replaced on every call, even when the method returns early for a missing
        // source or a length of 0 or less.
        if ((currentTrack = trackGroup.getSource(trackId)) == null) {
            return;
        }

        ViewTrack view = trackGroup.getTrack(trackId);
        // Uses the view's offset when the track view exists, else 0, and hands it to the worker
        // thread.
        int offset = view != null ? view.getTrackOffset() : 0;
        String inputPath = currentTrack.getWave().getPath();

        if (currentTrack.getLength() <= 0) {
            return;
        }
        // Every ".wav" in the path, in any case, is replaced, not just the suffix: "/x/take.wav"
        // becomes "/x/take0.wav". The result keeps the ".wav" extension that getFileExtension then reads.
        String dstPath = inputPath.replaceAll("(?i)\\.wav", "0.wav");
        extension = getFileExtension(dstPath);
        // Stores the markers in startPos and endPos, and shows a non-cancellable spinner titled
        // like the export dialog. ExportTruncateThread then gets the derived path, the type, the
        // track id and the offset.
        startPos = trackGroup.getStartMarker(trackId);
        endPos = trackGroup.getSelectedEnd();
        double startTime = trackGroup.getTimeAt(trackId, startPos);
        double endTime = trackGroup.getTimeAt(trackId, endPos);
        trackGroup.getSampleAt(trackId, startTime);
        trackGroup.getSampleAt(trackId, endTime);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(R.string.render_save_title);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        try {
            progressDialog.show();
        } catch (Exception ex) {
            instance.showToast(getString(R.string.render_save_title));
        }

        new ExportTruncateThread(this, dstPath, type, trackId, offset).start();
    }

    /**
     * On API 23 and up, writing the default sound needs the "modify system settings" grant.
     * Without it, this opens that settings screen for the app and returns false, and the caller
     * has to try again after the user allows it. Older systems write directly. Any exception
     * returns false.
     */
    public final boolean setDefaultNotificationSound(Uri uri) {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                if (Settings.System.canWrite(appContext)) {
                    RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, uri);
                    return true;
                }
                // Ask the user to allow changing system settings
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return false;
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, uri);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Order matters: playback is stopped before the tracks are rebuilt, and temp files are removed
     * last so nothing still playing uses them. Errors while clearing are ignored.
     */
    public final void resetProject() { //Resets screen to the state it had at launch of the app
        stopTracks();
        reloadTracks();

        try {
            clearTempFiles();
        } catch (Exception ignored) {
        }
    }

    /**
     * Unlicensed users with no usages left get the purchase/watch-video dialog. Everyone else
     * starts playTracks with uiHandler, whose message later opens chooseExportFormat, and one
     * usage is spent with a floor of 0: a count of 3 becomes 2, and 0 stays 0. Licensed users
     * spend usages too. A backup project is written in every case, with errors ignored.
     */
    public final void saveProject() {
        int usages = CounterStore.getCount(appContext);
        if (!BillingManager.isLicensed() && usages <= 0) {
            showConfirmDialog(uiHandler);
        } else {
            ViewMenuHome.instance.playTracks(uiHandler);

            usages--;
            if (usages < 0) usages = 0;

            CounterStore.setCount(appContext, usages);
            TrackGroup group = TrackGroup.instance;
            if (group != null) {
                group.setTokenCount(usages);
            }
        }
        try {
            trackGroup.saveProjectFile(TrackGroup.projectsDir + "backup.prj");
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears the track views and the track map, calls native openTrack with a null path for slots
     * 0 to 8, and adds two fresh tracks. The earn button is set up again for unlicensed users when
     * it exists. If any step throws, every track still in the map is released.
     */
    public final void reloadTracks() {
        TrackGroup trackGroup = this.trackGroup;
        try {
            trackGroup.trackContainer.removeAllViews();
            trackGroup.tracks.clear();

            for (int i = 0; i < 9; i++) {
                openTrack(i, null);
            }

            trackGroup.addTrack();
            trackGroup.addTrack();
            if (!BillingManager.isLicensed() && trackGroup.earnButton != null) {
                trackGroup.setupEarnButton();
            }

            trackGroup.trackContainer.invalidate();
        } catch (Exception e) {
            for (Map.Entry<Integer, ViewTrack> entry : trackGroup.tracks.entrySet()) {
                int key = entry.getKey();
                trackGroup.tracks.get(key).releaseTrack();
            }
        }
    }

    /**
     * Stops playback first when the buttons are in their playing state. The save dialog is posted
     * to dialogHandler and answers through saveHandler on the main looper, which then sets the
     * export fields and calls exportTrack.
     */
    public final void chooseExportFormat() {
        if (buttonsEnabled) {
            stopTracks();
        }

        final Handler saveHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public final void handleMessage(Message message) {
                // obj holds the title, arg1 the export type and arg2 the file format
                CharSequence fileName = (CharSequence) message.obj;
                recordingType = message.arg1;

                // Format 0 means WAV. Formats 1 to 5 mean MP3 at 320, 256, 192, 160 or 128 kbps,
                // and any other value means MP3 at 320. For example, arg2 = 3 gives ".mp3" at 192.
                int format = message.arg2;
                if (format == 0) {
                    ActivityMain.this.extension = ".wav";
                } else {
                    ActivityMain.this.extension = ".mp3";
                    switch (format) {
                        case 1 -> bitrate = 320;
                        case 2 -> bitrate = 256;
                        case 3 -> bitrate = 192;
                        case 4 -> bitrate = 160;
                        case 5 -> bitrate = 128;
                        default -> bitrate = 320;
                    }
                }
                ActivityMain.exportTrack(ActivityMain.this, fileName);
            }
        };

        dialogHandler.post(new Runnable() {
            @Override
            public final void run() {
                Message message = Message.obtain(saveHandler);
                Context context = ActivityMain.this;
                new SaveDialog(context, context.getResources(), message).show();
            }
        });
    }

    /**
     * Prepares a cut the same way startOfflineProcess does, but converts the marker times into
     * sample indexes with getSampleAt and passes those to ExportCutThread together with the
     * derived path, track id and offset.
     */
    public final void startTrackCut(int trackId) {
        if ((currentTrack = trackGroup.getSource(trackId)) == null) {
            return;
        }

        ViewTrack view = trackGroup.getTrack(trackId);
        int offset = view != null ? view.getTrackOffset() : 0;
        String inputPath = currentTrack.getWave().getPath();

        if (currentTrack.getLength() <= 0) {
            return;
        }
        String dstPath = inputPath.replaceAll("(?i)\\.wav", "0.wav");
        extension = getFileExtension(dstPath);
        startPos = trackGroup.getStartMarker(trackId);
        endPos = trackGroup.getSelectedEnd();
        double startTime = trackGroup.getTimeAt(trackId, startPos);
        double endTime = trackGroup.getTimeAt(trackId, endPos);
        int startSample = trackGroup.getSampleAt(trackId, startTime);
        int endSample = trackGroup.getSampleAt(trackId, endTime);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(R.string.render_save_title);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        try {
            progressDialog.show();
        } catch (Exception ex) {
            instance.showToast(getString(R.string.render_save_title));
        }

        new ExportCutThread(this, dstPath, startSample, endSample, trackId, offset).start();
    }

    /**
     * Tabs 0, 1 and 2 show the home menu, track menu and edit menu; any other value shows the
     * dashboard and the settings panel. setPanelVisibility dereferences panel, which onCreate
     * assigns after initViews, so this must not run before that.
     */
    public final void showTab(int tab) {
        if (tab == 0) {
            dashboard.setVisibility(View.GONE);
            menuHome.setVisibility(View.VISIBLE);
            trackMenu.setVisibility(View.GONE);
            menuEdit.setVisibility(View.GONE);
            setPanelVisibility(View.GONE);
        } else if (tab == 1) {
            dashboard.setVisibility(View.GONE);
            menuHome.setVisibility(View.GONE);
            trackMenu.setVisibility(View.VISIBLE);
            menuEdit.setVisibility(View.GONE);
            setPanelVisibility(View.GONE);
        } else if (tab == 2) {
            dashboard.setVisibility(View.GONE);
            menuHome.setVisibility(View.GONE);
            trackMenu.setVisibility(View.GONE);
            menuEdit.setVisibility(View.VISIBLE);
            setPanelVisibility(View.GONE);
        } else {
            dashboard.setVisibility(View.VISIBLE);
            menuHome.setVisibility(View.GONE);
            menuEdit.setVisibility(View.GONE);
            trackMenu.setVisibility(View.GONE);
            setPanelVisibility(View.VISIBLE);
        }
    }

    public final void setCurrentTrack(AudioSource track) {
        // The field is assigned before the null check, so a null track is stored and then
        // NullPointerException is thrown.
        currentTrack = track;

        Objects.requireNonNull(track);
        extension = ".wav";
    }

    public final void shareFile(String path) {
        try {
            // The authority must match a FileProvider declared for this package with that suffix,
            // or getUriForFile throws. FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read
            // the file. Any failure is silently ignored.
            Uri uriForFile = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".my.package.name.provider",
                    new File(path));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("audio/*");
            intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Share Sound File"));
        } catch (Exception ignored) {
        }
    }

    /**
     * The positive button starts the Pro purchase. The negative button shows a rewarded ad and
     * opens ActivityProject with request code 0, which onActivityResult ignores. The neutral
     * button prepares and saves the project to backup.prj. If the dialog cannot be shown, a toast
     * appears and the purchase flow starts directly.
     */
    final void showProjectMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Project Manager");
        builder.setMessage(getString(R.string.archive_menuText));
        builder.setPositiveButton(getString(2131820614), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int id) {
                ActivityMain.this.licenseManager.purchasePro();
            }
        });
        builder.setNegativeButton(getString(R.string.threeDots_cancelButton), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int id) {
                ActivityMain.this.showRewardedAd();
                ActivityMain.this.startActivityForResult(new Intent(ActivityMain.this, ActivityProject.class), 0);
                dialog.cancel();
            }
        });
        builder.setNeutralButton(getString(R.string.saveProject_menuText), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int id) {
                TrackGroup.instance.prepareSave();
                ActivityMain.this.trackGroup.saveProjectFile(TrackGroup.projectsDir + "backup.prj");
                dialog.cancel();
            }
        });

        try {
            builder.show();
        } catch (Exception e) {
            showToast(getString(R.string.archive_menuText));
            BillingManager.getInstance(appContext).purchasePro();
        }
    }

    /**
     * Shown when an unlicensed user runs out of saves. "Watch video" starts playTracks with the
     * given handler, tries an interstitial two seconds later, and re-checks storage permissions.
     * The positive button sends an empty message to the handler, which opens the export chooser
     * when it is uiHandler, and then starts the purchase. If the dialog cannot be shown, the
     * message is sent anyway, so export still proceeds.
     */
    final void showConfirmDialog(final Handler savePrompt) {
        AlertDialog.Builder saveDialog = new AlertDialog.Builder(this);
        saveDialog.setTitle(getString(2131820904));
        saveDialog.setMessage(getString(R.string.consider_purchasing));

        saveDialog.setNeutralButton(getString(R.string.watch_video), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int id) {
                ViewMenuHome.instance.playTracks(savePrompt);
                ActivityMain.this.delayHandler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        ActivityMain activity = ActivityMain.this;
                        Appodeal.setInterstitialCallbacks(new InterstitialListener(activity.adHelper));
                        // The interstitial is shown only if Appodeal already has one loaded;
                        // otherwise nothing happens.
                        if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                            Appodeal.show(activity, Appodeal.INTERSTITIAL);
                        }
                    }
                }, 2000L);
                ActivityMain.this.checkStoragePermissions();
            }
        });

        saveDialog.setPositiveButton(getString(2131820614), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int id) {
                if (savePrompt != null) {
                    savePrompt.sendMessage(new Message());
                }

                BillingManager.getInstance(ActivityMain.this.appContext).purchasePro();
            }
        });

        try {
            saveDialog.show();
        } catch (Exception e) {
            showToast(appContext.getString(R.string.consider_purchasing));
            if (savePrompt != null) {
                savePrompt.sendMessage(new Message());
            }
        }
    }

    /**
     * Shows the first consent layer as a bottom popup with a drawable logo. The user's answer goes
     * to applyConsents with the application context. NEW_CONSENT is stored right after the popup
     * is shown, before the user has answered.
     */
    protected final void showConsentBanner(Activity activity) {
        UsercentricsLayout.Popup popup = new UsercentricsLayout.Popup(PopupPosition.BOTTOM, null, null);

        BannerSettings banner = new BannerSettings(
                null,
                new UsercentricsImage.ImageDrawableId(2131623936),
                null, null, null
        );

        UsercentricsBanner ucBanner = new UsercentricsBanner(activity, banner);
        ucBanner.showFirstLayer(popup, new Function1() {
            @Override
            public final Object invoke(Object userResponse) {
                UsercentricsConsentUserResponse consentResponse = (UsercentricsConsentUserResponse) userResponse;
                applyConsents(consentResponse.getConsents(), ActivityMain.this.appContext);
                return null;
            }
        });
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putBoolean("NEW_CONSENT", true).apply();
    }

    protected final void requestLocationPermissions() {
        // Everything below runs only while fine location is missing. The request therefore always
        // goes out from here, and it asks for fine and coarse location only; the background state
        // is read but not requested.
        boolean locationPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (!locationPermissionGranted) {
            boolean fineGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean backgroundPermissionGranted;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                backgroundPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
            } else backgroundPermissionGranted = true;

            if (!fineGranted || !backgroundPermissionGranted) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        },
                        REQUEST_CODE_LOCATION_PERMISSION
                );
            }
        }
    }

    /**
     * Both the click and the finish callbacks add one usage and refresh the token display, so a
     * video that is clicked and watched to the end adds two. If ad type 128 is not loaded, a
     * loaded interstitial is shown instead, which adds no usage.
     */
    protected final void showRewardedAd() {
        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            @Override
            public final void onRewardedVideoClicked() {
                int currentProjectUsages = CounterStore.getCount(ActivityMain.this.appContext) + 1;
                CounterStore.setCount(ActivityMain.this.appContext, currentProjectUsages);
                TrackGroup group = TrackGroup.instance;
                if (group != null) {
                    group.setTokenCount(currentProjectUsages);
                }
            }

            @Override
            public final void onRewardedVideoFinished(double d, String str) {
                int currentProjectUsages = CounterStore.getCount(ActivityMain.this.appContext) + 1;
                CounterStore.setCount(ActivityMain.this.appContext, currentProjectUsages);
                TrackGroup group = TrackGroup.instance;
                if (group != null) {
                    group.setTokenCount(currentProjectUsages);
                }
            }

            @Override
            public final void onRewardedVideoClosed(boolean z) {
            }

            @Override
            public final void onRewardedVideoExpired() {
            }

            @Override
            public final void onRewardedVideoFailedToLoad() {
            }

            @Override
            public final void onRewardedVideoLoaded(boolean z) {
            }

            @Override
            public final void onRewardedVideoShowFailed() {
            }

            @Override
            public final void onRewardedVideoShown() {
            }
        });

        if (Appodeal.isLoaded(128)) {
            Appodeal.show(this, 128);
        } else {
            Appodeal.setInterstitialCallbacks(new InterstitialListener(this.adHelper));
            if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                Appodeal.show(this, Appodeal.INTERSTITIAL);
            }
        }
    }

    /**
     * Posts the toast to messageHandler, so it can be called from worker threads; before onCreate
     * creates that handler, it does nothing.
     */
    public final void showSelectTrackToast() {
        Handler handler = messageHandler;
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public final void run() {
                try {
                    Toast.makeText(ActivityMain.this.appContext, ActivityMain.this.getString(R.string.save_ok), Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Same pattern on toastHandler: callable from any thread, a no-op before onCreate, and display
     * failures are swallowed.
     */
    public final void showToast(final String message) {
        Handler handler = toastHandler;
        if (handler == null) return;

        handler.post(new Runnable() {
            @Override
            public final void run() {
                try {
                    Toast.makeText(ActivityMain.this.appContext, message, Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Same preparation as startTrackCut, with the sample range handed to ExportEraseThread.
     */
    public final void startTrackErase(int trackId) {
        if ((currentTrack = trackGroup.getSource(trackId)) == null) {
            return;
        }

        ViewTrack view = trackGroup.getTrack(trackId);
        int offset = view != null ? view.getTrackOffset() : 0;
        String inputPath = currentTrack.getWave().getPath();

        if (currentTrack.getLength() <= 0) {
            return;
        }
        String dstPath = inputPath.replaceAll("(?i)\\.wav", "0.wav");
        extension = getFileExtension(dstPath);
        startPos = trackGroup.getStartMarker(trackId);
        endPos = trackGroup.getSelectedEnd();
        double startTime = trackGroup.getTimeAt(trackId, startPos);
        double endTime = trackGroup.getTimeAt(trackId, endPos);
        int startSample = trackGroup.getSampleAt(trackId, startTime);
        int endSample = trackGroup.getSampleAt(trackId, endTime);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(R.string.render_save_title);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        try {
            progressDialog.show();
        } catch (Exception ex) {
            instance.showToast(getString(R.string.render_save_title));
        }

        new ExportEraseThread(this, dstPath, startSample, endSample, trackId, offset).start();
    }

    final void startLocationServiceIfNeeded() {
        String serviceClass = LocationUpdateService.class.getName();
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        boolean serviceRunning = false;
        // getRunningServices is deprecated and on newer systems lists at least the caller's own
        // services, which is all this lookup needs. The service is started only when no running
        // entry has its class name, and start failures are ignored.
        for (ActivityManager.RunningServiceInfo serviceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.equals(serviceInfo.service.getClassName())) {
                serviceRunning = true;
                break;
            }
        }

        if (!serviceRunning) {
            try {
                startService(new Intent(getApplicationContext(), LocationUpdateService.class));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Updates the time display when the playback position changed
     */
    public final void updatePositionDisplay() {
        // Reads the native playback position and posts the formatted text through the view, so it
        // can be called from a non-UI thread. Unchanged positions skip the post.
        double updatedPosition = getPlaybackPosition();

        if (updatedPosition != playbackPosition) {
            final String timeText = formatTime(updatedPosition);
            timeDisplay.post(new Runnable() {
                @Override
                public final void run() {
                    ActivityMain.this.timeDisplay.setText(timeText);
                }
            });
            playbackPosition = updatedPosition;
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 1 with RESULT_OK and data is handled; every other result, including
        // code 0 from the project screen, returns here.
        if (requestCode == 2) {
            return;
        }
        if (requestCode != 1) {
            return;
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        if (intent == null) {
            return;
        }

        Uri srcUri = intent.getData();
        sourceUri = srcUri;

        Cursor cursor = instance.getContentResolver().query(srcUri, null, "", null, null);
        String absolutePath;
        // If the provider returns a closed cursor, the URI path is tried as a plain file path
        // instead. No cursor gives no path.
        if (cursor == null) {
            absolutePath = null;
        } else if (cursor.isClosed()) {
            File file = new File(srcUri.getPath());
            if (file.exists()) {
                cursor.close();
                absolutePath = file.getAbsolutePath();
            } else {
                cursor.close();
                absolutePath = null;
            }
        } else if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            // Reads the file path from the "_data" column; a provider without it gives no path.
            int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            absolutePath = dataColumn < 0 ? null : cursor.getString(dataColumn);
            try {
                cursor.close();
            } catch (Exception ignored) {
            }
        } else {
            cursor.close();
            absolutePath = null;
        }

        // The picked file stays the user's: only its copy below is loaded, so it is not kept in
        // sourceFilePath for onDestroy to delete.
        currentFilePath = absolutePath;
        if (currentFilePath == null) {
            return;
        }

        // The picked file is copied into the app's external files folder under its own name, for
        // example ".../Download/song.mp3" becomes "<files>/song.mp3", overwriting any earlier
        // copy. copyFile swallows its errors, so loadTrack runs even when the copy failed.
        File srcFile = new File(currentFilePath);
        String destPath = appContext.getExternalFilesDir(null).getAbsolutePath() + "/" + srcFile.getName();
        File destDir = new File(appContext.getExternalFilesDir(null).getAbsolutePath() + "/");
        if (!destDir.exists() && !destDir.mkdir()) {
            destPath = appContext.getExternalFilesDir(null).getAbsolutePath() + "/" + srcFile.getName();
        }

        File destFile = new File(destPath);

        try {
            copyFile(srcFile, destFile);
            // Open the copied file on track 0
            trackGroup.loadTrack(0, destPath, false, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks through MessageDialog, whose answer goes to ExitAppHandler on the main looper. If the
     * dialog cannot be shown, exitApp runs directly, with one retry if that throws.
     */
    @Override
    public final void onBackPressed() {
        try {
            Looper looper = Looper.getMainLooper();
            Message message = Message.obtain(new ExitAppHandler(this, looper));
            new MessageDialog(this, "", message).show();
        } catch (Exception e) {
            try {
                exitApp();
            } catch (Exception e2) {
                exitApp();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // instance is set first because initViews and other calls below go through it.
        instance = this;

        //Always use light mode
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // The main-looper handlers are created before anything below posts to them: showToast,
        // showSelectTrackToast, chooseExportFormat and incrementCounter rely on them.
        postHandler = new Handler(Looper.getMainLooper());
        delayHandler = new Handler(Looper.getMainLooper());
        dialogHandler = new Handler(Looper.getMainLooper());
        appContext = getApplicationContext();
        themeColor = PreferenceManager.getDefaultSharedPreferences(appContext).getInt("AUDIOS_COLOR", ColorPickerDialog.DEFAULT_COLOR);
        messageHandler = new Handler(Looper.getMainLooper());
        toastHandler = new Handler(Looper.getMainLooper());

        playbackPosition = 0.0;
        boolean storagePermissionsGranted = false;

        try {
            // Also requests the four permissions when any is missing. Its answer arrives later in
            // onRequestPermissionsResult, which then starts the engine.
            storagePermissionsGranted = checkStoragePermissions();
        } catch (Exception ignored) {
        }

        File recDir = new File(appContext.getExternalCacheDir() + "/Rec/");

        if (!recDir.exists()) {
            recDir.mkdirs();
        }

        recDir.mkdirs();

        File tempDir = new File(appContext.getExternalFilesDir(null).getAbsolutePath() + "/Temp/");

        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }

        tempDir.mkdirs();
        File musicDir = new File(getMusicDirectory());

        if (!musicDir.exists()) {
            musicDir.mkdirs();
        }

        AudioManager audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The device's frames-per-buffer property is used when present, with 512 as the default
        // and 1024 as the cap: "1920" gives 1024 and "240" gives 240. A non-numeric value would
        // make parseInt throw.
        String bufferParam = audioMgr.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        int bufferSize = Integer.parseInt(bufferParam == null ? "512" : bufferParam);
        if (bufferSize > 1024) bufferSize = 1024;
        int sampleRate = 44100;

        audioParams = new long[]{0L, 0L, 0L, 0L, sampleRate, bufferSize};
        // With permissions missing, the engine is not started here; onRequestPermissionsResult
        // starts it after the microphone is granted.
        if (storagePermissionsGranted) {
            initAudioEngine();
        }

        // Usercentrics reports readiness or an error through these two callbacks.
        Usercentrics.isReady(new ConsentReadyCallback(this), new ConsentErrorCallback());

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationServiceIfNeeded();
        }

        // Reads the current license state through a shared BillingManager; onResume later replaces
        // it with a fresh instance.
        licenseManager = BillingManager.getInstance(appContext);
        licenseManager.refreshLicense();

        mixer = new AudioMixer();
        sourceFilePath = null;
        sourceUri = null;
        buttonsEnabled = false;
        currentTrack = null;
        // mainHandler must exist before initViews, whose setPlayButtonState call posts to it.
        mainHandler = new Handler(Looper.getMainLooper());

        // A Handler built with only a callback binds to the looper of the thread creating it, here
        // the main thread. Any message it gets opens the export format chooser; saveProject and
        // showConfirmDialog send it that way.
        uiHandler = new Handler(new Handler.Callback() {
            @Override
            public final boolean handleMessage(Message message) {
                ActivityMain.this.chooseExportFormat();
                return false;
            }
        });

        currentFilePath = "";

        initViews();
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ImageView playBtn = (ImageButton) v;
                if (playBtn == null) {
                    return;
                }

                ViewTrackGroup groupView = ActivityMain.this.trackGroupView;
                // Converts the track view's scroll position into a track position and plays every
                // track from there. The icon then follows whatever isPlaying reports after the
                // call.
                int currentPos = (int) TrackGroup.instance.toPosition(groupView.position);
                ActivityMain.this.trackGroup.playAll(currentPos, -1);

                if (ActivityMain.this.trackGroup.isPlaying()) {
                    playBtn.setImageResource(android.R.drawable.ic_media_pause);
                } else {
                    playBtn.setImageResource(android.R.drawable.ic_media_play);
                }
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ActivityMain.this.trackGroup.rewind();
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ActivityMain.this.trackGroup.skipForward();
            }
        });

        muteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                TrackGroup group = ActivityMain.this.trackGroup;
                // Toggles each track on its own, so mixed states invert: a muted track and an
                // unmuted one become unmuted and muted. The solo button below works the same way.
                for (Map.Entry<Integer, ViewTrack> entry : group.tracks.entrySet()) {
                    int key = entry.getKey();
                    group.tracks.get(key).toggleMute();
                }
            }
        });

        soloAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                TrackGroup group = ActivityMain.this.trackGroup;
                for (Map.Entry<Integer, ViewTrack> entry : group.tracks.entrySet()) {
                    int key = entry.getKey();
                    group.tracks.get(key).toggleSolo();
                }
            }
        });

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        panel = findViewById(R.id.settings_layout);
        panel.setVisibility(View.GONE);
        EditText bpmEdit = instance.findViewById(R.id.bpmEdit);
        EditText signatureEdit = instance.findViewById(R.id.signatureEdit);
        // Disable input fields
        timeDisplay = instance.findViewById(R.id.timeDisplay);
        // The BPM, signature and time fields are made non-focusable so they act as displays, and
        // the time starts at "00:00:00.00".
        bpmEdit.setFocusable(false);
        signatureEdit.setFocusable(false);
        timeDisplay.setFocusable(false);
        timeDisplay.setText(formatTime(0.0));
        // After half a second, any soft keyboard opened for a focused view is hidden; failures are
        // ignored.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public final void run() {
                ActivityMain activity = ActivityMain.this;
                try {
                    View currentFocus = activity.getCurrentFocus();
                    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
                    if (inputManager != null && currentFocus != null) {
                        inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    }
                } catch (Exception ignored) {
                }
            }
        }, 500L);
        // The track group is initialised only after the views are bound. Temp files are cleared at
        // start only when write storage access is granted.
        trackGroup.init();
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            clearTempFiles();
        }

        showTab(1);
        // The terms open at every start until their Accept is pressed.
        if (!PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("TERMS_OF_SERVICE_INITED", false)) {
            startActivity(new Intent(this, ActivityPrivacy.class));
        }
    }

    @Override
    protected final void onDestroy() {
        Log.i("Audiosdroid", "ActivityMain OnDestroy");
        if (sourceFilePath != null) {
            try {
                // On exit, a file kept in sourceFilePath and its media entry are deleted (an import
                // keeps none: the picked file stays the user's). A failed delete shows the error dialog.
                if (!new File(sourceFilePath).delete()) {
                    showErrorDialog(new Exception(), R.string.error_file_delete);
                }

                getContentResolver().delete(sourceUri, null, null);
            } catch (SecurityException e) {
                showErrorDialog(e, R.string.error_file_delete);
            }
        }

        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Space toggles playback. Pausing resets the play icon, and playing starts from startPos,
        // the last marker start, not from the view's scroll position. The key is consumed; other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_SPACE) {
            int playPos = startPos;
            synchronized (this) {
                if (trackGroup.isPlaying()) {
                    synchronized (this) {
                        playButton.setImageResource(android.R.drawable.ic_media_play);
                        trackGroup.pause();
                    }
                } else {
                    trackGroup.playAll(playPos, -1);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        appContext.getExternalFilesDir(null).getAbsolutePath();
        // Only menu item id 1 is handled: it starts the Pro purchase and consumes the event.
        if (item.getItemId() != 1) {
            return false;
        }
        BillingManager.getInstance(appContext).purchasePro();
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A grant of either fine or coarse location starts the location service, asks again (which
        // goes out only while fine is still missing), and resets BACKGROUND_DECIDED to false.
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {
            boolean permissionsGranted = false;
            for (int i = 0; i < permissions.length; i++) {
                if (locationPermissions.contains(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permissionsGranted = true;
                    break;
                }
            }

            if (permissionsGranted) {
                startLocationServiceIfNeeded();
                requestLocationPermissions();
                PreferenceManager.getDefaultSharedPreferences(appContext).edit().putBoolean("BACKGROUND_DECIDED", false).apply();
            }
            return;
        }

        // The recorder needs the microphone's grant alone: it writes to the app's own cache folder,
        // so the storage answers (always denied on newer systems) do not hold it back.
        int micResult = Arrays.asList(permissions).indexOf(Manifest.permission.RECORD_AUDIO);
        if (requestCode == REQUEST_CODE_BACKGROUND_PERMISSION) {
            if (PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("BACKGROUND_LOCATION_GRANTED", false)) {
                PreferenceManager.getDefaultSharedPreferences(appContext).edit().putBoolean("BACKGROUND_DECIDED", true).apply();
            }
        } else if (requestCode == RECORD_AUDIO_PERMISSION && micResult >= 0 && grantResults[micResult] == PackageManager.PERMISSION_GRANTED) {
            // Creates the Temp and Rec folders if needed and starts the engine. The recorder is
            // opened only if the record button asked for it; any failure is ignored.
            try {
                File tempDir = new File(appContext.getExternalFilesDir(null).getAbsolutePath() + "/Temp/");
                if (!tempDir.exists()) {
                    tempDir.mkdirs();
                }
                File recDir = new File(appContext.getExternalCacheDir() + "/Rec/");
                if (!recDir.exists()) {
                    recDir.mkdirs();
                }

                initAudioEngine();
                if (pendingOpen) {
                    pendingOpen = false;
                    openSelectedTrackRecorder();
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
        instance = this;
        // A new BillingManager is made on each resume, and its refreshed result sets the shared
        // licensed flag. Licensed users return early; others get the ad helper's consent applied,
        // with errors ignored.
        licenseManager = new BillingManager(appContext);
        BillingManager.setBilled(licenseManager.refreshLicense());

        try {
            if (BillingManager.isLicensed()) {
                return;
            }

            if (adHelper != null) {
                adHelper.applyConsent();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saves the track count in the bundle under TRACK_COUNT.
        outState.putInt("TRACK_COUNT", trackGroup.trackCount);
        super.onSaveInstanceState(outState);
    }

    public final boolean checkStoragePermissions() { //Requests the missing permissions and returns false if any is missing
        int readPermissionCheck = ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermissionCheck = ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int recordPermissionCheck = ContextCompat.checkSelfPermission(appContext, Manifest.permission.RECORD_AUDIO);
        int phoneStatePermissionCheck = ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE);
        // Besides storage and the microphone, this also requires READ_PHONE_STATE. The request
        // shares RECORD_AUDIO_PERMISSION, so the engine starts once the microphone alone is
        // granted.
        if (readPermissionCheck == PackageManager.PERMISSION_GRANTED && writePermissionCheck == PackageManager.PERMISSION_GRANTED && recordPermissionCheck == PackageManager.PERMISSION_GRANTED && phoneStatePermissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE}, RECORD_AUDIO_PERMISSION);
        return false;
    }

    public final boolean hasStoragePermissions() { //Same as checkStoragePermissions without the phone state permission
        int readPermissionCheck = ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermissionCheck = ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int recordPermissionCheck = ContextCompat.checkSelfPermission(appContext, Manifest.permission.RECORD_AUDIO);
        if (readPermissionCheck == PackageManager.PERMISSION_GRANTED && writePermissionCheck == PackageManager.PERMISSION_GRANTED && recordPermissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO_PERMISSION);
        return false;
    }

    /**
     * Same preparation as startTrackCut, with the sample range handed to ExportMoveThread.
     */
    public final void startTrackMove(int trackId) {
        if ((currentTrack = trackGroup.getSource(trackId)) == null) {
            return;
        }

        ViewTrack view = trackGroup.getTrack(trackId);
        int offset = view != null ? view.getTrackOffset() : 0;
        String inputPath = currentTrack.getWave().getPath();

        if (currentTrack.getLength() <= 0) {
            return;
        }
        String dstPath = inputPath.replaceAll("(?i)\\.wav", "0.wav");
        extension = getFileExtension(dstPath);
        startPos = trackGroup.getStartMarker(trackId);
        endPos = trackGroup.getSelectedEnd();
        double startTime = trackGroup.getTimeAt(trackId, startPos);
        double endTime = trackGroup.getTimeAt(trackId, endPos);
        int startSample = trackGroup.getSampleAt(trackId, startTime);
        int endSample = trackGroup.getSampleAt(trackId, endTime);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(R.string.render_save_title);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        try {
            progressDialog.show();
        } catch (Exception ex) {
            instance.showToast(getString(R.string.render_save_title));
        }

        new ExportMoveThread(this, dstPath, startSample, endSample, trackId, offset).start();
    }

    public final void clearTempFiles() { //Removes temporary export files
        try {
            String filePath = appContext.getExternalFilesDir(null).getAbsolutePath() + "/Temp/";
            // Only entries directly in Temp are deleted. File.delete fails on a folder that is not
            // empty, so such folders stay, and a missing Temp folder makes listFiles return null
            // and ends the method.
            File[] files = new File(filePath).listFiles();
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].exists()) {
                    files[i].delete();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The content description doubles as the state marker: the icon and description change only
     * when the description differs from the wanted one, so repeated calls with the same value do
     * no redraw. The update is posted to the main thread, so this can be called from worker
     * threads.
     */
    public final void setPlayButtonState(boolean enabled) {
        buttonsEnabled = enabled;
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (ActivityMain.this.buttonsEnabled) {
                    if (!playButton.getContentDescription().equals(getString(R.string.record_action_stop))) {
                        playButton.setImageResource(android.R.drawable.ic_media_pause);
                        playButton.setContentDescription(getString(R.string.record_action_stop));
                        playButton.invalidate();
                    }
                } else if (!playButton.getContentDescription().equals(getString(R.string.record_action_start))) {
                    playButton.setImageResource(android.R.drawable.ic_media_play);
                    playButton.setContentDescription(getResources().getText(R.string.record_action_start));
                    playButton.invalidate();
                }
                Log.v("Enable Disable", "Buttons");
            }
        });
    }

    /**
     * Playback stops and the project is saved to backupExit.prj before leaving. Licensed users
     * finish at once. A failure while saving skips straight to the ad step, where unlicensed users
     * get an interstitial before finish. finish runs on every path.
     */
    public final void exitApp() {
        try {
            trackGroup.stopAll();
            trackGroup.saveProjectFile(TrackGroup.projectsDir + "backupExit.prj");

            //Exit app if PRO user
            if (BillingManager.isLicensed()) {
                finish();
                return;
            }
        } catch (Exception ignored) {
        }

        if (adHelper != null) {
            boolean adShown;
            if (BillingManager.isLicensed()) {
                adShown = false;
            } else {
                Appodeal.show(adHelper.activity, Appodeal.INTERSTITIAL);
                adShown = true;
            }
            if (adShown) {
                finish();
                return;
            }
        }
        finish();
    }

    /**
     * Declares the entry points of the native library loaded in the static block. The slot
     * arguments refer to the engine's track slots, the same numbers reloadTracks opens from 0 to
     * 8.
     */
    public static native void AudiosIO(int command, String tempDir, long[] params);

    private void showErrorDialog(Exception e, int errorResId) {
        showResultDialog(e, getResources().getText(errorResId));
    }

    public static native int decodeFile(int slot, String inputPath, String outputPath, int sampleRate);

    public static native int encodeFile(String inputPath, String outputPath);

    public static native int getBitDepth(int slot);

    public static native int getChannelNum(int slot);

    public static native double getDuration(int slot);

    public static native double getEncodeProgress();

    public static native int getMaxAmplitude();

    public static native double getMixProgress();

    public static native double getPlaybackPosition();

    public static native double getProgress();

    public static native int getSampleRate(int slot);

    public static native void initEncoder(int channels, int sampleRate, int kbps, int mode, int quality);

    public static native boolean isPlaying();

    public static native boolean isTrackPlaying(int slot);

    public static native void mix(String outputPath);

    public static native double offlineTimeStretching(int slot, String inputPath, String outputPath, float ratio, int cents, long startByte, long endByte, boolean selectionOnly);

    public static native void onFxValue(int slot, int fxId, float value, float cents, boolean flag);

    public static native void onPlayPauseStop(int slot, int command);

    public static native void onPlayStopAll(boolean play, double startMs, int exceptSlot);

    public static native void onRecord(String path, boolean start, boolean playOthers, int slot);

    public static native void openTrack(int slot, String path);

    public static native void seek2Position(int slot, double positionMs, boolean flag);

    public static native void setPlaybackDiff(double diffMs);

    public static native void setPlaybackPos(double positionMs);

    public static native void setTrackTimeOffset(int slot, double offsetMs);

    public static native void setVolume(int slot, double left, double right);

    /**
     * Dereferences instance, so it needs a created activity; the result ends with a slash.
     */
    public static String getDefaultDirectory() {
        return instance.getExternalFilesDir(null).getAbsolutePath() + "/";
    }

    /**
     * Returns the extension with its dot: "take0.wav" gives ".wav". A name without a dot makes
     * lastIndexOf return -1, and substring then throws StringIndexOutOfBoundsException.
     */
    public static String getFileExtension(String fileName) { //Returns the extension including the dot
        return fileName.substring(fileName.lastIndexOf('.'), fileName.length());
    }

    public final void setEndPos(int endPos) {
        this.endPos = endPos;
    }

    public final void setPanelVisibility(int visibility) {
        panel.setVisibility(visibility);
    }

    public final void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    /**
     * Runs on the main thread through postHandler. For unlicensed users each call adds one to the
     * shared count, and the fifth call shows an interstitial and resets the count to 0. Licensed
     * users leave the count untouched.
     */
    public final void incrementCounter() {  //used for Interstitial ads
        postHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (BillingManager.isLicensed()) {
                    return;
                }
                if (++AdsManager.interstitialCount >= 5) {
                    ActivityMain.this.adHelper.showInterstitial();
                    AdsManager.interstitialCount = 0;
                }
            }
        });
    }

    @Override
    protected final void onStop() {
        super.onStop();
    }

    /**
     * Handles the popup menu. Saving opens the preset screen. Deleting removes the current preset
     * and saves the bank, except for the default and reset presets. Resetting copies the current
     * knob values into the current preset, turns every effect off and saves, except for the
     * default preset. Unknown items return false.
     */
    private final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        @Override
        public final boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.savePreset -> {
                    ActivityMain.instance.startActivity(new Intent(
                            ActivityMain.this.appContext, ActivityPreset.class));
                    return true;
                }
                case R.id.deletePreset -> {
                    ActivityMain activity = ActivityMain.this;
                    ViewDashboard dashboard = activity.dashboard;
                    if (dashboard == null) {
                        return true;
                    }

                    EffectPreset preset = dashboard.currentPreset;
                    if (preset == null) {
                        return true;
                    }

                    String presetName = preset.name;

                    // The default and reset presets are never deleted; choosing delete on them
                    // only consumes the click.
                    if (presetName.contentEquals(activity.appContext.getString(R.string.defaultPreset))) {
                        return true;
                    }

                    if (presetName.contentEquals(ActivityMain.this.appContext.getString(R.string.resetPreset))) {
                        return true;
                    }

                    ViewDashboard currentDashboard = ActivityMain.this.dashboard;
                    EffectPreset current = currentDashboard.currentPreset;
                    if (current != null && current.name != currentDashboard.context.getString(R.string.defaultPreset)) {
                        PresetBank presetList = currentDashboard.presetBank;
                        presetList.items.remove(currentDashboard.currentPreset);
                        currentDashboard.savePresets();
                    }
                    return true;
                }
                case R.id.resetPreset -> {
                    ViewDashboard dashboard = ActivityMain.this.dashboard;
                    EffectPreset preset = dashboard.currentPreset;
                    if (preset != null && !preset.name.equals(dashboard.context.getString(R.string.defaultPreset))) {
                        // Store the current knob values in the preset and disable every effect
                        for (int i = 0; i < dashboard.knobs.length; i++) {
                            float knobValue = dashboard.knobs[i].value;
                            EffectPreset currentPreset = dashboard.currentPreset;
                            currentPreset.levels[i] = knobValue;
                            currentPreset.enabled[i] = false;
                        }

                        dashboard.savePresets();
                        return true;
                    }
                    return true;
                }
                default -> {
                    return false;
                }
            }
        }

        MenuItemClickListener() {
        }
    }
}
