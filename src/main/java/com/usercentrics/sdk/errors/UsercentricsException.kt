/*
 * The base exception of the SDK, with a message and an optional cause.
 */
package com.usercentrics.sdk.errors

open class UsercentricsException(message: String, cause: Throwable? = null) : Exception(message, cause)
