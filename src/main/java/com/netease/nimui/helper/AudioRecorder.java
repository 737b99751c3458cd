/*
 * Records microphone audio to an AMR file under the SDK storage directory and reports a live
 * volume level while it runs. start() builds and starts a MediaRecorder, then launches a
 * background thread that polls the amplitude every 100 ms and posts a level to the caller's
 * Handler for as long as the shared recording flag stays true. stop() ends the recording and
 * deletes the file, while stopAndGetDuration() ends it, keeps the file and returns its length in
 * milliseconds, or -1 when the file is unusable. getFilePath() and getFileName() then name the
 * file from the last start().
 */
package com.netease.nimui.helper;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.renvafen.utils.LogHelper;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.netease.nimlib.sdk.NIMClient;

import java.io.File;
import java.io.IOException;

/**
 * 基于MediaRecord封装的语音录制类
 */
public class AudioRecorder {
    /**
     * Patch hook: each method first asks the patch proxy, and when it reports the call as
     * supported, the proxy's result is returned and the body below is skipped.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private Handler handler;
    private MediaRecorder recorder;
    private File audioFile;
    /**
     * Wall-clock time of the last start(); it names the output file and is the base for the
     * duration that stopAndGetDuration() returns.
     */
    private long startTime;
    /**
     * The amplitude thread checks this on every loop, so clearing it is what ends that thread.
     */
    private boolean recording = false;
    private String filePath = null;
    private String fileName = null;

    public AudioRecorder(Handler handler) {
        this.handler = handler;
    }

    public void start() {
        //patch list start
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10413, new Class[0], Void.TYPE);
        if (patchProxyResult.isSupported) {
            return;
        }
        //patch list end
        audioFile = null;
        startTime = System.currentTimeMillis();
        try {


            // A recorder left over from an earlier start() with no stop in between is released
            // first, so only one MediaRecorder holds the microphone.
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }

            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // AMR narrow-band output, mono, at 8000 Hz, the sampling rate that format uses.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioChannels(1);
            recorder.setAudioSamplingRate(8000); // 8000Hz
            recorder.setAudioEncodingBitRate(64);

            File dir = new File(NIMClient.getSdkStorageDirPath(), "audio");

            if (!dir.exists()) {
                dir.mkdirs();
            }

            // Example: a startTime of 123456 gives the file 123456.amr inside the audio folder of
            // the SDK storage directory.
            fileName = startTime + ".amr";
            filePath = dir.getPath() + File.separator + fileName;
            audioFile = new File(filePath);
            recorder.setOutputFile(audioFile.getAbsolutePath());

            // prepare() must come after all the setters and the output file, and recorder.start()
            // after prepare(); an IOException skips the remaining steps, so recording is not set
            // here.
            recorder.prepare();
            recording = true;
            recorder.start();
        }  catch (IOException e) {
            e.printStackTrace();
        }

        new Thread(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                //patch list start
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10416, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                //patch list end
                try {
                    // 每 100ms 将当前振幅换算为 0~7 的音量等级发送给 handler
                    while (recording) {
                        Message msg = new Message();
                        // getMaxAmplitude() returns the peak since its previous call, and the
                        // scaling uses integer division: 32767 gives 7, 16384 gives 114688 / 32767
                        // = 3, and silence gives 0.
                        msg.what = recorder.getMaxAmplitude() * 7 / Short.MAX_VALUE;
                        handler.sendMessage(msg);
                        SystemClock.sleep(100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
        LogHelper.debug("开始录制语音，录制文件路径: " + audioFile.getAbsolutePath());
    }
    /**
     * 停止录制
     */
    public void stop() {
        //patch list start
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10414, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        //patch list end
        if (recorder != null) {
            try {
                recorder.stop();
                recorder.release();
                recorder = null;
                // stop() throws the recording away: the file is deleted once the recorder is
                // released, so getFilePath() then names a file that no longer exists.
                if (audioFile != null && audioFile.exists() && !audioFile.isDirectory()) {
                    audioFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when stop() or release() threw, so the polling thread always leaves its
            // loop.
            recording = false;
        }
    }
    /**
     * [方法描述] 停止录制，并取得语音文件的时长（单位ms）
     */
    public long stopAndGetDuration() {
        //patch list start
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10415, new Class[0], Long.TYPE);
        if (patchProxyResult.isSupported) {
            return ((Long) patchProxyResult.result).longValue();
        }
        //patch list end
        if (recorder != null) {
            // Cleared before stopping, so the polling thread leaves its loop once the recorder is
            // being shut down.
            recording = false;
            // stop throws if no valid audio was recorded; the recorder is released either way and
            // the recording is then treated as invalid.
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
                recorder.release();
                recorder = null;
                if (audioFile != null && audioFile.exists() && audioFile.isFile()) {
                    audioFile.delete();
                }
                return -1;
            }
            recorder.release();
            recorder = null;

            // A missing or zero-byte file counts as no recording and yields -1. Otherwise the
            // result is wall time since start(), which includes the setup before recording began;
            // for example, starting at 1000 and stopping at 4500 gives 3500 ms.
            if (audioFile != null && audioFile.exists() && audioFile.isFile()) {
                if (audioFile.length() == 0) {
                    audioFile.delete();
                    return -1;
                } else {
                    long time = System.currentTimeMillis() - startTime;
                    LogHelper.debug("语音录制结束. 时长:" + time + "ms\n 语音文件大小:" + audioFile.length());

                    return time;
                }

            } else {
                return -1;
            }
        }

        // 0 means there was no recorder: start() was never called, or a stop method had already
        // released it.
        return 0;
    }

    /**
     * [方法描述] 是否正在录制
     */
    public boolean isRecording() {
        return recording;
    }

    /**
     * Null before the first start(), then kept after either stop method and pointing at the last
     * file.
     */
    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }
}
