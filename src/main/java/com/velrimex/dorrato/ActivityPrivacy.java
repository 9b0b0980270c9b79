/*
 * Shows the terms page in a web view with an accept button. If the default preferences already
 * have TERMS_OF_SERVICE_INITED set to true, the terms layout is hidden. Tapping accept stores that
 * flag as true through the main activity's preferences and closes the screen.
 */
package com.velrimex.dorrato;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import app.dorrato.support.LoggingWebViewClient;

public class ActivityPrivacy extends Activity {

	WebView webView;
	Button acceptButton;
	LinearLayout termsLayout;

	public static final int defaultValue = 0;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_terms);

		webView = findViewById(R.id.webView1);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setWebViewClient(new LoggingWebViewClient(1));
		webView.loadUrl("https://terms.example/terms");

		acceptButton = findViewById(R.id.ok_button);
		termsLayout = findViewById(R.id.termsLayout);
		SharedPreferences prefs;
		// The layout may lack a termsLayout view, in which case the lookup returns null and the
		// stored flag is not read.
		if (termsLayout != null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			if (prefs != null && prefs.getBoolean("TERMS_OF_SERVICE_INITED", false)) {
				if (termsLayout != null) {
					termsLayout.setVisibility(View.GONE);
				}
			}
		}

		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// The flag is written with apply, which saves in the background, so finish does
				// not wait for the write.
				PreferenceManager.getDefaultSharedPreferences(ActivityMain.instance).edit().putBoolean("TERMS_OF_SERVICE_INITED", true).apply();
				finish();
			}
		});
	}
}
