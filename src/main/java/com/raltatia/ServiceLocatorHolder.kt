/*
 * Holds a single AppComponents instance as a read-only property.
 */
package com.raltatia

class ServiceLocatorHolder(
    val serviceLocator: AppComponents,
)
