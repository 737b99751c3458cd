// Stand-in for the Baidu face liveness SDK (a vendor face service, not served by any registry): the
// result of a liveness check: the status, a tip and the captured images (Base64 JPEG) by name.
package com.baidu.idl.face.platform;

import java.util.HashMap;

public interface ILivenessStrategyCallback {
    void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap);
}
