/*
 * Cancels the dialog when its negative button is pressed, closing the clear-track confirmation.
 */
package com.velrimex.dorrato;

import android.content.DialogInterface;

final class ClearCancelListener implements DialogInterface.OnClickListener {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }
