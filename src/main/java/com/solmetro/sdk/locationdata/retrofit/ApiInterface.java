/*
 * Declares the three HTTP calls the SDK makes; the same interface is bound to different Retrofit
 * instances, so getAWSCredentials goes through ApiClient, putRecords through ApiClientKinesis and
 * getIpAddress through ApiClientIpAddress and its string converter.
 */
package com.solmetro.sdk.locationdata.retrofit;

import com.solmetro.sdk.locationdata.retrofit.modelrequest.AwsCredentialsRequest;
import com.solmetro.sdk.locationdata.retrofit.modelrequest.KinesisRequest;
import com.solmetro.sdk.locationdata.retrofit.modelresponse.AwsCredentialsResponse;
import com.solmetro.sdk.locationdata.retrofit.modelresponse.KinesisResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ApiInterface {

    @POST("getAWSCredentials")
    Call<AwsCredentialsResponse> getAWSCredentials(
            @Body AwsCredentialsRequest awsCredentialsRequest
    );

    /**
     * The "./" path resolves to the base URL itself, and each header value is sent exactly as the
     * caller passes it.
     */
    @POST("./")
    Call<KinesisResponse> putRecords(
            @Header("Authorization") String sAuthorization,
            @Header("Content-Type") String sContentType,
            @Header("Host") String sHost,
            @Header("X-Amz-Target") String sAmzTarget,
            @Header("X-Amz-Date") String sAmzDate,
            @Body KinesisRequest kinesisRequest
    );

    @GET("./")
    Call<String> getIpAddress();
}
