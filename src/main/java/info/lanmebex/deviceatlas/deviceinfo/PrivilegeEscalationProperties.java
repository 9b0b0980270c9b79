/*
 * Builds a JSON object of root and security indicators: whether an su binary is found, whether a
 * Superuser app file exists, whether the build tags contain test-keys, the SELinux mode, and
 * whether busybox is present. isRooted is the OR of only the first three checks, so busybox and
 * the SELinux mode never change it.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class PrivilegeEscalationProperties {

    private static final String TAG = PrivilegeEscalationProperties.class.getName();

    private static final String WHICH_SU_CMD = "which su";

    private static final String SUPERUSER_APP = "/system/app/Superuser.apk";

    private static final String ANDROID_TEST_KEYS = "test-keys";

    protected static JSONObject getProperties() throws JSONException {
        JSONObject privEscalationProperties = new JSONObject();

        boolean isSudo = isSudo();
        boolean isSuperUserApp = isSuperuserAppPresent();
        boolean isTestKeys = isTestKeysPresent();
        boolean isRooted = isSudo || isSuperUserApp || isTestKeys;

        privEscalationProperties.put("isSudo", isSudo);
        privEscalationProperties.put("isSuperuserApp", isSuperUserApp);
        privEscalationProperties.put("isTestKeys", isTestKeys);
        privEscalationProperties.put("isRooted", isRooted);
        // JSONObject.put with a null value removes the key, so selinuxStatus is absent when
        // getenforce prints nothing.
        privEscalationProperties.put("selinuxStatus", getSelinuxStatus());
        privEscalationProperties.put("isBusyboxPresent", isBusyboxPresent());

        return privEscalationProperties;
    }

    private static String getSelinuxStatus() {
        List<String> commandOutput = CommandUtil.getCommandOutput("getenforce");
        if (!commandOutput.isEmpty()) {
            // Only the first output line is kept.
            return commandOutput.get(0);
        }
        return null;
    }

    private static boolean isSudo() {
        // True when the which command prints anything or when RootUtils finds su in one of the
        // system path directories; either source alone is enough.
        return !CommandUtil.getCommandOutput(WHICH_SU_CMD).isEmpty() || RootUtils.isSuPresent();
    }

    private static boolean isSuperuserAppPresent() {
        try {
            //noinspection RedundantIfStatement
            if (new File(SUPERUSER_APP).exists()) {
                return true;
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return false;
    }

    private static boolean isTestKeysPresent() {
        String tags = Build.TAGS;
        // A substring test, so tags such as "release-keys" give false, any tags containing
        // test-keys give true, and null tags count as false.
        return tags != null && tags.contains(ANDROID_TEST_KEYS);
    }

    private static boolean isBusyboxPresent() {
        return RootUtils.isBusyboxPresent();
    }

}
