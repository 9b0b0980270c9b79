/*
 * Relays cell-info updates from a TelephonyInfo source as BaseNotifier notifications, through a
 * listener that the constructor registers on that source.
 */
package com.raltatia;

import android.telephony.CellInfo;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class CellInfoChangeNotifier extends BaseNotifier {
    public final TelephonyInfo source;

    public CellInfoChangeNotifier(@Nullable TelephonyInfo telephonyInfo) {
        this.source = telephonyInfo;
        telephonyInfo.registerCellsInfoListener(new PhoneStateUpdateReceiver.CellsInfoChangedListener() {
            @Override
            public void onCellInfoChanged(@Nullable List<? extends CellInfo> list) {
                // The cell list is dropped, so listeners learn only that a change happened.
                CellInfoChangeNotifier.this.notifyListener();
            }
        });
    }
}
