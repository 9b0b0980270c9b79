package com.velrimex.dorrato;

import android.view.View;

/** Bottom tab 1: marks itself and shows panel 0 of the main screen (see ActivityMain.showTab). */
final class HomeTabClickListener implements View.OnClickListener {
    final ViewSortTab tab;

    HomeTabClickListener(ViewSortTab tab) {
        this.tab = tab;
    }

    @Override
    public final void onClick(View view) {
        tab.selectTab(0);
        ActivityMain.instance.showTab(0);
    }
}
