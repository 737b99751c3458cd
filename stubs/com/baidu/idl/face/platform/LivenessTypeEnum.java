// Stand-in for the Baidu face liveness SDK (a vendor face service, not served by any registry): the
// actions a liveness check asks for.
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    Eye,
    Mouth,
    HeadUp,
    HeadDown,
    HeadLeft,
    HeadRight,
    HeadLeftOrRight
}
