/*
 * Looks for named executables by checking whether a file of that name exists in each directory
 * from EnvironmentUtils.getSystemPaths. It answers whether busybox or su was found anywhere.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

class RootUtils {

    private static boolean binaryExists(String pathToBinary) {
        File binary = new File(pathToBinary);
        return binary.exists();
    }

    static Set<String> getBinaryPaths(String binaryName) {
        Set<String> pathsFound = new HashSet<>();

        Set<String> systemPaths = EnvironmentUtils.getSystemPaths();
        // A null path set yields an empty result, which reads as not present.
        if (systemPaths != null) {
            for (String systemPath : systemPaths) {
                // A missing trailing slash is added, so both /system/bin and /system/bin/ give
                // /system/bin/su.
                if (!systemPath.endsWith("/")) {
                    systemPath += "/";
                }

                final String binaryPath = systemPath + binaryName;
                if (RootUtils.binaryExists(binaryPath)) {
                    pathsFound.add(binaryPath);
                }
            }
        }
        return pathsFound;
    }

    static boolean isBusyboxPresent() {
        return !getBinaryPaths("busybox").isEmpty();
    }

    static boolean isSuPresent() {
        return !getBinaryPaths("su").isEmpty();
    }

}
