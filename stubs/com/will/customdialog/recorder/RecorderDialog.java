/*
 * Stand-in for the CustomDialog library's recorder dialog (not served): a record/stop button
 * recording with MediaRecorder (AAC in MPEG_4) to a file in the context's cache dir, then a send
 * button handing the path and the length in seconds to OnSendCallback and dismissing.
 */
package com.will.customdialog.recorder;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class RecorderDialog extends Dialog {

    public interface OnSendCallback {
        void onSend(String path, int seconds);
    }

    private final OnSendCallback callback;
    private final TextView statusText;
    private final Button recordButton, sendButton;
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private int seconds;

    public RecorderDialog(Context context, OnSendCallback callback) {
        super(context);
        this.callback = callback;
        setTitle("录音");

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        statusText = new TextView(context);
        statusText.setText("点击开始录音");
        recordButton = new Button(context);
        recordButton.setText("开始录音");
        sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setEnabled(false);
        layout.addView(statusText);
        layout.addView(recordButton);
        layout.addView(sendButton);
        setContentView(layout);

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder == null) startRecording();
                else stopRecording();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecorderDialog.this.callback.onSend(file.getPath(), seconds);
                dismiss();
            }
        });
    }

    private void startRecording() {
        if (file != null) file.delete();
        file = new File(getContext().getCacheDir(), "record_" + System.currentTimeMillis() + ".m4a");
        MediaRecorder r = new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            r.setOutputFile(file.getPath());
            r.prepare();
            r.start();
        } catch (Exception e) {
            // 没有录音权限或麦克风被占用
            r.release();
            file.delete();
            file = null;
            Toast.makeText(getContext(), "无法录音", Toast.LENGTH_SHORT).show();
            return;
        }
        recorder = r;
        startTime = SystemClock.elapsedRealtime();
        statusText.setText("正在录音...");
        recordButton.setText("停止");
        sendButton.setEnabled(false);
    }

    private void stopRecording() {
        seconds = Math.round((SystemClock.elapsedRealtime() - startTime) / 1000f);
        if (!releaseRecorder()) {
            // 录音太短，文件无效
            file.delete();
            file = null;
        }
        statusText.setText(file != null ? "录音 " + seconds + " 秒" : "录音太短");
        recordButton.setText("重新录音");
        sendButton.setEnabled(file != null);
    }

    /** Stops and releases the recorder; false when stopping failed (nothing valid recorded). */
    private boolean releaseRecorder() {
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        recorder.release();
        recorder = null;
        return ok;
    }

    @Override
    protected void onStop() {
        // Closed while still recording: let go of the microphone.
        if (recorder != null) releaseRecorder();
        super.onStop();
    }
}
