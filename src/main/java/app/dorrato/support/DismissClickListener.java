/*
 * Click handler for the save dialog's cancel button that closes the dialog without sending its
 * result Message.
 */
package app.dorrato.support;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {

    final SaveDialog dialog;

    DismissClickListener(SaveDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
