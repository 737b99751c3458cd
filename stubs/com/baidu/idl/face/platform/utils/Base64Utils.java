// Stand-in for the Baidu face liveness SDK (a vendor face service, not served by any registry): Base64 to bytes
// or to a file.
package com.baidu.idl.face.platform.utils;

import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;

public class Base64Utils {

    public static byte[] decode(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }

    public static void decoderBase64File(String base64, String savePath) {
        try (FileOutputStream out = new FileOutputStream(savePath)) {
            out.write(decode(base64));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
