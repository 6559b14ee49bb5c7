/*
 * Posts, refreshes and removes one download-in-progress notification for an app update through the
 * system NotificationManager. A lazily created shared instance keeps the first Context it is given
 * and the manager. showUpdateNotification posts under a fixed id, and cancelUpdateNotification
 * removes whatever is posted under that same id, so only one such notification exists at a time.
 * The notification is built three different ways depending on the platform API level.
 */
package com.iss.yimi.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import com.iss.mikejz.R;

public class UpdateNotifier {
    
    /**
     * Created on the first getInstance call; later calls return it unchanged and ignore their
     * Context argument.
     */
    public static UpdateNotifier instance;
    
    private NotificationManager notificationManager;
    
    /**
     * The same id is used for notify and cancel, so posting again replaces the existing
     * notification instead of adding another.
     */
    private final int notificationId = 1;
    
    private RemoteViews remoteViews;
    
    private Context context;
    
    private UpdateNotifier(Context context) {
        this.context = context;
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context
                    .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        }
    }
    
    public static UpdateNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateNotifier(context);
        }
        return instance;
    }
    
    /**
     * 显示更新通知
     */
    public void showUpdateNotification() {
        // API 11 and lower use the legacy constructor, and FLAG_NO_CLEAR stops the user from
        // clearing it while the download runs.
        if (Build.VERSION.SDK_INT <= 11) {
            LogUtils.e("NotificationDownloadApk", "43");
            Notification notification = new Notification(R.drawable.stat_sys_download, "版本更新中请稍后......",
                    System.currentTimeMillis());
            notification.flags = Notification.FLAG_NO_CLEAR;
            notification.setLatestEventInfo(context, "版本更新", "正在下载，请稍后......", null);
            notificationManager.notify(notificationId, notification);
        }
        else if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT <= 16) {
            LogUtils.e("NotificationDownloadApk", "51");
            
            Notification
                    notify = new Notification.Builder(context)
                            .setAutoCancel(true)
                            .setContentTitle("版本更新")
                            .setContentText("正在下载，请稍后......")
                            .setContentIntent(null)
                            .setSmallIcon(R.drawable.stat_sys_download)
                            .setWhen(System.currentTimeMillis())
                            .setOngoing(true).getNotification();
            
            notificationManager.notify(notificationId, notify);
        }
        else {
            // Above level 16 the builder finishes with build, and ongoing is not set, unlike the
            // branch above.
            LogUtils.e("NotificationDownloadApk", "65");
            
            Notification
                    notify = new Notification.Builder(context)
                            .setAutoCancel(true)
                            .setContentTitle("版本更新")
                            .setContentText("正在下载，请稍后......")
                            .setContentIntent(null)
                            .setSmallIcon(R.drawable.stat_sys_download)
                            .setWhen(System.currentTimeMillis())
                            .build();
            
            notificationManager.notify(notificationId, notify);
        }
    }
    
    /**
     * 更新进度显示
     * 
     * @param progress 下载进度
     */
    public void updateProgress(int progress) {
        // 更新进度显示
        if (remoteViews != null) {
            // The maximum is 100, so progress is read as a percentage: 42 sets the bar to 42 of
            // 100 and the text to "42%".
            remoteViews.setProgressBar(R.id.round_corner_progress_bar, 100, progress, false);
            remoteViews.setTextViewText(R.id.update_progress_txt, progress + "%");
        }
    }
    
    /**
     * 取消下载通知
     */
    public void cancelUpdateNotification() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context
                    .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        }
        notificationManager.cancel(notificationId);
    }
}
