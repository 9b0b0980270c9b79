/*
 * Opens the project screen for users who are licensed or still have credits, and shows the project
 * menu to everyone else. Unlicensed users spend one credit on each open, stored in CounterStore
 * and mirrored to TrackGroup when it exists, so 3 credits become 2. Any exception here sends
 * unlicensed users to the Pro purchase flow.
 */
package com.velrimex.dorrato;

import android.content.Intent;
import android.view.View;

import app.dorrato.support.BillingManager;
import app.dorrato.support.CounterStore;

final class ProjectOpenClickListener implements android.view.View.OnClickListener
{
    public final void onClick(View view)
    {
        ActivityMain activitymain = ActivityMain.instance;
        int i = CounterStore.getCount(activitymain.appContext);
        try
        {
            if (!BillingManager.isLicensed() && i <= 0)
            {
                activitymain.showProjectMenu();
            } else
            {
                Intent intent = new Intent(activitymain, ActivityProject.class);
                int j = 0;
                // Request code 0 identifies this launch when its result comes back to
                // ActivityMain.
                activitymain.startActivityForResult(intent, 0);
                if (!BillingManager.isLicensed())
                {
                    if (--i >= 0)
                    {
                        j = i;
                    }
                    CounterStore.setCount(activitymain.appContext, j);
                    TrackGroup trackgroup = TrackGroup.instance;
                    if (trackgroup != null)
                    {
                        trackgroup.setTokenCount(j);
                    }
                }
            }
        }
        catch (Exception exception)
        {
            if (!BillingManager.isLicensed())
            {
                BillingManager.getInstance(activitymain.appContext).purchasePro();
            }
        }
    }

    ProjectOpenClickListener()
    {
    }
}
