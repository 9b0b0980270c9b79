/*
 * Built once during class initialisation: eight platforms get case numbers 1 to 8 in the order
 * listed. The array has one slot per constant, so any other constant keeps 0.
 */
package com.raltatia;

import com.raltatia.sdk.domain.video.VideoPlatform;

// Maps each video platform ordinal to its switch case index.
public final class VideoPlatformSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[VideoPlatform.values().length];

    static {
        // Case numbers follow this listing order, not the enum's ordinal order.
        $EnumSwitchMapping$0[VideoPlatform.YOUTUBE.ordinal()] = 1;
        $EnumSwitchMapping$0[VideoPlatform.RALTATIA.ordinal()] = 2;
        $EnumSwitchMapping$0[VideoPlatform.FACEBOOK.ordinal()] = 3;
        $EnumSwitchMapping$0[VideoPlatform.NETFLIX.ordinal()] = 4;
        $EnumSwitchMapping$0[VideoPlatform.CLOUDFRONT.ordinal()] = 5;
        $EnumSwitchMapping$0[VideoPlatform.CLOUDFLARE.ordinal()] = 6;
        $EnumSwitchMapping$0[VideoPlatform.GOOGLECLOUD.ordinal()] = 7;
        $EnumSwitchMapping$0[VideoPlatform.AKAMAI.ordinal()] = 8;
    }
}
