/*
 * Builds one vertical effect control by hand: a 0–100 seek bar, minus and plus buttons, an
 * editable value field, a name label and an icon button, all placed in onLayout. setup picks the
 * effect's id and name from fxType, stores the value range and restores the saved value for the
 * current track. Seek bar progress reaches applyProgress, and the buttons change value directly;
 * both paths end in updateText, which may snap the value, recomputes seekPosition, refreshes the
 * text and passes the value on through notifyFxValue. Values persist in shared preferences under a
 * key built from a fixed prefix, fxName and the track index, so setup must run before any load or
 * save.
 */
package com.velrimex.dorrato;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ViewFxKnob extends ViewGroup {

	Context context;
	ViewEditText valueEdit;
	ImageButton iconButton;
	ViewSeekBarV seekBar;
	TextView nameLabel;

	private LinearLayout.LayoutParams layoutParams;
	View rightDivider;
	View leftDivider;
	String valueText;
	Button plusButton;
	Button minusButton;
	/**
	 * Track whose value is loaded, saved and reported; setup takes it from
	 * TrackGroup.instance.selectedId when that group exists, and notifyFxValue sends nothing while
	 * it is negative.
	 */
	int trackIndex;
	/**
	 * Amount one minus or plus press moves value: a fiftieth of the range, so min 0 and max 2 give
	 * 0.04.
	 */
	private float valueStep;
	/**
	 * Effect id sent with each value; setup makes it equal to fxType for types 1 to 20 and 0 for
	 * any other type.
	 */
	int fxId = 0;
	SeekBar.OnSeekBarChangeListener seekListener;
	/**
	 * Current effect value between minValue and maxValue; for types 4 and 6, updateText snaps it
	 * to a whole-semitone ratio.
	 */
	float value;
	float minValue;
	float maxValue;
	float defaultValue;
	int fxType;
	/**
	 * value mapped onto the seek bar's 0–100 scale, recomputed by updateText and read when
	 * progress is posted back to the bar.
	 */
	float seekPosition;
	/**
	 * Whole semitones from the last snap in updateText; notifyFxValue sends it times 100, so it
	 * stays 0 until a type 4 or 6 knob updates.
	 */
	double semitones;
	SharedPreferences prefs;
	String fxName;
	/**
	 * When true, applyProgress also clears the dashboard's preset selection flag.
	 */
	boolean dashboardSync = false;

	public ViewFxKnob(Context context) {
		super(context);
		this.context = context;
		layoutParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );

		semitones = 0;
		value = 1f;
		trackIndex = 0;
		minValue = 0f;
		nameLabel = new TextView( context );
		minusButton = new Button( context );
		plusButton = new Button( context );

		minusButton.setTextColor( Color.WHITE );
		plusButton.setTextColor( Color.WHITE );

		nameLabel.setMaxLines( 2 );

		valueEdit = new ViewEditText( context );
		valueEdit.setTextSize( 8 );
		valueEdit.setPadding( 0, 0, 0, 0 );
		nameLabel.setTextSize( 9 );
		valueEdit.setTextColor( Color.BLACK );

		seekBar = new ViewSeekBarV( context );
		int clr = Color.argb( 68, 22, 66, 44 );

		nameLabel.setGravity( Gravity.CENTER_HORIZONTAL );

		leftDivider = new View( context );
		leftDivider.setBackgroundColor( Color.BLACK );
		rightDivider = new View( context );
		rightDivider.setBackgroundColor( Color.BLACK );

		prefs = PreferenceManager.getDefaultSharedPreferences( this.context );

		setBackgroundColor( clr );
		nameLabel.setTextColor( Color.WHITE);
		minusButton.setBackgroundResource( 2131230877 );
		plusButton.setBackgroundResource( 2131230877 );
		minusButton.setText( "-" );
		plusButton.setText( "+" );
		minusButton.setPadding( 0, 5, 0, 0 );
		plusButton.setPadding( 0, 5, 0, 0 );

		minusButton.setGravity( Gravity.CENTER );
		plusButton.setGravity( Gravity.CENTER );
		minusButton.setTextSize( 12 );
		plusButton.setTextSize( 12 );

		// Max 100 matches the /100 and 100f factors used to convert between progress and value.
		seekBar.setMax( 100 );
		seekBar.setProgress( 0 );
		addView( seekBar );
		addView( leftDivider );
		addView( rightDivider );
		addView( valueEdit );
		addView( minusButton );
		addView( plusButton );
		addView( nameLabel );

		seekListener = new FxKnobSeekBarListener(this);

		valueEdit.setGravity( android.view.Gravity.TOP );

		valueEdit.setOnEditorActionListener( new FxKnobEditorActionListener(this) );
		valueEdit.addTextChangedListener( new FxKnobTextWatcher(this));
		seekBar.setFocusable( true );
		seekBar.setOnTouchListener( new FxKnobTouchListener(this) );
		seekBar.setOnSeekBarChangeListener( seekListener );
		iconButton = new ImageButton( this.context );
		iconButton.setPadding( 4, 4, 4, 4 );
		iconButton.setImageResource( 2131230976 );
		iconButton.setBackgroundColor( Color.TRANSPARENT );
		iconButton.setOnClickListener( new FxKnobClickListener(this));
		addView( iconButton );
		iconButton.setScaleType( ImageView.ScaleType.FIT_XY );
	}

	/**
	 * Maps progress 0–100 linearly onto minValue..maxValue; min 0.1, max 2 and progress 50 give
	 * 0.1 + 50 × 1.9 / 100 = 1.05.
	 */
	final void applyProgress(int progress) {
		seekPosition = progress;

		if ( fxType != 5 )
			value = minValue + ( ( seekPosition * ( maxValue - minValue ) ) / 100f );
		else
			value = minValue + ( ( progress * ( maxValue - minValue ) ) / 100f );
		
		// updateText runs before saving, so for types 4 and 6 the snapped value, not the raw
		// linear one, is what gets stored.
		updateText( true );
		SharedPreferences.Editor editor = prefs.edit();
		// Same key format as setup, setTrack and loadValue, so the value is read back per effect
		// name and track.
		String key = "audiosdroid_" + fxName + "_" + Integer.toString( trackIndex );
		editor.putFloat( key, value );
		editor.apply();

		// Only a dashboard-synced knob touches the main activity's dashboard; a presetIndex of 8
		// or less also posts a SelectionRunnable onto the spinner's queue.
		if ( dashboardSync ) {
			ViewDashboard dashboard = ActivityMain.instance.dashboard;
			dashboard.presetSelectionEnabled = false;
			if ( dashboard.presetIndex <= 8 ) {
				dashboard.presetSelectionEnabled = false;
				ActivityMain.instance.spinner.post( new SelectionRunnable( ActivityMain.instance ) );
			}
		}
	}
	
	/**
	 * Reads the stored value for any track without changing this knob's state; a track never saved
	 * falls back to defaultValue.
	 */
	public final float loadValue( int track ) {
		String key = "audiosdroid_" + fxName + "_" + Integer.toString( track );
		
		return prefs.getFloat( key, defaultValue );
	}
	
	/**
	 * setValue already notifies through updateText(true), so notifyFxValue here sends the default
	 * a second time.
	 */
	public final void resetValue()
	{
		setValue( defaultValue );
		notifyFxValue();
	}

	public final void saveValue( int track ) {
		String key = fxName + "_" + Integer.toString( track );
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat( "audiosdroid_" + key, defaultValue );
		editor.apply();
	}

	/**
	 * Must run before any value is loaded, saved or shown, because fxName and the range are set
	 * only here; maxValue must differ from minValue, or every progress calculation divides by
	 * zero.
	 */
	public final void setup( int fxType, float defaultValue, float minValue, float maxValue ) {
		this.fxType = fxType;

		// fxType decides both fxName, which is shown and forms part of the preference key, and
		// fxId; an unknown type gives id 0 and an empty name.
		switch ( fxType ) {
			case 1:
				fxName = context.getString( 2131820602 );
				fxId = 1;
				break;

			case 2:
				fxName = context.getString( 2131820776 );
				fxId = 2;
				break;

			case 3:
				fxName = context.getString( 2131820734 );
				fxId = 3;
				break;

			case 4:
				fxName = context.getString( 2131820914 );
				fxId = 4;
				break;

			case 5:
				fxName = context.getString( 2131820845 );
				fxId = 5;
				break;

			case 6:
				fxName = context.getString( 2131820913 );
				fxId = 6;
				break;

			case 7:
				fxName = "Karaoke";
				fxId = 7;
				break;
				
			case 8:
				fxName = context.getString( 2131820876 );
				fxId = 8;
				break;

			case 9: {
				fxName = context.getString( 2131820878 );
				fxId = 9;
				break;
			}

			case 10:
				fxName = context.getString( 2131820877 );
				fxId = 10;
				break;

			case 11: {
				fxName = context.getString( 2131820880 );
				fxId = 11;
				break;
			}

			case 12: {
				fxName = context.getString( 2131820727 );
				fxId = 12;
				break;
			}

			case 13: {
				fxName = context.getString( 2131820726 );
				fxId = 13;
				break;
			}

			case 14: {
				fxName = context.getString( 2131820730 );
				fxId = 14;
				break;
			}

			case 15: {
				fxName = context.getString( 2131821068 );
				fxId = 15;
				break;
			}

			case 16: {
				fxName = context.getString( 2131821069 );
				fxId = 16;
				break;
			}

			case 17: {
				fxName = context.getString( 2131820694 );
				fxId = 17;
				break;
			}

			case 18:
				fxName = context.getString( 2131820692 );
				fxId = 18;
				break;

			case 19:
				fxName = context.getString( 2131820693 );
				fxId = 19;
				break;

			case 20:
				fxName = context.getString( 2131820691 );
				fxId = 20;
				break;

			default:
				fxId = 0;
				fxName = "";
		}

		this.defaultValue = defaultValue;
		this.minValue = minValue;
		this.maxValue = maxValue;
		valueStep = ( maxValue - minValue ) / 50f;

		// With no TrackGroup instance the knob keeps its current trackIndex, which is 0 from the
		// constructor.
		TrackGroup trackGroup = TrackGroup.instance;
		if ( trackGroup != null )
			trackIndex = trackGroup.selectedId;

		String key = "audiosdroid_" + fxName + "_" + Integer.toString( trackIndex );
		value = prefs.getFloat( key, defaultValue );

		// The inverse of applyProgress: min 0.1, max 2 and value 1 give 47.
		int progress = (int) ( ( 100f * ( value - minValue ) ) / ( maxValue - minValue ) );
		// Posting defers setProgress to a later pass of the bar's message queue instead of running
		// it inside setup.
		seekBar.post( new FxKnobProgressRunnable(this, progress) );

		nameLabel.setText( fxName );
	}
	
	/**
	 * Sets value from code; updateText may snap it and recomputes seekPosition, which the posted
	 * runnable reads only when it runs.
	 */
	public final void setValue( float value ) {
		this.value = value;
		updateText( true );
		seekBar.post( new Runnable() {
			public void run() {
				seekBar.setProgress( (int) seekPosition );
			}
		} );
		valueEdit.setTextDeferred( valueText );
	}

	/**
	 * Passes semitones × 100 alongside the value, so 7 semitones are sent as 700.
	 */
	public final void notifyFxValue() {
		if ( trackIndex >= 0 )
			ActivityMain.onFxValue( trackIndex, fxId, value, (float) ( semitones * 100 ), false );
	}

	/**
	 * Switches to another track and loads its stored value; only value and trackIndex change here,
	 * and the bar is moved through the posted FxKnobSetRunnable.
	 */
	public final void setTrack( int track )
	{
		trackIndex = track;
		String key = "audiosdroid_" + fxName + "_" + Integer.toString( trackIndex );
		value = prefs.getFloat( key, defaultValue );
		int progress = (int) ( ( 100f * ( value - minValue ) ) / ( maxValue - minValue ) );
		seekBar.post( new FxKnobSetRunnable(this, progress) );
	}
	
	/**
	 * notify gates the engine call only in the type 4, 5 and 6 branches; the default branch calls
	 * notifyFxValue every time.
	 */
	final void updateText(boolean notify) {
		switch ( fxType ) {
		case 4:
		case 6:
			// snap the ratio to whole semitones
			semitones = Math.round( Math.log( value ) * 12 / Math.log( 2 ) );
			value = (float) ( Math.pow( 2.0, semitones / 12.0 ) * 1.0 );
			// Recomputed after the snap so the bar matches the snapped value, not the one the user
			// set.
			seekPosition = 100f * ( value - minValue ) / ( maxValue - minValue );

			if ( notify )
				notifyFxValue();

			valueText = String.format( "%.1f", value );

			// Only type 4 shows the semitone count under the name; type 6 shows just the ratio
			// text.
			if ( fxType == 4 ) {
				nameLabel.setText( fxName + "\n" + String.format( "%.2f", semitones ) );
			}

			valueEdit.setTextDeferred( valueText );

			break;

		// A type 5 value is shown shifted and scaled: 1400 displays as 2.00 and 1200 as 0.00.
		case 5:
			if ( notify )
				notifyFxValue();
			seekPosition = 100f * ( value - minValue ) / ( maxValue - minValue );

			valueText = String.format( "%.2f", ( value - 1200f ) / 100f );

			valueEdit.setTextDeferred( valueText );

			break;

		default:
			valueText = String.valueOf( value );
			seekPosition = 100f * ( value - minValue ) / ( maxValue - minValue );
			valueEdit.setTextDeferred( valueText );
			notifyFxValue();
		}
	}

	@Override
	protected final void onLayout( boolean changed, int left, int top, int right, int bottom ) {
		int childTop;
		int childLeft;
		int childRight;
		int childBottom;

		if ( !changed ) {
			return;
		}

		int width = right - left;
		int height = bottom - top;
		int border = 5;
		height -= border;
		// Example: a 120×305 knob gives usable height 300, knobSize 60 and centre x 60; the value
		// row and both buttons sit in y 240–300, and the seek bar in a 70 px strip at x 25–95, y
		// 37–257.
		int knobSize = height / 5;
		int offsetX = width / 2;

		// Name label
		nameLabel.layout( 30, 0, width - border, knobSize );

		// Value edit
		childLeft = knobSize;
		childTop = height * 4 / 5;
		childRight = width - knobSize;
		childBottom = height;
		valueEdit.layout( childLeft, childTop, childRight, childBottom );

		// Minus button
		childLeft = 0;
		childRight = knobSize;
		minusButton.layout( childLeft, childTop, childRight, childBottom );

		// Plus button
		childLeft = width - knobSize;
		childRight = width;
		plusButton.layout( childLeft, childTop, childRight, childBottom );

		minusButton.setWidth( knobSize );
		plusButton.setWidth( knobSize );

		minusButton.setHeight( knobSize );
		plusButton.setHeight( knobSize );

		// SeekBar
		childLeft = offsetX - 35;
		childTop = height / 8;
		childRight = offsetX + 35;
		childBottom = height * 7 / 8;

		childBottom -= border;

		seekBar.layout( childLeft, childTop, childRight, childBottom );

		// Divider
		childLeft = width - 2;
		childTop = 0;
		childRight = width;
		childBottom = height + 50;
		leftDivider.layout( childLeft, childTop, childRight, childBottom );

		childLeft = 0;
		childTop = height + 48;
		childBottom = height + 50;
		childRight = width;
		rightDivider.layout( childLeft, childTop, childRight, childBottom );

		layoutParams.weight = 1;
		layoutParams.gravity = Gravity.LEFT;
		seekBar.setLayoutParams( layoutParams );
		seekBar.setBackgroundColor( Color.DKGRAY );
		// Recomputed from value so the bar matches after a relayout.
		int progress = (int) ( ( 100f * ( value - minValue ) ) / ( maxValue - minValue ) );
		seekBar.post( new Runnable() {
			public void run() {
				seekBar.setProgress( progress );
			}
		} );

		childLeft = 0;
		childTop = knobSize;
		childRight = knobSize;
		childBottom = knobSize * 2;
		iconButton.layout( childLeft, childTop, childRight, childBottom );

		valueEdit.setGravity( Gravity.TOP | Gravity.CENTER_HORIZONTAL );

		minusButton.setOnClickListener( new OnClickListener() {
			public void onClick( View v ) {
				// Each press moves by valueStep, clamps at minValue, then rounds to two decimals:
				// 1.00 minus 0.04 gives 0.96.
				value -= valueStep;
				if ( value < minValue )
					value = minValue;
				double valueD = value;
				value = Math.round( valueD * 100 ) / 100f;

				updateText( true );
				seekBar.post( new Runnable() {
					public void run() {
						seekBar.setProgress( (int) seekPosition );
					}
				} );
			}
		} );

		plusButton.setOnClickListener( new OnClickListener() {
			public void onClick( View v ) {
				// Clamped at maxValue before rounding; with step 0.04, 1.98 becomes 2.02 and is
				// cut back to 2.00.
				value += valueStep;
				if ( value > maxValue )
					value = maxValue;
				double valueD = value;
				value = Math.round( valueD * 100 ) / 100f;

				updateText( true );
				seekBar.post( new Runnable() {
					public void run() {
						seekBar.setProgress( (int) seekPosition );
					}
				} );
			}
		} );
	}
}
