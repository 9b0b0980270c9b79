package com.raltatia;

import org.jetbrains.annotations.Nullable;

public abstract class BaseNotifier {

    @Nullable
    public ResultDispatcher.ResultListener listener;

    public void setListener(@Nullable ResultDispatcher.ResultListener listener) {
        this.listener = listener;
    }

    @Nullable
    public ResultDispatcher.ResultListener getListener() {
        return listener;
    }

    /**
     * Does nothing when no listener is set; the notifier passes itself as the result.
     */
    public final void notifyListener() {
        ResultDispatcher.ResultListener resultListener = getListener();
        if (resultListener != null) {
            resultListener.onResult(this);
        }
    }
}
