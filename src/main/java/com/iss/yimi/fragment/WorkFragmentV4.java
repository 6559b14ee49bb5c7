/*
 * Runs the home screen of a job listing: an ad banner with position dots, a row of hot-word
 * shortcuts, a four-tab filter bar (area, tag, gender, sort) and a paged, pull-to-refresh list of
 * jobs for one city. On activity creation it builds the views and fills them from
 * SharedPreferences caches. It then resolves a city from the saved code or the device location;
 * applyCity ends in reloadAll, which starts three loaders whose replies come back through
 * handlerMessage, keyed by request code. The filter selections and pageNumber are shared by the
 * popup picker, the request builders and the reply handler. Scrolling recolours the title bar
 * against thresholds measured after layout.
 */
package com.iss.yimi.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.iss.mikejz.R;
import com.iss.yimi.AppIds;
import com.iss.yimi.WebViewActivity;
import com.iss.yimi.activity.work.HotWordsActivity;
import com.iss.yimi.activity.work.HotWordsChargeActivity;
import com.iss.yimi.activity.work.HotWordsEntryCashbackActivity;
import com.iss.yimi.activity.work.HotWordsKuaiActivity;
import com.iss.yimi.activity.work.HotWordsPrizeActivity;
import com.iss.yimi.activity.work.OfflineActivity;
import com.iss.yimi.activity.work.SearchActivity;
import com.iss.yimi.activity.work.SelectLocationActivity;
import com.iss.yimi.activity.work.WorkDetailActivityV6;
import com.iss.yimi.activity.work.adapter.WorkAdAdapter;
import com.iss.yimi.activity.work.adapter.WorkListAdapter;
import com.iss.yimi.activity.work.request.HomeAdvertiseLoader;
import com.iss.yimi.activity.work.request.HomeDataLoader;
import com.iss.yimi.activity.work.request.HotWordRequest;
import com.iss.yimi.db.model.City;
import com.iss.yimi.db.model.Province;
import com.iss.yimi.model.SelectCity;
import com.iss.yimi.model.WorkItem;
import com.iss.yimi.service.LocationHelper;
import com.iss.yimi.util.CityCache;
import com.iss.yimi.util.DeviceInfo;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.FileUtils;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.RegionLookup;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.view.BannerLayout;
import com.iss.yimi.view.CategorySelectView;
import com.iss.yimi.view.CategoryView;
import com.iss.yimi.widget.scrollview.HoveringScrollview;
import com.iss.yimi.widget.xlistview.XPinnedSectionListView;
import com.pelvano.android.core.b.PrefsStore;

import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title:WorkFragmentV4
 * @Description:首页
 */
@SuppressLint({"InflateParams","ClickableViewAccessibility"})
public class WorkFragmentV4 extends BaseFragment implements View.OnClickListener, HoveringScrollview.OnScrollListener {
    public final String TAG = WorkFragmentV4.class.getSimpleName();

    //区域、职位标签、性别
    private final int INDEX_AREA = 0;
    // INDEX_TAG and INDEX_GENDER, with INDEX_AREA above, equal the tab ids 0 to 2 handled in the
    // category switch. They are passed as the type argument of showCategoryPopup, where they
    // choose which selected field and which label a pick updates.
    private final int INDEX_TAG = 1;
    private final int INDEX_GENDER = 2;

    // Type code and tab id of the sort tab. A pick made under this type re-orders the loaded list
    // in memory and returns without sending a request or resetting the page.
    public static final int PICKER_TAB_INDEX = 3;

    private final int MODE_NORMAL = 0;
    private final int MODE_EXPANDED = 1;

    // HOME_REQUEST_CODE, WORK_LIST_REQUEST_CODE and HOT_WORDS_REQUEST_CODE come back as msg.what
    // in handlerMessage, so the three must stay distinct. LOCATION_REQUEST_CODE is only used with
    // startActivityForResult and checked in onActivityResult.
    private final int HOME_REQUEST_CODE = 10000;
    private final int WORK_LIST_REQUEST_CODE = 10001;
    private final int HOT_WORDS_REQUEST_CODE = 10002;
    private final int LOCATION_REQUEST_CODE = 20000;
    // Handed to BannerLayout.setInterval both when the banner is built and again in initListeners.
    private final int BANNER_INTERVAL = 2500;

    // City code used in two places when no city is selected: it is sent to the location picker,
    // and it is looked up in CityCache to get the fallback title.
    private final String DEFAULT_CITY_CODE = "0";

    // First list header, holding the banner and the hot words. adjustHeaderOffset compares its
    // measured height with headerThreshold.
    private View headerView = null;
    // Backing list given to bannerAdapter. It is changed only in place, with clear and addAll, so
    // the adapter keeps seeing the same list. It must exist before onScroll runs, because onScroll
    // reads its size.
    private ArrayList<JSONObject> bannerItems = null;
    private WorkAdAdapter bannerAdapter = null;
    private FrameLayout adsContainer = null;
    private BannerLayout bannerLayout = null;
    private View adsEmptyView = null;
    private LinearLayout hotWordsLayout = null;
    // One dot view per banner item, reused across updates. releaseListeners sets it to null, so
    // the next updatePositionIndicator allocates a new array.
    private TextView[] positionIndicators = null;
    private LinearLayout positionLayout = null;

    private View categoryHeaderView = null;
    private CategoryView categoryView = null;
    // Attached to contentContainer only while the picker is open. A non-null getParent() is how
    // the list's touch listener and showCategoryPopup tell that the popup is showing.
    private View categoryPopupView = null;
    private CategorySelectView categorySelectView = null;
    // noItemHeaderView and noNetView stay in the list as headers at all times. Only their inner
    // content views are switched between GONE and VISIBLE.
    private View noItemHeaderView = null;
    private View noNetView = null;

    private FrameLayout contentContainer = null;
    private LinearLayout titleLayout = null;
    // Same view as include_title_location. onScroll recolours it and applyCity writes the city
    // name into it.
    TextView locationTitle;

    // Area and tag options are replaced on every work-list reply or cache load. tagOptions always
    // starts with a built "全部职位" item whose key and multi-key are -1. Gender and sort options are
    // fixed three-item lists, built only while they are empty.
    private ArrayList<CategorySelectView.CategoryItem> areaOptions = new ArrayList<>();
    private ArrayList<CategorySelectView.CategoryItem> tagOptions = new ArrayList<>();
    private ArrayList<CategorySelectView.CategoryItem> genderOptions = new ArrayList<CategorySelectView.CategoryItem>();
    private ArrayList<CategorySelectView.CategoryItem> sortOptions = new ArrayList<CategorySelectView.CategoryItem>();

    // A null selection means nothing has been picked yet. reloadAll sets all four to null, and the
    // next work-list reply or cache load picks the first option of each list. requestWorkList
    // reads them to build the request.
    CategorySelectView.CategoryItem selectedArea = null;
    CategorySelectView.CategoryItem selectedTag = null;
    CategorySelectView.CategoryItem selectedGender = null;
    CategorySelectView.CategoryItem selectedSort = null;

    // The page to request next. 1 means the first page, and its reply clears the list. -1 means
    // there are no more pages; it is set when a reply holds fewer works than its count. Otherwise
    // it is the reply's page plus 1.
    private int pageNumber = 1;

    private WorkListAdapter listAdapter = null;
    // The same list object is handed to listAdapter, so sorting and appending here change what the
    // list shows once notifyDataSetChanged is called.
    private ArrayList<WorkItem> workItems = null;
    private XPinnedSectionListView listView = null;

    // A null city means nationwide. When a city is set its ID is sent as city_id, and the province
    // is looked up from the city's father code.
    private Province selectedProvince = null;
    private City selectedCity = null;

    private int scrollPosition = 0;
    private int scrollOffsetY = 0;

    // Bounds are set once in initViews, because setCompoundDrawables draws nothing for a drawable
    // without bounds.
    private Drawable arrowDownGray = null;
    private Drawable arrowDownWhite = null;
    private Drawable arrowUpGray = null;

