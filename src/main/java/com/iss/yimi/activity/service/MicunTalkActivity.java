/*
 * Shows a paged list of talk posts for either an account passed in EXTRA_ACCOUNT or the logged-in
 * user, and sends list actions to the detail, publish, share, comment, login and profile screens.
 * For the user's own list, the first page is first read from a file cache keyed by account. Each
 * MiCunTalkRequest callback then posts MSG_LOAD_DONE to handlerMessage, which replaces or appends
 * items and moves the page counter. Later pages send the last item's talk_id as a cursor. The
 * adapter reports actions through TalkOperateListener. Actions that need login or a fuller profile
 * wait in pendingCallback until the matching screen returns RESULT_OK.
 */
package com.iss.yimi.activity.service;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.FirstUpdateInfoActivity;
import com.iss.yimi.activity.account.FirstVerifyMobileActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.mine.UserCenterActivity;
import com.iss.yimi.activity.service.adapter.MiCunListAdapter;
import com.iss.yimi.activity.service.model.Comment;
import com.iss.yimi.activity.service.model.MiCunItemModel;
import com.iss.yimi.activity.service.request.MiCunTalkRequest;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.model.ShareItem;
import com.iss.yimi.model.User;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.social.ShareManager;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.FileUtils;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.util.PhotoUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.view.CommentSend;
import com.iss.yimi.view.PopupMenu;
import com.iss.yimi.view.SharePopup;
import com.iss.yimi.widget.xlistview.XListView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class MicunTalkActivity extends BaseActivity implements View.OnClickListener, MiCunListAdapter.TalkOperateListener {
    private XListView listView;
    private MiCunListAdapter adapter;
    /**
     * Prefix of the cache name. An underscore and the user's account are appended, so a null
     * account gives "cache_micun_" alone.
     */
    private final String cacheKey = "cache_micun";

    /**
     * Codes for messages posted from network and comment callbacks, so the results are handled in
     * handlerMessage rather than inside those callbacks.
     */
    private final int MSG_LOAD_DONE = 10000;
    private final int MSG_COMMENT_DONE = 10001;

    /**
     * Request codes for startOtherActivity, branched on in onActivityResult. They stay clear of
     * codes 1 and 2, which that method treats as image pick and camera results.
     */
    public static final int REQUEST_PUB = 20000;
    public static final int REQUEST_DETAIL = 20001;
    public static final int REQUEST_LOGIN = 20002;
    public static final int REQUEST_LOGIN_AUTH = 20003;
    public static final int REQUEST_UPDATE_INFO = 20004;
    public static final int REQUEST_VERIFY_MOBILE = 20005;

    private SharePopup shareDialog;

    ProgressDialog progressDialog = null;

    private ArrayList<MiCunItemModel> items;

    private User user = null;

    private CommentSend commentSend;

    private String bgPath = null;

    /**
     * Next page to load, starting at 1. handlerMessage adds one after a non-empty page and sets -1
     * after an empty one. At -1 loadPage sends nothing until a refresh, publish or login sets it
     * back to 1.
     */
    private int page = 1;
    /**
     * Account whose talks are listed. It comes from EXTRA_ACCOUNT, and loadPage fills it with the
     * logged-in user's account when it is empty.
     */
    private String account = null;

    private PopupMenu popupMenu = null;

    public static final String EXTRA_ACCOUNT = "account";

    /**
     * Action put off while the user logs in, updates the profile or verifies the mobile. It runs
     * once and is cleared on RESULT_OK from REQUEST_LOGIN_AUTH, REQUEST_UPDATE_INFO or
     * REQUEST_VERIFY_MOBILE. It is dropped when login-auth or update-info is cancelled.
     */
    private MiCunListAdapter.PendingAction pendingCallback;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.service_micun_activity);
        // This is null when the intent has no extras. A null account means the current user's own
        // list.
        account = getIntent().getExtras() != null ? getIntent().getExtras().getString(EXTRA_ACCOUNT) : null;

        user = UserManager.getInstance().loadUser(this);
        initTitleBar();
        initListView();
        // Without login info nothing loads here. onResume opens LoginActivity, and its OK result
        // calls loadOnStart(true). The first page is loaded on every create, also when restored.
        if (UserManager.getInstance().hasLoginInfo(this))
            loadOnStart(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume. The login result comes back through onActivityResult, and a
        // cancel there finishes this screen.
        if (!UserManager.getInstance().hasLoginInfo(this)) {
            startOtherActivity(LoginActivity.class, null, REQUEST_LOGIN);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (items != null)
            items.clear();
    }

    /**
     * With true this resets to the first page and loads it. With false this does nothing.
     */
    private void loadOnStart(boolean onCreate) {
        if (onCreate) {
            page = 1;
            loadPage(page, true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The crop target lives in the PhotoUtils singleton. Its uri and portrait path are saved
        // so onRestoreInstanceState can put them back after the activity is recreated.
        if (PhotoUtils.getInstance().getCropUri() != null) {
            outState.putString("uri", PhotoUtils.getInstance().getCropUri().toString());
            outState.putString("path", PhotoUtils.getInstance().getProtraitPath());
        }
        if (!StringUtils.isEmptyString(bgPath)) {
            outState.putString("bg_path", bgPath);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("bg_path")) {
            bgPath = savedInstanceState.getString("bg_path");
        }
        // Any exception while restoring the photo fields is printed and skipped, and super is
        // still called.
        try {
            if (savedInstanceState.containsKey("uri")) {
                PhotoUtils.getInstance().setCropUri(Uri.parse(savedInstanceState.getString("uri")));
            }
            if (savedInstanceState.containsKey("path")) {
                PhotoUtils.getInstance().setProtraitPath(savedInstanceState.getString("path"));
                // A key saved with a null value is present but reads back null, so the File is
                // built only when a path exists.
                if (savedInstanceState.getString("path") != null)
                    PhotoUtils.getInstance().setProtraitFile(new File(savedInstanceState.getString("path")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void initTitleBar() {
        setTitle(getResources().getString(R.string.life_title_micun));
        setBtnLeft(R.drawable.btn_back, this);

        // The edit button, which opens MicunPubActivity, appears only for the user's own list:
        // either there is no account extra or the account is the current one.
        if (StringUtils.isEmptyString(account) || UserManager.getInstance().isCurrentAccount(account))
            setBtnRight(R.drawable.ic_edit, this);
    }

    @SuppressWarnings("unchecked")
    private void initListView() {
        try {
            listView = (XListView) findViewById(R.id.refresh_view);
            // Load-more stays off until handlerMessage receives a non-empty page.
            listView.setPullLoadEnable(false);

            // The cache is read only for the user's own list. Another account's list starts empty
            // and waits for the network.
            if (account == null) {
                if (user == null)
                    user = UserManager.getInstance().loadUser(this);

                if (user.getAccount() != null) {
                    items = (ArrayList<MiCunItemModel>) FileUtils.getInstance().readObject(this, cacheKey + "_" + user.getAccount());
                } else {
                    items = (ArrayList<MiCunItemModel>) FileUtils.getInstance().readObject(this, cacheKey + "_");
                }
            }
            // The list is set to an empty one when nothing was read or an account was given, so
            // the adapter is never built with null.
            if (items == null) {
                items = new ArrayList<>();
            }

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // handlerMessage and onActivityResult change items in place and then call
            // notifyDataSetChanged on this adapter.
            adapter = new MiCunListAdapter(getApplicationContext(), items, dm);
            adapter.setITalkOperate(this);
            listView.setAdapter(adapter);
            listView.setXListViewListener(new XListView.XListViewListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh restarts at page 1 without calling startRefresh.
                    page = 1;
                    loadPage(page, false);
                }

                @Override
                public void onLoadMore() {
                    // This requests the current page value, which handlerMessage has already moved
                    // past the last loaded page.
                    loadPage(page, false);
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions count the list's header views, so these are subtracted. For
                    // example, with one header, position 1 maps to item 0.
                    MiCunItemModel item = (MiCunItemModel) adapter.getItem(position - listView.getHeaderViewsCount());
                    goToMicunDetailOperate(item);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadPage(int p, boolean isPull) {
        // A negative page (-1 after an empty result) means the end was reached, and no request is
        // sent.
        if (p >= 0) {
            if (isPull)
                listView.startRefresh();

            final MiCunTalkRequest r = new MiCunTalkRequest();
            Bundle b = new Bundle();
            // An empty account is replaced by the logged-in user's account and kept in the field
            // for later pages.
            account = StringUtils.isEmptyString(account) ? UserManager.getInstance().loadUser(this).getAccount() : account;
            if (!StringUtils.isEmptyString(account))
                b.putString("account", account);
            // Later pages send the last shown talk_id as a cursor. Page 1, or an empty list, sends
            // no talk_id.
            if (p > 1 && items.size() > 0)
                b.putString("talk_id", items.get(items.size() - 1).getTalk_id());
            // The callback only posts the finished request to the handler. The result is read in
            // handlerMessage.
            r.load(getApplicationContext(), b, new BaseOperate.OperateCallback() {
                @Override
                public void onFinished() {
                    if (r != null)
                        getHandler().sendMessage(getHandler().obtainMessage(MSG_LOAD_DONE, r));
                }
            });
        }
    }

    /**
     * Stops both the refresh and load-more indicators and stamps the refresh time as month-day
     * hour:minute.
     */
    public void onRefreshFinished() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(FormatDataUtils.formatDate("MM-dd HH:mm", System.currentTimeMillis()));
    }

    /**
     * Used when a request fails. Load-more is turned off and page is left unchanged, so the next
     * refresh or load starts from the same point.
     */
    public void onLoadFinished() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setPullLoadEnable(false);
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_DONE: {
                MiCunTalkRequest r = (MiCunTalkRequest) msg.obj;
                // When checkResult returns false, the list keeps its current items.
                if (!r.checkResult(getApplicationContext())) {
                    onLoadFinished();
                } else {
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                    // On page 1 the old items are dropped. For the user's own list, the fresh
                    // first page is also written under the same key that initListView reads.
                    if (page == 1) {
                        items.clear();
                        if (account == null || UserManager.getInstance().isCurrentAccount(account))
                            FileUtils.getInstance().writeObject(this, cacheKey + "_" + user.getAccount(), r.getTalks());
                    }
                    items.addAll(r.getTalks());
                    adapter.notifyDataSetChanged();
                    onRefreshFinished();

                    // An empty page marks the end: page becomes -1 and load-more is hidden.
                    // Otherwise page moves on, for example from 2 to 3 after the second page
                    // arrives.
                    if (r.getTalks().size() <= 0) {
                        page = -1;
                        listView.setPullLoadEnable(false);
                    } else {
                        page++;
                        listView.setPullLoadEnable(true);
                    }
                }
            }
            break;
            case MSG_COMMENT_DONE: {
                // Send is re-enabled whatever the result, so a failed comment can be sent again.
                commentSend.enableSend();
                BaseOperate r = (BaseOperate) msg.obj;
                // On success the adapter is only notified, since items is not changed here. Then
                // the comment box is closed and a toast is shown.
                if (r.verifyLoginAndToast(this)) {
                    adapter.notifyDataSetChanged();
                    if (commentSend != null)
                        commentSend.dismiss();
                    Toast.makeText(this, getString(R.string.v4_micun_comment_success), Toast.LENGTH_LONG).show();
                }
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_btn_left:
                finish();
                break;
            case R.id.include_title_btn_right:
                startOtherActivity(MicunPubActivity.class, null, REQUEST_PUB);
                break;

            default:
                break;
        }
    }

    /**
     * Each menu entry's id is its index in the labels. Id 0 starts the gallery pick and id 1 the
     * camera, so the labels must be in that order, and any other id does nothing. An open menu is
     * dismissed before the new one is shown.
     */
    public void showPopupMenu(View parent, String[] items) {
        ArrayList<PopupMenu.MenuItem2> menuItems = new ArrayList<PopupMenu.MenuItem2>();
        for (int i = 0, j = items.length; i < j; i++) {
            PopupMenu.MenuItem2 item = new PopupMenu.MenuItem2();
            item.setValue(items[i]);
            item.setId(i);
            menuItems.add(item);
        }
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
        popupMenu = new PopupMenu(this);
        popupMenu.show(parent, menuItems);
        popupMenu.setIOnClickListener(new PopupMenu.MenuItemClickListener() {
            @Override
            public void onItemClick(View v, PopupMenu.MenuItem2 item) {
                if (item.getId() == 0) {
                    PhotoUtils.getInstance().startImagePick(MicunTalkActivity.this);
                } else if (item.getId() == 1) {
                    PhotoUtils.getInstance().startActionCamera(MicunTalkActivity.this);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to ShareManager first, whatever the resultCode.
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Image results from the camera or gallery both go on to a 640 by 240 crop.
                case 1:
                    // photo taken with the camera
                    PhotoUtils.getInstance().startCropActivity(this, PhotoUtils.getInstance().getCropUri(), 640, 240);
                    break;
                case 2:
                    // image picked from the gallery
                    PhotoUtils.getInstance().startCropActivity(this, data.getData(), 640, 240);
                    break;
                case REQUEST_PUB:
                    page = 1;
                    loadPage(page, true);
                    break;
                case REQUEST_DETAIL: {
                    // The detail screen returns the item, and indexOf depends on MiCunItemModel
                    // equality to find the shown entry. The entry is replaced at the same index,
                    // or only removed when the delete flag is true. An item that is not found is
                    // ignored.
                    MiCunItemModel item = (MiCunItemModel) data.getSerializableExtra("request_micun_item_model");
                    int index = this.items.indexOf(item);
                    if (index >= 0) {
                        this.items.remove(index);
                        if (!data.getBooleanExtra("request_micun_item_model_del", false))
                            this.items.add(index, item);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
                case REQUEST_LOGIN:
                    // After the login that onResume forced, the first page is loaded.
                    loadOnStart(true);
                    break;
                case REQUEST_LOGIN_AUTH:
                    if (adapter != null)
                        adapter.notifyDataSetChanged();

                    // After a login made for an action, an incomplete profile sends the user on to
                    // FirstUpdateInfoActivity with the same pending action. Otherwise the action
                    // runs now and is cleared.
                    if (UserManager.getInstance().isProfileIncomplete(this, false))
                        goToUpdateInfo(pendingCallback);
                    else if (pendingCallback != null) {
                        pendingCallback.run();
                        pendingCallback = null;
                    } else
                        pendingCallback = null;
                    break;
                case REQUEST_UPDATE_INFO:
                case REQUEST_VERIFY_MOBILE:
                    if (adapter != null)
                        adapter.notifyDataSetChanged();

                    // After a profile update or mobile verification, the waiting action runs once
                    // and is cleared.
                    if (pendingCallback != null) {
                        pendingCallback.run();
                        pendingCallback = null;
                    } else
                        pendingCallback = null;
                    break;
                default:
                    break;
            }
        } else {
            // Cancelling the login forced by onResume closes this screen, since nothing loads
            // without it.
            if (REQUEST_LOGIN == requestCode) {
                finish();
            }

            // A cancelled login-for-action or profile update drops the waiting action.
            if (REQUEST_LOGIN_AUTH == requestCode || REQUEST_UPDATE_INFO == requestCode) {
                pendingCallback = null;
            }
        }
    }

    /**
     * Builds a ShareItem for one talk and opens a new share popup. On status 200 the talk's share
     * count is raised in place and the list is redrawn, so "4" becomes "5".
     */
    private void shareTalk(final MiCunItemModel t) {
        ShareItem si = new ShareItem();
        si.setShare_source("3");
        si.setTitle(getString(R.string.share_title_shuoshuo));
        si.setTalkContent(this, t.getContent());
        si.setId(t.getTalk_id());
        si.setUrl(ApiUrls.getTalkShareUrl(t.getTalk_id()));

        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        shareDialog = new SharePopup(this);
        shareDialog.setShareItem(si);
        shareDialog.setSnsPostListener(new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
                if (stCode == 200) {
                    t.setShare_count(String.valueOf(Integer.valueOf(t.getShare_count()) + 1));
                    adapter.notifyDataSetChanged();
                }
            }
        });
        shareDialog.show(getWindow().getDecorView());
    }

    @Override
    public void onAccountClick(String accountName, String accountNick) {
        Intent intent = new Intent(this, UserCenterActivity.class);
        intent.putExtra("account", accountName);
        startActivity(intent);
    }

    @Override
    public void goToMicunPubOperate(final MiCunItemModel t) {
        // Opens the share popup for this talk.
        shareTalk(t);
    }

    @Override
    public void goToMicunDetailOperate(MiCunItemModel t) {
        Bundle b = new Bundle();
        b.putSerializable("micun_item_model", t);
        startOtherActivity(MicunTalkDetailActivity.class, b, REQUEST_DETAIL);
    }

    @Override
    public void onCommentAction(TextView funText, final MiCunItemModel t, Comment c, int fromWhere) {
        // A new CommentSend is made each time and kept in the field, so MSG_COMMENT_DONE can
        // re-enable and dismiss it. Its result is posted to the handler.
        commentSend = new CommentSend(this);
        commentSend.showAt(funText, t, c, fromWhere);
        commentSend.setCallBack(new CommentSend.CommentCallBack() {

            @Override
            public void doBack(BaseOperate r) {
                getHandler().sendMessage(getHandler().obtainMessage(MSG_COMMENT_DONE, r));
            }
        });
    }

    @Override
    public void goToLogin(MiCunListAdapter.PendingAction pendingCallback) {
        // The action is stored before login starts, so onActivityResult can run it when
        // REQUEST_LOGIN_AUTH returns OK.
        this.pendingCallback = pendingCallback;
        startOtherActivity(LoginActivity.class, null, REQUEST_LOGIN_AUTH);
    }

    @Override
    public void goToUpdateInfo(MiCunListAdapter.PendingAction pendingCallback) {
        this.pendingCallback = pendingCallback;
        Bundle b = new Bundle();
        User u = UserManager.getInstance().loadUser(this);
        // The type 1 value and the current nick and avatar are passed as extras to
        // FirstUpdateInfoActivity.
        b.putInt("type", 1);
        b.putString("nick", u.getNick_name());
        b.putString("avatar", u.getAvatar());
        startOtherActivity(FirstUpdateInfoActivity.class, b, REQUEST_UPDATE_INFO);
    }

    @Override
    public void goToUpdateMobile(MiCunListAdapter.PendingAction callback) {
        // The action is stored before the prompt is shown. The verify screen starts only when the
        // bind button is tapped, and dismissing the prompt leaves the action stored.
        pendingCallback = callback;
        if (UserManager.getInstance().loadUser(this) != null) {
            DialogUtils.showPromptWithDismiss(this, 0, false, getResources().getString(R.string.prompt), getString(R.string.prompt_identity_renzhen), getResources().getString(R.string.bind),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startOtherActivity(FirstVerifyMobileActivity.class, null, REQUEST_VERIFY_MOBILE);
                        }
                    }, null);
        }

    }

    @Override
    public void goInfoFromPatch(String content) {
        // Parses content as JSON and copies type, id and nick_name (as company_name) into extras
        // for MicunAssociateCompanyActivity. Keys that are missing are left out, and invalid JSON
        // is printed and ignored.
        LogUtils.e("goInfoFromPatch", "MicunTalkActivity");
        try {
            Bundle bundle = new Bundle();
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject.has("type"))
                bundle.putSerializable("type", jsonObject.optString("type"));
            if (jsonObject.has("id"))
                bundle.putSerializable("id", jsonObject.optString("id"));
            if (jsonObject.has("nick_name"))
                bundle.putSerializable("company_name", jsonObject.optString("nick_name"));
            startOtherActivity(MicunAssociateCompanyActivity.class, bundle, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
