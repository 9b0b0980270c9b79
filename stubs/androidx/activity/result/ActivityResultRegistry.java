/*
 * Stand-in for androidx.activity's result API (an AAR, not usable from Maven Central): a small
 * working replacement of the registry. register gives each key a request code; launch hands the
 * request to onLaunch (which the host, e.g. an activity, implements); dispatchResult parses the
 * answer with the contract and passes it to the callback.
 */
package androidx.activity.result;

import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import java.util.HashMap;
import java.util.Map;

public abstract class ActivityResultRegistry {
    private static final int INITIAL_REQUEST_CODE = 0x10000;

    private final Map<String, Integer> keyToRequestCode = new HashMap<>();
    private final Map<Integer, Registration<?, ?>> registrations = new HashMap<>();
    private int nextRequestCode = INITIAL_REQUEST_CODE;

    /** Starts the request, e.g. an activity for result or a permission prompt. */
    public abstract <I, O> void onLaunch(int requestCode, ActivityResultContract<I, O> contract, I input);

    public final <I, O> ActivityResultLauncher<I> register(String key, ActivityResultContract<I, O> contract,
                                                             ActivityResultCallback<O> callback) {
        int requestCode;
        synchronized (this) {
            Integer known = keyToRequestCode.get(key);
            requestCode = known != null ? known : nextRequestCode++;
            keyToRequestCode.put(key, requestCode);
            registrations.put(requestCode, new Registration<>(contract, callback));
        }
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                onLaunch(requestCode, contract, input);
            }
        };
    }

    /** Passes a result to the callback registered for the request code; false when none is. */
    public final boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        Registration<?, ?> registration;
        synchronized (this) {
            registration = registrations.get(requestCode);
        }
        if (registration == null) {
            return false;
        }
        registration.dispatch(resultCode, data);
        return true;
    }

    private static final class Registration<I, O> {
        private final ActivityResultContract<I, O> contract;
        private final ActivityResultCallback<O> callback;

        Registration(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
            this.contract = contract;
            this.callback = callback;
        }

        void dispatch(int resultCode, Intent data) {
            callback.onActivityResult(contract.parseResult(resultCode, data));
        }
    }
}
