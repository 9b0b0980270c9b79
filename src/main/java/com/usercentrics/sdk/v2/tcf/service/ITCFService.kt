package com.usercentrics.sdk.v2.tcf.service

import com.usercentrics.sdk.v2.async.DeferredAtomicReference
import com.usercentrics.tcf.core.model.gvl.Declarations
import com.usercentrics.tcf.core.model.gvl.VendorList

/**
 * Loads the TCF vendor list and declarations; each load stores its result in the matching
 * reference.
 */
interface ITCFService {
    suspend fun loadDeclarations(language: String)

    fun getDeclarations(): DeferredAtomicReference<Declarations>

    suspend fun loadVendorList(version: Int)

    fun getVendorList(): DeferredAtomicReference<VendorList>
}
