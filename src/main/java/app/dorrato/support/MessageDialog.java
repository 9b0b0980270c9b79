/*
 * Shows a prompt with three buttons and reports which one was pressed through the Message passed
 * in. Each button's listener calls sendResult with its own view id, which stores that id in arg1,
 * sends the Message to its target Handler and closes the dialog. The receiver tells yes, marker
 * and no apart by comparing arg1 with those ids.
 */
package app.dorrato.support;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.velrimex.dorrato.R;

public final class MessageDialog extends Dialog {

    private Message resultMessage;

    Context context;

    public MessageDialog(Context ctx, String message, Message msg) {
        super(ctx);
        context = ctx;
        setContentView(2131492923);
        setTitle(2131820584);
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        TextView mText = findViewById(R.id.message_text);
        // The caller's text is appended on a new line after a fixed string resource.
        mText.setText(context.getString(2131820894) + " \n" + message);
        /* onClick of the buttons */

        View saveButton;
        saveButton = findViewById(R.id.button_message_yes);
        View.OnClickListener saveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog.sendResult(MessageDialog.this, R.id.button_message_yes);
            }
        };
        saveButton.setOnClickListener(saveListener);

        View markerButton;
        markerButton = findViewById(R.id.button_message_marker);
        View.OnClickListener markerListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog.sendResult(MessageDialog.this, R.id.button_message_marker);
            }
        };
        markerButton.setOnClickListener(markerListener);

        View cancelButton;
        cancelButton = findViewById(R.id.button_message_no);
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog.sendResult(MessageDialog.this, R.id.button_message_no);
            }
        };
        cancelButton.setOnClickListener(cancelListener);

        resultMessage = msg;
    }

    /**
     * The one Message given to the constructor is reused for whichever button fires, so it carries
     * a single result; it is assigned before the constructor returns, so it is set before any
     * click can arrive.
     */
    static void sendResult(MessageDialog dlg, int result) {
        Message msg = dlg.resultMessage;
        msg.arg1 = result;
        msg.sendToTarget();
        dlg.dismiss();
    }
}
