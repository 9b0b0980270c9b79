package com.raltatia

/** Gives each job run its own id, counting up from 1 within the process. */
class JobIdFactory {
    private var lastId = 0L

    @Synchronized
    fun next(): Long = ++lastId
}
