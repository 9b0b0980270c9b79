package com.solmetro.sdk.locationdata.retrofit.modelrequest;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of a Kinesis PutRecords call: the stream and its records, each base64 data with a
 * partition key.
 */
public class KinesisRequest {
    @SerializedName("StreamName")
    private final String streamName;
    @SerializedName("Records")
    private final List<Record> records;

    public KinesisRequest(String streamName, List<Record> records) {
        this.streamName = streamName;
        this.records = records;
    }

    public static class Record {
        @SerializedName("Data")
        private final String data;
        @SerializedName("PartitionKey")
        private final String partitionKey;

        public Record(String data, String partitionKey) {
            this.data = data;
            this.partitionKey = partitionKey;
        }
    }
}
