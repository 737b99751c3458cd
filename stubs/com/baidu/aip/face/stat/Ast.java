// Stand-in for the Baidu face liveness SDK (a vendor face service, not served by any registry): the vendor's
// usage statistics. Nothing is reported from here.
package com.baidu.aip.face.stat;

public class Ast {
    private static final Ast INSTANCE = new Ast();

    public static Ast getInstance() {
        return INSTANCE;
    }

    public void faceHit(String type) {
    }
}
