/*
 * Flattens legacy categories into one service list sorted by name, and can narrow that list to a
 * set of ids.
 */
package com.usercentrics.sdk.services.settings

import com.usercentrics.sdk.extensions.sortedAlphaBy
import com.usercentrics.sdk.models.settings.LegacyCategory
import com.usercentrics.sdk.models.settings.LegacyService

internal class ServicesMapper {
    fun getServicesByIds(ids: List<String>, categories: List<LegacyCategory>): List<LegacyService> {
        val result = mutableListOf<LegacyService>()
        val services = getServicesFromCategories(categories)
        for (service in services) {
            // A service listed under two categories matches twice; ids with no service are
            // skipped.
            if (ids.contains(service.id)) {
                result.add(service)
            }
        }
        // Sorted again after filtering, so the output is ordered by name.
        return result.sortedAlphaBy { it.name }
    }

    fun getServicesFromCategories(categories: List<LegacyCategory>): List<LegacyService> {
        val services = mutableListOf<LegacyService>()
        for (category in categories) {
            services.addAll(category.services)
        }
        // Services are gathered category by category, then sorted by name.
        return services.sortedAlphaBy { it.name }
    }
}
