/*
 * Toggles the track group each time the group token is clicked.
 */
package com.velrimex.dorrato;

import android.view.View;

final class GroupTokenClickListener implements View.OnClickListener  {

    final TrackGroup group;
    GroupTokenClickListener(TrackGroup group1) {
        group= group1;

    }

    @Override
    public final void onClick(View view) {
        group.toggleGroup();


    }
}
