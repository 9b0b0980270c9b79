/*
 * Gathers raw kernel and system information into one JSON object: the full text of several /proc
 * files, the entry names under /sys/devices/platform, and the current UI mode type. Each file is
 * read whole through FileUtil.loadAsString, so an unreadable file is stored as an empty string and
 * does not make the call fail.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.app.UiModeManager;
import android.content.Context;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets RuntimeSystem properties
 */
public class RuntimeSystemProperties {

    static final String UI_MODE_TYPE = "uiModeType";

    private static final String PROC_STAT_PATH = "/proc/stat";
    private static final String VERSION_PATH = "/proc/version";
    private static final String KERNEL_OS_RELEASE_PATH = "/proc/sys/kernel/osrelease";

    private static final String DEVICES_PLATFORM_PATH = "/sys/devices/platform";

    private static final String KERNEL_OS_RELEASE = "kernelOsRelease";
    private static final String SYSTEM_STATS = "systemStats";
    private static final String VERSION = "version";
    private static final String DEVICES_PLATFORM_LISTING = "devicePlatformListing";
    private static final String MEM_INFO = "memInfo";

    private static String getKernelOsRelease() {
        // The text is stored raw, including the newline FileUtil adds after every line.
        return FileUtil.loadAsString(KERNEL_OS_RELEASE_PATH);
    }

    private static String getMemInfo() {
        return FileUtil.loadAsString("/proc/meminfo");
    }

    private static String getSystemStats() {
        return FileUtil.loadAsString(PROC_STAT_PATH);
    }

    private static String getVersion() {
        return FileUtil.loadAsString(VERSION_PATH);
    }

    private static JSONArray getDevicePlatformListing() {
        JSONArray deviceList = new JSONArray();
        File baseSystemPlatformDir = new File(DEVICES_PLATFORM_PATH);
        // Lists files and directories alike and keeps only their names; a null listing from a
        // missing or unreadable directory leaves the array empty.
        File[] platformDirs = baseSystemPlatformDir.listFiles();

        if (platformDirs != null) {
            for (File platformDir : platformDirs) {
                String name = platformDir.getName();
                deviceList.put(name);
            }
        }

        return deviceList;
    }

    public static JSONObject getProperties(Context context) throws JSONException {
        JSONObject systemProperties = new JSONObject();
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);

        systemProperties.put(KERNEL_OS_RELEASE, getKernelOsRelease());
        systemProperties.put(SYSTEM_STATS, getSystemStats());
        systemProperties.put(VERSION, getVersion());
        systemProperties.put(MEM_INFO, getMemInfo());
        systemProperties.put(DEVICES_PLATFORM_LISTING, getDevicePlatformListing());
        // getCurrentModeType returns one of the Configuration UI_MODE_TYPE constants, stored as a
        // plain integer.
        systemProperties.put(UI_MODE_TYPE, uiModeManager.getCurrentModeType());

        return systemProperties;
    }

}
