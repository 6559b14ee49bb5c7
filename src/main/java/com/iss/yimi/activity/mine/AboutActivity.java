package com.iss.yimi.activity.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.UpdateActivity;
import com.iss.yimi.WebViewActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.account.request.AccountInfoRequest;
import com.iss.yimi.activity.service.request.ContactIndexCache;
import com.iss.yimi.activity.service.utils.DraftStore;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.net.VersionCheckOperate;
import com.iss.yimi.util.BitmapCache;
import com.iss.yimi.util.DeviceInfo;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.FileUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UpdateNotifier;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.util.download.FileDownloader;
import com.umeng.update.UmengUpdateAgent;
import com.pelvano.android.core.b.PrefsStore;

import java.io.File;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private final int CLEAR_CACHE_MSG = 10000;
    private final int CACHE_SIZE_MSG = 10001;
    private final int UPDATE_CHECK_MSG = 100010;

    private int pendingCount = 1;

    private TextView hasNewVersionText = null;

    private ProgressDialog progressDialog;

    private boolean isClearingCache = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_about_activity);
        initViews();
        refreshVersionTip();
    }

    private void initViews() {

        // 设置页面标题
        setTitle(getString(R.string.setting));
        setBtnLeft(R.drawable.btn_back, this);


        // 设置软件版本号
        TextView currentVersionTxt = (TextView) findViewById(R.id.mine_about_current_version);
        currentVersionTxt.setText("V" + DeviceInfo.getAppVersionName(this));


        hasNewVersionText = (TextView) findViewById(R.id.mine_about_has_new_version);

        // 设置监听器
        findViewById(R.id.mine_about_version).setOnClickListener(this);

        findViewById(R.id.mine_about_agreement).setOnClickListener(this);
        findViewById(R.id.mine_about_yimi).setOnClickListener(this);

        findViewById(R.id.mine_feed_back).setOnClickListener(this);

        findViewById(R.id.mine_clear_cache).setOnClickListener(this);

        findViewById(R.id.mine_joins).setOnClickListener(this);

        findViewById(R.id.logout).setOnClickListener(this);

        loadCacheSize();
    }

    private void loadCacheSize() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cacheDirPath = FileUtils.getInstance().getExternalDirPath("/YIMI");
                if (null != cacheDirPath) {
                    File cacheDir = new File(cacheDirPath);

                    long size = FileUtils.getInstance().getSize(cacheDir);

                    getHandler().sendMessage(
                            getHandler()
                                    .obtainMessage(CACHE_SIZE_MSG, size));
                }
            }
        }).start();
    }

    @Override
    protected void handlerMessage(Message msg) {
        switch (msg.what) {

            case CLEAR_CACHE_MSG:
                loadCacheSize();
                break;

            case CACHE_SIZE_MSG:
                TextView cacheSizeTxt = (TextView) findViewById(R.id.mine_cache_size);
                String cacheSize = FileUtils.getInstance().formatSize((Long) msg.obj);

                cacheSizeTxt.setText(cacheSize);
                break;


            case UPDATE_CHECK_MSG:
                final VersionCheckOperate result = (VersionCheckOperate) msg.obj;
                if (!StringUtils.isEmptyString(result.getUpdateUrl())) {
                    if (result.getForceUpgrade().equals("1")) { // 强制更新
                        Bundle eBundle = new Bundle();
                        eBundle.putString("prompt", result.getComments());
                        eBundle.putString("url", result.getUpdateUrl());
                        startOtherActivity(UpdateActivity.class, eBundle);
                    } else { // 不用强制更新
                        int index = result.getComments().indexOf("\n");
                        String title = index < 0 ? "" : result.getComments().substring(0, index);
                        String body = index < 0 ? result.getComments() : result.getComments().substring(index + 1).trim();
                        DialogUtils.showUpdatePrompt(AboutActivity.this,
                                title, body,
                                AboutActivity.this.getString(R.string.cancel),
                                AboutActivity.this.getString(R.string.update),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // 通知栏显示下载进度
                                        UpdateNotifier.getInstance(AboutActivity.this).showUpdateNotification();

                                        downloadUrl = result.getUpdateUrl();
                                        downloadDir = "/data/data/" + getPackageName() + "/files";
                                        // 开启更新文件下载线程
                                        downloader = new FileDownloader(
                                                AboutActivity.this);
                                        new Thread(new Runnable() {
                                            public void run() {
                                                if (downloader.download(
                                                        downloadUrl,
                                                        downloadDir,
                                                        UpdateActivity.getFileName(downloadUrl), null)) {
                                                    // 下载完成取消通知栏进度显示
                                                    UpdateNotifier.getInstance(AboutActivity.this).cancelUpdateNotification();
                                                    // 下载成功，通知安装
                                                    downloadHandler.sendEmptyMessage(DOWNLOAD_SUCCESS_MSG);
                                                } else {// 下载失败取消通知栏进度显示，提示用户下载失败
                                                    // 下载完成取消通知栏进度显示
                                                    UpdateNotifier.getInstance(AboutActivity.this).cancelUpdateNotification();

                                                    downloadHandler.sendEmptyMessage(DOWNLOAD_FAIL_MSG);
                                                }
                                            }
                                        }).start();
                                    }
                                });
                    }
                } else {
                    PrefsStore.getInstance(getApplicationContext()).putLong("last_check", System.currentTimeMillis());

                    UmengUpdateAgent.setUpdateOnlyWifi(false);
                    UmengUpdateAgent.update(this);

                }

                break;
        }
    }

    private FileDownloader downloader = null;
    private String downloadUrl = null;
    private String downloadDir = null;
    private int DOWNLOAD_SUCCESS_MSG = 1;
    private int DOWNLOAD_FAIL_MSG = 0;

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DOWNLOAD_FAIL_MSG) { // 下载失败
                DialogUtils.showToast(AboutActivity.this, "对不起，下载失败了！");
                finish();
            } else if (msg.what == DOWNLOAD_SUCCESS_MSG) {// 下载成功，启动安装
                installApk(downloadDir + "/" + UpdateActivity.getFileName(downloadUrl));
            } else if (msg.what == UPDATE_CHECK_MSG) {
                handlerMessage(msg);
            }
        }
    };


    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == DOWNLOAD_FAIL_MSG) { // 下载失败

                DialogUtils.showToast(AboutActivity.this, "对不起，下载失败了！");
            } else if (msg.what == DOWNLOAD_SUCCESS_MSG) {// 下载成功，启动安装

                installApk(downloadDir + "/" + UpdateActivity.getFileName(downloadUrl));
            }
        }

    };

    /**
     * 检查软件版本
     * <p/>
     * 1. 检查版本号<br/>
     * 2. 如果需要强制升级，就跳转到软件升级页面。
     * 如果不需要强制升级，就在后台下载升级文件，并且在下载完后安装这个更新文件。
     */
    private void checkVersion() {
        if (!PrefsStore.getInstance(getApplicationContext()).getBoolean("last_version", false)) {
            Toast.makeText(AboutActivity.this, getString(R.string.mine_about_version_alder_new), Toast.LENGTH_SHORT).show();
            return;
        }

        final VersionCheckOperate result = new VersionCheckOperate();
        Bundle bundle = new Bundle();
        bundle.putString("platform", "0");
        bundle.putString("version", DeviceInfo.getAppVersionName(getApplicationContext()));
        result.checkVersion(this, bundle, new BaseOperate.OperateCallback() {
            @Override
            public void onFinished() {
                messageHandler.sendMessage(messageHandler.obtainMessage(
                        UPDATE_CHECK_MSG, result));
            }
        });
    }


    /**
     * 调用安装升级文件操作
     */
    private void installApk(String fileName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
        getApplication().startActivity(intent);
        Process.killProcess(Process.myPid());
    }

    private void refreshVersionTip() {


        if (PrefsStore.getInstance(getApplicationContext()).getBoolean("last_version", false)) {
            hasNewVersionText.setText(getString(R.string.mine_about_version_has_new));
        } else {
            hasNewVersionText.setText(getString(R.string.mine_about_version_alder_new));
        }
    }


    private void logout2() {
        new AccountInfoRequest().request(AboutActivity.this, new Bundle(), new BaseOperate.OperateCallback() {
            @Override
            public void onFinished() {

            }
        });
        UserManager.getInstance().logout(AboutActivity.this);


        startOtherActivity(LoginActivity.class, null, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.include_title_btn_left:
                finish();
                break;

            // 关于
            case R.id.mine_about_yimi:
                Bundle mBundle = new Bundle();
                mBundle.putString("title", getString(R.string.mine_about_yimi));
                mBundle.putString("url", ApiUrls.getAboutUrl());
                startOtherActivity(WebViewActivity.class, mBundle);
                break;

            // 用户协议
            case R.id.mine_about_agreement:
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.user_agreement));
                bundle.putString("url", ApiUrls.getLicenseUrl());
                startOtherActivity(WebViewActivity.class, bundle);
                break;

            // 版本更新
            case R.id.mine_about_version:
                checkVersion();
                break;

            // 当前版本
            case R.id.mine_about_has_new_version:
                checkVersion();
                break;

            // 意见反馈
            case R.id.mine_feed_back:
                startOtherActivity(FeedbackActivity.class);
                break;

            // 清除缓存
            case R.id.mine_clear_cache:
                if (isClearingCache) {
                    return;
                }
                DialogUtils.showIconPromptTwoButtons(AboutActivity.this, 0,
                        getString(R.string.prompt),
                        getString(R.string.mine_clear_cahce_confirm),
                        getString(R.string.confirm),
                        getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                isClearingCache = true;
                                progressDialog = DialogUtils.showProgressDialog(AboutActivity.this, false, null, "正在删除缓存...", null);
                                // 清除缓存
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 清除缓存目录
                                        String picCacheDirPath = FileUtils.getInstance().getExternalDirPath("/YIMI");
                                        if (null != picCacheDirPath) {
                                            File cacheDir = new File(picCacheDirPath);

                                            FileUtils.getInstance().removedir(cacheDir);
                                        }


                                        DraftStore.clear(AboutActivity.this);
                                        getSharedPreferences("patch_file", 0).edit().putLong("save_time_ms", 0).commit();

                                        try {

                                            Runtime.getRuntime();
                                        } catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        BitmapCache.getInstance().clearAll();
                                        ContactIndexCache.getInstance().getData(AboutActivity.this);

                                        if (null != progressDialog && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }

                                        isClearingCache = false;
                                        getHandler().sendEmptyMessage(CLEAR_CACHE_MSG);
                                    }
                                }).start();
                            }
                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                            }
                        });

                break;

            case R.id.mine_joins:
                Bundle eBundle = new Bundle();
                eBundle.putString("title", getString(R.string.mine_joins));
                eBundle.putString("url", ApiUrls.getCorporateEntranceUrl());
                startOtherActivity(WebViewActivity.class, eBundle);
                break;

            // 退出账号
            case R.id.logout:
                DialogUtils.showIconPromptTwoButtons(AboutActivity.this, 0,
                        getString(R.string.prompt),
                        getString(R.string.mine_info_exit_account_sure),
                        getString(R.string.confirm),
                        getString(R.string.cancel), new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                logout2();
                            }
                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                            }
                        });
                break;
        }
    }
}
