package com.solmetro.sdk.locationdata.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.solmetro.sdk.locationdata.helper.Logger;
import com.solmetro.sdk.locationdata.retrofit.ApiClientKinesis;
import com.solmetro.sdk.locationdata.retrofit.ApiRepo;
import com.solmetro.sdk.locationdata.retrofit.GeneralCallback;
import com.solmetro.sdk.locationdata.retrofit.KinesisCallback;
import com.solmetro.sdk.locationdata.retrofit.modelrequest.KinesisRequest;
import com.solmetro.sdk.locationdata.retrofit.modelresponse.KinesisResponse;
import com.solmetro.sdk.locationdata.util.PublisherCompliance;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * The location engine: takes location samples from the platform's LocationManager, keeps each as
 * one JSON record (the fields the data filter lets through) in a batch in the preferences, and
 * uploads the batch as Kinesis PutRecords signed with the SDK's key pair once it holds
 * Constants.LIMIT_LOCATION_DATA records or when SendLocationReceiver asks. Records the server
 * rejects stay in the batch. The public IP is looked up once a day when an IP service URL is set
 * (system property "solmetro.ip.url").
 */
public class NewEngine {
    private static final String TAG = "SolmetroSDK";
    private static final String SDK_VERSION = "1.0";
    private static final String REGION = "ap-southeast-1";
    private static final String SERVICE = "kinesis";
    private static final String CONTENT_TYPE = "application/x-amz-json-1.1";
    private static final String TARGET = "Kinesis_20131202.PutRecords";
    private static final String BATCH_KEY = PreferenceManager.PREF_PREFIX_LOCATIONS_BATCH;

    private static volatile NewEngine instance;
    private static Logger logger;

    private final Context context;
    private final PreferenceManager preferenceManager;
    private final DataFilter dataFilter;
    private final ApiRepo apiRepo;
    private final Configuration configuration;
    private LocationListener listener;

    private NewEngine(Context context, Configuration configuration) {
        this.context = context;
        this.configuration = configuration;
        this.preferenceManager = new PreferenceManager(context);
        this.dataFilter = new DataFilter(context);
        this.apiRepo = new ApiRepo(context);
    }

    /**
     * Makes the engine with the SDK's credentials and keeps them, so a later start needs no fetch.
     */
    public static void init(Context context, boolean isTest, Logger loggerMethod, String sdkKey, String secretKey,
                            String publicKey, boolean isPassive) {
        logger = loggerMethod;
        Configuration configuration = new Configuration.Builder().setSdkKey(sdkKey).setSecretKey(secretKey)
                .setPublicKey(publicKey).setTest(isTest).setPassiveBackground(isPassive).build();
        NewEngine engine = new NewEngine(context.getApplicationContext(), configuration);
        engine.preferenceManager.setAppToken(sdkKey);
        engine.preferenceManager.setPrefAppSecret(secretKey);
        engine.preferenceManager.setPrefAppAccess(publicKey);
        engine.preferenceManager.setPrefIsTest(isTest);
        if (instance != null) {
            instance.stopTracking();
        }
        instance = engine;
    }

    public static NewEngine getInstance(Context context) {
        return instance;
    }

    public static void log(String message) {
        if (logger != null) {
            logger.log(message);
        } else {
            Log.d(TAG, message);
        }
    }

