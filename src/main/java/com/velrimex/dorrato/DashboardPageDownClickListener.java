package com.velrimex.dorrato;

import android.view.View;

/** The down arrow: the next page of effect knobs. */
final class DashboardPageDownClickListener implements View.OnClickListener {
  final ViewDashboard dashboard;

  DashboardPageDownClickListener(final ViewDashboard viewDashboard) {
    this.dashboard = viewDashboard;
  }

  public final void onClick(final View view) {
    int page = this.dashboard.pageStartIndex / 4;
    this.dashboard.selectTab(Math.min(4, page + 1));
  }
}
