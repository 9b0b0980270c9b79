/*
 * Background task that resolves a URL's host to an IP address and canonical hostname. It reports
 * to a callback held only through a WeakReference, so the task does not keep the callback alive.
 * Only the first argument is used.
 */
package com.raltatia;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Task to resolve IP address and canonical hostname of a URL's host
 */
public class HostResolveTask extends AsyncTask<String, Void, Void> {

  public WeakReference<IpHostCallback> callbackRef;

  public HostResolveTask(IpHostCallback callback) {
    callbackRef = new WeakReference<>(callback);
  }

  @Override
  public Void doInBackground(String... videoSrc) {
    String src = videoSrc[0];
    // The callback is fetched once up front. If it has already been collected it is null, and
    // every outcome is dropped silently.
    IpHostCallback callback = callbackRef.get();
    if (src == null) {
      if (callback != null) {
        callback.onIpHostError();
      }
      return null;
    }
    try {
      URL url = new URL(src);
      String host = url.getHost();
      // This blocking DNS lookup is acceptable here because doInBackground runs off the main
      // thread.
      InetAddress address = InetAddress.getByName(host);
      String ip = address.getHostAddress();
      String hostname = address.getCanonicalHostName();
      if (callback != null) {
        callback.onIpHostDetected(ip, hostname, src);
      }
      return null;
    } catch (UnknownHostException | SecurityException | MalformedURLException e) {
      if (callback != null) {
        // Fine, no address resolved.
        callback.onIpHostError();
      }
    }
    return null;
  }
}
