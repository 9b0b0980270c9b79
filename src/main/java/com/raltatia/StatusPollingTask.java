package com.raltatia;

/**
 * Polls the player host once a second while it is running.
 */
public class StatusPollingTask implements Runnable {
    public final VideoPlayerHost player;
    public StatusPollingTask(VideoPlayerHost player) {
        this.player = player;
    }

    /**
     * Sends command 4 once per second until the host clears running. The flag is checked before
     * every send.
     */
    @Override
    public void run() {
        player.statusPollListener = new StatusPollListener() {};

        while (player.running) {
            player.sendCommand(4, null);
            ThreadUtils.sleep(1000L);
        }

    }
}
