/*
 * Timer task that AudioMixer runs every 100 ms during MP3 encoding, reporting phase 1 with the
 * encode fraction as a percent, so 0.5 becomes 50.
 */
package com.velrimex.dorrato;

import java.util.TimerTask;

final class EncodeProgressTask extends TimerTask
{
    final AudioMixer owner;
    final double progress[];

    public final void run()
    {
        progress[0] = ActivityMain.getEncodeProgress();
        owner.listener.onProgress(1, (long)(100D * progress[0]));
    }

    EncodeProgressTask(AudioMixer audiomixer, double values[])
    {
        super();
        owner = audiomixer;
        progress = values;
    }
}
