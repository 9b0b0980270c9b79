/*
 * On a click, reads the text that the settings' client id row shows, puts it on the clipboard as
 * plain text, and confirms with a short toast.
 */
package com.velrimex.dorrato;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

/** Copies the measurement SDK's client id shown in the settings row to the clipboard. */
final class CopyClientIdListener implements View.OnClickListener {
    final ViewSettings settings;
    final Context context;

    CopyClientIdListener(ViewSettings viewSettings, Context context) {
        settings = viewSettings;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        // The label is read at click time, so the copy matches whatever the row displays then,
        // even when it is empty.
        CharSequence clientId = settings.clientIdRow.label.getText();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("client id", clientId));
        Toast.makeText(context, "Client identifier copied", Toast.LENGTH_SHORT).show();
    }
}
