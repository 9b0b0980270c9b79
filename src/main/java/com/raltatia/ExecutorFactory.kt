package com.raltatia

/** Where background work gets its executors from; handed around in [BackgroundDependencies]. */
interface ExecutorFactory
