package com.solmetro.sdk.locationdata.retrofit.modelresponse;

/**
 * Credentials of the SDK for one integration key: the app id (sdkKey) and the key pair that signs
 * the uploads (publicKey, secretKey).
 */
public class AwsCredentialsData {
    private String publicKey;
    private String sdkKey;
    private String secretKey;
    private String integrationKey;

    public String getPublicKey() {
        return publicKey;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getIntegrationKey() {
        return integrationKey;
    }
}
