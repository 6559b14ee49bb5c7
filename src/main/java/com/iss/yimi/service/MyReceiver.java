package com.iss.yimi.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.iss.yimi.MainActivity;
import com.iss.yimi.WebViewActivity;
import com.iss.yimi.activity.mine.MoneyZhouxinActivity;
import com.iss.yimi.activity.mine.WalletActivity;
import com.iss.yimi.activity.work.WorkDetailActivityV6;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.db.model.MicunUpdate;
import com.iss.yimi.model.User;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.DbManager;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.util.UserManager;

import java.util.HashMap;
import java.util.Iterator;

import net.tsz.afinal.FinalDb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "MyReceiver";
    /**
     * A JSON key with this prefix becomes an extra named by the rest of the key; for example
     * "k_v_tab" becomes extra "tab".
     */
    private final String keyPrefix = "k_v_";
    /**
     * Used only as a set of allowed codes, since each key equals its value; a d_data code outside
     * it falls back to 1000 and sends no feedback.
     */
    static HashMap<String, String> actionCodes = new HashMap<String, String>();
    static {
        actionCodes.put("1000", "1000");
        
        actionCodes.put("2001", "2001");
        actionCodes.put("2002", "2002");
        actionCodes.put("2003", "2003");
        
        actionCodes.put("3001", "3001");
        actionCodes.put("3002", "3002");
        
        actionCodes.put("4001", "4001");
        actionCodes.put("4002", "4002");
        actionCodes.put("4003", "4003");
        actionCodes.put("4004", "4004");
        actionCodes.put("4005", "4005");
        actionCodes.put("4006", "4006");
        actionCodes.put("4007", "4007");
        actionCodes.put("4008", "4008");
        
        actionCodes.put("5001", "5001");
        actionCodes.put("5002", "5002");
        actionCodes.put("5003", "5003");
        actionCodes.put("5004", "5004");
        actionCodes.put("5005", "5005");
        actionCodes.put("5006", "5006");
        actionCodes.put("5007", "5007");
        actionCodes.put("5008", "5008");
        actionCodes.put("5009", "5009");
        actionCodes.put("5010", "5010");
        actionCodes.put("5011", "5011");
        actionCodes.put("5012", "5012");
        actionCodes.put("5013", "5013");
        actionCodes.put("5014", "5014");
        actionCodes.put("5015", "5015");
        actionCodes.put("5016", "5016");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        LogUtils.debug(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            LogUtils.debug(TAG, "接收Registration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {// 接收到自定义的推送
            LogUtils.debug(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            try {
                JSONObject json = new JSONObject(message);
                LogUtils.error(TAG, "json:" + json.toString());
                // optInt yields 0 when "action" is absent or not numeric, which lands in the
                // default branch here.
                int action = json.optInt("action");
                switch (action) {
                case 100:// 弥村圈自定义消息
                    if (UserManager.getInstance().hasLoginInfo(context)) {
                        FinalDb db = DbManager.getInstance().getDatabase(context.getApplicationContext());
                        MicunUpdate model = new MicunUpdate();
                        // If "content" is missing, optJSONObject returns null and toString throws;
                        // the catch below then ends the handling with nothing saved and no
                        // broadcast.
                        model.setContent(json.optJSONObject("content").toString());
                        User localUser = UserManager.getInstance().loadUser(context);
                        model.setUserName(localUser.getAccount());
                        // The row is stored before the refresh broadcast is sent.
                        db.save(model);
                        LogUtils.error(MicunUpdate.class.getSimpleName(), "update:" + model.toString());
                        Intent lv_intent = new Intent();
                        lv_intent.setAction("com.iss.yimi.MainActivity.NumNotification.Service");
                        context.sendBroadcast(lv_intent);
                    }
                    break;
                case 200:// 统计返现
                    if (UserManager.getInstance().hasLoginInfo(context)) {
                        Intent lv_intent = new Intent();
                        lv_intent.setAction("com.iss.yimi.MainActivity.NumNotification.Fanxian");
                        context.sendBroadcast(lv_intent);
                    }
                    break;
                default:
                    break;
                }
            } catch (Exception e) {
                // A null or malformed message ends here without any broadcast.
                e.printStackTrace();
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            LogUtils.debug(TAG, "接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            LogUtils.debug(TAG, "接收到推送下来的通知的ID: " + notifactionId);
            LogUtils.error("RECEIVER", "bundle >> " + bundle.toString());
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            JSONObject json;
            // A missing or malformed extra becomes an empty object, so action falls back to -1 and
            // nothing is broadcast.
            if (null == extra) {
                json = new JSONObject();
            } else {
                try {
                    json = new JSONObject(extra);
                } catch (JSONException e) {
                    json = new JSONObject();
                }
            }
            int action = json.optInt("action", -1);
            switch (action) {
            case 200:// 统计返现
                if (UserManager.getInstance().hasLoginInfo(context)) {
                    Intent lv_intent = new Intent();
                    lv_intent.setAction("com.iss.yimi.MainActivity.NumNotification.Fanxian");
                    context.sendBroadcast(lv_intent);
                }
                break;
            default:
                break;
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            LogUtils.debug(TAG, "用户点击打开了通知");
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            JSONObject json;
            if (null == extra) {
                json = new JSONObject();
            } else {
                try {
                    json = new JSONObject(extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                    json = new JSONObject();
                }
            }
            Intent showIntent = null;
            // An absent action gives -1, which opens MainActivity on tab 3 through the default
            // branch.
            int action = json.optInt("action", -1);
            switch (action) {
            case 0:// 获取工作
                showIntent = new Intent(context, WorkDetailActivityV6.class);
                showIntent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
                showIntent.putExtra("job_id", json.optString("job_id"));
                showIntent.putExtra("company_id", json.optString("qiye_id"));
                showIntent.putExtra("company_name", json.optString("qiye_nick"));
                break;
            case 2:// 进入工作
                showIntent = new Intent(context, MainActivity.class);
                showIntent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
                showIntent.putExtra("tab", 2);
                break;
            case 3:// 活动详情(url)
                showIntent = new Intent(context, WebViewActivity.class);
                showIntent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
                showIntent.putExtra("title", "活动详情");
                showIntent.putExtra("url", ApiUrls.getTuisongUrl("3", json.optString("url")));
                break;
            case 4:// 版本升级(url)
                showIntent = new Intent(context, WebViewActivity.class);
                showIntent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
                showIntent.putExtra("title", "版本升级");
                showIntent.putExtra("url", ApiUrls.getTuisongUrl("4", json.optString("url")));
                break;
            case 99:// 数据回流action
                // This intent names no component; it is resolved only through its data URI.
                showIntent = new Intent();
                String action_inside = json.optString("d_data");
                showIntent.setData(Uri.parse(action_inside.startsWith("yimi://") ? action_inside
                        : "yimi://com.iss.yimi:" + action_inside));
                // The code is the text after the last ':'; with no colon, lastIndexOf gives -1 and
                // the whole string is used. An unknown code, or an empty d_data, is replaced by
                // the 1000 URI.
                if (!actionCodes.containsKey(action_inside.substring(action_inside.lastIndexOf(':') + 1))) {
                    showIntent.setData(Uri.parse("yimi://com.iss.yimi:1000"));
                }
                // Only keys with the prefix are copied; "tab" goes in as an int through optInt (0
                // if it is not numeric), and every other value goes in as a string.
                for (Iterator<String> it = json.keys(); it.hasNext();) {
                    String key = it.next();
                    if (key.startsWith(keyPrefix)) {
                        String value = json.optString(key);
                        String name = key.substring(keyPrefix.length());
                        if (name.equals("tab")){
                            showIntent.putExtra(name, json.optInt(key));
                        }else{
                            showIntent.putExtra(name, value);
                        }
                    }
                }
                break;
            case 200://返现推送
                // Opens the wallet screen with no extras.
                showIntent = new Intent(context, WalletActivity.class);
               
                break;
            case 210://周心推送
                showIntent = new Intent(context, MoneyZhouxinActivity.class);
                break;
            default:
                showIntent = new Intent(context, MainActivity.class);
                showIntent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
                showIntent.putExtra("tab", 3);
                break;
            }
            if (null != showIntent) {
                try {
                    // NEW_TASK is needed because a receiver's context is not an Activity, and
                    // CLEAR_TOP brings an existing instance to the front instead of stacking a new
                    // one.
                    showIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(showIntent);
                    // Feedback is sent only after the start succeeded and only for listed codes.
                    // Its result is ignored, and any exception is only printed.
                    String action_inside = json.optString("d_data");
                    // When d_data is absent, the empty string is checked and no feedback is sent,
                    // which holds for every action except those carrying a listed code.
                    if (actionCodes.containsKey(action_inside.substring(action_inside.lastIndexOf(':') + 1))) {
                        BaseOperate operate = new BaseOperate();
                        Bundle data = new Bundle();
                        // The action is sent as a string and defaults to "-1" when it is absent.
                        data.putString("action", json.optString("action", "-1"));
                        data.putString("d_data", json.optString("d_data"));
                        operate.fetchData(context, ApiUrls.getPushFeedbackSubmitUrl(), data, new BaseOperate.OperateCallback() {
                            @Override
                            public void onFinished() {
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            // Rich push callbacks are only logged.
            LogUtils.debug(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else {
            LogUtils.debug(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // The notification ID is read as an int because it is stored as one; every other key is
        // read with getString, which gives null for values that are not strings.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

}
