package com.valdetor.game;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records voice chat from the microphone. A name that is not a full path is put in the app's
 * files folder, where no storage permission is needed.
 */
public class VijetaSoundMgr {

    private static VijetaSoundMgr mInstance = null;
    static MediaRecorder mRecorder = null;
    private static String mRecordPath = "";

    private VijetaSoundMgr() {

    }

    /**
     * Makes the one instance on the first call. No caller gives the flag a meaning.
     */
    public static VijetaSoundMgr getInstance(boolean flag) {
        if (mInstance == null) {
            mInstance = new VijetaSoundMgr();
        }
        return mInstance;
    }

    /**
     * Starts recording into fileName, after stopping a recording still under way. No caller gives
     * the second argument a meaning.
     */
    public static void recordChat(String fileName, String extra) {
        stopRecord();
        File file = new File(fileName);
        if (!file.isAbsolute()) {
            file = new File(GameActivity.gameActivity.getFilesDir(), fileName);
        }
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e("VijetaSoundMgr", "recordChat failed: " + e);
            recorder.release();
            return;
        }
        mRecorder = recorder;
        mRecordPath = file.getAbsolutePath();
    }

    /**
     * Stops and releases the recorder and returns the recorded file's full path. Returns "" when
     * nothing is recording, or when the recording holds no data, in which case the file is deleted.
     */
    public static String stopRecord() {
        if (mRecorder == null) {
            return "";
        }
        String path = mRecordPath;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            Log.e("VijetaSoundMgr", "stopRecord got no data: " + e);
            new File(path).delete();
            path = "";
        }
        mRecorder.release();
        mRecorder = null;
        mRecordPath = "";
        return path;
    }
}
