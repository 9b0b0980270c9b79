package info.lanmebex.deviceatlas.deviceinfo;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

class EnvironmentUtils {
    /**
     * Places where system binaries are usually installed, searched even when $PATH leaves them out.
     */
    private static final String[] KNOWN_PATHS = {
            "/sbin/", "/system/bin/", "/system/xbin/", "/system/sbin/", "/vendor/bin/",
            "/su/bin/", "/data/local/", "/data/local/bin/", "/data/local/xbin/", "/system/sd/xbin/"
    };

    /**
     * The entries of $PATH followed by the known system binary directories.
     */
    static Set<String> getSystemPaths() {
        Set<String> paths = new LinkedHashSet<>();
        String path = System.getenv("PATH");
        if (path != null) {
            for (String entry : path.split(":")) {
                if (!entry.isEmpty()) {
                    paths.add(entry);
                }
            }
        }
        paths.addAll(Arrays.asList(KNOWN_PATHS));
        return paths;
    }
}
