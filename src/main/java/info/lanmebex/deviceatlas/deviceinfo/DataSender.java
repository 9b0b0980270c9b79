/*
 * Posts a collected JSON object over HTTP(S) to a collector endpoint on a background AsyncTask. It
 * remembers in SharedPreferences which URL and data-key pairs already got a 2xx reply, so the same
 * data is not posted twice. A caller passes data to handleData, which builds the endpoint URL,
 * stores the data and calls execute. doInBackground then skips or posts each URL, and its progress
 * messages and completion reach the optional DataSenderCallback through onProgressUpdate and
 * onPostExecute. The authentication and endpoint setters must run before handleData, because
 * doInBackground reads those fields.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task for posting deviceinfo data to a URL
 */
public class DataSender extends AsyncTask<URL, String, Long> implements HandleDataCallback {
    private static final String TAG = DataSender.class.getName();
    public static final String PREFS_NAME = "DC_SETTINGS";
    public static final String URLS_SENT_TO = "URLS_SENT_TO_";
    /**
     * Dotted paths into the data whose string values are joined to form the key used for duplicate
     * detection; each segment names a nested object.
     */
    public static final List<String> hashKeys = Arrays.asList("info.version", "data.build.fingerprint");
    private JSONObject data = null;
    private Context context = null;
    private String authUser = null;
    private String authPassword = null;
    private DataSenderCallback callback = null;
    /**
     * Read from the JVM system property when the instance is created, with the default used when
     * the property is unset; setDataCollectorEndpoint can replace it before handleData runs.
     */
    private String dataCollectorEndpoint = System.getProperty("deviceatlas.collector.url", "https://collector.example/collector/");

    public DataSender(Context ctx) {
        this.context = ctx;
    }

    public DataSender(Context ctx, DataSenderCallback callback) {
        this.context = ctx;
        this.callback = callback;
    }

    private SharedPreferences getSharedPreferencesForDC() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private boolean dataAlreadySentToUrl(String url) {
        // Flags are stored under the prefix plus the URL plus the data key, and a missing entry
        // reads as false, so data counts as unsent until it is flagged.
        return getSharedPreferencesForDC().getBoolean(URLS_SENT_TO + url, false);
    }

    private boolean flagUrlAsDataAlreadySent(String url) {
        SharedPreferences.Editor edit = getSharedPreferencesForDC().edit();
        edit.putBoolean(URLS_SENT_TO + url, true);
        // commit writes synchronously and returns whether it succeeded; it is called from
        // doInBackground, off the main thread.
        return edit.commit();
    }

    /**
     * @param data JSON data
     * @return concatenation of the string values found at the hash keys
     */
    private String generateHashFromData(JSONObject data) {
        // Walks each dotted path one segment at a time, stepping into a nested JSONObject when it
        // has that key and appending the current value whenever it is a String. For
        // {"info":{"version":"1.2"},"data":{"build":{"fingerprint":"ab"}}} the result is "1.2ab",
        // and non-string values such as numbers add nothing.
        try {
            String hash = "";
            for (String k : hashKeys) {
                Object fromData = data;
                String[] keys = k.split("\\.");
                for (String key : keys) {
                    if (fromData instanceof JSONObject && ((JSONObject) fromData).has(key)) {
                        fromData = ((JSONObject) fromData).get(key);
                    }
                    if (fromData instanceof String) {
                        hash += fromData;
                    }
                }
            }
            return hash;
        } catch (JSONException e) {
            // Returned in place of the joined values if reading a value throws, so the duplicate
            // check still gets a fixed string.
            return "invalid_data_JSON";
        }
    }

    /**
     * Sends data to the defined DataCollector endpoint
     *
     * @param data JSON data that will be sent
     */
    @Override
    public void handleData(JSONObject data) {
        try {
            // A one-element array because execute takes URLs as varargs; a malformed endpoint
            // string throws before execute, and its message goes to the log and the callback
            // instead.
            URL[] urls = new URL[1];
            urls[0] = new URL(this.dataCollectorEndpoint);
            setData(data);
            // An AsyncTask instance can run only once, so each new payload needs a new DataSender;
            // a second execute on the same instance throws IllegalStateException.
            execute(urls);
        } catch (MalformedURLException mue) {
            Log.e(TAG, mue.getMessage());
            if (callback != null) {
                callback.statusUpdate(mue.getMessage());
            }
        }
    }

