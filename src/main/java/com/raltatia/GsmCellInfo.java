/*
 * Builds the JSON form of one GSM cell on top of CellInfoBase. Identity fields (MCC, MNC, LAC,
 * CID) and signal readings go into the inherited json object. Fields that depend on platform
 * support are written as JSONObject.NULL when unsupported. getMccValue and getMncValue use the
 * same support check to pick the string or integer getter, and they turn a null into
 * JSONObject.NULL.
 */
package com.raltatia;

import android.annotation.SuppressLint;
import android.os.Build;
import android.telephony.CellIdentityGsm;
import android.telephony.CellInfoGsm;
import android.telephony.CellSignalStrengthGsm;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import org.json.JSONException;
import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public class GsmCellInfo extends CellInfoBase {

    @SuppressLint("NewApi")
    public GsmCellInfo(@NonNull CellInfoGsm cellInfo, ClockProvider clock) {
        super(cellInfo, clock);
        // A JSONException silently skips the remaining puts, while keys already written remain.
        try {
            CellIdentityGsm identityGsm = cellInfo.getCellIdentity();

            CellSignalStrengthGsm strengthGsm = cellInfo.getCellSignalStrength();

            json.put("type", "gsm");
            json.put("mcc", getMccValue(identityGsm));
            json.put("mnc", getMncValue(identityGsm));
            json.put("lac", identityGsm.getLac());
            json.put("cid", identityGsm.getCid());
            json.put("asu", strengthGsm.getAsuLevel());
            json.put("dbm", strengthGsm.getDbm());
            json.put("level", strengthGsm.getLevel());

            // An explicit JSONObject.NULL keeps the key present with a null value, whereas putting
            // a Java null would drop the key.
            json.put("arfcn", hasArfcnSupport() ? identityGsm.getArfcn() : JSONObject.NULL);
            json.put("bsic", hasBsicSupport() ? identityGsm.getBsic() : JSONObject.NULL);
            json.put("timing_advance", hasTimingAdvanceSupport() ? strengthGsm.getTimingAdvance() : JSONObject.NULL);
            // additional_plmns available only on api >= 30
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                json.put("additional_plmns", additionalPlmnsJson(identityGsm));
            }
        } catch (JSONException ignored) {

        }
    }

    @SuppressLint("NewApi")
    public final Object getMccValue(@NonNull CellIdentityGsm gsm) {
        // The BSIC support check decides between getMccString and the integer getMcc. The string
        // getter may return null, which is then mapped to JSONObject.NULL.
        Object mccValue = hasBsicSupport() ? gsm.getMccString() : gsm.getMcc();
        return mccValue == null ? JSONObject.NULL : mccValue;
    }

    @SuppressLint("NewApi")
    public final Object getMncValue(@NonNull CellIdentityGsm gsm) {
        // Follows the same rule as getMccValue, applied to the MNC getters.
        Object mncValue = hasBsicSupport() ? gsm.getMncString() : gsm.getMnc();
        return mncValue == null ? JSONObject.NULL : mncValue;
    }
}
