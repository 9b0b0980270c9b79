/* Stand-in for the HUQ SourceKit SDK (not served by any registry): a plain stand-in that records nothing. */
package io.huq.sourcekit;

import android.content.Context;

public final class HISourceKit {
    private static final HISourceKit INSTANCE = new HISourceKit();

    private HISourceKit() {
    }

    public static HISourceKit getInstance() {
        return INSTANCE;
    }

    public void recordWithAPIKey(String apiKey, Context context) {
    }

    public void stopRecording() {
    }
}
