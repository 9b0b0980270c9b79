/*
 * Stand-in for androidx.lifecycle's ProcessLifecycleOwner (lifecycle-process, an AAR, not usable
 * from Maven Central): a small working replacement. The process lifecycle is CREATED from the
 * first get(), STARTED while any activity is started, RESUMED while any is resumed; pause and stop
 * come 700 ms after the last activity pauses, so a configuration change does not count.
 */
package androidx.lifecycle;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ProcessLifecycleOwner implements LifecycleOwner {
    private static final long TIMEOUT_MS = 700;
    private static ProcessLifecycleOwner instance;

    private final ProcessLifecycle lifecycle = new ProcessLifecycle();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int startedCounter;
    private int resumedCounter;
    private boolean pauseSent = true;
    private boolean stopSent = true;
    private final Runnable delayedPauseRunnable = () -> {
        dispatchPauseIfNeeded();
        dispatchStopIfNeeded();
    };

    private ProcessLifecycleOwner() {
    }

    public static synchronized LifecycleOwner get() {
        if (instance == null) {
            instance = new ProcessLifecycleOwner();
            instance.attach(ActivityThread.currentApplication());
        }
        return instance;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    private void attach(Application application) {
        lifecycle.handle(Lifecycle.Event.ON_CREATE);
        // With no current application, the stub stops at CREATED and follows no activity;
        // androidx's ProcessLifecycleOwner is attached to the application by its startup
        // initializer.
        if (application == null) {
            return;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCounter++;
                if (startedCounter == 1 && stopSent) {
                    lifecycle.handle(Lifecycle.Event.ON_START);
                    stopSent = false;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumedCounter++;
                if (resumedCounter == 1) {
                    if (pauseSent) {
                        lifecycle.handle(Lifecycle.Event.ON_RESUME);
                        pauseSent = false;
                    } else {
                        handler.removeCallbacks(delayedPauseRunnable);
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                resumedCounter--;
                if (resumedCounter == 0) {
                    handler.postDelayed(delayedPauseRunnable, TIMEOUT_MS);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCounter--;
                dispatchStopIfNeeded();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void dispatchPauseIfNeeded() {
        if (resumedCounter == 0) {
            pauseSent = true;
            lifecycle.handle(Lifecycle.Event.ON_PAUSE);
        }
    }

    private void dispatchStopIfNeeded() {
        if (startedCounter == 0 && pauseSent) {
            lifecycle.handle(Lifecycle.Event.ON_STOP);
            stopSent = true;
        }
    }

    /** The lifecycle itself: moves its observers through each state in order, as the registry does. */
    private final class ProcessLifecycle extends Lifecycle {
        private final Map<LifecycleObserver, ObserverState> observers = new LinkedHashMap<>();
        private State state = State.INITIALIZED;

        /**
         * This stub makes no thread check, while androidx's LifecycleRegistry throws
         * IllegalStateException when addObserver or removeObserver is called off the main thread.
         */
        @Override
        public void addObserver(LifecycleObserver observer) {
            if (observers.containsKey(observer)) {
                return;
            }
            ObserverState observerState = new ObserverState(observer);
            observers.put(observer, observerState);
            observerState.moveTo(state);
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return state;
        }

        void handle(Event event) {
            state = event.getTargetState();
            for (ObserverState observerState : observers.values().toArray(new ObserverState[0])) {
                if (observers.containsValue(observerState)) {
                    observerState.moveTo(state);
                }
            }
        }
    }

    private final class ObserverState {
        private final LifecycleEventObserver observer;
        private Lifecycle.State state = Lifecycle.State.INITIALIZED;

        ObserverState(LifecycleObserver observer) {
            this.observer = Lifecycling.lifecycleEventObserver(observer);
        }

        void moveTo(Lifecycle.State target) {
            while (state.compareTo(target) < 0) {
                Lifecycle.Event up = Lifecycle.Event.upFrom(state);
                state = up.getTargetState();
                observer.onStateChanged(ProcessLifecycleOwner.this, up);
            }
            while (state.compareTo(target) > 0) {
                Lifecycle.Event down = Lifecycle.Event.downFrom(state);
                state = down.getTargetState();
                observer.onStateChanged(ProcessLifecycleOwner.this, down);
            }
        }
    }
}
