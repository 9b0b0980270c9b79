package com.velrimex.dorrato;

import android.view.View;

/** Bottom tab 3: marks itself and shows panel 2 of the main screen (see ActivityMain.showTab). */
final class EditTabClickListener implements View.OnClickListener {
    final ViewSortTab tab;

    EditTabClickListener(ViewSortTab tab) {
        this.tab = tab;
    }

    @Override
    public final void onClick(View view) {
        tab.selectTab(2);
        ActivityMain.instance.showTab(2);
    }
}
