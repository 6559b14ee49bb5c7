/*
 * Shows a launch screen that fetches app config on a worker thread and, after a two-second delay,
 * opens WebActivity or MainActivity depending on the ShowWeb flag. The worker parses the nested
 * AppConfig JSON, caches ShowWeb and Url through SharedPreferencesUtil, and posts what 0 to
 * mHandler. An empty reply or a parse error posts what -1 instead, so the handler uses the cached
 * pair. ShowWeb and Url are fields written by the worker and read by the handler on the main
 * thread.
 */
package com.iss.yimi.activity.account.get_rich327776686;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.iss.yimi.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeRichActivity extends Activity {

    String ShowWeb="";
    String Url="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWebUrl();

    }

    private void getWebUrl(){
        new Thread(){
            @Override
            public void run(){
                HttpHelper http=HttpHelper.getInstance();
                String result=http.get();
                if(result.length()==0){
                    Message msg=new Message();
                    msg.what=-1;
                    mHandler.sendMessage(msg);
                }else{
                    try {
                        JSONObject obj=new JSONObject(result);
                        // AppConfig is taken as text and parsed a second time to reach ShowWeb and
                        // Url.
                        String AppConfig=obj.getString("AppConfig");
                        JSONObject AppConfig2=new JSONObject(AppConfig);
                        ShowWeb=AppConfig2.getString("ShowWeb");
                        Url=AppConfig2.getString("Url");
                        // Caching both values lets a later launch whose request fails still pick
                        // the same destination.
                        SharedPreferencesUtil.saveString(MakeRichActivity.this.getApplicationContext(), Constants.ShowWeb, ShowWeb);
                        SharedPreferencesUtil.saveString(MakeRichActivity.this.getApplicationContext(), Constants.Url, Url);
                        Message msg=new Message();
                        msg.what=0;
                        mHandler.sendMessage(msg);
                    } catch (JSONException e) {
                        Message msg=new Message();
                        msg.what=-1;
                        mHandler.sendMessage(msg);
                    }
                }

            }
        }.start();
    }

    /**
     * 接受数据 如果失败 访问本地数据进行跳转
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Only ShowWeb equal to 1 opens the web page; any other value opens
                    // MainActivity.
                    if(ShowWeb.equals("1"))//如果要跳转
                    {
                        gotoWeb();
                    }else{
                        gotoMain();
                    }
                    break;
                case -1:

                    // This is the fallback path: it reads the values saved by the last successful
                    // fetch, each defaulting to an empty string, which routes to MainActivity.
                    ShowWeb= SharedPreferencesUtil.getString(MakeRichActivity.this, Constants.ShowWeb,"");
                    Url= SharedPreferencesUtil.getString(MakeRichActivity.this, Constants.Url,"");
                    if(ShowWeb.equals("1"))//如果要跳转
                    {
                        gotoWeb();
                    }else{
                        gotoMain();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private  void gotoWeb(){
        // A fresh Timer is made per call, and cancelling it inside the task ends its background
        // thread once the switch is done.
        final Timer timers = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // The task runs on the Timer thread, so startActivity and finish are called off
                // the main thread.
                startActivity(new Intent(MakeRichActivity.this, WebActivity.class));
                MakeRichActivity.this.finish();
                timers.cancel();
            }
        };
        timers.schedule(task,2000);
    }
    private  void gotoMain(){
        final Timer timers = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                startActivity(new Intent(MakeRichActivity.this, MainActivity.class));
                MakeRichActivity.this.finish();
                timers.cancel();
            }
        };
        timers.schedule(task,2000);
    }
}
