/*
 * Builds a fixed bar of seven text-and-icon buttons laid out left to right in equal widths, in the
 * order held by editButtons. The constructor styles each button the same way and attaches one
 * click listener per button, passing this view to the four that take it. It also prepares a
 * non-cancellable horizontal progress dialog on the main activity. It relies on
 * ActivityMain.instance existing before construction, both for the dialog and, when
 * ViewTrack.density is still 1, for the screen density shared through that field.
 */
package com.velrimex.dorrato;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;

public class ViewMenuEdit extends ViewGroup {

	Button undoButton;
	Button selectButton;
	Button moveButton;
	Button cutButton;
	Button processButton;
	Button eraseButton;
	Button applyFxButton;
	Button[] editButtons;
	ViewTrack trackView;
	ViewDashboard dashboardView;
	Context context;
	ProgressDialog progressDialog;

	public ViewMenuEdit(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		setBackgroundResource(2131230928);

		undoButton = new Button(context);
		selectButton = new Button(context);
		moveButton = new Button(context);
		cutButton = new Button(context);
		processButton = new Button(context);
		eraseButton = new Button(context);
		applyFxButton = new Button(context);

		// A density of exactly 1 is treated as not yet read and is fetched from the display
		// metrics; on a true 1.0 screen this repeats each time but yields the same value.
		if (ViewTrack.density == 1) {
			DisplayMetrics dm = ActivityMain.instance.getResources()
					.getDisplayMetrics();
			if (dm != null)
				ViewTrack.density = dm.density;
			else
				ViewTrack.density = 1;
		}

		// Icons are 24 density-independent units square, for example 48 px at density 2.
		int iconSize = (int) (24 * ViewTrack.density);

		ViewMenuHome.setIconDrawable(context, undoButton,
				2131231022, iconSize, iconSize);
		ViewMenuHome.setIconDrawable(context, selectButton,
				2131230993, iconSize, iconSize);
		ViewMenuHome.setIconDrawable(context, moveButton,
				2131230997, iconSize, iconSize);
		ViewMenuHome.setIconDrawable(context, cutButton,
				2131230974, iconSize, iconSize);
		ViewMenuHome.setIconDrawable(context, processButton,
				2131230975, iconSize, iconSize);
		ViewMenuHome.setIconDrawable(context, eraseButton,
				2131230956, iconSize, iconSize);
		ViewMenuHome.setIconDrawable(context, applyFxButton,
				2131231009, iconSize, iconSize);

		new Handler( Looper.getMainLooper() );

		// Set up as a determinate horizontal bar that the user cannot cancel.
		progressDialog = new ProgressDialog( ActivityMain.instance );
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(2131820857);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);

		// Array order sets both the styling loop's order and the left-to-right placement in
		// onLayout.
		editButtons = new Button[7];

		editButtons[0] = undoButton;
		editButtons[1] = selectButton;
		editButtons[2] = moveButton;
		editButtons[3] = cutButton;
		editButtons[4] = processButton;
		editButtons[5] = eraseButton;
		editButtons[6] = applyFxButton;

		undoButton.setText(this.context.getString(2131821064));
		selectButton.setText(this.context.getString(2131820662));
		moveButton.setText(this.context.getString(2131820917));
		cutButton.setText(this.context.getString(2131820661));
		processButton.setText(this.context.getString(2131820663));
		eraseButton.setText(this.context.getString(2131820903));
		applyFxButton.setText(this.context.getString(2131820697));

		for (int i = 0; i < editButtons.length; i++) {
			editButtons[i].setBackgroundResource(2131230875);
			editButtons[i].setPadding(5, 5, 5, 5);
			editButtons[i].setTextColor(Color.WHITE);
			editButtons[i].setTextSize(8);
			editButtons[i].setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			addView(editButtons[i]);
		}

		undoButton.setOnClickListener(new EditUndoClickListener());
		selectButton.setOnClickListener(new SelectModeClickListener());
		moveButton.setOnClickListener(new MoveModeClickListener());
		cutButton.setOnClickListener(new EditCutClickListener(this));
		processButton.setOnClickListener(new EditProcessClickListener(this));
		eraseButton.setOnClickListener(new EditEraseClickListener(this));
		applyFxButton.setOnClickListener(new EditApplyFxClickListener(this));
	}

	/**
	 * Splits the width evenly across the seven buttons, each full height; a width of 705 gives 100
	 * px buttons and leaves 5 px unused on the right. Nothing is placed when the layout did not
	 * change.
	 */
	@Override
	protected final void onLayout( boolean changed, int l, int t, int r, int b ) {
		if ( !changed )
			return;

		int w = ( r - l ) / editButtons.length;
		int h = b - t;

		int x = l;

		for ( int i = 0; i < editButtons.length; i++ ) {
			editButtons[i].layout( x, 0, x + w, h );
			x += w;
		}
	}
}
