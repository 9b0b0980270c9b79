/*
 * Runs on the given looper and branches on the message's arg1, which carries a resource id rather
 * than the message code. On the success id it reloads the tracks, loads the pending file into the
 * first track, selects track 0 and stops all playback; on the failure id it shares the saved file.
 */
package com.velrimex.dorrato;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Iterator;
import java.util.Map;

/** Acts on the answer of the saved-file dialog: open the saved file, or share it. */
final class SavedFileHandler extends Handler {
    final ActivityMain activity;
    SavedFileHandler(ActivityMain activityMain, Looper looper) {
        super(looper);
        activity = activityMain;
    }
    @Override
    public final void handleMessage(Message message) {
        int id = message.arg1;
        switch (id) {
            case R.id.audioread_success:
                activity.reloadTracks();
                TrackGroup group = TrackGroup.instance;
                // A group left empty after the reload gets one track first, so the first-track
                // lookup below has an entry to find.
                if (group.tracks.size() == 0) {
                    group.addTrack();
                }
                ViewTrack firstTrack = null;
                // The file goes into the first entry in the map's iteration order; firstTrack
                // stays null only if the map is still empty.
                Iterator<Map.Entry<Integer, ViewTrack>> iterator = group.tracks.entrySet().iterator();
                if (iterator.hasNext()) {
                    Map.Entry<Integer, ViewTrack> entry = iterator.next();
                    firstTrack = entry.getValue();
                }


                if (firstTrack != null) {
                    firstTrack.loadTrack(activity.pendingName,0,false) ;
                }
                // Track 0 is selected even when no file was loaded.
                TrackGroup.instance.selectTrack(0);
                TrackGroup trackGroupControl =   activity.trackGroupView.trackGroup;
                if (trackGroupControl != null) {
                    trackGroupControl.stopAll();
                }
                break;
            case R.id.fatal_exception:
                // Sharing is skipped when nothing has been saved yet.
                if (activity.savedName != null) {
                    activity.shareFile(activity.savedName);
                }
                break;
            default:
                break;
        }

    }


}
