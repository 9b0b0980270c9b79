package com.velrimex.dorrato;

import android.view.View;

final class FourthMenuClickListener implements View.OnClickListener
{
    public final void onClick(View view)
    {
        // Saves the current project.
        ActivityMain.instance.saveProject();
    }

    FourthMenuClickListener()
    {
    }
}
