/*
 * Checks RuntimeSystemProperties.getProperties against the host JVM: its "version" must equal the
 * host's /proc/version, both trimmed, and its UI mode type must be the television mode set on
 * Robolectric's UiModeManager shadow beforehand.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RuntimeSystemPropertiesTest {

    @Test
    public void readsProcFilesAndUiMode() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);

        JSONObject properties = RuntimeSystemProperties.getProperties(context);

        // Reading /proc/version needs a host that has the file, such as Linux; elsewhere this
        // throws.
        String procVersion = new String(Files.readAllBytes(Paths.get("/proc/version")));
        assertEquals(procVersion.trim(), properties.getString("version").trim());
        assertEquals(Configuration.UI_MODE_TYPE_TELEVISION, properties.getInt(RuntimeSystemProperties.UI_MODE_TYPE));
    }
}
