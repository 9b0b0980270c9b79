/*
 * Each property reader runs in its own try block, so a failure drops only that key from data and
 * adds a line to errors. The info block with version, key, timestamp and errors is built
 * afterwards, so it lists every failure of the run. The context is static and shared by all
 * collectors, while errors belongs to one collector and is never emptied, so calling collectStats
 * again on the same object repeats the earlier errors.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gathers the device properties into one JSON object, {"info": {...}, "data": {...}}, and hands it
 * to the registered callback (a DataSender posts it). init only keeps the application context;
 * nothing is read or sent until collectStats is called.
 */
public class DataCollector {
    private static final String TAG = DataCollector.class.getName();

    /** Version of the data format; part of the hash DataSender keeps per URL. */
    public static final String VERSION = "1.0";

    /**
     * Static, so a single init call serves every DataCollector; collectStats refuses to run while
     * it is null.
     */
    private static Context context;

    private final String key;
    /**
     * Filled by collectStats and by outside addError calls; StorageProperties also receives this
     * collector as an argument.
     */
    private final JSONArray errors = new JSONArray();
    /**
     * Optional; without it, collectStats still builds the JSON but only logs a summary.
     */
    private HandleDataCallback callback;

    public DataCollector(String key) {
        this.key = key;
    }

    public static void init(Context ctx) {
        context = ctx;
    }

    public void registerCallback(HandleDataCallback callback) {
        this.callback = callback;
    }

    public void addError(String error) {
        errors.put(error);
    }

    /**
     * Records the exception's class name and message; a NullPointerException with no message
     * becomes "java.lang.NullPointerException: null".
     */
    public void prepareExceptionAndAddError(Exception e) {
        addError(e.getClass().getName() + ": " + e.getMessage());
    }

    /**
     * Reads every property group; a group that fails is left out and its error is listed in
     * info.errors. The result goes to the callback, if one is registered.
     */
    public void collectStats() throws JSONException {
        if (context == null) {
            throw new IllegalStateException("DataCollector.init(Context) was not called");
        }
        JSONObject data = new JSONObject();
        try {
            data.put("build", getBuildProperties());
        } catch (Exception e) {
            prepareExceptionAndAddError(e);
        }
        try {
            data.put("cpu", CpuProperties.getProperties());
        } catch (Exception e) {
            prepareExceptionAndAddError(e);
        }
        try {
            data.put("cameras", CameraProperties.getProperties(context));
        } catch (Exception e) {
            prepareExceptionAndAddError(e);
        }
        try {
            data.put("storage", StorageProperties.getProperties(context, this));
        } catch (Exception e) {
            prepareExceptionAndAddError(e);
        }
        try {
            data.put("inputDevices", InputDevicesProperties.getProperties());
        } catch (Exception e) {
            prepareExceptionAndAddError(e);
        }
        try {
            data.put("privilegeEscalation", PrivilegeEscalationProperties.getProperties());
        } catch (Exception e) {
            prepareExceptionAndAddError(e);
        }
        try {
            data.put("runtimeSystem", RuntimeSystemProperties.getProperties(context));
        } catch (Exception e) {
            prepareExceptionAndAddError(e);
        }
        try {
            data.put("mediaCodecs", MediaCodecProperties.getProperties());
        } catch (Exception e) {
            prepareExceptionAndAddError(e);
        }

        JSONObject info = new JSONObject();
        info.put("version", VERSION);
        info.put("key", key);
        // The timestamp is taken after every group has been read, so it marks the end of
        // collection.
        info.put("collectedAt", DateUtil.formatDateMilliseconds(System.currentTimeMillis()));
        info.put("errors", errors);

        JSONObject result = new JSONObject();
        result.put("info", info);
        result.put("data", data);
        // For example, 8 groups with a storage failure log "collected 7 property groups, 1
        // errors".
        Log.d(TAG, "collected " + data.length() + " property groups, " + errors.length() + " errors");
        if (callback != null) {
            callback.handleData(result);
        }
    }

    private static JSONObject getBuildProperties() throws JSONException {
        JSONObject build = new JSONObject();
        // Each string Build field goes through StrUtil.asString, so a null field still writes its
        // key with an empty value; sdkInt is an int and needs no such guard.
        build.put("fingerprint", StrUtil.asString(Build.FINGERPRINT));
        build.put("manufacturer", StrUtil.asString(Build.MANUFACTURER));
        build.put("brand", StrUtil.asString(Build.BRAND));
        build.put("model", StrUtil.asString(Build.MODEL));
        build.put("device", StrUtil.asString(Build.DEVICE));
        build.put("product", StrUtil.asString(Build.PRODUCT));
        build.put("hardware", StrUtil.asString(Build.HARDWARE));
        build.put("tags", StrUtil.asString(Build.TAGS));
        build.put("release", StrUtil.asString(Build.VERSION.RELEASE));
        build.put("sdkInt", Build.VERSION.SDK_INT);
        return build;
    }
}
