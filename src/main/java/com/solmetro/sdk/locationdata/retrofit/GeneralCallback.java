/*
 * Receives ApiRepo.getIpAddress results: the raw response text, or an error message.
 */
package com.solmetro.sdk.locationdata.retrofit;

public interface GeneralCallback {
    void onSuccess(String generalResponse);

    void onError(String errorMessage);
}
