/*
 * Enumerates cameras through the legacy android.hardware.Camera API, opening each one in turn by
 * index to read its parameters, and builds a Camera entry from its widest supported picture size,
 * its facing label and its flash support. A camera that throws while being opened or read, or that
 * reports no picture sizes, is left out of the result, and the loop carries on with the next
 * index.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
class CameraV1 {
	private static final String TAG = CameraV1.class.getName();
	
	public static List<Camera> getCameras() {
		final List<Camera> cameras = new ArrayList<Camera>();
		final int numberOfCameras = android.hardware.Camera.getNumberOfCameras();

		for (int cameraId = 0; cameraId < numberOfCameras; cameraId++) {
			android.hardware.Camera camera = null;
			try {
				// Get the camera parameters.
				camera = android.hardware.Camera.open(cameraId);
				final android.hardware.Camera.Parameters params = camera.getParameters();
				// Get all the supported image sizes and find the largest.
				final List<android.hardware.Camera.Size> sizes = params.getSupportedPictureSizes();
				android.hardware.Camera.Size largestSize = null;
				for (int j = 0; j < sizes.size(); j++) {
					final android.hardware.Camera.Size size = sizes.get(j);
					// Largest is chosen by width alone and ties keep the earlier size, so for
					// 4000x3000 followed by 4000x2250 the first one is used.
					if ((largestSize == null) || (size.width > largestSize.width)) {
						largestSize = size;
					}
				}
				if (largestSize != null) {
					cameras.add(new Camera(largestSize.width, largestSize.height, getFacing(cameraId), hasFlash(params)));
				}
			} catch (final RuntimeException e) {
				Log.d(TAG, e.toString());
			} finally {
				// Released in finally so a camera opened before a failure is not left held for
				// other apps or for the next open.
				if (camera != null) {
					camera.release();
				}
			}
		}
		return cameras;
	}

	private static String getFacing(final int cameraId) {
		String facing;

		final android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, cameraInfo);
		switch (cameraInfo.facing) {
		case android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK:
			facing = CameraProperties.FACING_BACK;
			break;
		case android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT:
			facing = CameraProperties.FACING_FRONT;
			break;
		default:
			// Facing values other than back and front are labelled with their raw number, for
			// example "id=2".
			facing = "id=" + cameraInfo.facing;
		}
		return facing;
	}

	public static boolean hasFlash(final android.hardware.Camera.Parameters params) {
		final List<String> modes = params.getSupportedFlashModes();
		// A single "off" mode means no usable flash, so ["off"] gives false while ["off", "torch"]
		// gives true.
		return (modes != null && !modes.isEmpty() && (modes.size() != 1 || !modes.get(0).equals(android.hardware.Camera.Parameters.FLASH_MODE_OFF)));
	}
}
