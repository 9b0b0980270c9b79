/*
 * A tap selects zero-based tab index 1, the page right after index 0, which the up arrow clamps
 * to.
 */
package com.velrimex.dorrato;

import android.view.View;

/** Shows effect page 2 (knobs 5-8) of the dashboard. */
final class DashboardClickListenerTabTwo implements View.OnClickListener {
  final ViewDashboard dashboard;

  DashboardClickListenerTabTwo(final ViewDashboard viewDashboard) {
    this.dashboard = viewDashboard;
  }

  public final void onClick(final View view) {
    this.dashboard.selectTab(1);
  }
}
