/*
 * Runs as a started, unbound Android service that keeps the IM connection from
 * XmppConnectionManager alive with its message listeners attached. On each start, if no
 * reconnection is needed, it registers the chat, packet and ping-failure listeners and schedules a
 * repeating alarm two minutes out. Otherwise it schedules the alarm to fire at once. Each alarm
 * broadcast, caught by the receiver registered in onCreate, runs connectIm, which gets a
 * connection and logs in again with the cached user. A ping failure closes the connection and
 * takes the same path, and onDestroy undoes the receiver, listener and alarm.
 */
package com.iss.yimi.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.iss.yimi.activity.msg.contact.ChatSessionManager;
import com.iss.yimi.activity.msg.contact.XmppConnectionManager;
import com.iss.yimi.model.User;
import com.iss.yimi.util.DeviceInfo;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.util.UserManager;

import java.util.Set;

import org.a.a.aj;
import org.a.a.d.e;
import org.a.b.j.a_2;
import org.a.b.j.b_2;

/**
 * 监听消息
 */
public class XmppMessageService extends Service {
    /**
     * Ties the PendingIntent built in startAlarmAfter to alarmReceiver, so both sides must use
     * this same value.
     */
    private final String alarmAction = "com.iss.yimi.XmppMessageService.Alerm";
    private final String tag = XmppMessageService.class.getSimpleName();
    /**
     * 1000 * 120 = 120000 ms, so the alarm repeats every two minutes.
     */
    private final long alarmInterval = 1000 * 120;
    /**
     * Set once an alarm is requested and reset only in onDestroy, so repeated onStartCommand calls
     * do not stack alarms.
     */
    private boolean alarmScheduled = false;
    /**
     * Built on the first schedule and kept so onDestroy can cancel the same alarm.
     */
    PendingIntent alarmIntent = null;
    AlarmManager alarmManager = null;

    /**
     * 心跳失败时的监听器
     */
    private a_2 pingFailedListener = new a_2() {

        // The old connection is closed before connectIm runs. connectIm acts only when
        // XmppConnectionManager reports that a reconnection is needed.
        @Override
        public void a() {
            //断开原有连接
            XmppConnectionManager.getInstance().closeConnection();
            //重新连接Im服务器
            connectIm();
        }
    };

    /**
     * Every broadcast with alarmAction calls connectIm, and other actions are ignored.
     */
    private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (alarmAction.equals(intent.getAction())) {
                connectIm();
            }

        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and runs only as a started service.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter filter = new IntentFilter();
        filter.addAction(alarmAction);
        // Registered here, before any onStartCommand, so the receiver is in place before the first
        // alarm can fire.
        registerReceiver(alarmReceiver, filter);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //获得连接
        aj connection = XmppConnectionManager.getInstance().getConnection(getApplicationContext());

        // When no reconnection is needed, the listeners go on the connection just obtained and the
        // normal two-minute alarm starts. Otherwise offset 0 makes the first broadcast run
        // connectIm right away.
        if (!XmppConnectionManager.getInstance().isNeedReconnection()) {
            LogUtils.error(tag, "onStartCommand > 接收消息监听");
            ChatSessionManager.getInstance().registerChatListener(getApplicationContext(), connection);
            ChatSessionManager.getInstance().setPacketListener(connection);
            b_2.a(connection).registerPingFailedListener(pingFailedListener);
            startAlarm();
        } else {
            startAlarmAfter(0);
        }

        //如果因内存不足等原因被系统kill后，重新启动该service
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // release
        alarmScheduled = false;
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(alarmReceiver);

