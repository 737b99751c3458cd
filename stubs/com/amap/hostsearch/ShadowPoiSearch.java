// Stand-in for AMap's place search (com.amap.api.services.poisearch.PoiSearch, whose answers come from AMap's
// servers, which cannot be had here): a Robolectric shadow whose searchPOIAsyn answers from the places kept with
// the server stand-in's seed ("places" in stubs/server/seed.json): those within the query's bound (a circle
// around a point), whose name holds the query's keyword and, when the query names a city, that lie in it. The
// answer is AMap's own PoiResult of PoiItems, one page as the query asks, handed to the listener on the main
// thread with AMap's success code 1000. Registered for every run by PoiSearchShadowProvider
// (META-INF/services/org.robolectric.internal.ShadowProvider).
package com.amap.hostsearch;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.garlavo.liudao.stubserver.Store;
import com.garlavo.liudao.stubserver.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@Implements(value = PoiSearch.class, isInAndroidSdk = false)
public class ShadowPoiSearch {
    private static final int SUCCESS = 1000;

    @RealObject
    private PoiSearch real;
    private PoiSearch.OnPoiSearchListener listener;

    @Implementation
    protected void setOnPoiSearchListener(PoiSearch.OnPoiSearchListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void searchPOIAsyn() {
        PoiSearch.Query query = real.getQuery();
        PoiSearch.SearchBound bound = real.getBound();
        String keyword = query.getQueryString() == null ? "" : query.getQueryString();
        String city = query.getCity() == null ? "" : query.getCity();
        ArrayList<PoiItem> found = new ArrayList<>();
        Store store = StubServer.get().store;
        synchronized (store) {
            for (JsonElement e : store.list("places")) {
                JsonObject p = e.getAsJsonObject();
                LatLonPoint at = new LatLonPoint(p.get("lat").getAsDouble(), p.get("lng").getAsDouble());
                PoiItem item = new PoiItem(p.get("id").getAsString(), at, p.get("name").getAsString(), p.get("address").getAsString());
                item.setCityName(p.get("city").getAsString());
                item.setAdCode(p.get("adcode").getAsString());
                if (bound != null) {
                    item.setDistance((int) Math.round(meters(bound.getCenter(), at)));
                    if (item.getDistance() > bound.getRange()) continue;
                }
                // the city by its name, whole ("北京市") or without its suffix ("北京")
                if (item.getTitle().contains(keyword) && item.getCityName().startsWith(city)) found.add(item);
            }
        }
        if (bound != null) Collections.sort(found, Comparator.comparingInt(PoiItem::getDistance));
        int size = query.getPageSize(), from = Math.min(found.size(), (Math.max(query.getPageNum(), 1) - 1) * size);
        ArrayList<PoiItem> page = new ArrayList<>(found.subList(from, Math.min(found.size(), from + size)));
        PoiResult result = PoiResult.createPagedResult(query, bound, Collections.emptyList(), Collections.emptyList(), size, found.size(), page);
        PoiSearch.OnPoiSearchListener to = listener;
        if (to != null) new Handler(Looper.getMainLooper()).post(() -> to.onPoiSearched(result, SUCCESS));
    }

    /** The great-circle distance between two points, in metres. */
    private static double meters(LatLonPoint a, LatLonPoint b) {
        double p1 = Math.toRadians(a.getLatitude()), p2 = Math.toRadians(b.getLatitude());
        double dp = p2 - p1, dl = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
