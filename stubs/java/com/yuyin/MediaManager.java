// Stand-in for the voice-message library's MediaManager: plays a recorded voice file with one shared MediaPlayer.
package com.yuyin;

import android.media.MediaPlayer;

import java.io.IOException;

public class MediaManager {

    private static MediaPlayer mPlayer;

    /** Stops whatever is playing and plays the file at path; listener hears the end. */
    public static void playSound(String path, MediaPlayer.OnCompletionListener listener) throws IOException {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        } else {
            mPlayer.reset();
        }
        mPlayer.setOnCompletionListener(listener);
        mPlayer.setDataSource(path);
        mPlayer.prepare();
        mPlayer.start();
    }
}
