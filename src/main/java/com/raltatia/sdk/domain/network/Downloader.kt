package com.raltatia.sdk.domain.network

import com.raltatia.DownloadResult

/** Fetches a URL; the result goes to the progress listener set when the request runs. */
interface Downloader {
    fun setProgressListener(listener: OnDownloadProgressListener?)

    /** Blocks until the result has been handed to the listener. */
    fun download(url: String, headers: Map<String, String>, delay: Int)

    interface OnDownloadProgressListener {
        fun onDownloadProgress(totalBytesDownloaded: Int, maxDownloadSize: Int)
        fun onDownloadResult(result: DownloadResult)
    }
}
