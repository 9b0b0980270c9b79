package com.raltatia;

/**
 * Two nullable flags read together; null means not known.
 */
public interface FlagPair {
    Boolean primaryFlag();

    Boolean secondaryFlag();
}
