// Stand-in for the com.kevin.crop image-crop library (a UCrop fork, not served by any registry): builds the
// Intent that opens the app's crop screen and reads its answer. The crop screen (the activity given with
// withTargetActivity/withActivityClass) reads the source and output Uris and the aspect ratio from the
// extras below, writes the cropped image to the output Uri and answers with setResult(RESULT_OK, an Intent
// holding EXTRA_OUTPUT_URI and EXTRA_INPUT_URI), or RESULT_ERROR.
package com.kevin.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;
    private static final String EXTRA_PREFIX = "com.kevin.crop";
    public static final String EXTRA_INPUT_URI = EXTRA_PREFIX + ".InputUri";
    public static final String EXTRA_OUTPUT_URI = EXTRA_PREFIX + ".OutputUri";
    public static final String EXTRA_ASPECT_RATIO_X = EXTRA_PREFIX + ".AspectRatioX";
    public static final String EXTRA_ASPECT_RATIO_Y = EXTRA_PREFIX + ".AspectRatioY";

    private final Bundle extras = new Bundle();
    private Class<?> activityClass;

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withTargetActivity(Class<?> activityClass) {
        this.activityClass = activityClass;
        return this;
    }

    public UCrop withActivityClass(Class<?> activityClass) {
        return withTargetActivity(activityClass);
    }

    public UCrop withAspectRatio(float x, float y) {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x);
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    private Intent getIntent(Context context) {
        if (activityClass == null) {
            throw new IllegalStateException("no crop activity given");
        }
        return new Intent(context, activityClass).putExtras(extras);
    }

    // The answer comes back to the fragment's onActivityResult under REQUEST_CROP.
    public void start(Context context, Fragment fragment) {
        fragment.startActivityForResult(getIntent(context), REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }
}
