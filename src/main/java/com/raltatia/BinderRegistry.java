/*
 * Stores binders by BinderType in a concurrent map. The two getters return the job-result or video
 * binder only when the stored object implements the expected listener interface, and null
 * otherwise.
 */
package com.raltatia;

import android.os.IBinder;

import com.raltatia.sdk.ui.binder.BinderType;

import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

public final class BinderRegistry {
    public ConcurrentHashMap<BinderType, IBinder> binders = new ConcurrentHashMap<>();

    @Nullable
    public final ResultListener<JobResult> getJobResultBinder() {
        // A missing key gives null from get, and the instanceof check also fails for null, so both
        // a missing entry and a wrong-typed one return null.
        Object obj = binders.get(BinderType.JOB_RESULT);
        if (obj instanceof ResultListener) {
            return (ResultListener) obj;
        }
        return null;
    }

    @Nullable
    public final TestEventListener getVideoBinder() {
        Object obj = binders.get(BinderType.VIDEO);
        if (obj instanceof TestEventListener) {
            return (TestEventListener) obj;
        }
        return null;
    }
}
