/*
 * Wraps the list of AwsCredentialsData entries that a credentials response decodes into.
 */
package com.solmetro.sdk.locationdata.retrofit.modelresponse;

import java.util.List;

public class AwsCredentialsResponse {
    private List<AwsCredentialsData> data;

    public List<AwsCredentialsData> getData() {
        return data;
    }
}
