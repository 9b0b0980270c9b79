/*
 * Click handler that does nothing; OK on the unreadable-folder alert only dismisses it.
 */
package com.velrimex.dorrato;

import android.content.DialogInterface;

final class DirectoryErrorListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {

	}
}
