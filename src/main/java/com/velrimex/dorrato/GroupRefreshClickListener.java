/*
 * Adds a new track to the shared track group instance on every click.
 */
package com.velrimex.dorrato;

import android.view.View;

final class GroupRefreshClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        TrackGroup.instance.addTrack();
    }
}
