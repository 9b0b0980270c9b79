/*
 * Gives measurements the upload client and the downloader they transfer data with.
 */
package com.raltatia;

import com.raltatia.sdk.domain.network.Downloader;

import org.jetbrains.annotations.NotNull;

public interface MeasurementComponents {

    @NotNull
    UploadClient getUploadClient();

    @NotNull
    Downloader getDownloader();
}
