/*
 * Loads key/value settings from the raw resource R.raw.system into a static Properties when the
 * first getInstance(Context) builds the singleton. getProperty is static and reads that table, so
 * calling it before initialization throws NullPointerException. A read error is logged and leaves
 * the table empty.
 */
package com.pelvano.android.core.b;

import android.content.Context;

import com.iss.mikejz.R;
import com.pelvano.android.core.AppLogger;
import com.pelvano.android.core.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SystemConfig {

    private static Properties properties;

    private static SystemConfig instance = null;

    private SystemConfig(Context context) {

        InputStream in = context.getResources().openRawResource(R.raw.system);
        properties = new Properties();
        try {
            properties.load(in);
        } catch (IOException e) {
            AppLogger.error(e.getMessage());
        } finally {

            ToastUtil.closeStream(in);
        }
    }

    public static SystemConfig getInstance(Context context) {

        // Not synchronized, so two threads arriving together may each construct an instance and
        // load the resource twice.
        if (instance == null) {

            instance = new SystemConfig(context);
        }

        return instance;
    }

    public static SystemConfig getInstance() {

        return instance;
    }

    public static String getProperty(String key, String defaultValue) {

        return properties.getProperty(key, defaultValue);
    }

    public static String getProperty(String key) {

        // A missing key yields "" rather than null.
        return properties.getProperty(key, "");
    }
}
