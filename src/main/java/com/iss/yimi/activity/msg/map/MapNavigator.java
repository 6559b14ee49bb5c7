/*
 * Opens navigation to a point in an installed map app, trying the app with package
 * BAIDU_MAP_PACKAGE first, then AUTONAVI_MAP_PACKAGE, and otherwise showing a one-button prompt
 * that no map app is available. Installation is checked through the package manager. Each opener
 * builds an app-specific URI from the coordinates and the encoded place name and starts it. The
 * AUTONAVI_MAP_PACKAGE path first passes the coordinates through bd09ToGcj02, and both openers
 * catch and print any exception instead of throwing.
 */
package com.iss.yimi.activity.msg.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.iss.mikejz.R;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.LogUtils;

public class MapNavigator {

    public static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";

    public static final String AUTONAVI_MAP_PACKAGE = "com.autonavi.minimap";

    public static void showMap(Context context, double lon, double lat, String describle) {
        LogUtils.e("MapUtil", "callMap  lon:" + lon + "  lat:" + lat + "  describle:" + describle);
        if (isInstalled(context, BAIDU_MAP_PACKAGE))
            openBaiduMap(context, lon, lat, describle);
        else if (isInstalled(context, AUTONAVI_MAP_PACKAGE))
            openAmap(context, lon, lat, describle);
        else {
            DialogUtils.showIconPromptOneButton(context, 0, null, context.getString(R.string.prompt_no_map),
                    context.getString(R.string.prompt_no_map_know_btn), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that isn't installed, which is
     * turned into false; flags 0 request only basic info.
     */
    static private boolean isInstalled(Context context, String arg) {
        try {
            context.getPackageManager().getPackageInfo(arg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * @param lon 经度
     * @param lat 纬度
     */
    static private void openBaiduMap(Context context, double lon, double lat, String describle) {
        // Only the place name is URI-encoded; the coordinates are inserted as plain decimals, and
        // any parse or start failure lands in the catch below.
        try {
            Intent intent = Intent.getIntent("intent://map/direction?" +
                    "origin=latlng:" +
                    lat + "," + lon +
                    "|name:我的位置&" +
                    "destination=latlng:" +
                    lat + "," + lon + "|name:"+Uri.encode(describle)+
                    "&mode=transit&referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            // Checks installation again, so a direct call that skips showMap only logs when the
            // app is missing.
            if (isInstalled(context, BAIDU_MAP_PACKAGE)) {
                // 可以使用百度地图进行规划
                context.startActivity(intent); // 启动调用
                Log.e("GasStation", "百度地图客户端已经安装");
            } else {
                // 没有安装这个程序
                Log.e("GasStation", "没有安装百度地图客户端");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param lon 经度
     * @param lat 纬度
     */
    static private void openAmap(Context context, double lon, double lat, String describle) {
        // 调用高德 参数是否为加密 默认0
        try {
            // The converted pair is written with index 0 as lat and index 1 as lon.
            double[] temp = bd09ToGcj02(lon, lat);
            StringBuilder loc = new StringBuilder();
            loc.append("androidamap://navi?sourceApplication=" + context.getPackageName());
            loc.append("&poiname=");
            loc.append(Uri.encode(describle));
            loc.append("&lat=");
            loc.append(temp[0]);
            loc.append("&lon=");
            loc.append(temp[1]);
            loc.append("&dev=0");
            Log.e("GasStation", "loc:" + loc.toString());
            context.startActivity(Intent.getIntent(loc
                    .toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scale factor applied inside the sine and cosine correction terms of both conversions.
     */
    private static final double x_pi = 52.35987755982988;

    /**
     * 百度坐标系 (BD-09) 与 火星坐标系 (GCJ-02)的转换 即 百度 转 谷歌、高德 将 BD-09 坐标转换成GCJ-02 坐标
     *
     * @param bd_lat
     * @param bd_lon
     */
    private static double[] bd09ToGcj02(double bd_lat, double bd_lon) {
        // Subtracts the fixed offsets, shrinks the radius by a small sine term, shifts the angle
        // by a small cosine term, then converts back from polar form; e.g. the call
        // bd09ToGcj02(0.006, 0.0065) gives x = 0, y = 0, z = 0 and the result (0, 0).
        double[] gcj = new double[2];
        double x = bd_lon - 0.0065;
        double y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        gcj[0] = z * Math.cos(theta);
        gcj[1] = z * Math.sin(theta);
        return gcj;

    }


    /**
     * 火星坐标系 (GCJ-02) 与百度坐标系 (BD-09) 的转换 即 谷歌、高德 转 百度 *
     */
    private static double[] gcj02ToBd09(double lng, double lat) {
        // Mirrors bd09ToGcj02: the correction terms are added instead of subtracted and the
        // offsets are added after converting back; e.g. (0, 0) gives z = 0 and the result (0.0065,
        // 0.006).
        double[] bd = new double[2];
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * x_pi);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * x_pi);
        double bd_lng = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        bd[0] = bd_lng;
        bd[1] = bd_lat;
        return bd;
    }


}
