/*
 * Fills the inherited JSON object with the identity and signal values of a 5G NR cell, on Android
 * Q and later. The constructor lets the base class initialize first, then adds keys under the type
 * nr. Fields whose getters exist only on newer releases are added behind runtime SDK checks. The
 * helpers turn platform arrays and lists into JSONArrays and map a missing MCC or MNC string to
 * JSONObject.NULL.
 */
package com.raltatia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.CellIdentityNr;
import android.telephony.CellInfoNr;
import android.telephony.CellSignalStrengthNr;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.Q)
public class NrCellInfoJson extends CellInfoBase {

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.Q)
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public NrCellInfoJson(@NonNull CellInfoNr cellInfoNr, ClockProvider clockProvider) {
        super(cellInfoNr, clockProvider);

        // A JSONException stops the remaining puts, but keys already written stay in the object.
        try {
            // The casts rely on CellInfoNr returning the NR-specific identity and signal
            // subclasses through its generic getters.
            CellIdentityNr cellIdentity = (CellIdentityNr) cellInfoNr.getCellIdentity();
            CellSignalStrengthNr cellSignalStrength = (CellSignalStrengthNr) cellInfoNr.getCellSignalStrength();

            json.put("type", "nr");
            json.put("nci", cellIdentity.getNci());
            json.put("nr_arfcn", cellIdentity.getNrarfcn());
            json.put("mcc", getNrMccOrNull(cellIdentity));
            json.put("mnc", getNrMncOrNull(cellIdentity));
            json.put("pci", cellIdentity.getPci());
            json.put("tac", cellIdentity.getTac());

            json.put("asu", cellSignalStrength.getAsuLevel());
            json.put("csi_rsrp", cellSignalStrength.getCsiRsrp());
            json.put("csi_rsrq", cellSignalStrength.getCsiRsrq());
            json.put("csi_sinr", cellSignalStrength.getCsiSinr());
            json.put("dbm", cellSignalStrength.getDbm());
            json.put("level", cellSignalStrength.getLevel());
            json.put("ss_rsrp", cellSignalStrength.getSsRsrp());
            json.put("ss_rsrq", cellSignalStrength.getSsRsrq());
            json.put("ss_sinr", cellSignalStrength.getSsSinr());

            // Older devices get objects without these keys: bands and additional PLMNs need
            // Android R, and the CQI values need Android S.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                json.put("bands", bandsJson(cellIdentity));
                json.put("additional_plmns", additionalPlmnsJson(cellIdentity));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                json.put("csi_cqi_table_index", cellSignalStrength.getCsiCqiTableIndex());
                json.put("csi_cqi_report", csiCqiReportJson(cellSignalStrength));
            }
        } catch (JSONException e) {
            // Ignore
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    @VisibleForTesting
    public JSONArray bandsJson(CellIdentityNr cellIdentityNr) {
        int[] bands = cellIdentityNr.getBands();
        JSONArray bandsJson = new JSONArray();
        if (bands != null) {
            for (int b : bands) {
                bandsJson.put(b);
            }
        }
        return bandsJson;
    }

    @RequiresApi(api = Build.VERSION_CODES.S)
    @VisibleForTesting
    public JSONArray csiCqiReportJson(CellSignalStrengthNr cellSignalStrengthNr) {
        List<Integer> ints = cellSignalStrengthNr.getCsiCqiReport();

        JSONArray csiCqiReportJson = new JSONArray();
        if (ints != null) {
            for (Integer b : ints) {
                csiCqiReportJson.put(b);
            }
        }
        return csiCqiReportJson;
    }

    /**
     * Returns JSONObject.NULL because putting a plain null into an org.json object removes the
     * key, while NULL keeps mcc present with an explicit null.
     */
    public final Object getNrMccOrNull(CellIdentityNr cellIdentityNr) {
        String mccString = cellIdentityNr.getMccString();
        if (mccString == null) {
            return JSONObject.NULL;
        }
        return mccString;
    }

    /**
     * Same as the MCC helper, for the mnc key.
     */
    public final Object getNrMncOrNull(CellIdentityNr cellIdentityNr) {
        String mncString = cellIdentityNr.getMncString();
        if (mncString == null) {
            return JSONObject.NULL;
        }
        return mncString;
    }
}
