/*
 * Process-wide singleton over the private SharedPreferences file "sys_setting". Every put goes
 * through a single Editor created in the constructor and is committed synchronously at once.
 * Getters read straight from prefs. getInstance(Context) must run before the no-argument
 * getInstance, which otherwise returns null.
 */
package com.pelvano.android.core.b;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * 基于SharedPreferences的本地数据存取类
 *
 */
@SuppressLint("CommitPrefEdits")
public class PrefsStore {

    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile PrefsStore instance = null;
    private Context context = null;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    private PrefsStore(Context context) {

        // Keeping the application context means the singleton does not hold on to whatever
        // Activity first asked for it.
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("sys_setting",
                Context.MODE_PRIVATE);
        // This one Editor is shared by all callers. A commit from one thread writes every edit
        // pending on it, including edits another thread has just put.
        this.editor = this.prefs.edit();
    }

    public static PrefsStore getInstance(Context context) {

        if (instance == null) {
            synchronized (PrefsStore.class) {
                if (instance == null) {
                    instance = new PrefsStore(context);
                }
            }
        }
        return instance;
    }

    public static PrefsStore getInstance() {

        return instance;
    }

    public void putString(String key, String value) {

        this.editor.putString(key, value);
        this.editor.commit();
    }

    public void putInt(String key, int value) {

        this.editor.putInt(key, value);
        this.editor.commit();
    }

    public void putLong(String key, long value) {

        this.editor.putLong(key, value);
        this.editor.commit();
    }

    public void putBoolean(String key, boolean value) {

        this.editor.putBoolean(key, value);
        this.editor.commit();
    }

    public void remove(String key) {

        // Removing a key that is absent still commits and leaves the file unchanged.
        this.editor.remove(key).commit();
    }

    @SuppressLint("NewApi")
    public void putStringSet(String key, Set<String> value) {

        this.editor.putStringSet(key, value);
        this.editor.commit();
    }

    public String getString(String key, String defaultValue) {

        // Returns defaultValue when the key was never written or has been removed.
        return this.prefs.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {

        return this.prefs.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {

        return this.prefs.getLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {

        return this.prefs.getBoolean(key, defaultValue);
    }

    @SuppressLint("NewApi")
    public Set<String> getStringSet(String key, Set<String> defaultValue) {

        return this.prefs.getStringSet(key, defaultValue);
    }
}
