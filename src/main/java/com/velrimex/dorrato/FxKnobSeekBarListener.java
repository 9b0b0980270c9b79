package com.velrimex.dorrato;

import android.widget.SeekBar;

/** A knob's seek bar: a change made by the user sets and stores the knob's value. */
final class FxKnobSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ViewFxKnob knob;

    FxKnobSeekBarListener(ViewFxKnob viewFxKnob) {
        knob = viewFxKnob;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            knob.applyProgress(progress);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
