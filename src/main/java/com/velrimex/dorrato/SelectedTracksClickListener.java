package com.velrimex.dorrato;

import android.view.View;

import java.util.Map;

/**
 * Loads the unsuffixed file for every selected track.
 */
final class SelectedTracksClickListener implements View.OnClickListener  {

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
