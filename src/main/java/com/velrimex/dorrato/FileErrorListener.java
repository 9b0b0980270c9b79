/*
 * Click handler that does nothing, so OK on the file alert only dismisses it.
 */
package com.velrimex.dorrato;

import android.content.DialogInterface;

final class FileErrorListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {

	}
}
