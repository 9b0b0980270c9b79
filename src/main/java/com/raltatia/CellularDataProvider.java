/*
 * Pulls single int values out of the Parcel form of a ServiceState and of one of its
 * NetworkRegistrationInfo entries, on Android R and later. Each method serializes the object into
 * a pooled Parcel, rewinds it, then reads fields in sequence and keeps only one value. That value
 * is found only by its position, so the reads before it must match, in type and count, what
 * writeToParcel wrote. Adding, dropping or retyping one read shifts the cursor and yields a
 * different field or an exception. Neither method keeps state between calls.
 */
package com.raltatia;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.AccessNetworkConstants;
import android.telephony.CellIdentity;
import android.telephony.NetworkRegistrationInfo;
import android.telephony.ServiceState;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.R)
public class CellularDataProvider {

    public CellularDataProvider() {
    }

    /**
     * Reads an int field from the parcelled form of the ServiceState.
     *
     * @return the value read, or null if the state is null or reading failed before it.
     */
    public Integer readNrParcelField(@Nullable ServiceState serviceState) {
        Integer nrField = null;
        if (serviceState == null) {
            return null;
        }

        // The parcel comes from the platform pool and is handed back in the finally block, so it
        // must not be touched after recycle.
        Parcel serviceStateParcel = Parcel.obtain();
        try {
            List<NetworkRegistrationInfo> networkRegistrationInfoList;
            serviceState.writeToParcel(serviceStateParcel, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            // Writing leaves the cursor at the end; rewinding to zero makes the reads below start
            // at the first written field.
            serviceStateParcel.setDataPosition(0);

            // These fifteen reads (two ints, three strings, ten ints) only advance the cursor past
            // the fields written ahead of the registration list.
            serviceStateParcel.readInt();
            serviceStateParcel.readInt();
            serviceStateParcel.readString();
            serviceStateParcel.readString();
            serviceStateParcel.readString();
            serviceStateParcel.readInt();
            serviceStateParcel.readInt();
            serviceStateParcel.readInt();
            serviceStateParcel.readInt();
            serviceStateParcel.readInt();
            serviceStateParcel.readInt();
            serviceStateParcel.readInt();
            serviceStateParcel.readInt();
            serviceStateParcel.readInt();
            serviceStateParcel.readInt();

            networkRegistrationInfoList = serviceState.getNetworkRegistrationInfoList();
            // readList appends the decoded entries to the list returned by
            // getNetworkRegistrationInfoList while this lock is held; the read itself is what
            // moves the cursor past the list section.
            synchronized (networkRegistrationInfoList) {
                serviceStateParcel.readList(networkRegistrationInfoList, NetworkRegistrationInfo.class.getClassLoader());
            }

            serviceStateParcel.readInt();
            serviceStateParcel.createIntArray();

            // Once this is set, an exception from any of the trailing reads is swallowed and this
            // value is still returned.
            nrField = serviceStateParcel.readInt();
            serviceStateParcel.readString();
            serviceStateParcel.readString();
            serviceStateParcel.readBoolean();
            serviceStateParcel.readBoolean();
        } catch (Exception e) {
        } finally {
            // Runs on success and on failure, so each call returns its parcel to the pool exactly
            // once.
            serviceStateParcel.recycle();
        }
        return nrField;
    }

    /**
     * Reads an int field from the parcelled form of the first WWAN packet-switched
     * registration info.
     *
     * @return the value read, or null if none was found or reading failed before it.
     */
    public Integer readTransportParcelField(ServiceState serviceState) {
        Integer tr = null;
        if (serviceState == null) {
            return null;
        }

        List<NetworkRegistrationInfo> networkRegistrationInfoList = serviceState.getNetworkRegistrationInfoList();

        // Only the first entry with WWAN transport and the packet-switched bit is parcelled; the
        // break below ends the scan even when that entry's reads threw, so later matching entries
        // are never tried, and an empty list returns null.
        for (NetworkRegistrationInfo nri : networkRegistrationInfoList) {
            boolean TRANSPORT_TYPE_WWAN = nri.getTransportType() == AccessNetworkConstants.TRANSPORT_TYPE_WWAN;
            // Masks out the PS bit, so an entry registered for both circuit- and packet-switched
            // domains also matches.
            boolean isValidDomain = (nri.getDomain() & NetworkRegistrationInfo.DOMAIN_PS) != 0;

            if (TRANSPORT_TYPE_WWAN && isValidDomain) {
                Parcel nriParcel = Parcel.obtain();
                try {
                    nri.writeToParcel(nriParcel, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    nriParcel.setDataPosition(0);

                    // Six ints, a boolean, an integer list and three parcelables are read and
                    // dropped to reach the kept field, each in writeToParcel's order.
                    nriParcel.readInt();
                    nriParcel.readInt();
                    nriParcel.readInt();
                    nriParcel.readInt();
                    nriParcel.readInt();
                    nriParcel.readInt();
                    nriParcel.readBoolean();
                    nriParcel.readList(new ArrayList<>(), Integer.class.getClassLoader());
                    nriParcel.readParcelable(CellIdentity.class.getClassLoader());
                    nriParcel.readParcelable(Object.class.getClassLoader());
                    nriParcel.readParcelable(Object.class.getClassLoader());
                    tr = nriParcel.readInt();
                    nriParcel.readString();
                } catch (Exception e) {
                } finally {
                    nriParcel.recycle();
                }
                break;
            }
        }
        return tr;
    }
}
