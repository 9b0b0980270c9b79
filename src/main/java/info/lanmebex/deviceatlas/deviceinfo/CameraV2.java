/*
 * Enumerates cameras through the camera2 CameraManager, reading each camera's characteristics
 * without opening it. Each entry takes its width and height from the sensor's active array
 * rectangle, its flash flag from FLASH_INFO_AVAILABLE and a facing label. An access or security
 * failure is logged and ends the walk.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class CameraV2 {
	private static final String TAG = CameraV2.class.getName();
	
	public static List<Camera> getCameras(final Context context) {
		final List<Camera> cameras = new ArrayList<Camera>();
		final CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		try {
			for (final String cameraId : manager.getCameraIdList()) {
				final CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
				final boolean hasFlash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
				// The active array is the sensor region that produces image pixels, so its size
				// stands in for picture resolution here.
				final Rect rect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
		    	cameras.add(new Camera(rect.width(), rect.height(), getFacing(characteristics), hasFlash));
		    }
		} catch (final CameraAccessException | SecurityException e) {
			Log.d(TAG, e.toString());
	    }
	    return cameras;
	}

	private static String getFacing(final CameraCharacteristics characteristics) {
		String facing;

		final Integer cameraFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
		switch (cameraFacing) {
		case CameraCharacteristics.LENS_FACING_FRONT:
			facing = CameraProperties.FACING_FRONT;
			break;
		case CameraCharacteristics.LENS_FACING_BACK:
			facing = CameraProperties.FACING_BACK;
			break;
		case CameraCharacteristics.LENS_FACING_EXTERNAL:
			facing = CameraProperties.FACING_EXTERNAL;
			break;
		default: 
			// An unrecognised lens facing is labelled with its raw value, for example "id=5".
			facing = "id=" + cameraFacing;
		}

		return facing;
	}
}
