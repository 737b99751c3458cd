// Stand-in for the Baidu face liveness SDK (a vendor face service, not served by any registry): the table of
// tip sounds and images of the vendor's own screens. Those screens are not part of this stand-in, so there is
// nothing to set up.
package com.baidu.idl.face.platform.ui;

public class FaceSDKResSettings {

    public static void initializeResId() {
    }
}
