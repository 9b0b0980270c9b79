package com.raltatia;

/** Hears the address and host a test's server resolved to, or that it could not be resolved. */
public interface IpHostCallback {
    void onIpHostDetected(String ipAddress, String hostname, String gatewayIp);

    void onIpHostError();
}
