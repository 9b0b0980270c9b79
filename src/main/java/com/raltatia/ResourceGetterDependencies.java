package com.raltatia;

import androidx.annotation.NonNull;

import com.raltatia.sdk.common.network.NetworkResource;

/**
 * What the video resource getters are built with: a network state provider and a network resource.
 */
public class ResourceGetterDependencies {
    /**
     * Both fields are declared non-null.
     */
    @NonNull
    public final NetworkStateProvider connectivityRepository;
    @NonNull
    public final NetworkResource networkClient;

    public ResourceGetterDependencies(@NonNull NetworkStateProvider connectivityRepository, @NonNull NetworkResource networkClient) {
        this.connectivityRepository = connectivityRepository;
        this.networkClient = networkClient;
    }
}
