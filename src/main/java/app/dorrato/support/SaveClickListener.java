/*
 * Handles the save button: builds the target path from the name field and the chosen format and,
 * if no file is there yet, fills and sends the dialog's result Message. obj holds the bare name,
 * arg1 the type spinner position and arg2 the format index.
 */
package app.dorrato.support;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import com.velrimex.dorrato.ActivityMain;

import java.io.File;

final class SaveClickListener implements View.OnClickListener {

    final SaveDialog dialog;

    SaveClickListener(SaveDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        /* The SAVE button was pressed */
        String name = dialog.nameField.getText().toString();
        // Index 0 gives .wav and every mp3 rate gives .mp3, so the bitrate reaches the receiver
        // only through arg2.
        String formatName = (dialog.formatIndex == 0) ? ".wav" : ".mp3";
        String fileName = name + formatName;
        String pathName = ActivityMain.getDefaultDirectory() + fileName;
        File file = new File(pathName);
        /* Fill in the result */
        if (!file.exists()) {
            dialog.resultMessage.obj = name;
            dialog.resultMessage.arg1 = dialog.typeSpinner.getSelectedItemPosition();
            dialog.resultMessage.arg2 = dialog.formatIndex;

            dialog.resultMessage.setData(new Bundle());
            dialog.resultMessage.sendToTarget();
            dialog.dismiss();
        } else {
            /* A file of that name exists already */
            AlertDialog.Builder ad = new AlertDialog.Builder(ActivityMain.instance);
            ad.setTitle(dialog.context.getString(2131820646));
            ad.setMessage(pathName + " " + dialog.context.getString(2131820721));
            ad.setPositiveButton(dialog.context.getString(android.R.string.yes), new NoOpClickListener());
            // Appending the int 1 adds the character 1 to the name, so audio becomes audio1 and
            // the next press tries a new path while the dialog stays open.
            dialog.nameField.setText(name + 1);
            ad.show();
        }
    }
}
