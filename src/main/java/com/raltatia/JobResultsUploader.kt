package com.raltatia

/**
 * Uploads stored job results: groups them by data endpoint, posts each group as one body (built by
 * the send mapper) to the back end's base URL plus the endpoint, and deletes the results of every
 * group the back end took. A group that fails stays stored for the next send.
 */
class JobResultsUploader(
    private val applicationConfig: ApplicationConfig,
    private val measurementDao: MeasurementDao,
    private val sentResultsRepository: SentResultsRepository,
    private val uploadJobDataMapper: RecordConverter<List<JobResult>, List<EndpointJobs>>,
    private val sendJobResultDataMapper: Converter<List<JobResult>, String>,
    private val hmacHeader: HmacHeader,
    private val measurementComponents: MeasurementComponents
) {

    /** True when every group was uploaded; false without an API secret (nothing is sent). */
    fun upload(ids: List<Long>): Boolean {
        val apiSecret = applicationConfig.secureInfoRepository.apiSecret ?: return false
        var allSent = true
        uploadJobDataMapper.transform(measurementDao.getByIds(ids)).forEach { endpointJobs ->
            val body = sendJobResultDataMapper.convert(endpointJobs.jobResults).toByteArray()
            val headers = hashMapOf(
                "X-CLIENT-ID" to apiSecret.clientId,
                "X-CLIENT-SECRET" to apiSecret.clientSecret,
                "Content-Type" to "application/json"
            )
            hmacHeader.sign(body, apiSecret.clientSecret)?.let { headers[HmacHeader.HEADER] = it }
            var result: UploadOutcome? = null
            val uploadClient = measurementComponents.uploadClient
            uploadClient.setListener(object : UploadClient.UploadCallback {
                override fun onProgress(sent: Int, total: Int) = Unit
                override fun onResult(outcome: UploadOutcome) {
                    result = outcome
                }
            })
            uploadClient.upload("${apiSecret.baseUrl}/${endpointJobs.dataEndpoint}", body, headers, 0)
            uploadClient.setListener(null)
            if (result is UploadOutcome.Success) {
                val sentIds = endpointJobs.jobResults.map { it.id }
                measurementDao.deleteByIds(sentIds)
                sentResultsRepository.addIds(sentIds)
            } else {
                allSent = false
            }
        }
        return allSent
    }
}
