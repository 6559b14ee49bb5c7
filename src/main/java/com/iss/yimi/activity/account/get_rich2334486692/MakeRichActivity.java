/*
 * Shows a title-less launch screen that fetches remote config on a background thread and, two
 * seconds later, opens either WebActivity or MainActivity. The worker thread decodes the reply,
 * caches the flag and URL through SharedPreferencesUtil, and posts what 0 to mHandler. An empty
 * reply or a JSON error posts what -1 instead, and the handler then reads the cached values. The
 * fields show_url and Url are written by the worker thread and read by the handler. Whichever
 * route is picked, a one-shot Timer starts the next activity and finishes this one.
 */
package com.iss.yimi.activity.account.get_rich2334486692;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.iss.yimi.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeRichActivity extends Activity {

    String Url = "";
    String show_url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // JPush is initialised before the fetch starts, so it runs whether or not the network call
        // succeeds.
        JPushInterface.init(this);
        getWebUrl();

    }

    private void getWebUrl() {
        new Thread() {
            @Override
            public void run() {
                HttpHelper http = HttpHelper.getInstance();
                String result = http.get();
                // An empty result is handled like a failed request: what -1 makes the handler fall
                // back to cached values.
                if (result.length() == 0) {
                    Message msg = new Message();
                    msg.what = -1;
                    mHandler.sendMessage(msg);
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // The reply wraps a Base64 string under data, and its decoded text is
                        // itself JSON holding show_url and url.
                        String response = obj.getString("data");
                        String response2 = new String(Base64.decode(response, Base64.DEFAULT));
                        JSONObject obj2 = new JSONObject(response2);
                        show_url = obj2.getString("show_url");
                        String url = obj2.getString("url");
                        // Tab characters are stripped from the URL before it is cached under
                        // Constants.Jump_url.
                        url = url.replace("\t", "");
                        SharedPreferencesUtil.saveString(MakeRichActivity.this.getApplicationContext(), Constants.Jump_url, url);
                        // Caching show_url under Is_jump lets a later launch whose fetch fails
                        // still choose the same route.
                        SharedPreferencesUtil.saveString(MakeRichActivity.this.getApplicationContext(), Constants.Is_jump, show_url);
                        Message msg = new Message();
                        msg.what = 0;
                        mHandler.sendMessage(msg);
                    } catch (JSONException e) {
                        Message msg = new Message();
                        msg.what = -1;
                        mHandler.sendMessage(msg);
                    }
                }

            }
        }.start();
    }

    private void gotoMain() {
        // Each call gets its own Timer, and the task cancels it after running so that its thread
        // ends.
        final Timer timers = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                startActivity(new Intent(MakeRichActivity.this, MainActivity.class));
                MakeRichActivity.this.finish();
                timers.cancel();
            }
        };
        // The 2000 ms delay keeps this screen up for two seconds before the next activity replaces
        // it.
        timers.schedule(task, 2000);
    }

    private void gotoWeb() {
        final Timer timers = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                startActivity(new Intent(MakeRichActivity.this, WebActivity.class));
                MakeRichActivity.this.finish();
                timers.cancel();
            }
        };
        timers.schedule(task, 2000);
    }

    /**
     * 接受数据 如果失败 访问本地数据进行跳转
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Only the exact string 1 routes to WebActivity; any other value routes to
                    // MainActivity.
                    if (show_url.equals("1"))//如果要跳转
                    {
                        gotoWeb();
                    } else {
                        gotoMain();
                    }
                    break;
                case -1:
                    // On failure the route comes from the values saved by the last successful
                    // fetch, each defaulting to an empty string, which leads to MainActivity.
                    show_url = SharedPreferencesUtil.getString(MakeRichActivity.this, Constants.Is_jump, "");
                    Url = SharedPreferencesUtil.getString(MakeRichActivity.this, Constants.Jump_url, "");
                    if (show_url.equals("1"))//如果要跳转
                    {
                        gotoWeb();
                    } else {
                        gotoMain();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
