package com.velrimex.dorrato;

import android.view.View;

/** Bottom tab 2: marks itself and shows panel 1 of the main screen (see ActivityMain.showTab). */
final class TrackMenuTabClickListener implements View.OnClickListener {
    final ViewSortTab tab;

    TrackMenuTabClickListener(ViewSortTab tab) {
        this.tab = tab;
    }

    @Override
    public final void onClick(View view) {
        tab.selectTab(1);
        ActivityMain.instance.showTab(1);
    }
}
