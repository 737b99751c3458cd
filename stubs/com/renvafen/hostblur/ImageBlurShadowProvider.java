// Part of the stand-in for libJNI_ImageBlur (see ShadowImageBlurUtil): tells Robolectric to instrument
// ImageBlurUtil and to run its natives and static initializer through the shadow, in every test and in the
// start command.
package com.renvafen.hostblur;

import org.robolectric.internal.ShadowProvider;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class ImageBlurShadowProvider implements ShadowProvider {
    private static final String TARGET = "com.renvafen.utils.ImageBlurUtil";

    @Override
    public void reset(org.robolectric.internal.ClassTracker tracker) {
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[]{TARGET};
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.singletonList(new AbstractMap.SimpleImmutableEntry<>(TARGET, ShadowImageBlurUtil.class.getName()));
    }
}
