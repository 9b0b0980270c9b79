/*
 * Opens the action's URL in whichever app handles a view intent.
 */
package com.velrimex.dorrato;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.Objects;

final class UrlOpenClickListener implements View.OnClickListener
{
    final ViewAction action;

    public final void onClick(View view)
    {
        ActivityMain activitymain = ActivityMain.instance;
        String url = action.url;
        // Without a main activity this throws before the try, so that null is not caught.
        Objects.requireNonNull(activitymain);
        try
        {
            // Any failure here, such as no app to open the link, is ignored.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activitymain.startActivity(intent);
            return;
        }
        catch (Exception exception)
        {
            return;
        }
    }

    UrlOpenClickListener(ViewAction viewaction)
    {
        action = viewaction;
    }
}
