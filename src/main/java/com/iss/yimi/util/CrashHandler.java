/*
 * Installs itself as the process-wide handler for uncaught exceptions. At most once per minute it
 * turns a crash into a toast, a log file of app and device details plus the stack trace, and an
 * app exit. init must run first: it stores the application and remembers the handler that was
 * installed before. uncaughtException calls handleException, which throttles on a stored
 * timestamp, starts the toast thread, then fills the shared deviceInfo map through
 * collectDeviceInfo before saveCrashLog writes it out. A crash inside the throttle window goes to
 * the previous handler instead.
 */
package com.iss.yimi.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import com.iss.yimi.BaseApplication;
import com.iss.yimi.model.User;
import com.pelvano.android.core.b.PrefsStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录
 * 错误报告.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Set by init and read by every handling step (preferences, package and user lookup, the
     * toast, exitApp), so init must run before any crash is handled.
     */
    private BaseApplication application;
    /**
     * Created eagerly when the class loads, so getInstance returns this one object on every call.
     */
    private static CrashHandler instance = new CrashHandler();

    /**
     * The handler that was active before init replaced it; may be null when none was set.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static final String TAG = CrashHandler.class.getSimpleName();
    // 用来存储设备信息和异常信息
    private Map<String, String> deviceInfo = new HashMap<String, String>();

    /**
     * Private so the eager singleton is the only instance.
     */
    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(BaseApplication application) {
        this.application = application;
        // Reads the current default before replacing it, so a delegated crash still reaches
        // whatever handler was active before.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Delegates only when this handler declined (null exception or inside the throttle window)
        // and a previous handler exists. In every other case, including a declined crash with no
        // previous handler, it pauses and exits the app itself.
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The 3000 ms pause comes before exitApp, which gives the toast thread time to
                // show its message.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                LogUtils.e(TAG, "error : ");
            }
            application.exitApp();
        }
    }

    /**
     * 自定义错误处理,收集错误信息、保存错误报告等操作均在此完成.
     * 一分钟内只处理一次异常.
     *
     * @param ex
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        final PrefsStore store = PrefsStore.getInstance(application);
        // A missing key reads as 0, so the first crash ever recorded is always handled.
        long lastErrorTime = store.getLong("last_error", 0);
        long currentTime = System.currentTimeMillis();
        // Example: a crash 30000 ms after the last recorded one gives 30000 < 60000, so it is
        // declined with no toast or log file. At 60000 ms or more it is handled.
        if (currentTime - lastErrorTime < 60 * 1000) {
            return false;
        }
        // The timestamp is saved before the report is built, so a failure while collecting or
        // saving still starts a new one-minute window.
        store.putLong("last_error", currentTime);

        // Toast needs a thread with a Looper. A fresh thread is used because the crashing thread
        // cannot be relied on to run its message loop.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(application, "很抱歉,程序出现异常.", Toast.LENGTH_LONG).show();
                // loop() blocks for the life of this thread so the queued toast can be displayed.
                Looper.loop();
            }
        }.start();
        // 收集设备参数信息
        try {

            // Must run before saveCrashLog, which writes only what deviceInfo holds at that
            // moment. Any exception from either step is caught, and the crash is still reported as
            // handled.
            collectDeviceInfo(application);

            // 保存日志文件
            saveCrashLog(ex);
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 收集设备参数信息
     *
     * @param ctx
     */
    public void collectDeviceInfo(Context ctx) {
        // When no user is loaded, the three user entries get the 未登录 placeholder instead.
        User user = UserManager.getInstance().loadUser(ctx);
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A null versionName is stored as the text "null" so the map holds no null value.
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo
                        .put("versionName", versionName);
                deviceInfo
                        .put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "an error occured when collect package info");
        }
        deviceInfo.put("UserName", user != null ? user.getAccount() : "未登录");
        deviceInfo.put("UserNickName", user != null ? user.getNick_name() : "未登录");
        deviceInfo.put("UserNickId", user != null ? user.getNick_name() : "未登录");
        // Reads every declared field of Build by reflection, passing null as the target because
        // they are static. A field whose read or toString throws is skipped after the catch logs a
        // line.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo
                        .put(field.getName(), field.get(null).toString());
                LogUtils.b(TAG, field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                LogUtils.e(TAG, "an error occured when collect crash info");
            }
        }

    }

    /**
     * 保存错误信息到文件中
     *
     * @param ex
     */
    private void saveCrashLog(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        // Entry order follows HashMap iteration, so it is not fixed between runs. Each entry
        // becomes one key=value line.
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // The loop below also prints each cause in the chain, walking getCause until it returns
        // null.
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        LogUtils.e(TAG, "" + result);
        FileOutputStream fos = null;
        long timeStamp = System.currentTimeMillis();
        // The pattern uses underscores instead of the usual date and time separators, giving a
        // name usable as a file name. The name changes once per second.
        String time = FormatDataUtils.formatDate("yyyy_MM_dd'T'HH_mm_ss", timeStamp);
        String fileName = "Log_" + time;
        // When external storage is not mounted, no file is written and the report survives only in
        // the log call above.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // Reports go to a YIMI/log directory under the external storage root, created with its
            // parents when absent.
            String path = Environment.getExternalStorageDirectory() + File.separator + "/YIMI/log/";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            try {
                // Opened without append, so an existing file with the same name is replaced.
                fos = new FileOutputStream(path + fileName + ".txt");
                fos.write(sb.toString().getBytes());

                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
