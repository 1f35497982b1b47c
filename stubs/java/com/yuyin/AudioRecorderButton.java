// Stand-in for the voice-message library's AudioRecorderButton: press and hold records with MediaRecorder
// into the app's files dir, releasing finishes and reports the length and file.
package com.yuyin;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.File;
import java.io.IOException;

public class AudioRecorderButton extends Button {

    public interface AudioStartRecorderListener {
        /** Called as recording starts; returns the file name to record into. */
        String onStart();
    }

    public interface AudioFinishRecorderListener {
        void onFinish(float seconds, String filePath);
    }

    private AudioStartRecorderListener startListener;
    private AudioFinishRecorderListener finishListener;
    private MediaRecorder recorder;
    private File file;
    private long startTime;

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("按住 说话");
    }

    public void setAudioStartRecorderListener(AudioStartRecorderListener listener) {
        startListener = listener;
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        finishListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                start();
                break;
            case MotionEvent.ACTION_UP:
                finish(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                finish(false);
                break;
        }
        return true;
    }

    private void start() {
        file = new File(getContext().getFilesDir(), startListener.onStart());
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(file.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            recorder = null;
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        setText("松开 结束");
    }

    private void finish(boolean keep) {
        if (recorder == null) return;
        float seconds = (SystemClock.elapsedRealtime() - startTime) / 1000f;
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) { // stopped before any audio was captured
            ok = false;
        }
        recorder.release();
        recorder = null;
        setText("按住 说话");
        if (keep && ok && finishListener != null) {
            finishListener.onFinish(seconds, file.getAbsolutePath());
        } else {
            file.delete();
        }
    }
}
