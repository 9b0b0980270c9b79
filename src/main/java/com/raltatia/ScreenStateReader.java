package com.raltatia;

/**
 * Whether the screen is locked and whether it is on; null means not known.
 */
public interface ScreenStateReader {
    Boolean isScreenLocked();

    Boolean isScreenOn();
}
