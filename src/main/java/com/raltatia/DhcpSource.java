package com.raltatia;

import androidx.annotation.Nullable;

/** The DHCP lease of the current Wi-Fi connection; each value is null when unknown. */
public interface DhcpSource {
    @Nullable Integer getGateway();

    @Nullable Integer getServerAddress();

    @Nullable Integer getDns2();

    @Nullable Integer getLeaseDuration();

    @Nullable Integer getIpAddress();

    @Nullable Integer getDns1();

    @Nullable Integer getNetmask();
}
