// Stand-in for the Baidu face liveness SDK (a vendor face service, not served by any registry): entry point.
// No face model runs here: its strategies capture the camera frame they are given and report it as a
// face that passed, so the app's upload and sign-in after the check run.
package com.baidu.idl.face.platform;

import android.content.Context;

public class FaceSDKManager {
    private static FaceSDKManager instance;
    private FaceConfig faceConfig = new FaceConfig();

    public static synchronized FaceSDKManager getInstance() {
        if (instance == null) {
            instance = new FaceSDKManager();
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    public void initialize(Context context, String licenseId, String licenseFileName) {
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig faceConfig) {
        this.faceConfig = faceConfig;
    }

    public IDetectStrategy getDetectStrategyModule() {
        return new FrameCaptureStrategy();
    }

    public ILivenessStrategy getLivenessStrategyModule() {
        return new FrameCaptureStrategy();
    }
}
