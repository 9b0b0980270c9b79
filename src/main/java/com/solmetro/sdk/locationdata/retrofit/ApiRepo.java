/*
 * Wraps each network call for the SDK: it obtains the matching Retrofit client, creates
 * ApiInterface, enqueues the request asynchronously and reports the outcome through a callback
 * interface. Every method returns immediately, and results arrive later on Retrofit's callback
 * executor, which on Android is the main thread. The stored Context is only passed on to the
 * client factories for the debug flag and the security provider update.
 */
package com.solmetro.sdk.locationdata.retrofit;

import android.content.Context;

import com.solmetro.sdk.locationdata.retrofit.modelrequest.AwsCredentialsRequest;
import com.solmetro.sdk.locationdata.retrofit.modelrequest.KinesisRequest;
import com.solmetro.sdk.locationdata.retrofit.modelresponse.AwsCredentialsResponse;
import com.solmetro.sdk.locationdata.retrofit.modelresponse.KinesisResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiRepo {

    private Context application;

    public ApiRepo(Context application) {
        this.application = application;
    }

    public void getAWSCredentials(String integrationKey, AwsCredentialsCallback awsCredentialsCallback) {
        AwsCredentialsRequest awsCredentialsRequest = new AwsCredentialsRequest();
        awsCredentialsRequest.setIntegrationKey(integrationKey);
        ApiInterface apiInterface = ApiClient
                .getClient(application)
                .create(ApiInterface.class);

        Call<AwsCredentialsResponse> call = apiInterface.getAWSCredentials(awsCredentialsRequest);
        call.enqueue(new Callback<AwsCredentialsResponse>() {
            @Override
            public void onResponse(Call<AwsCredentialsResponse> call, Response<AwsCredentialsResponse> response) {
                // A null body, such as from a non-2xx response, is reported as an error.
                if (response.body() != null) {
                    // Only the first element of data is handed to onSuccess; an empty list is
                    // reported as an error instead.
                    if (response.body().getData().size() == 0) {
                        awsCredentialsCallback.onError("Empty Credentials Data: No data for SDK key, Secret Key, Public Key");
                    } else {
                        awsCredentialsCallback.onSuccess(response.body().getData().get(0));
                    }
                } else {
                    awsCredentialsCallback.onError("HTTP " + response.code() + ": no credentials");
                }
            }

            @Override
            public void onFailure(Call<AwsCredentialsResponse> call, Throwable t) {
                // Network errors and response conversion failures both arrive here, with the
                // throwable's message as the error text.
                awsCredentialsCallback.onError(t.getMessage());
            }
        });
    }

    /**
     * ipServiceUrl becomes the base URL for this request.
     */
    public void getIpAddress(String ipServiceUrl, GeneralCallback generalCallback) {
        ApiInterface apiInterface = ApiClientIpAddress
                .getClient(application, ipServiceUrl)
                .create(ApiInterface.class);

        Call<String> call = apiInterface.getIpAddress();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Called for any HTTP status, so a non-2xx response passes a null body to
                // onSuccess.
                generalCallback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                generalCallback.onError(t.getMessage());
            }
        });
    }

    /**
     * Parameters arrive in a different order than ApiInterface.putRecords declares them; the call
     * below maps each one to its named header.
     */
    public void putRecords(String sHost, String sContentType, String sAmzDate, String sAmzTarget, String sAuthorization, KinesisRequest kinesisRequest, KinesisCallback kinesisCallback) {
        ApiInterface apiInterface = ApiClientKinesis
                .getClient(application)
                .create(ApiInterface.class);

        Call<KinesisResponse> call = apiInterface.putRecords(sAuthorization, sContentType, sHost, sAmzTarget, sAmzDate, kinesisRequest);
        call.enqueue(new Callback<KinesisResponse>() {
            @Override
            public void onResponse(Call<KinesisResponse> call, Response<KinesisResponse> response) {
                if (response.body() != null) {
                    // The whole Response, not just the body, is passed on, giving the callback
                    // access to the status and headers.
                    kinesisCallback.onSuccess(response);
                } else {
                    // A null body, as from a non-2xx status, is reported only as "empty body",
                    // without the status code.
                    kinesisCallback.onError("empty body");
                }
            }

            @Override
            public void onFailure(Call<KinesisResponse> call, Throwable t) {
                kinesisCallback.onError(t.getMessage());
            }
        });
    }

}
