/*
 * Application that keeps a stack of live activities, pushed and removed by the base activity
 * classes, and a Properties key-value store. The store is kept in a file named config inside the
 * app-private directory of the same name. Every property write reloads the whole file, applies the
 * change and rewrites it; nothing is cached in memory, so each call costs a full read and write.
 * On creation it attaches the AppContext helper and then runs CoreInitializer.
 */
package com.iss.yimi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.iss.yimi.startup.CoreInitializer;
import com.pelvano.android.core.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.Stack;

public class BaseApplication extends Application {

    private static final String CONFIG_NAME = "config";

    /**
     * Created lazily by the first pushActivity; its top is the most recently created activity not
     * yet destroyed.
     */
    private Stack<Activity> activityStack;

    public void popActivity(Activity activity) {
        if (activity != null) {
            // Removal goes by equality; an activity that is not on the stack leaves it unchanged.
            activityStack.remove(activity);
        }
    }

    public Activity getTopActivity() {
        if (!activityStack.empty())
            return activityStack.lastElement();
        else
            return null;
    }

    public void pushActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    /**
     * Finishes activities from the top down until one of class cls is on top or the stack is
     * empty; the match and everything below it stay. Passing null matches no class, so every
     * activity is finished.
     */
    public void popAllActivityExceptionOne(Class cls) {
        Activity activity;
        while (true) {
            activity = getTopActivity();
            if (activity == null) {
                break;
            }
            if (activity.getClass().equals(cls)) {
                break;
            }
            activity.finish();
            // finish only schedules destruction, so without removing the activity here,
            // getTopActivity would keep returning the same one and the loop would never end.
            popActivity(activity);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        // The init callback does nothing; attach hands this application to AppContext before
        // CoreInitializer runs.
        new AppContext().setInitCallback(new AppContext.InitCallback() {

			@Override
			public void onInit(Context applicationContext) {
			}
		}).attach(this);
        
        CoreInitializer.init(this);
    }

    public boolean hasProperty(String key) {
        Properties props = getProperties();
        // A key stored with an empty value still counts as present.
        return props.containsKey(key);
    }

    public void setProperties(Properties ps) {
        set(ps);
    }

    public Properties getProperties() {
        return loadProperties();

    }

    public void setProperty(String key, String value) {
        storeProperty(key, value);
    }

    public String getProperty(String key) {
        return loadProperty(key);
    }

    public void removeProperty(String... key) {
        remove(key);
    }

    public String loadProperty(String key) {
        String res = null;
        Properties props = loadProperties();
        if (props != null) {
            res = props.getProperty(key);
        }
        return res;
    }

    public Properties loadProperties() {
        // Any failure, such as the file not yet existing on first run, leaves this Properties
        // empty rather than null, so callers can always read from it and add to it.
        Properties props = new Properties();
        FileInputStream fis = null;
        try {
            File dirConf = getDir(CONFIG_NAME, Context.MODE_PRIVATE);
            fis = new FileInputStream(dirConf.getPath() + File.separator + CONFIG_NAME);
            props.load(fis);
        } catch (Exception e) {

        } finally {
            // Close errors are ignored, including the case where the stream was never opened.
            try {
                fis.close();
            } catch (Exception e) {

            }
        }
        return props;
    }

    private void saveProperties(Properties props) {
        FileOutputStream fos = null;
        try {
            File dirConf = getDir(CONFIG_NAME, Context.MODE_PRIVATE);
            // Same path that loadProperties reads.
            File conf = new File(dirConf, CONFIG_NAME);
            fos = new FileOutputStream(conf);
            // Writes every entry, replacing the whole previous content of the file.
            props.store(fos, null);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Merge: entries in ps overwrite the same keys, and other stored keys are kept.
     */
    public void set(Properties ps) {
        Properties props = loadProperties();
        props.putAll(ps);
        saveProperties(props);
    }

    public void storeProperty(String key, String value) {
        Properties props = loadProperties();
        props.setProperty(key, value);
        saveProperties(props);
    }

    public void remove(String... key) {
        Properties props = loadProperties();
        // Keys that are absent are ignored; an empty argument list still rewrites the file.
        for (String k : key)
            props.remove(k);
        saveProperties(props);
    }
    
    public void exitApp(){
        // The null class finishes every tracked activity before the process is killed.
        popAllActivityExceptionOne(null);
        android.os.Process.killProcess(android.os.Process.myPid());
        
    }

}
