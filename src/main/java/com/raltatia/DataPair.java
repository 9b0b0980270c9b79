package com.raltatia;

import androidx.annotation.NonNull;

import com.raltatia.sdk.common.network.NetworkResource;

/**
 * Immutable pair of a network state provider and a network resource.
 */
public class DataPair {
    /**
     * Both fields are declared non-null.
     */
    @NonNull
    public final NetworkStateProvider connectivityRepository;
    @NonNull
    public final NetworkResource networkClient;

    public DataPair(@NonNull NetworkStateProvider primary, @NonNull NetworkResource secondary) {
        this.connectivityRepository = primary;
        this.networkClient = secondary;
    }
}
