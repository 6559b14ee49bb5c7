/*
 * Drives the "mine" tab. It shows the user's avatar, nickname and mobile, a badge counting unread
 * Verify records, "new" markers driven by PrefsStore flags, and a title bar that appears once the
 * scroll passes the header. onCreateView inflates the layout, then onActivityCreated runs
 * initViews before initListeners, and both need getView() to be non-null. Most tiles open an
 * activity directly. The week-money and cashback tiles first fetch from the server through
 * BaseOperate, and the callback posts the finished operate to the base handler. handlerMessage
 * then picks the prompt or destination activity. The ContactManager listener posts to
 * unreadHandler to refresh the badge.
 */
package com.iss.yimi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.WebViewActivity;
import com.iss.yimi.activity.mine.AboutActivity;
import com.iss.yimi.activity.mine.MineContactsActivity;
import com.iss.yimi.activity.mine.MineDynamicActivityV4;
import com.iss.yimi.activity.mine.MineInfoActivityV4;
import com.iss.yimi.activity.mine.MineWorkActivityV4;
import com.iss.yimi.activity.mine.MoneyFanxianListActivity;
import com.iss.yimi.activity.mine.MoneyZhouxinActivity;
import com.iss.yimi.activity.mine.ScoreActivity;
import com.iss.yimi.activity.mine.WalletActivity;
import com.iss.yimi.activity.msg.contact.ContactManager;
import com.iss.yimi.activity.service.MoneyFanxianPromptActivity;
import com.iss.yimi.activity.service.MoneyNoFanxianPromptActivity;
import com.iss.yimi.activity.service.MoneyNoZhouxinPromptActivity;
import com.iss.yimi.activity.service.MoneyZhouxinPromptActivity;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.db.model.Verify;
import com.iss.yimi.model.User;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.util.photoalbum.BadgeUtil;
import com.iss.yimi.view.RoundImageView;
import com.iss.yimi.widget.scrollview.HoveringScrollview;
import com.pelvano.android.core.b.PrefsStore;

