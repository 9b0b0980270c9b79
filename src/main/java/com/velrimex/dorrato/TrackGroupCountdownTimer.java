/*
 * Restyles the group's action button on a 20-second countdown that ticks every second, and
 * restarts the countdown on finishing so the cycle repeats on its own.
 */
package com.velrimex.dorrato;

import android.graphics.Color;
import android.os.CountDownTimer;

final class  TrackGroupCountdownTimer extends CountDownTimer {


    final TrackGroup group;
    @Override
    public final void onFinish() {
        group.actionButton.setBackgroundResource(R.drawable.background_button_round);
        group.actionButton.setTextColor(Color.WHITE);
        // Restarting here begins a new 20-second cycle each time one ends.
        this.start();
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // With 10 seconds or more left the button gets the rounded background, and below that the
        // round one. A tick at 15000 ms picks rounded and one at 9000 ms picks round; the text
        // stays white in both cases.
        if (millisUntilFinished >= 10000) {
            group.actionButton.setBackgroundResource(R.drawable.background_button_rounded);
            group.actionButton.setTextColor(Color.WHITE);
        }
        else {
            group.actionButton.setBackgroundResource(R.drawable.background_button_round);
            group.actionButton.setTextColor(Color.WHITE);
        }

    }

    TrackGroupCountdownTimer(TrackGroup trackGroup) {
        super(20000,1000);
        group = trackGroup;
    }
}
