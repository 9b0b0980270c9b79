/*
 * A tap selects zero-based tab index 3; the page arrows compute this same index as pageStartIndex
 * / 4.
 */
package com.velrimex.dorrato;

import android.view.View;

/** Shows effect page 4 (knobs 13-16) of the dashboard. */
final class DashboardClickListenerTabFour implements View.OnClickListener {
  final ViewDashboard dashboard;

  DashboardClickListenerTabFour(final ViewDashboard viewDashboard) {
    this.dashboard = viewDashboard;
  }

  public final void onClick(final View view) {
    this.dashboard.selectTab(3);
  }
}
