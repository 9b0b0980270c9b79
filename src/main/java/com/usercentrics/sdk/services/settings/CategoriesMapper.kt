/*
 * Builds legacy categories from the settings and the service list, then trims them for display.
 * mapCategories makes one LegacyCategory per configured category, plus a trailing catch-all with
 * slug "none". mapServices fills each of them with the services whose categorySlug matches.
 * processCategories is meant to run on that result: it drops the "none" entry and any category
 * left without services.
 */
package com.usercentrics.sdk.services.settings

import com.usercentrics.sdk.models.settings.LegacyCategory
import com.usercentrics.sdk.models.settings.LegacyService
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization

internal class CategoriesMapper {
    fun mapCategories(apiSettings: UsercentricsSettings, apiServices: List<UsercentricsService>, translations: LegalBasisLocalization): List<LegacyCategory> {
        // Catch-all category for services without a category
        val nonCategory = UsercentricsCategory("none", "", "", false)
        // Built first, but appended last; its "none" slug is what removeNoneCategory later filters
        // on.
        val nonEssentialCategory = LegacyCategory(
            categoryDescription = nonCategory.description ?: "",
            isEssential = nonCategory.isEssential,
            label = nonCategory.label ?: "",
            services = mapServices(apiSettings, apiServices, translations, nonCategory),
            slug = "none"
        )
        // Null categories give an empty list, so the result then holds only the catch-all.
        val apiCategories = apiSettings.categories?.map { apiCategory ->
            LegacyCategory(
                categoryDescription = apiCategory.description ?: "",
                isEssential = apiCategory.isEssential,
                label = apiCategory.label ?: "",
                services = mapServices(apiSettings, apiServices, translations, apiCategory),
                slug = apiCategory.categorySlug
            )
        } ?: emptyList()

        val categories = mutableListOf<LegacyCategory>()
        categories.addAll(apiCategories)
        // Configured categories keep their configured order, and the catch-all always comes last.
        categories.add(nonEssentialCategory)

        return categories
    }

    /**
     * The services of the given category, in the order configured; the "none" category takes the
     * services whose slug names no configured category.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun mapServices(
        apiSettings: UsercentricsSettings,
        apiServices: List<UsercentricsService>,
        translations: LegalBasisLocalization,
        category: UsercentricsCategory
    ): List<LegacyService> {
        // With no categories configured this set is empty, so every service counts as unmatched
        // and lands in the catch-all.
        val knownSlugs = apiSettings.categories?.map { it.categorySlug }?.toSet() ?: emptySet()
        return apiServices
            .filter {
                // Example: configured slugs {"ads", "stats"} and services with slugs "ads" and
                // "maps": "ads" goes to its category, and "maps" goes to "none".
                if (category.categorySlug == "none") it.categorySlug !in knownSlugs
                else it.categorySlug == category.categorySlug
            }
            .map { LegacyService(id = it.templateId, name = it.dataProcessor ?: "") }
    }

    fun processCategories(categories: List<LegacyCategory>): List<LegacyCategory> {
        // Both filters keep input order. Example: [ads (2 services), stats (0), none (1)] becomes
        // [ads].
        return removeEmptyCategories(removeNoneCategory(categories))
    }

    private fun removeEmptyCategories(categories: List<LegacyCategory>): List<LegacyCategory> {
        val result = mutableListOf<LegacyCategory>()
        for (category in categories) {
            if (category.services.isNotEmpty()) {
                result.add(category)
            }
        }
        return result
    }

    private fun removeNoneCategory(categories: List<LegacyCategory>): List<LegacyCategory> {
        val result = mutableListOf<LegacyCategory>()
        for (category in categories) {
            if (category.slug != "none") {
                result.add(category)
            }
        }
        return result
    }
}
