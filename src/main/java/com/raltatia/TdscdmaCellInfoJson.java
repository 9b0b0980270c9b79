/*
 * Adds TD-SCDMA cell identity and signal values to the inherited JSON object under the type
 * tdscdma, on Android Q and later. A missing MCC or MNC string becomes JSONObject.NULL so the key
 * stays present, and additional PLMNs are added only on Android R or later through the inherited
 * helper.
 */
package com.raltatia;

import android.annotation.SuppressLint;
import android.os.Build;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellSignalStrengthTdscdma;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import org.json.JSONException;
import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.Q)
public class TdscdmaCellInfoJson extends CellInfoBase {
    @SuppressLint("NewApi")
    public TdscdmaCellInfoJson(@NonNull CellInfoTdscdma cellInfoTdscdma, ClockProvider clockProvider) {
        super(cellInfoTdscdma, clockProvider);

        // A JSONException skips the remaining puts, while the keys already added stay in the
        // object.
        try {
            CellSignalStrengthTdscdma cellSignalStrength = cellInfoTdscdma.getCellSignalStrength();
            // Unlike the NR variant, no casts are needed, because CellInfoTdscdma's getters
            // already return the TD-SCDMA types.
            CellIdentityTdscdma cellIdentity = cellInfoTdscdma.getCellIdentity();

            json.put("type", "tdscdma");
            json.put("cid", cellIdentity.getCid());
            json.put("cpid", cellIdentity.getCpid());
            json.put("lac", cellIdentity.getLac());
            json.put("uarfcn", cellIdentity.getUarfcn());
            json.put("mcc", getTdscdmaMccOrNull(cellIdentity));
            json.put("mnc", getTdscdmaMncOrNull(cellIdentity));

            json.put("asu", cellSignalStrength.getAsuLevel());
            json.put("dbm", cellSignalStrength.getDbm());
            json.put("level", cellSignalStrength.getLevel());
            json.put("rscp", cellSignalStrength.getRscp());

            // Older releases produce JSON without the additional_plmns key.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                json.put("additional_plmns", additionalPlmnsJson(cellIdentity));
            }
        } catch (JSONException e) {
            // Ignore
        }
    }

    /**
     * Returns JSONObject.NULL for a null string because putting a plain null would drop the mcc
     * key.
     */
    public final Object getTdscdmaMccOrNull(CellIdentityTdscdma cellIdentityTdscdma) {
        String mccString = cellIdentityTdscdma.getMccString();
        if (mccString == null) {
            return JSONObject.NULL;
        }
        return mccString;
    }

    /**
     * Mirrors the MCC helper for the mnc key.
     */
    public final Object getTdscdmaMncOrNull(CellIdentityTdscdma cellIdentityTdscdma) {
        String mncString = cellIdentityTdscdma.getMncString();
        if (mncString == null) {
            return JSONObject.NULL;
        }
        return mncString;
    }

}
