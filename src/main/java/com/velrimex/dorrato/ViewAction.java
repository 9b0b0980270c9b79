/*
 * Settings row that creates its button and divider in code and places them in onLayout; the
 * button's clicks go to a UrlOpenClickListener built with this row.
 */
package com.velrimex.dorrato;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * A settings row holding one button over a 1-pixel divider; by default the button opens url.
 */
public class ViewAction extends ViewGroup {
    Button button;
    View divider;
    String url;

    public ViewAction(Context context) {
        super(context);
        this.button = new Button(context);
        this.button.setTextSize(12F);
        this.divider = new View(context);
        this.divider.setBackgroundColor(0xFF888888);
        this.button.setOnClickListener(new UrlOpenClickListener(this));
        addView(this.button);
        addView(this.divider);
    }

    public final void setLabel(String label) {
        this.button.setText(label);
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        // The button is inset 10 px on every side, and the divider takes the bottom pixel row;
        // with a height of 100 the button spans 10 to 90 and the divider 99 to 100.
        this.button.layout(10, 10, r - l - 10, height - 10);
        this.divider.layout(0, height - 1, r - l, height);
    }
}
