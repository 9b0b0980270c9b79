/*
 * A tap selects zero-based tab index 4, which is also the last page DashboardPageDownClickListener
 * can reach, since it clamps at 4.
 */
package com.velrimex.dorrato;

import android.view.View;

/** Shows effect page 5 (knobs 17-20) of the dashboard. */
final class DashboardClickListenerTabFive implements View.OnClickListener {
  final ViewDashboard dashboard;

  DashboardClickListenerTabFive(final ViewDashboard viewDashboard) {
    this.dashboard = viewDashboard;
  }

  public final void onClick(final View view) {
    this.dashboard.selectTab(4);
  }
}
