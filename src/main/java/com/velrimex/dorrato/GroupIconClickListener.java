/*
 * Toggles the track group each time the group icon is clicked.
 */
package com.velrimex.dorrato;

import android.view.View;

final class GroupIconClickListener implements View.OnClickListener  {

    final TrackGroup group;
    GroupIconClickListener(TrackGroup group1) {
        group = group1;

    }

    @Override
    public final void onClick(View view) {
        group.toggleGroup();
    }
}
