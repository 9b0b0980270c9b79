/*
 * Starts location tracking for a host app and reports the outcome through a GeneralCallback.
 * startTrackingLocation records the consent value, then either reuses credentials already stored
 * in preferences or fetches them through ApiRepo. With credentials in hand it initializes the
 * NewEngine and calls setupTracking. For an Activity context, setupTracking attaches a lifecycle
 * observer and, unless both location permissions are already granted, asks for them through the
 * caller's ActivityResultRegistry before tracking starts. The private helpers read the
 * preferenceManager field, so they depend on startTrackingLocation having set it first.
 */
package com.solmetro.sdk.locationdata.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.solmetro.sdk.locationdata.helper.Logger;
import com.solmetro.sdk.locationdata.retrofit.ApiRepo;
import com.solmetro.sdk.locationdata.retrofit.AwsCredentialsCallback;
import com.solmetro.sdk.locationdata.retrofit.GeneralCallback;
import com.solmetro.sdk.locationdata.retrofit.modelresponse.AwsCredentialsData;
import com.solmetro.sdk.locationdata.service.SendLocationReceiver;
import com.solmetro.sdk.locationdata.util.MyLifeCycleObserver;
import com.solmetro.sdk.locationdata.util.PublisherCompliance;

public class Client {

    /**
     * Key under which the permission launcher is registered with the caller's
     * ActivityResultRegistry.
     */
    private static final String PERMISSIONS_REQUEST = "permission_request";
    /**
     * Holds the single instance once getInstance has created it; null before that first call.
     */
    private static volatile Client clientInstance = null;
    /**
     * Both permissions are requested in one prompt, and the result handler starts tracking if
     * either one is granted.
     */
    private final String[] mPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Stays null until initEngine runs, so every call on it is guarded or runs after
     * initialization.
     */
    private NewEngine engine = null;
    private SendLocationReceiver sendLocationReceiver;
    /**
     * Replaced on every startTrackingLocation call; the helper methods below read it and would
     * throw if called before it is set.
     */
    private PreferenceManager preferenceManager;


