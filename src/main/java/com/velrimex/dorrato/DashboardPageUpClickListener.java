package com.velrimex.dorrato;

import android.view.View;

/** The up arrow: the previous page of effect knobs. */
final class DashboardPageUpClickListener implements View.OnClickListener {
  final ViewDashboard dashboard;

  DashboardPageUpClickListener(final ViewDashboard viewDashboard) {
    this.dashboard = viewDashboard;
  }

  public final void onClick(final View view) {
    int page = this.dashboard.pageStartIndex / 4;
    this.dashboard.selectTab(Math.max(0, page - 1));
  }
}
