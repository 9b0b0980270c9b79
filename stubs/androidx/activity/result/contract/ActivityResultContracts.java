/* Stand-in for androidx.activity's result API (an AAR, not usable from Maven Central): the contracts the code uses. */
package androidx.activity.result.contract;

import java.util.Map;

public final class ActivityResultContracts {
    private ActivityResultContracts() {
    }

    /** Asks for several permissions; the result maps each permission to whether it was granted. */
    public static final class RequestMultiplePermissions extends ActivityResultContract<String[], Map<String, Boolean>> {
    }
}
