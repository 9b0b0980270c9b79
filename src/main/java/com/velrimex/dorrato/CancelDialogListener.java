/*
 * Dialog button listener that only cancels its dialog; ActivityProject uses it for negative
 * confirmation buttons.
 */
package com.velrimex.dorrato;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    CancelDialogListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
