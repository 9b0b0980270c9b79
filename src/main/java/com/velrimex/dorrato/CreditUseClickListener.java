/*
 * Spends one credit to play the tracks. Licensed users, or those with a positive CounterStore
 * count, play, and the stored count drops by one but never below zero, so a licensed user at 0
 * stays at 0. Everyone else gets the confirm dialog.
 */
package com.velrimex.dorrato;

import android.content.Context;
import android.view.View;

import app.dorrato.support.BillingManager;
import app.dorrato.support.CounterStore;

final class CreditUseClickListener implements android.view.View.OnClickListener
{
    final ViewMenuHome home;
    final Context context;

    public final void onClick(View view)
    {
        int i = CounterStore.getCount(context);
        int j;
        if (BillingManager.isLicensed() || i > 0)
        {
            int k = i - 1;
            j = k;
            if (k < 0)
            {
                j = 0;
            }
            home.playTracks(null);
            CounterStore.setCount(context, j);
            return;
        } else
        {
            ActivityMain.instance.showConfirmDialog(null);
            return;
        }
    }

    CreditUseClickListener(ViewMenuHome viewmenuhome, Context context1)
    {
        home = viewmenuhome;
        context = context1;
    }
}