    /**
     * Once an instance exists, any further construction, for example through reflection, throws
     * instead of making a second object.
     */
    private Client() {
        //Prevent from creating object by reflection
        if (clientInstance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static Client getInstance() {
        if (clientInstance == null) {
           clientInstance = new Client();
        }
        return clientInstance;
    }

    /**
     * Init Engine
     */
    private void initEngine(Context context, boolean isTest, Logger logger, boolean isPassive, String sdkKey,
                            String secretKey, String publicKey) {
        // The engine must be initialized before getInstance is asked for it; note that init takes
        // isPassive as its last argument, unlike this method's parameter order.
        NewEngine.init(context, isTest, logger, sdkKey, secretKey, publicKey, isPassive);
        engine = NewEngine.getInstance(context);
    }

    /**
     * Setup activity result launcher for getting permission
     */
    @SuppressLint("MissingPermission")
    private void setupActivityResultLauncher(ActivityResultRegistry activityResultRegistry, GeneralCallback callback, int accuracy) {
        // Without a registry no permission prompt can be shown, so the caller receives an error
        // and tracking does not start.
        if (activityResultRegistry == null){
            if (preferenceManager.getPrefIsTest()) {
                NewEngine.log("Location Runtime permission required");
            }
            callback.onError("Location Runtime permission required");
        } else {
            // Registers a permission launcher
            ActivityResultLauncher<String[]> locationPermissionRequest =
                    activityResultRegistry.register(PERMISSIONS_REQUEST, new ActivityResultContracts
                                    .RequestMultiplePermissions(), result -> {
                                // Tracking starts once if either permission (fine or coarse) was
                                // granted; with neither, the caller receives an error.
                                if (result.containsValue(true)) {
                                    // Runs later, on the permission result, so engine is read at
                                    // that time rather than when the launcher is registered.
                                    engine.trackLocation(callback, accuracy);
                                } else {
                                    if(preferenceManager.getPrefIsTest()) {
                                        NewEngine.log("Location Runtime permission required");
                                    }
                                    callback.onError("Location Runtime permission required");
                                }
                            }
                    );

            // Launch a permission request
            locationPermissionRequest.launch(mPermissions);
        }
    }

    /**
     * Setup lifecycle observer
     */
    private void setupObserver(Context context) {
        // A fresh receiver is made on each setup and handed to the observer, which owns it from
        // then on.
        sendLocationReceiver = new SendLocationReceiver();
        // Add lifecycle observer: the activity's own lifecycle if it has one, else the process's
        ((context instanceof LifecycleOwner) ? (LifecycleOwner) context : ProcessLifecycleOwner.get()).getLifecycle().addObserver(
                new MyLifeCycleObserver(context, sendLocationReceiver));
    }

    /**
     * Setup tracking
     */
    private void setupTracking(Context context, ActivityResultRegistry activityResultRegistry, int accuracy, GeneralCallback callback) {
        // Only an Activity gets the observer and a possible permission prompt; any other context
        // goes straight to the engine with no permission check here.
        if (context instanceof Activity) {
            setupObserver(context);

            // Both permissions must already be granted to skip the prompt; for example, if only
            // coarse is granted, the launcher still runs and asks for both.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Guards against an engine that initEngine failed to produce.
                if (engine != null) {
                    engine.trackLocation(callback, accuracy);
                } else {
                    if (preferenceManager.getPrefIsTest()) {
                        NewEngine.log("engine can not created");
                    }
                    callback.onError("engine can not created");
                }
            } else {
                // You can directly ask for the permission.
                setupActivityResultLauncher(activityResultRegistry, callback, accuracy);
            }
        } else {
            // Non-Activity path: no observer is attached and no permission is requested here.
            if (engine != null) {
                engine.trackLocation(callback, accuracy);
            } else {
                if (preferenceManager.getPrefIsTest()) {
                    NewEngine.log("engine can not created");
                }
                callback.onError("engine can not created");
            }
        }
    }

    /**
     * Start tracking location
     */
    public void startTrackingLocation(Context context, boolean isTest, String appKey, ActivityResultRegistry activityResultRegistry, int accuracy, PublisherCompliance compliance, GeneralCallback callback) {
        // Same as the overload below, with a null logger.
        startTrackingLocation(context, isTest, null, appKey, activityResultRegistry, accuracy, compliance, callback);
    }

    /**
     * Start tracking location with the given logger
     */
    public void startTrackingLocation(Context context, boolean isTest, Logger loggerMethod, String appKey,
                                      ActivityResultRegistry activityResultRegistry, int accuracy, PublisherCompliance compliance,
                                      GeneralCallback callback) {

        // Save consent approval info
        preferenceManager = new PreferenceManager(context);
        // Written before the credential check, so the consent value is stored even if fetching
        // credentials later fails.
        preferenceManager.setIsConsentApproved(compliance.toString());

        // All three stored values must be non-null to skip the network fetch; if any one is
        // missing, credentials are fetched again.
        if (preferenceManager.getPrefAppSecret() != null && preferenceManager.getPrefAppAccess() != null
                && preferenceManager.getAppToken() != null) {
            // Init engine
            initEngine(context, isTest, loggerMethod, false, preferenceManager.getAppToken(),
                    preferenceManager.getPrefAppSecret(), preferenceManager.getPrefAppAccess());
            // Stored-credentials path: tracking starts at once, without a network round trip.
            setupTracking(context, activityResultRegistry, accuracy, callback);
        } else {
            // Get credentials
            ApiRepo apiRepo = new ApiRepo(context.getApplicationContext());
            // The request completes asynchronously; the flow resumes in onSuccess or onError.
            apiRepo.getAWSCredentials(appKey, new AwsCredentialsCallback() {
                @Override
                public void onSuccess(AwsCredentialsData data) {

                    if (preferenceManager.getPrefIsTest()) {
                        NewEngine.log("Credentials setup success");
                    }

                    // Tests the debuggable bit in the application flags; a non-zero result means
                    // the app was built debuggable.
                    boolean isDebuggable = (0 != (context.getApplicationInfo().flags
                            & ApplicationInfo.FLAG_DEBUGGABLE));
                    String message = "Credentials setup success";
                    // The detailed message is used only when isTest is true and the app is
                    // debuggable; in every other case the fixed text is sent.
                    if (isTest && isDebuggable) {
                        message = "Setup success: {public key: " + data.getPublicKey()
                                + ", app id: " + data.getSdkKey() + ", secret key: "
                                + data.getSecretKey() + ", integration key: " + data.getIntegrationKey() + "}";
                    }

                    // onSuccess fires before the engine starts, so the same callback may later
                    // also get onError from setupTracking or the permission result.
                    callback.onSuccess(message);

                    // Init engine
                    initEngine(context, isTest, loggerMethod, false, data.getSdkKey(),
                            data.getSecretKey(), data.getPublicKey());
                    setupTracking(context, activityResultRegistry, accuracy, callback);
                }

                @Override
                public void onError(String error) {
                    // This gate uses the test flag stored in preferences, not the isTest argument
                    // passed to this call.
                    if (preferenceManager.getPrefIsTest()) {
                        NewEngine.log("Credentials setup error");
                    }
                    callback.onError(error);
                }
            });
        }
    }
}
