/*
 * Shows a fixed help text in a scrolling text view that is built in code, without a layout.
 */
package com.velrimex.dorrato;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/** The help screen: how the main screen is used. */
public class ActivityHelp extends Activity {
    /**
     * Plain text with blank lines between sections. The TextView shows the line breaks as they are
     * written, with no markup.
     */
    static final String HELP =
            "Dorrato records and edits up to eight tracks.\n\n"
            + "Tracks: tap a track to select it; the track menu opens a file, imports one through the "
            + "system picker, plays the track, keeps its first seconds or saves the mix.\n\n"
            + "Record: the record button records into the selected track.\n\n"
            + "Transport: play/pause, stop, rewind and skip 5 s act on all tracks; mute all and solo all "
            + "switch every track.\n\n"
            + "Waveform: tap to seek, drag to scroll, pinch to zoom; the start and end markers set the "
            + "selection that cut, move, erase and the effects work on.\n\n"
            + "Effects: twenty knobs on five pages; presets keep their values.\n\n"
            + "Save: export the mix as WAV or MP3 as music, alarm, notification or ringtone; projects "
            + "keep tracks, offsets, volumes and effects.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is fixed English text, not a string resource.
        setTitle("Help");
        TextView text = new TextView(this);
        // Padding is given in pixels, so it looks thinner on denser screens.
        text.setPadding(32, 32, 32, 32);
        text.setText(HELP);
        // The ScrollView lets the text scroll when it is taller than the screen.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
