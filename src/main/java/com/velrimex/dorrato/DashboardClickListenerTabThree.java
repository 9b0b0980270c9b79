/*
 * A tap selects zero-based tab index 2, so the tab's number is one more than the index passed.
 */
package com.velrimex.dorrato;

import android.view.View;

/** Shows effect page 3 (knobs 9-12) of the dashboard. */
final class DashboardClickListenerTabThree implements View.OnClickListener {
  final ViewDashboard dashboard;

  DashboardClickListenerTabThree(final ViewDashboard viewDashboard) {
    this.dashboard = viewDashboard;
  }

  public final void onClick(final View view) {
    this.dashboard.selectTab(2);
  }
}
