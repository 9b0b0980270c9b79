/*
 * Handles a click on a dashboard tab by selecting dashboard tab 1, asking the main activity to
 * show its tab 3, then selecting tab 0 again.
 */
package com.velrimex.dorrato;

import android.view.View;

final class DashboardClickListenerTabOne implements View.OnClickListener {
  final ViewDashboard dashboard;

  DashboardClickListenerTabOne(final ViewDashboard viewDashboard) {
    this.dashboard = viewDashboard;
  }

  public final void onClick(final View view) {
    this.dashboard.selectTab(1);
    ActivityMain.instance.showTab(3);
    this.dashboard.selectTab(0);
  }
}
