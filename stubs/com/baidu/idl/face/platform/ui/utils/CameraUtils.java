// Stand-in for the Baidu face liveness SDK (a vendor face service, not served by any registry): releases a camera.
package com.baidu.idl.face.platform.ui.utils;

import android.hardware.Camera;

public class CameraUtils {

    public static void releaseCamera(Camera camera) {
        if (camera == null) {
            return;
        }
        try {
            camera.release();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
