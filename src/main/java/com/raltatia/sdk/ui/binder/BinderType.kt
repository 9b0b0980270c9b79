package com.raltatia.sdk.ui.binder

/** The binders a client of the SDK's service registers: job results and video test events. */
enum class BinderType { JOB_RESULT, VIDEO }
