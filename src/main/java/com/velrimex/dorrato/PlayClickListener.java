/*
 * Saves the project if it has no saved name yet; otherwise shares the file under the saved name.
 */
package com.velrimex.dorrato;

import android.view.View;

final class PlayClickListener implements View.OnClickListener
{
    public final void onClick(View view)
    {
        if (ActivityMain.instance.savedName == null)
        {
            ActivityMain.instance.saveProject();
            return;
        }
        ActivityMain.instance.shareFile(ActivityMain.instance.savedName);
    }

    PlayClickListener()
    {
    }
}
