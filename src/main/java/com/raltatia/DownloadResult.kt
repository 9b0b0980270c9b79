package com.raltatia

/** The outcome of a [com.raltatia.sdk.domain.network.Downloader] request. */
sealed class DownloadResult {
    /** 2xx: the body. */
    class Success(val data: ByteArray) : DownloadResult()
    /** 304: what is held is current. */
    object NotModified : DownloadResult()
    /** No answer: the request could not be made. */
    object Error : DownloadResult()
    /** An answer that is not a success, or a body that cannot be used. */
    data class Failure(val error: Throwable) : DownloadResult()
}
