/*
 * Stand-in for the device location SDK's client (not the vendor's code). There is no positioning
 * here: the "device location" is the one given by Java system properties, read afresh for every
 * fix (defaults in brackets):
 *   location.latitude [31.2304]  location.longitude [121.4737]
 *   location.province [上海市]   location.city [上海市]   location.cityCode [""]
 *   location.district [黄浦区]   location.street [人民大道]   location.streetNumber [200号]
 *   location.address  [province + city + district + street + streetNumber]
 * start() and each requestLocation() while started deliver one fix to every registered listener,
 * posted to the main looper (listeners update views).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    public static final String PROPERTY_PREFIX = "location.";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started = false;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void start() {
        started = true;
        deliverFix();
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void requestLocation() {
        if (started) {
            deliverFix();
        }
    }

    private void deliverFix() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A client stopped before the fix arrives delivers nothing.
                if (!started) {
                    return;
                }
                BDLocation location = readLocation(option != null && option.isNeedAddress());
                List<BDAbstractLocationListener> copy;
                synchronized (listeners) {
                    copy = new ArrayList<BDAbstractLocationListener>(listeners);
                }
                for (BDAbstractLocationListener l : copy) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    private static BDLocation readLocation(boolean withAddress) {
        BDLocation loc = new BDLocation();
        loc.setLocType(BDLocation.TypeNetWorkLocation);
        loc.setLatitude(doubleProperty("latitude", 31.2304));
        loc.setLongitude(doubleProperty("longitude", 121.4737));
        if (withAddress) {
            String province = property("province", "上海市");
            String city = property("city", "上海市");
            String district = property("district", "黄浦区");
            String street = property("street", "人民大道");
            String streetNumber = property("streetNumber", "200号");
            loc.setProvince(province);
            loc.setCity(city);
            loc.setCityCode(property("cityCode", ""));
            loc.setDistrict(district);
            loc.setStreet(street);
            loc.setStreetNumber(streetNumber);
            loc.setAddrStr(property("address", province + city + district + street + streetNumber));
        }
        return loc;
    }

    private static String property(String name, String def) {
        return System.getProperty(PROPERTY_PREFIX + name, def);
    }

    private static double doubleProperty(String name, double def) {
        String value = System.getProperty(PROPERTY_PREFIX + name);
        if (value == null || value.trim().length() == 0) {
            return def;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
