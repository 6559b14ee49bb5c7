/*
 * Shows one job's details and runs the apply and favorite flows for it. onCreate takes the job
 * from intent extras or a data URI and calls requestJobDetail. Every loader reply comes back
 * through the handler to handlerMessage, keyed by the MSG_ codes. A successful detail reply is
 * bound by bindJobDetail, which lists the company's other jobs and asks for related topics, and
 * the favorite state is then fetched. The apply button runs checkAndSubmit, whose flags let a
 * confirmed warning be skipped on re-entry, before submitData picks a request path. A tab strip
 * floats at offsets that computeSectionOffsets measures after layout.
 */
package com.iss.yimi.activity.work;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.iss.mikejz.R;
import com.iss.yimi.BaseFragmentActivity;
import com.iss.yimi.WebViewActivity;
import com.iss.yimi.activity.account.FirstUpdateBaseInfoActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.msg.map.MapNavigator;
import com.iss.yimi.activity.service.MicunMoreTopicsActivity;
import com.iss.yimi.activity.service.MicunTalkDetailActivity;
import com.iss.yimi.activity.service.adapter.RelatedTopicsAdapter;
import com.iss.yimi.activity.service.model.RelatedTopicsItemModel;
import com.iss.yimi.activity.service.request.RelatedTopicsRequest;
import com.iss.yimi.activity.work.adapter.JobPicAdapter;
import com.iss.yimi.activity.work.fragment.QiyeDetailFragment;
import com.iss.yimi.activity.work.fragment.ZhaopinFragment;
import com.iss.yimi.activity.work.request.AddFavJobRequest;
import com.iss.yimi.activity.work.request.FavoriteToggleLoader;
import com.iss.yimi.activity.work.request.DelFavJobRequest;
import com.iss.yimi.activity.work.request.ServiceCenterBaseLoader;
import com.iss.yimi.activity.work.request.ServiceCenterListLoader;
import com.iss.yimi.activity.work.request.ServiceCenterSearchLoader;
import com.iss.yimi.activity.work.request.WorkApplyRequest;
import com.iss.yimi.activity.work.util.FilterUtils;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.db.model.Area;
import com.iss.yimi.db.model.City;
import com.iss.yimi.db.model.Province;
import com.iss.yimi.model.ShareItem;
import com.iss.yimi.model.User;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.service.LocationHelper;
import com.iss.yimi.social.ShareManager;
import com.iss.yimi.util.DeviceInfo;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.view.BannerLayout;
import com.iss.yimi.view.CircularButton;
import com.iss.yimi.view.FuliLinearView;
import com.iss.yimi.view.LabelLinearView;
import com.iss.yimi.view.PromptDialog;
import com.iss.yimi.view.RoundImageView;
import com.iss.yimi.view.SharePopup;
import com.iss.yimi.view.ZhaopinPopupManager;
import com.iss.yimi.view.ZhaopinViewPager;
import com.iss.yimi.widget.scrollview.HoveringScrollview;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;
import com.pelvano.android.core.b.PrefsStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 职位详情页面/职位报名页面 v600
 */
