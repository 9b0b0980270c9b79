/*
 * Saves the project through the main activity on each click.
 */
package com.velrimex.dorrato;

import android.view.View;

final class SaveProjectClickListener implements View.OnClickListener
{
    public final void onClick(View view)
    {
        ActivityMain.instance.saveProject();
    }

    SaveProjectClickListener()
    {
    }
}
