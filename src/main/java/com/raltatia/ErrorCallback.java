package com.raltatia;

import androidx.annotation.NonNull;

/**
 * Receives the exception raised by a failed operation.
 */
public interface ErrorCallback {
    /**
     * The exception argument must not be null, per its annotation.
     */
    void onError(@NonNull Exception e);
}
