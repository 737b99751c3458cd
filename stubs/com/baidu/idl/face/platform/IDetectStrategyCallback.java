// Stand-in for the Baidu face liveness SDK (a vendor face service, not served by any registry): the
// result of a face detection: the status, a tip and the captured images (Base64 JPEG) by name.
package com.baidu.idl.face.platform;

import java.util.HashMap;

public interface IDetectStrategyCallback {
    void onDetectCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap);
}
