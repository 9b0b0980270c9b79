/*
 * Runnable that moves a knob's seek bar to a stored progress value; unlike FxKnobSetRunnable, it
 * neither notifies the value nor refreshes the knob's text.
 */
package com.velrimex.dorrato;

final class FxKnobProgressRunnable  implements Runnable  {

    final ViewFxKnob knob;
    final int progress;
    FxKnobProgressRunnable(ViewFxKnob viewFxKnob,int pr) {
        knob = viewFxKnob;
        progress = pr;

    }
    @Override
    public final void run() {
        knob.seekBar.setProgress(progress);
    }
}
