/*
 * Static entry points for GET, POST and file download. Each one first checks connectivity, then
 * logs the URL and parameters, then builds a fresh FinalHttp client for that single request. Each
 * client carries the cached user agent and, when a user is stored, a Basic Authorization header
 * built from that user's account and token. The static initializer fills both values once.
 * createClient recomputes the header on every call, so a login or logout takes effect on the next
 * request. When offline, the callback's showNetworkError runs and no request is made.
 */
package com.pelvano.android.core.a;

import android.text.TextUtils;
import android.util.Base64;

import com.iss.yimi.model.User;
import com.iss.yimi.util.DeviceInfo;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.pelvano.android.core.AppContext;
import com.pelvano.android.core.AppLogger;
import com.pelvano.android.core.ToastUtil;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import org.apache.http.message.BasicNameValuePair;

public class HttpApi {
    private static String userAgent = "";
    private static String authorization = "";

    static {
        // Reads AppContext.context when the class is first loaded. The user agent is not read
        // again after that.
        loadUserAgent();
        refreshAuthorization();
    }

    public static void get(String url, AjaxParams params, ApiCallback handler) {
        AppLogger.info("url-->" + url);
        if (checkNetwork(url, params, handler)) {
            // params may be null; then only the URL is logged and the request goes out without
            // parameters.
            if (params != null) {
                for (BasicNameValuePair pair : params.getParamsList()) {
                    AppLogger.info(pair.getName() + "=" + pair.getValue());
                }
            }
            HttpApi.createClient().get(url, params, handler);
        }
    }

    public static void post(String url, AjaxParams params, ApiCallback handler) {
        LogUtils.info("API", "url:" + url);
        LogUtils.info("API", "params:" + params);

        AppLogger.info("url-->" + url);
        if (checkNetwork(url, params, handler)) {
            if (params != null) {
                for (BasicNameValuePair pair : params.getParamsList()) {
                    AppLogger.info(pair.getName() + "=" + pair.getValue());
                }
            }
            HttpApi.createClient().post(url, params, handler);
        }
    }

    /**
     * Returns afinal's handler for the running download, or null when offline so that nothing was
     * started.
     */
    public static HttpHandler<File> download(String url, AjaxParams params, String target, ApiCallback<File> callback) {
        if (checkNetwork(url, params, callback)) {
            return HttpApi.createClient().download(url, params, target, false, callback);
        }
        return null;
    }

    private static FinalHttp createClient() {
        FinalHttp httpClient = new FinalHttp();
        httpClient.configUserAgent(userAgent);
        // Recomputed per client so the header always matches the user stored at the time of this
        // request, not the one stored at class load.
        refreshAuthorization();
        if (!TextUtils.isEmpty(authorization)) {
            httpClient.addHeader("Authorization", authorization.trim());
        }
        AppLogger.info("UA--" + userAgent);
        // the credentials themselves are not written to the log
        AppLogger.info("Authorization--" + (TextUtils.isEmpty(authorization) ? "" : "***"));
        return httpClient;
    }

    private static void loadUserAgent() {
        userAgent = DeviceInfo.getAppUserAgent(AppContext.context);
    }

    public static void refreshAuthorization() {
        User u = UserManager.getInstance().loadUser(AppContext.context);
        // A missing user, account or token clears the header, so createClient adds no
        // Authorization header at all.
        if (u == null || StringUtils.isEmptyString(u.getAccount()) || StringUtils.isEmptyString(u.getUser_token())) {
            authorization = "";
            return;
        }
        // For account "a" and token "t" this gives "Basic YTp0". NO_WRAP keeps the Base64 text on
        // one line, so no line break ends up inside the header value.
        authorization = "Basic " + Base64.encodeToString((u.getAccount() + ":" + u.getUser_token()).getBytes(), Base64.NO_WRAP);
    }

    /**
     * Only connectivity decides; url and params are not inspected. handler must be non-null,
     * because it is dereferenced when the network is down.
     */
    private static boolean checkNetwork(String url, AjaxParams params, ApiCallback handler) {
        if (!ToastUtil.isNetworkAvailable(AppContext.context)) {
            handler.showNetworkError();
            return false;
        }
        return true;
    }

}
