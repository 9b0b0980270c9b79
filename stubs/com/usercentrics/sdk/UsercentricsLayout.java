/* Stand-in for the Usercentrics consent SDK's public API (not served by any registry): the banner's layout; the stand-in banner shows nothing, so it keeps none of it. */
package com.usercentrics.sdk;

public abstract class UsercentricsLayout {
    private UsercentricsLayout() {
    }

    public static final class Popup extends UsercentricsLayout {
        public Popup(PopupPosition position, Object horizontal, Object vertical) {
        }
    }
}
