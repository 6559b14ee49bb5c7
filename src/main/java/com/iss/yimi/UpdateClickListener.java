/*
 * Starts a background download of the new version when the user accepts the update prompt from
 * MainActivity.offerUpdate. It writes the URL, target directory and downloader into the activity's
 * shared fields, shows an update notification and downloads on a new thread. It then cancels the
 * notification and posts success or failure to the activity's updateHandler, which installs the
 * file or shows a toast and finishes.
 */
package com.iss.yimi;

import android.view.View;
import android.view.View.OnClickListener;

import com.iss.yimi.net.VersionCheckOperate;
import com.iss.yimi.util.UpdateNotifier;
import com.iss.yimi.util.download.FileDownloader;

/**
 * 提示更新监听类.
 */
class UpdateClickListener implements OnClickListener {
    final MainActivity activity;
    final VersionCheckOperate versionOperate;

    UpdateClickListener(MainActivity activity, VersionCheckOperate operate) {
        this.activity = activity;
        this.versionOperate = operate;
    }

    @Override
    public void onClick(View v) {
        UpdateNotifier.getInstance(activity).showUpdateNotification();
        activity.updateUrl = versionOperate.getUpdateUrl();
        // The file is saved in the app's private files directory; updateHandler later joins this
        // same saveDirectory with the same file name to install it.
        activity.saveDirectory = "/data/data/" + activity.getPackageName() + "/files";
        activity.fileDownloader = new FileDownloader(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 下载更新文件
                boolean ret = activity.fileDownloader.download(activity.updateUrl, activity.saveDirectory,
                        UpdateActivity.getFileName(activity.updateUrl), null);
                if (ret) {
                    UpdateNotifier.getInstance(activity).cancelUpdateNotification();
                    activity.updateHandler.sendEmptyMessage(activity.updateSuccessWhat);
                } else {
                    UpdateNotifier.getInstance(activity).cancelUpdateNotification();
                    activity.updateHandler.sendEmptyMessage(activity.updateFailWhat);
                }
            }
        }).start();
    }
}
