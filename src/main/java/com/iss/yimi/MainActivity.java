/*
 * Hosts the app's four bottom tabs (work, plaza, messages, mine), each a lazily created fragment
 * that is shown or hidden in one transaction, and tracks the selected tab by its view id in
 * currentTab. On creation it shows badge counts, listens for badge and tab broadcasts, checks for
 * a new version, replays a stored login prompt, and pages through area and config data until the
 * server reports the end. Network callbacks post their operate objects to mainHandler, which
 * dispatches by message code on the main thread. Tabs that need login open LoginActivity for a
 * result, and onActivityResult completes the switch once login succeeds.
 */
package com.iss.yimi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.mine.ScoreExchangeActivity;
import com.iss.yimi.activity.service.LotteryDetailActivity;
import com.iss.yimi.activity.service.request.ContactIndexCache;
import com.iss.yimi.db.model.SessionHistory;
import com.iss.yimi.db.model.Verify;
import com.iss.yimi.fragment.BaseFragment;
import com.iss.yimi.fragment.MineFragmentV4;
import com.iss.yimi.fragment.MsgFragment;
import com.iss.yimi.fragment.PlazaFragmentV4;
import com.iss.yimi.fragment.WorkFragmentV4;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.config.AppConstants;
import com.iss.yimi.net.VersionCheckOperate;
import com.iss.yimi.net.WorkAreaOperate;
import com.iss.yimi.net.WorkConfigOperate;
import com.iss.yimi.service.LocationHelper;
import com.iss.yimi.social.ShareManager;
import com.iss.yimi.util.CityCache;
import com.iss.yimi.util.DeviceInfo;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.util.download.FileDownloader;
import com.iss.yimi.util.photoalbum.BadgeUtil;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.android.core.b.PrefsStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends FragmentActivity implements OnClickListener {

    /**
     * Values of the pending type stored under preference key "a". NO_TYPE is the default when
     * nothing is stored and means no prompt is waiting, so checkPendingDialog does nothing.
     */
    public static final int NO_TYPE = -1;
    public static final int TYPE_LOGIN = 0;
    public static final int TYPE_LOTTERY = 1;
    public final String tag = MainActivity.class.getSimpleName();

    /**
     * Handler codes for the version-check result and the city-list refresh; mainHandler routes
     * both to handlerMessage.
     */
    private final int MSG_HANDLE_MESSAGE = 1000;
    private final int MSG_CITY_LIST_UPDATED = 10000;
    /**
     * Request codes for LoginActivity; onActivityResult picks the follow-up step by them, and only
     * on RESULT_OK.
     */
    private final int REQUEST_LOGIN_MESSAGE_TAB = 9000;
    private final int REQUEST_LOGIN_MINE = 9001;
    private final int REQUEST_KEFU_LOGIN = 9002;
    private final int REQUEST_LOTTERY_LOGIN = 9003;
    /**
     * These reuse the numbers of REQUEST_KEFU_LOGIN and REQUEST_LOTTERY_LOGIN, but the two sets
     * never meet: message codes are read only in mainHandler and request codes only in
     * onActivityResult.
     */
    private final int MSG_AREA_INFO = 9002;
    private final int MSG_CONFIG_INFO = 9003;

    private FragmentManager fragmentManager = null;
    private TextView workTabView;
    private TextView lifeTabView;
    private TextView messageTabView;
    private TextView mineTabView;
    private TextView messageNumView;
    private TextView mineNumView;
    private TextView serviceNumView;
    private ImageView qiyeNewView;
    /**
     * Id of the selected tab view, or -1 before any tab is shown. switchTab compares against it to
     * skip reselecting the same tab; only switchTab and state restore set it.
     */
    private int currentTab = -1;

    /**
     * Last page requested for area and config data. Each load method increments its counter first,
     * so the first request asks for page 1.
     */
    private int areaPage = 0;
    private int configPage = 0;

    /**
     * Null until their tab is first shown; switchTab then creates each one once and reuses it,
     * hiding it rather than removing it.
     */
    private BaseFragment workFragment;
    private BaseFragment plazaFragment;
    private BaseFragment messageFragment;
    private BaseFragment mineFragment;

    /**
     * Package-visible so UpdateClickListener can fill in the download URL, directory and
     * downloader before posting to updateHandler.
     */
    String updateUrl = null;
    FileDownloader fileDownloader = null;
    String saveDirectory = null;
    /**
     * Message codes that the download thread posts: 1 on success, 0 on failure.
     */
    int updateSuccessWhat = 1;
    int updateFailWhat = 0;
    /**
     * Handles the download result. Failure shows a toast and finishes the activity; success
     * installs saveDirectory/fileName, where the name comes from updateUrl through the same
     * getFileName call the downloader used.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == updateFailWhat) {
                DialogUtils.showToast(MainActivity.this, "对不起，下载失败了！");
                finish();
            } else if (msg.what == updateSuccessWhat) {
                installApk(saveDirectory + "/" + UpdateActivity.getFileName(updateUrl));
            }
        }
    };

    /**
     * Receives the background callbacks of this activity and dispatches them by code, so the
     * follow-up UI work runs on the main thread that created the handler.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes 0 and 1 mirror updateHandler, so a download result posted here is handled the
            // same way.
            if (msg.what == updateFailWhat) {
                DialogUtils.showToast(MainActivity.this, "对不起，下载失败了！");
                finish();
            } else if (msg.what == updateSuccessWhat) {
                installApk(saveDirectory + "/" + UpdateActivity.getFileName(updateUrl));
            } else if (msg.what == MSG_AREA_INFO) {
                WorkAreaOperate operate = (WorkAreaOperate) msg.obj;
                // Paging continues only while the operate passes its login check and its end flag
                // is 0; any other flag ends the chain.
                if (operate.verifyLoginAndNotify(getApplicationContext(), false)) {
                    if (operate.getEndFlag() == 0) {
                        LogUtils.e("MainActivity", "WorkGetKefuOperate getIs_end:"+operate.getEndFlag());
                        loadAreaInfo();
                    }
                }
            } else if (msg.what == MSG_CONFIG_INFO) {
                WorkConfigOperate operate = (WorkConfigOperate) msg.obj;
                if (operate.verifyLoginAndNotify(getApplicationContext(), false)) {
                    if (operate.getEndFlag() == 0) {
                        LogUtils.e("MainActivity", "WorkGetKefuOperate getIs_end:"+operate.getEndFlag());
                        loadConfigInfo();
                    }
                }
            } else if (msg.what == MSG_HANDLE_MESSAGE || msg.what == MSG_CITY_LIST_UPDATED) {
                // The version-check result and the city-list refresh share handlerMessage.
                handlerMessage(msg);
            }
        }
    };

    /**
     * Order matters: initViews must find the badge views before the counts are drawn into them,
     * and the receiver is registered here so that onDestroy can unregister it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        ((BaseApplication) getApplication()).pushActivity(this);
        initViews(getIntent());

        // 显示消息数
        BadgeUtil.showBadge(BadgeUtil.getBadgeCount(this, SessionHistory.class), messageNumView);
        // Initial counts come from the SessionHistory and Verify tables plus the general count;
        // notificationReceiver later refreshes the same three views.
        BadgeUtil.showBadge(BadgeUtil.getBadgeCount(this, Verify.class), mineNumView);
        BadgeUtil.showBadge(BadgeUtil.getBadgeCount(this), serviceNumView);

        // 自定义监听器
        IntentFilter filter = new IntentFilter();
        // Message, Mine and Service refresh their badges, Fanxian refreshes the mine fragment, and
        // TabNotification switches tabs; see notificationReceiver.
        filter.addAction("com.iss.yimi.MainActivity.NumNotification.Message");
        filter.addAction("com.iss.yimi.MainActivity.NumNotification.Mine");
        filter.addAction("com.iss.yimi.MainActivity.NumNotification.Service");
        filter.addAction("com.iss.yimi.MainActivity.NumNotification.Fanxian");
        filter.addAction("com.iss.yimi.MainActivity.TabNotification");
        registerReceiver(notificationReceiver, filter);
        UserManager.getInstance().audoLogin(getApplicationContext());

        initData();
        checkPendingDialog();
        initServices();
        ContactIndexCache.getInstance().getData(this);
        // Both chains start at page 1 and keep requesting further pages through mainHandler until
        // the server's end flag is set.
        loadAreaInfo();
        loadConfigInfo();

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        TCAgent.onResume(this);
        // Re-attaches the listeners of the shown fragment, or builds that fragment if a restored
        // currentTab has none yet.
        updateFragmentState(true);
        // The "new" marker on the mine tab stays visible until the tab has been tapped once,
        // because onClick sets v6_mine_is_used on that tap.
        if (!PrefsStore.getInstance(this).getBoolean("v6_mine_is_used", false)) {
            qiyeNewView.setVisibility(View.VISIBLE);
        } else {
            qiyeNewView.setVisibility(View.GONE);
        }
    }

    /**
     * 请求下一页地区信息.
     */
    public void loadAreaInfo() {
        // Incremented before the request, so successive calls ask for pages 1, 2, 3 and so on;
        // this class never resets it.
        areaPage++;
        final WorkAreaOperate operate = new WorkAreaOperate();
        Bundle bundle = new Bundle();
        // The server receives the stored area_info_mark, or the built-in default when none is
        // stored.
        bundle.putString("mark", PrefsStore.getInstance(MainActivity.this)
                .getString("area_info_mark", "d4262ede5f320ac99a82dfc36f877a97"));
        bundle.putString("page", String.valueOf(areaPage));
        operate.fetchAreaInfo(getApplicationContext(), bundle, new BaseOperate.OperateCallback() {
            @Override
            public void onFinished() {
                if (operate!=null) {
                    // Posting moves result handling to mainHandler, which may call loadAreaInfo
                    // again for the next page.
                    mainHandler.sendMessage(mainHandler.obtainMessage(MSG_AREA_INFO, operate));
                }
            }
        });
    }

    /**
     * 请求下一页配置信息.
     */
    public void loadConfigInfo() {
        // Same paging scheme as loadAreaInfo, with its own counter and the stored
        // config_info_mark.
        configPage++;
        final WorkConfigOperate operate = new WorkConfigOperate();
        Bundle bundle = new Bundle();
        bundle.putString("mark", PrefsStore.getInstance(MainActivity.this)
                .getString("config_info_mark", "7043aeb87c1586738bc2d0533b7c9001"));
        bundle.putString("page", String.valueOf(configPage));
        operate.fetchConfigInfo(getApplicationContext(), bundle, new BaseOperate.OperateCallback() {
            @Override
            public void onFinished() {
                if (operate!=null) {
                    mainHandler.sendMessage(mainHandler.obtainMessage(MSG_CONFIG_INFO, operate));
                }
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        TCAgent.onPause(this);
        // Releases the shown fragment's listeners; onResume restores them.
        updateFragmentState(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((BaseApplication) getApplication()).popActivity(this);
        // Matches registerReceiver in onCreate; location was started in initServices.
        unregisterReceiver(notificationReceiver);
        LocationHelper.getInstance().stopLocation();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before super so the tab id becomes part of the saved state;
        // onRestoreInstanceState reads it back and onResume then shows that tab.
        outState.putInt("current", currentTab);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so initViews has already shown a tab. The restored id makes
        // onResume go through updateFragmentState for the saved tab and rebuild its fragment if
        // the field is still null.
        try {
            currentTab = savedInstanceState.getInt("current");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Type and prompt read from preferences by checkPendingDialog; onActivityResult puts the
     * prompt into its dialog text and then clears both.
     */
    private String pendingPrompt;
    private int pendingType;

    /**
     * Replays a prompt stored under keys "a" (type) and "b" (text). Both must be present, and both
     * are removed before LoginActivity opens, so the prompt is shown only once.
     */
    private void checkPendingDialog() {
        PrefsStore ps = PrefsStore.getInstance(this);
        pendingType = ps.getInt("a", NO_TYPE);
        pendingPrompt = ps.getString("b", null);
        if (pendingType != NO_TYPE && !StringUtils.isEmptyString(pendingPrompt)) {
            ps.remove("a");
            ps.remove("b");
            final Bundle bundle = new Bundle();
            bundle.putString("prompt", pendingPrompt);
            bundle.putInt("type", pendingType);
            // Both types open LoginActivity with the prompt and type as extras; the request code
            // tells onActivityResult which follow-up dialog to show. Any other type is dropped
            // after the keys are removed.
            if (pendingType == TYPE_LOGIN) {
                openActivityForResult(LoginActivity.class, bundle, REQUEST_KEFU_LOGIN); // 登录
            } else if (pendingType == TYPE_LOTTERY) {
                openActivityForResult(LoginActivity.class, bundle, REQUEST_LOTTERY_LOGIN); // 抽奖
            }
        }
    }

    private void initData() {
        // 请求版本
        requestPlatformVersion();
    }

    /**
     * Sends the app's version name to the version check; the callback posts the operate to
     * mainHandler, which passes it on to offerUpdate.
     */
    private void requestPlatformVersion() {
        final VersionCheckOperate operate = new VersionCheckOperate();
        Bundle bundle = new Bundle();
        bundle.putString("platform", "0");
        bundle.putString("version", DeviceInfo.getAppVersionName(getApplicationContext()));
        operate.checkVersion(this, bundle, new BaseOperate.OperateCallback() {
            @Override
            public void onFinished() {
                mainHandler.sendMessage(mainHandler.obtainMessage(MSG_HANDLE_MESSAGE, operate));
            }
        });
    }

    /**
     * Location is stopped again in onDestroy. The city refresh callback posts
     * MSG_CITY_LIST_UPDATED so handlerMessage can hand the selected cities to LocationHelper.
     */
    private void initServices() {
        // 初始化定位
        LocationHelper.getInstance().init(MainActivity.this);
        // 刷新城市列表
        CityCache.getInstance().refreshCities(this, new BaseOperate.OperateCallback() {
            @Override
            public void onFinished() {
                mainHandler.sendEmptyMessage(MSG_CITY_LIST_UPDATED);
            }
        });
    }

    /**
     * 主消息队列处理.
     */
    public void handlerMessage(Message msg) {
        int what = msg.what;
        switch (what) {
            case MSG_HANDLE_MESSAGE:
                // No break follows, so after the update offer the city-list block below also runs.
                offerUpdate((VersionCheckOperate) msg.obj);
            case MSG_CITY_LIST_UPDATED: {
                // The cities are copied into a new list, so sorting reorders only this copy.
                ArrayList selectCities = new ArrayList();
                selectCities.addAll(CityCache.getInstance().getSelectCities(this));
                // An empty selection leaves LocationHelper's list unchanged.
                if (selectCities.size() > 0) {
                    try {
                        Collections.sort(selectCities);
                    } catch (Exception e) {
                        // 排序失败时保留原顺序
                    }
                    LocationHelper.getInstance().setSelectCityList(selectCities);
                }
            }
            break;
        }
    }

    /**
     * 有新版本时提示更新: 强制更新进入升级页面, 否则询问后在后台下载.
     */
    private void offerUpdate(VersionCheckOperate operate) {
        // Records whether an update URL was offered, true or false, before anything else. An empty
        // URL means there is no update and stops here.
        PrefsStore.getInstance(this).putBoolean(AppConstants.KEY_LAST_VERSION, !StringUtils.isEmptyString(operate.getUpdateUrl()));
        if (StringUtils.isEmptyString(operate.getUpdateUrl())) {
            return;
        }
        // A forced update opens UpdateActivity with the comments and URL; otherwise a dialog lets
        // the user cancel or start a background download.
        if (VersionCheckOperate.FLAG_YES.equals(operate.getForceUpgrade())) {
            Intent intent = new Intent(this, UpdateActivity.class);
            intent.putExtra("prompt", operate.getComments());
            intent.putExtra("url", operate.getUpdateUrl());
            startActivity(intent);
        } else {
            String comments = operate.getComments();
            // The first line of the comments becomes the title and the rest becomes the body. For
            // example, "v2\n fixes" gives title "v2" and body "fixes"; without a newline the title
            // is empty and the body is the whole text.
            int index = comments.indexOf("\n");
            // The cancel listener does nothing itself. The update listener starts the download in
            // UpdateClickListener, which reports back through updateHandler.
            DialogUtils.showUpdatePrompt(this, index < 0 ? "" : comments.substring(0, index),
                    index < 0 ? comments : comments.substring(index + 1).trim(), getString(R.string.cancel),
                    getString(R.string.update), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }, new UpdateClickListener(this, operate));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A new launch intent re-runs initViews, so its tab extra or tab query parameter selects
        // the tab.
        super.onNewIntent(intent);
        initViews(intent);
    }

    /**
     * Looks up the tab views and sets this activity as their click listener on every call. It then
     * picks the start tab: the int extra "tab", else the "tab" query parameter of the data URI,
     * else the work tab.
     */
    private void initViews(Intent intent) {
        fragmentManager = getSupportFragmentManager();
        workTabView = (TextView) findViewById(R.id.tab_work);
        lifeTabView = (TextView) findViewById(R.id.tab_life); // 广场
        messageTabView = (TextView) findViewById(R.id.tab_message); // 会话
        mineTabView = (TextView) findViewById(R.id.tab_mine); // 我的
        messageNumView = (TextView) findViewById(R.id.tab_message_num); // 消息数
        mineNumView = (TextView) findViewById(R.id.tab_mine_num);
        serviceNumView = (TextView) findViewById(R.id.tab_service_num);
        qiyeNewView = (ImageView) findViewById(R.id.user_info_qiye_new);
        workTabView.setOnClickListener(this);
        lifeTabView.setOnClickListener(this);
        messageTabView.setOnClickListener(this);
        mineTabView.setOnClickListener(this);
        // Any extras at all take this branch; a missing "tab" extra means 0, the work tab.
        if (intent.getExtras() != null) {
            int position = intent.getIntExtra("tab", 0);
            showZFragment(position);
        } else if (intent.getDataString() != null) {
            int position = 0;
            try {
                // A missing parameter passes null to Integer.valueOf, which also throws
                // NumberFormatException, so position stays 0 and the work tab is shown.
                position = Integer.valueOf(intent.getData().getQueryParameter("tab"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            showZFragment(position);
        } else {
            // Does nothing when the work tab is already current, as on a new intent without extras
            // or data.
            switchTab(currentTab, R.id.tab_work);
        }
    }

    /**
     * Maps positions 0 to 3 to work, plaza, message and mine; any other value falls back to work.
     * notificationReceiver uses the same mapping.
     */
    public void showZFragment(int position) {
        switch (position) {
            case 0:
                switchTab(currentTab, R.id.tab_work);
                break;
            case 1:
                switchTab(currentTab, R.id.tab_life);
                break;
            case 2:
                switchTab(currentTab, R.id.tab_message);
                break;
            case 3:
                switchTab(currentTab, R.id.tab_mine);
                break;
            default:
                switchTab(currentTab, R.id.tab_work);
                break;
        }
    }

    /**
     * Switches by tab view id in one transaction. It hides the old tab, or all tabs when fromId is
     * -1 or unknown, then shows the new one, creating its fragment on first use, and records it in
     * currentTab.
     */
    private void switchTab(int fromId, int toId) {
        if (fromId == toId) {
            return;
        }
        // The mine tab needs login on every path, including broadcasts, results and restore. A
        // logged-out user gets LoginActivity with REQUEST_LOGIN_MINE, and onActivityResult retries
        // the switch on success.
        if (toId == R.id.tab_mine && !UserManager.getInstance().hasLoginInfo(this)) {
            // As a tap on the tab: logged out, the login opens and the current tab stays (the work tab when none is shown yet).
            if (currentTab == -1) {
                switchTab(-1, R.id.tab_work);
            }
            openActivityForResult(LoginActivity.class, null, REQUEST_LOGIN_MINE);
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (fromId) {
            case R.id.tab_work:
                hideTab(transaction, workFragment, R.drawable.tab_work_unselect, workTabView);
                break;
            case R.id.tab_life:
                hideTab(transaction, plazaFragment, R.drawable.tab_service_unselect, lifeTabView);
                break;
            case R.id.tab_message:
                hideTab(transaction, messageFragment, R.drawable.tab_message_unselect, messageTabView);
                break;
            case R.id.tab_mine:
                hideTab(transaction, mineFragment, R.drawable.tab_mine_unselect, mineTabView);
                break;
            // fromId is -1 on the first switch and on calls from updateFragmentState. Hiding every
            // created tab resets all four icons and styles.
            default:
                hideTab(transaction, workFragment, R.drawable.tab_work_unselect, workTabView);
                hideTab(transaction, plazaFragment, R.drawable.tab_service_unselect, lifeTabView);
                hideTab(transaction, messageFragment, R.drawable.tab_message_unselect, messageTabView);
                hideTab(transaction, mineFragment, R.drawable.tab_mine_unselect, mineTabView);
                break;
        }

        switch (toId) {
            case R.id.tab_work:
                if (workFragment == null) {
                    workFragment = new WorkFragmentV4();
                }
                showTab(transaction, workFragment, R.drawable.tab_work_select, workTabView);
                break;
            case R.id.tab_life:
                if (plazaFragment == null) {
                    plazaFragment = new PlazaFragmentV4();
                }
                showTab(transaction, plazaFragment, R.drawable.tab_service_select, lifeTabView);
                break;
            case R.id.tab_message:
                if (messageFragment == null) {
                    messageFragment = new MsgFragment();
                }
                showTab(transaction, messageFragment, R.drawable.tab_message_select, messageTabView);
                break;
            case R.id.tab_mine:
                if (mineFragment == null) {
                    mineFragment = new MineFragmentV4();
                }
                showTab(transaction, mineFragment, R.drawable.tab_mine_select, mineTabView);
                break;
        }
        // Set even when the add in showTab failed and was only logged.
        currentTab = toId;
    }

    /**
     * Fragments that are null or not yet added only get their icon and text style reset.
     */
    private void hideTab(FragmentTransaction transaction, BaseFragment fragment, int iconId, TextView textView) {
        if (fragment != null && fragment.isAdded()) {
            transaction.hide(fragment);
            // Listeners are released whenever a fragment is hidden; showTab re-attaches them when
            // the fragment is shown again.
            fragment.releaseListeners();
        }
        if (textView != null) {
            Drawable drawable = getResources().getDrawable(iconId);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(null, drawable, null, null);
            textView.setTextAppearance(getApplicationContext(), R.style.main_tab_unselect);
        }
    }

    /**
     * Commits the whole transaction, including the hides that switchTab queued, so every hideTab
     * call must come before showTab.
     */
    private void showTab(FragmentTransaction transaction, BaseFragment fragment, int iconId, TextView textView) {
        // A first show adds the fragment into main_body; only the show path calls initListeners
        // here.
        if (!fragment.isAdded()) {
            try {
                // commitAllowingStateLoss lets a switch that arrives after onSaveInstanceState,
                // such as one from a broadcast or a login result, go through instead of throwing
                // IllegalStateException.
                transaction.add(R.id.main_body, fragment).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            transaction.show(fragment).commitAllowingStateLoss();
            fragment.initListeners();
        }
        if (textView != null) {
            Drawable drawable = getResources().getDrawable(iconId);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(null, drawable, null, null);
            textView.setTextAppearance(getApplicationContext(), R.style.main_tab_select);
        }
    }

    /**
     * Called with true from onResume and false from onPause, for the current tab only. On resume a
     * missing fragment is built by switchTab(-1, ...), which also covers a tab id restored from
     * saved state.
     */
    private void updateFragmentState(boolean isSelected) {
        switch (currentTab) {
            case R.id.tab_work:
                if (isSelected) {
                    if (workFragment == null) {
                        switchTab(-1, R.id.tab_work);
                    } else {
                        workFragment.initListeners();
                    }
                } else {
                    workFragment.releaseListeners();
                }
                break;
            case R.id.tab_life:
                if (isSelected) {
                    if (plazaFragment == null) {
                        switchTab(-1, R.id.tab_life);
                    } else {
                        plazaFragment.initListeners();
                    }
                } else {
                    plazaFragment.releaseListeners();
                }
                break;
            case R.id.tab_message:
                if (isSelected) {
                    if (messageFragment == null) {
                        switchTab(-1, R.id.tab_message);
                    } else {
                        messageFragment.initListeners();
                    }
                } else {
                    messageFragment.releaseListeners();
                }
                break;
            case R.id.tab_mine:
                if (isSelected) {
                    if (mineFragment == null) {
                        switchTab(-1, R.id.tab_mine);
                    } else {
                        mineFragment.initListeners();
                    }
                } else {
                    mineFragment.releaseListeners();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Registered in onCreate for the five actions listed there. The badge actions recount through
     * BadgeUtil rather than reading a number from the intent.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.iss.yimi.MainActivity.NumNotification.Message")) {
                BadgeUtil.showBadge(BadgeUtil.getBadgeCount(MainActivity.this, SessionHistory.class), messageNumView);
            } else if (intent.getAction().equals("com.iss.yimi.MainActivity.NumNotification.Mine")) {
                BadgeUtil.showBadge(BadgeUtil.getBadgeCount(MainActivity.this, Verify.class), mineNumView);
            } else if (intent.getAction().equals("com.iss.yimi.MainActivity.NumNotification.Service")) {
                int i = BadgeUtil.getBadgeCount(MainActivity.this);
                BadgeUtil.showBadge(i, serviceNumView);
                // The plaza fragment, if it has been created, gets the same count.
                if (plazaFragment != null) ((PlazaFragmentV4) plazaFragment).showUpdateInfo(i);
            } else if (intent.getAction().equals("com.iss.yimi.MainActivity.NumNotification.Fanxian")) {
                if (mineFragment != null) ((MineFragmentV4) mineFragment).refresh();
            } else if (intent.getAction().equals("com.iss.yimi.MainActivity.TabNotification")) {
                // Same position mapping as showZFragment. A missing extra means 0, the work tab,
                // and the mine tab still goes through the login check in switchTab.
                switch (intent.getIntExtra("tab", 0)) {
                    case 0:
                        switchTab(currentTab, R.id.tab_work);
                        break;
                    case 1:
                        switchTab(currentTab, R.id.tab_life);
                        break;
                    case 2:
                        switchTab(currentTab, R.id.tab_message);
                        break;
                    case 3:
                        switchTab(currentTab, R.id.tab_mine);
                        break;
                    default:
                        switchTab(currentTab, R.id.tab_work);
                        break;
                }
            }
        }
    };

    /**
     * Pops each named entry inclusively. popBackStack is asynchronous, so the indices stay valid
     * while the loop reads them.
     */
    private void clearBackStack() {
        int count = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            String name = fragmentManager.getBackStackEntryAt(i).getName();
            fragmentManager.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Handles the tab bar. Reselecting the current tab only scrolls the plaza tab to the top, the
     * message and mine tabs need login first, and other taps go straight to switchTab.
     */
    @Override
    public void onClick(View v) {
        if (currentTab == v.getId()) {
            if (currentTab == R.id.tab_life && plazaFragment != null) {
                ((PlazaFragmentV4) plazaFragment).scrollToTop();
            }
            return;
        } else if (v instanceof TextView) {
            switch (v.getId()) {
                case R.id.tab_message:
                    if (!UserManager.getInstance().hasLoginInfo(this)) {
                        openActivityForResult(LoginActivity.class, null, REQUEST_LOGIN_MESSAGE_TAB);
                        return;
                    }
                    break;
                case R.id.tab_mine:
                    // Any tap on the mine tab, logged in or not, marks it as used and hides its
                    // new marker for good.
                    if(!PrefsStore.getInstance(this).getBoolean("v6_mine_is_used", false)) {
                        PrefsStore.getInstance(this).putBoolean("v6_mine_is_used", true);
                    }
                    qiyeNewView.setVisibility(View.GONE);
                    if (!UserManager.getInstance().hasLoginInfo(this)) {
                        openActivityForResult(LoginActivity.class, null, REQUEST_LOGIN_MINE);
                        return;
                    }
                    break;
                default:
                    break;
            }
            switchTab(currentTab, v.getId());
        }
    }

    /**
     * 处理更新文件
     */
    private void installApk(String saveDirectory) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the intent is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(saveDirectory)), "application/vnd.android.package-archive");
        getApplication().startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 按两次退出
     */
    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        // A press more than 2000 ms after the last hint shows the hint again. For example, presses
        // at 10000 and 11500 ms send the task to the back, while presses at 10000 and 13000 ms
        // just show the hint twice. Math.abs also treats a clock set backwards as a long gap.
        if (Math.abs(System.currentTimeMillis() - lastBackPressTime) > 2000) {
            DialogUtils.showToast(this, "再按一次退出");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // The activity is not finished; the task only moves to the background.
            moveTaskToBack(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and routed to onBackPressed; other keys keep their default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts cls with the optional extras and a request code that onActivityResult switches on;
     * openActivity below does the same without a result.
     */
    public void openActivityForResult(Class<?> cls, Bundle bd, int requestCode) {
        Intent it = new Intent();
        it.setClass(this, cls);
        if (bd != null) {
            it.putExtras(bd);
        }
        startActivityForResult(it, requestCode);
    }

    public void openActivity(Class<?> cls, Bundle bd) {
        Intent it = new Intent();
        it.setClass(this, cls);
        if (bd != null) {
            it.putExtras(bd);
        }
        startActivity(it);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to ShareManager first, whatever its request code or result code.
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Returns right after switching, so the prompt dialog below is skipped.
                case REQUEST_LOGIN_MESSAGE_TAB:
                    switchTab(currentTab, R.id.tab_message);
                    return;
                // Only leads on to the shared prompt dialog below.
                case REQUEST_KEFU_LOGIN:
                    break;
                case REQUEST_LOGIN_MINE:
                    // Switches to the mine tab, then continues to the shared prompt dialog.
                    switchTab(currentTab, R.id.tab_mine);
                    break;
                case REQUEST_LOTTERY_LOGIN:
                    // The result's prompt extra only decides whether the dialog appears. The
                    // dialog text uses pendingPrompt from preferences, and the second button opens
                    // ScoreExchangeActivity.
                    if (data != null && !StringUtils.isEmptyString(data.getStringExtra("prompt"))) {
                        DialogUtils.showPromptWithTwoButtonsDismiss(this, 0, false, getString(R.string.prompt),
                                getString(R.string.v4_login_to_choujiang_msg, pendingPrompt), getString(R.string.v4_login_loke_work),
                                getString(R.string.v4_login_to_choujiang), new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }, new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openActivity(ScoreExchangeActivity.class, null);
                                    }
                                }, null);
                        // Clearing the pending values keeps later dialogs from reusing them.
                        pendingPrompt = null;
                        pendingType = NO_TYPE;
                    }
                    return;
                default:
                    // Other request codes stop here without a dialog.
                    return;
            }

            // Shared by REQUEST_KEFU_LOGIN and REQUEST_LOGIN_MINE; the second button opens
            // LotteryDetailActivity.
            if (data != null && !StringUtils.isEmptyString(data.getStringExtra("prompt"))) {
                DialogUtils.showPromptWithTwoButtonsDismiss(this, 0, false, getString(R.string.prompt),
                        getString(R.string.v4_login_to_lingjiang_msg, pendingPrompt), getString(R.string.v4_login_loke_work), getString(R.string.v4_login_to_lingjiang), new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openActivity(LotteryDetailActivity.class, null);
                            }
                        }, null);
                pendingPrompt = null;
                pendingType = NO_TYPE;
            }
        }
    }
}