public class MineFragmentV4 extends BaseFragment  implements View.OnClickListener, HoveringScrollview.OnScrollListener{
    public final String className = MineFragmentV4.class.getSimpleName();
    /**
     * MSG_UPDATE_UNREAD goes to unreadHandler. The two result codes go to the base handler and are
     * handled in handlerMessage.
     */
    private final int MSG_UPDATE_UNREAD =10000;
    private final int MSG_REFRESH =       10001;
    private final int MSG_ZHOUXIN_RESULT =       10002;
    private final int MSG_FANXIAN_RESULT =       10003;
    /**
     * This is the badge target. It is assigned in initViews and then used by updateUserView and
     * unreadHandler.
     */
    private TextView contactNumView = null;
    private HoveringScrollview scrollView;
    /**
     * This header background's measured height becomes headerHeight.
     */
    private View mineBgView = null;
    /**
     * The common title bar is shown only after the scroll position passes headerHeight.
     */
    private View titleView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.v4_mine_fragment, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must come first, because initListeners calls updateUserView, which uses
        // contactNumView assigned there.
        initViews();
        initListeners();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // The user view is filled before the unread listener is registered.
        updateUserView();
        // This replaces any listener already on the shared ContactManager. The badge update is
        // posted to unreadHandler so it runs on that handler's looper thread.
        ContactManager.getInstance().setUpdateUnReadListener(new ContactManager.UnreadListener() {
            @Override
            public void onUnreadChanged() {
                unreadHandler.sendEmptyMessage(MSG_UPDATE_UNREAD);
            }
        });
    }

    @Override
    public void releaseListeners() {
        super.releaseListeners();
        // ContactManager keeps a single listener, so this clears whichever listener was set last.
        ContactManager.getInstance().setUpdateUnReadListener(null);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * 初始化前台UI
     */
    private void initViews() {
        // This must run after onCreateView, since it uses getView() without a null check.
        View mainView = getView();
        TextView title = (TextView) mainView.findViewById(R.id.include_title_txt);
        title.setText(R.string.v3_main_tab_mine);
        contactNumView = (TextView) getView().findViewById(R.id.mine_contact_num);
        mineBgView = getView().findViewById(R.id.mine_bg);
        titleView = getView().findViewById(R.id.common_title);

        mainView.findViewById(R.id.mine_info).setOnClickListener(this);
        mainView.findViewById(R.id.mine_score_lottery).setOnClickListener(this);
        mainView.findViewById(R.id.mine_work).setOnClickListener(this);
        mainView.findViewById(R.id.mine_friend).setOnClickListener(this);
        mainView.findViewById(R.id.mine_dynamic).setOnClickListener(this);
        mainView.findViewById(R.id.include_title_txt_setting2).setOnClickListener(this);
        mainView.findViewById(R.id.include_title_txt_setting1).setOnClickListener(this);

        mainView.findViewById(R.id.mine_fanxian).setOnClickListener(this);
        mainView.findViewById(R.id.mine_weekmoney).setOnClickListener(this);

        mainView.findViewById(R.id.mine_money_fanxian).setOnClickListener(this);
        mainView.findViewById(R.id.mine_money_youxindai).setOnClickListener(this);

        scrollView = (HoveringScrollview) mainView.findViewById(R.id.mine_container);
        // The scroll view reports each vertical position to onScroll below.
        scrollView.setOnScrollListener(this);

        // 获取要布局的高度
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so headerHeight is read once, and
                // later layout changes do not update it.
                getActivity().getWindow().getDecorView().getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this);
                // 布局完成后记录头部高度
                updateHeaderHeight();
            }
        });

        // The returned User is discarded here.
        loadUser();

        // Each "new" marker is shown while its flag is still false, which is the default when
        // unset. The flag becomes true the first time the tile is used, in handlerMessage or in
        // onClick.
        boolean zhouxinNew = PrefsStore.getInstance(getActivity()).getBoolean("v6_money_zhouxin_is_used", false);
        if(!zhouxinNew) {
            mainView.findViewById(R.id.mine_weekmoney_new).setVisibility(View.VISIBLE);
        }
        boolean fanxianNew = PrefsStore.getInstance(getActivity()).getBoolean("v6_money_fanxian_is_used", false);
        if(!fanxianNew) {
            getActivity().findViewById(R.id.mine_money_fanxian_new).setVisibility(View.VISIBLE);
        }
        boolean youxindaiIsNew = PrefsStore.getInstance(getActivity()).getBoolean("v6_money_youxindai_is_used", false);
        if(!youxindaiIsNew){
            mainView.findViewById(R.id.mine_money_youxindai_new).setVisibility(View.VISIBLE);
        }
    }

    private void updateHeaderHeight() {
        // headerHeight stays 0 until this runs, and onScroll ignores every position while it is 0.
        headerHeight = mineBgView.getHeight();
    }

    private void loadUser(){
        UserManager.getInstance().loadUser(getActivity());
    }

    @Override
    public void handlerMessage(Message msg) {
        boolean isNew;
        switch(msg.what){
            // The week-money result goes on only if the error code is 2081 or verifyLoginAndToast
            // returns true. If the marker is visible, the flag is saved, the marker is hidden and
            // the prompt opens. Otherwise code 2081 opens the no-salary prompt, and any other code
            // opens MoneyZhouxinActivity. For example, a first tap returning 2081 opens
            // MoneyZhouxinPromptActivity, and a second tap returning 2081 opens
            // MoneyNoZhouxinPromptActivity.
            case MSG_ZHOUXIN_RESULT:
                BaseOperate zhouxinOperate = (BaseOperate) msg.obj;
                // With code 2081 the second check is skipped by short-circuit. If both checks
                // fail, no activity is launched.
                if (zhouxinOperate.getErrorCode() == 2081 || zhouxinOperate.verifyLoginAndToast(getActivity())) {
                    if(getView().findViewById(R.id.mine_weekmoney_new).getVisibility()==View.VISIBLE){
                        isNew = true;
                        PrefsStore.getInstance(getActivity()).putBoolean("v6_money_zhouxin_is_used", true);
                        getView().findViewById(R.id.mine_weekmoney_new).setVisibility(View.GONE);
                    }else{
                        isNew = false;
                    }

                    if(isNew){
                        startOtherActivity(MoneyZhouxinPromptActivity.class);
                    }else{
                        if (zhouxinOperate.getErrorCode() == 2081) {
                            startOtherActivity(MoneyNoZhouxinPromptActivity.class);
                        } else {
                            startOtherActivity(MoneyZhouxinActivity.class);
                        }
                        // return and break have the same effect here, since nothing follows the
                        // switch.
                        return;
                    }
                }
                break;
            // This follows the same flow as the week-money case, using code 2082 and the cashback
            // prompt and list activities.
            case MSG_FANXIAN_RESULT:
                BaseOperate fanxianOperate = (BaseOperate) msg.obj;
                if (fanxianOperate.getErrorCode() == 2082 || fanxianOperate.verifyLoginAndToast(getActivity())) {
                    if(getView().findViewById(R.id.mine_money_fanxian_new).getVisibility()==View.VISIBLE){
                        isNew = true;
                        PrefsStore.getInstance(getActivity()).putBoolean("v6_money_fanxian_is_used", true);
                        getView().findViewById(R.id.mine_money_fanxian_new).setVisibility(View.GONE);
                    }else{
                        isNew = false;
                    }

                    if(isNew){
                        startOtherActivity(MoneyFanxianPromptActivity.class);
                    }else{
                        if (fanxianOperate.getErrorCode() == 2082) {
                            startOtherActivity(MoneyNoFanxianPromptActivity.class);
                        } else {
                            startOtherActivity(MoneyFanxianListActivity.class);
                        }
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 更新用户view
     */
    private void updateUserView() {
        try {
            View mainView = getView();
            // Without login info it broadcasts a tab notification with tab 0 and returns. That
            // return also skips the loadUser call at the end.
            if(!UserManager.getInstance().hasLoginInfo(getActivity())){
                Intent mIntent = new Intent();
                mIntent.setAction("com.iss.yimi.MainActivity.TabNotification");
                mIntent.putExtra("tab", 0);
                getActivity().sendBroadcast(mIntent);
                return;
            } else {
                User user = UserManager.getInstance().loadUser(getActivity());

                ((RoundImageView) mainView.findViewById(R.id.v3_mine_avatar)).setImageResource(R.drawable.avatar_little);
                mainView.findViewById(R.id.v3_mine_avatar).setTag(user.getAvatar());
                ImageLoader.getInstance().displayImage(getActivity(), (RoundImageView) mainView.findViewById(R.id.v3_mine_avatar),user.getAvatar());

                // An empty nickname falls back to the default string resource.
                if (!StringUtils.isEmptyString(user.getNick_name())) {
                    ((TextView) mainView.findViewById(R.id.v3_mine_nick)).setText(user.getNick_name());
                } else {
                    ((TextView) mainView.findViewById(R.id.v3_mine_nick)).setText(getString(R.string.v3_mine_info));
                }
                ((TextView) mainView.findViewById(R.id.v3_mine_yimi)).setText(String.format(getString(R.string.v3_mine_yimi), user.getMobile()));
                // The badge is computed the same way unreadHandler does it, from the Verify
                // records loaded by BadgeUtil.
                BadgeUtil.showBadge(BadgeUtil.loadRecords(getActivity(), Verify.class), contactNumView);

                boolean isNew = PrefsStore.getInstance(getActivity()).getBoolean("v4_qiye_ic_new_is_used", false);
                if(isNew) {
                    PrefsStore.getInstance(getActivity()).getBoolean("v4_score_ic_new_is_fanxian", false);
                }
            }
        } catch (Exception e) {
            // An exception in the logged-in branch is printed, and loadUser below still runs.
            e.printStackTrace();
        }
        loadUser();
    }

    @Override
    public void onClick(View v) {
        // Each tile id maps to one activity. The three money tiles need extra steps before
        // launching.
        switch (v.getId()) {
            case R.id.mine_info:
                startOtherActivity(MineInfoActivityV4.class);
                break;
            case R.id.mine_fanxian:
                startOtherActivity(WalletActivity.class);
                break;
            case R.id.include_title_txt_setting1:
            case R.id.include_title_txt_setting2:
                startOtherActivity(AboutActivity.class);
                break;
            case R.id.mine_weekmoney:        ///打开周薪
            {
                // This tile does not open anything directly. It fetches the advance-salary URL
                // with an empty bundle, and the decision happens in handlerMessage once the fetch
                // finishes.
                String url = ApiUrls.getAdvanceSalaryUrl();
                final Bundle bundle = new Bundle();
                final BaseOperate operate = new BaseOperate();
                operate.fetchData(getActivity(), url, bundle,
                        new BaseOperate.OperateCallback() {
                            @Override
                            public void onFinished() {
                                // Posting the operate through the handler moves the result
                                // handling onto the handler's thread, whichever thread onFinished
                                // runs on.
                                getHandler().sendMessage(getHandler()
                                        .obtainMessage(MSG_ZHOUXIN_RESULT,operate));
                            }
                        });
                break;
            }
            case R.id.mine_money_fanxian:        ///打开返现
            {

                String url = ApiUrls.getAdvanceCashbackListUrl();
                final Bundle bundle = new Bundle();
                final BaseOperate operate = new BaseOperate();
                operate.fetchData(getActivity(), url, bundle,
                        new BaseOperate.OperateCallback() {
                            @Override
                            public void onFinished() {
                                getHandler().sendMessage(getHandler()
                                        .obtainMessage(MSG_FANXIAN_RESULT,operate));
                            }
                        });
                break;
            }
            case R.id.mine_money_youxindai:        ///打开有薪贷
            {
                // The marker is cleared and its flag saved on the first tap, with no server call.
                // The web page then opens with title and url extras, and the current activity
                // stays open.
                if(getView().findViewById(R.id.mine_money_youxindai_new).getVisibility()==View.VISIBLE){
                    PrefsStore.getInstance(getActivity()).putBoolean("v6_money_youxindai_is_used", true);
                    getView().findViewById(R.id.mine_money_youxindai_new).setVisibility(View.GONE);
                }
                Bundle bundle =new Bundle();
                bundle.putString("title", "有薪贷");
                bundle.putString("url", "http://m.lender.example/pages/ymFinance/checkLoan.html");
                startActivityWithBundleAndFinish(WebViewActivity.class, bundle, false);
                break;
            }
            case R.id.mine_score_lottery:
                startOtherActivity(ScoreActivity.class);
                break;
            case R.id.mine_work:
                startOtherActivity(MineWorkActivityV4.class);
                break;
            case R.id.mine_friend:
                startOtherActivity(MineContactsActivity.class);
                break;
            case R.id.mine_dynamic:
                startOtherActivity(MineDynamicActivityV4.class);
                break;
        }
    }

    public void refresh() {
    }


    /**
     * This handler is separate from the base handler and acts only on MSG_UPDATE_UNREAD. Any other
     * message is ignored.
     */
    private Handler unreadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_UNREAD:
                    BadgeUtil.showBadge(BadgeUtil.loadRecords(getActivity(), Verify.class), contactNumView);
                    break;
            }
        }
    };
    int headerHeight = 0;
    @Override
    public void onScroll(int y) {
        // With headerHeight 300, y = 301 shows the title and y = 300 hides it, because the test is
        // strictly greater.
        if (headerHeight == 0)return;
        if (y > headerHeight) {
            titleView.setVisibility(View.VISIBLE);
        }else {
            titleView.setVisibility(View.GONE);
        }
    }
}
