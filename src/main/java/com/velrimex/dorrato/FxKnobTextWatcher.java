package com.velrimex.dorrato;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches a knob's value field. The knob writes that field itself on every change, so typed text
 * is taken only on the done action (FxKnobEditorActionListener) and nothing is done here.
 */
final class FxKnobTextWatcher implements TextWatcher {
    final ViewFxKnob knob;

    FxKnobTextWatcher(ViewFxKnob viewFxKnob) {
        knob = viewFxKnob;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
