// Stand-in for the Baidu face liveness SDK (a vendor face service, not served by any registry): picks the
// camera preview size. Sizes are landscape; the screen is given as it is held (portrait).
package com.baidu.idl.face.platform.utils;

import android.graphics.Point;
import android.hardware.Camera;

import java.util.List;

public class CameraPreviewUtils {
    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 480;

    // The supported size whose aspect ratio is closest to the screen's; among equals, the larger one
    // that still fits the screen.
    public static Point getBestPreview(Camera.Parameters parameters, Point screen) {
        List<Camera.Size> sizes = parameters == null ? null : parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty() || screen == null || screen.x <= 0 || screen.y <= 0) {
            return new Point(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        }
        int screenLong = Math.max(screen.x, screen.y);
        int screenShort = Math.min(screen.x, screen.y);
        double screenRatio = (double) screenLong / screenShort;
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int sizeLong = Math.max(size.width, size.height);
            int sizeShort = Math.min(size.width, size.height);
            if (sizeShort == 0 || sizeLong > screenLong || sizeShort > screenShort) {
                continue;
            }
            double diff = Math.abs((double) sizeLong / sizeShort - screenRatio);
            if (best == null || diff < bestDiff - 1e-6
                    || (Math.abs(diff - bestDiff) <= 1e-6 && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        if (best == null) {
            best = sizes.get(0);
        }
        return new Point(best.width, best.height);
    }
}
