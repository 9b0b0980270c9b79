/*
 * Declares a final class with no members, state or behaviour.
 */
package com.raltatia;

public final class EmptyPlaceholder {
}
