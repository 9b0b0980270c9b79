/*
 * Reports the set of media MIME types supported by any codec on the device as
 * {"supportedMediaCodecs": [...]}. getMediaCodecInfos picks the codec list API by platform level,
 * and getSupportedMediaCodecs merges every codec's types.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaCodecProperties {

    private static final String SUPPORTED_MEDIA_CODECS = "supportedMediaCodecs";

    private static List<MediaCodecInfo> getMediaCodecInfos() {
        List<MediaCodecInfo> codecInfos = new ArrayList<>();
        // From Lollipop on, the instance API with ALL_CODECS is used; older releases fall back to
        // the static count-and-index calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Arrays.asList gives a fixed-size list, which works here because the list is only
            // iterated.
            codecInfos = Arrays.asList(new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos());
        } else {
            int numCodecs = MediaCodecList.getCodecCount();

            for (int i = 0; i < numCodecs; i++) {
                codecInfos.add(MediaCodecList.getCodecInfoAt(i));
            }
        }
        return codecInfos;
    }

    public static JSONObject getProperties() throws JSONException {
        JSONObject inputProperties = new JSONObject();

        inputProperties.put(SUPPORTED_MEDIA_CODECS, MediaCodecProperties.getSupportedMediaCodecs());

        return inputProperties;
    }

    private static JSONArray getSupportedMediaCodecs() {
        List<MediaCodecInfo> codecInfos = MediaCodecProperties.getMediaCodecInfos();
        // A HashSet collapses types shared by several codecs, such as an encoder and a decoder for
        // one format, and leaves the array order unspecified.
        Set<String> supportedTypes = new HashSet<>();

        for (MediaCodecInfo codecInfo : codecInfos) {
            String[] types = codecInfo.getSupportedTypes();
            supportedTypes.addAll(Arrays.asList(types));
        }

        return new JSONArray(supportedTypes);
    }
}
