package com.raltatia;

import androidx.annotation.Nullable;

/** Handles a ready request; its listener, when set, hears of requests that could not be handled. */
public abstract class RequestHandler {
    @Nullable
    public RequestScheduler.Listener listener;

    /** True when the request was handled. */
    public abstract boolean handle(PendingRequest request);
}
