package com.raltatia

/** Settings that hold for every task: the delay kept between network-intensive tasks. */
data class TaskConfig(val crossTaskDelayConfig: CrossTaskDelayConfig = CrossTaskDelayConfig())
