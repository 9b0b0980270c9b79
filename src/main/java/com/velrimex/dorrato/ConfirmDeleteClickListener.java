package com.velrimex.dorrato;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

final class ConfirmDeleteClickListener implements View.OnClickListener
{
    public final void onClick(View view)
    {
        try
        {
            // If building or showing the dialog throws, the project stays as it is: it is reset
            // only on the user's yes.
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.instance);
            builder.setTitle("").setMessage(2131820647).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                public final void onClick(DialogInterface dialog, int which)
                {
                    // On confirmation the service state is reset before the project.
                    LocationUpdateService.reset();
                    ActivityMain.instance.resetProject();
                }

            }
).setNegativeButton(android.R.string.no, null).show();
            return;
        }
        catch (Exception exception)
        {
        }
    }

    ConfirmDeleteClickListener()
    {
    }
}
