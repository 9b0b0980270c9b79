package com.raltatia.sdk.data.rtbf

/** Told whether the request to forget the current user was accepted. */
fun interface RightToBeForgottenListener {
    fun onResult(result: Boolean)
}
