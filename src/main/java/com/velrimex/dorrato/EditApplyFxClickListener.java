package com.velrimex.dorrato;

import android.view.View;

import java.util.Timer;

/** The Apply FX button: applies the dashboard's effects to the selected track. */
final class EditApplyFxClickListener implements View.OnClickListener
{
    final ViewMenuEdit menu;

    public final void onClick(View view)
    {
        // The dashboard is fetched lazily from the application on first click, so it may still be
        // null here.
        if (menu.dashboardView == null)
        {
            VelriMex app = VelriMex.getInstance();
            menu.dashboardView = app.dashboard;
        }
        TrackGroup trackgroup = TrackGroup.instance;
        int selectedId = trackgroup.selectedId;
        ViewTrack viewtrack = trackgroup.getSelectedTrack();
        int selectedIndex = TrackGroup.instance.getSelectedIndex();
        Timer timer = new Timer();
        if (menu.dashboardView != null && viewtrack != null)
        {
            // Runs only when both a dashboard and a selected track exist; otherwise the click does
            // nothing, and the new timer is stopped unused.
            menu.dashboardView.applyEffectsToTrack(selectedId, selectedIndex, timer, false, viewtrack.getTrackOffset(), true);
        }
        else
        {
            timer.cancel();
        }
    }

    EditApplyFxClickListener(ViewMenuEdit viewmenuedit)
    {
        menu = viewmenuedit;
    }
}
