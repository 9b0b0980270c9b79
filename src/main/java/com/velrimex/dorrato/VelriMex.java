/*
 * Sets up the application process: multidex, a measurement SDK, and then, outside the SDK's own
 * process, forced night mode, consent management and device data collection. Static accessors
 * expose the instance and application context once onCreate has run. It also holds two flags that
 * other code sets: initialized and licensed.
 */
package com.velrimex.dorrato;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.LifecycleObserver;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.raltatia.sdk.domain.RaltatiaSdk;
import com.usercentrics.sdk.Usercentrics;
import com.usercentrics.sdk.UsercentricsOptions;
import com.usercentrics.sdk.models.common.UsercentricsLoggerLevel;

import info.lanmebex.deviceatlas.deviceinfo.DataCollector;

public class VelriMex extends MultiDexApplication implements LifecycleObserver {

	private static VelriMex instance;
	private static Context appContext;
	/**
	 * Only stored and returned here; callers decide when it becomes true.
	 */
	private boolean initialized = false;
	ViewDashboard dashboard;
	public static final int DEFAULT_FLAG = 0;

	@Override
	protected final void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed in attachBaseContext so secondary dex files load before onCreate runs.
		MultiDex.install(this);
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		instance = this;
		appContext = getApplicationContext();

		// Initialise the measurement SDK.
		Log.v("RaltatiaSdk", "Initializing");
		RaltatiaSdk.initialise(this, "Y7NOy+CZ5sNeAHOv7UqRGx00ILF+65U7C7cfdiquSfb2721L2/1ewm+MPrXzlE4h1vJ41qQM+Y83eEH9LUkrEiJe7jdjFOMh/GnliMVFEUhgQV1tbqJbSnaJmirkbzjZHuerOnrchuNGAwqrTT9ld5Kg4sH4FI33294MjPlwcDsUS2EZOBlnDjj74g7xd3S6h3vrw5FQrXknzg10LpCyfvy8swnj9Ovt8lwLFWXIVTLuW9CSlR16nmV/hQnwHfBPn031HIEC3z4YEHy/eXCc/I8RS2tHZG+p3tjJ1IrF6a0ImdesJr9HeTrKjzo/oCuhoywZHB1G13DhN1zSaVt1lPpfzB15ZEKA1O39nBZHDNzZLGuwGuKzLljgdNMKCwM1s86WvNkPQ5f3i4ehXappnKcaGiYELNHMllfnws16Mxv/hUIr744+FAwuggnDPkQoCMcwTKhWSW7uZQ2juPwHSh9BRwdtgCMOYoOvcqJosvuctwmKZ8NTLfqxu8zc/6sztifntR2ZizuaY/oVJlVLvvqzSQoqLzJS9ehUpji33oY=");
		// In the SDK's own process, startup stops here, skipping night mode, consent and data
		// collection.
		if (RaltatiaSdk.isSdkProcess(this))
			return;

		// Forces the dark theme for every AppCompat screen, whatever the system setting.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

		final UsercentricsOptions options = new UsercentricsOptions("YOUR_USERCENTRICS_SETTINGS_ID");
		options.setLoggerLevel(UsercentricsLoggerLevel.DEBUG);
		Usercentrics.initialize(appContext, options);

		// Any failure of the collector is swallowed, so startup continues without it.
		try {
			DataCollector.init(appContext.getApplicationContext());
		} catch (final Exception e) {
		}

	}

	/**
	 * Null until onCreate has run.
	 */
	public static Context getAppContext() {
		return VelriMex.appContext;
	}

	public static VelriMex getInstance() {
		return instance;
	}

	public final boolean getInitialized() {
		return initialized;
	}

	public final void setInitialized(final boolean inited) {
		this.initialized = inited;
	}

	/**
	 * Set only by BillingManager: from the billing library's purchase events, and from the stored
	 * purchase state, which the store's list of owned purchases then confirms or clears.
	 */
	private boolean licensed = false;

	public final boolean isLicensed() {
		return licensed;
	}

	public final void setLicensed(boolean licensed) {
		this.licensed = licensed;
	}
}
