/*
 * Collects 5G NR status values from a ServiceState and a SignalStrength by calling getters looked
 * up by name through reflection, and reports them as JSON. update sets nrState through the
 * inherited parser, then fills six more fields from reflected getters; updateSignalStrength fills
 * only the 5G level. A getter that is missing, fails or returns null leaves its field null, and
 * org.json leaves null fields out of the output. toJson reports the service-state values and
 * toExtraJson reports only the level, so each object is filled only after its own update path has
 * run.
 */
package com.raltatia;

import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import androidx.annotation.Nullable;

import com.raltatia.sdk.common.measurements.base.NrStateRegexMatcher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class PrimaryExtendedNrStateDetector extends NrStateDetector {

    public Integer nrBearer;

    public Integer nrFrequencyRange;

    public Integer nrStatus;

    public Integer nr5gStatus;

    public Integer nr5gLevel;

    public Integer endcStatus;

    public Integer restrictDcnrStatus;

    public Integer nrState;

    @Override
    public Integer getNrState() {
        return nrState;
    }


    @Override
    public Integer getNrFrequencyRange() {
        return nrFrequencyRange;
    }


    @Override
    public Integer getNrBearer() {
        return nrBearer;
    }


    @Override
    public Integer getNrStatus() {
        return nrStatus;
    }

    @Override
    public void update(ServiceState serviceState, String methodSource){
        // A null state returns before parsing, so every field keeps its previous value.
        if(serviceState == null){
            return;
        }
        nrState = parseNrState(serviceState, methodSource);
        Class topSignalClass = null;
        String serviceStateName =
            serviceState.getClass().getName();
        try {
            // The name comes from the runtime class, so the getters are searched on the actual,
            // possibly subclassed, type; if resolution fails, only nrState changes in this call.
            topSignalClass = Class.forName(serviceStateName);
        } catch (ClassNotFoundException e) { }
        if (topSignalClass != null) {
            nrBearer = invokeIntGetter(topSignalClass, serviceState, "getNrBearerStatus");
            nrFrequencyRange = invokeIntGetter(topSignalClass, serviceState, "getNrFrequencyRange");
            // Example: if getNrStatus is absent, getMethod throws NoSuchMethodException, nrStatus
            // becomes null, and toJson omits the nrStatus key.
            nrStatus = invokeIntGetter(topSignalClass, serviceState, "getNrStatus");
            nr5gStatus = invokeIntGetter(topSignalClass, serviceState, "get5gStatus");
            endcStatus = invokeIntGetter(topSignalClass, serviceState, "getEndcStatus");
            restrictDcnrStatus = invokeIntGetter(topSignalClass, serviceState, "getRestrictDcnrStatus");
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try{
            object.put("nrBearer", nrBearer);
            object.put("nrFrequencyRange", nrFrequencyRange);
            object.put("nrStatus", nrStatus);
            // The 5G status goes under the key 5GStatus, not under the field name.
            object.put("5GStatus", nr5gStatus);
            object.put("endcStatus", endcStatus);
            object.put("restrictDcnrStatus", restrictDcnrStatus);
            object.put("nrState", nrState);
        }catch(JSONException e){
        }
        return object;
    }

    @Override
    public JSONObject toExtraJson() {
        JSONObject obj = new JSONObject();
        try{
            // nr5gLevel is written only here and never by toJson.
            obj.put("5GLevel", nr5gLevel);
        }catch(JSONException e){}
        return obj;
    }

    @Override
    public void updateSignalStrength(SignalStrength signalStrength) {
        if (signalStrength != null) {
            Class topSignalClass = null;
            String signalStrengthName =
                signalStrength.getClass().getName();
            try {
                topSignalClass = Class.forName(signalStrengthName);
            } catch (ClassNotFoundException e) {
            }
            // A failed class lookup keeps the previous level, while a failed getter call below
            // overwrites it with null.
            if (topSignalClass != null) {
                Integer invokeIntGetter = null;
                try {
                    Method declaredMethod = topSignalClass.getMethod("getNr5gLevel");
                    declaredMethod.setAccessible(true);
                    Object value = declaredMethod.invoke(signalStrength);
                    // Casting the Object to int unboxes it, so a null return raises
                    // NullPointerException, which the catch turns into null.
                    invokeIntGetter = (int)value;
                } catch (NoSuchMethodException|IllegalAccessException|InvocationTargetException|NullPointerException|NoClassDefFoundError e) {
                }
                nr5gLevel = invokeIntGetter;
            }
        }
    }

    /**
     * Invokes a no-argument getter by reflection; returns its int result or null on failure.
     */
    public Integer invokeIntGetter(Class topSignalClass, ServiceState serviceState, String getter){
        Integer invokeIntGetter = null;
        try {
            // getMethod finds only public methods, including inherited ones, so a non-public
            // getter counts as missing.
            Method declaredMethod = topSignalClass.getMethod(getter);
            declaredMethod.setAccessible(true);
            Object value = declaredMethod.invoke(serviceState);
            invokeIntGetter = (int)value;
        } catch (NoSuchMethodException|IllegalAccessException|InvocationTargetException|NullPointerException|NoClassDefFoundError e) {
        }
        return invokeIntGetter;
    }

    /**
     * Passes all three collaborators to the parent; the CellularDataProvider may be null.
     */
    public PrimaryExtendedNrStateDetector(NrStateRegexMatcher regexMatcher, ClockProvider clockProvider, @Nullable CellularDataProvider cellularDataProvider){
        super(regexMatcher, clockProvider, cellularDataProvider);
    }
}
