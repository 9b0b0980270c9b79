/*
 * Maps a list of services into the settings' categories by category slug, then keeps only the
 * categories to show and flattens their services. Categories come back in settings order. A
 * service whose slug matches no category goes into a trailing "none" category. processCategories
 * keeps only marketing and essential here, and ServicesMapper reads services back out of the kept
 * categories.
 */
package com.usercentrics.sdk.services.settings

import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization
import org.junit.Assert.assertEquals
import org.junit.Test

class CategoriesMapperTest {

    @Test
    fun mapsServicesIntoTheirCategoriesAndDropsEmptyOnes() {
        val settings = UsercentricsSettings(listOf(
            UsercentricsCategory("marketing", "Marketing", "Ads and tracking", false),
            UsercentricsCategory("essential", "Essential", null, true),
            UsercentricsCategory("social", "Social", "Sharing", false)
        ))
        // tpl-x names a category that does not exist, so it is expected to end up in "none".
        val services = listOf(
            UsercentricsService("tpl-z", "zeta Ads", "marketing"),
            UsercentricsService("tpl-a", "Alpha Ads", "marketing"),
            UsercentricsService("tpl-e", "Login", "essential"),
            UsercentricsService("tpl-x", "Orphan", "unknown")
        )
        val mapper = CategoriesMapper()
        val all = mapper.mapCategories(settings, services, LegalBasisLocalization())

        assertEquals(listOf("marketing", "essential", "social", "none"), all.map { it.slug })
        assertEquals("Ads and tracking", all[0].categoryDescription)
        assertEquals(listOf("tpl-x"), all[3].services.map { it.id })

        // Social, which has no services, is dropped, and so is "none", even though it holds tpl-x.
        val shown = mapper.processCategories(all)
        assertEquals(listOf("marketing", "essential"), shown.map { it.slug })
        assertEquals(listOf("Alpha Ads", "Login", "zeta Ads"), ServicesMapper().getServicesFromCategories(shown).map { it.name })
        // The result is tpl-a then tpl-z, although tpl-z was asked for first, and the unknown id
        // is skipped.
        assertEquals(listOf("tpl-a", "tpl-z"), ServicesMapper().getServicesByIds(listOf("tpl-z", "tpl-a", "nope"), shown).map { it.id })
    }
}
