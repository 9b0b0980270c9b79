package com.usercentrics.sdk.v2.async.dispatcher

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Runs SDK work in the background. dispatch starts the block at once; the handlers given to the
 * returned run are called with its value or its failure, whichever happens.
 */
class Dispatcher(context: CoroutineContext = Dispatchers.Default) {
    private val scope = CoroutineScope(SupervisorJob() + context)

    fun <T> dispatch(block: suspend () -> T): DispatcherRun<T> =
        DispatcherRun(scope, scope.async { runCatching { block() } })
}

class DispatcherRun<T> internal constructor(
    private val scope: CoroutineScope,
    private val result: Deferred<Result<T>>
) {
    fun onSuccess(block: suspend (T) -> Unit): DispatcherRun<T> {
        scope.launch { result.await().onSuccess { block(it) } }
        return this
    }

    fun onFailure(block: (Throwable) -> Unit): DispatcherRun<T> {
        scope.launch { result.await().onFailure(block) }
        return this
    }
}
