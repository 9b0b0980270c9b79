package com.usercentrics.tcf.core.model.gvl

/**
 * One version of the TCF global vendor list: vendor names by id.
 */
data class VendorList(
    val vendorListVersion: Int,
    val vendors: Map<String, String>
)
