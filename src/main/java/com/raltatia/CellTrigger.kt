/*
 * A trigger that holds while the cells reported by the notifier's telephony source include a
 * registered cell of the radio kind named by its CellTriggerType.
 */
package com.raltatia

import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoWcdma
import com.raltatia.sdk.data.trigger.CellTriggerType
import com.raltatia.sdk.data.trigger.TriggerType

/** A trigger on the serving cell: it holds while the device is registered on a cell of its kind. */
class CellTrigger(
    private val cellTriggerType: CellTriggerType,
    private val dataSource: CellInfoChangeNotifier
) : Trigger(dataSource) {
    /**
     * Matched by name, so each CellTriggerType needs a same-named TriggerType, else valueOf throws
     * at construction.
     */
    override val triggerType: TriggerType = TriggerType.valueOf(cellTriggerType.name)

    /**
     * Reads the cells on each check; an empty list gives false. A registered CellInfoLte with
     * LTE_CELL gives true; only unregistered LTE neighbours give false.
     */
    override fun isConditionMet(): Boolean = dataSource.source.getCellsInfo().any {
        it.isRegistered && when (cellTriggerType) {
            CellTriggerType.LTE_CELL -> it is CellInfoLte
            CellTriggerType.NR_CELL -> it is CellInfoNr
            CellTriggerType.GSM_CELL -> it is CellInfoGsm
            CellTriggerType.CDMA_CELL -> it is CellInfoCdma
            CellTriggerType.WCDMA_CELL -> it is CellInfoWcdma
        }
    }
}
