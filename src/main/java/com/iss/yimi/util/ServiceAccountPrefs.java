package com.iss.yimi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.net.KefuOperate;

/**
 * Names and avatars of the three service accounts (customer service "kefu", the activity account
 * "huodong" and the job-fair assistant "work"), kept in the "service_account" preferences as the
 * server reports them, and the rules that recognise their IM ids.
 */
public class ServiceAccountPrefs {

    private static final String PREFS_NAME = "service_account";

    private static final String KEFU_PREFIX = "yimikefu_";
    private static final String WORK_PREFIX = "yimiwork_";
    private static final String HUODONG_NAME = "yimihuodong";

    private static ServiceAccountPrefs instance = null;

    public interface KefuInfoCallback {
        void onKefuInfoReceived(String jid, int chatType, String defaultInfo, String name);
    }

    private ServiceAccountPrefs() {
    }

    public static synchronized ServiceAccountPrefs getInstance() {
        if (instance == null) {
            instance = new ServiceAccountPrefs();
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void save(Context context, String type, String nick, String avatar) {
        prefs(context).edit().putString(type + "_nick", nick).putString(type + "_avatar", avatar)
                .commit();
    }

    public void saveKefuInfo(Context context, String nick, String avatar) {
        save(context, "kefu", nick, avatar);
    }

    public void saveHuodongInfo(Context context, String nick, String avatar) {
        save(context, "huodong", nick, avatar);
    }

    public void saveWorkInfo(Context context, String nick, String avatar) {
        save(context, "work", nick, avatar);
    }

    public String getKefuNick(Context context) {
        return prefs(context).getString("kefu_nick", "");
    }

    public String getKefuAvatar(Context context) {
        return prefs(context).getString("kefu_avatar", "");
    }

    public String getHuodongNick(Context context) {
        return prefs(context).getString("huodong_nick", "");
    }

    public String getHuodongAvatar(Context context) {
        return prefs(context).getString("huodong_avatar", "");
    }

    public String getWorkNick(Context context) {
        return prefs(context).getString("work_nick", "");
    }

    public String getWorkAvatar(Context context) {
        return prefs(context).getString("work_avatar", "");
    }

    /**
     * Remembers, per user, the service account jid the user last had a message with.
     */
    public void saveLastKefuMessage(Context context, String userName, String jid) {
        prefs(context).edit().putString("last_kefu_" + userName, jid).commit();
    }

    private String getLastKefu(Context context, String userName) {
        return prefs(context).getString("last_kefu_" + userName, "");
    }

    /** Customer-service ids start with "yimikefu_", e.g. "yimikefu_12@host". */
    public boolean isKefuAccount(String jid) {
        return jid != null && jid.startsWith(KEFU_PREFIX);
    }

    /** Job-fair assistant ids start with "yimiwork_", e.g. "yimiwork_001@host". */
    public boolean isWorkAccount(String jid) {
        return jid != null && jid.startsWith(WORK_PREFIX);
    }

    /** The activity account is "yimihuodong", with or without "@host". */
    public boolean isHuodongAccount(String jid) {
        if (jid == null) {
            return false;
        }
        int at = jid.indexOf('@');
        return HUODONG_NAME.equals(at >= 0 ? jid.substring(0, at) : jid);
    }

    /**
     * Asks the server which customer-service account to talk to (work/get_kefu). jobId and
     * companyId are sent when not empty. The answer is posted to handler's thread: callback gets
     * the account, its type, and defaultInfo and name passed through. When the server gives no
     * account, the one this user last talked to is used; with none either, the server's error (if
     * any) is toasted and callback is not called.
     */
    public void fetchKefuInfo(final Context context, String jobId, String companyId,
            final String defaultInfo, final String name, final Handler handler,
            final KefuInfoCallback callback) {
        Bundle params = new Bundle();
        if (!StringUtils.isEmptyString(jobId)) {
            params.putString("job_id", jobId);
        }
        if (!StringUtils.isEmptyString(companyId)) {
            params.putString("qiye_id", companyId);
        }
        final KefuOperate operate = new KefuOperate();
        operate.fetchKefu(context.getApplicationContext(), params, new BaseOperate.OperateCallback() {
            @Override
            public void onFinished() {
                String jid = operate.isSuccess() ? operate.getAccount() : null;
                int type = operate.getType();
                if (StringUtils.isEmptyString(jid)) {
                    String account = UserManager.getInstance().loadUser(context) != null
                            ? UserManager.getInstance().loadUser(context).getAccount() : null;
                    jid = account != null ? getLastKefu(context, account) : null;
                    type = KefuOperate.TYPE_CUSTOMER;
                }
                if (StringUtils.isEmptyString(jid) || callback == null) {
                    if (!operate.isSuccess()) {
                        // onFinished runs on a network thread, so the toast goes to handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showToast(context, operate.getErrorMessage());
                            }
                        });
                    }
                    return;
                }
                final String resultJid = jid;
                final int resultType = type;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onKefuInfoReceived(resultJid, resultType, defaultInfo, name);
                    }
                });
            }
        });
    }
}
