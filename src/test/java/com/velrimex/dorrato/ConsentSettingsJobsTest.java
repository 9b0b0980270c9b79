/*
 * Drives ActivityMain under Robolectric, through the AppRun helper, for consent, the settings
 * screen, the theme colour, help, terms and exit. Each test starts the app with
 * AppRun.startGranted and follows the intents and dialogs it produces by hand. It builds each
 * started activity from its intent and answers the consent banner with a prepared response.
 * cleanUp runs after each test and clears the stored consents, the collector URL property and the
 * engine, so no test inherits another's consent or engine state.
 */
package com.velrimex.dorrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltatia.sdk.domain.RaltatiaSdk;
import com.usercentrics.sdk.Usercentrics;
import com.usercentrics.sdk.UsercentricsBanner;
import com.usercentrics.sdk.UsercentricsConsentUserResponse;
import com.usercentrics.sdk.UsercentricsServiceConsent;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Consent, settings, theme colour, help, terms and exit, through ActivityMain. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ConsentSettingsJobsTest {

    /**
     * Runs even when a test fails, so the next test starts without consent and without a collector
     * URL that points at a server already shut down.
     */
    @After
    public void cleanUp() throws Exception {
        com.raltatia.SdkFixture.settle();
        Usercentrics.setConsents(Collections.emptyList());
        System.clearProperty("deviceatlas.collector.url");
        AppRun.emptyEngine();
    }

    /**
     * Builds one banner response that gives or refuses consent to both listed services alike.
     */
    private static UsercentricsConsentUserResponse answer(boolean given) {
        return new UsercentricsConsentUserResponse(Arrays.asList(
                new UsercentricsServiceConsent("tkxJunL2B", given, "1"),
                new UsercentricsServiceConsent("w1Lt7auuC", given, "1")));
    }

    @Test
    public void consentBannerOnStartStartsTheSdksAndThePrivacyRowStopsThem() throws Exception {
        MockWebServer collector = new MockWebServer();
        collector.enqueue(new MockResponse().setResponseCode(200));
        collector.start();
        try {
            // Set before the app starts, so the collector's request arrives at this local server.
            System.setProperty("deviceatlas.collector.url", collector.url("/collector/").toString());
            ActivityMain activity = AppRun.startGranted();
            Context app = RuntimeEnvironment.getApplication();
            // The start records that the new consent is pending, and collection stays off until
            // the banner is answered.
            assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("NEW_CONSENT", false));
            assertFalse(RaltatiaSdk.dataCollectionEnabled(app));

            // The user accepts: data collection starts, DeviceAtlas sends, location is asked for.
            assertTrue(UsercentricsBanner.answer(answer(true)));
            assertTrue(RaltatiaSdk.dataCollectionEnabled(app));
            // Waits up to 10 s; null means nothing was sent.
            RecordedRequest sent = collector.takeRequest(10, TimeUnit.SECONDS);
            assertNotNull(sent);
            assertEquals("POST", sent.getMethod());
            // Accepting also requests a permission with code 100, which is answered below with
            // fine location.
            assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            // Robolectric does not answer permission requests, so the grant is fed back by hand;
            // the location service is expected to start only after that.
            activity.onRequestPermissionsResult(100, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                    new int[] {PackageManager.PERMISSION_GRANTED});
            String started = "";
            // Drains every started service into one string, which also serves as the failure
            // message.
            for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                started += service.getComponent().getClassName() + " ";
            }
            assertTrue(started, started.contains(LocationUpdateService.class.getName()));

            // Settings, privacy: the banner's second showing takes the consent back.
            activity.findViewById(R.id.buttonSettings).performClick();
            Intent open = shadowOf(activity).getNextStartedActivity();
            // Robolectric only records the started intent, so the settings activity is built from
            // it to reach its rows.
            ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class, open).setup().get();
            settings.settingsView.privacySettings.button.performClick();
            // The privacy row shows the banner again, and refusing turns collection off.
            assertTrue(UsercentricsBanner.answer(answer(false)));
            assertFalse(RaltatiaSdk.dataCollectionEnabled(app));
        } finally {
            // In finally, so the server's port is released even when an assertion fails.
            collector.shutdown();
        }
    }

    @Test
    public void settingsRowsAndTheThemeColourKeptForTheNextStart() throws Exception {
        ActivityMain activity = AppRun.startGranted();
        activity.findViewById(R.id.buttonSettings).performClick();
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewSettings view = settings.settingsView;

        // Location notifications: the toggle is stored; the location service then tells of each update.
        assertFalse(view.locationToggle.toggle.isChecked());
        view.locationToggle.toggle.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("LOCATION_NOTIFICATION_ENABLED", false));
        // Once the stored toggle is on, a bare gps Location is enough for the service to post one
        // notification.
        Robolectric.buildService(LocationUpdateService.class).create().get().onLocationChanged(new Location("gps"));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());

        // Client id: the shown identifier goes to the clipboard.
        String clientId = view.clientIdRow.label.getText().toString();
        // An empty id would make the clipboard check below pass trivially.
        assertFalse(clientId.isEmpty());
        view.clientIdRow.actionButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(clientId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Policy and website open in the browser.
        view.termsAction.button.performClick();
        // Each action starts a view intent that carries the site's address as its data.
        assertEquals("https://homepage.example/terms", shadowOf(activity).getNextStartedActivity().getDataString());
        view.websiteAction.button.performClick();
        assertEquals("https://homepage.example/", shadowOf(activity).getNextStartedActivity().getDataString());

        // Theme colour: picked, applied, and the header takes it on the next start.
        ViewSortTab tabs = activity.findViewById(R.id.sortTab);
        // The fifth tab opens the colour picker list.
        tabs.tabs[4].performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(picker).clickOnItem(1);
        int blue = ColorPickerDialog.COLORS[1];
        // The picked colour is applied to the main holder at once.
        assertEquals(blue, ((ColorDrawable) activity.findViewById(R.id.main_holder).getBackground()).getColor());
        // A second start reads the stored colour for its header.
        ActivityMain again = AppRun.startGranted();
        assertEquals(blue, ((ColorDrawable) again.findViewById(R.id.header_layout).getBackground()).getColor());
    }

    @Test
    public void helpTermsAndExitWithTheBackupProject() throws Exception {
        ActivityMain activity = AppRun.startGranted();
        ViewSortTab tabs = activity.findViewById(R.id.sortTab);
        tabs.tabs[5].performClick();
        // The sixth tab starts help for a result, with request code 2.
        IntentForResult help = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, help.requestCode);
        assertEquals(ActivityHelp.class.getName(), help.intent.getComponent().getClassName());
        ViewGroup content = Robolectric.buildActivity(ActivityHelp.class, help.intent).setup().get().findViewById(android.R.id.content);
        // The help text sits in the first child of the content's first child.
        assertEquals(ActivityHelp.HELP, ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString());

        // Terms: accepted on the screen the start opened (AppRun), they hide their block on later openings.
        assertEquals(View.GONE, Robolectric.buildActivity(ActivityPrivacy.class).setup().get().termsLayout.getVisibility());

        // Exit: Back asks, any answer backs up the project and closes the app.
        activity.onBackPressed();
        // The yes button of the exit question; the run that follows lets the main looper carry out
        // the exit.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_message_yes).performClick();
        AppRun.run(100);
        assertTrue(activity.isFinishing());
        // The backup is written to the projects folder under a fixed name.
        File backup = new File(TrackGroup.projectsDir + "backupExit.prj");
        // Polls up to 100 times at 50 ms, 5 s in all, until the file has content.
        for (int i = 0; i < 100 && backup.length() == 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(backup.length() > 0);
    }
}
