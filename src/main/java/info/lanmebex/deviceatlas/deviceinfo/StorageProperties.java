/*
 * Reports total internal and removable storage capacity in megabytes and whether external storage
 * is emulated. On Android N and later, getProperties adds each StorageVolume's capacity to the
 * internal or external total. Each volume's path is read by reflection and its size comes from
 * StatFs. Failures are recorded on the DataCollector and count as zero. Older releases report only
 * the emulation flag.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

class StorageProperties {
    private static final String TAG = StorageProperties.class.getName();

    private static final String MAX_INTERNAL_STORAGE_MB = "maxInternalStorageMB";
    private static final String MAX_EXTERNAL_STORAGE_MB = "maxExternalStorageMB";
    private static final String IS_EXTERNAL_STORAGE_EMULATED = "isExternalStorageEmulated";

    public static JSONObject getProperties(Context context, DataCollector dataCollector) throws JSONException {
        JSONObject storageProperties = new JSONObject();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            long maxInternalBytes = 0;
            long maxExternalBytes = 0;

            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            // Each volume counts toward exactly one total by isRemovable; two non-removable
            // volumes of 32 GB and 16 GB add up to 48 GB internal, which ConversionUtil then
            // converts to megabytes.
            for (StorageVolume storageVolume : storageManager.getStorageVolumes()) {
                if (storageVolume.isRemovable()) {
                    maxExternalBytes += StorageProperties.getStoragePathCapacityBytes(storageVolume, dataCollector);
                } else {
                    maxInternalBytes += StorageProperties.getStoragePathCapacityBytes(storageVolume, dataCollector);
                }
            }

            storageProperties.put(MAX_INTERNAL_STORAGE_MB, ConversionUtil.bytesToMegabytes(maxInternalBytes));
            storageProperties.put(MAX_EXTERNAL_STORAGE_MB, ConversionUtil.bytesToMegabytes(maxExternalBytes));
        }

        // Put on every API level, unlike the two capacity keys.
        storageProperties.put(IS_EXTERNAL_STORAGE_EMULATED, Environment.isExternalStorageEmulated());

        return storageProperties;
    }

    private static long getStoragePathCapacityBytes(StorageVolume vol, DataCollector dataCollector) {
        long capacityBytes = 0;
        String path = getStorageVolumePath(vol);

        try {
            // StatFs throws IllegalArgumentException when it cannot stat the path, including the
            // empty path getStorageVolumePath returns on failure; the volume then adds 0 bytes and
            // two errors go to dataCollector.
            StatFs statFs = new StatFs(path);
            capacityBytes = statFs.getTotalBytes();
        } catch (IllegalArgumentException e) {
            dataCollector.addError("could not get storage capacity for: " + path);
            dataCollector.prepareExceptionAndAddError(e);
        }

        return capacityBytes;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static String getStorageVolumePath(StorageVolume vol) {
        String path = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // Reads the hidden mPath field by reflection
                Field pathField = StorageVolume.class.getDeclaredField("mPath");
                // setAccessible lets get read the private field; if StorageVolume has no mPath
                // field, NoSuchFieldException is logged and the path stays empty.
                pathField.setAccessible(true);
                File pathFile = (File) pathField.get(vol);

                if (pathFile != null) {
                    path = pathFile.getPath();
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                Log.d(TAG, e.getMessage());
            }
        }
        return path;
    }
}
