package com.raltatia

/** The job results that go to one data endpoint, in upload order. */
class EndpointJobs(val dataEndpoint: String, val jobResults: List<JobResult>)
