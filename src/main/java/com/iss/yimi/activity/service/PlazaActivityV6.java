/*
 * Shows a paged list of talk posts, either the plaza broadcast feed when no tag id is set or the
 * posts under one tag, and routes the list adapter's callbacks to detail, share, comment, login
 * and profile screens. loadTalks sends a request whose completion posts MSG_LOAD_TALKS, carrying
 * the requested page, to the activity handler. handlerMessage drops responses for any page other
 * than currentPage, replaces the list on page 1, and otherwise appends. It then advances
 * currentPage, or sets it to -1 when fewer than 30 items arrive, which blocks further loads.
 * Actions that need login, profile data or a verified mobile park a PendingAction in
 * pendingCallback and run it from onActivityResult once the started screen returns RESULT_OK.
 */
package com.iss.yimi.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.FirstUpdateInfoActivity;
import com.iss.yimi.activity.account.FirstVerifyMobileActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.mine.UserCenterActivity;
import com.iss.yimi.activity.service.adapter.MiCunListAdapter;
import com.iss.yimi.activity.service.request.MiCunPlazaRequest;
import com.iss.yimi.activity.service.model.Comment;
import com.iss.yimi.activity.service.model.MiCunItemModel;
import com.iss.yimi.activity.service.utils.TalkJsonParser;
import com.iss.yimi.activity.work.adapter.JobPicAdapter;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.emoji.EmojiParser2;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.model.ShareItem;
import com.iss.yimi.model.User;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.util.photoalbum.BadgeUtil;
import com.iss.yimi.view.BannerLayout;
import com.iss.yimi.view.CommentSend;
import com.iss.yimi.view.SharePopup;
import com.iss.yimi.widget.xlistview.XListView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 广场
 */
