/*
 * Dialog click listener whose handler ignores the click and which button was pressed.
 */
package com.velrimex.dorrato;

import android.content.DialogInterface;

final class EmptyDialogListener implements DialogInterface.OnClickListener {
  public final void onClick(final DialogInterface dialogInterface, final int which) {}
}
