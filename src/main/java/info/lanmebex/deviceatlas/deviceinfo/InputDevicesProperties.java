/*
 * Lists the kernel's input devices from sysfs as a JSON array, with one object per device
 * directory holding its name and an identifier object of bus type, product, vendor and version.
 * getProperties filters the directory entries and passes each match to getDeviceProperties, which
 * reads the device's small text files through FileUtil. An unreadable file yields an empty string
 * rather than an error.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import java.io.File;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class InputDevicesProperties {

    private static final String SYS_CLASS_INPUT_DIR_PATH = "/sys/class/input/";
    /**
     * Pattern.matches must match the whole name, so input3 and input12 are kept while event3 or
     * mouse0 are not.
     */
    private static final String SYS_CLASS_INPUT_INPUT_DIR_REGEX = "input[0-9]+";

    private static final String NAME = "name";
    private static final String IDENTIFIER = "identifier";
    private static final String BUS_TYPE = "busType";
    private static final String PRODUCT = "product";
    private static final String VENDOR = "vendor";
    private static final String VERSION = "version";

    private static JSONObject getDeviceProperties(File deviceDirectory) throws JSONException {
        JSONObject deviceProperties = new JSONObject();
        JSONObject identifier = new JSONObject();
        String deviceDirectoryPath = deviceDirectory.getPath();

        deviceProperties.put(NAME, FileUtil.loadFirstLine(deviceDirectoryPath + "/name"));

        identifier.put(BUS_TYPE, FileUtil.loadFirstLine(deviceDirectoryPath + "/id/bustype"));
        identifier.put(PRODUCT, FileUtil.loadFirstLine(deviceDirectoryPath + "/id/product"));
        identifier.put(VENDOR, FileUtil.loadFirstLine(deviceDirectoryPath + "/id/vendor"));
        identifier.put(VERSION, FileUtil.loadFirstLine(deviceDirectoryPath + "/id/version"));

        deviceProperties.put(IDENTIFIER, identifier);

        return deviceProperties;
    }

    public static JSONArray getProperties() throws JSONException {
        JSONArray devices = new JSONArray();
        File directory = new File(SYS_CLASS_INPUT_DIR_PATH);
        File[] subDirs = directory.listFiles();
        // listFiles returns null when the directory is missing or unreadable, which leaves the
        // array empty.
        if (subDirs != null) {
            for (File deviceDirectory : subDirs) {
                if (deviceDirectory.isDirectory() && Pattern.matches(SYS_CLASS_INPUT_INPUT_DIR_REGEX, deviceDirectory.getName())) {
                    devices.put(InputDevicesProperties.getDeviceProperties(deviceDirectory));
                }
            }
        }
        return devices;
    }
}
