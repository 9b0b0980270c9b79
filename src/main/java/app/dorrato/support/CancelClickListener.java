/*
 * Click handler that closes the number picker dialog without starting anything, unlike the apply
 * button.
 */
package app.dorrato.support;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

    final NumberPickerDialog dialog;

    CancelClickListener(NumberPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        /* The Cancel button was pressed */
        dialog.dismiss();
    }
}
