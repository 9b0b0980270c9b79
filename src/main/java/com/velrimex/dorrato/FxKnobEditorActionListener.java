package com.velrimex.dorrato;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * A value typed into a knob's field is applied when the keyboard's done action is pressed. Knob
 * type 5 shows its value as hundreds above 1200 (see ViewFxKnob.updateText), so it is read back
 * the same way.
 */
final class FxKnobEditorActionListener implements TextView.OnEditorActionListener {
    final ViewFxKnob knob;

    FxKnobEditorActionListener(ViewFxKnob viewFxKnob) {
        knob = viewFxKnob;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        try {
            float value = Float.parseFloat(view.getText().toString().trim());
            knob.setValue(knob.fxType == 5 ? value * 100f + 1200f : value);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }
}
