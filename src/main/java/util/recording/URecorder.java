/*
 * Records microphone audio into the given file as AAC in an MPEG-4 container, behind the
 * IVoiceManager start/stop pair. Each start builds a fresh MediaRecorder. Both a failed start and
 * every stop go through release, which frees the recorder and nulls the field. A later stop then
 * finds null and returns false.
 */
package util.recording;

import android.media.MediaRecorder;
import android.util.Log;

/**
 * 录音: 用麦克风录到给定的文件 (MPEG-4 / AAC)
 */
public class URecorder implements IVoiceManager {

    private String path;
    private MediaRecorder mRecorder;

    public URecorder(String path) {
        this.path = path;
    }

    @Override
    public boolean start() {
        try {
            mRecorder = new MediaRecorder();
            // The setters run in the order MediaRecorder requires: source, then format, then
            // encoder and output file, then prepare and start.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(path);
            mRecorder.prepare();
            mRecorder.start();
            return true;
        } catch (Exception e) {
            Log.e("URecorder", "start failed", e);
            // A half-configured recorder is released here so it does not keep holding the
            // microphone.
            release();
            return false;
        }
    }

    @Override
    public boolean stop() {
        if (mRecorder == null) {
            return false;
        }
        try {
            mRecorder.stop();
            return true;
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded
            Log.e("URecorder", "stop failed", e);
            return false;
        } finally {
            // Runs even when stop throws, so the recorder is freed on both outcomes.
            release();
        }
    }

    private void release() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }
}
