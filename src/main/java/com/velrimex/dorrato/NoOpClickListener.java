package com.velrimex.dorrato;

import android.view.View;

// No-op 클릭 리스너
final class NoOpClickListener implements View.OnClickListener {
    /**
     * Empty handler, for places where a click listener is required but nothing should happen.
     */
    public final void onClick(View v) {
        // 아무 동작 안함
    }
}
