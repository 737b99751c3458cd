// Stand-in for the Baidu face liveness SDK (a vendor face service, not served by any registry): a face
// detection fed with camera preview frames.
package com.baidu.idl.face.platform;

import android.graphics.Rect;

public interface IDetectStrategy {
    void setPreviewDegree(int degree);

    void setDetectStrategySoundEnable(boolean enable);

    void setDetectStrategyConfig(Rect previewRect, Rect detectRect, IDetectStrategyCallback callback);

    void detectStrategy(byte[] frame);

    void reset();
}
