package com.velrimex.dorrato;

import android.content.DialogInterface;

/**
 * Lets a dialog button close the dialog without any further action.
 */
final class NoOpDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {

    }
}
