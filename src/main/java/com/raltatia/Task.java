/*
 * A unit of work with no arguments and no result.
 */
package com.raltatia;

public interface Task {
    void run();
}
