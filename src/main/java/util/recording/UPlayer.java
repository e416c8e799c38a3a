/*
 * Plays one audio file with a MediaPlayer behind the IVoiceManager start/stop pair. The
 * constructor makes the player, start loads the path and plays it, and stop ends playback and
 * releases it. Both log failures and return false instead of throwing.
 */
package util.recording;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * 播放录音文件
 */
public class UPlayer implements IVoiceManager {

    private String path;
    public MediaPlayer mPlayer;

    public UPlayer(String path) {
        this.path = path;
        mPlayer = new MediaPlayer();
    }

    @Override
    public boolean start() {
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mPlayer.start();
            return true;
        } catch (Exception e) {
            Log.e("UPlayer", "start failed", e);
            return false;
        }
    }

    @Override
    public boolean stop() {
        try {
            mPlayer.stop();
            // Release frees the native player, so this object cannot play again after stop.
            mPlayer.release();
            return true;
        } catch (RuntimeException e) {
            Log.e("UPlayer", "stop failed", e);
            return false;
        }
    }
}
