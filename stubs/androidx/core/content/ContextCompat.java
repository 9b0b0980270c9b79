/* Stand-in for androidx.core's ContextCompat (an AAR, not usable from Maven Central): a small working replacement of the members the code calls. */
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    protected ContextCompat() {
    }

    /** PERMISSION_GRANTED or PERMISSION_DENIED for this process, as the Context answers. */
    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new NullPointerException("permission must be non-null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
