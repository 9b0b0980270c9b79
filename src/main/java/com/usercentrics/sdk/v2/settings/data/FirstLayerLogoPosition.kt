/*
 * The horizontal placement of the logo on the banner's first layer.
 */
package com.usercentrics.sdk.v2.settings.data

enum class FirstLayerLogoPosition {
    LEFT,
    CENTER,
    RIGHT,
}
