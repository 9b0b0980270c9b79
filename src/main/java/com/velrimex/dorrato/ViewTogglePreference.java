/*
 * A settings row pairing an HTML-capable label in the left two thirds with a toggle button in the
 * right third and a one-pixel grey divider at the bottom. preferenceKey is assigned by the owner;
 * ViewSettings uses it and the application context kept here to load the toggle's stored state.
 */
package com.velrimex.dorrato;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

public class ViewTogglePreference extends ViewGroup
{
    /**
     * Left null by the constructor; ViewSettings assigns it.
     */
    String preferenceKey;
    Context context;

    View divider;
    ToggleButton toggle;
    TextView label;

    public ViewTogglePreference(Context context)
    {
        super(context);
        this.label = new TextView(context);
        this.toggle = new ToggleButton(context);
        this.divider = new View(context);

        // This uses the application context from VelriMex, not the constructor's context;
        // ViewSettings reads preferences through this field.
        this.context = VelriMex.getAppContext();

        this.divider.setBackgroundColor(0xFF888888);
        this.label.setTextSize(12);
        this.label.setTextColor(0xFFFFFFFF);
        this.label.setBackgroundColor(0xFF000000);
        // The label height is fixed at 130 px, whatever the row height.
        this.label.setHeight(130);
        this.label.setGravity(Gravity.CENTER_VERTICAL);
        this.addView(this.label);
        this.addView(this.toggle);
        this.addView(this.divider);
    }

    public final void setHtmlText(String s)
    {
        // API 24 and up use the two-argument fromHtml in legacy mode; older versions use the
        // one-argument form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) this.label.setText(Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY));
        else this.label.setText(Html.fromHtml(s));
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if (!changed) return;
        int height = b - t;
        // Example: a 900 px wide row puts the label at 10–600 and the toggle at 600–900.
        final int one_third_w = (r - l) / 3;
        this.label.layout(10, 10, r - l - one_third_w, height - 10);
        // Unlike ViewButtonRow, the toggle's bottom is hard-coded and does not follow
        // ViewButtonRow.rowHeight.
        this.toggle.layout(r - l - one_third_w, 10, r - l, 150);
        this.divider.layout(0, height - 1, r - l, height);
    }
}
