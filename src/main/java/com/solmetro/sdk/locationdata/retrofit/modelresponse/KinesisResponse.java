package com.solmetro.sdk.locationdata.retrofit.modelresponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of PutRecords: one result per record sent, in order; a failed one has an error code.
 */
public class KinesisResponse {
    @SerializedName("Records")
    private List<Result> records;

    public List<Result> getRecords() {
        return records;
    }

    public static class Result {
        @SerializedName("ErrorCode")
        private String errorCode;

        public String getErrorCode() {
            return errorCode;
        }
    }
}