    public void setData(JSONObject jsonData) {
        this.data = jsonData;
    }

    public void setAuthentication(String username, String password) {
        this.authUser = username;
        this.authPassword = password;
    }

    public void setDataCollectorEndpoint(String endpoint) {
        this.dataCollectorEndpoint = endpoint;
    }

    @Override
    protected Long doInBackground(URL... urls) {
        // Counts request body bytes written across all URLs, whatever the response code; this is
        // the task result handed to onPostExecute.
        long total = 0;
        if (data == null) {
            publishProgress("Data to send is null.");
            return total;
        }

        // The key and the body are computed once and reused for every URL.
        String hash = generateHashFromData(data);
        String json = data.toString();
        publishProgress("Sending data to: " + urls.length + " URLs");
        for (URL url : urls) {
            String fullUrl = url.toString();
            // The flag is keyed on the URL string followed by the data key, so changed version or
            // fingerprint values are posted again while identical data to the same URL is skipped.
            if (dataAlreadySentToUrl(fullUrl.concat(hash))) {
                publishProgress("Skipping as data already sent to url " + fullUrl);
                continue;
            } else {
                publishProgress("POST " + fullUrl);
            }

            OutputStream os = null;
            HttpURLConnection conn = null;
            try {
                if (authUser != null && authPassword != null) {
                    // Installs a process-wide default Authenticator that returns the stored
                    // credentials when a server asks for them; it stays installed after the task
                    // ends.
                    Authenticator.setDefault(new Authenticator() {
                        @Override
                        protected PasswordAuthentication getPasswordAuthentication() {
                            return new PasswordAuthentication(authUser, authPassword.toCharArray());
                        }
                    });
                }
                byte[] bytes = json.getBytes("UTF-8");
                conn = (HttpURLConnection) url.openConnection();
                if (conn != null) {
                    // HTTPS connections take their socket factory from DataSenderSSLSocketFactory,
                    // and a failure there arrives as DataSenderSSLSocketFactoryException below.
                    if (conn instanceof HttpsURLConnection) {
                        ((HttpsURLConnection) conn)
                                .setSSLSocketFactory(DataSenderSSLSocketFactory.getSocketFactoryInstance());
                    }
                    // setDoOutput makes the request carry a body, which leads HttpURLConnection to
                    // send it as POST.
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");

                    os = conn.getOutputStream();
                    os.write(bytes);
                    total += bytes.length;
                }
                os.close();
                //set the url as sent if the response was 2xx
                int responseCode = conn.getResponseCode();
                // Integer division maps 200 through 299 to 2, so 204 flags the URL while 302 or
                // 500 leave it unflagged and it is posted again on a later run.
                if (responseCode / 100 == 2) {
                    flagUrlAsDataAlreadySent(fullUrl + hash);
                }
                publishProgress(bytes.length + " bytes sent");
                publishProgress("HTTP response code: " + conn.getResponseCode());
                conn.disconnect();
            } catch (IOException e) {
                publishProgress("Could not send data: " + e.getMessage());
                Log.e(TAG, "Could not send data : " + e.getMessage());
            } catch (DataSenderSSLSocketFactoryException e) {
                publishProgress("Could not send data https connection issue");
                Log.e(TAG, "Could not send data https connection issue");
            } finally {
                // Closes the stream and the connection in every outcome, including exceptions
                // thrown before the explicit close; errors from closing are dropped.
                try {
                    if (os != null) {
                        os.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (IOException ignored) {
                }
            }
        }

        return total;
    }

    @Override
    protected void onPostExecute(Long aLong) {
        // Runs on the main thread after doInBackground; the byte count is not passed on to the
        // callback.
        if (callback != null) {
            callback.taskComplete();
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Each publishProgress message is delivered as its own status update; without a callback
        // they are dropped.
        if (callback != null) {
            for (String value : values) {
                callback.statusUpdate(value);
            }
        }
    }
}
