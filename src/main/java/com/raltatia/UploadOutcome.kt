package com.raltatia

/** The outcome of an [UploadClient] upload. */
sealed class UploadOutcome {
    class Success : UploadOutcome()
    /** The host could not be reached (after the retries). */
    object NetworkError : UploadOutcome()
    data class Failure(val error: Throwable) : UploadOutcome()
}
