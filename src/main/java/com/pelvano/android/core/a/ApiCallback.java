/*
 * Wraps an afinal AjaxCallBack so every successful response is logged, then checked for a JSON
 * "error_code" field, and then sent to either onCustomerError or onCustomerSuccess, with
 * onRequestFinish called last. A failed request shows a network-error toast and also ends in
 * onRequestFinish. Subclasses override these three hooks and showNetworkError rather than the
 * afinal callbacks.
 */
package com.pelvano.android.core.a;

import com.iss.yimi.util.DialogUtils;
import com.pelvano.android.core.AppContext;
import com.pelvano.android.core.AppLogger;
import com.pelvano.android.core.ToastUtil;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiCallback<T> extends AjaxCallBack<T> {

    @Override
    public boolean isProgress() {
        return super.isProgress();
    }

    @Override
    public int getRate() {
        return super.getRate();
    }

    @Override
    public AjaxCallBack<T> progress(boolean progress, int rate) {
        return super.progress(progress, rate);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onLoading(long count, long current) {
        super.onLoading(count, current);
    }

    @Override
    public void onSuccess(T t) {
        if (t instanceof String) {
            AppLogger.error("result==" + t.toString());
        } else {
            AppLogger.error("获取数据成功");
        }
        super.onSuccess(t);
        // Any String result whose JSON carries an "error_code" key goes to onCustomerError,
        // whatever the value. Non-string results, text that does not parse as JSON, and JSON
        // without that key go to onCustomerSuccess.
        if (handleErrorCode(t)) {
            onCustomerError(t);
        } else {
            onCustomerSuccess(t);
        }
        // Runs after whichever hook was chosen, so cleanup placed in onRequestFinish happens once
        // per response on both the success and the failure path.
        onRequestFinish();
    }

    /**
     * Called after onSuccess or onFailure has handled the response.
     */
    public void onRequestFinish() {
    }

    public void onCustomerSuccess(T t) {

    }

    public void onCustomerError(T t) {

    }

    /**
     * HttpApi.checkNetwork calls this when there is no connectivity, in place of sending the
     * request.
     */
    public void showNetworkError() {
        ToastUtil.toastMsg("网络不给力");
    }

    /**
     * "2001" toasts the server's "error" text and calls AppContext.handleApiError, "2003" shows
     * nothing, and other values except "0" toast the "error" text. For example,
     * {"error_code":"5","error":"x"} shows x and returns true. A JSONException is printed and
     * yields false.
     */
    private boolean handleErrorCode(T t) {
        if (t instanceof String) {
            try {
                JSONObject json = new JSONObject((String) t);
                if (json.has("error_code")) {
                    String error_code = json.optString("error_code");
                    if ("0".equals(error_code)) {
                        return true;
                    } else if ("2001".equals(error_code)) {
                        DialogUtils.showToast(AppContext.context, json.optString("error"));
                        AppContext.handleApiError();
                        return true;
                    } else if ("2003".equals(error_code)) {
                        // 2003: no message is shown
                    } else {
                        DialogUtils.showToast(AppContext.context, json.optString("error"));
                    }
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        // The failure path does not call onCustomerError, so callers that must react to both
        // outcomes should do it in onRequestFinish.
        super.onFailure(t, errorNo, strMsg);
        ToastUtil.toastMsg("网络错误");
        onRequestFinish();
    }
}
