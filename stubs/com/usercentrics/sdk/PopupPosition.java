/* Stand-in for the Usercentrics consent SDK's public API (not served by any registry): where the popup banner sits. */
package com.usercentrics.sdk;

public enum PopupPosition {
    BOTTOM
}
