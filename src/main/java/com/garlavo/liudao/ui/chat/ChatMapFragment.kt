/*
 * Shows an AMap map centred on a coordinate passed in through route arguments and puts one marker
 * there. The fragment is its own LocationSource. When the map turns on my-location, it calls
 * activate. activate builds an AMapLocationClient, and each fix that client reports goes through
 * onLocationChanged to the map's listener. The first successful fix moves the camera to the passed
 * coordinate, not to the device's position, and adds the marker. The lifecycle callbacks pass
 * events on to the TextureMapView and start or stop the client.
 */
package com.garlavo.liudao.ui.chat

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds.ViewId
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.ParamBinder
import com.renvafen.router.RouteRegister
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.LogHelper
import com.renvafen.widget.AppTitleBar

class ChatMapFragment : BaseFragment(), AMapLocationListener, LocationSource {

    /**
     * Set by Param.bindParam from the arguments and read at the first successful fix; it stays 0.0
     * if injection never runs.
     */
    @JvmField
    var latitude: Double = 0.0

    @JvmField
    var longitude: Double = 0.0

    private var aMap: AMap? = null

    private var locationClient: AMapLocationClient? = null

    private var locationOption: AMapLocationClientOption? = null

    private var locationChangedListener: LocationSource.OnLocationChangedListener? = null

    /**
     * Makes the camera move and the marker happen only on the first successful fix; nothing sets
     * it back to true.
     */
    private var firstLocation: Boolean = true

    /**
     * Reads the doubles "latitude" and "longitude" from the arguments. arguments!! throws if the
     * fragment has no arguments Bundle, and Bundle.getDouble returns 0.0 for a missing key.
     */
    class Param : ParamBinder {
        override fun bindParam(target: Any) {
            with(target as ChatMapFragment) {
                latitude = arguments!!.getDouble("latitude")
                longitude = arguments!!.getDouble("longitude")
            }
        }
    }

    /**
     * Puts the route into rootMap keyed by its path, so a later registration with the same path
     * replaces this entry.
     */
    class Route : RouteRegister {
        override fun registerRoute(rootMap: MutableMap<String, RouteMeta>) {
            val routeMeta = RouteMeta.of(RouteType.FRAGMENT, ChatMapFragment::class.java, "liudao://location")
            rootMap.put(routeMeta.getPath(), routeMeta)
        }
    }

    override fun getLayoutId() = R.layout.fragment_chat_map

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        requireView().findViewById<AppTitleBar>(ViewId.title_bar).setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                goBack()
            }
        })

        // Fills latitude and longitude through the router's binder; these values must be in place
        // before the first successful fix reads them.
        Router.getInstance().inject(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The map view gets onCreate with the saved state before its map is fetched; aMap is
        // fetched only while it is still null.
        requireView().findViewById<TextureMapView>(ViewId.mapView).onCreate(savedInstanceState)
        if (aMap == null)
            aMap = requireView().findViewById<TextureMapView>(ViewId.mapView).getMap()
        initMap()
    }

    override fun onResume() {
        super.onResume()
        // Resume is forwarded only once the view and map exist, because onResume may run before
        // the map is set up.
        if (view?.findViewById<TextureMapView>(ViewId.mapView) != null && aMap != null) {
            requireView().findViewById<TextureMapView>(ViewId.mapView).onResume()
        }
        // Does nothing while no client exists, that is before activate or after deactivate.
        locationClient?.startLocation()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<TextureMapView>(ViewId.mapView).onPause()
        locationClient?.stopLocation()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        view?.findViewById<TextureMapView>(ViewId.mapView)?.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<TextureMapView>(ViewId.mapView).onDestroy()
    }

    private fun initMap() {
        aMap?.let {
            it.setLocationSource(this)

            val locationStyle = MyLocationStyle()
            locationStyle.myLocationType(5)
            locationStyle.showMyLocation(true)
            // Interval in milliseconds for the my-location display.
            locationStyle.interval(5000)
            // 自定义精度范围的圆形边框宽度为0
            locationStyle.strokeWidth(0f)
            // 设置圆形的填充颜色为完全透明
            locationStyle.radiusFillColor(Color.argb(0, 0, 0, 0))
            it.setMyLocationStyle(locationStyle)
            it.getUiSettings()?.let {
                it.isMyLocationButtonEnabled = false
                it.isZoomControlsEnabled = false
            }

            // Turning this on makes the map call activate, which creates and starts the location
            // client.
            it.isMyLocationEnabled = true
        }
    }

    override fun onLocationChanged(location: AMapLocation?) {
        location?.let {
            // Error code 0 means a good fix. Any other fix is only logged and never reaches the
            // map.
            if (it.errorCode == 0) {
                LogHelper.debug("AmapSuccess>>>$it")

                // The listener is null after deactivate, so fixes that arrive later are not passed
                // to the map.
                if (locationChangedListener != null) {
                    locationChangedListener?.onLocationChanged(it)
                }

                if (firstLocation) {
                    // The camera goes to the passed coordinate, not the fix: first a zoom to 17,
                    // then a separate move of the centre.
                    var latLng = LatLng(latitude, longitude)
                    aMap?.moveCamera(CameraUpdateFactory.zoomTo(17f))
                    aMap?.moveCamera(CameraUpdateFactory.changeLatLng(latLng))
                    val markerOptions = MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.ic_map_location_tag)))
                            .position(latLng)
                            .zIndex(5f)
                            .draggable(false)
                    aMap?.addMarker(markerOptions)
                    firstLocation = false
                }
            } else {
                LogHelper.error("AmapError>>>location Error, ErrCode:${location.errorCode}, errInfo:${location.errorInfo}")
            }
        }
    }

    /**
     * Keeps the map's listener and creates a client only if none exists, so calling it again
     * reuses the running client.
     */
    override fun activate(listener: LocationSource.OnLocationChangedListener) {
        locationChangedListener = listener
        if (locationClient == null)
            initLocation()
    }

    /**
     * Stops and destroys the client and drops the option, so the next activate builds both anew.
     */
    override fun deactivate() {
        locationChangedListener = null
        locationClient?.stopLocation()
        locationClient?.onDestroy()
        locationClient = null
        locationOption = null
    }

    private fun initLocation() {
        locationOption = AMapLocationClientOption()
        locationOption?.let {
            // Battery-saving mode with a 10000 ms interval between fixes.
            it.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving)
            it.setInterval(10000)
        }

        locationClient = AMapLocationClient(mContext)
        locationClient?.run {
            // Fixes come back to onLocationChanged. Location starts at once, and onResume and
            // onPause later restart and stop it.
            setLocationListener(this@ChatMapFragment)
            setLocationOption(locationOption)
            startLocation()
        }
    }
}
