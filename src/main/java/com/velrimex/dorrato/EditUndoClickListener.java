package com.velrimex.dorrato;

import android.view.View;

import java.util.Map;

/**
 * The Undo button: loads the unsuffixed file (the take before its last edit) for every selected
 * track.
 */
final class EditUndoClickListener implements View.OnClickListener  {

    @Override
    public final void onClick(View view) {
        for (Map.Entry<Integer, ViewTrack> entry : TrackGroup.instance.tracks.entrySet()) {
            ViewTrack t =  entry.getValue();
            if (t.isSelected()) {
                t.loadUnsuffixedFile();
            }
        }


    }


}
