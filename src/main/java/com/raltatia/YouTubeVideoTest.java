/*
 * Extracts a video URL from a URL-encoded query string by reading its player_response parameter.
 */
package com.raltatia;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.raltatia.sdk.common.network.NetworkResource;

public class YouTubeVideoTest extends com.raltatia.sdk.common.measurements.videotest.youtube.YoutubeExtractor {

	public YouTubeVideoTest(@NonNull NetworkStateProvider networkStateProvider, @NonNull NetworkResource networkResource,
	                        @NonNull String query, @NonNull YoutubeClientInfo networkConfig) {
		super(networkStateProvider, networkResource, query, networkConfig);
	}

	@Override
	public VideoUrl parseVideoSource(@NonNull String source) {
		// Null or empty input returns EmptyVideoUrl without parsing.
		if (TextUtils.isEmpty(source)) {
			return new EmptyVideoUrl();
		}

		// Prefixing "?" makes Uri read the whole string as a query, so 'a=1&player_response=x'
		// yields 'x'; a missing parameter passes null on.
		return this.parsePlayerResponse(Uri.parse("?" + source).getQueryParameter("player_response"));
	}
}
