/*
 * Holds an AppComponents reference and a flag, both read-only after construction.
 */
package com.raltatia

class ServiceLocatorFlag(
    val serviceLocator: AppComponents,
    val isServiceLocatorNeeded: Boolean,
)
