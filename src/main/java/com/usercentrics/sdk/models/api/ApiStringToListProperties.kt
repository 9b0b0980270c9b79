/*
 * Names four properties, pairing each constant with its exact camelCase key string in s.
 */
package com.usercentrics.sdk.models.api

internal enum class ApiStringToListProperties(val s: String) {
    DATA_COLLECTED_LIST("dataCollectedList"),
    DATA_PURPOSES_LIST("dataPurposesList"),
    DATA_RECIPIENTS_LIST("dataRecipientsList"),
    TECHNOLOGY_USED("technologyUsed");
}
