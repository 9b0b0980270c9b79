package com.velrimex.dorrato;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Hands each whole number in the picker's editor to its listener. The picker shows the negated
 * track offset, so the listener gets the value negated back.
 */
final class NumberPickerTextWatcher implements TextWatcher {
    final ViewNumberPicker picker;

    NumberPickerTextWatcher(ViewNumberPicker viewNumberPicker) {
        picker = viewNumberPicker;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        int value;
        try {
            value = Integer.parseInt(editable.toString().trim());
        } catch (NumberFormatException e) {
            return;
        }
        picker.pressState = value;
        if (picker.listener != null) {
            picker.listener.setTrackOffsetAsync(-value);
        }
    }
}
