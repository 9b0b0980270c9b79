package com.velrimex.dorrato;

import android.content.DialogInterface;

/**
 * Cancels the dialog on click.
 */
final class CancelDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int i) {
        dialog.cancel();
    }
}
