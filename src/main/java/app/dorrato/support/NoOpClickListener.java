/*
 * Dialog button handler that does nothing, so pressing its button only closes the alert.
 */
package app.dorrato.support;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

    NoOpClickListener() {
    }

    public void onClick(DialogInterface dialog, int id) {

    }
}
