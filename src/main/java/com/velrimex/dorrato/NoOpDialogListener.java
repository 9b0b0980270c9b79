package com.velrimex.dorrato;

import android.content.DialogInterface;

// No-op 다이얼로그 리스너
final class NoOpDialogListener implements DialogInterface.OnClickListener {
    /**
     * An empty dialog handler, for buttons whose only effect is the dialog's own dismissal.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // 아무 동작 안함
    }
}
