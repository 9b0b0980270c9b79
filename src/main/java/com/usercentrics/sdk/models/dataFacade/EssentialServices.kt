/*
 * Bundles two lists of legacy services, merged and updated, into one value.
 */
package com.usercentrics.sdk.models.dataFacade

import com.usercentrics.sdk.models.settings.LegacyService

internal data class EssentialServices(
    val mergedEssentialServices: List<LegacyService>,
    val updatedEssentialServices: List<LegacyService>
)
