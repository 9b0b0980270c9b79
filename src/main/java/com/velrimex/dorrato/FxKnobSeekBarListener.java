package com.velrimex.dorrato;

import android.widget.SeekBar;

/**
 * A knob's seek bar: every change sets and stores the knob's value. The knob's own paths (touch,
 * typed value, -/+, reset, preset) all move it through setProgress, which Android reports as not
 * from the user.
 */
final class FxKnobSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ViewFxKnob knob;

    FxKnobSeekBarListener(ViewFxKnob viewFxKnob) {
        knob = viewFxKnob;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        knob.applyProgress(progress);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
