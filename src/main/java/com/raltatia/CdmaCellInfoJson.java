/*
 * Builds the JSON form of one CDMA cell. The CellInfoBase constructor runs first, and then the
 * CDMA identity and signal-strength readings are written under fixed keys into the inherited json
 * object.
 */
package com.raltatia;

import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellInfoCdma;
import android.telephony.CellSignalStrengthCdma;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import org.json.JSONException;

/**
 * Information about particular CDMA cell
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public class CdmaCellInfoJson extends CellInfoBase {

    /**
     * The clock is passed only to the base constructor, and the class needs API 17 per its
     * annotation.
     */
    public CdmaCellInfoJson(@NonNull CellInfoCdma cellInfo, ClockProvider clock) {
        super(cellInfo, clock);
        // A JSONException is swallowed. Keys put before the failure stay and later ones are
        // missing, yet construction still completes.
        try {
            CellSignalStrengthCdma strengthCdma = cellInfo.getCellSignalStrength();
            CellIdentityCdma identityCdma = cellInfo.getCellIdentity();
            json.put("type", "cdma");
            // dbm, asu and level hold the generic strength values, while the cdma_ and evdo_ keys
            // below keep each technology's readings separately.
            json.put("dbm", strengthCdma.getDbm());
            json.put("asu", strengthCdma.getAsuLevel());
            json.put("level", strengthCdma.getLevel());
            json.put("basestation_id", identityCdma.getBasestationId());
            // Coordinates are stored exactly as CellIdentityCdma returns them, without any unit
            // conversion here.
            json.put("latitude", identityCdma.getLatitude());
            json.put("longitude", identityCdma.getLongitude());
            json.put("network_id", identityCdma.getNetworkId());
            json.put("system_id", identityCdma.getSystemId());
            json.put("cdma_ecio", strengthCdma.getCdmaEcio());
            json.put("cdma_dbm", strengthCdma.getCdmaDbm());
            json.put("cdma_level", strengthCdma.getCdmaLevel());
            json.put("evdo_ecio", strengthCdma.getEvdoEcio());
            json.put("evdo_dbm", strengthCdma.getEvdoDbm());
            json.put("evdo_level", strengthCdma.getEvdoLevel());
            json.put("evdo_snr", strengthCdma.getEvdoSnr());
        } catch (JSONException ignored) {

        }
    }

}
