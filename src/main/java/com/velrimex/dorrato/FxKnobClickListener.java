/*
 * Resets a knob's value through the knob's own resetValue each time the knob is clicked.
 */
package com.velrimex.dorrato;

import android.view.View;

final class FxKnobClickListener implements View.OnClickListener  {

    final ViewFxKnob knob;

    FxKnobClickListener(ViewFxKnob viewFxKnob) {
        knob = viewFxKnob;

    }

    @Override
    public final void onClick(View view) {
        knob.resetValue();
    }

}
