// Stand-in for the com.kevin.crop image-crop library (not served by any registry): the short names under
// which some of the app's code calls it (of, the activity, the aspect ratio, start, getOutput). Each goes to
// the one implementation in UCrop.
package com.kevin.crop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

public class b {
    private final UCrop crop;

    private b(UCrop crop) {
        this.crop = crop;
    }

    public static b ʻ(Uri source, Uri destination) {
        return new b(UCrop.of(source, destination));
    }

    public static Uri ʻ(Intent result) {
        return UCrop.getOutput(result);
    }

    public b ʻ(Class<?> activityClass) {
        crop.withActivityClass(activityClass);
        return this;
    }

    public b ʻ(float x, float y) {
        crop.withAspectRatio(x, y);
        return this;
    }

    public void ʻ(Context context, Fragment fragment) {
        crop.start(context, fragment);
    }
}
