package com.raltatia;

/** A request waiting to be handled; DeferredCallback hands it on only once it is ready. */
public interface PendingRequest {
    boolean isReady();
}
