/*
 * Records the chosen position of the save dialog's format spinner in formatIndex, which the save
 * button later turns into a file extension.
 */
package app.dorrato.support;

import android.view.View;
import android.widget.AdapterView;

final class FormatSelectedListener implements AdapterView.OnItemSelectedListener {

    final SaveDialog dialog;

    FormatSelectedListener(SaveDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Position 0 is wav and positions 1 to 5 are the mp3 rates, in the order SaveDialog fills
        // its adapter.
        dialog.formatIndex = pos;
    }
}
