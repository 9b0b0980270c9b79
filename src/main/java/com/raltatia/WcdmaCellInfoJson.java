/*
 * Fills the json object inherited from CellInfoBase with a WCDMA cell's identity and signal fields
 * under fixed keys, reading CellIdentityWcdma and CellSignalStrengthWcdma once in the constructor.
 * Feature checks decide whether MCC and MNC come as strings or ints and whether uarfcn is present,
 * and additional PLMNs are added only on Android R and later.
 */
package com.raltatia;

import android.annotation.SuppressLint;
import android.os.Build;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthWcdma;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import org.json.JSONException;
import org.json.JSONObject;

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class WcdmaCellInfoJson extends CellInfoBase {

    @SuppressLint("NewApi")
    public WcdmaCellInfoJson(@NonNull CellInfoWcdma cellInfoWcdma, ClockProvider clockProvider) {
        super(cellInfoWcdma, clockProvider);
        // A JSONException is swallowed, so keys put before the failure stay, later ones are
        // missing, and construction still completes.
        try {
            CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
            CellSignalStrengthWcdma cellSignalStrengthWcdma = cellInfoWcdma.getCellSignalStrength();
            json.put("type", "wcdma");
            json.put("mcc", getMccValue(cellIdentityWcdma));
            json.put("mnc", getMncValue(cellIdentityWcdma));
            json.put("cid", cellIdentityWcdma.getCid());
            json.put("asu", cellSignalStrengthWcdma.getAsuLevel());
            json.put("dbm", cellSignalStrengthWcdma.getDbm());
            json.put("level", cellSignalStrengthWcdma.getLevel());
            // An unsupported uarfcn is written as JSONObject.NULL, so the key is present with a
            // null value, unlike additional_plmns, which is simply absent below R.
            json.put("uarfcn", isUarfcnSupported() ? cellIdentityWcdma.getUarfcn() : JSONObject.NULL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                json.put("additional_plmns", additionalPlmnsJson(cellIdentityWcdma));
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Uses getMccString when supported, else the int getMcc. A null string becomes JSONObject.NULL
     * because org.json's put with a plain null removes the key instead of storing it; the boxed
     * int path is never null.
     */
    @SuppressLint("NewApi")
    public final Object getMccValue(CellIdentityWcdma cellIdentityWcdma) {
        Object mcc;
        if (isMccStringSupported()) {
            mcc = cellIdentityWcdma.getMccString();
        } else {
            mcc = cellIdentityWcdma.getMcc();
        }
        return mcc == null ? JSONObject.NULL : mcc;
    }

    /**
     * Mirrors getMccValue for the MNC and is gated by the same isMccStringSupported check.
     */
    @SuppressLint("NewApi")
    public final Object getMncValue(CellIdentityWcdma cellIdentityWcdma) {
        Object mnc;
        if (isMccStringSupported()) {
            mnc = cellIdentityWcdma.getMncString();
        } else {
            mnc = cellIdentityWcdma.getMnc();
        }
        return mnc == null ? JSONObject.NULL : mnc;
    }
}
