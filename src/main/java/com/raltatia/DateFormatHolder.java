package com.raltatia;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateFormatHolder {
	public DateFormatHolder() {
		// The formatter is built and discarded; nothing is kept from it.
		new SimpleDateFormat(DATE_FORMAT1, Locale.ENGLISH);
	}

	private static final String DATE_FORMAT1 = "dd-MM-yyyy hh:mm:ss";
}
