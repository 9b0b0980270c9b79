package com.velrimex.dorrato;

import android.content.DialogInterface;

// A dialog listener that does nothing.
final class NoOpDialogListener implements DialogInterface.OnClickListener {
    /**
     * An empty dialog handler, for buttons whose only effect is the dialog's own dismissal.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Nothing to do.
    }
}
