/*
 * Shows a track's loading dialog. If showing it throws any exception, the given text is shown as a
 * toast instead.
 */
package com.velrimex.dorrato;

final class ShowDialogRunnable implements Runnable {

    final ViewTrack track;
    final String name;
    ShowDialogRunnable(ViewTrack track1, String msg) {
        track = track1;
        name = msg;
    }
    @Override
    public final void run() {
        try {
            track.loadingDialog.show();
        }
        catch (Exception e) {
            ActivityMain.instance.showToast(name);
        }
    }
}
