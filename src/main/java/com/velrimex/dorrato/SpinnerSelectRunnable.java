/*
 * Selects the preset at index in the dashboard spinner, with animation, and records it as the
 * current preset; being a Runnable, it can be posted.
 */
package com.velrimex.dorrato;

final class SpinnerSelectRunnable implements Runnable
{
    final ViewDashboard dashboard;
    final int index;

    public final void run()
    {
        dashboard.presetSpinner.setSelection(index, true);
        dashboard.presetIndex = index;
    }

    SpinnerSelectRunnable(ViewDashboard viewdashboard, int index)
    {
        dashboard = viewdashboard;
        this.index = index;
    }
}
