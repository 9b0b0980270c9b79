/*
 * Immutable value pairing a test server's endpoint and name with an id.
 */
package com.raltatia

data class TestServer(
    val endpoint: String,
    val name: String,
    val id: Int
)
