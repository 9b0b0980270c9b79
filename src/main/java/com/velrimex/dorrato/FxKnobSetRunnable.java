/*
 * Runnable that sets a knob's seek bar to a stored value, then notifies the new value and
 * refreshes the knob's text.
 */
package com.velrimex.dorrato;

final class FxKnobSetRunnable implements Runnable  {

    final ViewFxKnob knob;
    final int progress;
    final boolean uiSync;
    FxKnobSetRunnable(ViewFxKnob viewFxKnob, int value) {
        knob = viewFxKnob;
        progress = value;
        // This is fixed to true, so run always calls notifyFxValue and passes true to updateText.
        uiSync = true;

    }
    @Override
    public final void run() {
        knob.seekBar.setProgress(progress);
        if (uiSync) {
            knob.notifyFxValue();
        }
        knob.updateText(uiSync);

    }
}
