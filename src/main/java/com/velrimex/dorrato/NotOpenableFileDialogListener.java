/*
 * Listener for the OK button of ActivityProject's file alert; its click handler does nothing.
 */
package com.velrimex.dorrato;

import android.content.DialogInterface;

final class NotOpenableFileDialogListener implements DialogInterface.OnClickListener {
    NotOpenableFileDialogListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
