package com.iss.yimi.startup;

import com.iss.yimi.BaseApplication;
import com.iss.yimi.util.ConfigCache;
import com.iss.yimi.util.CrashHandler;
import com.iss.yimi.util.DbManager;
import com.pelvano.android.core.b.PrefsStore;

/**
 * What the application sets up at start, after AppContext is attached:
 * the PrefsStore singleton (many screens call the no-argument PrefsStore.getInstance(), which is
 * null until this), the crash handler, the database creation/upgrade, and the config cache read
 * from that database.
 */
public class CoreInitializer {

    public static void init(BaseApplication application) {
        PrefsStore.getInstance(application);
        CrashHandler.getInstance().init(application);
        DbManager.getInstance().checkUpdate(application);
        ConfigCache.init(application);
    }
}
