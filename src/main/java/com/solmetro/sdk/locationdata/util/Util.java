/*
 * A static helper that reads a whole raw resource into a UTF-8 string.
 */
package com.solmetro.sdk.locationdata.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class Util {
    private Util() {
    }

    /**
     * The whole text of a raw resource, read as UTF-8.
     */
    public static String readText(Context context, int rawRes) throws IOException {
        try (InputStream in = context.getResources().openRawResource(rawRes)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies the resource in 4 KB chunks until read returns -1. Try-with-resources closes
            // the stream even when a read fails.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding only after all bytes are read keeps a multibyte character that is split
            // across two chunks intact.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
