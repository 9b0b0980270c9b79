/*
 * Selects the item at position 1 of the activity's spinner, with animation; the constructor fixes
 * the position at 1.
 */
package com.velrimex.dorrato;

final class SelectionRunnable  implements Runnable {
     final ActivityMain activity;
     final int position;


    SelectionRunnable(ActivityMain activityMain) {
        activity = activityMain;
        position = 1;
    }
    @Override
    public final void run() {
        activity.spinner.setSelection(position, true);
    }
}
