package com.solmetro.sdk.locationdata.retrofit.modelrequest;

/**
 * Body of getAWSCredentials: the publisher's integration key.
 */
public class AwsCredentialsRequest {
    private String integrationKey;

    public void setIntegrationKey(String integrationKey) {
        this.integrationKey = integrationKey;
    }
}
