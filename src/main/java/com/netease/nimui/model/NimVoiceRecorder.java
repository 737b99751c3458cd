/*
 * Records microphone audio into an AMR narrowband file in the audio folder of the SDK storage
 * directory, and sends volume levels to a Handler while recording runs. startRecording builds and
 * starts a MediaRecorder, names the file after the start time and launches a thread that reads the
 * recorder's peak amplitude every 100 ms. That thread polls the isRecording flag, which
 * stopRecoding and discardRecording clear to end it. Callers start once, then either stop, which
 * keeps the file and returns its duration, or discard, which deletes it. The file name and path
 * getters return null until the first start.
 */
package com.netease.nimui.model;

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
 * 录音控制器
 *
 */

public class NimVoiceRecorder {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * The amplitude thread loops only while this is true, so clearing it is what ends that thread.
     */
    private boolean isRecording = false;
    private MediaRecorder recorder;
    private File file;
    /**
     * Serves as both the file name and the baseline for the duration that stopRecoding returns.
     */
    private long startTime;
    private String voiceFilePath = null;
    private String voiceFileName = null;
    private Handler handler;


    /**
     * @param handler 接收录音音量等级消息
     */
    public NimVoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    /**
     * 停止录制，并删除录音文件
     */
    public void discardRecording() {
        // When PatchProxy reports the call as supported, the rest of the body is skipped; the
        // other methods here open with the same check.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 12958, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // A null recorder means nothing is active, for example after a stop or a failed start, so
        // there is nothing to discard.
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
            recorder.release();
            recorder = null;
            // Only an existing regular file is deleted. Any exception in this block is logged, and
            // the flag below is still cleared.
            if (file != null && file.exists() && !file.isDirectory()) {
                file.delete();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        isRecording = false;
    }

    @Override
    public void finalize() throws Throwable {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 12960, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.finalize();
        // Releases a recorder that is still held if the object is collected without being stopped
        // or discarded.
        if (recorder != null) {
            recorder.release();
        }
    }

    /**
     * 录制文件的文件名
     *
     * @return
     */
    public String getVoiceFileName() {
        return voiceFileName;
    }

    /**
     * 录制文件的文件路径
     *
     * @return
     */
    public String getVoiceFilePath() {
        return voiceFilePath;
    }

    /**
     * 是否正在录制
     *
     * @return
     */
    public boolean isRecording() {
        return isRecording;
    }

    /**
     * 开始录制
     */
    public void startRecording() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 12957, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        file = null;
        startTime = System.currentTimeMillis();

        try {
            // Releases any recorder left from an earlier call before building a new one, so this
            // object holds at most one recorder.
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }

            recorder = new MediaRecorder();

            // MediaRecorder needs this order: source, then format, then encoder, then output file,
            // then prepare, then start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioChannels(1);// 1：单声道 2：双声道
            // 8000 Hz mono is the sampling setup that AMR narrowband works with.
            recorder.setAudioSamplingRate(8000); // 采样率(Hz)
            recorder.setAudioEncodingBitRate(64);

            File dir = new File(NIMClient.getSdkStorageDirPath(), "audio");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A start time of 1234 ms gives the name "1234.amr" in the audio folder, so each start
            // writes a new file.
            voiceFileName = startTime + ".amr";
            voiceFilePath = dir.getPath() + File.separator + voiceFileName;
            file = new File(voiceFilePath);
            recorder.setOutputFile(file.getAbsolutePath());

            recorder.prepare();
            // Set before start so that the amplitude thread launched below enters its loop.
            isRecording = true;
            recorder.start();
        } catch (IOException e) {
            // Only an IOException from prepare is handled here. The recorder is released and the
            // flag stays false, so the amplitude thread exits at once and a later stopRecoding
            // returns 0.
            e.printStackTrace();
            isRecording = false;
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        }

        // 录制期间每 100ms 向 handler 发送一次音量等级(0~7)
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 12961, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                try {
                    // If the recorder becomes null or is released while the loop runs, the
                    // resulting exception is logged and ends the thread.
                    while (isRecording) {
                        Message msg = new Message();
                        // getMaxAmplitude gives 0 to 32767, scaled by integer division to 0 to 7;
                        // for example, 16384 * 7 / 32767 = 3 and 32767 gives 7.
                        msg.what = recorder.getMaxAmplitude() * 7 / 0x7FFF;
                        handler.sendMessage(msg);
                        SystemClock.sleep(100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();

        LogHelper.info("开始录制语音，录制文件路径: " + file.getAbsolutePath());
    }

    /**
     * 停止录制，返回录制时长(ms)；未录制返回 0，录音文件无效返回 -1
     */
    public long stopRecoding() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 12959, new Class[0], Long.TYPE);
        if (result.isSupported) {
            return (Long) result.result;
        }
        // Returns 0 when no recorder is active, including after a failed start.
        if (recorder == null) {
            return 0;
        }
        // Cleared before stopping so the amplitude thread stops polling a recorder that is about
        // to be released.
        isRecording = false;
        // stop throws if no valid audio was recorded; the recorder is released either way and
        // the recording is then treated as invalid.
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            if (file != null && file.exists() && file.isFile()) {
                file.delete();
            }
            return -1;
        }
        recorder.release();
        recorder = null;

        // After a normal stop, the file must exist as a regular file with a non-zero length. An
        // empty file is deleted, and both cases return -1.
        if (file == null || !file.exists() || !file.isFile()) {
            return -1;
        }

        if (file.length() == 0) {
            file.delete();
            return -1;
        }

        // Measured by wall clock from startTime, so it also counts recorder setup time; a start at
        // 1000 and a stop at 4500 return 3500 ms.
        long userTime = System.currentTimeMillis() - startTime;
        LogHelper.info("语音录制结束. " + "时长:" + userTime + "ms\n" + " 语音文件大小:" + file.length());

        return userTime;
    }
}
