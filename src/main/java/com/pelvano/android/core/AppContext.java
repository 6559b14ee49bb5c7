package com.pelvano.android.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.util.UserManager;

/**
 * Process-wide holder of the application context and the activity in front. attach() must run
 * in Application.onCreate before anything reads context (HttpApi reads it when first loaded).
 */
public class AppContext {

    /** The application context; appContext is the same object under its other name. */
    public static Context context;
    public static Context appContext;

    /** Set by the base activities in onCreate and onResume. */
    public static Activity currentActivity;

    private InitCallback initCallback;

    public interface InitCallback {
        void onInit(Context applicationContext);
    }

    public AppContext setInitCallback(InitCallback callback) {
        this.initCallback = callback;
        return this;
    }

    public void attach(Application application) {
        context = application.getApplicationContext();
        appContext = context;
        if (initCallback != null) {
            initCallback.onInit(context);
        }
    }

    /**
     * Opens the login screen, from the activity in front when there is one.
     */
    public static void goToLogin() {
        Context from = currentActivity != null ? currentActivity : context;
        Intent intent = new Intent(from, LoginActivity.class);
        if (!(from instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    /**
     * Server error 2001 (login no longer valid): the stored login is dropped and the login
     * screen opened. The four names below are the same handling under the names the callers use.
     */
    public static void handleApiError() {
        onLoginInvalid();
    }

    public static void handleSessionError() {
        onLoginInvalid();
    }

    public static void handleLoginExpired() {
        onLoginInvalid();
    }

    public static void logout() {
        onLoginInvalid();
    }

    private static void onLoginInvalid() {
        UserManager.getInstance().logout(context);
        goToLogin();
    }
}
