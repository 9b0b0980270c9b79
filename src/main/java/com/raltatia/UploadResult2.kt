package com.raltatia

/** The outcome of an [UploadClient] upload. */
sealed class UploadResult2 {
    class Success : UploadResult2()
    /** The host could not be reached (after the retries). */
    object NetworkError : UploadResult2()
    data class Failure(val error: Throwable) : UploadResult2()
}
