/*
 * Builds the settings screen as five equal-height rows stacked top to bottom: privacy settings, a
 * location toggle, a client-id row with a copy button, a terms link and a website link. The
 * constructor loads the stored location flag into the toggle, shows the SDK's client id as the row
 * text, and attaches click listeners that receive this view or its context. onLayout divides the
 * height among the rows and writes the shared ViewButtonRow.rowHeight before placing them.
 */
package com.velrimex.dorrato;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.raltatia.sdk.domain.RaltatiaSdk;

public class ViewSettings extends ViewGroup
{
    ViewGroup[] sections;
    ViewAction privacySettings;
    ViewAction websiteAction;
    ViewTogglePreference locationToggle;
    ViewButtonRow clientIdRow;
    ViewAction termsAction;
    Context context;

    public ViewSettings(Context context, AttributeSet attr)
    {
        super(context, attr);
        this.context = context;
        // The array order sets each row's vertical position in onLayout.
        this.sections = new ViewGroup[5];

        this.privacySettings = new ViewAction(context);
        this.locationToggle = new ViewTogglePreference(context);
        this.clientIdRow = new ViewButtonRow(context);
        this.termsAction = new ViewAction(context);
        this.websiteAction = new ViewAction(context);

        this.sections[0] = this.privacySettings;
        this.sections[1] = this.locationToggle;
        this.sections[2] = this.clientIdRow;
        this.sections[3] = this.termsAction;
        this.sections[4] = this.websiteAction;

        this.termsAction.setLabel("Privacy Policy");

        // ==== LOCATION TOGGLE ====

        this.locationToggle.preferenceKey = "LOCATION_NOTIFICATION_ENABLED";

        if (this.locationToggle.preferenceKey == "LOCATION_NOTIFICATION_ENABLED")
        {
            // The flag is read from the default SharedPreferences through the toggle's application
            // context; when the key is absent the toggle starts unchecked.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.locationToggle.context);
            boolean valueChecked = preferences.getBoolean("LOCATION_NOTIFICATION_ENABLED", false);
            this.locationToggle.toggle.setChecked(valueChecked);
        }
        this.locationToggle.setHtmlText(this.context.getString(R.string.setting_location_toggle));

        // ==== PRIVACY SETTINGS ====

        this.privacySettings.setLabel("PRIVACY SETTINGS");
        this.websiteAction.setLabel(this.context.getString(R.string.website));

        this.privacySettings.button.setOnClickListener(new PrivacySettingsClickListener());
        this.locationToggle.toggle.setOnClickListener(new LocationNotificationToggleListener(this));
        this.clientIdRow.actionButton.setText("COPY CLIENT IDENTIFIER FOR RALTATIA");
        // The text of the client-id row is the value that RaltatiaSdk returns for this context.
        String clientId = RaltatiaSdk.getClientId(this.context);
        // setHtmlText parses the id with Html.fromHtml, so any markup characters in it are
        // interpreted rather than shown as typed.
        this.clientIdRow.setHtmlText(clientId);
        this.clientIdRow.actionButton.setOnClickListener(new CopyClientIdListener(this, context));

        this.websiteAction.url = "https://homepage.example/";
        this.termsAction.url = "https://homepage.example/terms";
        // Only the website row gets a start icon.
        this.websiteAction.button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_settings_black, 0, 0, 0);

        // Rows are added as children only after they are configured, in section order.
        for (int i = 0; i < this.sections.length; i++) this.addView(this.sections[i]);
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int length = this.sections.length;
        // Integer division: a 1003 px tall view gives 200 px rows, leaving the bottom 3 px unused.
        int deltaHeight = (b - t) / length;
        // The row height is published to ViewButtonRow so its button bottom matches the row.
        ViewButtonRow.rowHeight = deltaHeight;

        // Rows are repositioned on every pass, whether or not the bounds changed.
        for (int i = 0; i < length; i++) this.sections[i].layout(0, i * deltaHeight, r - l, (i + 1) * deltaHeight);
    }
}
