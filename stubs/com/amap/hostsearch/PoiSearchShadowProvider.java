// Part of the stand-in for AMap's place search (see ShadowPoiSearch): tells Robolectric to instrument PoiSearch
// and to run its listener and asynchronous search through the shadow, in every test and in the start command.
package com.amap.hostsearch;

import org.robolectric.internal.ShadowProvider;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class PoiSearchShadowProvider implements ShadowProvider {
    private static final String TARGET = "com.amap.api.services.poisearch.PoiSearch";

    @Override
    public void reset(org.robolectric.internal.ClassTracker tracker) {
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[]{TARGET};
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.singletonList(new AbstractMap.SimpleImmutableEntry<>(TARGET, ShadowPoiSearch.class.getName()));
    }
}
