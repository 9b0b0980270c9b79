/*
 * The languages offered and the one selected for the predefined UI.
 */
package com.usercentrics.sdk.models.settings

class PredefinedUILanguageSettings(
    val available: List<String>,
    val selected: String
)
