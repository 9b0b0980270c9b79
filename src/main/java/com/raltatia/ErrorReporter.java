/*
 * A callback that takes a failure as an exception.
 */
package com.raltatia;

public interface ErrorReporter {
    void reportError(Exception e);
}
