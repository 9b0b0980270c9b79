/*
 * Contract for deriving shaded palettes and lightened hex strings from hex colors.
 */
package com.usercentrics.sdk.ui.color

internal interface ColorsMachine {

    fun generateShadedColor(baseHexColor: String): UsercentricsShadedColor

    fun lightenColor(baseHexColor: String, amount: Double): String
}
