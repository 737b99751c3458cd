// Stand-in for the Baidu face liveness SDK (a vendor face service, not served by any registry): the detection
// and liveness strategies. Each preview frame (NV21) that arrives after the configuration is turned into a
// JPEG of its luma (grey, through Bitmap.compress); the first one completes the check with status OK and that
// frame as its image.
package com.baidu.idl.face.platform;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

class FrameCaptureStrategy implements IDetectStrategy, ILivenessStrategy {
    private int frameWidth;
    private int frameHeight;
    private IDetectStrategyCallback detectCallback;
    private ILivenessStrategyCallback livenessCallback;
    private boolean completed;

    @Override
    public void setPreviewDegree(int degree) {
    }

    @Override
    public void setDetectStrategySoundEnable(boolean enable) {
    }

    @Override
    public void setLivenessStrategySoundEnable(boolean enable) {
    }

    @Override
    public void setDetectStrategyConfig(Rect previewRect, Rect detectRect, IDetectStrategyCallback callback) {
        setFrameSize(previewRect);
        this.detectCallback = callback;
    }

    @Override
    public void setLivenessStrategyConfig(List<LivenessTypeEnum> livenessList, Rect previewRect, Rect detectRect,
                                          ILivenessStrategyCallback callback) {
        setFrameSize(previewRect);
        this.livenessCallback = callback;
    }

    // The preview rect is given in display orientation; the frames come in the camera's landscape one.
    private void setFrameSize(Rect previewRect) {
        frameWidth = Math.max(previewRect.width(), previewRect.height());
        frameHeight = Math.min(previewRect.width(), previewRect.height());
    }

    @Override
    public void detectStrategy(byte[] frame) {
        process(frame);
    }

    @Override
    public void livenessStrategy(byte[] frame) {
        process(frame);
    }

    @Override
    public void reset() {
        completed = false;
    }

    private void process(byte[] frame) {
        if (completed) {
            return;
        }
        HashMap<String, String> images = new HashMap<>();
        FaceStatusEnum status;
        String message;
        if (frame == null || frameWidth <= 0 || frameHeight <= 0 || frame.length < frameWidth * frameHeight * 3 / 2) {
            status = FaceStatusEnum.Detect_DataNotReady;
            message = "请将脸移入取景框";
        } else {
            int[] pixels = new int[frameWidth * frameHeight];
            for (int i = 0; i < pixels.length; i++) {
                int luma = frame[i] & 0xff;
                pixels[i] = 0xff000000 | luma << 16 | luma << 8 | luma;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(pixels, frameWidth, frameHeight, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
            images.put("bestImage0", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
            status = FaceStatusEnum.OK;
            message = "非常好";
            completed = true;
        }
        if (detectCallback != null) {
            detectCallback.onDetectCompletion(status, message, images);
        }
        if (livenessCallback != null) {
            livenessCallback.onLivenessCompletion(status, message, images);
        }
    }
}