public class PlazaActivityV6 extends BaseActivity implements View.OnClickListener,
        MiCunListAdapter.TalkOperateListener {

    public final String TAG = PlazaActivityV6.class.getSimpleName();
    /**
     * Message codes handled in handlerMessage; request and comment callbacks post these instead of
     * touching the list directly.
     */
    private final int MSG_COMMENT = 10000;
    private final int MSG_LOAD_TALKS = 10200;
    private final int MSG_LOAD_MORE = 10201;
    private final int MSG_OPEN_DETAIL = 10202;

    // 请求码
    public static final int REQUEST_LOGIN = 20100;
    public static final int REQUEST_UPDATE_INFO = 20101;
    public static final int REQUEST_PUBLISH = 20102;
    public static final int REQUEST_TALK_UPDATE = 20103;
    public static final int REQUEST_VERIFY_MOBILE = 20104;
    public static final int REQUEST_MICUN_DETAIL = 20300; // 跳转某一条微村详细

    /**
     * Action the adapter asked to run after the user logs in, completes the profile or verifies
     * the mobile; it runs at most once from onActivityResult and is cleared when login or profile
     * update is cancelled.
     */
    private MiCunListAdapter.PendingAction pendingCallback;

    /**
     * Only TYPE_BROADCAST shows the publish button in initViews; any other value hides it. When a
     * key is missing, listType defaults to TYPE_TAG, but with no extras at all it stays 0.
     */
    public static int TYPE_BROADCAST = 1;
    public static int TYPE_TAG = 2;
    public static int TYPE_OTHER = 3;

    private String tagId; // 标签id
    private String tagName; // 标签的名称
    private int listType; // 数据列表的 类型 为了处理，随后的进行的处理
    private ArrayList<MiCunItemModel> talks = new ArrayList<MiCunItemModel>();
    private XListView listView;
    private MiCunListAdapter adapter;
    /**
     * Next page to request: set to 1 for a reset, incremented after each full page, and -1 once a
     * short page shows the end, which makes loadTalks do nothing.
     */
    private int currentPage = 1;
    private String currentAccount = null;
    private User currentUser = null;
    /**
     * Cleared only when a publish screen returns OK, so the following onResume skips its account
     * check once; onResume then sets it back to true.
     */
    private boolean skipReload = true; // true 表示不用重新加载 首页，没有更新
    private TextView titleView;
    private CommentSend commentSender = null; // 评论组件

    ArrayList items;// 首页入口分类的item集合
    JobPicAdapter workCategory;// 首页入口分类的listview适配器
    BannerLayout bannerLayout;// 加载顶部的图片
    LinearLayout headerLayout;// 头部布局
    private TextView[] commentViews = null; // 显示评论的容器，需要刷新
    private SharePopup shareDialog;// 分享弹框的组件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plaza_label);
        // Saved state takes precedence over the launching intent, so rotation keeps the tag and
        // list type even if the intent differs.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("mCurrentPage", 1); // 当前是第几页
            tagName = savedInstanceState.getString("tag_name"); // 标签的名称
            tagId = savedInstanceState.getString("tag_id"); // 标签的id
            listType = savedInstanceState.getInt("mType", TYPE_TAG);
        } else {
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                Bundle extras = intent.getExtras();
                currentPage = extras.getInt("mCurrentPage", 1);
                tagName = extras.getString("tag_name");
                tagId = extras.getString("tag_id");
                listType = extras.getInt("mType", TYPE_TAG);
            }
        }

        // 获得当前用户信息
        currentUser = UserManager.getInstance().loadUser(this);
        if (currentUser != null) {
            currentAccount = currentUser.getAccount();
        }

        initViews();
        // The first page is requested on every create, also with saved state.
        reloadFirstPage(true);
    }

    /*
     * 非 Javadoc
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The page number, tag and list type are written here.
        outState.putInt("mCurrentPage", currentPage);
        // Keys must match those read back in onCreate.
        outState.putString("tag_name", tagName);
        outState.putString("tag_id", tagId);
        outState.putInt("mType", listType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Praise marks depend on who is logged in, so they are recomputed whenever the current
        // account differs from the remembered one, including a first login after starting logged
        // out.
        if (skipReload) {
            currentUser = UserManager.getInstance().loadUser(this);
            if (currentAccount == null || currentAccount.equals("")) {
                if (currentUser != null) {
                    currentAccount = currentUser.getAccount();
                    // 更新点赞信息，加载完成微村列表之后，立即检测一次
                    TalkJsonParser.markUserPraise(talks,
                            currentUser.getAccount());
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                // After a logout only the remembered account is cleared; the list is not re-marked
                // or refreshed in this branch.
                if (currentUser == null) {
                    currentAccount = null;
                } else {
                    if (!currentAccount.equals(currentUser.getAccount())) {
                        // 账户已经有变化了，需要刷新微村列表的点赞状态
                        currentAccount = currentUser.getAccount();
                        // 更新点赞信息，加载完成微村列表之后，立即检测一次
                        TalkJsonParser.markUserPraise(talks,
                                currentUser.getAccount());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
        skipReload = true;
    }

    /*
     * 非 Javadoc
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        if (commentSender != null) {
            commentSender.dismiss();
        }
    }

    /**
     * 加载第一页数据
     */
    void reloadFirstPage(boolean needLoad) {
        // With needLoad false nothing happens and currentPage is left unchanged.
        if (needLoad) {
            currentPage = 1;
            loadTalks(currentPage, true);
        }
    }

    /**
     * 初始化广场界面控件
     */
    void initViews() {
        setBtnLeft(R.drawable.btn_back, this);
        setTitle(tagName);
        findViewById(R.id.include_title_txt).setOnClickListener(this);
        if (listType == TYPE_BROADCAST) {
            findViewById(R.id.micun_talk).setVisibility(View.VISIBLE);
            findViewById(R.id.micun_talk).setOnClickListener(this);
        } else {
            findViewById(R.id.micun_talk).setVisibility(View.GONE);
        }

        listView = (XListView) findViewById(R.id.refresh_view);
        // Pull-to-load-more stays off until a response brings a full page of 30 items.
        listView.setPullLoadEnable(false);

        // 获取手机的宽高
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // 设置数据的适配器
        adapter = new MiCunListAdapter(getApplicationContext(), talks, dm);
        adapter.setITalkOperate(this);
        listView.setAdapter(adapter);
        // A pull-down already shows the refresh header, so page 1 is loaded without reset, unlike
        // the title tap.
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                loadTalks(currentPage, false);
            }

            @Override
            public void onLoadMore() {
                // Uses the page handlerMessage advanced to; if it is -1 the load is skipped.
                loadTalks(currentPage, false);
            }
        });

        // 监听 数据的点击操作
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                try {
                    // List positions count header rows, so the header count is subtracted before
                    // indexing the adapter; any exception, such as from a header or footer tap, is
                    // caught and only printed.
                    MiCunItemModel contentEntity = adapter
                            .getItem(position
                                    - listView.getHeaderViewsCount());

                    // 执行点击的事件
                    goToMicunDetailOperate(contentEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void finishRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(FormatDataUtils.formatDate("yyyy-MM-dd HH:mm",
                System.currentTimeMillis()));
    }

    /**
     * Used when the login check on a load fails, so paging is turned off instead of updating the
     * refresh time.
     */
    public void stopLoadMore() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setPullLoadEnable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_btn_left:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.include_title_txt:
                // A title tap scrolls to the top, shows the refresh header itself and reloads page
                // 1.
                scrollToTop();
                listView.startRefresh();
                currentPage = 1;
                loadTalks(currentPage, false);
                break;
            case R.id.micun_talk:
                Bundle bundle = new Bundle();
                // The tag id goes to the publish screen only when this list is showing a tag.
                if (tagId != null) {
                    bundle.putString("tag_id", tagId);
                }
                startOtherActivity(MicunPubActivity.class, bundle,
                        REQUEST_PUBLISH);
                break;

            default:
                break;
        }
    }

    /**
     * 加载微村动态的数据
     */
    public void loadTalks(int startPage, boolean reset) {

        // A negative page means the end was reached, so no request is sent.
        if (startPage >= 0) {
            if (reset) {
                listView.startRefresh();
            }
            final MiCunPlazaRequest request = new MiCunPlazaRequest();
            // The requested page is captured so handlerMessage can tell a stale response from the
            // current one.
            final int page = startPage;
            Bundle params = new Bundle();
            // Later pages are fetched by cursor rather than by number: the read time of the last
            // loaded item is sent, and the page number itself is never sent. For example, after a
            // 30-item first page, page 2 sends item 30's read time.
            if (startPage > 1 && talks.size() > 0) {
                params.putString("readtime",
                        talks.get(talks.size() - 1).getRead_time());
            }
            // 没有标签时加载广场，否则加载标签下的动态
            if (StringUtils.isEmptyString(tagId)) {
                request.setUrl("https://api.service.example:443/talk/broadcast_talk.json");
            } else {
                request.setUrl("https://api.service.example:443/talk/tag_talk.json");
                params.putString("tag_id", tagId);
            }

            request.request(getApplicationContext(), params,
                    new BaseOperate.OperateCallback() {
                        @Override
                        public void onFinished() {
                            // The page travels in arg1 and the finished request in obj, which
                            // handlerMessage reads back.
                            getHandler().sendMessage(
                                    getHandler().obtainMessage(MSG_LOAD_TALKS,
                                            page, 0, request));
                        }
                    });
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case MSG_COMMENT:
                // Sending is re-enabled before the result is checked so the user can retry after a
                // failure.
                commentSender.enableSend();
                if (((BaseOperate) msg.obj).verifyLoginAndToast(this)) {
                    adapter.notifyDataSetChanged();
                    if (commentSender != null) {
                        commentSender.dismiss();
                    }
                    Toast.makeText(
                            this,
                            getString(R.string.v4_micun_comment_success),
                            Toast.LENGTH_LONG).show();
                }
                break;

            case MSG_LOAD_TALKS:
                // 加载微村数据
                if (msg.obj != null) {
                    final MiCunPlazaRequest request = (MiCunPlazaRequest) msg.obj;
                    // A response for a page other than the current one is outdated.
                    if (msg.arg1 != currentPage) {
                        break;
                    }
                    // 验证微村请求的登录
                    if (!request.verifyLoginAndToast(this)) {
                        stopLoadMore();
                        break;
                    }
                    // Page 1 replaces the whole list, so a refresh never duplicates items.
                    if (currentPage == 1) {
                        talks.clear();
                    }
                    talks.addAll(request.getItems());
                    adapter.notifyDataSetChanged();
                    // 判断是否有数据
                    if (request.getItems().size() >= 30) {
                        currentPage++;
                        listView.setPullLoadEnable(true);
                    } else {
                        currentPage = -1;
                        listView.setPullLoadEnable(false);
                    }
                    finishRefresh();
                }
                break;
            case MSG_OPEN_DETAIL:
                // 执行跳转到某一条微村的详细
                int position = (Integer) msg.obj;
                // This message expects obj to hold a list position as an Integer, including header
                // rows, which are subtracted as in the click listener.
                goToMicunDetailOperate(adapter.getItem(position
                        - listView.getHeaderViewsCount()));
                break;

        }
    }

    // 跳转到 发表微村动态
    public void goToTalkUpdate() {
        startOtherActivity(MicunTalkUpdataActivity.class, null,
                REQUEST_TALK_UPDATE);
    }

    /**
     * 分享微村
     */
    private void shareTalk(final MiCunItemModel talk) {
        ShareItem item = new ShareItem();
        item.setShare_source("3");
        item.setTitle(getString(R.string.share_title_shuoshuo));
        item.setTalkContent(this, EmojiParser2
                .buildHtmlText(this,
                        talk.getContent())
                .toString());
        item.setId(talk.getTalk_id());
        item.setUrl(ApiUrls.getTalkShareUrl(talk.getTalk_id()));

        // An open popup is dismissed before a new one replaces the reference, so only one share
        // popup is shown.
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        shareDialog = new SharePopup(this);
        shareDialog.setShareItem(item);
        shareDialog.setSnsPostListener(new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode,
                    SocializeEntity entity) {
                // Only code 200 counts as a shared post; the string count is parsed, incremented
                // and stored back, e.g. "7" becomes "8", and the list is redrawn.
                if (eCode == 200) {
                    talk.setShare_count((String
                            .valueOf((Integer.valueOf(talk.getShare_count())
                                    .intValue() + 1))));
                    adapter.notifyDataSetChanged();
                }
            }
        });
        shareDialog.show(getWindow().getDecorView());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any non-OK result ends here; a cancelled login or profile update also drops the pending
        // action so it cannot run later.
        if (resultCode != RESULT_OK) {
            if (REQUEST_LOGIN == requestCode
                    || REQUEST_UPDATE_INFO == requestCode) {
                pendingCallback = null;
            }
            return;
        }

        switch (requestCode) {
            case REQUEST_LOGIN:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // A fresh login with an incomplete profile chains to the profile screen and
                // carries the same pending action; otherwise the action runs now.
                if (UserManager.getInstance().isProfileIncomplete(this, false)) {
                    goToUpdateInfo(pendingCallback);
                } else {
                    if (pendingCallback != null) {
                        pendingCallback.run();
                    }
                    pendingCallback = null;
                }
                break;
            case REQUEST_UPDATE_INFO:
            // Returning from profile update and from mobile verification are handled alike:
            // refresh, then run and clear the pending action.
            case REQUEST_VERIFY_MOBILE:

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (pendingCallback != null) {
                    pendingCallback.run();
                }
                pendingCallback = null;
                break;
            case REQUEST_PUBLISH: // 发布微村返回
                // After publishing, the next onResume skips the account check, and the list
                // returns to the top and reloads page 1 with the refresh header shown.
                skipReload = false;
                scrollToTop();
                currentPage = 1;
                loadTalks(currentPage, true);
                break;
            case REQUEST_TALK_UPDATE:
                currentPage = 1;
                loadTalks(currentPage, true);
                break;
            case REQUEST_MICUN_DETAIL: {
                // The detail screen returns its possibly edited model; it is found in the list
                // with indexOf, which relies on the model's equals.
                MiCunItemModel updated = (MiCunItemModel) intent
                        .getSerializableExtra("request_micun_item_model");
                int index = talks.indexOf(updated);
                if (index >= 0) {
                    talks.remove(index);
                    boolean isDel = intent.getBooleanExtra(
                            "request_micun_item_model_del", false);
                    // The edited item replaces the old one at the same index unless the delete
                    // flag is set, in which case it is only removed.
                    if (!isDel) {
                        talks.add(index, updated);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

                break;
            default:
                break;
        }
    }

    /**
     * 更新状态提示
     */
    public void showUpdateInfo(int num) {
        BadgeUtil.setCount(num, titleView);
    }

    public void scrollToTop() {
        if (listView != null) {
            if (listView.getCount() > 0) {
                listView.setSelection(0);
            }
        }
    }

    @Override
    public void onAccountClick(String account, String nick) {
        // Only the account is passed to the user center; nick is not used.
        Intent intent = new Intent(this, UserCenterActivity.class);
        intent.putExtra("account", account);
        startActivity(intent);
    }

    /***
     * 跳转到用户个人中心
     */
    public void goToUserCenter() {
        Intent intent = new Intent(this, UserCenterActivity.class);
        startActivity(intent);
    }

    /**
     * 分享微村动态
     */
    @Override
    public void goToMicunPubOperate(MiCunItemModel contentEntity) {
        // Opens the share popup for the given post.
        shareTalk(contentEntity);
    }

    /*
     * 打开 微村详细
     */
    @Override
    public void goToMicunDetailOperate(MiCunItemModel contentEntity) {
        // 跳转到相应的 微村详细
        Bundle bundle = new Bundle();
        // The result comes back in onActivityResult under REQUEST_MICUN_DETAIL, where the list
        // entry is updated or removed.
        bundle.putSerializable("micun_item_model", contentEntity);
        startOtherActivity(MicunTalkDetailActivity.class, bundle,
                REQUEST_MICUN_DETAIL);
    }

    /*
     * 执行评论操作
     */
    @Override
    public void onCommentAction(TextView parent, final MiCunItemModel talk,
            Comment comment, int position) {
        // A new sender is made for each comment; the reference is kept so onPause and the
        // MSG_COMMENT handler can dismiss it.
        commentSender = new CommentSend(this);
        commentSender.showAt(parent, talk, comment, position);
        commentSender.setCallBack(new CommentSend.CommentCallBack() {
            @Override
            public void doBack(BaseOperate operate) {
                // The result is posted as MSG_COMMENT, where the send button is re-enabled and, on
                // success, the sender is closed and a toast shown.
                getHandler().sendMessage(
                        getHandler().obtainMessage(MSG_COMMENT, operate));
            }

        });
    }

    @Override
    public void goToLogin(MiCunListAdapter.PendingAction pPendingCallback) {
        // The action is kept until the login screen returns; see onActivityResult.
        pendingCallback = pPendingCallback;
        startOtherActivity(LoginActivity.class, null, REQUEST_LOGIN);
    }

    @Override
    public void goToUpdateInfo(MiCunListAdapter.PendingAction pPendingCallback) {
        pendingCallback = pPendingCallback;
        Bundle bundle = new Bundle();
        User user = UserManager.getInstance().loadUser(this);
        // With no stored user nothing is started, but the pending action stays set.
        if (user != null) {
            bundle.putInt("type", 1);
            bundle.putString("nick", user.getNick_name());
            bundle.putString("avatar", user.getAvatar());
            startOtherActivity(FirstUpdateInfoActivity.class, bundle,
                    REQUEST_UPDATE_INFO);
        }
    }

    @Override
    public void goToUpdateMobile(MiCunListAdapter.PendingAction pPendingCallback) {
        pendingCallback = pPendingCallback;
        User user = UserManager.getInstance().loadUser(this);
        if (user != null) {
            // The dialog's bind button opens mobile verification; the stored action runs only when
            // that screen returns RESULT_OK.
            DialogUtils
                    .showPromptWithDismiss(
                            this,
                            0,
                            false,
                            getResources().getString(R.string.prompt),
                            getString(R.string.prompt_identity_renzhen),
                            getResources().getString(R.string.bind),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startOtherActivity(
                                            FirstVerifyMobileActivity.class,
                                            null, REQUEST_VERIFY_MOBILE);
                                }
                            }, null);
        }
    }

    /*
     * 根据 JSON 数据打开关联公司页面
     */
    @Override
    public void goInfoFromPatch(String response) {
        // Copies type, id and nick_name (sent on as company_name) when the JSON has them; if the
        // response fails to parse, the exception is printed and no screen opens.
        try {
            Bundle bundle = new Bundle();
            JSONObject obj = new JSONObject(response);
            if (obj.has("type")) {
                bundle.putSerializable("type",
                        obj.optString("type"));
            }
            if (obj.has("id")) {
                bundle.putSerializable("id",
                        obj.optString("id"));
            }
            if (obj.has("nick_name")) {
                bundle.putSerializable("company_name",
                        obj.optString("nick_name"));
            }
            startOtherActivity(MicunAssociateCompanyActivity.class, bundle,
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
