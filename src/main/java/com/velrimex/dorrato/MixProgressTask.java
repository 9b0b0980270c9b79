/*
 * Timer task that AudioMixer runs every 100 ms during mixing. It logs the mix fraction and reports
 * it as phase 0 in percent, so 0.25 becomes 25.
 */
package com.velrimex.dorrato;

import android.util.Log;

import java.util.TimerTask;

final class MixProgressTask extends TimerTask
{
    final AudioMixer owner;
    final double progress[];

    public final void run()
    {
        progress[0] = ActivityMain.getMixProgress();
        Log.d("Encode Progress: ", String.valueOf(progress[0]));
        owner.listener.onProgress(0, (long)(100D * progress[0]));
    }

    MixProgressTask(AudioMixer audiomixer, double values[])
    {
        super();
        owner = audiomixer;
        progress = values;
    }
}
