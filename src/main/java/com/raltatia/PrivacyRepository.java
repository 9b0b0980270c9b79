/*
 * Declares a readable and settable boolean enabled flag.
 */
package com.raltatia;

public interface PrivacyRepository {
    boolean isEnabled();
    void setEnabled(boolean isEnabled);
}