public class WorkDetailActivityV6 extends BaseFragmentActivity implements
        OnClickListener,
        HoveringScrollview.OnScrollListener {

    /**
     * Intent extra key for the job to load. onCreate reads it, and the detail, favorite and apply
     * requests send the value as job_id.
     */
    public static final String JOB_ID_KEY = "job_id";

    /**
     * Extra key for the company id. The value scopes the related-topics query, the more-topics
     * screen and the factory car lines screen.
     */
    public static final String COMPANY_ID_KEY = "company_id";

    /**
     * Extra key for the company name. A non-empty value becomes the page title, and it also starts
     * the title passed to the service center picker.
     */
    public static final String COMPANY_NAME_KEY = "company_name";

    /**
     * Extra key for the int mode. When the key is absent, getInt falls back to MODE_NORMAL.
     */
    public static final String TYPE_KEY = "type";

    public static final String POSITION_KEY = "position";

    public static final String REQUEST_POSITION_KEY = "request_position";

    /**
     * Gender requirement text from req_sex. It is shown in the requirements table and passed to
     * FilterUtils.matchesGender in checkAndSubmit, and onJobSelected clears it when another job is
     * picked.
     */
    private String sexReq;
    /**
     * Age bounds kept as strings from the detail JSON. checkAndSubmit tests the user's age against
     * the female pair when the user's sex is 2 and against the male pair for any other sex.
     */
    private String ageMin, ageMax, maleAgeMin, maleAgeMax, femaleAgeMin, femaleAgeMax;

    /**
     * Request code shared by the more-topics list and by a single topic's detail screen opened
     * from showTalk.
     */
    public static final int REQUEST_MORE_TOPICS = 20300;

    /**
     * Upper limit on the topic rows that showTalk builds. When the reply's total count exceeds it,
     * the more-topics link is shown.
     */
    public static final int MAX_TOPICS_SHOWN = 5;

    public static final String TAG = WorkDetailActivityV6.class
            .getSimpleName();

    /**
     * Default mode, kept when the extras carry no type or the URI has no numeric Type parameter.
     */
    public static final int MODE_NORMAL = 0;

    public static final int MODE_DETAIL = 1;

    /**
     * Id of the job currently on display. onJobSelected replaces it in place when the user taps
     * another company job.
     */
    private String jobId = null;

    private String companyId = null;

    private String companyName = null;

    // 职位类型
    private int type = MODE_NORMAL;

    /**
     * Apply button. refreshButtons sets its text, background and enabled state from the job's
     * status, expiry and charge flag.
     */
    private CircularButton submitButton = null;

    /**
     * Handler message codes. Each loader is started with one of these, and handlerMessage switches
     * on msg.what to know which loader type msg.obj holds.
     */
    private final int MSG_JOB_DETAIL = 10000;

    private final int MSG_CODE_10001 = 10001;

    private final int MSG_ADD_FAVORITE = 10002;

    private final int MSG_REMOVE_FAVORITE = 10003;

    private final int MSG_APPLY_RESULT = 10004;

    private final int MSG_CODE_10005 = 10005;

    private final int MSG_CODE_10006 = 10006;

    private final int MSG_JOB_INFO = 10007;

    // 20000+ 页面请求码
    private final int REQUEST_LOGIN_SUBMIT = 20000;

    private final int REQUEST_LOGIN_ADD_FAVORITE = 20001;

    private final int REQUEST_LOGIN_REMOVE_FAVORITE = 20002;
    private final int REQUEST_UPDATE_INFO = 20003;

    /**
     * Request code for the service center picker. An OK result from it closes the recruitment
     * popup and clears audId.
     */
    private final int REQUEST_SELECT_SERVICE_CENTER = 20004;

    /**
     * Message code for the related-topics reply, which is passed to RelatedTopicsRequest and ends
     * in showTalk.
     */
    private final int MSG_RELATED_TOPICS = 10200;

    /**
     * Detail JSON last bound by bindJobDetail. It stays null until the first successful reply, so
     * until then sharing, the recruitment popup and the button refresh do nothing useful.
     */
    private JSONObject jobDetail = null;

    /**
     * Id of the chosen recruitment, taken from its audition_id. It is set automatically when
     * recruitment_info has exactly one entry, or else through setmAud_id or submitDataWithAud_id.
     * submitData branches on whether it is empty, and setting it to null forces the user to choose
     * again.
     */
    private String audId = null;

    /**
     * Favorite-state JSON from FavoriteToggleLoader, where a non-zero is_my_favorite means
     * favored. While it is null, toggleFavorite ignores taps, and handlerMessage requests it after
     * a detail load.
     */
    private JSONObject jobInfo = null;

    private HoveringScrollview scrollView;

    /**
     * Tab strip that onScroll moves between fixedTabContainer and suspendedContainer. It has one
     * parent at a time.
     */
    private View tabsView;

    private ViewGroup suspendedContainer;

    private ViewGroup fixedTabContainer;

    /**
     * Scroll offsets of the first two sections, measured by computeSectionOffsets. A firstTabTop
     * of 0 means nothing has been measured yet, and onScroll then returns early.
     */
    private int firstTabTop;

    private int secondTabTop;

    /**
     * Heights of the requirements and intro sections. Added to secondTabTop, they give the scroll
     * thresholds for tabs 3 and 4.
     */
    private int requireHeight;

    private int introHeight;

    private int relatedTopicsHeight;

    /**
     * Favorite icons. initViews sets their bounds because setCompoundDrawables draws a drawable at
     * the bounds it already has.
     */
    Drawable favorDrawable;
    Drawable favoredDrawable;
    /**
     * Screen metrics read in onCreate. widthPixels sizes the single job picture and the first
     * section offset.
     */
    DisplayMetrics displayMetrics;
    /**
     * Banner pictures, filled only when the job has two or more. onResume and the selection
     * listener take positions modulo its size.
     */
    ArrayList picList;
    JobPicAdapter picAdapter;
    /**
     * Banner used for multiple pictures. It stays null for zero or one picture, so onResume and
     * onPause skip it in that case.
     */
    BannerLayout viewPager;
    /**
     * Row of banner position dots that updatePosition rebuilds.
     */
    LinearLayout linearLayout;

    /**
     * Related-topics views, looked up in bindJobDetail before loadRelatedTopics runs, so they
     * exist by the time showTalk handles the reply.
     */
    public LinearLayout relatedTopicsLayout;

    /*** 更多话题 **/
    public LinearLayout moreTopicsLayout;

    public TextView moreTopicsText;

    public LinearLayout relatedTopicsItems;

    /**
     * 屏幕高度
     */
    private int availableHeight;

    private SharePopup shareDialog;

    /**
     * recruitment_info array from the detail. It feeds the pager adapter, the tab titles, the
     * recruitment popup and the charge check. When it is null or empty, submitting with no audId
     * goes straight to the service center list request.
     */
    private JSONArray array;

    private TabPageIndicator mIndicator;

    /**
     * Recruitment on the pager tab currently shown, updated on page change and passed to the popup
     * as its preselection. It stays null until the first page change.
     */
    private JSONObject selectedRecruitment;

    private FragmentPagerAdapter zhaopinAdapter;

    /**
     * Pager that cannot be swiped, with one ZhaopinFragment per recruitment. When its height
     * changes, the section offsets are measured again.
     */
    private ZhaopinViewPager mViewPager;
    private JSONArray relatedArray;

    /**
     * Auto-fling interval of the banner in milliseconds, i.e. 2.5 seconds per picture.
     */
    private final int BANNER_INTERVAL_MS = 2500;

    /**
     * One dot view per banner picture. onPause resets it to null and updatePosition rebuilds it.
     */
    private TextView[] positions = null;

    private List<View> viewList = new ArrayList<View>();

    /**
     * Flags that let checkAndSubmit skip a warning the user already confirmed. Confirming the
     * charge warning clears checkCharge, confirming the age warning clears checkCharge and
     * checkAge, and confirming the distance warning clears checkCity. initViews and bindJobDetail
     * set all three back to true.
     */
    boolean checkCharge;

    boolean checkAge;

    boolean checkCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v600_work_detail_activity);
        // Metrics are read first because bindJobDetail and computeSectionOffsets size views from
        // widthPixels.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mViewPager = (ZhaopinViewPager)findViewById(R.id.view_pager);
        // Swiping is disabled, so pages change only through the tab indicator.
        mViewPager.setScrollable(false);
        zhaopinAdapter = new MyZhaopinAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(zhaopinAdapter);

        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Remembers the selected recruitment for showRequestDialog. requestLayout lets the
                // pager measure again for the new page.
                selectedRecruitment = array.optJSONObject(position);
                mViewPager.requestLayout();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // After a page's height changes, the section offsets are recomputed once after the next
        // global layout. The listener removes itself before measuring, so each change adds exactly
        // one pass.
        mViewPager.setHeightChangeListener(new ZhaopinViewPager.OnHeightChangeListener() {

            @Override
            public void change(int h) {
                getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        computeSectionOffsets(0);
                    }

                });
            }
        });
        // Intent extras are read first. Without them a data URI (a link to the job) gives all four
        // values; a push's custom://<time> URI comes with extras and is not read.
        if (getIntent().getExtras() != null) {
            jobId = getIntent().getExtras().getString(JOB_ID_KEY);
            companyId = getIntent().getExtras().getString(COMPANY_ID_KEY);
            companyName = getIntent().getExtras().getString(COMPANY_NAME_KEY);
            type = getIntent().getExtras().getInt(TYPE_KEY, MODE_NORMAL);
        } else if (getIntent().getDataString() != null) {
            Uri uri = getIntent().getData();
            jobId = uri.getQueryParameter("JobId");
            companyId = uri.getQueryParameter("CompanyId");
            companyName = uri.getQueryParameter("CompanyName");

            // A URI without a numeric Type parameter keeps the normal mode.
            try {
                type = Integer.valueOf(uri.getQueryParameter("Type"));
            } catch (NumberFormatException e) {
            }
        }
        setBtnLeft(R.drawable.btn_back, this);
        // The status bar height is subtracted after the metrics are read, because heightPixels
        // includes it.
        availableHeight = displayMetrics.heightPixels;
        availableHeight -= getStatusBarHeight(this);
        // Views are wired and the detail is requested only when online. Otherwise the no-network
        // panel's reload button runs both later.
        if (!showNoNetworkIfOffline()) {
            initViews();
            requestJobDetail(jobId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("test", "workresume");
        // Restarts the banner only when it exists with more than one picture. The dots, cleared in
        // onPause, are rebuilt from the current item modulo the picture count, e.g. item 7 with 3
        // pictures marks dot 1.
        if (viewPager != null && picList.size() > 1){
            viewPager.setAutoFling(true);
            viewPager.setInterval(BANNER_INTERVAL_MS);
            updatePosition(viewPager.getSelectedItemPosition() % picList.size());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("test", "workpause");
        // While the page is hidden, auto-fling stops and the banner is released. The dots are
        // removed and positions cleared, so onResume rebuilds them.
        if (viewPager != null){
            viewPager.setAutoFling(false);
            viewPager.release();
        }
        if (linearLayout != null)
            linearLayout.removeAllViews();
        positions = null;
    }

    /**
     * Returns true when the network type is 0 and shows the no-network panel. Its reload button
     * checks the network again, and only when online does it hide the panel and run initViews and
     * requestJobDetail, the steps onCreate skipped.
     */
    private boolean showNoNetworkIfOffline() {
        boolean offline = DeviceInfo.getNetworkType(this) == 0;
        final LinearLayout noNetItem = (LinearLayout) this
                .findViewById(R.id.noNetItem);
        if (offline) {
            noNetItem.findViewById(R.id.reload_button).setOnClickListener(
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            boolean offline = DeviceInfo
                                    .getNetworkType(WorkDetailActivityV6.this) == 0;
                            if (!offline) {
                                // 隐藏提示
                                noNetItem.setVisibility(View.GONE);
                                initViews();
                                requestJobDetail(jobId);
                            }
                        }
                    });
            noNetItem.setVisibility(View.VISIBLE);
        } else {
            noNetItem.setVisibility(View.GONE);
        }
        return offline;
    }

    @Override
    protected void handlerMessage(Message msg) {
        // Single entry point for every asynchronous reply. msg.what is the code the loader was
        // started with and msg.obj is the loader itself, so each case casts to its own loader
        // type.
        switch (msg.what) {
            case MSG_JOB_DETAIL:
                WorkApplyRequest request = (WorkApplyRequest) msg.obj;
                // The favorite state is requested after a successful detail load only while
                // jobInfo is null. onJobSelected clears jobInfo, so a newly picked job asks again.
                if (request.checkSuccess(this)) {
                    bindJobDetail(request.getResultJson());
                    if (jobInfo == null) {
                        requestJobInfo();
                    }
                }
                break;
            case MSG_ADD_FAVORITE: {
                AddFavJobRequest addRequest = (AddFavJobRequest) msg.obj;
                if (addRequest.checkSuccess(getApplicationContext())) {
                    try {
                        // The local flag flips, so the next toggle removes instead of adds without
                        // refetching the job info. jobInfo is non-null here because toggleFavorite
                        // only starts a request when it exists.
                        jobInfo.put("is_my_favorite", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    refreshButtons();
                    ((TextView) findViewById(R.id.include_title_btn_favorite))
                            .setText(R.string.v430_favored);
                    DialogUtils.showToast(this,
                            getString(R.string.prompt_work_fav_success));
                }
                break;
            }
            case MSG_REMOVE_FAVORITE: {
                // 取消收藏结果
                DelFavJobRequest removeRequest = (DelFavJobRequest) msg.obj;
                if (removeRequest.checkSuccess(getApplicationContext())) {
                    try {
                        jobInfo.put("is_my_favorite", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    refreshButtons();
                    ((TextView) findViewById(R.id.include_title_btn_favorite))
                            .setText(R.string.v430_favor);
                    DialogUtils.showToast(this,
                            getString(R.string.prompt_work_del_fav_success));
                }
            }
                break;
            case MSG_APPLY_RESULT: {
                ServiceCenterBaseLoader loader = (ServiceCenterBaseLoader) msg.obj;
                // Only non-success replies are handled. Several error codes lead to a further step
                // rather than a plain message, and most branches close the popup and clear audId.
                if (!loader.isSuccess()) {
                    switch (loader.getErrorCode()) {
                        // Closes the recruitment popup, clears audId and shows the server's
                        // message with a button that does nothing.
                        case 2068:
                            if (requestDialog != null) {
                                setmAud_id(null);
                                requestDialog.dismiss();
                            }
                            DialogUtils.showDefaultPrompt(WorkDetailActivityV6.this,
                                    loader.getErrorMessage(), new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }, null);
                            break;
                        // With a non-empty centers list, opens the service center picker. It
                        // passes the job, the preferred city from preferences (default -1), the
                        // coordinates as text and, when both coordinates are numbers, the address
                        // and the province, city and district ids. An empty or null list does
                        // nothing.
                        case 2069:
                            ArrayList arr = loader.getCenters();
                            if (arr != null && arr.size() > 0) {
                                Bundle bundle = new Bundle();
                                bundle.putString("job_id", jobId);
                                bundle.putString("selected_city_id",
                                        PrefsStore.getInstance().getString(
                                                "hope_location_city_code",
                                                "-1"));
                                bundle.putString("lat", String.valueOf(LocationHelper.getInstance().getLatitude()));
                                bundle.putString("lng", String.valueOf(LocationHelper.getInstance().getLongitude()));
                                Province p = LocationHelper.getInstance().findProvince(this);
                                City city = LocationHelper.getInstance().findCityByName(this);
                                if (!Double.isNaN(LocationHelper.getInstance().getLatitude())
                                        && !Double.isNaN(LocationHelper.getInstance().getLongitude())) {
                                    if (!TextUtils.isEmpty(LocationHelper.getInstance().getAddress())) {
                                        bundle.putString("address",
                                                LocationHelper.getInstance().getAddress());
                                    }
                                    if (p != null) {
                                        bundle.putString("province_id", p.getProvinceID());
                                    }
                                    if (city != null) {
                                        bundle.putString("city_id", city.getCityID());
                                    }
                                    Area area = LocationHelper.getInstance().findArea(this);
                                    if (area != null) {
                                        bundle.putString("district_id", area.getAreaID());
                                    }
                                }
                                // The sort needs the list items to be mutually comparable. If it
                                // throws, the exception is swallowed and the list keeps the order
                                // the server gave.
                                try {
                                    Collections.sort(arr);
                                } catch (Exception e) {

                                }
                                bundle.putSerializable("array", arr);
                                bundle.putString("audId", audId);
                                // With a loaded detail the title is the company name, a dash and
                                // the job name, e.g. company A and job B give A-B. Otherwise the
                                // title is the company name alone.
                                try {
                                    if (jobDetail != null)
                                        bundle.putString("title", companyName
                                                + "-" + jobDetail.optString("job_name"));
                                    else
                                        bundle.putString("title", companyName);
                                } catch (Exception e) {
                                    if (companyName != null) {
                                        bundle.putString("title", companyName);
                                    }
                                }
                                // show_recommend is true only when the job's city_id equals the id
                                // of the city found from the current location.
                                if (jobDetail != null && city != null
                                        && jobDetail.optString("city_id").equals(
                                        city.getCityID())) {
                                    bundle.putBoolean("show_recommend", true);
                                } else {
                                    bundle.putBoolean("show_recommend", false);
                                }
                                startOtherActivityForResult(
                                        SelectServiceCenterActivity.class, bundle, REQUEST_SELECT_SERVICE_CENTER);
                            }
                            break;
                        // Closes the popup, adds one to the local job_apply_numbers count and
                        // shows the server's message. The step-3 wording is chosen by
                        // company_property from the reply data: 2, also the default when data is
                        // missing, gives one wording and any other value the other.
                        case 11001:
                            if (requestDialog != null) {
                                setmAud_id(null);
                                requestDialog.dismiss();
                            }
                            try {
                                if (jobInfo != null) {
                                    int t = jobInfo.optInt("job_apply_numbers");
                                    jobInfo.put("job_apply_numbers", t + 1);
                                }
                                int mode = loader.getData() != null ? loader
                                        .getData().optInt("company_property", 2) : 2;

                                PromptDialog dialog = new PromptDialog(this);
                                dialog.setContent(loader.getErrorMessage());
                                dialog.setStep3Text(mode == 2 ? "前往面试" : "带您面试");
                                dialog.setConfirmButton("好", new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                                dialog.show();

                                break;
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            break;
                        // The server's message is shown, and confirming it opens the base-info
                        // screen for result.
                        case 11002:
                            // 申请职位之前需要填写信息
                            if (requestDialog != null) {
                                setmAud_id(null);
                                requestDialog.dismiss();
                            }

                            PromptDialog updateDialog = new PromptDialog(this);
                            updateDialog.setContent(loader.getErrorMessage());
                            updateDialog.setConfirmButton("好",
                                    new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            startOtherActivityForResult(
                                                    FirstUpdateBaseInfoActivity.class,
                                                    null, REQUEST_UPDATE_INFO);
                                        }
                                    });
                            updateDialog.show();
                            break;
                        // Any other code closes the popup, clears audId and shows the server's
                        // message.
                        default:
                            if (requestDialog != null) {
                                setmAud_id(null);
                                requestDialog.dismiss();
                            }
                            DialogUtils.showDefaultPrompt(WorkDetailActivityV6.this,
                                    loader.getErrorMessage(), new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }, null);
                            break;

                    }
                }
            }
            break;
            case MSG_JOB_INFO: {
                FavoriteToggleLoader infoLoader = (FavoriteToggleLoader) msg.obj;
                if (infoLoader.checkSuccess(this)) {
                    // Stores the favorite state and sets the title button's icon and text.
                    // refreshButtons, run next, also shows the share, favorite and apply views
                    // once the detail has a job_id.
                    jobInfo = infoLoader.getResultJson();
                    if (jobInfo != null && jobInfo.optInt("is_my_favorite", 0) != 0) {
                        ((TextView) findViewById(R.id.include_title_btn_favorite))
                                .setCompoundDrawables(favoredDrawable, null, null, null);
                        ((TextView) findViewById(R.id.include_title_btn_favorite))
                                .setText(R.string.v430_favored);
                    } else {
                        ((TextView) findViewById(R.id.include_title_btn_favorite))
                                .setCompoundDrawables(favorDrawable, null, null, null);
                        ((TextView) findViewById(R.id.include_title_btn_favorite))
                                .setText(R.string.v430_favor);
                    }
                    refreshButtons();
                }
            }
            break;
            case MSG_RELATED_TOPICS:
                //更多话题
                if (msg.obj != null) {
                    RelatedTopicsRequest topicsRequest = (RelatedTopicsRequest) msg.obj;
                    if (topicsRequest.checkSuccess(this)){
                        showTalk(topicsRequest);
                    }
                }
                break;
        }
    }

    /**
     * Fills the related-topics section. A total count of zero hides the section and its divider.
     * When the total exceeds MAX_TOPICS_SHOWN, the more-topics link shows the count, or "30+ "
     * past 30, e.g. 12 shows 12 and 45 shows 30+. Old rows are removed first, so a repeated reply
     * does not duplicate them.
     */
    public void showTalk(RelatedTopicsRequest topicsRequest) {
        if (topicsRequest.getTotalCount() <= 0) {
            relatedTopicsLayout.setVisibility(View.GONE);
            findViewById(R.id.more_topics_line).setVisibility(View.GONE);
        } else {
            relatedTopicsLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.more_topics_line).setVisibility(View.VISIBLE);
            if (topicsRequest.getTotalCount() > MAX_TOPICS_SHOWN) {
                moreTopicsLayout.setVisibility(View.VISIBLE);
                if (topicsRequest.getTotalCount() > 30) {
                    moreTopicsText.setText(getResources().getString(R.string.more_topics, "30+ "));
                } else {
                    moreTopicsText.setText(getResources().getString(R.string.more_topics, topicsRequest.getTotalCount()));
                }
            } else {
                moreTopicsLayout.setVisibility(View.GONE);
            }
            relatedTopicsItems.removeAllViews();
            // Row count is the smaller of the item list size and the limit, e.g. 8 items give 5
            // rows and 3 items give 3. It is based on the returned items, not the total count.
            int count = topicsRequest.getItems().size() > MAX_TOPICS_SHOWN ?
                    MAX_TOPICS_SHOWN : topicsRequest.getItems().size();
            for (int i = 0; i < count; i++) {
                View contentView = LayoutInflater.from(this).inflate(
                        R.layout.v4_micun_related_topics_list_item_line, null);
                TextView lineTop = (TextView) contentView.findViewById(R.id.line);
                TextView lineBottom = (TextView) contentView.findViewById(R.id.line_bottom);
                LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.content);
                RoundImageView imageView = (RoundImageView) contentView.findViewById(R.id.micun_item_avatar);
                TextView textView = (TextView) contentView.findViewById(R.id.micun_item_name);
                TextView textView1 = (TextView) contentView.findViewById(R.id.micun_item_time);
                TextView textView2 = (TextView) contentView.findViewById(R.id.micun_item_content);
                lineBottom.setVisibility(View.GONE);
                final RelatedTopicsItemModel item = (RelatedTopicsItemModel) topicsRequest.getItems().get(i);
                // Every row except the first shows a top divider, and no row shows the bottom
                // divider.
                if (i != 0) {
                    lineTop.setVisibility(View.VISIBLE);
                } else {
                    lineTop.setVisibility(View.GONE);
                }
                // A placeholder avatar is set and the URL stored as the view's tag before the
                // image loader fetches the picture.
                imageView.setImageResource(R.drawable.avatar_little);
                imageView.setTag(item.getHead_portrait());
                ImageLoader.getInstance().displayImage(
                        this, imageView, item.getHead_portrait());
                textView.setText(item.getUsername());
                textView1.setText(item.getShow_date());
                RelatedTopicsAdapter.setContent(this, displayMetrics,
                        textView2, item, companyId, i);
                // Tapping a row opens that topic's detail screen with the company name as its
                // title.
                linearLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("micun_item_id", item.getTalk_id());
                        bundle.putSerializable("micun_title", companyName);
                        startOtherActivityForResult(
                                MicunTalkDetailActivity.class, bundle, REQUEST_MORE_TOPICS);

                    }
                });
                relatedTopicsItems.addView(contentView);
            }
        }
    }

    /**
     * Binds a detail reply to the page. It resets the three check flags, stores the JSON, sets up
     * the picture area and fills the text rows, hiding each row whose value is empty. It then
     * rebuilds the welfare tables, lists the company's other jobs, requests related topics and
     * stores the age bounds. Last, it schedules one section-offset measurement after layout.
     */
    private void bindJobDetail(JSONObject json) {

        checkCharge = true;
        checkAge = true;
        checkCity = true;
        jobDetail = json;
        JSONArray pics = json.optJSONArray("job_pictures");
        ArrayList<JSONObject> jobPics = null;
        // With no pictures, the visibility of the single image and the banner is left unchanged.
        if (pics != null && pics.length() > 0) {

            // One picture goes to a plain image whose height is width × 405 / 864, e.g. a width of
            // 1080 gives 506. Two or more pictures go to the auto-flinging banner.
            if (pics.length() == 1) {
                JSONObject picJson = pics.optJSONObject(0);
                String url = null;
                if (picJson != null) {
                    url = picJson.optString("pic_url");
                }
                // An empty pic_url leaves the image unloaded, though the single-image view is
                // still made visible below.
                if (!StringUtils.isEmptyString(url)){
                    ImageView imageView = (ImageView) findViewById(R.id.v6_work_job_sin);
                    if (imageView.getLayoutParams() != null){
                        imageView.getLayoutParams().height = displayMetrics.widthPixels * 405 / 864;
                    } else {
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, displayMetrics.widthPixels * 405 / 864));
                    }
                    if (displayMetrics == null) {
                        displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    }
                    ImageLoader.getInstance().displayImageResized(
                            WorkDetailActivityV6.this,
                            imageView, url, displayMetrics.widthPixels, false);
                }
                this.findViewById(R.id.v6_work_job_sin).setVisibility(View.VISIBLE);
                this.findViewById(R.id.v6_work_job_mut).setVisibility(View.GONE);
            } else {
                this.findViewById(R.id.v6_work_job_sin).setVisibility(View.GONE);
                this.findViewById(R.id.v6_work_job_mut).setVisibility(View.VISIBLE);
                jobPics = new ArrayList<JSONObject>();
                if (pics != null && pics.length() > 0){
                    int length = pics.length();
                    for (int i = 0; i < length; i++){
                        jobPics.add(pics.optJSONObject(i));
                    }
                }

                // The banner gets a fresh list on every bind, so a rebind does not mix in an
                // earlier job's pictures.
                picList = new ArrayList<JSONObject>();
                picList.addAll(jobPics);
                picAdapter = new JobPicAdapter(this, picList);

                linearLayout = (LinearLayout) this.findViewById(R.id.work_job_pic_position);

                viewPager = (BannerLayout)findViewById(R.id.work_job_pic);

                viewPager.setAdapter(picAdapter);

                viewPager.setAutoFling(true);
                viewPager.setInterval(BANNER_INTERVAL_MS);
                // When position 0 is selected, the banner jumps to position picList.size(), which
                // maps to the same dot. Dots use the position modulo the picture count, e.g.
                // position 5 with 3 pictures marks dot 2.
                viewPager.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position,
                                               long id) {
                        if (position == 0){
                            viewPager.setSelection(picList.size());
                        }
                        if (picList.size() > 0){
                            updatePosition(position % picList.size());
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                });
            }
        }
        ((TextView) findViewById(R.id.works_info_scale_job)).setText(json.optString("job_name"));
        ((TextView) findViewById(R.id.works_info_scale_date)).setText("更新时间："
                + json.optString("job_datetime"));
        ((TextView) findViewById(R.id.job_salary)).setText(json.optString("salary")+"元");
        ((TextView) findViewById(R.id.company_property)).setText(json.optString("capital"));
        // The capital tag hides when it is empty. The salary text gets a currency suffix, so the
        // salary row's visibility is decided from the raw salary value rather than the text shown.
        findViewById(R.id.company_property).setVisibility(StringUtils.isEmptyString(json.optString("capital")) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.works_info_salary)).setText(json.optString("salary")+"元");
        findViewById(R.id.tr_works_info_salary).setVisibility(
                StringUtils.isEmptyString(json.optString("salary")) ? View.GONE : View.VISIBLE);
        // A non-empty recruitment_info shows the recruitment section. With exactly one entry, its
        // audition_id becomes audId so submitting skips the chooser. A missing first object gives
        // an empty audId.
        array = json.optJSONArray("recruitment_info");
        if (array != null && array.length() != 0) {
            findViewById(R.id.basic_2).setVisibility(View.VISIBLE);
            if (array.length() == 1) {
                audId = array.optJSONObject(0) != null ? array.optJSONObject(0).optString("audition_id") : "";
            }
            mIndicator.c();
        } else {
            findViewById(R.id.basic_2).setVisibility(View.GONE);
        }

        // Tag labels skip null items and empty content. When the tag array is absent, the label
        // view keeps its previous state.
        JSONArray welfareArray = json.optJSONArray("tag");
        if (welfareArray != null) {
            List<String> welfareList = new ArrayList<String>();
            int temp = welfareArray.length();
            for (int i = 0; i < temp; ++i) {
                JSONObject fuli = welfareArray.optJSONObject(i);
                if (fuli != null) {
                    String content = fuli.optString("content");
                    if (!StringUtils.isEmptyString(content)) {
                        welfareList.add(content);
                    }
                }
            }
            findViewById(R.id.works_fuli_label).setVisibility(welfareList != null && welfareList.size() > 0 ? View.VISIBLE : View.GONE);
            if (welfareList != null && welfareList.size() > 0) {
                ((LabelLinearView) findViewById(R.id.works_fuli_label)).setData(welfareList.toArray(new String[welfareList.size()]));
            }
        }

        // 基础班
        ((TextView) findViewById(R.id.works_info_salary_detail)).setText(json.optString("salary_detail"));
        findViewById(R.id.tr_works_info_salary_detail).setVisibility(
                StringUtils.isEmptyString(json.optString("salary_detail")) ? View.GONE : View.VISIBLE);

        String workTime = json.optString("onoff_time");
        ((TextView) findViewById(R.id.works_info_work_time)).setText(workTime);
        findViewById(R.id.tr_works_info_work_time).setVisibility(
                StringUtils.isEmptyString(workTime) ? View.GONE : View.VISIBLE);

        ((TextView) findViewById(R.id.works_info_address)).setText(json.optString("workplace"));
        findViewById(R.id.tr_works_info_address).setVisibility(
                StringUtils.isEmptyString(json.optString("workplace")) ? View.GONE : View.VISIBLE);

        ((TextView) findViewById(R.id.works_info_address_environment)).setText(json.optString("work_environment"));
        findViewById(R.id.tr_works_info_address_environment).setVisibility(
                StringUtils.isEmptyString(json.optString("work_environment")) ? View.GONE : View.VISIBLE);

        // optDouble gives NaN for a missing or non-numeric coordinate. The navigation tap is wired
        // only when both are numbers, and its label is the city followed by the destination.
        JSONObject gps = json.optJSONObject("gps");
        if (gps != null) {
            final double lat = gps.optDouble("lat");
            final double lng = gps.optDouble("lng");
            final String address = gps.optString("city")
                    + gps.optString("destination");
            if (Double.isNaN(lat) || Double.isNaN(lng)) {

            } else {
                findViewById(R.id.work_info_navigation).setOnClickListener(
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The same event name is recorded with both analytics libraries
                                // before the map opens at lng and lat.
                                MobclickAgent.onEvent(WorkDetailActivityV6.this,
                                        "work_detail_map");
                                TCAgent.onEvent(WorkDetailActivityV6.this,
                                        "work_detail_map");
                                MapNavigator.showMap(WorkDetailActivityV6.this,
                                        lng, lat, address);
                            }
                        });
            }

        }

        // 福利
        JSONArray fuli = json.optJSONArray("welfare");

        // The table is cleared down to its last child, and new rows are inserted before it, so
        // that child stays at the bottom. E.g. 4 children drop to 1, then rows go in at index 0, 1
        // and 2.
        TableLayout fuliLayout = (TableLayout) findViewById(R.id.table_work_fuli_module);

        int count = fuliLayout.getChildCount();
        if (count > 1) {
            fuliLayout.removeViews(0, count - 1);
        }

        int insertIndex = 0;
        if (fuli != null && fuli.length() != 0) {
            int fuliSize = fuli.length();
            for (int i = 0; i < fuliSize; i++) {
                JSONObject item = fuli.optJSONObject(i);
                if (item != null) {
                    String label = item.optString("detail");
                    String info = item.optString("name");
                    // A row is added only when both name and detail are non-empty.
                    if (!StringUtils.isEmptyString(label) && !StringUtils.isEmptyString(info)) {
                        View contentView = LayoutInflater.from(this).inflate(
                                R.layout.v432_work_fuli, null);
                        TextView textViewLabel = (TextView) contentView.findViewById(R.id.v3_works_info_label);
                        // Two- and three-character names are padded to line up. A two-character
                        // name gets two ideographic spaces in the middle. A three-character name
                        // gets two ASCII spaces between each pair, e.g. ABC becomes "A  B  C".
                        // Other lengths are left as they are.
                        int infoLength = info.length();
                        if (infoLength == 2) {
                            info = info.substring(0, 1)
                                    + "\u3000\u3000"
                                    + info.substring(1);
                        } else if (infoLength == 3) {
                            info = info.substring(0, 1)
                                    + "  "
                                    + info.substring(1, 2)
                                    + "  "
                                    + info.substring(2);
                        }
                        textViewLabel.setText(info);
                        TextView textViewInfo = (TextView) contentView.findViewById(R.id.v3_works_info_value);
                        textViewInfo.setText(label);
                        fuliLayout.addView(contentView, insertIndex++);
                    }
                }
            }
        }

        // The welfare container is hidden when the array is absent or empty. This method never
        // sets it visible.
        if (fuli == null || fuli.length() == 0) {
            findViewById(R.id.table_work_fuli_module_container).setVisibility(View.GONE);
        }

        // 其他福利
        JSONArray restFuli = json.optJSONArray("other_welfare");

        List<String> otherWelfareList = new ArrayList<String>();
        if (restFuli != null && restFuli.length() != 0) {
            int fuliSize = restFuli.length();
            for (int i = 0; i < fuliSize; i++) {
                JSONObject item = restFuli.optJSONObject(i);
                if (item != null) {
                    String info = item.optString("name");
                    if (!StringUtils.isEmptyString(info)) {
                        otherWelfareList.add(info);
                    }
                }
            }
            if (otherWelfareList != null && otherWelfareList.size() > 0) {
                ((FuliLinearView) findViewById(R.id.works_fuli_other)).setData(otherWelfareList.toArray(new String[otherWelfareList.size()]));
            }
        }

        // The other-welfare section is shown only when at least one non-empty name was collected.
        findViewById(R.id.table_work_fuli_other).setVisibility(otherWelfareList != null && otherWelfareList.size() > 0 ? View.VISIBLE : View.GONE);

        // A non-zero line_count shows the car lines entry with that count. Tapping it opens the
        // car lines for companyId.
        if (json.optInt("line_count", 0) != 0) {
            final int lineCount = json.optInt("line_count", 0);
            ((LinearLayout) findViewById(R.id.work_factory_car_lines)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.work_factory_car_lines_count)).setText(getString(R.string.v4_work_factory_car_lines, lineCount));
            ((LinearLayout) findViewById(R.id.work_factory_car_lines)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("company_id", companyId);
                    startOtherActivity(FactoryCarLinesActivity.class, bundle);
                }
            });
        } else {
            ((LinearLayout) findViewById(R.id.work_factory_car_lines)).setVisibility(View.GONE);
        }

        // 性别要求
        sexReq = json.optString("req_sex");
        ((TextView) findViewById(R.id.v3_works_info_sex)).setText(sexReq);
        findViewById(R.id.tr_v3_works_info_sex).setVisibility(
                StringUtils.isEmptyString(json.optString("req_sex")) ? View.GONE : View.VISIBLE);
        // 年龄要求
        ((TextView) findViewById(R.id.v3_works_info_age)).setText(json.optString("req_age"));
        findViewById(R.id.tr_v3_works_info_age).setVisibility(
                StringUtils.isEmptyString(json.optString("req_age")) ? View.GONE : View.VISIBLE);
        // 学历要求
        ((TextView) findViewById(R.id.v3_works_info_education)).setText(json.optString("req_edu"));
        findViewById(R.id.tr_v3_works_info_education).setVisibility(
                StringUtils.isEmptyString(json.optString("req_edu")) ? View.GONE : View.VISIBLE);
        // 身高要求
        ((TextView) findViewById(R.id.v3_works_info_height)).setText(json.optString("req_height"));
        findViewById(R.id.tr_v3_works_info_height).setVisibility(
                StringUtils.isEmptyString(json.optString("req_height")) ? View.GONE : View.VISIBLE);
        // 工作经验
        ((TextView) findViewById(R.id.v3_works_info_work_year)).setText(json.optString("work_year"));
        findViewById(R.id.tr_v3_works_info_work_year).setVisibility(
                StringUtils.isEmptyString(json.optString("work_year")) ? View.GONE : View.VISIBLE);
        // 其他要求
        ((TextView) findViewById(R.id.v3_works_info_demand_more)).setText(json.optString("requirement"));
        findViewById(R.id.tr_v3_works_info_demand_more).setVisibility(
                StringUtils.isEmptyString(json.optString("requirement")) ? View.GONE : View.VISIBLE);
        // 职位描述
        if (StringUtils.isEmptyString(json.optString("job_detail"))) {
            findViewById(R.id.job_info_module).setVisibility(View.GONE);
            findViewById(R.id.works_info_describe).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.works_info_describe)).setText(json.optString("job_detail"));
            findViewById(R.id.job_info_module).setVisibility(View.VISIBLE);
            findViewById(R.id.works_info_describe).setVisibility(View.VISIBLE);
        }

        // A missing job_legalize counts as 1 and hides the notice. Only 0 shows it.
        int legal = json.optInt("job_legalize", 1);
        if (legal == 0) {
            findViewById(R.id.work_legalize).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.work_legalize).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.v3_company_page_intro)).setText(json.optString("qiye_desc"));
        ((TextView) findViewById(R.id.v3_company_address)).setText(json.optString("qiye_address"));

        /** 企业其它职位 */
        JSONArray jobs = json.optJSONArray("jobs");
        bindCompanyJobs(jobs);

        /*** 更多话题  */
        relatedTopicsLayout = (LinearLayout) this.findViewById(R.id.related_topics_layout);
        moreTopicsLayout = (LinearLayout) findViewById(R.id.more_topics);
        moreTopicsText = (TextView) findViewById(R.id.more_topics_txt);
        moreTopicsLayout.setOnClickListener(this);
        relatedTopicsItems = (LinearLayout) this.findViewById(R.id.related_topics_items_linear);
        // The topics query is keyed by companyId, as loadRelatedTopics builds it.
        loadRelatedTopics(jobId);
        // optString returns an empty string for a missing key, so a missing bound reaches
        // FilterUtils.isInRange as empty text rather than null.
        try {
            ageMin = json.optString("age_min");
            maleAgeMin = json.optString("male_req_age_min");
            maleAgeMax = json.optString("male_req_age_max");
            femaleAgeMin = json.optString("female_req_age_min");
            femaleAgeMax = json.optString("female_req_age_max");
            ageMax = json.optString("age_max");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Offsets are measured after the next layout pass so the views bound above report their
        // real heights. The listener removes itself so it runs once.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                computeSectionOffsets(0);
            }

        });
    }

    /**
     * Rebuilds the list of the company's other jobs with one row per entry. A row shows the name,
     * a marker when is_charge is "1", salary, area, cash labels and up to four interview times.
     * Tapping a row loads that job in place through onJobClickListener. The module hides when no
     * rows were added.
     */
    private void bindCompanyJobs(JSONArray jobs) {
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.v6_company_jobs);
        linearLayout.removeAllViews();
        int temp = jobs.length();
        for (int i = 0; i < temp; ++i) {
            // Dividers go before every row except the first, so n rows get n-1 lines.
            if (i > 0) {
                View line = LayoutInflater.from(this).inflate(R.layout.v3_include_line_h, null);
                linearLayout.addView(line, lp);
            }
            final JSONObject json = jobs.optJSONObject(i);
            View contentView = LayoutInflater.from(this).inflate(R.layout.v4_work_item_company, null);
            ((TextView) contentView.findViewById(R.id.hot_job_name)).setText(json.optString("job_name",""));
            if ("1".equals(json.optString("is_charge"))) {
                contentView.findViewById(R.id.youxuancon).setVisibility(View.VISIBLE);
            } else {
                contentView.findViewById(R.id.youxuancon).setVisibility(View.GONE);
            }
            ((TextView) contentView.findViewById(R.id.hot_job_pay)).setText(getString(R.string.v3_salary_yuan_placeholder, json.optString("salary","")));

            TextView interview1 = (TextView) contentView.findViewById(R.id.interview1);
            TextView interview2 = (TextView) contentView.findViewById(R.id.interview2);
            TextView interview3Alt = (TextView) contentView.findViewById(R.id.interview3_1);
            TextView interview4Alt = (TextView) contentView.findViewById(R.id.interview4_1);
            TextView interview3 = (TextView) contentView.findViewById(R.id.interview3);
            TextView interview4 = (TextView) contentView.findViewById(R.id.interview4);

            // All six time views start hidden, and setTextOrHide shows only the ones that have
            // text.
            interview1.setVisibility(View.GONE);
            interview2.setVisibility(View.GONE);
            interview3Alt.setVisibility(View.GONE);
            interview4Alt.setVisibility(View.GONE);
            interview3.setVisibility(View.GONE);
            interview4.setVisibility(View.GONE);

            Rect bounds = new Rect();
            String textToMeasure = ((TextView) contentView.findViewById(R.id.hot_job_pay)).getText()
                    .toString();
            ((TextView) contentView.findViewById(R.id.hot_job_distance)).setText(
                    FormatDataUtils.joinNameParts(
                            json.optString("area1",""),
                            json.optString("area2","")
                    )
            );
            // Each cash_info entry adds one label inflated from the yellow label layout. -2 and -1
            // are WRAP_CONTENT width and MATCH_PARENT height.
            JSONArray labels = json.optJSONArray("cash_info");
            if (labels != null) {
                LinearLayout fuliF = (LinearLayout) contentView.findViewById(R.id.hot_job_fuli);
                int labelCount = labels.length();
                LinearLayout.LayoutParams params = null;
                for (int j = 0; j < labelCount; ++j) {
                    if (params == null) {
                        params = new LinearLayout.LayoutParams(-2, -1);
                    }
                    View yellowJob = LayoutInflater.from(this).inflate(R.layout.v6_jobitem_yellow, null);
                    ((TextView) yellowJob.findViewById(R.id.category_txt)).setText(labels.optJSONObject(j).optString("content"));
                    fuliF.addView(yellowJob, params);
                }

            }


            // With two or fewer interviews, times 3 and 4 go to the alternate views interview3_1
            // and interview4_1. With more, they go to interview3 and interview4. Times 1 and 2 use
            // the same views in both cases.
            if (json.optInt("audition_count", 0) <= 2) {
                setTextOrHide(json.optString("audition_time_1", ""), interview1);
                setTextOrHide(json.optString("audition_time_2", ""), interview2);
                setTextOrHide(json.optString("audition_time_3", ""), interview3Alt);
                setTextOrHide(json.optString("audition_time_4", ""), interview4Alt);
            } else {
                setTextOrHide(json.optString("audition_time_1", ""), interview1);
                setTextOrHide(json.optString("audition_time_2", ""), interview2);
                setTextOrHide(json.optString("audition_time_3", ""), interview3);
                setTextOrHide(json.optString("audition_time_4", ""), interview4);
            }

            // The divider between the first two times shows only when both of them are visible.
            if (interview1.getVisibility() != View.GONE && interview2.getVisibility() != View.GONE) {
                contentView.findViewById(R.id.interview_line).setVisibility(View.VISIBLE);
            } else {
                contentView.findViewById(R.id.interview_line).setVisibility(View.GONE);
            }
            contentView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onJobClickListener != null) {
                        onJobClickListener.onJobSelected(json.optString("job_id"), true);
                    }
                }
            });
            linearLayout.addView(contentView, params1);
        }

        findViewById(R.id.v6_company_jobs_module).setVisibility(linearLayout.getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Hides the view for null, empty or the literal text "null". Text containing "#" is shown with
     * every # removed, in the invalid gray, e.g. "#10:00" shows 10:00 in gray. Any other text
     * shows in green.
     */
    public void setTextOrHide(String text, TextView textView) {
        if (text == null || text.equals("") || text.equals("null")) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            if (text.indexOf("#") != -1) {
                textView.setText(text.replace("#", ""));
                textView.setTextColor(getResources().getColorStateList(R.color.v4_gray_invalid));
            } else {
                textView.setText(text);
                textView.setTextColor(getResources().getColorStateList(R.color.v3_green));
            }
        }
    }

    /**
     * Redraws the banner dots with one marked as selected. A negative index is wrapped by adding
     * the count, e.g. -1 with 4 pictures becomes 3. The array is reallocated only when the count
     * changed. Each dot is detached from any parent and added back in order, and exceptions are
     * only logged.
     */
    private synchronized void updatePosition(int selected) {
        try {
            if (selected < 0){
                selected += picList.size();
            }
            if (positions == null || positions.length != picList.size()) {
                positions = new TextView[picList.size()];
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.main_position_seven_width),
                    getResources().getDimensionPixelSize(R.dimen.main_position_seven_width)
            );
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.padding_txt);
            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.padding_txt);
            linearLayout.removeAllViews();
            int length = picList.size();
            for (int i = 0; i < length; i++) {
                if (positions[i] == null) {
                    positions[i] = new TextView(this);
                    positions[i].setGravity(Gravity.CENTER);
                }
                if (selected == i) {
                    positions[i].setTextAppearance(this,
                            R.style.main_banner_location_select);
                    positions[i]
                            .setBackgroundResource(R.drawable.main_banner_position_select);
                } else {
                    positions[i].setTextAppearance(this,
                            R.style.main_banner_location_unselect);
                    positions[i]
                            .setBackgroundResource(R.drawable.main_banner_position_unselect);
                }
                if (positions[i].getParent() != null) {
                    ((LinearLayout) positions[i].getParent()).removeView(positions[i]);
                }
                linearLayout.addView(positions[i], i, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更多话题
     */
    private void loadRelatedTopics(String jobId) {
        // Requests page 1 of type "1" topics for companyId with search_type 2. The jobId argument
        // is not part of the query, and the reply comes back as MSG_RELATED_TOPICS.
        RelatedTopicsRequest request = new RelatedTopicsRequest();
        Bundle bundle = new Bundle();
        bundle.putString("type", "1");
        bundle.putInt("page", 1);
        bundle.putString("id", companyId);
        bundle.putInt("search_type", 2);
        request.request(this, bundle, getHandler(), MSG_RELATED_TOPICS);
    }

    /**
     * Sets the title, prepares the favorite icons and wires the title buttons, the apply button
     * and the four tabs to onClick, with the scroll view reporting to onScroll. It also resets the
     * check flags. It runs before any detail is bound, from onCreate or from the reload button.
     */
    private void initViews() {
        if (!StringUtils.isEmptyString(companyName)) {
            setTitle(companyName);
        }
        favorDrawable = getResources().getDrawable(R.drawable.icon_favorit);
        favoredDrawable = getResources().getDrawable(R.drawable.icon_favorited);
        favorDrawable.setBounds(0, 0, favorDrawable.getMinimumWidth(), favorDrawable.getMinimumHeight());
        favoredDrawable.setBounds(0, 0, favoredDrawable.getMinimumWidth(), favoredDrawable.getMinimumHeight());

        submitButton = (CircularButton) findViewById(R.id.submit);

        findViewById(R.id.include_title_btn_share).setOnClickListener(this);
        findViewById(R.id.include_title_btn_favorite).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        scrollView = (HoveringScrollview) this.findViewById(R.id.job_container);
        tabsView = findViewById(R.id.tab_ids);
        scrollView.setOnScrollListener(this);

        findViewById(R.id.tab_id_1).setOnClickListener(this);
        findViewById(R.id.tab_id_2).setOnClickListener(this);
        findViewById(R.id.tab_id_3).setOnClickListener(this);
        findViewById(R.id.tab_id_4).setOnClickListener(this);
        suspendedContainer = (ViewGroup) findViewById(R.id.suspended);
        fixedTabContainer = (ViewGroup) findViewById(R.id.fixedTabContainer);
        checkCharge = true;
        checkAge = true;
        checkCity = true;
    }

    /**
     * Floats the tab strip once the scroll reaches firstTabTop and puts it back below that point.
     * It also highlights one tab by threshold. For example, with firstTabTop 600, secondTabTop
     * 1400, requireHeight 500 and introHeight 300, a scroll of 2000 passes 1900 but not 2200, so
     * tab 3 is highlighted.
     */
    @Override
    public void onScroll(int yDistance) {
        // Before offsets are measured, the scroll is ignored so the strip does not jump.
        if (firstTabTop == 0) {
            return;
        }
        if (yDistance >= firstTabTop) {
            // The parent is checked before moving, because a view that still has a parent cannot
            // be added to another container.
            if (tabsView.getParent() == fixedTabContainer) {
                fixedTabContainer.removeView(tabsView);
                suspendedContainer.addView(tabsView);
            }
            if (yDistance >= secondTabTop + requireHeight + introHeight) {
                ((TextView) findViewById(R.id.tab_id_4)).setTextColor(getResources().getColor(R.color.v3_green));
                findViewById(R.id.tab_image_4).setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.tab_id_1)).setTextColor(getResources().getColor(R.color.v3_black));
                findViewById(R.id.tab_image_1).setVisibility(View.GONE);

                ((TextView) findViewById(R.id.tab_id_2)).setTextColor(getResources().getColor(R.color.v3_black));
                findViewById(R.id.tab_image_2).setVisibility(View.GONE);

                ((TextView) findViewById(R.id.tab_id_3)).setTextColor(getResources().getColor(R.color.v3_black));
                findViewById(R.id.tab_image_3).setVisibility(View.GONE);
            } else if (yDistance >= secondTabTop + requireHeight) {
                ((TextView) findViewById(R.id.tab_id_3)).setTextColor(getResources().getColor(R.color.v3_green));
                findViewById(R.id.tab_image_3).setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.tab_id_1)).setTextColor(getResources().getColor(R.color.v3_black));
                findViewById(R.id.tab_image_1).setVisibility(View.GONE);

                ((TextView) findViewById(R.id.tab_id_2)).setTextColor(getResources().getColor(R.color.v3_black));
                findViewById(R.id.tab_image_2).setVisibility(View.GONE);

                ((TextView) findViewById(R.id.tab_id_4)).setTextColor(getResources().getColor(R.color.v3_black));
                findViewById(R.id.tab_image_4).setVisibility(View.GONE);
            } else if (yDistance >= secondTabTop) {
                ((TextView) findViewById(R.id.tab_id_2)).setTextColor(getResources().getColor(R.color.v3_green));
                findViewById(R.id.tab_image_2).setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.tab_id_1)).setTextColor(getResources().getColor(R.color.v3_black));
                findViewById(R.id.tab_image_1).setVisibility(View.GONE);

                ((TextView) findViewById(R.id.tab_id_3)).setTextColor(getResources().getColor(R.color.v3_black));
                findViewById(R.id.tab_image_3).setVisibility(View.GONE);

                ((TextView) findViewById(R.id.tab_id_4)).setTextColor(getResources().getColor(R.color.v3_black));
                findViewById(R.id.tab_image_4).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.tab_id_1)).setTextColor(getResources().getColor(R.color.v3_green));
                findViewById(R.id.tab_image_1).setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.tab_id_3)).setTextColor(getResources().getColor(R.color.v3_black));
                findViewById(R.id.tab_image_3).setVisibility(View.GONE);

                ((TextView) findViewById(R.id.tab_id_2)).setTextColor(getResources().getColor(R.color.v3_black));
                findViewById(R.id.tab_image_2).setVisibility(View.GONE);

                ((TextView) findViewById(R.id.tab_id_4)).setTextColor(getResources().getColor(R.color.v3_black));
                findViewById(R.id.tab_image_4).setVisibility(View.GONE);
            }
            if (secondTabTop == 0) {
                computeSectionOffsets(0);
            }
        } else {
            // Scrolling back above firstTabTop returns the strip to the page and resets the
            // highlight to tab 1.
            if (tabsView.getParent() == suspendedContainer) {
                suspendedContainer.removeView(tabsView);
                fixedTabContainer.addView(tabsView);

                ((TextView) findViewById(R.id.tab_id_1)).setTextColor(getResources().getColor(R.color.v3_green));
                ((TextView) findViewById(R.id.tab_id_2)).setTextColor(getResources().getColor(R.color.v3_black));
                ((TextView) findViewById(R.id.tab_id_3)).setTextColor(getResources().getColor(R.color.v3_black));
                ((TextView) findViewById(R.id.tab_id_4)).setTextColor(getResources().getColor(R.color.v3_black));
            }
            ((TextView) findViewById(R.id.tab_id_1)).setTextColor(getResources().getColor(R.color.v3_green));
            findViewById(R.id.tab_image_1).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tab_id_2)).setTextColor(getResources().getColor(R.color.v3_black));
            findViewById(R.id.tab_image_2).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tab_id_3)).setTextColor(getResources().getColor(R.color.v3_black));
            findViewById(R.id.tab_image_3).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tab_id_4)).setTextColor(getResources().getColor(R.color.v3_black));
            findViewById(R.id.tab_image_4).setVisibility(View.GONE);
        }
    }

    /**
     * 请求职位详情
     */
    private void requestJobDetail(String jobId) {
        // Loads the detail for the given id. The reply comes back as MSG_JOB_DETAIL and is bound
        // only when it checks as successful.
        WorkApplyRequest delegate = new WorkApplyRequest();
        Bundle bundle = new Bundle();
        bundle.putString("job_id", jobId);
        delegate.load(WorkDetailActivityV6.this, bundle, getHandler(), MSG_JOB_DETAIL);
    }

    /**
     * 获取收藏状态
     */
    public void requestJobInfo() {
        // No favorite-state request is made when jobId is null or empty.
        if (jobId != null && !jobId.equals("")) {
            FavoriteToggleLoader delegateB = new FavoriteToggleLoader();
            Bundle bundle = new Bundle();
            bundle.putString("job_id", jobId);
            delegateB.load(WorkDetailActivityV6.this, bundle, getHandler(), MSG_JOB_INFO);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Applying needs a login, and without one the login screen opens for result. A
                // location refresh is started when the last fix is over five minutes old, and the
                // checks then run right away.
                if (UserManager.getInstance().hasLoginInfo(getApplicationContext())) {
                    refreshLocation();
                    checkAndSubmit();
                } else {
                    startOtherActivityForResult(LoginActivity.class, null,
                            REQUEST_LOGIN_SUBMIT);
                }
                break;
            case R.id.include_title_btn_left:
                finish();
                break;
            case R.id.include_title_btn_share:
                showShareDialog(v);
                break;
            case R.id.include_title_btn_favorite:
                toggleFavorite();
                break;
            case R.id.more_topics:
                //更多话题
                Bundle bundle = new Bundle();
                bundle.putString("type", "1");
                bundle.putString("id", companyId);
                bundle.putString("company_name", companyName);
                startOtherActivityForResult(
                        MicunMoreTopicsActivity.class,
                        bundle, REQUEST_MORE_TOPICS);
                break;
            // Opens the reward instructions in a web view. The path from cashback_instruction is
            // appended to a fixed base with any leading slash dropped, so "/a/b" and "a/b" give
            // the same URL.
            case R.id.tb_fanli_info_title: {
                Bundle bundle4 = new Bundle();
                StringBuilder builder = new StringBuilder("https://api.jobs.example:443/");
                String url = jobDetail.optString("cashback_instruction");
                if (url.startsWith("/")) {
                    builder.append(url.substring(1));
                } else {
                    builder.append(url);
                }
                bundle4.putString("title", "入职奖励" + getString(R.string.v4_work_hot_description));
                bundle4.putString("url", builder.toString());
                startOtherActivity(WebViewActivity.class, bundle4, false);
            }
            break;
            // Each tab scrolls to its section's offset and calls onScroll directly, so the strip
            // and highlight update without waiting for the scroll listener.
            case R.id.tab_id_1:
                scrollView.scrollTo(0, firstTabTop);
                onScroll(firstTabTop);
                break;
            case R.id.tab_id_2:
                scrollView.scrollTo(0, secondTabTop);
                onScroll(secondTabTop);
                break;
            case R.id.tab_id_3:
                scrollView.scrollTo(0, secondTabTop + requireHeight);
                onScroll(secondTabTop + requireHeight);
                break;
            case R.id.tab_id_4:
                scrollView.scrollTo(0, secondTabTop + requireHeight + introHeight);
                onScroll(secondTabTop + requireHeight + introHeight);
                break;
            // Same as the reward instructions above, but it reads cashback_advance_instruction and
            // uses the advance-reward title.
            case R.id.tb_yj_fanli_info_title: {
                Bundle bundle4 = new Bundle();
                StringBuilder builder = new StringBuilder("https://api.jobs.example:443/");
                String url = jobDetail.optString("cashback_advance_instruction");
                if (url.startsWith("/")) {
                    builder.append(url.substring(1));
                } else {
                    builder.append(url);
                }
                bundle4.putString("title", "提前奖励" + getString(R.string.v4_work_hot_description));
                bundle4.putString("url", builder.toString());
                startOtherActivity(WebViewActivity.class, bundle4, false);
            }
            break;

        }
    }

    /**
     * Recruitment chooser popup. Most outcomes of an apply attempt dismiss it and clear audId
     * through setmAud_id(null).
     */
    private ZhaopinPopupManager requestDialog;

    /**
     * Replaces any open chooser with a new one over the recruitment array. The new popup is
     * anchored to the apply area and preselects the current pager tab. It does nothing before a
     * detail is loaded.
     */
    private void showRequestDialog() {
        if (jobDetail != null) {
            if (requestDialog != null) {
                requestDialog.dismiss();
            }
            requestDialog = new ZhaopinPopupManager(this);
            requestDialog.setData(array);
            requestDialog
                    .show(findViewById(R.id.works_info_request_operate), selectedRecruitment);
        }
    }

    /**
     * Runs the apply checks in order and stops at the first failure: profile data, gender, charge,
     * age, then distance. Profile and gender failures end the attempt. The charge, age and
     * distance prompts offer confirm, which clears the matching flag and continues. A null user
     * does nothing.
     */
    private void checkAndSubmit() {
        LogUtils.e("WorkDetailActivityV6", "submit 600");
        User user = UserManager.getInstance().loadUser(this);

        if (user != null) {
            // The profile counts as incomplete when mobile, name or birthday is empty, education
            // is -1 or sex is 0. The prompt leads to the base-info screen.
            if (StringUtils.isEmptyString(user.getMobile()) || StringUtils.isEmptyString(user.getUser_name()) || StringUtils.isEmptyString(user.getBirthday())
                    || user.getEducatioin() == -1 || user.getSex() == 0) {
                DialogUtils.showDefaultPrompt(this, getString(R.string.prompt_work_update_info),
                        new OnClickListener() {
                            public void onClick(View v) {
                                startOtherActivityForResult(FirstUpdateBaseInfoActivity.class, null, REQUEST_UPDATE_INFO);
                            }
                        }, null);
                return;
            }
            String gender = sexReq;
            int age = FilterUtils.getAgeFromBirthday(user.getBirthday());
            int userGender = user.getSex();
            // A gender mismatch shows a one-button notice and ends the attempt with nothing to
            // confirm.
            if (!FilterUtils.matchesGender(gender, userGender)) {
                DialogUtils.showIconPromptOneButton(WorkDetailActivityV6.this, 0, getString(R.string.prompt), getString(R.string.prompt_work_condition_sex_inValid),
                        getString(R.string.good), new OnClickListener() {
                            public void onClick(View v) {
                            }
                        }) ;
                return;
            }
            // The charge check looks for the recruitment whose audition_id equals audId. With no
            // audId or no matching entry, it is skipped.
            if (checkCharge && array != null) {
                JSONObject jsonObject = null;
                for (int i = 0; i < array.length(); i++) {
                    if (audId != null && array.optJSONObject(i) != null
                            && audId.equals(array.optJSONObject(i).optString("audition_id"))) {
                        jsonObject = array.optJSONObject(i);
                        break;
                    }
                }
                if (jsonObject != null && jsonObject.optInt("is_charge") == 1) {
                    boolean chargeOn = false;
                    if (userGender == 1) {
                        // The charge counts as on when the field for the user's sex is neither
                        // empty nor "0". A sex other than 1 or 2 never triggers the warning.
                        chargeOn = jsonObject.optString("male_charge") != null && !jsonObject.optString("male_charge").equals("") && !jsonObject.optString("male_charge").equals("0");
                    } else if (userGender == 2) {
                        chargeOn = jsonObject.optString("female_charge") != null && !jsonObject.optString("female_charge").equals("") && !jsonObject.optString("female_charge").equals("0");
                    }

                    if (chargeOn == true) {
                        DialogUtils.showIconPromptTwoButtons(WorkDetailActivityV6.this, 0, getString(R.string.prompt), getString(R.string.prompt_work_condition_charge_inValid), getString(R.string.cancel),
                                getString(R.string.confirm),
                                new OnClickListener() {
                                    public void onClick(View v) {

                                    }
                                }, new OnClickListener() {
                                    public void onClick(View v) {

                                        // Confirming skips the charge check and re-enters with the
                                        // age check active.
                                        checkCharge = false;
                                        checkAge = true;
                                        checkAndSubmit();
                                    }
                                });
                        return;
                    }
                }
            }
            // Sex 2 uses the female bounds and any other value the male bounds. Confirming the
            // warning clears the charge and age flags, so re-entry goes on to the distance check.
            if (checkAge && (userGender == 2 ? FilterUtils.isInRange(femaleAgeMin, femaleAgeMax, age) :
                    FilterUtils.isInRange(maleAgeMin, maleAgeMax, age)) == false) {
                DialogUtils.showIconPromptTwoButtons(WorkDetailActivityV6.this, 0, getString(R.string.prompt), getString(R.string.prompt_work_condition_age_inValid), getString(R.string.cancel),
                        getString(R.string.confirm),
                        new OnClickListener() {
                            public void onClick(View v) {

                            }
                        }, new OnClickListener() {
                            public void onClick(View v) {
                                // 去掉条件判断
                                checkCharge = false;
                                checkAge = false;
                                checkAndSubmit();
                            }
                        });
                return;
            }

            City city = LocationHelper.getInstance().findCity(this);
            // The distance warning fires only when both the detail and a located city exist and
            // their city ids differ. Confirming clears checkCity and submits without re-running
            // the earlier checks.
            if (checkCity && jobDetail != null && city != null && !jobDetail.optString("city_id").equals(city.getCityID())) {
                DialogUtils.showIconPromptTwoButtons(WorkDetailActivityV6.this, 0, getString(R.string.prompt), getString(R.string.prompt_work_distance_to_far), getString(R.string.cancel),
                        getString(R.string.confirm),
                        new OnClickListener() {
                            public void onClick(View v) {

                            }
                        }, new OnClickListener() {
                            public void onClick(View v) {
                                checkCity = false;
                                submitData();
                            }
                        });
                return;
            }

            // 报名职位
            submitData();
        }
    }

    /**
     * Only stores the id. It does not start a submission.
     */
    public void submitDataWithAud_id(String aud_id) {
        this.audId = aud_id;
    }

    /**
     * Builds the apply bundle from the job id, preferred city and location, then picks a path.
     * With no audId and no recruitments it requests the service center list. With no audId but
     * recruitments it opens the chooser. With an audId it runs a center search carrying aud_id.
     * Both loaders reply as MSG_APPLY_RESULT.
     */
    private void submitData() {
        LogUtils.e("WorkDetailActivityV6", "submitData 600");
        Bundle bundle = new Bundle();
        bundle.putString("job_id", jobId);
        bundle.putString("selected_city_id",
                PrefsStore.getInstance().getString("hope_location_city_code",
                        "-1"));
        // lat and lng are always sent as text, so a missing fix goes out as "NaN". The address and
        // region ids are added only when both coordinates are numbers.
        bundle.putString("lat", String.valueOf(LocationHelper.getInstance().getLatitude()));
        bundle.putString("lng", String.valueOf(LocationHelper.getInstance().getLongitude()));
        if (!Double.isNaN(LocationHelper.getInstance().getLatitude())
                && !Double.isNaN(LocationHelper.getInstance().getLongitude())) {
            if (!TextUtils.isEmpty(LocationHelper.getInstance().getAddress())) {
                bundle.putString("address", LocationHelper.getInstance().getAddress());
            }
            Province p = LocationHelper.getInstance().findProvince(this);
            if (p != null) {
                bundle.putString("province_id", p.getProvinceID());
            }
            City city = LocationHelper.getInstance().findCityByName(this);
            if (city != null) {
                bundle.putString("city_id", city.getCityID());
            }
            Area area = LocationHelper.getInstance().findArea(this);
            if (area != null) {
                bundle.putString("district_id", area.getAreaID());
            }
        }

        if (StringUtils.isEmptyString(audId) && (array == null || array.length() == 0)) {
            final ServiceCenterListLoader loader = new ServiceCenterListLoader();
            // The callback posts the loader itself to the handler, so handlerMessage reads the
            // result from msg.obj.
            loader.load(getApplicationContext(), bundle,
                    new BaseOperate.OperateCallback() {
                        @Override
                        public void onFinished() {
                            if (loader != null) {
                                Message msg = getHandler().obtainMessage(MSG_APPLY_RESULT, loader);
                                getHandler().sendMessage(msg);
                            }
                        }
                    });
        } else if (StringUtils.isEmptyString(audId)) {
            showRequestDialog();
        } else {
            final ServiceCenterSearchLoader searchLoader = new ServiceCenterSearchLoader();
            bundle.putString("aud_id", audId);
            searchLoader.load(getApplicationContext(), bundle,
                    new BaseOperate.OperateCallback() {
                        @Override
                        public void onFinished() {
                            if (searchLoader != null) {
                                Message msg = getHandler().obtainMessage(MSG_APPLY_RESULT, searchLoader);
                                getHandler().sendMessage(msg);
                            }
                        }
                    });
        }
    }

    public void refreshLocation() {
        // 距上次定位超过五分钟则重新定位
        if (Math.abs(System.currentTimeMillis()
                - LocationHelper.getInstance().getLastTime()) > 5 * 60 * 1000) {
            LocationHelper
                    .getInstance()
                    .requestLocation(
                            new LocationHelper.LocationCallback() {

                                @Override
                                public void callBack(BDLocation location) {
                                    if (location == null) {
                                        LocationHelper.getInstance().init(
                                                WorkDetailActivityV6.this);
                                    } else {
                                        LocationHelper.getInstance().clearCallback();
                                    }
                                }
                            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Share results are forwarded for every request code. Only an OK from the service center
        // picker is acted on here: it closes the chooser and clears audId.
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SELECT_SERVICE_CENTER:
                    if (requestDialog != null) {
                        setmAud_id(null);
                        requestDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds a share item from the company nick, job name, salary and the job's share URL,
     * replacing any open share popup. It does nothing before a detail is loaded.
     */
    private void showShareDialog(View v) {
        if (jobDetail != null) {
            ShareItem item = new ShareItem();
            item.setShare_source("4");
            item.setTitle(getString(R.string.share_title_zhiwei));
            item.setContent(String.format(getString(R.string.share_content_zhiwei),
                    jobDetail.optString("qiye_nick"),
                    jobDetail.optString("job_name"),
                    jobDetail.optString("salary")));
            item.setId(jobDetail.optString("job_id"));
            item.setUrl(ApiUrls.getJobShareUrl(jobDetail.optString("job_id")));
            if (shareDialog != null) {
                shareDialog.dismiss();
            }
            shareDialog = new SharePopup(WorkDetailActivityV6.this);
            shareDialog.setShareItem(item);
            shareDialog.show(v);
        }
    }

    /**
     * The share button, favorite button and apply area show only when the detail has a job_id. A
     * job_status of 4 or expired of 1 disables the apply button with the past text. Otherwise it
     * is enabled, with the charge text when is_charge is 1. The favorite icon follows jobInfo and
     * falls back to the plain icon when jobInfo is null.
     */
    private void refreshButtons() {
        if (jobDetail != null && !StringUtils.isEmptyString(jobDetail.optString("job_id"))) {
            findViewById(R.id.include_title_btn_share).setVisibility(View.VISIBLE);
            findViewById(R.id.include_title_btn_favorite_container).setVisibility(View.VISIBLE);
            findViewById(R.id.works_info_request_operate).setVisibility(View.VISIBLE);
            if (jobDetail.optInt("job_status") == 4 || jobDetail.optInt("expired") == 1) {
                submitButton.setText(getString(R.string.v3_works_info_past));
                submitButton.setBackgroundResource(R.drawable.btn_bg_no_line_gray);
                submitButton.setEnabled(false);
            } else {
                if (jobDetail.optInt("is_charge") == 1) {
                    submitButton.setText(getString(R.string.v3_works_info_request_job_charge));
                    submitButton.setBackgroundResource(R.drawable.green_btn_bg);
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setText(getString(R.string.v3_works_info_request_job));
                    submitButton.setBackgroundResource(R.drawable.green_btn_bg);
                    submitButton.setEnabled(true);
                }
            }
        } else {
            findViewById(R.id.include_title_btn_share).setVisibility(View.GONE);
            findViewById(R.id.include_title_btn_favorite_container).setVisibility(View.GONE);
            findViewById(R.id.works_info_request_operate).setVisibility(View.GONE);
        }
        if (jobInfo != null) {
            if (jobInfo.optInt("is_my_favorite", 0) != 0) {
                ((TextView) findViewById(R.id.include_title_btn_favorite)).setCompoundDrawables(favoredDrawable,
                        null, null, null);
            } else {
                ((TextView) findViewById(R.id.include_title_btn_favorite)).setCompoundDrawables(favorDrawable,
                        null, null, null);
            }
        } else {
            ((TextView) findViewById(R.id.include_title_btn_favorite)).setCompoundDrawables(favorDrawable,
                    null, null, null);
        }
    }

    // 计算各标签对应区块的滚动位置
    private void computeSectionOffsets(int state) {
        // firstTabTop is the picture height from the 405:864 ratio plus basic_1. secondTabTop adds
        // basic_3 and, when visible, basic_2 and the welfare table. E.g. width 1080 gives 506,
        // plus basic_1 200 gives 706, plus basic_3 300 and a visible basic_2 400 gives 1406.
        firstTabTop = displayMetrics.widthPixels * 405 /864;
        firstTabTop += findViewById(R.id.basic_1).getHeight();
        secondTabTop = firstTabTop;
        secondTabTop += findViewById(R.id.basic_3).getHeight();
        if (findViewById(R.id.basic_2).getVisibility() == View.VISIBLE) {
            secondTabTop += findViewById(R.id.basic_2).getHeight();
        }
        if (findViewById(R.id.table_work_fuli_module_container).getVisibility() == View.VISIBLE) {
            secondTabTop += findViewById(R.id.table_work_fuli_module_container).getHeight();
        }

        requireHeight = findViewById(R.id.require_1).getHeight() + findViewById(R.id.require_2).getHeight();
        introHeight = findViewById(R.id.intro_1).getHeight();
        relatedTopicsHeight = findViewById(R.id.related_topics_layout).getHeight();
    }

    /**
     * Adds or removes the favorite based on jobInfo's is_my_favorite, sending a logged-out user to
     * login with the matching request code. While jobInfo is null, the tap does nothing.
     */
    private void toggleFavorite() {
        if (jobInfo != null) {
            if (jobInfo.optInt("is_my_favorite", 0) == 0) {
                if (UserManager.getInstance().hasLoginInfo(getApplicationContext())) {
                    addFavorite();
                } else {
                    startOtherActivityForResult(LoginActivity.class, null, REQUEST_LOGIN_ADD_FAVORITE);
                }
            } else {
                if (UserManager.getInstance().hasLoginInfo(getApplicationContext())) {
                    removeFavorite();
                } else {
                    startOtherActivityForResult(LoginActivity.class, null, REQUEST_LOGIN_REMOVE_FAVORITE);
                }
            }
        }
    }

    /**
     * Posts the finished request to the handler as MSG_ADD_FAVORITE. A success there marks the job
     * favored and updates the title button.
     */
    private void addFavorite() {
        final AddFavJobRequest addRequest = new AddFavJobRequest();
        final Bundle bundle = new Bundle();
        bundle.putString("job_id", jobId);
        addRequest.load(getApplicationContext(), bundle,
                new BaseOperate.OperateCallback() {
                    @Override
                    public void onFinished() {
                        if (addRequest != null) {
                            Message msg = getHandler().obtainMessage(MSG_ADD_FAVORITE, addRequest);
                            getHandler().sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * Posts the finished request as MSG_REMOVE_FAVORITE. A success there marks the job not favored
     * and updates the title button.
     */
    private void removeFavorite() {
        final DelFavJobRequest removeRequest = new DelFavJobRequest();
        final Bundle bundle = new Bundle();
        bundle.putString("job_id", jobId);
        removeRequest.load(getApplicationContext(), bundle,
                new BaseOperate.OperateCallback() {
                    @Override
                    public void onFinished() {
                        if (removeRequest != null) {
                            Message msg = getHandler().obtainMessage(MSG_REMOVE_FAVORITE, removeRequest);
                            getHandler().sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * Loads another company job in place. It swaps jobId, clears the favorite state, the
     * requirement fields and audId, requests the new detail and scrolls to the top with the tab
     * strip reset. The old content stays visible until the new reply is bound.
     */
    private QiyeDetailFragment.JobSelectListener onJobClickListener = new QiyeDetailFragment.JobSelectListener() {

        @Override
        public void onJobSelected(String jobId, boolean clear) {
            WorkDetailActivityV6.this.jobId = jobId;
            WorkDetailActivityV6.this.jobInfo = null;
            sexReq = null;
            ageMin = null;
            ageMax = null;
            maleAgeMin = null;
            maleAgeMax = null;
            femaleAgeMin = null;
            femaleAgeMax = null;
            maleAgeMax = null;
            setmAud_id(null);
            requestJobDetail(
                    jobId
            );
            scrollView.scrollTo(0, 0);
            onScroll(0);
        }
    };

    public String getAudId() {
        return audId;
    }

    /**
     * Setting null makes the next submit ask for a recruitment or request the center list again.
     */
    public void setmAud_id(String aud_id) {
        this.audId = aud_id;
    }

    /**
     * Lets a pager adapter report the page currently in front and be told when it changes.
     */
    public interface PrimaryItemHolder {

        Object getPrimaryItem();

        void setPrimaryItem(ViewGroup container, int position, Object object);
    }

    /**
     * Pager adapter with one ZhaopinFragment per recruitment_info entry. It reads the shared array
     * field on each call, so after a rebind the count and titles follow the new array.
     */
    public class MyZhaopinAdapter extends FragmentPagerAdapter implements
            PrimaryItemHolder {

        private Object currentFragment = null;

        public MyZhaopinAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object getPrimaryItem() {
            return currentFragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (object instanceof Fragment) {
                Fragment newFragment = (Fragment) object;
                if (newFragment != currentFragment) {
                    if ((Fragment) currentFragment != null) {
                        ((Fragment) currentFragment).setMenuVisibility(false);
                        ((Fragment) currentFragment).setUserVisibleHint(false);
                    }

                    if (newFragment != null) {
                        newFragment.setMenuVisibility(true);
                        newFragment.setUserVisibleHint(true);
                    }
                    currentFragment = newFragment;
                }
            } else {
                currentFragment = object;
            }
        }

        @Override
        public Fragment getItem(int index) {
            // A null array entry gives a fragment over an empty object, and an index past the
            // array returns null.
            if (array != null && array.length() > index) {
                JSONObject item = array.optJSONObject(index);
                return ZhaopinFragment.newInstance(item != null ? item : new JSONObject(), false);
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            // Tabs take their title from dispatch_nick. A lone recruitment gets a null title
            // unless its dispatch_type is 1.
            if (array != null && array.length() > position) {
                JSONObject item = array.optJSONObject(position) != null ? array.optJSONObject(position) : new JSONObject();
                int type = item.optInt("dispatch_type");
                if (array.length() != 1 || type == 1) {
                    title = item.optString("dispatch_nick");
                }
            }
            return title;
        }

        @Override
        public int getCount() {
            // Zero pages until a detail with recruitment_info has been bound.
            return array != null ? array.length() : 0;
        }

    }


    /**
     * Reads the platform's internal status_bar_height dimension id by reflection and converts it
     * to pixels. Any failure is logged and -1 is returned.
     */
    public int getStatusBarHeight(Context context) {
        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }
}
