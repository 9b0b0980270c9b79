/*
 * Carries one DeviceSdk value in a final field fixed at construction.
 */
package com.raltatia;

public class ConfigHolder {

    public final DeviceSdk config;
    public ConfigHolder(DeviceSdk config) {
        this.config = config;
    }
}
