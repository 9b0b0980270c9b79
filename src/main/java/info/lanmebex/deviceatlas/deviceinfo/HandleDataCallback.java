package info.lanmebex.deviceatlas.deviceinfo;

import org.json.JSONObject;

/**
 * Receives the JSON that DataCollector.collectStats gathers.
 */
public interface HandleDataCallback {
    void handleData(JSONObject data);
}
