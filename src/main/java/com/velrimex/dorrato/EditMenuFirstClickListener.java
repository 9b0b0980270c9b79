package com.velrimex.dorrato;

import android.view.View;

/**
 * Opens audio settings for the selected track, or shows a toast when no track is selected.
 */
final class EditMenuFirstClickListener implements View.OnClickListener  {

    final ViewMenuEdit editMenu;
    EditMenuFirstClickListener(ViewMenuEdit viewMenuEdit) {
        editMenu = viewMenuEdit;

    }

    @Override
    public final void onClick(View view) {
        editMenu.trackView = TrackGroup.instance.getSelectedTrack();
        if (editMenu.trackView != null) {

            editMenu.trackView. openAudioSettings();

        }
        else {
            ActivityMain p = ActivityMain.instance;
            if (p != null) {
                p.showSavedToast();
            }
        }

    }


}
