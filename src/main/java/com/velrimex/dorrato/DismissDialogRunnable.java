package com.velrimex.dorrato;

// 이동 내보내기 실패 시 다이얼로그 닫기 Runnable
final class DismissDialogRunnable implements Runnable {
    final ExportMoveThread thread;

    /**
     * Posted separately from the error runnable, so the dialog closes before the error is
     * reported.
     */
    DismissDialogRunnable(ExportMoveThread thread) {
        this.thread = thread;
    }

    @Override
    public final void run() {
        // Dismiss only when the dialog exists and is showing.
        if (thread.activity.progressDialog != null && thread.activity.progressDialog.isShowing()) {
            thread.activity.progressDialog.dismiss();
        }
    }
}
