/*
 * Starts an installed app by its package name, or opens that package's market details page when it
 * is not installed. launchPackage looks up the package, then resolves its launcher activity with a
 * MAIN/LAUNCHER intent limited to that package. It starts the first match through an explicit
 * component. launchFinanceApp is a shortcut with a fixed package name, and getFileName is a
 * separate string helper.
 */
package com.iss.yimi.activity.work.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;

import java.util.Iterator;

public class AppLauncher {
    public static int CODE_LAUNCH = 2000;
    public static int CODE_INSTALL = 2001;

    public static void launchFinanceApp(Context context, Handler handler) {
        String app = "finance.yimi.com.finance";
        launchPackage(context, app, handler);
    }

    /**
     * 通过包名启动起一个应用
     */
    public static void launchPackage(Context ctx, String pkgName,
            Handler handler) {
        PackageManager pm = ctx.getPackageManager();
        final PackageInfo pkgInfo;
        try {
            // NameNotFoundException means the package is not installed, so the user is sent to the
            // market page instead.
            pkgInfo = pm.getPackageInfo(pkgName, 0);
            if (pkgInfo == null) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            openMarketPage(ctx, pkgName);
            return;
        }

        // find activity name
        {
            // create intent to resolve activity
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(pkgInfo.packageName);

            // check if there is application match our criteria, and get
            // Activity name
            Iterator<ResolveInfo> iterator = pm.queryIntentActivities(intent, 0).iterator();
            // Only the first resolved activity is used; if the package has no launcher activity,
            // nothing is started.
            ResolveInfo info = iterator.hasNext() ? iterator.next() : null;
            if (info != null) {
                String className = info.activityInfo.name;
                String packageName = info.activityInfo.packageName;

                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName(packageName, className);
                i.setComponent(cn);
                ctx.startActivity(i);
            }

        }
    }

    private static void openMarketPage(Context ctx, String pkgName) {
        // If no installed app handles market: URIs, the ActivityNotFoundException is caught and
        // only printed.
        Uri uri = Uri.parse("market://details?id=" + pkgName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    public static String getFileName(String url) {
        // Returns the text after the last slash, so dir/file.apk gives file.apk. With no slash,
        // lastIndexOf gives -1 and the whole string is returned.
        return url.substring(url.lastIndexOf("/") + 1);
    }

}
