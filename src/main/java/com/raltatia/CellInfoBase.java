/*
 * Serializes a platform CellInfo into one JSONObject. The constructor writes the fields common to
 * every cell, and toJson picks the radio-specific subclass whose constructor adds to that same
 * object. The support checks and PLMN helper serve those subclasses, with API levels read through
 * the ClockProvider. JSON errors are swallowed, so a cell can come out with only part of its
 * fields.
 */
package com.raltatia;

import android.os.Build;
import android.telephony.CellIdentity;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

/**
 * One cell the device sees, as JSON: the fields every cell has (registration, connection status,
 * time); subclasses add their radio's identity and signal.
 */
public class CellInfoBase {
    /**
     * Filled first by this constructor, then by the subclass constructor; toJson hands out this
     * same object.
     */
    protected final JSONObject json = new JSONObject();
    protected final ClockProvider clock;

    public CellInfoBase(@NonNull CellInfo cellInfo, ClockProvider clock) {
        this.clock = clock;
        try {
            json.put("registered", cellInfo.isRegistered());
            // connection_status exists only from API 28 (P); on older devices the key is absent.
            if (clock.deviceSDK() >= Build.VERSION_CODES.P) {
                json.put("connection_status", cellInfo.getCellConnectionStatus());
            }
            // From API 30 (R) the millisecond timestamp is read directly. Below it, the older
            // nanosecond timestamp is divided by 1_000_000, so 5_000_000_000 ns becomes 5000 ms.
            json.put("timestamp_millis", clock.deviceSDK() >= Build.VERSION_CODES.R
                    ? cellInfo.getTimestampMillis() : cellInfo.getTimeStamp() / 1_000_000L);
        } catch (JSONException ignored) {
        }
    }

    /** The JSON of a cell, built by the class that knows its radio. */
    public static JSONObject toJson(@NonNull CellInfo cellInfo, ClockProvider clock) {
        CellInfoBase cell;
        // LTE and any unlisted cell type fall to the base class and carry only the common fields.
        if (cellInfo instanceof CellInfoGsm) {
            cell = new GsmCellInfo((CellInfoGsm) cellInfo, clock);
        } else if (cellInfo instanceof CellInfoCdma) {
            cell = new CdmaCellInfoJson((CellInfoCdma) cellInfo, clock);
        } else if (cellInfo instanceof CellInfoWcdma) {
            cell = new WcdmaCellInfoJson((CellInfoWcdma) cellInfo, clock);
        } else if (clock.deviceSDK() >= Build.VERSION_CODES.Q && cellInfo instanceof CellInfoNr) {
            cell = new NrCellInfoJson((CellInfoNr) cellInfo, clock);
        } else if (clock.deviceSDK() >= Build.VERSION_CODES.Q && cellInfo instanceof CellInfoTdscdma) {
            cell = new TdscdmaCellInfoJson((CellInfoTdscdma) cellInfo, clock);
        } else {
            cell = new CellInfoBase(cellInfo, clock);
        }
        return cell.json;
    }

    /**
     * API gates for optional identity fields: ARFCN and UARFCN from 24, timing advance from 26,
     * BSIC and the MCC string from 28.
     */
    protected boolean hasArfcnSupport() {
        return clock.deviceSDK() >= Build.VERSION_CODES.N;
    }

    protected boolean hasBsicSupport() {
        return clock.deviceSDK() >= Build.VERSION_CODES.P;
    }

    protected boolean hasTimingAdvanceSupport() {
        return clock.deviceSDK() >= Build.VERSION_CODES.O;
    }

    protected boolean isMccStringSupported() {
        return clock.deviceSDK() >= Build.VERSION_CODES.P;
    }

    protected boolean isUarfcnSupported() {
        return clock.deviceSDK() >= Build.VERSION_CODES.N;
    }

    /** The additional PLMNs of the cell's identity (API 30 and up); empty when it lists none. */
    protected JSONArray additionalPlmnsJson(CellIdentity identity) {
        JSONArray plmns = new JSONArray();
        try {
            // The method is found by reflection. Where the identity lacks it, the reflective
            // exception lands in the catch and the array stays empty.
            Object value = identity.getClass().getMethod("getAdditionalPlmns").invoke(identity);
            // A null or non-collection result adds nothing.
            if (value instanceof Collection) {
                for (Object plmn : (Collection<?>) value) {
                    plmns.put(plmn);
                }
            }
        } catch (ReflectiveOperationException ignored) {
        }
        return plmns;
    }
}
