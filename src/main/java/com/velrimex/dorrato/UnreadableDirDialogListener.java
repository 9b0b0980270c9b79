/*
 * Listener for the OK button of ActivityProject's unreadable-directory alert; its click handler
 * does nothing.
 */
package com.velrimex.dorrato;

import android.content.DialogInterface;

final class UnreadableDirDialogListener implements DialogInterface.OnClickListener {
    UnreadableDirDialogListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
