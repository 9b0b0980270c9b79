/*
 * Hosts the effect dashboard: five tab buttons, twenty effect knobs shown four per tab, a status
 * label, and up/down page buttons. The constructor builds the children and publishes the view
 * through VelriMex. It then loads the preset bank from shared preferences as JSON, seeding
 * built-in presets when the bank is empty, and selects the first tab. onLayout computes the tab,
 * knob and button geometry that layoutKnobs uses to place the current page. Presets reach the
 * knobs through the spinner and loadPreset. applyEffectsToTrack shows progress and hands off to
 * runOfflineEffects, which turns knob values into a stretch ratio and a shift, calls
 * ActivityMain.offlineTimeStretching, and loads the rendered file back on the main thread.
 */
package com.velrimex.dorrato;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ViewDashboard extends ViewGroup {

	/**
	 * The five tabs in display order; selectTab uses the same index to choose a knob page.
	 */
	Button[] tabButtons;
	Button tabOne;
	Button tabTwo;
	Button tabThree;
	Button tabFour;
	Button tabFive;

	int knobWidth;
	int knobHeight;
	int buttonSize;

	int layoutHeight;

	/**
	 * Columns per page in layoutKnobs. onLayout sets it to 4, so with four knobs per page every
	 * knob lands in row 0.
	 */
	int knobColumns = 4;
	/**
	 * Together with pageKnobCount, this is the window of knobs that the current tab shows. For tab
	 * 2 it is indexes 8 to 11.
	 */
	int pageStartIndex = 0;
	int pageKnobCount = 0;

	Handler handler;
	Context context;
	ProgressDialog progressDialog;

	SharedPreferences mPreferences;
	
	Spinner presetSpinner;
	String[] presetNames;
	String presetIndexKey = "PrefFxPresetIndex";
	int presetIndex;
	/**
	 * Stays false until the spinner's first onItemSelected. The selection fired while the spinner
	 * is being set up therefore only records the position, and later selections load the chosen
	 * preset into the knobs.
	 */
	boolean presetSelectionEnabled = false;

	TextView statusLabel;
	ImageButton upButton;
	ImageButton downButton;

	/**
	 * Index i here also indexes EffectPreset.levels and enabled. The ids given to setup do not
	 * follow array order: knobs[3] gets id 13.
	 */
	ViewFxKnob[] knobs;

	ViewFxKnob knobOne;
	ViewFxKnob knobTwo;
	ViewFxKnob knobThree;
	ViewFxKnob knobFour;
	ViewFxKnob knobFive;
	ViewFxKnob knobSix;
	ViewFxKnob knobSeven;
	ViewFxKnob knobEight;
	ViewFxKnob knobNine;
	ViewFxKnob knobTen;
	ViewFxKnob knobEleven;
	ViewFxKnob knobTwelve;
	ViewFxKnob knobThirteen;
	ViewFxKnob knobFourteen;
	ViewFxKnob knobFifteen;
	ViewFxKnob knobSixteen;
	ViewFxKnob knobSeventeen;
	ViewFxKnob knobEighteen;
	ViewFxKnob knobNineteen;
	ViewFxKnob knobTwenty;

	EffectPreset currentPreset;
	PresetBank presetBank;
	/**
	 * Writes the whole bank as JSON under "FxPresets" with a synchronous commit. It then rebuilds
	 * the spinner adapter so new names appear; if no spinner is attached yet, setPresetSpinner
	 * only stores null and returns.
	 */
	void savePresets() {
		SharedPreferences.Editor edit = mPreferences.edit();
		edit.putString("FxPresets", new Gson().toJson(presetBank));		
		edit.commit();
		setPresetSpinner(presetSpinner);
	}

	/**
	 * Returns names in bank order, so spinner position n matches items n; returns null only when
	 * no bank is loaded.
	 */
	final String [] getPresetNames() {
		if (presetBank == null) return null;
		String[] result = new String[presetBank.items.size()];
		int index = 0;
		for (EffectPreset item : presetBank.items) {
			result[index++] = item.name;
		}
		return result;
	}

	/**
	 * Checks only knobs 0 to 16, comparing each stored value for the track with its default by
	 * exact float inequality, and returns on the first difference.
	 */
	public final boolean hasTrackChanges(int track) {
		for (int index=0; index<17; index++) {
			if (knobs[index].loadValue(track) != knobs[index].defaultValue) {
				Log.v("Track Effect "+String.valueOf(track), "HasChange in Knob "+String.valueOf(index));
				return true;
			}
		}
		Log.v("Track Effect "+String.valueOf(track), "HasNoChange");
		return false;
	}

	public ViewDashboard(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Publishes this instance through VelriMex.getInstance().dashboard before any child is
		// built.
		VelriMex.getInstance().dashboard = this;
		this.presetIndex = 0;

		setBackgroundResource(R.drawable.bg_dashboard);

		// Bound to the main looper so the render thread and the progress TimerTask can post UI
		// work.
		handler = new Handler(Looper.getMainLooper());
		this.context = context;

		tabButtons = new Button[5];
		statusLabel = new TextView(context);

		tabOne = new Button(context);
		tabTwo = new Button(context);
		tabThree = new Button(context);
		tabFour = new Button(context);
		tabFive = new Button(context);

		tabButtons[0] = tabOne;
		tabButtons[1] = tabTwo;
		tabButtons[2] = tabThree;
		tabButtons[3] = tabFour;
		tabButtons[4] = tabFive;

		for (int index = 0; index < tabButtons.length; index++) {
			tabButtons[index].setBackgroundResource(R.drawable.bg_tab);
			tabButtons[index].setTextColor(Color.WHITE);
			tabButtons[index].setTextSize(10);
			tabButtons[index].setGravity(Gravity.CENTER);
			addView(tabButtons[index]);
		}

		tabOne.setText(context.getString(R.string.ctrl_view_i));
		tabTwo.setText(context.getString(R.string.ctrl_view_ii));
		tabThree.setText(context.getString(R.string.ctrl_view_iii));
		tabFour.setText(context.getString(R.string.ctrl_view_iv));
		tabFive.setText(context.getString(R.string.ctrl_view_v));

		addView(statusLabel);
		statusLabel.setTextColor(Color.WHITE);
		statusLabel.setTypeface(Typeface.DEFAULT_BOLD);
		statusLabel.setTextSize(10);
		statusLabel.setGravity(Gravity.CENTER);

		// Built with ActivityMain.instance rather than this view's context, so the activity
		// instance must already be set when the dashboard is inflated.
		progressDialog = new ProgressDialog(ActivityMain.instance);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(R.string.lbl_state_rendering);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);

		upButton = new ImageButton(context);
		upButton.setImageResource(2131230976);
		downButton = new ImageButton(context);
		downButton.setImageResource(2131231009);
		upButton.setBackgroundResource(2131230883);
		downButton.setBackgroundResource(2131230883);
		downButton.setScaleType(ImageView.ScaleType.FIT_XY);
		upButton.setScaleType(ImageView.ScaleType.FIT_XY);
		upButton.setPadding(7, 7, 7, 7);
		downButton.setPadding(7, 7, 7, 7);

    	mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    	
		knobs = new ViewFxKnob[20];

		knobOne = new ViewFxKnob(context);
		knobTwo = new ViewFxKnob(context);
		knobThree = new ViewFxKnob(context);
		knobFour = new ViewFxKnob(context);
		knobFive = new ViewFxKnob(context);
		knobSix = new ViewFxKnob(context);
		knobSeven = new ViewFxKnob(context);
		knobEight = new ViewFxKnob(context);
		knobNine = new ViewFxKnob(context);
		knobTen = new ViewFxKnob(context);
		knobEleven = new ViewFxKnob(context);
		knobTwelve = new ViewFxKnob(context);
		knobThirteen = new ViewFxKnob(context);
		knobFourteen = new ViewFxKnob(context);
		knobFifteen = new ViewFxKnob(context);
		knobSixteen = new ViewFxKnob(context);
		knobSeventeen = new ViewFxKnob(context);
		knobEighteen = new ViewFxKnob(context);
		knobNineteen = new ViewFxKnob(context);
		knobTwenty = new ViewFxKnob(context);
		
		knobs[ 0] = knobOne;
		knobs[ 1] = knobTwo;
		knobs[ 2] = knobThree;
		knobs[ 3] = knobFour;
		knobs[ 4] = knobFive;
		knobs[ 5] = knobSix;
		knobs[ 6] = knobSeven;
		knobs[ 7] = knobEight;
		knobs[ 8] = knobNine;
		knobs[ 9] = knobTen;
		knobs[10] = knobEleven;
		knobs[11] = knobTwelve;
		knobs[12] = knobThirteen;
		knobs[13] = knobFourteen;
		knobs[14] = knobFifteen;
		knobs[15] = knobSixteen;
		knobs[16] = knobSeventeen;
		knobs[17] = knobEighteen;
		knobs[18] = knobNineteen;
		knobs[19] = knobTwenty;

		// knobSix is set up with 1200, the same amount runOfflineEffects subtracts from
		// knobSix.value when deriving the shift.
		knobOne.setup(1, 1.0f, 0, 5);
		knobTwo.setup(2, 1.0f, 0, 5);
		knobThree.setup(3, 1.0f, 0, 5);
		knobFive.setup(4, 1.0f, .1f, 2);
		knobSix.setup(5, 1200, 0, 2400);
		knobSeven.setup(6, 1, .5f, 2);
		knobEight.setup(7, 0, 0, 1);
		knobNine.setup(8, 0, 0, 1);
		knobTen.setup(9, 0.8f, 0, 1);
		knobEleven.setup(10, 0.5f, 0, 1);
		knobTwelve.setup(11, 0.5f, 0, 1);
		knobThirteen.setup(12, 0, 0, 1);
		knobFour.setup(13, 0, 0, 1);
		knobFourteen.setup(14, 0, 0, 1);
		knobFifteen.setup(15, 0, 0, 1);
		knobSixteen.setup(16, 20, 20, 20000);
		knobSeventeen.setup(17, 0, 0, 1);
		knobEighteen.setup(18, 100.0f, 40, 240);
		knobNineteen.setup(19, 0.5f, 0, 1);
		knobTwenty.setup(20, 1, 0, 2);

		
		// All twenty knobs are children at once; layoutKnobs decides which are visible.
		for (int index = 0; index < knobs.length; index++) {
			addView(knobs[index]);
		}
		
		addView(downButton);
		addView(upButton);

		final String FX_PRESETS = "FxPresets";
		String presetList = mPreferences.getString(FX_PRESETS, "");
    	// With no stored key the string is empty, and Gson yields null for empty input, hence the
    	// fallback below.
    	presetBank = new Gson().fromJson(presetList, PresetBank.class);
		
    	if (presetBank == null) presetBank = new PresetBank();
    	
    	String presetName = context.getString(R.string.lbl_preset_manual);
		// Seeding runs only for an empty bank. It creates nine presets that start from every
		// knob's default with enabled false and differ only in levels 0, 4, 8 and 9. For example,
		// the chorus preset sets levels[0] = 1.25 and levels[8] = 0.6.
		if (presetBank.items.size() == 0) {
			EffectPreset preset = new EffectPreset();
			preset.name = presetName;
			for (int index=0; index<knobs.length; index++) {
				preset.levels[index] = knobs[index].defaultValue;
				preset.enabled[index] = false;
			}
			presetBank.addItem(preset);

			preset = new EffectPreset();
			preset.name = context.getString(R.string.preset_clean);
			for (int index=0; index<knobs.length; index++) {
				preset.levels[index] = knobs[index].defaultValue;
				preset.enabled[index] = false;
			}
			presetBank.addItem(preset);

			preset = new EffectPreset();
			preset.name = "Bass";
			for (int index=0; index<knobs.length; index++) {
				preset.levels[index] = knobs[index].defaultValue;
				preset.enabled[index] = false;
			}
			preset.levels[0] = 2;
			presetBank.addItem(preset);			

			preset = new EffectPreset();
			preset.name = context.getString(R.string.preset_chorus);
			for (int index=0; index<knobs.length; index++) {
				preset.enabled[index] = false;
				preset.levels[index] = knobs[index].defaultValue;
			}
			preset.levels[0] = 1.25f;
			preset.levels[8] = 0.6f;

			presetBank.addItem(preset);

			preset = new EffectPreset();
			preset.name = context.getString(R.string.preset_ajar);
			for (int index=0; index<knobs.length; index++) {
				preset.enabled[index] = false;
				preset.levels[index] = knobs[index].defaultValue;
			}
			preset.levels[0] = 1.5f;
			preset.levels[8] = 0.8f;
			preset.levels[9] = 0.8f;

			presetBank.addItem(preset);
			
			preset = new EffectPreset();
			preset.name = context.getString(R.string.preset_slow);
			for (int index=0; index<knobs.length; index++) {
				preset.enabled[index] = false;
				preset.levels[index] = knobs[index].defaultValue;
			}
			preset.levels[4] = 1.1f;
			presetBank.addItem(preset);
			
			preset = new EffectPreset();
			preset.name = context.getString(R.string.preset_fast);
			for (int index=0; index<knobs.length; index++) {
				preset.enabled[index] = false;
				preset.levels[index] = knobs[index].defaultValue;
			}
			preset.levels[4] = 0.9f;
			presetBank.addItem(preset);

			preset = new EffectPreset();
			preset.name = context.getString(R.string.preset_faster);
			for (int index=0; index<knobs.length; index++) {
				preset.enabled[index] = false;
				preset.levels[index] = knobs[index].defaultValue;
			}
			preset.levels[4] = 1.3f;
			presetBank.addItem(preset);

			preset = new EffectPreset();
			preset.name = context.getString(R.string.preset_fastest);
			for (int index=0; index<knobs.length; index++) {
				preset.enabled[index] = false;
				preset.levels[index] = knobs[index].defaultValue;
			}
			preset.levels[4] = 0.8f;
			presetBank.addItem(preset);
			
			// Persisting the seeded bank means later launches load it instead of seeding again.
			savePresets();
		}
		
		
		
		downButton.setOnClickListener(new DashboardPageDownClickListener(this));
		upButton.setOnClickListener(new DashboardPageUpClickListener(this));

		tabOne.setOnClickListener(new DashboardClickListenerTabOne (this));
		tabTwo.setOnClickListener(new DashboardClickListenerTabTwo (this));
		tabThree.setOnClickListener(new DashboardClickListenerTabThree (this));
		tabFour.setOnClickListener(new DashboardClickListenerTabFour (this));
		tabFive.setOnClickListener(new DashboardClickListenerTabFive (this));

		// knobWidth is still 0 at this point, so selectTab only records the page; placement
		// happens in onLayout.
		selectTab(0);
		
	}

	
	/**
	 * Renders the effects of one track to a new file; trackId is the id passed to getTrack,
	 * trackIndex only numbers the progress title. When inline is false the work runs on a
	 * background thread and progress is polled every 10 ms through the timer.
	 */
	public void applyEffectsToTrack(final int trackId, final int trackIndex, final Timer timer, final boolean inline, int renderMode, final boolean selOnly) {

		ViewTrack trackView = TrackGroup.instance.getTrack (trackId);
		if (trackView == null) {
			if (ActivityMain.instance != null) {
				ActivityMain.instance.showToast("Track not found!");
				return;
			}
		}

		// Playback stops before the track's file is read and the output is replaced.
		if (TrackGroup.instance.isPlaying()) {
			TrackGroup.instance.stopAll();
		}

		String inputName = trackView.getFilePath();

		if (inputName == null) return;

		// Every ".wav", matched case-insensitively, becomes "0.wav". For example, "take.wav"
		// becomes "take0.wav".
		final String outputName = inputName.replaceAll("(?i)\\.wav", "0.wav");
		File outputFile = new File(outputName);
		// An output left over from an earlier render is removed first.
		if (outputFile.exists()) 
			outputFile.delete();

		// A negative trackId renders nothing.
		if (trackId >= 0) {
			int trackNumber = trackIndex+1;
			// The title shows the track as 1-based: trackIndex 2 appears as 3.
			final String title = String.format(context.getString(R.string.lbl_state_rendering), trackNumber);
			if (!inline) {
				// The dialog is shown on the main thread; if show throws, the title is shown as a
				// toast instead.
				handler.post(new Runnable() {
					@Override
					public void run() {	
						try {
							progressDialog.show();
							progressDialog.setTitle(title);
						} catch (final Exception e) {	
							ActivityMain.instance.showToast(title);
						}
					}
				});	
				// Polls every 10 ms from the start and treats progress as a fraction, so 0.42
				// shows as 42. runOfflineEffects cancels this timer.
				timer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						final double progress = ActivityMain.getProgress();
						handler.post(new Runnable() {
							@Override
							public void run() {	
								progressDialog.setProgress( (int) (progress*100.0));					
							}
						});	
					}
				}, 0, 10);
			}

			// Inline mode renders on the caller's thread with no dialog or timer; otherwise the
			// work runs on a new thread.
			if (inline) {
				runOfflineEffects(inline, timer, trackId, outputName, inputName, renderMode, selOnly);
			} else {
				new Thread(new Runnable() { 
					@Override
					public void run() {
						runOfflineEffects(inline, timer, trackId, outputName, inputName, renderMode, selOnly);
					}
				}).start();
			}
		}	
	}

	/**
	 * trackIndex here receives the trackId from applyEffectsToTrack and is used as the id for knob
	 * storage and TrackGroup calls.
	 */
	public void runOfflineEffects(final boolean inline, Timer timer,final int trackIndex, final String outputName, String inputName, final int renderMode, final boolean selOnly) {
		// Offline process audio file

		float pitchValue = knobSeven.value;
		float speedValue =  knobFive.value;

		// knobFive.semitones is scaled by 100 and truncated. Only when that gives 0 is knobSix's
		// offset from 1200 used: a knobSix value of 1500 yields 300.
		int semitones = (int) (knobFive.semitones*100.0);

		if (semitones == 0) {
			semitones = semitones + (int) knobSix.value - 1200;
		}

		float effectRatio = 1;

		// Speed wins when it is not 1; otherwise pitch is used when it is not 0; otherwise the
		// ratio stays 1. For example, speed 1 and pitch 0.5 give 0.5.
		if (speedValue != 1) {
			effectRatio = speedValue;
		} else {
			if (pitchValue != 0) {
				effectRatio = pitchValue;
			}
		}

		// Uses each knob's stored value for this track, not its on-screen value, and covers all
		// twenty knobs.
		boolean hasAnyValue = false;
		for (int i=0; i<knobs.length; i++) {
			if (knobs[i].loadValue(trackIndex) != knobs[i].defaultValue){
				{
					hasAnyValue = true;
				}
			}
		}

		// Nothing to render: the background path's timer and dialog end here too.
		if (!hasAnyValue) {
			if (!inline) {
				timer.cancel();
				progressDialog.dismiss();
			}
			return;
		}


		// Selection bounds are converted from pixels to milliseconds and then to byte offsets in
		// this track's file.
		final long startByte = TrackGroup.instance.getByteOffset(trackIndex, (int) TrackGroup.instance.toMillis(TrackGroup.instance.getStartMarker(trackIndex)));
		// The end marker comes from getSelectedEnd with no track argument, while the start marker
		// is read per track.
		final long endByte = TrackGroup.instance.getByteOffset(trackIndex, (int) TrackGroup.instance.toMillis(TrackGroup.instance.getSelectedEnd()));

		Log.v("SelStartByte", String.valueOf(startByte));
		Log.v("SelEndByte", String.valueOf(endByte));
		Log.v("SelOnly", String.valueOf(selOnly));

		// A blocking call; in background mode it runs on the render thread.
		ActivityMain.offlineTimeStretching(trackIndex, inputName, outputName, effectRatio, semitones, startByte, endByte, selOnly);

		// Cancelling before posting the load stops progress updates once rendering is done.
		if (!inline) 
			timer.cancel();

		// The rendered file is loaded on the main thread. Only background mode then dismisses the
		// dialog and resets knobs, which writes defaults for tracks 0 to 7.
		handler.post(new Runnable() { 
			@Override
			public void run() {				

				TrackGroup.instance.loadTrack(trackIndex, outputName, inline, renderMode);					

				if (!inline) {
					progressDialog.dismiss();

					resetKnobs();
				}
			}
		});
	}

	/**
	 * Each call replaces the adapter and listener but keeps presetSelectionEnabled. Once the first
	 * selection has happened, a later call's setSelection loads that preset into the knobs.
	 */
	public void setPresetSpinner(Spinner spinner) {
		
		presetSpinner = spinner;
		
		String[] names = getPresetNames();
		if (names == null) return;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ActivityMain.instance, R.layout.spinnercelllayout, names);
		if (presetSpinner == null) return;
		presetSpinner.setAdapter(adapter);
		presetSpinner.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		presetSpinner.setPrompt("Select Preset");
	
		presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				presetNames = getPresetNames();
				if (presetNames == null) return;
				// Ignores a position beyond the current names, for example after the bank shrinks.
				if (presetNames.length <= position) return;
				
				if (presetSelectionEnabled) {
					loadPreset(presetNames[position]);
				}
				
				presetIndex = position;
				final SharedPreferences.Editor editor = mPreferences.edit();		
	            editor.putInt(presetIndexKey, position); 		
	            editor.apply();
	            
	            if (!presetSelectionEnabled)
	            	presetSelectionEnabled = true;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}	
						
		});
		
		
		// Restores the remembered position; this fires onItemSelected, which on the first call
		// only records the index.
		if ((presetSpinner.getCount() > 0) && (presetIndex < presetSpinner.getCount()))
			presetSpinner.setSelection(presetIndex, true);	
	}


	/**
	 * Divides the value by 100 before storing, so 75 is stored as 0.75. The key is "audiosdroid_"
	 * plus fxName, "_" and the track, in the knob's own prefs, written asynchronously by apply.
	 */
	public void saveKnobValue(int track, int knob, float value) {
		
		ViewFxKnob knobView = knobs[knob];
		String key = knobView.fxName+"_"+String.valueOf(track);
		
		SharedPreferences.Editor editor = knobView.prefs.edit();		
        value = value/100.0f;
        editor.putFloat("audiosdroid_"+key, value); 		
        editor.apply();
        
        // The knob refreshes only when it currently shows the track that was written.
        if (knobView.trackIndex == track)
        	knobView.setTrack(track);
				
	}

	/**
	 * Resets each knob and saves that value for tracks 0 to 7. Any exception ends the loop
	 * silently, so knobs after the failing one keep their values.
	 */
	public void resetKnobs() {
		try {
			for (int index = 0; index < knobs.length; index++) {
				knobs[index].resetValue();
				for (int track = 0; track < 8; track++)
					knobs[index].saveValue(track);
			}
		} catch (final Exception e) {}
	}
	
	/**
	 * Tab n shows knobs 4n to 4n+3. An index outside 0 to 4 keeps the previous page and leaves no
	 * tab selected.
	 */
	public void selectTab(int index) {
		
		if (index == 0) {
			pageStartIndex = 0;
			pageKnobCount = 4;
		} else if (index == 1) {
			pageStartIndex = 4;
			pageKnobCount = 4;
		} else if (index == 2) {
			pageStartIndex = 8;
			pageKnobCount = 4;
		} else if (index == 3) {
			pageStartIndex = 12;
			pageKnobCount = 4;
		} else if (index == 4) {
			pageStartIndex = 16;
			pageKnobCount = 4;
		}

		for (int count = 0; count < tabButtons.length; count++) {
			if (count != index)
				tabButtons[count].setSelected(false);
			else 
				tabButtons[count].setSelected(true);
		}
		
		View menuView = ViewMenuHome.instance;
		if (menuView != null)
			menuView.requestLayout();
		
        requestLayout();
		// Placement needs the sizes that only onLayout sets, so until then the page change waits
		// for layout.
		if (knobWidth > 0) {
			layoutKnobs();
		}
	}

	public void loadPreset(String name) {
				
		currentPreset = presetBank.findByName(name);
					
		for (int index=0; index<knobs.length; index++) {
			knobs[index].setValue(currentPreset.levels[index]);
		}

	}

	/**
	 * Knobs sit 48dp down, below the tabs, and each spans from its top to layoutHeight. With
	 * density 2 and knobWidth 180, slot 2 gets left 360 and top 96.
	 */
	public void layoutKnobs() {

		int offset = (int) (ViewTrack.density * 48);

		for (int slot = 0; slot < pageKnobCount; slot++) {
			int column = slot % knobColumns;
			int row = slot / knobColumns;

			ViewFxKnob knob = knobs[pageStartIndex + slot];
			int left = column * knobWidth;
			int top = row * knobHeight;
			knob.layout(
					left,
					top + offset,
					left + knobWidth,
					layoutHeight
					);
		}

		// Knobs outside the page are GONE so they take no space and receive no touches.
		for (int index = 0; index < knobs.length; index++) {
			if (index < pageStartIndex || index >= pageStartIndex + pageKnobCount) {
				knobs[index].setVisibility(View.GONE);
			} else { knobs[index].setVisibility(View.VISIBLE);
				knobs[index].requestLayout();
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		// Geometry is recomputed only when the bounds change.
		if (!changed)
			return;

		int dashboardWidth = right - left;
		// Each tab gets a fifth of the width and is 48dp tall; an 800px width gives 160px tabs.
		int tabWidth = dashboardWidth / 5;
		int navHeight = (int) (ViewTrack.density * 48);

		for (int index=0; index < tabButtons.length; index++) {
			tabButtons[index].layout(tabWidth * index, 0, tabWidth * (index+1), navHeight);
		}

		layoutHeight = (int)((double)(bottom - top));

		buttonSize = (int) (ViewTrack.density * 40);
		// A 40dp column on the right is kept for the buttons. With width 800 and density 2,
		// buttonSize is 80 and knobWidth is 180.
		knobWidth = (int)((double)(dashboardWidth - buttonSize) / (double)4 );
		knobHeight = layoutHeight;
		knobColumns = (dashboardWidth - buttonSize) / knobWidth;

		if (layoutHeight > (dashboardWidth-buttonSize)) {
			knobWidth = (dashboardWidth - buttonSize) / 4;
			knobHeight = layoutHeight;
		}

		// Whatever the division above gave, four columns are used.
		knobColumns = 4;

		// The down button is at the bottom right, the up button above it, and the status label
		// above that, each buttonSize square.
		downButton.layout(dashboardWidth  - buttonSize, bottom - top-buttonSize, dashboardWidth, bottom - top);
		upButton.layout(dashboardWidth - buttonSize, (bottom - top)-(buttonSize*2), dashboardWidth, bottom - top-buttonSize);
		statusLabel.layout(dashboardWidth - buttonSize, (bottom - top)-(buttonSize*3), dashboardWidth, bottom - top-(buttonSize*2));

		layoutKnobs();

	}

}
