/*
 * A settings row with an HTML-capable label in the left two thirds, an action button in the right
 * third and a one-pixel grey divider along the bottom. The button's bottom edge follows the static
 * rowHeight, which ViewSettings rewrites during its own layout.
 */
package com.velrimex.dorrato;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class ViewButtonRow extends ViewGroup
{
    View divider;
    Button actionButton;
    TextView label;

    /**
     * Shared by every row; it stays 150 until ViewSettings.onLayout sets it to its section height.
     */
    public static int rowHeight = 150;

    public ViewButtonRow(Context context)
    {
        super(context);
        this.label = new TextView(context);
        this.actionButton = new Button(context);
        this.divider = new View(context);

        this.divider.setBackgroundColor(0xFF888888);
        this.label.setTextSize(12F);
        // Read once at construction, so with the default 150 the label is 130 px tall.
        this.label.setHeight(ViewButtonRow.rowHeight - 20);
        this.label.setGravity(Gravity.CENTER_VERTICAL);
        this.addView(this.label);
        this.addView(this.actionButton);
        this.actionButton.setTextSize(12F);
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
        // Children are only repositioned when the bounds change.
        if (!changed) return;
        int height = (b - t);
        // Example: a 900 px wide row gives a 300 px third, so the label spans 10–600 and the
        // button 600–900, from 10 px down to rowHeight.
        final int one_third_w = (r - l) / 3;
        this.label.layout(10, 10, r - l - one_third_w, height - 10);
        this.actionButton.layout(r - l - one_third_w, 10, r - l, ViewButtonRow.rowHeight);
        this.divider.layout(0, height - 1, r - l, height);
    }
}
