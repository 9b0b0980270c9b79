/*
 * Cancels the delete-track confirmation dialog when its cancel button is pressed.
 */
package com.velrimex.dorrato;

import android.content.DialogInterface;

final class DeleteCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