    /**
     * Starts location updates (GPS for Constants.PRIORITY_HIGH_ACCURACY, else network; passive
     * when so configured). Without an approved consent nothing is collected.
     */
    @SuppressLint("MissingPermission")
    public void trackLocation(GeneralCallback callback, int accuracy) {
        if (!PublisherCompliance.isApproved(preferenceManager.getIsConsentApproved())) {
            callback.onError("Consent not approved");
            return;
        }
        String provider = configuration.isPassiveBackground() ? LocationManager.PASSIVE_PROVIDER
                : accuracy == Constants.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER
                : LocationManager.NETWORK_PROVIDER;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        stopTracking();
        listener = this::onLocation;
        try {
            locationManager.requestLocationUpdates(provider, Constants.UPDATE_INTERVAL, Constants.SMALLEST_DISTANCE,
                    listener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            listener = null;
            callback.onError("Location updates unavailable: " + e.getMessage());
            return;
        }
        preferenceManager.setPrefIsLocationStarted(true);
        updateIpAddress();
        callback.onSuccess("Location tracking started (" + provider + ")");
    }

    private void stopTracking() {
        if (listener != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
            listener = null;
            preferenceManager.setPrefIsLocationStarted(false);
        }
    }

    private void onLocation(Location location) {
        try {
            Set<String> batch = preferenceManager.getPrefLocationDataSet(BATCH_KEY);
            batch.add(buildRecord(location).toString());
            preferenceManager.setPrefLocationDataSet(BATCH_KEY, batch);
            preferenceManager.setPrefLastLocationTime(location.getTime());
            if (batch.size() >= Constants.LIMIT_LOCATION_DATA) {
                sendLocations();
            }
        } catch (JSONException e) {
            log("Location record failed: " + e.getMessage());
        }
    }

    private JSONObject buildRecord(Location location) throws JSONException {
        JSONObject record = new JSONObject();
        putLocation(record, "latitude", location.getLatitude());
        putLocation(record, "longitude", location.getLongitude());
        putLocation(record, "accuracy", location.getAccuracy());
        putLocation(record, "altitude", location.getAltitude());
        putLocation(record, "speed", location.getSpeed());
        putLocation(record, "bearing", location.getBearing());
        putLocation(record, "provider", location.getProvider());
        putLocation(record, "timestamp", location.getTime());
        putDeviceInfo(record, "manufacturer", Build.MANUFACTURER);
        putDeviceInfo(record, "model", Build.MODEL);
        putDeviceInfo(record, "os", "Android");
        putDeviceInfo(record, "os_version", Build.VERSION.RELEASE);
        putDeviceInfo(record, "language", Locale.getDefault().getLanguage());
        putDeviceInfo(record, "country", Locale.getDefault().getCountry());
        putDeviceInfo(record, "app_version", appVersion());
        putDeviceInfo(record, "sdk_version", SDK_VERSION);
        putDeviceInfo(record, "ip_address", preferenceManager.getPrefIpAddress());
        putGeneric(record, "app_key", configuration.getSdkKey());
        putGeneric(record, "publisher_compliance", preferenceManager.getIsConsentApproved());
        putGeneric(record, "event_type", "location");
        return record;
    }

    private void putLocation(JSONObject record, String field, Object value) throws JSONException {
        if (!dataFilter.isLocationFieldNeedToBeFiltered(field)) {
            record.put(field, value);
        }
    }

    private void putDeviceInfo(JSONObject record, String field, Object value) throws JSONException {
        if (!dataFilter.isDeviceInfoFieldNeedToBeFiltered(field)) {
            record.put(field, value);
        }
    }

    private void putGeneric(JSONObject record, String field, Object value) throws JSONException {
        if (!dataFilter.isGenericFieldNeedToBeFiltered(field)) {
            record.put(field, value);
        }
    }

    private String appVersion() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private void updateIpAddress() {
        String ipUrl = System.getProperty("solmetro.ip.url");
        if (ipUrl == null || System.currentTimeMillis() - preferenceManager.getPrefLastIpTime() < Constants.TIME_IP_UPDATE) {
            return;
        }
        apiRepo.getIpAddress(ipUrl, new GeneralCallback() {
            @Override
            public void onSuccess(String ipAddress) {
                if (ipAddress != null) {
                    preferenceManager.setPrefIpAddress(ipAddress.trim());
                    preferenceManager.setPrefLastIpTime(System.currentTimeMillis());
                }
            }

            @Override
            public void onError(String errorMessage) {
                log("IP lookup failed: " + errorMessage);
            }
        });
    }

    /**
     * Uploads the whole batch; the records accepted leave it.
     */
    public void sendLocations() {
        List<String> sent = new ArrayList<>(preferenceManager.getPrefLocationDataSet(BATCH_KEY));
        if (sent.isEmpty()) {
            return;
        }
        List<KinesisRequest.Record> records = new ArrayList<>();
        for (String record : sent) {
            records.add(new KinesisRequest.Record(
                    Base64.encodeToString(record.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),
                    configuration.getSdkKey()));
        }
        KinesisRequest request = new KinesisRequest(configuration.getSdkKey(), records);
        try {
            URL endpoint = new URL(ApiClientKinesis.AWS_KINESIS);
            String host = endpoint.getPort() == -1 ? endpoint.getHost() : endpoint.getHost() + ":" + endpoint.getPort();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String amzDate = format.format(new Date());
            String authorization = authorization(host, amzDate, new Gson().toJson(request));
            apiRepo.putRecords(host, CONTENT_TYPE, amzDate, TARGET, authorization, request, new KinesisCallback() {
                @Override
                public void onSuccess(Response<KinesisResponse> response) {
                    Set<String> accepted = new HashSet<>(sent);
                    List<KinesisResponse.Result> results = response.body().getRecords();
                    for (int i = 0; results != null && i < results.size() && i < sent.size(); i++) {
                        if (results.get(i).getErrorCode() != null) {
                            accepted.remove(sent.get(i));
                        }
                    }
                    Set<String> batch = preferenceManager.getPrefLocationDataSet(BATCH_KEY);
                    batch.removeAll(accepted);
                    preferenceManager.setPrefLocationDataSet(BATCH_KEY, batch);
                    preferenceManager.setPreftimeLastUploaded(System.currentTimeMillis());
                    log("Uploaded " + accepted.size() + " of " + sent.size() + " locations");
                }

                @Override
                public void onError(String errorMessage) {
                    log("Upload failed: " + errorMessage);
                }
            });
        } catch (Exception e) {
            log("Upload failed: " + e.getMessage());
        }
    }

    /**
     * AWS Signature Version 4 of the PutRecords request, with the public key as access key id.
     */
    private String authorization(String host, String amzDate, String payload) throws Exception {
        String dateStamp = amzDate.substring(0, 8);
        String signedHeaders = "content-type;host;x-amz-date;x-amz-target";
        String canonicalRequest = "POST\n/\n\n"
                + "content-type:" + CONTENT_TYPE + "\nhost:" + host + "\nx-amz-date:" + amzDate
                + "\nx-amz-target:" + TARGET + "\n\n" + signedHeaders + "\n" + hex(sha256(payload));
        String scope = dateStamp + "/" + REGION + "/" + SERVICE + "/aws4_request";
        String stringToSign = "AWS4-HMAC-SHA256\n" + amzDate + "\n" + scope + "\n" + hex(sha256(canonicalRequest));
        byte[] key = hmac(("AWS4" + configuration.getSecretKey()).getBytes(StandardCharsets.UTF_8), dateStamp);
        key = hmac(hmac(hmac(key, REGION), SERVICE), "aws4_request");
        return "AWS4-HMAC-SHA256 Credential=" + configuration.getPublicKey() + "/" + scope
                + ", SignedHeaders=" + signedHeaders + ", Signature=" + hex(hmac(key, stringToSign));
    }

    private static byte[] sha256(String text) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] hmac(byte[] key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
