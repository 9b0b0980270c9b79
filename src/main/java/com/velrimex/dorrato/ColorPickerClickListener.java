/*
 * Opens a color picker dialog when a tab is clicked, building it from the tab's context with the
 * main activity's main_holder layout as its host.
 */
package com.velrimex.dorrato;

import android.view.View;
import android.widget.LinearLayout;

final class ColorPickerClickListener implements View.OnClickListener  {

    final ViewSortTab tab;
    ColorPickerClickListener(ViewSortTab tab) {
        this.tab = tab;

    }


    @Override
    public final void onClick(View view) {
        LinearLayout host = ActivityMain.instance.findViewById(R.id.main_holder);

        ColorPickerDialog d = new ColorPickerDialog(tab.context, host);
        d.show();

    }
}
