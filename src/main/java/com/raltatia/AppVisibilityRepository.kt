package com.raltatia

/** Whether the app is visible, as the app last told the SDK; kept in the settings both processes read. */
class AppVisibilityRepository(private val settings: SdkSettings) {
    fun setVisibility(appVisible: Boolean) {
        settings.putBoolean(KEY_APP_VISIBLE, appVisible)
    }

    fun isVisible(): Boolean = settings.getBoolean(KEY_APP_VISIBLE, false)

    companion object {
        const val KEY_APP_VISIBLE = "app_visible"
    }
}
