package com.raltatia.sdk.common.configurations;

/** How a test picks among its configured servers. */
public enum ServerSelectionMethod {
    ALL, RANDOM, LOWEST_LATENCY
}
