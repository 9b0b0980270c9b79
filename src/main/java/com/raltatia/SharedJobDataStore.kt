package com.raltatia

import java.util.concurrent.ConcurrentHashMap

/**
 * What the jobs of a task hand on to each other (the latency samples, the host and IP a test
 * used), kept in memory by task id.
 */
class SharedJobDataStore : KeyValueStore {
    private val strings = ConcurrentHashMap<Long, String>()
    private val lastStrings = ConcurrentHashMap<Long, String>()
    private val samples = ConcurrentHashMap<Long, List<LatencyResultItem>>()

    override fun getString(position: Long): String? = strings[position]

    override fun putString(taskId: Long, json: String?) {
        if (json == null) strings.remove(taskId) else strings[taskId] = json
    }

    override fun putSamples(position: Long, samples: List<LatencyResultItem>) {
        this.samples[position] = samples
    }

    override fun deleteEntry(position: Long) {
        strings.remove(position)
        lastStrings.remove(position)
        samples.remove(position)
    }

    override fun replaceString(position: Long, value: String?) {
        if (value == null) lastStrings.remove(position) else lastStrings[position] = value
    }

    override fun getLastString(position: Long): String? = lastStrings[position]

    override fun getSamples(position: Long): List<LatencyResultItem>? = samples[position]
}
