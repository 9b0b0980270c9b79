/* Stand-in for the Usercentrics consent SDK's public API (not served by any registry): an image for the banner. */
package com.usercentrics.sdk;

public abstract class UsercentricsImage {
    private UsercentricsImage() {
    }

    public static final class ImageDrawableId extends UsercentricsImage {
        public ImageDrawableId(int drawableId) {
        }
    }
}
