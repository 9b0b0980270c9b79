/*
 * The shared instance is created once, the first time SharedHolder is accessed.
 */
package com.raltatia;

import java.util.HashMap;

public class SharedRegistry {
    public SharedRegistry() {
        new HashMap<>();
    }

    public static class SharedHolder {
        public static final SharedRegistry INSTANCE = new SharedRegistry();
    }
}
