/*
 * Shows a list of named colours. The index of the tapped row picks the colour, which is stored in
 * the default shared preferences and painted onto the host layout when there is one.
 */
package com.velrimex.dorrato;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

/**
 * Lets the user pick the theme colour: saved as "AUDIOS_COLOR" (read again on start for the
 * header) and applied to the given layout at once.
 */
final class ColorPickerDialog {
    static final int DEFAULT_COLOR = 0xFF37474F;
    /**
     * NAMES and COLORS are matched by index and must stay the same length, because the tapped
     * row's index reads COLORS directly.
     */
    static final String[] NAMES = {"Slate", "Blue", "Teal", "Green", "Purple", "Red", "Black"};
    static final int[] COLORS = {DEFAULT_COLOR, 0xFF1565C0, 0xFF00695C, 0xFF2E7D32, 0xFF6A1B9A, 0xFFC62828, 0xFF000000};

    final Context context;
    final LinearLayout host;

    ColorPickerDialog(Context context, LinearLayout host) {
        this.context = context;
        this.host = host;
    }

    void show() {
        new AlertDialog.Builder(context)
                .setTitle("Theme colour")
                .setItems(NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int color = COLORS[which];
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("AUDIOS_COLOR", color).apply();
                        // A null host still saves the colour; only the immediate repaint is
                        // skipped.
                        if (host != null) {
                            host.setBackgroundColor(color);
                        }
                    }
                })
                .show();
    }
}
