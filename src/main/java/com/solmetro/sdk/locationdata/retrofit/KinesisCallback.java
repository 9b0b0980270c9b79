/*
 * Receives ApiRepo.putRecords results: the full Retrofit response when a body was parsed,
 * otherwise an error message.
 */
package com.solmetro.sdk.locationdata.retrofit;

import com.solmetro.sdk.locationdata.retrofit.modelresponse.KinesisResponse;

import retrofit2.Response;

public interface KinesisCallback {
    void onSuccess(Response<KinesisResponse> kinesisResponseResponse);

    void onError(String errorMessage);
}
