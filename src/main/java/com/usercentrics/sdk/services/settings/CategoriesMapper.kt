package com.usercentrics.sdk.services.settings

import com.usercentrics.sdk.models.settings.LegacyCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization

internal class CategoriesMapper {
    fun mapCategories(apiSettings: UsercentricsSettings, apiServices: List<UsercentricsService>, translations: LegalBasisLocalization): List<LegacyCategory> {
        // Catch-all category for services without a category
        val nonCategory = UsercentricsCategory("none", "", "", false)
        // Built for every call even with no uncategorized services, so callers can rely on a
        // "none" entry being present.
        val nonEssentialCategory = LegacyCategory(
            description = nonCategory.description ?: "",
            isEssential = nonCategory.isEssential,
            label = nonCategory.label ?: "",
            services = mapServices(apiSettings, apiServices, translations, nonCategory),
            slug = "none"
        )
        val apiCategories = apiSettings.categories?.map { apiCategory ->
            LegacyCategory(
                description = apiCategory.description ?: "",
                isEssential = apiCategory.isEssential,
                label = apiCategory.label ?: "",
                services = mapServices(apiSettings, apiServices, translations, apiCategory),
                slug = apiCategory.categorySlug
            )
        } ?: emptyList()

        val categories = mutableListOf<LegacyCategory>()
        categories.addAll(apiCategories)
        // The "none" category always goes last, after every API category in its original order; an
        // absent category list yields just this one entry.
        categories.add(nonEssentialCategory)

        return categories
    }

    fun processCategories(categories: List<LegacyCategory>): List<LegacyCategory> {
        // "none" is dropped first, then any category left without services, so the result never
        // holds the catch-all even when it has services.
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
            // Matches by slug alone, so an API category whose slug is also "none" is removed too.
            if (category.slug != "none") {
                result.add(category)
            }
        }
        return result
    }
}
