package info.lanmebex.deviceatlas.deviceinfo;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supports collecting information on all cameras that are found on the device.
 */

class CameraProperties {
	private static final String TAG = CameraProperties.class.getName();

	protected static final String WIDTH_PIXELS = "widthPixels";
	protected static final String HEIGHT_PIXELS = "heightPixels";
	protected static final String MEGA_PIXELS = "megaPixels";
	protected static final String FACING = "facing";
	protected static final String HAS_FLASH = "hasFlash";
	protected static final String FACING_FRONT = "front";
	protected static final String FACING_BACK = "back";
	protected static final String FACING_EXTERNAL = "external";

	/**
	 * Gets a list of all cameras on the device.
	 * 
	 * @param context The context
	 * @return A list of all cameras on the device
	 * @throws JSONException
	 */
	public static JSONArray getProperties(final Context context) throws JSONException {
		final List<Camera> cameras = new ArrayList<Camera>();

		// Camera2 exists from Lollipop on, so older devices fall back to the deprecated Camera
		// API.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			cameras.addAll(CameraV2.getCameras(context));
		} else {
			cameras.addAll(CameraV1.getCameras());
		}

		final JSONArray jsonCameras = new JSONArray();
		// Each object always has the same five keys, and the array follows the order the API
		// reported. When no cameras are found, the result is an empty array rather than null.
		for (final Camera camera : cameras) {
			final JSONObject cameraJson = new JSONObject();
			cameraJson.put(WIDTH_PIXELS, camera.widthPixels);
			cameraJson.put(HEIGHT_PIXELS, camera.heightPixels);
			// megaPixels comes from the Camera object itself and is not computed here from width
			// and height.
			cameraJson.put(MEGA_PIXELS, camera.megaPixels);
			cameraJson.put(FACING, camera.facing);
			cameraJson.put(HAS_FLASH, camera.hasFlash);
			jsonCameras.put(cameraJson);
		}
		return jsonCameras;
	}
}
