package com.raltatia;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateTimeRepository {
	public DateTimeRepository() {
		// The formatter is built and discarded; nothing is kept from it.
		new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
	}

	/** Wall-clock time, ms since the epoch. */
	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	/** Time since boot, ms, counting deep sleep: for measuring durations. */
	public long elapsedRealtime() {
		return SystemClock.elapsedRealtime();
	}

	private static final String DATE_FORMAT = "dd-MM-yyyy hh:mm:ss";
}