    // Gates loadCachedData. It also decides whether reloadAll re-arms the three save flags below.
    public boolean useCache = true;
    // Each reply type saves its data at most once per reloadAll and then clears its flag. For
    // works, only the first reply after a reload is saved, so later load-more pages do not
    // overwrite the cached first page.
    public boolean shouldSaveHome = true;
    public boolean shouldSaveHotWords = true;
    public boolean shouldSaveWorks = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
                R.layout.v4_work_fragment, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters here. initViews creates the adapters and the category bar that
        // loadCachedData fills. loadSavedCity ends in applyCity and reloadAll, which need those
        // views. initListeners comes last and asks for a location only if no city was resolved.
        initViews();
        loadCachedData();
        loadSavedCity();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Half the screen width. For example, 1080 px gives 540. The header must grow taller than
        // this before its offsets are measured, which waits until the banner has real height.
        headerThreshold = dm.widthPixels * 320 / 640;
        // The listener runs on every layout pass until adjustHeaderOffset finds a tall enough
        // header and removes it.
        ViewTreeObserver vto = getActivity().getWindow().getDecorView().getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                adjustHeaderOffset(this);
            }

        });
        initListeners();
    }

    // 0 means the header has not been measured yet; in that case onScroll always uses the solid
    // title style.
    int scrollThreshold = 0;
    int headerThreshold;

    // Once the header is taller than headerThreshold, this removes the listener and sets
    // scrollThreshold to the ads height minus 60dp, never below 0. It also gives the list the
    // header scroll distance and the 60dp float offset. Example with one_dp = 3 px: offset 180,
    // ads 540, header 700 and category 150 give scrollThreshold 360 and a header scroll distance
    // of 670.
    private void adjustHeaderOffset(ViewTreeObserver.OnGlobalLayoutListener l) {
        int height = headerView.getMeasuredHeight();
        if (height > headerThreshold) {
            ViewTreeObserver vto = getActivity().getWindow().getDecorView().getViewTreeObserver();
            vto.removeGlobalOnLayoutListener(l);
            scrollThreshold = adsContainer.getMeasuredHeight();
            int height2 = categoryHeaderView.getMeasuredHeight();
            // 60dp, the same value initViews stores in titleOffset.
            int offset = (int) (getActivity().getResources().getDimension(R.dimen.one_dp) * 60.0F);
            scrollThreshold = Math.max(scrollThreshold - offset, 0);
            listView.setCurrentHeaderScrollX(height + height2 - offset);
            listView.setCurrentHeaderFloatX(offset);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    int titleOffset;
    int popupOffset;

    @Override
    public void onScroll(int totalScrollY) {
        if (scrollThreshold != 0) {
            if (bannerItems.size() == 0 || totalScrollY > scrollThreshold) {
                titleLayout.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.v3_title_bg));
                locationTitle.setTextColor(getResources().getColor(R.color.v3_green));
                locationTitle.setCompoundDrawables(null, null, arrowDownGray, null);
                getView().findViewById(R.id.include_search).setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.v6_title_search_float_bg));
            } else {
                titleLayout.setBackgroundDrawable(null);
                locationTitle.setTextColor(getResources().getColor(R.color.v3_white));
                locationTitle.setCompoundDrawables(null, null, arrowDownWhite, null);
                getView().findViewById(R.id.include_search).setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.v6_title_search_bg));
            }
        } else {
            titleLayout.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.v3_title_bg));
            locationTitle.setTextColor(getResources().getColor(R.color.v3_green));
            locationTitle.setCompoundDrawables(null, null, arrowDownGray, null);
            getView().findViewById(R.id.include_search).setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.v6_title_search_float_bg));
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        if (bannerLayout != null && bannerItems.size() > 1) {
            bannerLayout.setAutoFling(true);
            bannerLayout.setInterval(BANNER_INTERVAL);
            updatePositionIndicator(bannerLayout.getSelectedItemPosition()
                    % bannerItems.size());
        }
        requestLocation2();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void releaseListeners() {
        super.releaseListeners();
        if (bannerLayout != null) {
            bannerLayout.setAutoFling(false);
            bannerLayout.release();
        }
        if (positionLayout != null) {
            positionLayout.removeAllViews();
        }
        positionIndicators = null;
    }

    private void bindHeaderClicks(View root) {
        root.findViewById(R.id.include_title_location).setOnClickListener(this);
        root.findViewById(R.id.include_search).setOnClickListener(this);
    }

    // The arrow drawables and view lookups come first, because the header, category, no-item and
    // no-net views must exist before they are added to the list. The list's click handler
    // subtracts the header count from each clicked position.
    private void initViews() {
        arrowDownGray = getResources().getDrawable(R.drawable.v3_arrow_down);
        arrowDownGray.setBounds(0, 0, arrowDownGray.getMinimumWidth(), arrowDownGray.getMinimumHeight());
        arrowDownWhite = getResources().getDrawable(R.drawable.v6_arrow_down_white);
        arrowDownWhite.setBounds(0, 0, arrowDownWhite.getMinimumWidth(), arrowDownWhite.getMinimumHeight());
        arrowUpGray = getResources().getDrawable(R.drawable.v3_arrow_up);
        arrowUpGray.setBounds(0, 0, arrowUpGray.getMinimumWidth(), arrowUpGray.getMinimumHeight());
        View root = getView();
        titleLayout = (LinearLayout) root.findViewById(R.id.work_fragment_title);
        contentContainer = (FrameLayout) root.findViewById(R.id.content);
        locationTitle = (TextView) getView().findViewById(R.id.include_title_location);
        // titleOffset (60dp) and popupOffset (62dp) are read in showCategoryPopup when it places
        // the popup.
        titleOffset = (int) (getActivity().getResources().getDimension(R.dimen.one_dp) * 60.0F);
        popupOffset = (int) (getActivity().getResources().getDimension(R.dimen.one_dp) * 62.0F);
        bindHeaderClicks(root);
        initHeaderViews();
        initCategoryViews();
        initNoItemHeader();
        initNoNetView();
        listView = (XPinnedSectionListView) root.findViewById(R.id.list);
        workItems = new ArrayList<WorkItem>();
        listAdapter = new WorkListAdapter(getActivity(), workItems);
        // The headers are added before setAdapter, which older Android ListView versions require.
        // They are added as not selectable, so tapping them does not reach the item click
        // listener.
        listView.addHeaderView(headerView, null, false);
        listView.addHeaderView(categoryHeaderView, null, false);
        listView.addHeaderView(noItemHeaderView, null, false);
        listView.addHeaderView(noNetView, null, false);
        // The category bar is marked as the list's current header. Its scroll and float values are
        // filled in later by adjustHeaderOffset.
        listView.setCurrentHeader(categoryHeaderView);
        listView.setPullRefreshEnable(true);
        // Load-more starts off. It is turned on only after a reply or the cache shows a full page.
        listView.setPullLoadEnable(false);
        listView.setAdapter(listAdapter);
        listView.setFocusable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    // The position counts the header views, so the header count is subtracted. For
                    // example, position 5 with 4 headers gives adapter item 1. Any exception
                    // thrown while building the extras is printed and no screen opens.
                    WorkItem item = (WorkItem) listAdapter.getItem(position - listView.getHeaderViewsCount());
                    Bundle b = new Bundle();
                    b.putString("job_id", item.getJob().getJob_id());
                    b.putString("company_id", item.getQiye_id());
                    b.putString("company_name", item.getQiye_nick());
                    startActivityWithBundle(WorkDetailActivityV6.class, b);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                // While the popup is open and no refresh is running, any touch on the list closes
                // the popup and is consumed, so that touch neither scrolls nor clicks the list.
                if (categoryPopupView.getParent() != null
                        && !listView.isRefreshing()) {
                    hideCategoryPopup();
                    result = true;
                }
                return result;
            }
        });
        listView.setXListViewListener(new XPinnedSectionListView.PinnedRefreshListener() {

            // Pull-to-refresh resets every filter through reloadAll. Load-more asks for the
            // current pageNumber with the filters kept.
            @Override
            public void onRefresh() {
                reloadAll();
            }

            @Override
            public void onLoadMore() {
                requestWorkList();
            }

            @Override
            public void onPullCancel() {

            }
        });

        // Registers this fragment so that onScroll receives the total scroll distance.
        listView.onScrollListener(this);
    }

    /**
     * 初始化首页顶部控件
     */
    private void initHeaderViews() {
        // Inflated with no parent; its layout params come from the list when it is added as a
        // header.
        headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.v4_work_fragment_header, null);
        bannerItems = new ArrayList<JSONObject>();
        bannerAdapter = new WorkAdAdapter(getActivity()
                .getApplicationContext(), bannerItems);
        adsContainer = (FrameLayout) headerView
                .findViewById(R.id.work_home_ads);
        positionLayout = (LinearLayout) headerView
                .findViewById(R.id.work_home_position);
        bannerLayout = (BannerLayout) headerView
                .findViewById(R.id.work_home_banner);
        adsEmptyView = headerView.findViewById(R.id.work_home_ads_empty);
        bannerLayout.setAdapter(bannerAdapter);
        bannerLayout.setAutoFling(false);
        bannerLayout.setInterval(BANNER_INTERVAL);
        // Opens WebViewActivity with the ad's text, link and a share flag. When the ad carries a
        // non-empty qiye_id, the company ID and nickname are added, plus the first job's ID when
        // the jobs array is non-empty.
        bannerLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                JSONObject json = bannerAdapter.getItemAt(position);
                Bundle b = new Bundle();
                b.putString("title", json.optString("txt_msg"));
                b.putString("url", json.optString("click_url"));
                b.putString("share", "1");
                if (!StringUtils.isEmptyString(json.optString("qiye_id", ""))) {
                    JSONArray jobs = json.optJSONArray("jobs");
                    if (jobs != null && jobs.length() > 0) {
                        b.putString("job_id", jobs.optJSONObject(0).optString("job_id", ""));
                    }
                    b.putString("qiye_id", json.optString("qiye_id", ""));
                    b.putString("qiye_nick", json.optString("qiye_nick", ""));
                }
                startActivityWithBundle(WebViewActivity.class, b);
            }
        });

        bannerLayout.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Selecting position 0 jumps to the position equal to the item count. Since dots
                // use position modulo the count, both positions light the same dot; for example,
                // with 3 items, position 0 becomes 3 and 3 % 3 = 0.
                if (position == 0) {
                    bannerLayout.setSelection(bannerItems.size());
                }
                // Guards the modulo against a division by zero while the banner list is empty.
                if (bannerItems.size() > 0)
                    updatePositionIndicator(position % bannerItems.size());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        hotWordsLayout = (LinearLayout) headerView
                .findViewById(R.id.work_hot_words);
    }

    /**
     * 初始化分类筛选控件
     */
    private void initCategoryViews() {
        // Builds the tabs from the work_category string array, with the id equal to the array
        // index. categoryView's tag holds the id of the tab whose popup is open: tapping that tab
        // again clears the tag and closes the popup, and tapping another tab stores its id,
        // highlights it and opens its option list.
        categoryHeaderView = LayoutInflater.from(
                getActivity()).inflate(
                R.layout.v4_work_fragment_category, null);
        categoryView = (CategoryView) categoryHeaderView
                .findViewById(R.id.category);
        ArrayList<CategoryView.CategoryItem> categoryItems = new ArrayList<CategoryView.CategoryItem>();
        String[] categorys = getResources().getStringArray(R.array.work_category);
        int size = categorys.length;
        for (int i = 0; i < size; i++) {
            CategoryView.CategoryItem item = new CategoryView.CategoryItem();
            item.setValue(categorys[i]);
            item.setId(i);
            categoryItems.add(item);
        }
        categoryView.setData(categoryItems);
        categoryView.setOnClickListener(new CategoryView.OnCategoryClickListener() {

            @Override
            public void onItemClick(View view, CategoryView.CategoryItem item) {
                // Ids 0 to 3 follow the order of the string array. Any further entry only closes
                // the popup.
                switch (item.getId()) {
                    case 0:
                        if (categoryView.getTag() != null
                                && categoryView.getTag().equals(0)) {
                            categoryView.setTag(null);
                            hideCategoryPopup();
                        } else {
                            categoryView.setTag(0);
                            categoryView.changeCategoryBg(item.getId());
                            showCategoryPopup(categoryView, areaOptions, INDEX_AREA,
                                    item.getId());
                        }

                        break;
                    case 1:
                        if (categoryView.getTag() != null
                                && categoryView.getTag().equals(1)) {
                            categoryView.setTag(null);
                            hideCategoryPopup();
                        } else {
                            categoryView.setTag(1);
                            categoryView.changeCategoryBg(item.getId());
                            showCategoryPopup(categoryView, tagOptions,
                                    INDEX_TAG, item.getId());
                        }

                        break;
                    case 2:
                        if (categoryView.getTag() != null
                                && categoryView.getTag().equals(2)) {
                            categoryView.setTag(null);
                            hideCategoryPopup();
                        } else {
                            categoryView.setTag(2);
                            categoryView.changeCategoryBg(item.getId());
                            showCategoryPopup(categoryView, genderOptions, INDEX_GENDER,
                                    item.getId());
                        }

                        break;
                    case 3:
                        if (categoryView.getTag() != null
                                && categoryView.getTag().equals(3)) {
                            categoryView.setTag(null);
                            hideCategoryPopup();
                        } else {
                            categoryView.setTag(3);
                            categoryView.changeCategoryBg(item.getId());
                            showCategoryPopup(categoryView, sortOptions,
                                    PICKER_TAB_INDEX, item.getId());
                        }

                        break;
                    default:
                        hideCategoryPopup();
                        break;
                }
            }
        });

        // Inflated with the application context and shown by adding it to contentContainer. A tap
        // on its popup_bg area reaches onClick, which closes it.
        categoryPopupView = LayoutInflater.from(
                getActivity().getApplicationContext()).inflate(
                R.layout.v4_work_fragment_category_info, null);
        ((View) categoryPopupView.findViewById(R.id.popup_bg)).setOnClickListener(this);
        categorySelectView = (CategorySelectView) categoryPopupView
                .findViewById(R.id.work_home_attention);
    }

    /**
     * 初始化无数据提示控件
     */
    private void initNoItemHeader() {
        // Hidden at first. It is shown when a work-list reply or the cache leaves the list empty.
        noItemHeaderView = LayoutInflater.from(getActivity()).inflate(
                R.layout.v4_work_no_item_header, null);
        noItemHeaderView.findViewById(R.id.no_item_content).setVisibility(View.GONE);
    }

    /**
     * 初始化无网提示界面
     */
    private void initNoNetView() {
        // The message gets 60dp of padding above and below and starts hidden. It is shown only
        // when a work-list request fails while the list is empty, and its reload button runs
        // reloadAll.
        noNetView = LayoutInflater.from(getActivity()).inflate(
                R.layout.v4_no_net, null);
        noNetView.findViewById(R.id.reload_button).setOnClickListener(this);
        View content = noNetView.findViewById(R.id.no_net_content);
        float oneDp = getActivity().getResources().getDimension(R.dimen.one_dp);
        content.setBackgroundColor(getResources().getColor(R.color.v3_bg));
        content.setPadding(0, (int) (oneDp * 60.0F), 0, (int) (oneDp * 60.0F));
        content.setVisibility(View.GONE);

    }

    /**
     * 显示分类选择器
     */
    private void showCategoryPopup(View anchor,
                                   ArrayList<CategorySelectView.CategoryItem> datas, final int type, final int index) {
        // Each open installs a new pick listener that captures type and index. The method then
        // resets all four arrows to down, turns the chosen tab's arrow up, preselects the current
        // key, binds the option list, works out the top margin and attaches the popup if it is not
        // already attached.
        categorySelectView
                .setOnClickListener(new CategorySelectView.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, CategorySelectView.CategoryItem item) {
                        // A pick closes the popup, resets the arrows and stores the item in the
                        // field matching type. For area, tag and gender it then restarts from page
                        // 1 and requests the list; a sort pick only re-orders the loaded items.
                        hideCategoryPopup();
                        ((TextView) categoryView.findViewById(0).
                                findViewById(R.id.category_txt)).setCompoundDrawables(
                                null, null, arrowDownGray, null);
                        ((TextView) categoryView.findViewById(1).
                                findViewById(R.id.category_txt)).setCompoundDrawables(
                                null, null, arrowDownGray, null);
                        ((TextView) categoryView.findViewById(2).
                                findViewById(R.id.category_txt)).setCompoundDrawables(
                                null, null, arrowDownGray, null);
                        ((TextView) categoryView.findViewById(3)
                                .findViewById(R.id.category_txt)).setCompoundDrawables(
                                null, null, arrowDownGray, null);
                        if (type == INDEX_AREA) {
                            selectedArea = item;
                            ((TextView) categoryView.findViewById(
                                    index).findViewById(R.id.category_txt))
                                    .setText(item.getValue());
                        } else if (type == INDEX_TAG) {
                            selectedTag = item;
                            // A tag key of -1 or blank shows the plain label. Otherwise the
                            // comma-separated multi-key entries are counted; for example, "3,7,9"
                            // shows "职位标签(3)". A null multi-key throws inside the try, leaving
                            // count 0 and the plain label.
                            if ("-1".equals(selectedTag.getKey()) || StringUtils.isBlank(selectedTag.getKey())) {
                                ((TextView) categoryView.findViewById(
                                        index).findViewById(R.id.category_txt))
                                        .setText("职位标签");
                            } else {
                                int count = 0;
                                try {
                                    count = selectedTag.getMultiKey().split(",").length;
                                } catch (Exception e) {
                                }
                                ((TextView) categoryView.findViewById(
                                        index).findViewById(R.id.category_txt))
                                        .setText(count > 0 ? ("职位标签" + "(" + count + ")") : "职位标签");
                            }
                        } else if (type == INDEX_GENDER) {
                            selectedGender = item;
                            // Key 1 is the "全部" gender item, so the tab shows its generic title
                            // instead of the item's text. The sort tab below does the same for key
                            // 1.
                            if ("1".equals(selectedGender.getKey())) {
                                ((TextView) categoryView.findViewById(
                                        index).findViewById(R.id.category_txt))
                                        .setText("性别");
                            } else {
                                ((TextView) categoryView.findViewById(
                                        index).findViewById(R.id.category_txt))
                                        .setText(item.getValue());
                            }
                        } else if (type == PICKER_TAB_INDEX) {
                            selectedSort = item;
                            if ("1".equals(selectedSort.getKey())) {
                                ((TextView) categoryView.findViewById(
                                        index).findViewById(R.id.category_txt))
                                        .setText("排序");
                            } else {
                                ((TextView) categoryView.findViewById(
                                        index).findViewById(R.id.category_txt))
                                        .setText(item.getValue());
                            }
                            if ("1".equals(selectedSort.getKey())) {
                                // A new SimpleDateFormat is built in each comparison, and both
                                // update times are parsed with the millisecond pattern before
                                // being compared.
                                Collections.sort(workItems, new Comparator<WorkItem>() {

                                    @Override
                                    public int compare(WorkItem lhs, WorkItem rhs) {
                                        String update_time = lhs.getUpdate_time();
                                        String update_time1 = rhs
                                                .getUpdate_time();
                                        DateFormat df = new SimpleDateFormat(
                                                "yyyy-MM-dd HH:mm:ss.SSS");
                                        // An update time that can't be read counts as the oldest.
                                        Date date = new Date(0);
                                        Date date0 = new Date(0);
                                        try {
                                            date = df
                                                    .parse(update_time);
                                        } catch (ParseException e) {
                                        }
                                        try {
                                            date0 = df
                                                    .parse(update_time1);
                                        } catch (ParseException e) {
                                        }
                                        // 按更新时间由新到旧排列
                                        if (date.after(date0)) {
                                            return -1;
                                        }
                                        if (date.before(date0)) {
                                            return 1;
                                        }
                                        return 0;
                                    }

                                });
                            } else if ("2".equals(selectedSort.getKey())) {
                                // Key 2 orders by job max in descending order and breaks ties by
                                // job min in descending order. For example, max 5000 comes before
                                // max 4000, and with equal max 5000, min 3500 comes before min
                                // 3000.
                                Collections.sort(workItems,
                                        new Comparator<WorkItem>() {

                                            @Override
                                            public int compare(WorkItem lhs, WorkItem rhs) {
                                                int isMediumToEarly = -1;
                                                int item1 = lhs.getJob().getMax();
                                                int item2 = rhs.getJob().getMax();

                                                if (item1 > item2) {
                                                    isMediumToEarly = -1;
                                                }
                                                if (item1 < item2) {
                                                    isMediumToEarly = 1;
                                                }
                                                if (item1 == item2) {
                                                    item1 = lhs.getJob()
                                                            .getMin();
                                                    item2 = rhs.getJob()
                                                            .getMin();
                                                    if (item1 > item2) {
                                                        isMediumToEarly = -1;
                                                    }
                                                    if (item1 < item2) {
                                                        isMediumToEarly = 1;
                                                    }
                                                    if (item1 == item2) {
                                                        isMediumToEarly = 0;
                                                    }
                                                    return isMediumToEarly;
                                                }
                                                return isMediumToEarly;
                                            }

                                        });
                            } else {
                                // Any other key orders by ascending distance. For cached works,
                                // distances come from haversineDistance in loadCachedData.
                                Collections.sort(workItems,
                                        new Comparator<WorkItem>() {

                                            @Override
                                            public int compare(WorkItem lhs, WorkItem rhs) {
                                                int result = 1;
                                                double item1 = lhs
                                                        .getDistance();
                                                double item2 = rhs
                                                        .getDistance();
                                                if (item1 < item2) {
                                                    result = -1;
                                                }
                                                if (item1 == item2) {
                                                    result = 0;
                                                }
                                                if (item1 > item2) {
                                                    result = 1;
                                                }
                                                return result;
                                            }

                                        });
                            }
                            // A sort pick returns here, so no request is sent and pageNumber is
                            // left as it was.
                            listAdapter.notifyDataSetChanged();
                            return;
                        }
                        // A filter change restarts at page 1, whose reply clears the old items
                        // before appending.
                        pageNumber = 1;
                        requestWorkList();
                    }
                });
        ((TextView) categoryView.findViewById(0).findViewById(R.id.category_txt))
                .setCompoundDrawables(
                null, null, arrowDownGray, null);
        ((TextView) categoryView.findViewById(1).findViewById(R.id.category_txt))
                .setCompoundDrawables(
                null, null, arrowDownGray, null);
        ((TextView) categoryView.findViewById(2).findViewById(R.id.category_txt))
                .setCompoundDrawables(
                null, null, arrowDownGray, null);
        ((TextView) categoryView.findViewById(3).findViewById(R.id.category_txt))
                .setCompoundDrawables(
                null, null, arrowDownGray, null);
        // The tag type passes its multi-key as both the single and the multi select key; the other
        // types pass their single key.
        if (type == INDEX_AREA) {
            categorySelectView.setSelectKey(selectedArea == null ? null
                    : selectedArea.getKey());
            ((TextView) categoryView.findViewById(
                    index).findViewById(R.id.category_txt))
                    .setCompoundDrawables(
                            null,
                            null,
                            arrowUpGray,
                            null);
        } else if (type == INDEX_TAG) {
            categorySelectView
                    .setSelectKey(selectedTag == null ? null : selectedTag
                            .getMultiKey());
            categorySelectView.setmMultiSelectKey(selectedTag == null ? null : selectedTag
                    .getMultiKey());
            ((TextView) categoryView.findViewById(
                    index).findViewById(R.id.category_txt))
                    .setCompoundDrawables(
                            null,
                            null,
                            arrowUpGray,
                            null);
        } else if (type == INDEX_GENDER) {
            categorySelectView.setSelectKey(selectedGender == null ? null
                    : selectedGender.getKey());
            ((TextView) categoryView.findViewById(
                    index).findViewById(R.id.category_txt))
                    .setCompoundDrawables(
                            null,
                            null,
                            arrowUpGray,
                            null);
        } else if (type == PICKER_TAB_INDEX) {
            categorySelectView.setSelectKey(selectedSort == null ? null
                    : selectedSort.getKey());
            ((TextView) categoryView.findViewById(
                    index).findViewById(R.id.category_txt))
                    .setCompoundDrawables(
                            null,
                            null,
                            arrowUpGray,
                            null);
        }
        categorySelectView.setData(datas);
        categorySelectView.refresh();
        // The top margin depends on where the bar sits. When its window y is under twice its
        // height, it counts as pinned and the popup goes below the title. Example with one_dp = 3
        // and height 120: y = 180 gives 180 + 120 + 1 = 301, and y = 900 gives 900 - 120 + 186 + 1
        // + 1 = 968.
        int[] locations = new int[2];
        anchor.getLocationInWindow(locations);
        int height = anchor.getMeasuredHeight();
        FrameLayout.LayoutParams popPram = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        int divideWidth = getResources().getDimensionPixelSize(R.dimen.one_px);
        popPram.topMargin = locations[1] < height * 2 ? (titleOffset + height + divideWidth) : locations[1] - height + popupOffset + divideWidth + 1;
        // The popup is added only if it is detached. Reopening while it is shown keeps its earlier
        // layout params and position.
        if (categoryPopupView.getParent() == null) {
            contentContainer.addView(categoryPopupView, popPram);
        }
    }

    /**
     * 隐藏分类选择器
     */
    private void hideCategoryPopup() {
        // Called before every request and on every pick. The popup is removed whether or not it is
        // attached, the tab highlight is cleared with -1, and all four arrows point down again.
        contentContainer.removeView(categoryPopupView);
        listView.invalidate();
        if (categoryView != null)
            categoryView.changeCategoryBg(-1);
        ((TextView) categoryView.findViewById(0).findViewById(R.id.category_txt))
                .setCompoundDrawables(
                null, null, arrowDownGray, null);
        ((TextView) categoryView.findViewById(1).findViewById(R.id.category_txt))
                .setCompoundDrawables(
                null, null, arrowDownGray, null);
        ((TextView) categoryView.findViewById(2).findViewById(R.id.category_txt))
                .setCompoundDrawables(
                null, null, arrowDownGray, null);
        ((TextView) categoryView.findViewById(3).findViewById(R.id.category_txt))
                .setCompoundDrawables(
                null, null, arrowDownGray, null);
    }

    // A negative index is wrapped by adding the item count; for example, -1 with 4 items becomes
    // 3. The dot array is reallocated only when the count changes. All dots are removed and
    // re-added in order with the selected or unselected style, and any exception is printed.
    private synchronized void updatePositionIndicator(int selectedItem) {
        try {
            if (selectedItem < 0) {
                selectedItem += bannerItems.size();
            }
            if (positionIndicators == null
                    || positionIndicators.length != bannerItems.size()) {
                positionIndicators = new TextView[bannerItems.size()];
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(
                            R.dimen.main_position_seven_width),
                    getResources().getDimensionPixelSize(
                            R.dimen.main_position_seven_width));
            params.leftMargin = getResources().getDimensionPixelSize(
                    R.dimen.padding_txt);
            params.rightMargin = getResources().getDimensionPixelSize(
                    R.dimen.padding_txt);
            positionLayout.removeAllViews();
            for (int i = 0; i < bannerItems.size(); i++) {
                if (positionIndicators[i] == null) {
                    positionIndicators[i] = new TextView(getActivity());
                    positionIndicators[i].setGravity(Gravity.CENTER);
                }
                if (selectedItem == i) {
                    positionIndicators[i].setTextAppearance(getActivity(),
                            R.style.main_banner_location_select);
                    positionIndicators[i].setBackgroundResource(
                            R.drawable.main_banner_position_select);
                } else {
                    positionIndicators[i].setTextAppearance(getActivity(),
                            R.style.main_banner_location_unselect);
                    positionIndicators[i].setBackgroundResource(
                            R.drawable.main_banner_position_unselect);
                }
                // Each dot is detached from any earlier parent before being added, because a view
                // with a parent cannot be added again.
                if (positionIndicators[i].getParent() != null) {
                    ((LinearLayout) positionIndicators[i].getParent())
                            .removeView(positionIndicators[i]);
                }

                positionLayout.addView(positionIndicators[i], i, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载缓存数据
     */
    public void loadCachedData() {
        // Three independent blocks read the work_Info preferences: home_advertise, hot_words and
        // home_words. Each value is URL-decoded JSON. A missing key yields an empty string, which
        // JSONObject rejects with a JSONException, so that block is skipped and the next one still
        // runs.
        if (useCache) {
            SharedPreferences settings = getActivity().getBaseContext()
                    .getSharedPreferences("work_Info", Context.MODE_PRIVATE);
            try {
                ArrayList<JSONObject> bannerItems = new ArrayList<JSONObject>();
                JSONObject json = new JSONObject(URLDecoder.decode(settings.getString("home_advertise",
                        "")));
                JSONArray array = json.optJSONArray("advertise");
                if (array != null && array.length() > 0) {
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        bannerItems.add(array.optJSONObject(i));
                    }
                }
                // Cached ads are applied only while the banner list is still empty, so data
                // already shown from the network is not replaced.
                if (this.bannerItems != null && this.bannerItems.size() == 0) {
                    updateAdsEmpty(false);
                    this.bannerItems.clear();
                    this.bannerItems.addAll(bannerItems);
                    bannerAdapter.notifyDataSetChanged();
                    if (this.bannerItems.size() > 0) {
                        positionLayout.removeAllViews();
                        bannerLayout.setAutoFling(isResumed());
                        adsContainer.setVisibility(View.VISIBLE);
                        // The selection starts at the item count rather than 0, which gives the
                        // same dot and leaves room to move backwards.
                        bannerLayout.setSelection(this.bannerItems.size());
                        if (this.bannerItems.size() == 1) {
                            bannerLayout.setAutoFling(false);
                            positionLayout.setVisibility(View.INVISIBLE);
                        } else {
                            bannerLayout.setAutoFling(true);
                            positionLayout.setVisibility(View.VISIBLE);
                        }
                        hideCategoryPopup();
                    } else {
                        bannerLayout.release();
                        adsContainer.setVisibility(View.GONE);
                    }
                } else {
                    updateAdsEmpty(true);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                ArrayList<JSONObject> hotWordsCaches = new ArrayList<JSONObject>();
                JSONObject json = new JSONObject(URLDecoder.decode(settings.getString("hot_words",
                        "")));
                JSONArray array = json.optJSONArray("list");
                if (array == null || array.length() == 0) {
                    return;
                }
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    hotWordsCaches.add(array.optJSONObject(i));
                }
                showHotWords(hotWordsCaches);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                ArrayList<CategorySelectView.CategoryItem> cacheDistricts = new ArrayList<CategorySelectView.CategoryItem>();
                ArrayList<CategorySelectView.CategoryItem> cacheTags = new ArrayList<CategorySelectView.CategoryItem>();
                ArrayList<WorkItem> cacheWorks = new ArrayList<WorkItem>();
                // The current location is read once, and each cached work's distance from it is
                // computed here. The sort by distance relies on these values.
                double lat = LocationHelper.getInstance().getLatitude();
                double lng = LocationHelper.getInstance().getLongitude();
                JSONObject json = new JSONObject(URLDecoder.decode(settings.getString("home_words",
                        "")));
                // count defaults to 30 when absent. Fewer cached works than count sets pageNumber
                // to -1 and turns load-more off; otherwise pageNumber is incremented, so a fresh 1
                // becomes 2.
                int count = json.optInt("count", 30);
                JSONArray array = json.optJSONArray("area");
                if (array != null) {
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject object = array.optJSONObject(i);
                        CategorySelectView.CategoryItem item = new CategorySelectView.CategoryItem();
                        item.setKey(object.optString("key"));
                        item.setValue(object.optString("district"));
                        cacheDistricts.add(item);
                    }
                }
                array = json.optJSONArray("tag");
                if (array != null) {
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject object = array.optJSONObject(i);
                        CategorySelectView.CategoryItem item = new CategorySelectView.CategoryItem();
                        item.setKey(object.optString("key"));
                        item.setType(4);
                        item.setValue(object.optString("name"));
                        cacheTags.add(item);
                    }
                }
                array = json.optJSONArray("works");
                if (array != null) {
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject object = array.optJSONObject(i);
                        WorkItem item = new WorkItem(object);
                        item.setDistance(FormatDataUtils.haversineDistance(
                                item.getJob().getLat(),
                                item.getJob().getLng(),
                                lat,
                                lng));
                        cacheWorks.add(item);
                    }
                }
                // The works cache and the option lists are applied only while no works are loaded,
                // so the cache never replaces items from a reply.
                if (workItems != null && workItems.size() == 0) {
                    workItems.clear();
                    if (cacheWorks.size() < count) {
                        pageNumber = -1;
                        listView.setPullLoadEnable(false);
                    } else {
                        pageNumber++;
                        listView.setPullLoadEnable(true);
                    }
                    areaOptions.clear();
                    areaOptions.addAll(cacheDistricts);
                    if (selectedArea == null && areaOptions.size() > 0) {
                        selectedArea = areaOptions.get(0);
                        ((TextView) categoryView.findViewById(
                                0).findViewById(R.id.category_txt)).setText(selectedArea
                                .getValue());
                    }
                    tagOptions.clear();
                    CategorySelectView.CategoryItem categoryItem = new CategorySelectView.CategoryItem();
                    categoryItem.setKey("-1");
                    categoryItem.setMultiKey("-1");
                    categoryItem.setType(4);
                    categoryItem.setValue("全部职位");
                    tagOptions.add(categoryItem);
                    // At most 11 tags follow the built "全部职位" item, so there are at most 12
                    // options; 15 cached tags keep only the first 11.
                    tagOptions.addAll(cacheTags.size() > 11 ? cacheTags
                            .subList(0, 11) : cacheTags);
                    if (selectedTag == null && tagOptions.size() > 0) {
                        selectedTag = tagOptions.get(0);
                    }
                    // The gender and sort lists are built only when empty, so each fragment
                    // instance builds them once.
                    if (genderOptions == null || genderOptions.size() == 0) {
                        categoryItem = new CategorySelectView.CategoryItem();
                        categoryItem.setType(3);
                        categoryItem.setKey("1");
                        categoryItem.setValue("全部");
                        genderOptions.add(categoryItem);

                        categoryItem = new CategorySelectView.CategoryItem();
                        categoryItem.setType(3);
                        categoryItem.setKey("2");
                        categoryItem.setValue("招男");
                        genderOptions.add(categoryItem);
                        categoryItem = new CategorySelectView.CategoryItem();
                        categoryItem.setType(3);
                        categoryItem.setKey("3");
                        categoryItem.setValue("招女");
                        genderOptions.add(categoryItem);
                    }
                    if (selectedGender == null && genderOptions.size() > 0) {
                        selectedGender = genderOptions.get(0);
                    }
                    if (sortOptions == null || sortOptions.size() == 0) {

                        categoryItem = new CategorySelectView.CategoryItem();
                        categoryItem.setType(5);
                        categoryItem.setKey("1");
                        categoryItem.setValue("最新更新");
                        sortOptions.add(categoryItem);

                        categoryItem = new CategorySelectView.CategoryItem();
                        categoryItem.setType(5);
                        categoryItem.setKey("2");
                        categoryItem.setValue("工资最高");
                        sortOptions.add(categoryItem);

                        categoryItem = new CategorySelectView.CategoryItem();
                        categoryItem.setType(5);
                        categoryItem.setKey("3");
                        categoryItem.setValue("距离最近");
                        sortOptions.add(categoryItem);
                    }

                    if (selectedSort == null && sortOptions.size() > 0) {
                        selectedSort = sortOptions.get(0);
                    }
                    workItems.addAll(cacheWorks);
                    if (workItems.size() == 0) {
                        noItemHeaderView.findViewById(R.id.no_item_content).setVisibility(View.VISIBLE);
                    } else {
                        noItemHeaderView.findViewById(R.id.no_item_content).setVisibility(View.GONE);
                    }
                    listAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    // A saved city code is resolved with its saved name, so the label can show that name. With no
    // saved code the located city is used. Either path ends in applyCity and a full reload.
    private void loadSavedCity() {
        String cityID = PrefsStore.getInstance().getString(
                "hope_location_city_code", (String) null);
        if (cityID != null) {
            setCityByCode(cityID, PrefsStore.getInstance().getString(
                    "hope_location_city_name", (String) null));
        } else {
            City city = LocationHelper.getInstance().findCity(
                    getActivity().getApplicationContext());
            applyCity(city, null);
        }
    }

    // Asks for a location only when no city is selected. The callback resolves the city, applies
    // it, which reloads everything, and then clears the callback.
    private void requestLocation2() {
        if (selectedCity == null) {
            LocationHelper.getInstance().requestLocation(
                    new LocationHelper.LocationCallback() {

                        @Override
                        public void callBack(BDLocation location) {
                            selectedCity = LocationHelper.getInstance()
                                    .findCity(getActivity());
                            applyCity(selectedCity, null);
                            LocationHelper.getInstance().clearCallback();
                        }
                    });
        }
    }

    private void setCityByCode(String code, String named) {
        City city = RegionLookup.getInstance().findCityById(code);
        applyCity(city, named);
    }

    // Does nothing without a view. A city is kept only if CityCache knows its ID; otherwise the
    // screen falls back to nationwide, titled from the default-code entry or "全国". The label
    // prefers the given name. Up to 2 characters are shown as they are. Longer text loses a
    // trailing 市 and is then cut to 3 characters plus "..."; for example, "乌鲁木齐市" becomes
    // "乌鲁木...". The method always ends with reloadAll.
    private void applyCity(City city, String named) {
        if (getView() != null) {
            if (city != null) {
                SelectCity selectCity = CityCache.getInstance().findCity(
                        getActivity(), city.getCityID());
                if (selectCity == null) {
                    city = null;
                }
            }
            TextView loctionTxt = (TextView) getView().findViewById(
                    R.id.include_title_location);
            String title = "";
            if (city != null) {
                selectedCity = city;
                selectedProvince = RegionLookup
                        .getInstance()
                        .findProvinceById(
                                selectedCity
                                        .getFather());
                title = city.getCity();
            } else {
                selectedCity = null;
                selectedProvince = null;
                SelectCity selectCity = CityCache.getInstance().findCity(
                        getActivity(), DEFAULT_CITY_CODE);
                if (selectCity != null) {
                    title = selectCity.getCityName();
                } else {
                    title = "全国";
                }
            }
            if (named != null && named.length() > 0) {
                if (named.length() <= 2) {
                    loctionTxt.setText(named);
                } else {
                    // indexOf finds the first 市, so the suffix is stripped only when that first 市
                    // is also the last character.
                    if (named.indexOf("市") == named.length() - 1) {
                        named = named.substring(0, named.length() - 1);
                    }
                    loctionTxt.setText(named.length() > 3 ? (named.substring(0, 3) + "...") : named);
                }
            } else if (title.length() <= 2) {
                loctionTxt.setText(title);
            } else {
                if (title.indexOf("市") == title.length() - 1) {
                    title = title.substring(0, title.length() - 1);
                }
                loctionTxt.setText(title.length() > 3 ? (title.substring(0, 3) + "...") : title);
            }
            // Only a city kept after the CityCache check is saved as the preferred code; the
            // fallback leaves the stored code unchanged.
            if (city != null) {
                PrefsStore.getInstance().putString(
                        "hope_location_city_code", city.getCityID());
            }
            reloadAll();
        }
    }

    // Resets the page and all four filters and hands the tabs fresh items from the string array.
    // It re-arms the save flags only when useCache is set, then starts three requests whose
    // replies arrive separately and in any order.
    private void reloadAll() {
        pageNumber = 1;
        selectedArea = null;
        selectedTag = null;
        selectedGender = null;
        selectedSort = null;
        ArrayList<CategoryView.CategoryItem> categoryItems = new ArrayList<CategoryView.CategoryItem>();
        String[] categorys = getResources().getStringArray(R.array.work_category);
        int size = categorys.length;
        for (int i = 0; i < size; i++) {
            CategoryView.CategoryItem item = new CategoryView.CategoryItem();
            item.setValue(categorys[i]);
            item.setId(i);
            categoryItems.add(item);
        }
        categoryView.setData(categoryItems);
        if (useCache) {
            shouldSaveHome = true;
            shouldSaveHotWords = true;
            shouldSaveWorks = true;
        } else {
            shouldSaveHome = false;
            shouldSaveHotWords = false;
            shouldSaveWorks = false;
        }
        requestHomeData();
        requestHotWords();
        requestWorkList();
    }

    // Used after a successful work-list reply: ends both refresh and load-more and stamps the
    // refresh time.
    public void onRefreshFinished() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(FormatDataUtils
                .formatDate("yyyy-MM-dd HH:mm", System.currentTimeMillis()));
    }

    // Used after a failed or rejected work-list reply. It also turns load-more off, so a failed
    // page is not retried by scrolling.
    public void onLoadFinished() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setPullLoadEnable(false);
    }

    // Stops the banner's auto-fling until the reply decides how many ads there are. The screen
    // size in pixels is sent as pix_x and pix_y, and city_id is left out when nationwide.
    private void requestHomeData() {
        hideCategoryPopup();
        if (bannerLayout != null) {
            bannerLayout.setAutoFling(false);
        }
        int[] sizes = DeviceInfo.getScreenSize(getActivity()
                .getApplicationContext());
        Bundle params = new Bundle();
        params.putString("pix_x", String.valueOf(sizes[0]));
        params.putString("pix_y", String.valueOf(sizes[1]));
        if (selectedCity != null) {
            params.putString("city_id", selectedCity.getCityID());
        }
        HomeAdvertiseLoader request = new HomeAdvertiseLoader();
        request.load(
                getActivity().getApplicationContext(), params,
                getHandler(), HOME_REQUEST_CODE);
    }

    // Parameters are left out where they mean "all": no district without an area, no tag_id for
    // key -1, and no req_sex for gender key 1. The current pageNumber is always sent.
    private void requestWorkList() {
        hideCategoryPopup();
        Bundle params = new Bundle();
        if (selectedCity != null) {
            params.putString("city_id", selectedCity.getCityID());
        }
        if (selectedArea != null) {
            params.putString("district_id", selectedArea.getKey());
        }
        params.putString("page", String.valueOf(pageNumber));
        if (selectedTag != null && !("-1".equals(selectedTag.getKey()))) {
            params.putString("tag_id", selectedTag.getKey());
        }
        if (selectedGender != null && !"1".equals(selectedGender.getKey())) {
            params.putString("req_sex", selectedGender.getKey());
        }
        HomeDataLoader request = new HomeDataLoader();
        request.load(
                getActivity().getApplicationContext(), params,
                getHandler(), WORK_LIST_REQUEST_CODE);
    }

    private void requestHotWords() {
        Bundle params = new Bundle();
        if (selectedCity != null) {
            params.putString("city_id", selectedCity.getCityID());
        }
        HotWordRequest request = new HotWordRequest();
        request.request(getActivity().getApplicationContext(),
                params, getHandler(), HOT_WORDS_REQUEST_CODE);
    }

    // An empty or null list hides the whole row. Each item i is bound to the view whose ID is held
    // in the static field hot_words_i of AppIds.HotWordIds. An item with no such field throws
    // NoSuchFieldException, which is printed and skips that item.
    private void showHotWords(ArrayList<JSONObject> hotWordsCaches) {
        if (hotWordsCaches == null || hotWordsCaches.size() == 0) {
            hotWordsLayout.setVisibility(View.GONE);
            return;
        } else {
            hotWordsLayout.setVisibility(View.VISIBLE);
        }
        final int iconSize = getResources()
                .getDimensionPixelOffset(R.dimen.work_hot_words_width_height);
        int size = hotWordsCaches.size();
        for (int i = 0; i < size; i++) {
            final JSONObject item = hotWordsCaches.get(i);
            try {
                // 按字段名 hot_words_N 取热词控件的 id
                int id = Integer.parseInt(AppIds.HotWordIds.class.getDeclaredField(
                        "hot_words_" + i).get(null).toString());
                // A zero or negative ID, or one not found in the row, leaves that item unbound.
                if (id > 0) {
                    final TextView textView = (TextView) hotWordsLayout.findViewById(id);
                    if (textView != null) {
                        textView.setText(item.optString("name"));
                        // The item JSON is stored as the view's tag, where onClick reads it back.
                        textView.setTag(item);
                        textView.setOnClickListener(this);
                        String url = item.optString("pic_url");
                        // Each icon is cached under the app's image directory, using a hash of its
                        // URL as the file name.
                        String path = FileUtils.getInstance().getDirPath(
                                getActivity().getApplicationContext(),
                                "/YIMI/cache/img/")
                                + FileUtils.getInstance().hashName(url);
                        ImageLoader.getInstance().fetchBitmap(
                                getActivity().getApplicationContext(),
                                url, path, 0,
                                new ImageLoader.BitmapCallback() {

                                    @Override
                                    public void showBitmap(Bitmap bitmap,
                                                           String requestId) {
                                        // The loaded bitmap is drawn above the text as an iconSize
                                        // square.
                                        Drawable imageDrawable = new BitmapDrawable(
                                                bitmap);
                                        imageDrawable.setBounds(0, 0,
                                                iconSize, iconSize);
                                        textView.setCompoundDrawables(
                                                null, imageDrawable, null, null);
                                    }
                                });
                    }
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case HOME_REQUEST_CODE:
                final HomeAdvertiseLoader request = ((HomeAdvertiseLoader) msg.obj);
                if (request != null
                        && request.verifyLoginAndNotify(getActivity()
                        .getApplicationContext(), false)) {
                    // The banner list is replaced in place. With ads present, the carousel starts
                    // at the item count, the dots are rebuilt and auto-fling runs only for more
                    // than one ad. With none, the banner is released, its container hidden and the
                    // empty view shown.
                    bannerItems.clear();
                    bannerItems.addAll(request.getAdvertises());
                    bannerAdapter.notifyDataSetChanged();
                    if (bannerItems.size() > 0) {
                        updateAdsEmpty(false);
                        positionLayout.removeAllViews();
                        bannerLayout.setAutoFling(isResumed());
                        adsContainer.setVisibility(View.VISIBLE);
                        bannerLayout.setSelection(bannerItems.size());
                        updatePositionIndicator(bannerLayout.getSelectedItemPosition()
                                % bannerItems.size());
                        if (bannerItems.size() == 1) {
                            bannerLayout.setAutoFling(false);
                            positionLayout.setVisibility(View.INVISIBLE);
                        } else {
                            bannerLayout.setAutoFling(true);
                            positionLayout.setVisibility(View.VISIBLE);
                        }
                        hideCategoryPopup();
                    } else {
                        bannerLayout.release();
                        adsContainer.setVisibility(View.GONE);
                        updateAdsEmpty(true);
                    }
                    // Home data is saved once per reload, and the flag is then cleared.
                    if (shouldSaveHome) {
                        request.saveInfo(getActivity().getBaseContext());
                    }
                    shouldSaveHome = false;
                    ViewTreeObserver vto = getActivity().getWindow().getDecorView()
                            .getViewTreeObserver();
                    // A new layout listener re-measures the header offsets, since updateAdsEmpty
                    // may have changed headerThreshold and the header height.
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            adjustHeaderOffset(this);
                        }

                    });
                }
                break;
            case WORK_LIST_REQUEST_CODE:
                final HomeDataLoader loader = (HomeDataLoader) msg.obj;
                if (loader != null && !loader.getCityId().equals(selectedCity == null ? "" : selectedCity.getCityID())) {
                    // An answer for a city the list no longer shows leaves the list alone. While the
                    // list has no page of its city yet, that page is asked for again: a request to
                    // the same address is dropped while another is in flight.
                    if (pageNumber == 1) {
                        requestWorkList();
                    }
                    break;
                }
                // On success, the no-net view is hidden and the refresh stops. A page-1 reply
                // clears the list before appending. Paging is set from the reply: for example,
                // page 2 with 30 works and count 30 sets pageNumber to 3, while 12 works sets -1.
                if (loader != null
                        && loader.verifyLoginAndNotify(getActivity()
                        .getApplicationContext(), false)) {
                    noNetView.findViewById(R.id.no_net_content).setVisibility(View.GONE);
                    onRefreshFinished();
                    if (loader.getPage() == 1) {
                        workItems.clear();
                    }
                    if (loader.getWorks().size() < loader.getCount()) {
                        pageNumber = -1;
                        listView.setPullLoadEnable(false);
                    } else {
                        pageNumber = loader.getPage() + 1;
                        listView.setPullLoadEnable(true);
                    }
                    // Areas and tags come from every successful reply. The first area is selected
                    // and shown on the tab only when none is chosen yet.
                    areaOptions.clear();
                    areaOptions.addAll(loader.getAreas());
                    if (selectedArea == null && areaOptions.size() > 0) {
                        selectedArea = areaOptions.get(0);
                        ((TextView) categoryView.findViewById(
                                0).findViewById(R.id.category_txt)).setText(selectedArea
                                .getValue());
                    }
                    tagOptions.clear();
                    CategorySelectView.CategoryItem item = new CategorySelectView.CategoryItem();
                    item.setKey("-1");
                    item.setMultiKey("-1");
                    item.setType(4);
                    item.setValue("全部职位");
                    tagOptions.add(item);
                    tagOptions.addAll(loader.getTags().size() > 11 ? loader
                            .getTags().subList(0, 11) : loader.getTags());
                    if (selectedTag == null && tagOptions.size() > 0) {
                        selectedTag = tagOptions.get(0);
                    }
                    if (genderOptions == null || genderOptions.size() == 0) {
                        item = new CategorySelectView.CategoryItem();
                        item.setType(3);
                        item.setKey("1");
                        item.setValue("全部");
                        genderOptions.add(item);

                        item = new CategorySelectView.CategoryItem();
                        item.setType(3);
                        item.setKey("2");
                        item.setValue("招男");
                        genderOptions.add(item);
                        item = new CategorySelectView.CategoryItem();
                        item.setType(3);
                        item.setKey("3");
                        item.setValue("招女");
                        genderOptions.add(item);
                    }
                    if (selectedGender == null && genderOptions.size() > 0) {
                        selectedGender = genderOptions.get(0);
                    }
                    if (sortOptions == null || sortOptions.size() == 0) {

                        item = new CategorySelectView.CategoryItem();
                        item.setType(5);
                        item.setKey("1");
                        item.setValue("最新更新");
                        sortOptions.add(item);

                        item = new CategorySelectView.CategoryItem();
                        item.setType(5);
                        item.setKey("2");
                        item.setValue("工资最高");
                        sortOptions.add(item);

                        item = new CategorySelectView.CategoryItem();
                        item.setType(5);
                        item.setKey("3");
                        item.setValue("距离最近");
                        sortOptions.add(item);
                    }

                    if (selectedSort == null && sortOptions.size() > 0) {
                        selectedSort = sortOptions.get(0);
                    }
                    // New works are appended after any kept items, and the no-item message follows
                    // whether the whole list is empty.
                    workItems.addAll(loader.getWorks());
                    if (workItems.size() == 0) {
                        noItemHeaderView.findViewById(R.id.no_item_content).setVisibility(View.VISIBLE);
                    } else {
                        noItemHeaderView.findViewById(R.id.no_item_content).setVisibility(View.GONE);
                    }
                    listAdapter.notifyDataSetChanged();
                    if (shouldSaveWorks) {
                        loader.saveInfo(getActivity().getBaseContext());
                    }
                    shouldSaveWorks = false;
                    // The success path breaks here, so onLoadFinished below is not reached and
                    // load-more stays as set above.
                    break;
                } else if (loader != null && !loader.isSuccess()) {
                    // A failure with an empty list swaps the no-item message for the no-net view;
                    // with items already shown, only a toast appears.
                    if (workItems.size() == 0) {
                        noItemHeaderView.findViewById(R.id.no_item_content).setVisibility(View.GONE);
                        noNetView.findViewById(R.id.no_net_content).setVisibility(View.VISIBLE);
                    } else {
                        DialogUtils.showToast(getActivity(), getActivity()
                                .getResources().getString(R.string.net_invalidate));
                    }
                }
                onLoadFinished();
                break;
            case HOT_WORDS_REQUEST_CODE:
                final HotWordRequest hotWordRequest = (HotWordRequest) msg.obj;
                if (hotWordRequest != null
                        && hotWordRequest.verifyLoginAndNotify(getActivity()
                        .getApplicationContext(), false)) {
                    // Replies that pass the check replace the hot word row and are saved once per
                    // reload.
                    showHotWords(hotWordRequest.getItems());
                    if (shouldSaveHotWords) {
                        hotWordRequest.saveInfo(getActivity().getBaseContext());
                    }
                    shouldSaveHotWords = false;
                }
                break;
            default:
                break;
        }
    }

    // With no ads the header threshold drops to 60dp, which is 180 px when one_dp is 3. With ads
    // it goes back to half the screen width. adjustHeaderOffset compares the header height with
    // this value.
    private void updateAdsEmpty(boolean empty) {
        if (empty) {
            headerThreshold = (int) (getActivity().getResources().getDimension(R.dimen.one_dp) * 60.0F);
            adsEmptyView.setVisibility(View.VISIBLE);
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            headerThreshold = dm.widthPixels * 320 / 640;
            adsEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns a city code and a display name. Both go through setCityByCode and
        // applyCity, which reloads everything.
        if (requestCode == LOCATION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String id = data.getStringExtra("select_code");
            String named = data.getStringExtra("select_name");
            setCityByCode(id, named);
        }
    }

    @Override
    public void onClick(View v) {
        // The location title opens the picker with the current city code or the default code.
        // Search opens with the province, city, coordinates and page 1. The reload button hides
        // the no-net view and reloads. A tap on the popup background closes the popup.
        switch (v.getId()) {
            case R.id.include_title_location:
                String id = DEFAULT_CITY_CODE;
                if (selectedCity != null) {
                    id = selectedCity.getCityID();
                }
                Bundle b = new Bundle();
                b.putString("location_code", id);
                startActivityForResultWithBundle(SelectLocationActivity.class, b, LOCATION_REQUEST_CODE);
                break;
            case R.id.include_search:
                b = new Bundle();
                if (selectedProvince != null) {
                    b.putString("province", selectedProvince.getProvinceID());
                }
                if (selectedCity != null) {
                    b.putString("city", selectedCity.getCityID());
                }
                b.putString("coordinate", LocationHelper.getInstance().getLatLngString());
                b.putString("page", "1");
                startActivityWithBundle(SearchActivity.class, b);
                break;
            case R.id.reload_button:
                noNetView.findViewById(R.id.no_net_content).setVisibility(View.GONE);
                reloadAll();
                break;
            case R.id.hot_words_0:
            case R.id.hot_words_1:
            case R.id.hot_words_2:
            case R.id.hot_words_3:
                b = new Bundle();
                // The tag is the JSON set in showHotWords. Types 1, 4, 5, 6 and 7 open their own
                // screens and return. Type 2 adds the coordinates and then falls through, like any
                // other type, to the generic hot word screen.
                JSONObject item = (JSONObject) v.getTag();
                b.putString("title", item.optString("name"));
                if (selectedCity != null) {
                    b.putString("city_id", selectedCity.getCityID());
                }
                b.putString("hot_id", item.optString("hot_id"));
                b.putString("type", item.optString("type"));
                b.putString("page", "1");
                switch (item.optInt("type")) {
                    case 1:
                        startActivityWithBundle(HotWordsKuaiActivity.class, b);
                        return;
                    case 2:
                        b.putString("coordinate", LocationHelper.getInstance().getLatLngString());
                        break;
                    case 4:
                        startActivityWithBundle(HotWordsEntryCashbackActivity.class, b);
                        return;
                    case 5:
                        startActivityWithBundle(HotWordsChargeActivity.class, b);
                        return;
                    case 6:
                        startActivityWithBundle(HotWordsPrizeActivity.class, b);
                        return;
                    case 7:
                        startActivityWithBundle(OfflineActivity.class, b);
                        return;
                    default:
                        break;
                }
                startActivityWithBundle(HotWordsActivity.class, b);
                break;
            case R.id.popup_bg:
                hideCategoryPopup();
                break;
        }
    }

}
