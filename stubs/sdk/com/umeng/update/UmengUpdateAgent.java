/*
 * Stand-in for the umeng update-check SDK (not the vendor's code). There is no update server:
 * every check finds no newer version, so, as the SDK does when no listener is set and nothing is
 * new, nothing is shown.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

    private static final String TAG = "UpdateStandIn";

    private static boolean updateOnlyWifi = true;

    private UmengUpdateAgent() {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void update(Context context) {
        Log.d(TAG, "update check (wifi only: " + updateOnlyWifi + "): no update");
    }
}
