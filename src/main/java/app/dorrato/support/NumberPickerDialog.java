/*
 * Dialog that picks a whole number for the selected track; ApplyClickListener reads numberPicker
 * when apply is pressed and starts processing, while the cancel button only dismisses.
 */
package app.dorrato.support;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.NumberPicker;

import com.velrimex.dorrato.R;
import com.velrimex.dorrato.TrackGroup;
import com.velrimex.dorrato.ViewTrack;

public final class NumberPickerDialog extends Dialog {

    NumberPicker numberPicker;

    public NumberPickerDialog(Context ctx) {
        super(ctx);
        setContentView(2131492928);
        ViewTrack track = TrackGroup.instance.getSelectedTrack();
        String title = ctx.getString(2131820747);
        if (track != null) {
            final int trackId = track.getTrackId();
            // Track ids are shown one-based, so track id 0 appears as 1 in the title.
            title += " (" + ctx.getString(2131820921) + " " + String.valueOf(trackId + 1) + ")";
        }
        setTitle(title);

        /* The number picker */
        numberPicker = findViewById(R.id.dialog_numberpicker);
        // Picks are limited to the range 2 through 50 and start at 3.
        numberPicker.setMaxValue(50);
        numberPicker.setMinValue(2);
        numberPicker.setValue(3);
        /* Listeners of the buttons */
        Button applyButton;
        applyButton = findViewById(R.id.dialog_offline_add);
        applyButton.setOnClickListener(new ApplyClickListener(this));
        Button cancelButton;
        cancelButton = findViewById(R.id.dialog_offline_cancel);
        cancelButton.setOnClickListener(new CancelClickListener(this));
    }
}
