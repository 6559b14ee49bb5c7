/*
 * Shows one micun talk: a header with the author, text, photos, share, praise and comment counts
 * and praise avatars, followed by a pull-to-load list of its comments. The talk comes either as a
 * serialized model in the launching Intent or, when none is given, from a detail request keyed by
 * an id taken from the Intent's data URI or extras. Every network callback only posts a Message to
 * the base activity's handler, and handlerMessage switches on the WHAT_* code to change the model
 * and refresh the views. Praise, comment and report actions first pass login, profile and mobile
 * checks; a failed check stores one PendingAction, which onActivityResult replays once the user
 * comes back with RESULT_OK. finish() hands the possibly changed model and a deleted flag back to
 * the caller.
 */
package com.iss.yimi.activity.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.common.widget.text.UrlLinkMovementMethod;
import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.FirstUpdateInfoActivity;
import com.iss.yimi.activity.account.FirstVerifyMobileActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.mine.UserCenterActivity;
import com.iss.yimi.activity.msg.contact.ContactManager;
import com.iss.yimi.activity.service.adapter.CommentAdapter;
import com.iss.yimi.activity.service.adapter.MiCunListAdapter;
import com.iss.yimi.activity.service.adapter.MiCunListAdapter.PendingAction;
import com.iss.yimi.activity.service.adapter.MiCunListAdapter.TalkOperateListener;
import com.iss.yimi.activity.service.adapter.PraiseAdapter;
import com.iss.yimi.activity.service.model.Comment;
import com.iss.yimi.activity.service.model.MiCunItemModel;
import com.iss.yimi.activity.service.model.Photo;
import com.iss.yimi.activity.service.model.Praise;
import com.iss.yimi.activity.service.request.CommentListService;
import com.iss.yimi.activity.service.request.DelCommentsRequest;
import com.iss.yimi.activity.service.request.DelMiCunRequest;
import com.iss.yimi.activity.service.request.MoreCommentsRequest;
import com.iss.yimi.activity.service.request.PraiseService;
import com.iss.yimi.activity.service.request.TalkActionService;
import com.iss.yimi.activity.service.request.TalkDetailRequest;
import com.iss.yimi.activity.service.utils.TalkJsonParser;
import com.iss.yimi.activity.service.view.MicunCommentView.AccountClickListener;
import com.iss.yimi.activity.service.view.MicunCommentView.ItemClickListener;
import com.iss.yimi.activity.service.view.TalkImgGridView;
import com.iss.yimi.activity.service.view.TalkImgGridView.DataSetChangedListener;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.db.model.MicunPlaza;
import com.iss.yimi.emoji.EmojiParser;
import com.iss.yimi.emoji.EmojiParser2;
import com.iss.yimi.model.ShareItem;
import com.iss.yimi.model.User;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.net.BaseOperate.OperateCallback;
import com.iss.yimi.social.ShareManager;
import com.iss.yimi.util.BitmapCache;
import com.iss.yimi.util.DbManager;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.EmojiManager;
import com.iss.yimi.util.FileUtils;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.ImageLoader.BitmapCallback;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.util.PhotoUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.view.CommentSend;
import com.iss.yimi.view.CommentSend.CommentCallBack;
import com.iss.yimi.view.PopupMenu;
import com.iss.yimi.view.PopupMenu.MenuItem2;
import com.iss.yimi.view.PopupMenu.MenuItemClickListener;
import com.iss.yimi.view.RoundImageView;
import com.iss.yimi.view.SharePopup;
import com.iss.yimi.widget.ExpandableTextView;
import com.iss.yimi.widget.xlistview.XListViewOnlyDown;
import com.iss.yimi.widget.xlistview.XListViewOnlyDown.IXListViewListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Detail screen for a single talk; it also acts as the TalkOperateListener for the shared link
 * movement method and for the comment views. Its fields are filled in initViews before any binding
 * happens.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MicunTalkDetailActivity extends BaseActivity implements OnClickListener, TalkOperateListener {

    /**
     * Intent extra holding a serialized MiCunItemModel; when it is present, no detail request is
     * made.
     */
    public static final String ITEM_MODEL_EXTRA = "micun_item_model";
    /**
     * Intent extra holding a talk id; it is read only when the Intent has no data URI and no model
     * extra.
     */
    public static final String ITEM_ID_EXTRA = "micun_item_id";
    /**
     * Intent extra flag; when true, the first WHAT_LIST_UPDATED scrolls the list to its last
     * comment, once.
     */
    public static final String FULL_DOWN_EXTRA = "full_down";
    /**
     * Result extra key under which finish() returns the current talk model.
     */
    public static final String REQUEST_ITEM_MODEL = "request_micun_item_model";
    /**
     * Result extra key, set only after a successful delete, telling the caller the talk is gone.
     */
    public static final String REQUEST_ITEM_MODEL_DEL = "request_micun_item_model_del";
    public static final String TITLE_EXTRA = "micun_title";
    /**
     * Above this many praises the avatar grid gets 13 cells instead of 16 and a "look all" entry
     * is shown; at 16 or fewer it is not.
     */
    public static final int GOOD_PREVIEW_LIMIT = 16;// 赞的头像的预览限制

    // 赞的结果
    public static final int WHAT_PRAISE_SUCCESS = 10000;
    // 取消赞的结果
    public static final int WHAT_PRAISE_CANCEL_SUCCESS = 10001;
    // 删除说说失败
    public static final int WHAT_DELETE_TALK_FAIL = 10002;
    // 删除说说结果
    public static final int WHAT_DELETE_TALK_RESULT = 10003;
    // 删除说说
    public static final int WHAT_DELETE_TALK_SUCCESS = 10004;
    // 删除评论失败
    public static final int WHAT_DELETE_COMMENT_FAIL = 10005;
    // 删除评论成功
    public static final int WHAT_DELETE_COMMENT_SUCCESS = 10006;
    // 评论成功
    public static final int WHAT_COMMENT_SUCCESS = 10007;
    // 评论请求结束后重新启用发送
    public static final int WHAT_COMMENT_LIST_REFRESH = 10107;
    // 评论失败
    public static final int WHAT_TALK_LOAD_FAIL = 10008;
    // 获取说说详情成功
    public static final int WHAT_TALK_LOAD_SUCCESS = 10009;
    // listview数据更新后
    public static final int WHAT_LIST_UPDATED = 10010;
    // 就收到下拉加载更多评论
    public static final int WHAT_COMMENT_LIST_MORE = 10011;

    /**
     * Log tag derived from the class's simple name.
     */
    public static final String TAG = MicunTalkDetailActivity.class.getSimpleName();

    //show data view
    private RoundImageView avatarView;//头像
    private ImageView vIcon;//加V认证符号
    private TextView nameText;//用户名
    private TextView timeText;//说说时间
    private TalkImgGridView imageGrid;//多张显示        
    private ImageView singleImage;//单张图片
    private ExpandableTextView contentView;//文字内容(可折叠的)        
    private TextView contentText;//文字内容(不可折叠的)
    private TextView contentAllText;//显示全文
    private TextView deleteText;//删除按钮
    private TextView shareText;//分享按钮
    private TextView goodText;//点赞按钮
    private TextView commentText;//评论按钮
    private FrameLayout moreInfoLayout;//更多Info Layout
    private ImageView arrowImage;//箭头
    private LinearLayout allGoodLayout;//所有赞同
    private GridView allGoodGrid;//其他赞同头像
    private LinearLayout allGoodCountLayout;//所有赞的总数的layout
    private TextView allGoodCountText;//所有赞的总数
    private LinearLayout dividerLine;//虚线
    private View headerView;    
    private XListViewOnlyDown listView;
    private CommentAdapter commentAdapter;    

    /**
     * The field is only a tap target: clicking it runs the same gated comment flow as the header's
     * comment button.
     */
    private EditText commentEdit;//底部对说说的评论(假的,点击后会显示CommentSend)
    private ImageView footGoodButton;//底部对赞的按钮
    private ImageView footShareButton;//底部对分享的按钮
    /**
     * Set in onCreate to this activity; the praise-grid layout code reads resources through it.
     */
    public Context context;
    /**
     * A single slot, overwritten by goToLogin, goToUpdateInfo and goToUpdateMobile, and run then
     * cleared in onActivityResult, so only the most recently deferred action survives.
     */
    private PendingAction pendingAction;
    private PraiseAdapter praiseAdapter;
    SharePopup shareDialog;

    /**
     * Set only by WHAT_DELETE_TALK_SUCCESS; finish() adds REQUEST_ITEM_MODEL_DEL to the result
     * when it is true.
     */
    private boolean talkDeleted = false;
    /**
     * One-shot scroll request from FULL_DOWN_EXTRA; WHAT_LIST_UPDATED resets it to false after the
     * first scroll.
     */
    private boolean loadFullDown = false;
    /**
     * Replaced by a new CommentSend on each onCommentAction; onPause and a successful comment
     * dismiss the current one.
     */
    private CommentSend commentSend = null;

    /**
     * Request codes for startOtherActivity; onActivityResult uses them to decide whether to replay
     * pendingAction, reopen the report screen, or finish.
     */
    private final int REQUEST_LOGIN = 20000;
    private final int REQUEST_UPDATE_INFO = 20001;
    private final int REQUEST_LOGIN_JUBAO = 20002;
    private final int REQUEST_VERIFY_MOBILE = 20003;

    /**
     * Null until it arrives from the Intent or from WHAT_TALK_LOAD_SUCCESS; bindHeader and the
     * handler branches that use talk depend on it being set.
     */
    MiCunItemModel talk = null;
    /**
     * Batch-size threshold: a loaded batch with at least 500 comments turns pull-to-load on, a
     * smaller one turns it off.
     */
    private int pageSize = 500;// 单页多条数据
    /**
     * The same list instance is handed to CommentAdapter in initViews, so adding to or removing
     * from it changes what the list shows after notifyDataSetChanged.
     */
    private List<Comment> comments = new ArrayList<Comment>();
    /**
     * Comments posted from this screen, kept apart so loadMoreComments can take them out of
     * comments before choosing the paging cursor.
     */
    private List<Comment> addedComments = new ArrayList<Comment>();// 新增加的数据
    /**
     * Kept so an open comment menu can be dismissed before a new one is shown.
     */
    private PopupMenu actionMenu = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before the branch below, because it reads talk from the Intent and
        // creates commentAdapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_micun_talk_detail_activity);
        context = this;
        initViews();
        if (talk != null) {
            try {
                bindHeader();
                // With five or fewer comments, the list embedded in the model is taken as
                // complete. For example, a count of "3" binds those three locally, while "12"
                // makes loadMoreComments fetch the rest. A non-numeric count throws here, and the
                // catch below leaves the header bound but the list empty.
                if (Integer.parseInt(talk.getComment_count()) <= 5) {//如果评论总数不超过5条的说说
                    comments.addAll(talk.getComment_list());
                    commentAdapter.notifyDataSetChanged();
                    // Posted rather than handled directly, so the optional scroll to the bottom
                    // runs after the adapter has been notified.
                    getHandler().sendMessage(getHandler().obtainMessage(WHAT_LIST_UPDATED, null));
                    listView.setPullLoadEnable(false);
                } else {//如果评论总数大于5条的说说
                    loadMoreComments();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // No model came in the Intent, so the talk is fetched by id and bound later in
            // WHAT_TALK_LOAD_SUCCESS.
            loadTalkDetail();//获取talk
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the comment input when the screen leaves the foreground, so it is not left open
        // over another activity.
        if (commentSend != null) {
            commentSend.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();        
    }

    @Override
    protected void onDestroy() {        
        super.onDestroy();
        // Both lists are emptied when the activity is destroyed; the adapter shares comments, so
        // it ends up empty too.
        if (comments != null) {
            comments.clear();
        }
        if (addedComments != null) {
            addedComments.clear();
        }
    }

    /**
     * Wires the title bar, reads the Intent, inflates the header and finds its views, sets up the
     * comment list, and makes the text plain and link-clickable. It must run before bindHeader,
     * which assumes every view field is set.
     */
    private void initViews() {
        setBtnLeft(R.drawable.btn_back, this);
        setOperateTxt(getString(R.string.service_micun_jubao), this);
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // getExtras() returns null for an Intent without extras; the resulting exception
                // drops into the catch, which sets the default title and leaves talk null, so
                // onCreate falls back to loadTalkDetail.
                talk = (MiCunItemModel) intent.getExtras().getSerializable(ITEM_MODEL_EXTRA);
                if (intent.hasExtra(TITLE_EXTRA)) {
                    setTitle(intent.getStringExtra(TITLE_EXTRA));
                } else {
                    setTitle(getString(R.string.life_title_micun_detail));
                }
                // Reads the one-shot scroll flag; it defaults to false when the extra is absent.
                loadFullDown = intent.getExtras().getBoolean(FULL_DOWN_EXTRA, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setTitle(getString(R.string.life_title_micun_detail));
            loadFullDown = false;
        }

        /*
         * 评论列表的头部为说说信息
         */
        headerView = LayoutInflater.from(this).inflate(R.layout.v4_2_2_service_micun_list_item_header, null);
        avatarView = (RoundImageView) headerView.findViewById(R.id.micun_item_avatar);//头像
        vIcon = (ImageView) headerView.findViewById(R.id.micun_item_v);
        nameText = (TextView) headerView.findViewById(R.id.micun_item_name);//用户名
        timeText = (TextView) headerView.findViewById(R.id.micun_item_time);//说说时间
        imageGrid = (TalkImgGridView) headerView.findViewById(R.id.micun_item_grid);//多张显示                    
        singleImage = (ImageView) headerView.findViewById(R.id.micun_item_img);//单张图片
        contentView = (ExpandableTextView) headerView.findViewById(R.id.micun_item_content);//文字内容(可折叠的)                
        contentText = (TextView) headerView.findViewById(R.id.micun_item_content_txt);//文字内容(不可折叠的)        
        contentAllText = (TextView) headerView.findViewById(R.id.micun_item_content_all);//显示全文
        deleteText = (TextView) headerView.findViewById(R.id.micun_item_del);//删除按钮
        goodText = (TextView) headerView.findViewById(R.id.micun_item_good);//点赞按钮
        shareText = (TextView) headerView.findViewById(R.id.micun_item_transpond);//分享按钮
        commentText = (TextView) headerView.findViewById(R.id.micun_item_comment);//评论按钮
        moreInfoLayout = (FrameLayout) headerView.findViewById(R.id.micun_more_info);//更多Info Layout
        arrowImage = (ImageView) headerView.findViewById(R.id.arror);//箭头
        allGoodLayout = (LinearLayout) headerView.findViewById(R.id.micun_item_all_good_linear);//所有赞同
        allGoodGrid = (GridView) headerView.findViewById(R.id.micun_item_all_good_grid);//其他赞同头像
        allGoodCountLayout = (LinearLayout) headerView.findViewById(R.id.micun_item_all_good_count_layout);//所有赞的总数的layout 
        allGoodCountText = (TextView) headerView.findViewById(R.id.micun_item_all_good_count);//所有赞的总数 
        dividerLine = (LinearLayout) headerView.findViewById(R.id.line);//虚线

        //评论列表
        listView = (XListViewOnlyDown) findViewById(R.id.service_micun_listview);
        // Pull-to-load stays off until a loaded batch reaches pageSize.
        listView.setPullLoadEnable(false);
        // The header is added before setAdapter and is registered as not selectable, so taps on it
        // are not treated as list item clicks.
        listView.addHeaderView(headerView, null, false);
        // The adapter is built over the comments field itself, not over a copy made here.
        commentAdapter = new CommentAdapter(this, comments);
        listView.setAdapter(commentAdapter);

        commentEdit = (EditText) findViewById(R.id.foot_comment_edt);//评论(假的,点击后会显示CommentSend)
        footGoodButton = (ImageView) findViewById(R.id.foot_good);//赞按钮
        footShareButton = (ImageView) findViewById(R.id.foot_share);//分享按钮

        //说说的内容用TextView来显示
        contentText.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        contentAllText.setVisibility(View.GONE);

        contentText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the text resets MiCunListAdapter.suppressDetailClick, which is a
                // static flag shared with the list adapter.
                MiCunListAdapter.suppressDetailClick = false;
            }
        });

        // Makes links inside the text clickable, and registers this activity as the
        // TalkOperateListener on the shared movement-method instance, so link taps reach methods
        // such as goInfoFromPatch.
        contentText.setMovementMethod(UrlLinkMovementMethod.getInstance());
        UrlLinkMovementMethod.getInstance().setITalkOperate(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        contentText.setLayoutParams(layoutParams);

        // Only pulling up to load more is handled; the refresh callback does nothing.
        listView.setXListViewListener(new IXListViewListener() {
            @Override
            public void onLoadMore() {
                loadMoreComments();
            }

            @Override
            public void onRefresh() {
            }
        });
    }

    /**
     * Stops both loading indicators and stamps the header with the current time as "yyyy-MM-dd
     * HH:mm".
     */
    public void refreshComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(FormatDataUtils.formatDate("yyyy-MM-dd HH:mm", System.currentTimeMillis()));
    }

    /**
     * Stops both indicators and also turns pull-to-load off, for when there is nothing more to
     * fetch.
     */
    public void loadMoreComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setPullLoadEnable(false);
    }

    /**
     * Fetches the next page of comments after the last one held. The request's finish callback
     * hands the request to WHAT_COMMENT_LIST_MORE, which appends the results and decides whether
     * to allow further loading.
     */
    private void loadMoreComments() {
        // Comments posted locally are taken out first, so the cursor below comes from the last
        // comment that came from the list rather than one added on this screen.
        comments.removeAll(addedComments);
        final MoreCommentsRequest request = new MoreCommentsRequest();
        Bundle param = new Bundle();
        param.putString("talk_id", talk.getTalk_id());
        // With an empty list no comment_id is sent, so only talk_id is passed to the request.
        if (comments != null && comments.size() > 0) {
            param.putString("comment_id", comments.get(comments.size() - 1).getComment_id());
        }
        // Every finished request is posted, whatever its outcome; WHAT_COMMENT_LIST_MORE checks
        // success through verifyLoginAndToast.
        request.request(this, param, new OperateCallback() {

            @Override
            public void onFinished() {
                if (request != null) {
                    getHandler().sendMessage(getHandler().obtainMessage(WHAT_COMMENT_LIST_MORE, request));
                }
            }
        });
    }

    /**
     * Finds the talk id and requests the talk's detail. A URI opened through a link carries the id
     * as the "TalkId" query parameter; otherwise the id comes from ITEM_ID_EXTRA.
     */
    private void loadTalkDetail() {
        String talkId = null;
        if (getIntent().getDataString() != null) {
            talkId = getIntent().getData().getQueryParameter("TalkId");
        } else {
            try {
                // An Intent with no extras throws the NullPointerException caught below, leaving
                // talkId null.
                Bundle extras = getIntent().getExtras();
                talkId = extras.getString(ITEM_ID_EXTRA);
            } catch (NullPointerException e) {
            }
        }
        // Without an id the user only sees a failure toast; the header stays unbound and no
        // request is sent.
        if (talkId == null) {
            DialogUtils.showToast(this, "获取说说详情失败");
        } else {
            LogUtils.e("MicunTalkDetailActivity", "talk_id:" + talkId);
            final TalkDetailRequest request = new TalkDetailRequest();
            Bundle param = new Bundle();
            param.putString("talk_id", talkId);
            // The request's finish callback posts the request under WHAT_TALK_LOAD_SUCCESS
            // whatever the result; that handler branch checks success before it parses anything.
            request.request(this, param, new OperateCallback() {

                @Override
                public void onFinished() {
                    if (request != null) {
                        getHandler().sendMessage(
                                getHandler().obtainMessage(WHAT_TALK_LOAD_SUCCESS, request));
                    }
                }
            });
        }
    }

    /**
     * Fills every header view from the talk field and sets up their listeners; talk must be
     * non-null. It runs once per load, after which the praise and comment sections are refreshed
     * on their own as actions complete.
     */
    private void bindHeader() {//绑定主说说的信息        
        ImageLoader.getInstance().displayImage(getApplicationContext(), avatarView, talk.getHead_portrait());//头像
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAccountClick(talk.getAccount(), talk.getUsername());
            }
        });
        // Only a talk_type of "1" hides the verified icon; any other value leaves it as the layout
        // defines it.
        if ("1".equals(talk.getTalk_type())) {//talk_type为1时隐藏认证图标
            vIcon.setVisibility(View.GONE);
        }
        String user_name = ContactManager.getInstance().getDisplayName(talk.getAccount(), talk.getUsername());
        //用户名                        
        SpannableStringBuilder ssb = new SpannableStringBuilder(user_name);
        // Two spaces are appended and the image span covers only the last one, so the first space
        // is the gap before the badge. For example, "Ann" becomes "Ann  " with length 5, and the
        // span covers index 4 to 5.
        if ("1".equals(talk.getGrade_type())) {
            ssb.append("  ");//多加两个空格, 会在空格的地方添加图标
            Drawable d = getResources().getDrawable(R.drawable.ic_yimi_official);
            // An ImageSpan needs explicit bounds; the drawable's intrinsic size is used here.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());// 设置边界
            ssb.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), ssb.length() - 1, ssb.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        nameText.setText(ssb);
        nameText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAccountClick(talk.getAccount(), talk.getUsername());
            }
        });
        setupDeleteButton(talk);//删除按钮                
        timeText.setText(talk.getShow_date());//说说时间                
        setupContent(talk);//文字内容
        setupShareCount(talk);//分享按钮
        setupPhotos(talk);//图片
        // The comment section runs before the praise section; both recompute the list background
        // and set identical arrow margins.
        updateCommentSection(talk);//评论按钮
        updatePraiseSection(talk);//所有赞同
        updateCommentVisibility();
    }

    /**
     * Reads the talk field, not a parameter: the extra-info area is hidden only when the comment
     * list and the praise list are both null or empty.
     */
    private void updateCommentVisibility() {
        if ((talk.getComment_list() == null || talk.getComment_list().size() == 0)
                && (talk.getPraise_list() == null || talk.getPraise_list().size() == 0)) {
            moreInfoLayout.setVisibility(View.GONE);
        } else {
            moreInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the author of the talk sees the delete button; a tap opens a two-button confirmation,
     * and only its delete button calls deleteTalk.
     */
    private void setupDeleteButton(final MiCunItemModel model) {
        if (UserManager.getInstance().isCurrentAccount(model.getAccount())) {
            deleteText.setVisibility(View.VISIBLE);
            deleteText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogUtils.showIconPromptTwoButtons(MicunTalkDetailActivity.this, 0,
                            getString(R.string.prompt),
                            getString(R.string.prompt_delete_micun_shuoshuo),
                            getString(R.string.delete),
                            getString(R.string.cancel), new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    deleteTalk(model);
                                }
                            }, null);
                }
            });
        } else {
            deleteText.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the talk's row from the local MicunPlaza table first, then sends the delete request.
     * Success posts the model under WHAT_DELETE_TALK_SUCCESS, which closes the screen; otherwise
     * the request goes to WHAT_DELETE_TALK_RESULT, which shows its error.
     */
    private void deleteTalk(final MiCunItemModel model) {
        // The where clause is built by appending the talk id as it stands.
        DbManager.getInstance().getDatabase(this).deleteByWhere(MicunPlaza.class, "talk_id=" + model.getTalk_id());// db中删除talkId对应的内容
        final DelMiCunRequest request = new DelMiCunRequest();
        Bundle param = new Bundle();
        param.putString("talk_id", model.getTalk_id());
        request.load(getApplicationContext(), param, new OperateCallback() {
            @Override
            public void onFinished() {
                if (request != null && request.isSuccess()) {
                    getHandler().sendMessage(getHandler().obtainMessage(WHAT_DELETE_TALK_SUCCESS, model));
                } else {
                    getHandler().sendMessage(getHandler().obtainMessage(WHAT_DELETE_TALK_RESULT, request));
                }
            }
        });
    }

    /**
     * The trimmed content goes through EmojiParser, then EmojiParser2.buildHtmlText, then
     * EmojiManager, which swaps emoji for images sized to the v3_emoji_width_height dimension.
     */
    private void setupContent(final MiCunItemModel model) {
        contentText.setTag(0);
        // 赋值文字内容
        String mtxt = EmojiParser.getInstance(this).parse(model.getContent().trim());
        int emojiWidth = getResources().getDimensionPixelSize(R.dimen.v3_emoji_width_height);
        CharSequence charSequence = EmojiManager.getInstance().getEmojiSpannable(this,
                EmojiParser2.buildHtmlText(this, mtxt), emojiWidth);
        contentText.setText(charSequence);
        contentText.setTag(R.id.tag_expandable_text_view_reused, new Object());
        contentAllText.setVisibility(View.GONE);                
    }

    /**
     * A count of "0" shows the bare share label. A count string of five or more characters shows
     * "9999+", so "10000" becomes "9999+" while "9999" is shown as it is.
     */
    private void setupShareCount(final MiCunItemModel model) {
        if (model.getShare_count().equals("0")) {
            shareText.setText(getString(R.string.service_micun_share, ""));
        } else {
            if (model.getShare_count().length() >= 5) {
                shareText.setText("9999+");
            } else {
                shareText.setText(model.getShare_count());
            }
        }
        // Both share buttons act on the talk field instead of the parameter, and open the share
        // popup through goToMicunPubOperate.
        shareText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMicunPubOperate(talk);
            }
        });
        footShareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMicunPubOperate(talk);
            }
        });
    }

    /**
     * Exactly one photo goes in the single ImageView, two or more go to the grid, and with none
     * both are hidden.
     */
    private void setupPhotos(final MiCunItemModel model) {
        final List<Photo> photoList = model.getPhoto_list();
        int photoCount = photoList.size();
        if (photoCount == 1) {
            singleImage.setVisibility(View.VISIBLE);
            singleImage.setImageResource(R.drawable.default_pic);
            imageGrid.setVisibility(View.GONE);
            Photo photo = photoList.get(0);
            // The view is tagged with the thumbnail URL so the async callback below draws the
            // bitmap only if the view still expects that URL.
            singleImage.setTag(photo.getThumbnail_img());
            final String thumbnailPath = FileUtils.getInstance().getImageCachePath(this, photo.getThumbnail_img());
            ImageLoader.getInstance().fetchBitmap(this, photo.getThumbnail_img(), thumbnailPath, 0, new BitmapCallback() {

                @Override
                public void showBitmap(Bitmap bitmap, final String url) {
                    if (singleImage.getTag().equals(url)) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        int maxWidth = getResources().getDimensionPixelSize(R.dimen.micun_max_width);
                        // A tall or square image gets its width scaled down so that its height
                        // relates to maxWidth: with maxWidth 300 and a 200x400 bitmap, targetWidth
                        // is 300 * 200 / 400 = 150. A wide image is scaled to maxWidth. The result
                        // is also cached at thumbnailPath.
                        if (width <= height) {// 高图片
                            int targetWidth = maxWidth * width / height;
                            singleImage.setImageBitmap(PhotoUtils.getInstance().scaleBitmapAndCache(
                                      MicunTalkDetailActivity.this, bitmap, targetWidth, thumbnailPath));
                        } else {
                            singleImage.setImageBitmap(PhotoUtils.getInstance().scaleBitmapAndCache(
                                      MicunTalkDetailActivity.this, bitmap, maxWidth, thumbnailPath));
                        }
                    }
                }
            });
            singleImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The viewer gets every photo's full image URL, falling back to the thumbnail
                    // when the full URL is empty, and opens at index 0.
                    ArrayList<String> pics = new ArrayList<String>();
                    for (Photo s : photoList) {
                        String img = s.getImg();
                        if (TextUtils.isEmpty(img)) {
                            pics.add(s.getThumbnail_img());
                        } else {
                            pics.add(img);
                        }
                    }
                    Intent intent = new Intent(MicunTalkDetailActivity.this, PicActivity.class);
                    intent.putStringArrayListExtra("pics", pics);
                    intent.putExtra("index", 0);
                    startActivity(intent);
                }
            });
        } else if (photoCount > 1) {
            singleImage.setVisibility(View.GONE);
            imageGrid.setVisibility(View.VISIBLE);//显示多张图片
            imageGrid.bindPhotos(this, model);
            imageGrid.setOnNotifyDataSetChanged(new DataSetChangedListener() {                
                @Override
                public void onDataSetChanged() {
                }
            });                                
        } else {
            singleImage.setVisibility(View.GONE);
            imageGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Derives both counts the same way: the parsed count string, or the list size when parsing
     * failed or gave 0. For example, an empty praise_count with three praises gives 3. The divider
     * shows only when both counts are positive, and the list uses the first background when at
     * least one is.
     */
    private void updateCommentBackground(final MiCunItemModel model) {
        int praiseCount = 0;
        try {
            praiseCount = Integer.parseInt(model.getPraise_count());
        } catch (Exception e) {
        }
        if (praiseCount == 0 && model.getPraise_list().size() > 0) {
            praiseCount = model.getPraise_list().size();
        }
        int commentCount = 0;
        try {
            commentCount = Integer.parseInt(model.getComment_count());
        } catch (Exception e) {
        }
        if (commentCount == 0 && model.getComment_list().size() > 0) {
            commentCount = model.getComment_list().size();
        }

        if (praiseCount > 0 && commentCount > 0) {
            dividerLine.setVisibility(View.VISIBLE);
        } else {
            dividerLine.setVisibility(View.GONE);
        }

        if (praiseCount > 0 || commentCount > 0) {//显示背景
            listView.setBackgroundResource(R.drawable.v4_2_2_service_comment_bg);
        } else {
            listView.setBackgroundResource(R.drawable.v4_2_2_service_comment_bg_2);
        }
    }

    /**
     * Refreshes the praise label, the footer heart icon, the click handlers and the avatar grid
     * from the model. It is called again after each praise or cancel, so the listeners and the
     * adapter are replaced every time.
     */
    private void updatePraiseSection(final MiCunItemModel model) {
        updateCommentBackground(model);

        int praiseCount = 0;
        final List<Praise> praiseList = model.getPraise_list();
        try {
            praiseCount = Integer.parseInt(model.getPraise_count());
        } catch (Exception e) {
        }
        if (praiseCount == 0 && praiseList.size() > 0) {
            praiseCount = praiseList.size();
        }
        if (praiseCount == 0) {//显示赞
            goodText.setText(getString(R.string.service_micun_good, ""));
        } else {//显示赞数
            // Counts from 10000 up are shown as "9999+".
            if (praiseCount >= 10000) {
                goodText.setText("9999+");
            } else {
                goodText.setText(praiseCount + "");
            }
        }
        // 用户赞过时显示已赞图标
        if (model.getPraise() != null) {
            footGoodButton.setImageResource(R.drawable.v4_micun_like_selected_big);
        } else {
            footGoodButton.setImageResource(R.drawable.v4_micun_like_normal_big);
        }
        goodText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // If login or profile completion is needed, a PendingAction that clicks this same
                // view again is stored, so the toggle runs after the user returns.
                if (checkLogin(new PendingAction() {

                    @Override
                    public void run() {
                        view.performClick();
                    }
                })) {
                    if (model.getPraise() == null) {
                        requestPraise(model);
                    } else {
                        cancelPraise(model);
                    }
                }
            }
        });
        footGoodButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (checkLogin(new PendingAction() {

                    @Override
                    public void run() {
                        view.performClick();
                    }
                })) {
                    if (model.getPraise() == null) {
                        requestPraise(model);
                    } else {
                        cancelPraise(model);
                    }
                }
            }
        });

        if (praiseCount > 0) {
            allGoodLayout.setVisibility(View.VISIBLE);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            // The space left for avatars is the screen width minus the fixed side paddings, the
            // gaps between images and 50 pixels; it is split into 8 equal columns. For example, a
            // width of 640 gives 80-pixel columns.
            int width = screenWidth
                    - (2 * context.getResources().getDimensionPixelSize(R.dimen.v3_padding_twenty)
                    + 2 * context.getResources().getDimensionPixelSize(R.dimen.v4_related_qiye_interval)
                    + 7 * context.getResources().getDimensionPixelSize(R.dimen.good_image_horizontal_padding)
                    + context.getResources().getDimensionPixelSize(R.dimen.padding_txt)
                    + context.getResources().getDimensionPixelSize(R.dimen.good_image_horizontal_padding) + 50);

            int columnWidth = (width) / 8;
            allGoodGrid.setColumnWidth(columnWidth);
            // Above GOOD_PREVIEW_LIMIT the adapter is given 13 instead of 16; the count text below
            // is limited to a three-column width, and 13 plus those 3 columns fill the same two
            // rows of eight.
            if (praiseCount > GOOD_PREVIEW_LIMIT) {
                praiseAdapter = new PraiseAdapter(context, praiseList, 13, (width) / 8);

            } else {
                praiseAdapter = new PraiseAdapter(context, praiseList, 16, (width) / 8);
            }
            allGoodGrid.setAdapter(praiseAdapter);
            allGoodGrid.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Praise praise = praiseAdapter.getItem(position);
                    onAccountClick(praise.getAccount(), null);
                }
            });
            // Rows are ceil(size / 8) capped at 2: 5 praises give (4)/8+1 = 1, 9 give 2, and 20
            // still give 2. With an empty list, integer division gives (-1)/8 = 0, so one row.
            int gridCount = 0;
            if ((praiseList.size() - 1) / 8 + 1 < 2) {
                gridCount = (praiseList.size() - 1) / 8 + 1;
            } else {
                gridCount = 2;
            }
            // Height is rows times the column width plus the vertical gaps between rows; for
            // example, 80-pixel columns with 10-pixel gaps and 2 rows give 170.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    (width) / 8 * gridCount
                    + (gridCount - 1)
                    * context.getResources().getDimensionPixelSize(R.dimen.good_image_vertical_padding));
            allGoodLayout.setLayoutParams(layoutParams);

            // 只有赞数超过GOOD_PREVIEW_LIMIT时才展示全部列表入口
            if (praiseCount > GOOD_PREVIEW_LIMIT) {
                // Top padding of one row height plus the row gaps pushes the "look all" text down
                // onto the second row of avatars.
                allGoodCountLayout.setPadding(
                        0,
                        (width) / 8 + (gridCount - 1)
                        * context.getResources().getDimensionPixelSize(R.dimen.good_image_vertical_padding), 0, 0);
                allGoodCountText.setVisibility(View.VISIBLE);
                if (praiseCount >= 10000) {
                    allGoodCountText.setText(getString(R.string.v4_micun_good_look_all, "9999+"));
                } else {
                    allGoodCountText.setText(getString(R.string.v4_micun_good_look_all, praiseCount));
                }

                allGoodCountText.setTextSize(context.getResources().getDimensionPixelSize(
                        R.dimen.v3_txt_fourteen_px));
                // 限制在一行显示
                int limitValue = (columnWidth) * 3
                        + context.getResources().getDimensionPixelSize(R.dimen.good_image_horizontal_padding);
                if (measureTextWidth(this, allGoodCountText, allGoodCountText.getText().toString()) < limitValue) {
                    allGoodCountText.setTextSize(context.getResources().getDimensionPixelSize(
                            R.dimen.v3_txt_fourteen_px));
                } else {

                    allGoodCountText.setTextSize(context.getResources().getDimensionPixelSize(
                            R.dimen.v3_txt_thirteen_px));
                    if (measureTextWidth(this, allGoodCountText, allGoodCountText.getText().toString()) >= limitValue) {
                        allGoodCountText.setTextSize(context.getResources().getDimensionPixelSize(
                                R.dimen.v3_txt_twelve_px));
                    }
                }
                allGoodCountText.setTextColor(getResources().getColor(R.color.v3_green));
                Drawable d = getResources().getDrawable(R.drawable.v3_green_arrow_right);
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                allGoodCountText.setCompoundDrawables(null, null, d, null);
                allGoodCountText.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MicunTalkDetailActivity.this, MicunAllGoodListActivity.class);
                        intent.putExtra("talk_id", model.getTalk_id());
                        startActivity(intent);
                    }
                });
            } else {
                allGoodCountText.setVisibility(View.GONE);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    context.getResources().getDimensionPixelSize(R.dimen.array_width),
                    context.getResources().getDimensionPixelSize(R.dimen.array_height));
            // The arrow's right margin equals the comment button's width plus two ten-pixel
            // paddings, and its left margin takes the rest of the screen, which places it under
            // the comment button.
            int rightMargin = context.getResources().getDimensionPixelSize(R.dimen.v4_shuoshuo_commeng_width)
                    + context.getResources().getDimensionPixelSize(R.dimen.v3_padding_ten) * 2;
            params.setMargins(screenWidth
                    - context.getResources().getDimensionPixelSize(R.dimen.array_width) - rightMargin, 0, rightMargin, 0);
            arrowImage.setLayoutParams(params);
        } else {
            allGoodLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the comment count label and the arrow position, and replaces the listeners for the
     * comment button, the footer input and the comment list's account and item taps. All of them
     * are gated by checkLogin, and the comment actions also by checkMobile.
     */
    private void updateCommentSection(final MiCunItemModel model) {

        updateCommentBackground(model);

        int commentCount = 0;
        try {
            commentCount = Integer.parseInt(model.getComment_count());
        } catch (Exception e) {
        }
        // Same fallback as for praises: the list size is used when the count string is missing,
        // zero or not a number.
        if (commentCount == 0 && model.getComment_list().size() > 0) {
            commentCount = model.getComment_list().size();
        }
        if (commentCount == 0) {
            commentText.setText(getString(R.string.service_micun_commend, ""));
        } else {
            if (commentCount >= 10000) {
                commentText.setText("9999+");
            } else {
                commentText.setText(commentCount + "");
            }

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    context.getResources().getDimensionPixelSize(R.dimen.array_width),
                    context.getResources().getDimensionPixelSize(R.dimen.array_height));
            int rightMargin = context.getResources().getDimensionPixelSize(R.dimen.v4_shuoshuo_commeng_width)
                    + context.getResources().getDimensionPixelSize(R.dimen.v3_padding_ten) * 2;
            params.setMargins(screenWidth
                    - context.getResources().getDimensionPixelSize(R.dimen.array_width) - rightMargin, 0, rightMargin, 0);
            arrowImage.setLayoutParams(params);
        }

        commentText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The deferred action runs the checks again when it is replayed, because a return
                // from login can still need profile completion or mobile verification; each check
                // stores this same action again. Because of &&, checkMobile runs only when
                // checkLogin passes.
                PendingAction action = new PendingAction() {                    
                    @Override
                    public void run() {
                        if (checkLogin(this) && checkMobile(this)) {
                            onCommentAction(commentText, model, null, 0);
                        }
                    }
                };            	
                if (checkLogin(action) && checkMobile(action)) {
                    onCommentAction(commentText, model, null, 0);
                }
            }
        });

        // The footer input acts only as a button; it opens the same CommentSend anchored on
        // commentText, with no comment to reply to.
        commentEdit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                PendingAction action = new PendingAction() {                    
                    @Override
                    public void run() {
                        if (checkLogin(this) && checkMobile(this)) {
                            onCommentAction(commentText, model, null, 0);
                        }
                    }
                };
                if (checkLogin(action) && checkMobile(action)) {
                    onCommentAction(commentText, model, null, 0);
                }
            }
        });

        commentAdapter.setOnAccountClickListener(new AccountClickListener() {
            @Override
            public void onAccountClick(final String account, final String name) {
                // Opening a commenter's profile from the list requires login, while the header
                // avatar and name open it directly.
                if (checkLogin(new PendingAction() {

                    @Override
                    public void run() {
                        MicunTalkDetailActivity.this.onAccountClick(account, name);
                    }
                })) {
                    MicunTalkDetailActivity.this.onAccountClick(account, name);
                }
            }
        });

        commentAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onClick(final Comment comment) {
                PendingAction action = new PendingAction() {                    
                    @Override
                    public void run() {
                        if (checkLogin(this) && checkMobile(this)) {
                            // Tapping one's own comment opens the delete menu anchored on the
                            // avatar; tapping anyone else's opens a reply to that comment.
                            if (UserManager.getInstance().isCurrentAccount(comment.getAccount())) {
                                showCommentMenu(avatarView, model, comment);
                            } else {
                                onCommentAction(commentText, model, comment, 0);
                            }
                        }
                    }
                };            	
            	
                if (checkLogin(action) && checkMobile(action)) {
                    if (UserManager.getInstance().isCurrentAccount(comment.getAccount())) {
                        showCommentMenu(avatarView, model, comment);
                    } else {
                        onCommentAction(commentText, model, comment, 0);
                    }
                }
            }
        });
    }

    /**
     * Notifies the adapter, posts WHAT_LIST_UPDATED for the optional scroll, and allows
     * pull-to-load only when the last batch was full.
     */
    private void updateListAfterLoad(boolean continueBind) {
        commentAdapter.notifyDataSetChanged();
        getHandler().sendMessage(getHandler().obtainMessage(WHAT_LIST_UPDATED, null));
        if (continueBind) {
            // 让其可以再刷新下
            listView.setPullLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
        }
    }

    /**
     * Sends a praise for the talk. The finish callback always posts a bundle under
     * WHAT_PRAISE_SUCCESS: it holds the model and whatever Praise came back, plus an "error" entry
     * on failure, using the service's message or a fixed fallback.
     */
    private void requestPraise(final MiCunItemModel model) {
        if (model != null) {
            final PraiseService praiseService = new PraiseService();
            Bundle param = new Bundle();
            param.putString("talk_id", model.getTalk_id());
            praiseService.load(getApplicationContext(),
                    param, new OperateCallback() {

                        @Override
                        public void onFinished() {
                            if (praiseService != null) {
                                Bundle bundle = new Bundle();
                                if (!praiseService.isSuccess()) {
                                    bundle.putString("error",
                                            praiseService.getErrorMessage() != null ? praiseService.getErrorMessage()
                                                    : "赞失败");
                                }
                                bundle.putSerializable("MiCunItemModel", model);
                                bundle.putSerializable("Praise", praiseService.getPraise());
                                getHandler().sendMessage(
                                        getHandler().obtainMessage(WHAT_PRAISE_SUCCESS, bundle));
                            }
                        }
                    });
        }
    }

    /**
     * On success, removes the comment from the model's list, from comments and from addedComments,
     * then decrements the count string before posting WHAT_DELETE_COMMENT_SUCCESS; on failure the
     * request goes to WHAT_DELETE_COMMENT_FAIL for its error toast.
     */
    private void deleteComment(final MiCunItemModel model, final Comment comment) {
        final DelCommentsRequest request = new DelCommentsRequest();
        Bundle param = new Bundle();
        param.putString("talk_id", model.getTalk_id());
        param.putString("commentid", comment.getComment_id());
        request.load(getApplicationContext(), param, new OperateCallback() {

            @Override
            public void onFinished() {

                if (request != null && request.isSuccess()) {
                    model.getComment_list().remove(comment);
                    comments.remove(comment);
                    addedComments.remove(comment);
                    int count = 0;
                    try {
                        count = Integer.parseInt(model.getComment_count());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The decrement is floored at zero: "0" becomes -1 and is then stored as "0";
                    // an unparsable count is treated as 0 and stored as "0" as well.
                    count--;
                    if (count >= 0) {
                        model.setComment_count(String.valueOf(count));
                    } else {
                        count = 0;
                        model.setComment_count(String.valueOf(count));
                    }
                    // 更新评论数量
                    getHandler().sendMessage(
                            getHandler().obtainMessage(WHAT_DELETE_COMMENT_SUCCESS, model));
                } else {
                    getHandler().sendMessage(
                            getHandler().obtainMessage(WHAT_DELETE_COMMENT_FAIL, request));
                }
            }
        });
    }

    /**
     * Cancels the current user's praise by its praise_id; nothing is sent when the model has no
     * own praise. On success the praise leaves the list, the own-praise slot is cleared, and the
     * count drops by one, floored at zero.
     */
    private void cancelPraise(final MiCunItemModel model) {
        if (model != null) {
            final Praise praise = model.getPraise();
            if (praise != null) {
                final TalkActionService service = new TalkActionService();
                Bundle param = new Bundle();
                param.putString("praise_id", praise.getPraise_id());
                service.load(getApplicationContext(), param, new OperateCallback() {

                    @Override
                    public void onFinished() {
                        if (service != null) {
                            if (service.isSuccess()) {
                                model.getPraise_list().remove(praise);
                                model.setPraise(null);
                                int praiseCount = 0;
                                try {
                                    praiseCount = Integer.parseInt(model.getPraise_count());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                praiseCount--;
                                if (praiseCount >= 0) {
                                    model.setPraise_count(String.valueOf(praiseCount));
                                } else {
                                    praiseCount = 0;
                                    model.setPraise_count(String.valueOf(praiseCount));
                                }
                            }
                            // Posted whether or not the cancel succeeded; the handler shows any
                            // error and refreshes from the talk field.
                            getHandler().sendMessage(
                                    getHandler().obtainMessage(WHAT_PRAISE_CANCEL_SUCCESS, service));
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds a one-item menu whose item id 1 is delete, and sends the delete request when that
     * item is chosen.
     */
    private void showCommentMenu(final View view, final MiCunItemModel model, final Comment comment) {
        List<MenuItem2> list = new ArrayList<MenuItem2>();
        MenuItem2 mi2 = new MenuItem2();
        mi2.setId(1);
        mi2.setColor(getResources().getColor(R.color.del_red));
        mi2.setValue(getString(R.string.delete));
        list.add(mi2);
        // An already showing menu is closed first, so two menus are never open at once.
        if (actionMenu != null && actionMenu.isShowing()) {
            actionMenu.dismiss();
        }
        actionMenu = new PopupMenu(this);
        actionMenu.show(view, list);
        actionMenu.setIOnClickListener(new MenuItemClickListener() {

            @Override
            public void onItemClick(View v, MenuItem2 item) {
                if (item.getId() == 1) {
                    deleteComment(model, comment);
                }
            }
        });
    }

    /**
     * Opens the report screen for this talk when logged in; otherwise it starts login with
     * REQUEST_LOGIN_JUBAO, and onActivityResult calls this method again on success. With no talk
     * or talk id, nothing happens.
     */
    private void openJubao() {
        if (UserManager.getInstance().hasLoginInfo(this)) {
            if (talk != null && talk.getTalk_id() != null) {
                Bundle bundle = new Bundle();
                bundle.putString("talk_id", talk.getTalk_id());
                startOtherActivity(MicunJubaoActivity.class, bundle);
            }
        } else {
            startOtherActivity(LoginActivity.class, null, REQUEST_LOGIN_JUBAO);
        }
    }

    /**
     * Handles every WHAT_* message posted by the network callbacks. Any exception inside is
     * printed and swallowed, so a failing branch leaves the views as they were.
     */
    @Override
    public void handlerMessage(Message msg) {
        try {
            Bundle bundle;
            switch (msg.what) {
                case WHAT_PRAISE_SUCCESS:
                    bundle = (Bundle) msg.obj;
                    // The presence of the "error" key is what marks a failed praise; only then is
                    // the toast shown, and the model is left unchanged.
                    if (bundle.containsKey("error")) {
                        DialogUtils.showToast(this, bundle.getString("error"));
                    } else {
                        MiCunItemModel model = (MiCunItemModel) bundle
                                .getSerializable("MiCunItemModel");
                        Praise praise = (Praise) bundle.getSerializable("Praise");
                        if (praise != null) {
                            model.setPraise(praise);
                            // The new praise goes in at index 0, so the current user's avatar
                            // appears first in the grid. An unparsable count is treated as 0 and
                            // becomes "1".
                            model.getPraise_list().add(0, praise);//更新缓存
                            int count = 0;
                            try {
                                count = Integer.parseInt(model.getPraise_count());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            count++;
                            model.setPraise_count(String.valueOf(count));
                        }
                        updatePraiseSection(model);
                        updateCommentVisibility();
                    }
                    break;
                case WHAT_PRAISE_CANCEL_SUCCESS:
                    TalkActionService actionService = (TalkActionService) msg.obj;
                    // verifyLoginAndToast gates the refresh; the model was already changed in the
                    // callback, so only the views are updated here.
                    if (actionService.verifyLoginAndToast(this)) {
                        updatePraiseSection(talk);
                        updateCommentVisibility();
                    }
                    break;
                case WHAT_DELETE_TALK_RESULT:
                // Delete-talk failure falls through to the same handling as delete-comment
                // failure: show the request's error, then refresh the comment section and the
                // extra-info visibility.
                case WHAT_DELETE_COMMENT_FAIL: {// 失败
                    BaseOperate request = (BaseOperate) msg.obj;
                    request.verifyLoginAndToast(getApplicationContext());
                    updateCommentSection(talk);
                    updateCommentVisibility();
                }
                    break;
                case WHAT_DELETE_TALK_SUCCESS:
                    // The flag must be set before finish(), which reads it to add
                    // REQUEST_ITEM_MODEL_DEL to the result.
                    talkDeleted = true;
                    finish();//删除后关闭页面
                    break;
                case WHAT_DELETE_COMMENT_SUCCESS:
                    updateCommentSection(talk);
                    updateCommentVisibility();
                    break;
                case WHAT_COMMENT_SUCCESS:
                    updateCommentSection(talk);
                    updateCommentVisibility();
                    // The new comments were already added to comments in the CommentSend callback;
                    // this only redraws the list.
                    commentAdapter.notifyDataSetChanged();
                    if (commentSend != null) {
                        commentSend.dismiss();
                    }
                    Toast.makeText(this, getString(R.string.v4_micun_comment_success), Toast.LENGTH_LONG).show();
                    break;                
                // Also used by onCommentAction when sending a comment fails, to show the
                // operation's error.
                case WHAT_TALK_LOAD_FAIL:
                    BaseOperate operate = (BaseOperate) msg.obj;
                    if (operate != null) {
                        operate.verifyLoginAndToast(this);
                    }
                    break;
                case WHAT_TALK_LOAD_SUCCESS:
                    TalkDetailRequest request = (TalkDetailRequest) msg.obj;
                    if (request.verifyLoginAndToast(this)) {
                        // The talk is parsed with the account only when a stored user has both an
                        // account and a token; otherwise it is parsed with null.
                        JSONObject json = request.getJson().optJSONObject("talk_detail");
                        User user = UserManager.getInstance().loadUser(this);
                        if (user != null && !StringUtils.isEmptyString(user.getAccount())
                                && !StringUtils.isEmptyString(user.getUser_token())) {
                            talk = TalkJsonParser.parseTalk(json, user.getAccount());
                        } else {
                            talk = TalkJsonParser.parseTalk(json, null);
                        }
                        if (comments != null && talk != null && talk.getComment_list() != null) {
                            comments.addAll(talk.getComment_list());
                        }
                        this.bindHeader();
                        updateCommentVisibility();

                        LogUtils.e("MicunCommentView", "mTalk.getComment_list().size()：" + talk.getComment_list().size());
                        // A talk arriving with pageSize or more embedded comments turns
                        // pull-to-load on.
                        updateListAfterLoad(talk.getComment_list().size() >= pageSize);
                    }
                    break;
                case WHAT_LIST_UPDATED:
                    if (loadFullDown) {
                        try {
                            // Scrolls past the header views to the last adapter row; the flag is
                            // then cleared so later updates do not scroll.
                            listView.smoothScrollToPosition(listView.getHeaderViewsCount() + commentAdapter.getCount());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        loadFullDown = false;
                    }
                    break;
                case WHAT_COMMENT_LIST_MORE:	
                	LogUtils.e("MicunCommentView", "getComment WHAT_GET_COMMENT_LIST start");
                    MoreCommentsRequest commentsRequest = (MoreCommentsRequest) msg.obj;
                    // Fetched comments are appended after the existing ones, and pull-to-load
                    // stays on only if this batch held pageSize or more.
                    if (commentsRequest.verifyLoginAndToast(this)) {
                        if (comments == null) {
                            comments = new ArrayList<Comment>();
                        }
                        if (commentsRequest.getComments() != null) {
                            comments.addAll(commentsRequest.getComments());
                        }
                        LogUtils.e("MicunCommentView", "operate.getMoreComment().size()：" + commentsRequest.getComments().size());
                        updateListAfterLoad(commentsRequest.getComments().size() >= pageSize);
                        LogUtils.e("MicunCommentView", "getComment WHAT_GET_COMMENT_LIST end");
                    }
                    break;
                // Posted after both the success and the failure message, so the send button is
                // enabled again whatever the outcome.
                case WHAT_COMMENT_LIST_REFRESH:
                    commentSend.enableSend();
                    break;
                default:
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View arg0) {
        // Handles the title bar only: the left button closes the screen and the right text opens
        // the report flow.
        switch (arg0.getId()) {
            case R.id.include_title_btn_left:
                finish();
                break;
            case R.id.include_title_txt_right:// 举报的textview
                openJubao();
                break;
            default:
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to ShareManager first, so share SDK callbacks get it before the
        // request codes are checked.
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK != resultCode) {
            // Cancelling the login started by REQUEST_LOGIN closes the whole detail screen.
            if (REQUEST_LOGIN == requestCode) {
                // 登录失败则退出
                this.finish();
            }
        } else {
            switch (requestCode) {
                case REQUEST_LOGIN:
                    // After login the profile may still be incomplete; the same pending action is
                    // handed on to the update-info screen instead of being run now.
                    if (UserManager.getInstance().isProfileIncomplete(this, false)) {
                        goToUpdateInfo(pendingAction);
                    } else {
                        if (pendingAction != null) {
                            pendingAction.run();
                        }
                        pendingAction = null;
                    }
                    break;
                case REQUEST_UPDATE_INFO:// 信息完善回调
                case REQUEST_VERIFY_MOBILE:
                    if (pendingAction != null) {
                        pendingAction.run();
                    }
                    pendingAction = null;
                    break;
                case REQUEST_LOGIN_JUBAO:
                    openJubao();
                    break;
                default:
            }
        }
    }

    /**
     * Builds a ShareItem with share source "3", the talk's HTML-processed text as plain text, and
     * its share URL, and shows a new share popup in place of any earlier one.
     */
    private void shareTalk(MiCunItemModel item) {
        ShareItem shareItem = new ShareItem();
        shareItem.setShare_source("3");
        shareItem.setTitle(getString(R.string.share_title_shuoshuo));
        shareItem.setTalkContent(this, EmojiParser2.buildHtmlText(context, item.getContent()).toString());
        shareItem.setId(item.getTalk_id());
        shareItem.setUrl(ApiUrls.getTalkShareUrl(item.getTalk_id()));

        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        shareDialog = new SharePopup(this);
        shareDialog.setShareItem(shareItem);
        final MiCunItemModel model = item;
        shareDialog.setSnsPostListener(new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA arg0, int arg1, SocializeEntity arg2) {
                // Only status 200 counts as a completed share; the model's count goes up by one
                // and the label is redrawn with the same formatting rules as setupShareCount.
                if (arg1 == 200) {
                    int shareCount = Integer.valueOf(model.getShare_count());
                    model.setShare_count(String.valueOf(shareCount + 1));//更新说说Share_count的值
                    if (model.getShare_count().equals("0")) {
                        shareText.setText(getString(R.string.service_micun_share, ""));
                    } else {
                        if (model.getShare_count().length() >= 5) {
                            shareText.setText("9999+");
                        } else {
                            shareText.setText(model.getShare_count());
                        }
                    }
                }
            }
        });
        shareDialog.show(getWindow().getDecorView());
    }

    @Override
    public void finish() {
        // Recycles the bitmaps tracked by BitmapCache, then returns RESULT_OK with the current
        // talk, plus the deleted flag when it is set.
        BitmapCache.getInstance().recycleTracked();
        Intent data = new Intent();
        data.putExtra(REQUEST_ITEM_MODEL, talk);
        if (talkDeleted) {
            data.putExtra(REQUEST_ITEM_MODEL_DEL, talkDeleted);
        }
        setResult(RESULT_OK, data);
        super.finish();
    }

    /**
     * Returns true only when the user is logged in and the profile is complete. Otherwise it
     * stores the action, opens the login or update-info screen, and returns false.
     */
    private boolean checkLogin(PendingAction action) {
        boolean isLogin = true;
        if (!UserManager.getInstance().hasLoginInfo(this)) {
            isLogin = false;
            goToLogin(action);
        } else if (UserManager.getInstance().isProfileIncomplete(this, false)) {
            goToUpdateInfo(action);
            isLogin = false;
        }
        return isLogin;
    }

    /**
     * Returns true only when the user is logged in and a mobile number is present. Otherwise it
     * stores the action and starts login or the mobile prompt; callers use it after checkLogin.
     */
    private boolean checkMobile(PendingAction action) {
        boolean isVerified = true;
        if (!UserManager.getInstance().hasLoginInfo(this)) {
            isVerified = false;
            goToLogin(action);
        } else if (UserManager.getInstance().isMobileMissing(this)) {
            isVerified = false;
            goToUpdateMobile(action);
        }
        return isVerified;
    }

    @Override
    public void onAccountClick(final String account, String name) {
        // 点击头像进入用户详情页
        Intent intent = new Intent(this, UserCenterActivity.class);
        intent.putExtra("account", account);
        startActivity(intent);
    }

    @Override
    public void goToMicunPubOperate(final MiCunItemModel model) {
        shareTalk(model);
    }

    @Override
    public void goToMicunDetailOperate(MiCunItemModel model) {
        // 在详情页不需要点击
    }

    @Override
    public void onCommentAction(TextView view, final MiCunItemModel model, final Comment comment, int commentPosition) {        
        commentSend = new CommentSend(this);
        commentSend.showAt(view, model, comment, commentPosition);
        commentSend.setCallBack(new CommentCallBack() {

            @Override
            public void doBack(BaseOperate operate) {
                if (operate != null && operate.isSuccess()) {
                    if (((CommentListService) operate).getComments() != null && ((CommentListService) operate).getComments().size() > 0) {
                        comments.addAll(((CommentListService) operate).getComments());
                        addedComments.addAll(((CommentListService) operate).getComments());
                    }
                    getHandler().sendMessage(
                            getHandler().obtainMessage(WHAT_COMMENT_SUCCESS, model));
                } else {
                    getHandler().sendMessage(
                            getHandler().obtainMessage(WHAT_TALK_LOAD_FAIL, operate));
                }
                getHandler().sendMessage(
                        getHandler().obtainMessage(WHAT_COMMENT_LIST_REFRESH, model));
            }
        });
    }

    @Override
    public void goToLogin(final PendingAction pendingAction) {
        // Stores the action for onActivityResult to replay after a successful login.
        this.pendingAction = pendingAction;
        startOtherActivity(LoginActivity.class, null, REQUEST_LOGIN);
    }

    @Override
    public void goToUpdateInfo(PendingAction pendingAction) {
        // The update-info screen is opened with type 1 and the stored nick and avatar, using empty
        // strings for either when it is missing.
        this.pendingAction = pendingAction;
        Bundle bundle = new Bundle();
        User user = UserManager.getInstance().loadUser(this);
        bundle.putInt("type", 1);
        if (user != null && user.getNick_name() != null) {
            bundle.putString("nick", user.getNick_name());
        } else {
            bundle.putString("nick", "");
        }
        if (user != null && user.getAvatar() != null) {
            bundle.putString("avatar", user.getAvatar());
        } else {
            bundle.putString("avatar", "");
        }
        startOtherActivity(FirstUpdateInfoActivity.class, bundle, REQUEST_UPDATE_INFO);
    }

    @Override
    public void goToUpdateMobile(PendingAction pendingAction) {
        // The action is stored even when no user is loaded; in that case no prompt appears and
        // nothing starts.
        this.pendingAction = pendingAction;
        User user = UserManager.getInstance().loadUser(this);
        if (user != null) {

            DialogUtils.showPromptWithDismiss(this, 0,
                    false, getResources().getString(R.string.prompt),
                    getString(R.string.prompt_identity_renzhen),
                    getResources().getString(R.string.bind), new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startOtherActivity(FirstVerifyMobileActivity.class, null, REQUEST_VERIFY_MOBILE);
                        }
                    },
                    null);
        }
    }

    @Override
    public void goInfoFromPatch(String result) {        
        try {
            Bundle bundle = new Bundle();
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("type")) {
                bundle.putSerializable("type", jsonObject.optString("type"));
            }
            if (jsonObject.has("id")) {
                bundle.putSerializable("id", jsonObject.optString("id"));
            }
            if (jsonObject.has("nick_name")) {
                bundle.putSerializable("company_name", jsonObject.optString("nick_name"));
            }
            this.startOtherActivity(MicunAssociateCompanyActivity.class, bundle, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Measures the text's pixel bounds with the TextView's current Paint, so it reflects the most
     * recent setTextSize; the context parameter is not read.
     */
    public static int measureTextWidth(Context context, TextView textView, String text) {
        Rect r = new Rect();
        textView.getPaint().getTextBounds(text, 0, text.length(), r);
        return r.width();
    }
}
