/*
 * Runnable that hands a pending request to its handler when run. If that fails, it tells the
 * handler's listener once.
 */
package com.raltatia;

public final class DeferredCallback implements Runnable {

    public final RequestHandler owner;
    public final PendingRequest request;

    public DeferredCallback(RequestHandler owner, PendingRequest request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public final void run() {
        // Because of short-circuiting, handle is never called for a request that is not ready, and
        // both that case and a false result from handle report the same failure.
        if (!request.isReady() || !owner.handle(request)) {
            RequestScheduler.Listener listener = owner.listener;
            if (null != listener) {
                listener.onRequestFailed();
            }
        }
    }
}
