/*
 * Shows a dialog naming a saved path and reports the pressed button to a Handler through one
 * Message. The constructor builds the dialog and keeps the message, and show() displays it. Open
 * and Share each write their own result id into arg1 before sending the message, while Close sends
 * nothing.
 */
package app.dorrato.support;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;

import com.velrimex.dorrato.R;

/**
 * Told after an export was saved: "Open" loads the file into the editor, "Share" shares it. The
 * choice goes back in msg.arg1 (R.id.audioread_success or R.id.fatal_exception).
 */
public final class SavedFileDialog {
    private final AlertDialog.Builder builder;
    private final Message resultMessage;

    /**
     * msg needs a target Handler, because sendResult posts it with sendToTarget; the caller reads
     * the choice from arg1 on that Handler's thread.
     */
    public SavedFileDialog(Context context, String path, Message msg) {
        resultMessage = msg;
        builder = new AlertDialog.Builder(context)
                .setTitle("Saved")
                .setMessage(path)
                .setPositiveButton("Open", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult(R.id.audioread_success);
                    }
                })
                .setNeutralButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult(R.id.fatal_exception);
                    }
                })
                .setNegativeButton("Close", null);
    }

    public void show() {
        builder.show();
    }

    /**
     * Overwrites whatever arg1 the caller had set. The dialog closes after one button, so one
     * show() sends the message at most once.
     */
    private void sendResult(int result) {
        resultMessage.arg1 = result;
        resultMessage.sendToTarget();
    }
}
