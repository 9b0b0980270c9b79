/*
 * Lets the user name the current knob settings of the shared dashboard and save them as a preset,
 * then selects and loads it. On save, the name is looked up in the dashboard's preset bank. A new
 * name becomes a preset holding each knob's level with every knob enabled, which is added to the
 * bank and persisted. A name already in the bank only shows a toast. In both cases the spinner
 * entry with that name is selected, the preset is loaded and the screen closes.
 */
package com.velrimex.dorrato;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

/**
 * Activity to name a preset and save it to the preset bank.
 */

public class ActivityPreset extends Activity {
	ViewDashboard dashboard;
	EditText nameInput;
	ImageButton saveButton;
	ImageButton cancelButton;
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dashboard = VelriMex.getInstance().dashboard;

		setContentView(R.layout.dialog_preset);

		nameInput = findViewById(R.id.preset_name_input);
		saveButton = findViewById(R.id.ok_button);
		cancelButton = findViewById(R.id.cancel_button);

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// The dashboard is fetched again at click time in case it was still null when
				// onCreate ran.
				if (dashboard == null) {
					dashboard = VelriMex.getInstance().dashboard;
				}
				String presetName = nameInput.getText().toString(); // result of edit text view

				// save data to presetbank - or show a toast if name exists
				if (dashboard.presetBank.findByName(presetName) == null) {
					EffectPreset newPreset = new EffectPreset();
					newPreset.name = presetName;
					// Copy the knob values.
					for (int c = 0; c < dashboard.knobs.length; c++) {
						// Levels are copied by knob position, so the preset's level and enabled
						// arrays must have at least as many entries as there are knobs.
						float val = dashboard.knobs[c].value;
						newPreset.levels[c] = val;
						newPreset.enabled[c] = true;
					}
					dashboard.presetBank.addItem(newPreset);
					dashboard.savePresets();
				} else {
					// PRESET Name Exists
					Toast.makeText(dashboard.getContext(), "Preset Name Exists", Toast.LENGTH_LONG).show();
				}

				// When the name was a duplicate, this selects and loads the preset already stored
				// under it, not the current knobs.
				String[] names = dashboard.getPresetNames();
				for (int i = 0; i < names.length; i++) {
					if (presetName.equals(names[i])) {
						final ViewDashboard d = dashboard;
						// Selection is posted to the spinner instead of being applied directly; if
						// no name matches, nothing is selected.
						d.presetSpinner.post(new SpinnerSelectRunnable(d, i));
						break;
					}
				}

				dashboard.loadPreset(presetName);
				finish();
			}

		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				finish();
			}
		});
	}
}
