package com.usercentrics.tcf.core.model.gvl

/**
 * The TCF purposes and features, by id, with their names in one language.
 */
data class Declarations(
    val purposes: Map<String, String>,
    val features: Map<String, String>
)
