package com.velrimex.dorrato;

import android.view.View;

// A click listener that does nothing.
final class NoOpClickListener implements View.OnClickListener {
    /**
     * Empty handler, for places where a click listener is required but nothing should happen.
     */
    public final void onClick(View v) {
        // Nothing to do.
    }
}
