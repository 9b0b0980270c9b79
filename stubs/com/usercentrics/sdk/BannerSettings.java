/* Stand-in for the Usercentrics consent SDK's public API (not served by any registry): the banner's look; the stand-in banner shows nothing, so it keeps none of it. */
package com.usercentrics.sdk;

public final class BannerSettings {
    public BannerSettings(Object style, UsercentricsImage logo, Object links, Object firstLayer, Object secondLayer) {
    }
}
