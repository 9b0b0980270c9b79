/*
 * Click handler for the number dialog's apply button that starts offline processing on the
 * selected track with the picked number, then closes the dialog.
 */
package app.dorrato.support;

import android.view.View;

import com.velrimex.dorrato.ActivityMain;
import com.velrimex.dorrato.TrackGroup;
import com.velrimex.dorrato.ViewTrack;

final class ApplyClickListener implements View.OnClickListener {

    final NumberPickerDialog dialog;

    ApplyClickListener(NumberPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        /* The APPLY TO ONE TRACK button was pressed */
        ViewTrack track = TrackGroup.instance.getSelectedTrack();
        // With no selected track nothing is started, but the dialog is still dismissed below.
        if (track != null) {
            int value = dialog.numberPicker.getValue();
            final int trackId = track.getTrackId();
            ActivityMain.instance.startOfflineProcess(trackId, value);
        }
        dialog.dismiss();
    }
}
