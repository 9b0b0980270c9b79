/*
 * Fetches a URL through a format template and hands the response to a subclass parser, with fetch
 * calling request and then parse. request returns an empty string without touching the network
 * when the URL is empty or the device is offline, so parse must accept empty input.
 */
package com.raltatia;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.raltatia.sdk.common.network.NetworkResource;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests a formatted URL with a browser User-Agent and parses the result
 */
public abstract class UrlFetcher {

  public final NetworkStateProvider networkStateProvider;
  public final NetworkResource httpClient;

  public UrlFetcher(@NonNull NetworkStateProvider networkStateProvider, @NonNull NetworkResource httpClient) {
    this.networkStateProvider = networkStateProvider;
    this.httpClient = httpClient;
  }

  public VideoUrl fetch(@NonNull String url, @NonNull String format) {
    String response = request(url, format);
    return parse(response);
  }

  public abstract VideoUrl parse(String response);

  public String request(String url, String format) {
    String response = "";
    if (TextUtils.isEmpty(url) || !networkStateProvider.isConnected()) {
      return response;
    }
    // The format receives url as its single argument. For example, "q=%s" with url "abc" yields
    // "q=abc".
    String query = String.format(format, url);
    Map<String, String> headers = new HashMap<>();
    headers.put("User-Agent", "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.120 Mobile Safari/537.36");
    // prepare is called on the client before every get, using the fixed browser User-Agent header
    // built above.
    httpClient.prepare();
    response = httpClient.get(query, headers);
    return response;
  }
}
