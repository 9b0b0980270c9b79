/*
 * Blocking HTTP helpers built on HttpURLConnection: a HEAD probe that returns the status code, a
 * GET that reads the whole body into a string, and a JSON POST that reports success. Each one uses
 * 1-second connect and read timeouts and disconnects when done. IO and runtime failures become a
 * sentinel value (-1, null or false) instead of an exception, while other Throwables are rethrown
 * after disconnecting.
 */
package com.raltatia;

import android.webkit.URLUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpUtil {

    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    /**
     * Performs a HTTP(S) HEAD request to the given URL and returns the response code.
     * @return -1 if the URL is invalid or the HTTP request could not be performed.
     */
    public static int headRequestCode(String url) {
        if (!URLUtil.isValidUrl(url)) {
            return -1;
        }
        HttpURLConnection c = null;
        int responseCode;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(1000);
            c.setReadTimeout(1000);
            c.setRequestMethod("HEAD");
            // getResponseCode sends the request and waits for the status line, so the timeouts
            // apply here.
            responseCode = c.getResponseCode();
        } catch (IOException | RuntimeException unused) {
            if (c != null) {
                c.disconnect();
            }
            return -1;
        } catch (Throwable th) {
            if (c != null) {
                c.disconnect();
            }
            throw th;
        }
        c.disconnect();
        return responseCode;
    }

    public static String fetchText(String urlString) {
        HttpsURLConnection urlConnection = null;
        String content = null;
        Map<String, String> requestProperties = new HashMap<>();
        if (URLUtil.isValidUrl(urlString)) {
            try {
                // The cast means a plain http URL throws ClassCastException, which is caught, and
                // the method returns null.
                urlConnection = (HttpsURLConnection) new URL(urlString).openConnection();
                urlConnection.setConnectTimeout(1000);
                urlConnection.setReadTimeout(1000);
                urlConnection.setRequestMethod("GET");
                for (String key : requestProperties.keySet()) {
                    urlConnection.addRequestProperty(key, requestProperties.get(key));
                }
                urlConnection.connect();
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buffer = new byte[2048];
                InputStream responseBodyStream = urlConnection.getInputStream();
                // read returns -1 at end of stream; zero-length reads are skipped, and chunks of
                // up to 2048 bytes accumulate in data.
                while (true) {
                    int status = responseBodyStream.read(buffer);
                    if (status > 0) {
                        data.write(buffer, 0, status);
                    }
                    if (status == -1) {
                        break;
                    }
                }
                // new String without a charset decodes with the platform default charset.
                content = new String(data.toByteArray());
            } catch (IOException | RuntimeException unused) {
            } catch (Throwable th) {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                throw th;
            }
            // Reached both after success and after a caught IO or runtime failure; in the failure
            // case content stays null.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return content;
    }

    public static boolean postJson(String url, Map<String, String> headers, String body) {
        HttpURLConnection c = null;
        try {
            // A non-https URL fails the cast, and a null headers map throws NullPointerException;
            // both are caught and the method returns false.
            c = (HttpsURLConnection) new URL(url).openConnection();
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            c.setConnectTimeout(1000);
            c.setReadTimeout(1000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                c.addRequestProperty(entry.getKey(), entry.getValue());
            }
            c.connect();
            BufferedOutputStream stream = new BufferedOutputStream(c.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream, UTF8_CHARSET));
            writer.write(body);
            writer.flush();
            // Reading the response message completes the exchange before the status code is
            // checked.
            c.getResponseMessage();
            return isSuccessCode(c.getResponseCode());
        } catch (IOException | RuntimeException unused) {
            return false;
        } finally {
            // The finally block disconnects on every path, including the successful return.
            if (c != null) {
                c.disconnect();
            }
        }
    }

    public static boolean isSuccessCode(int code) {
        // Accepts 200 through 298, for example 204 gives true while 299 and 302 give false.
        return code >= 200 && code < 299;
    }
}