        // 取消注册监听器
        aj connection = XmppConnectionManager.getInstance().getConnection(getApplicationContext());
        // A null connection skips unregistering the ping listener.
        if (connection != null) {
            try {
                b_2.a(connection).unregisterPingFailedListener(pingFailedListener);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // Cancels with the same PendingIntent used to set the alarm. Without this, the repeating
        // alarm would keep firing after the service is gone.
        if (alarmManager != null && alarmIntent != null) {
            alarmManager.cancel(alarmIntent);
        }
    }

    private void startAlarm() {
        // Normal schedule, with the first broadcast after one full interval.
        startAlarmAfter(alarmInterval);
    }

    /**
     * Only the first call after creation schedules anything, because alarmScheduled blocks later
     * calls. The first broadcast comes offset ms from now and then one every alarmInterval; for
     * example, offset 0 fires at once, then every 120000 ms.
     */
    private void startAlarmAfter(long offset) {
        if (!alarmScheduled) {
            alarmScheduled = true;
            if (alarmManager == null) {
                Intent intent = new Intent();
                intent.setAction(alarmAction);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent instead
                // of making a second one.
                alarmIntent = PendingIntent
                        .getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP counts wall-clock time and wakes the device, so the check also runs
                // while the device sleeps.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                        + offset, alarmInterval, alarmIntent);
            }
        }
    }

    /**
     * Does nothing while the connection is usable. Otherwise it asks for a connection
     * asynchronously: reloginIm runs from onInitSuccess, and also from here if getConnectionAsync
     * returns a connection at once.
     */
    private void connectIm() {
        if (XmppConnectionManager.getInstance().isNeedReconnection()) {
            // 登陆im
            final aj connection = XmppConnectionManager.getInstance().getConnectionAsync(
                    getApplicationContext(), new XmppConnectionManager.InitCallback() {

                        @Override
                        public void onInitSuccess(aj connection) {
                            reloginIm(connection);
                        }

                    });
            if (connection != null) {
                reloginIm(connection);
            }
        }
    }

    /**
     * 重连IM
     */
    private void reloginIm(final aj connection) {
        // A network type of 0 skips the whole attempt, and the next alarm tries again.
        if (DeviceInfo.getNetworkType(getApplicationContext()) != 0) {
            //读取缓存中的用户身份(userName)
            if (!UserManager.getInstance().hasCachedUser(getApplicationContext())) {
                // With no cached user there are no credentials for a login, so the session is
                // logged out instead.
                LogUtils.error("removeUser", "XmppMessageService reLoginIm 166");
                UserManager.getInstance().logout(getApplicationContext());
            } else {
                User user = UserManager.getInstance().loadUser(getApplicationContext());
                // Checked again because this method also runs from the asynchronous init callback.
                // When no reconnection is needed, only the presence is sent.
                if (XmppConnectionManager.getInstance().isNeedReconnection()) {
                    if (user != null) {
                        XmppConnectionManager.getInstance().reLoginIm(getApplicationContext(),
                                user.getAccount(), user.getPassword(),
                                new XmppConnectionManager.LoginCallback() {
                                    @Override
                                    public void callback(boolean isSuccner) {

                                        //注册消息监听
                                        LogUtils.error(tag,"reLoginIm > 接收消息监听");
                                        // Listeners are registered on the connection passed to
                                        // reloginIm whatever isSuccner reports.
                                        ChatSessionManager.getInstance().registerChatListener(getApplicationContext(), connection);
                                        ChatSessionManager.getInstance().setPacketListener(connection);
                                        b_2.a(connection)
                                                .registerPingFailedListener(pingFailedListener);
                                    }
                                }
                        );
                    }

                } else {
                    //发送状态
                    XmppConnectionManager.getInstance().setPresence(getApplicationContext(),true);
                }
            }


        }
    }

    private void setJPushAlias(Context context, String name) {

        LogUtils.error("XmppMessageService", "name = " + name + "  " + JPushInterface.isPushStopped(context));
        if (JPushInterface.isPushStopped(context)) {
            while (name.length() < 6) {
                name = name + "_" + name;
            }
            //排除调试模式
            JPushInterface.setDebugMode(false);
            JPushInterface.init(context);
            JPushInterface.setLatestNotificationNumber(context, 3);
            final String alias = name;
            JPushInterface.setAliasAndTags(context, name, null, new TagAliasCallback() {

                @Override
                public void gotResult(int code, String resultAlias, Set<String> tags) {
                    switch (code) {
                        case 0:
                            LogUtils.info("TAG", "Set tag and alias success, alias = " + alias + "; tags = null");
                            break;

                        default:
                            LogUtils.error("TAG", "Failed with errorCode = " + code + " alias = " + alias + "; tags = null");
                            break;

                    }
                }
            });
            JPushInterface.resumePush(context);
        }

    }


    private void sendHeartbeat() {
        if (DeviceInfo.getNetworkType(getApplicationContext()) > 0) {
            if (!XmppConnectionManager.getInstance().isNeedReconnection()) {
                aj connection = XmppConnectionManager.getInstance().getConnection(
                        getApplicationContext());
                e message = new e();
                message.setTo(connection.m());
                message.setBody(" ");
                message.setType(e.c.chat);
                connection.sendPacket(message);
            }
        }
    }
}
