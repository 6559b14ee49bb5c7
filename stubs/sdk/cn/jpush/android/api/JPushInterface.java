/*
 * Stand-in for the push service SDK (not the vendor's code). There is no push server behind it:
 * it only records what the app sets (alias, tags, notification limit, stopped state) and answers
 * alias/tag requests with success. The action and extra names are the keys the app's receiver
 * reads from push broadcasts.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    private static final String TAG = "PushStandIn";

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    private static boolean initialized = false;
    private static boolean debugMode = false;
    private static boolean stopped = false;
    private static int latestNotificationNumber = 0;
    private static String alias = null;
    private static Set<String> tags = null;

    private JPushInterface() {
    }

    public static synchronized void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static synchronized void init(Context context) {
        initialized = true;
        if (debugMode) {
            Log.d(TAG, "init");
        }
    }

    public static synchronized void setLatestNotificationNumber(Context context, int maxNum) {
        latestNotificationNumber = maxNum;
    }

    /**
     * Records the alias and tags (null leaves that part unchanged) and reports success.
     */
    public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags,
            TagAliasCallback callback) {
        String a;
        Set<String> t;
        synchronized (JPushInterface.class) {
            if (newAlias != null) {
                alias = newAlias;
            }
            if (newTags != null) {
                tags = Collections.unmodifiableSet(new LinkedHashSet<String>(newTags));
            }
            a = alias;
            t = tags;
        }
        if (debugMode) {
            Log.d(TAG, "alias=" + a + " tags=" + t);
        }
        if (callback != null) {
            callback.gotResult(0, a, t);
        }
    }

    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        setAliasAndTags(context, newAlias, null, callback);
    }

    /** No notifications are ever shown by this stand-in, so there is nothing to clear. */
    public static void clearAllNotifications(Context context) {
        if (debugMode) {
            Log.d(TAG, "clearAllNotifications");
        }
    }

    public static synchronized void stopPush(Context context) {
        stopped = true;
    }

    public static synchronized void resumePush(Context context) {
        stopped = false;
    }

    public static synchronized boolean isPushStopped(Context context) {
        return stopped;
    }
}
