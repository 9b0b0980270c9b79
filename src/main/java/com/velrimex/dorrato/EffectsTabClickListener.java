package com.velrimex.dorrato;

import android.view.View;

/** Bottom tab 4: marks itself and shows panel 3 of the main screen (see ActivityMain.showTab). */
final class EffectsTabClickListener implements View.OnClickListener {
    final ViewSortTab tab;

    EffectsTabClickListener(ViewSortTab tab) {
        this.tab = tab;
    }

    @Override
    public final void onClick(View view) {
        tab.selectTab(3);
        ActivityMain.instance.showTab(3);
    }
}
