/* Stand-in for the Tutela SDK (not served by any registry): its checked exception. */
package com.tutelatechnologies.sdk.framework;

public class TUException extends Exception {
    public TUException(String message) {
        super(message);
    }
}
