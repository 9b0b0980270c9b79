/*
 * Holds one optional result listener and passes the notifier itself to it. notifyListener is final
 * but reads the listener through the overridable getListener, so a subclass that overrides the
 * getter changes who gets notified.
 */
package com.raltatia;

import org.jetbrains.annotations.Nullable;

public abstract class BaseNotifier {

    @Nullable
    public ResultListenerHolder.ResultListener listener;

    public void setListener(@Nullable ResultListenerHolder.ResultListener listener) {
        this.listener = listener;
    }

    @Nullable
    public ResultListenerHolder.ResultListener getListener() {
        return listener;
    }

    public final void notifyListener() {
        ResultListenerHolder.ResultListener resultListener = getListener();
        if (resultListener != null) {
            resultListener.onResult(this);
        }
    }
}
