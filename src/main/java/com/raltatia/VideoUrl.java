package com.raltatia;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Defines a class that contains a String that might have to be checked before using its value.
 */
public class VideoUrl implements Serializable {

    public String url;

    public VideoUrl(String url) {
        this.url = url;
    }
    /**
         * Indicates whether a non-null, non-empty string is set.
         *
         * @return true if the text is not null and not empty, false otherwise.
         */
        public boolean hasUrl() {
            // Treats both null and "" as no text.
            return !TextUtils.isEmpty(this.url);
    }
}
