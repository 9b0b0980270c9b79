package com.raltatia;

/**
 * Records the address and host the video's URL resolved to in the test's result and events.
 */
public class HostLookupCallback implements IpHostCallback {

  public final VideoPlayer player;

  public HostLookupCallback(VideoPlayer player) {
    this.player = player;
  }

  @Override
  public void onIpHostDetected(String ipAddress, String hostname, String source) {
    player.result.ip = ipAddress;
    player.result.host = hostname;
    player.addEvent("IP_HOST_DETECTED", ipAddress);
  }

  @Override
  public void onIpHostError() {
    player.addEvent("IP_HOST_ERROR", null);
  }
}
