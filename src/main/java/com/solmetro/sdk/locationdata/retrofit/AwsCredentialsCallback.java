/*
 * Receives the outcome of ApiRepo.getAWSCredentials: the first credentials entry, or an error
 * message.
 */
package com.solmetro.sdk.locationdata.retrofit;

import com.solmetro.sdk.locationdata.retrofit.modelresponse.AwsCredentialsData;

public interface AwsCredentialsCallback {
    void onSuccess(AwsCredentialsData awsCredentialsData);

    void onError(String errorMessage);
}
