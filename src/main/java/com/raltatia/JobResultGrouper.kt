/*
 * Groups job results by data endpoint and drops results with an empty endpoint. Returns one entry
 * per endpoint, with its results sorted by JobResultComparator.
 */
package com.raltatia

internal class JobResultGrouper : RecordConverter<List<JobResult>, List<EndpointJobs>> {

    override fun transform(input: List<JobResult>): List<EndpointJobs> {
        // Endpoints come out in HashMap iteration order, so the output order is not defined.
        return input
            .fold(HashMap<String, MutableList<JobResult>>()) { acc, jobResult ->
                val dataEndpoint = jobResult.dataEndpoint
                if (dataEndpoint.isNotEmpty()) {
                    acc.getOrPut(dataEndpoint) { mutableListOf() }.add(jobResult)
                } else {
                    jobResult.discard()
                }
                acc
            }
            .map { (dataEndpoint, jobResults) ->
                EndpointJobs(dataEndpoint, jobResults.sortedWith(JobResultComparator()))
            }
    }
}
