/*
 * Builds five styled buttons and gives each its own listener, which receives this view so it can
 * record the track it acts on in selected or selectedTrack. The constructor also stores itself in
 * the static instance, so the menu built last is the one reachable there.
 */
package com.velrimex.dorrato;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * The track menu tab: five buttons for the selected track (open a file, import through the
 * system picker, play it, keep its first seconds, save or share the mix), laid out like ViewMenuHome.
 */
public class TrackMenuButtons extends ViewGroup {
    static TrackMenuButtons instance;
    /**
     * Written by the open and play listeners before they act on it.
     */
    ViewTrack selected;
    /**
     * Written by the import, trim and save listeners; it is kept apart from selected, so the two
     * fields can hold different tracks.
     */
    ViewTrack selectedTrack;
    Button[] buttons;

    public TrackMenuButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        instance = this;
        setBackgroundResource(R.drawable.background_menu_home);
        // buttons[i] gets labels[i], so this order must match the listener indices wired below.
        String[] labels = {"Open", "Import", "Play", "Trim", "Save"};
        buttons = new Button[labels.length];
        for (int i = 0; i < labels.length; i++) {
            buttons[i] = new Button(context);
            buttons[i].setText(labels[i]);
            buttons[i].setBackgroundResource(R.drawable.background_button);
            buttons[i].setPadding(5, 5, 5, 5);
            buttons[i].setTextColor(0xFFFFFFFF);
            buttons[i].setTextSize(8);
            buttons[i].setGravity(Gravity.CENTER);
            addView(buttons[i]);
        }
        buttons[0].setOnClickListener(new TrackOpenClickListener(this));
        buttons[1].setOnClickListener(new TrackImportClickListener(this));
        buttons[2].setOnClickListener(new TrackPlayClickListener(this));
        buttons[3].setOnClickListener(new TrackTrimClickListener(this));
        buttons[4].setOnClickListener(new TrackSaveClickListener(this));
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each button gets an equal share of the width, and the division remainder stays empty at
        // the right; for example, 103 px over 5 buttons gives 20 px each and leaves 3 px unused.
        int itemWidth = (r - l) / buttons.length;
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].layout(i * itemWidth, 0, (i + 1) * itemWidth, b - t);
        }
    }
}
