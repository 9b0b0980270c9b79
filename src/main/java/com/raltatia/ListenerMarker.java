/*
 * Marker interface with no members; implementing it adds no behavior.
 */
package com.raltatia;

public interface ListenerMarker {
}
