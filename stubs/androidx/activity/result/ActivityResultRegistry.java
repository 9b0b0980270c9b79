/*
 * Stand-in for androidx.activity's result API (an AAR, not usable from Maven Central): a small
 * working replacement of the registry. register gives each key a request code; launch hands the
 * request to onLaunch (which the host, e.g. an activity, implements).
 */
package androidx.activity.result;

import androidx.activity.result.contract.ActivityResultContract;

import java.util.HashMap;
import java.util.Map;

public abstract class ActivityResultRegistry {
    private static final int INITIAL_REQUEST_CODE = 0x10000;

    private final Map<String, Integer> keyToRequestCode = new HashMap<>();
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
        }
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                onLaunch(requestCode, contract, input);
            }
        };
    }
}
