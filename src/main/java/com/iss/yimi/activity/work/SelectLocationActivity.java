/*
 * Lets the user pick a city and returns it to the caller with RESULT_OK and the SELECT_CODE and
 * SELECT_NAME extras. The list starts from the cached select cities, sorted, and
 * CityCache.refreshCities is asked to update that cache. When its callback posts MSG_LOAD_CITIES,
 * handlerMessage refills the same list instance and redraws the recommended header. Two headers
 * sit above the list: the located current city, redrawn whenever a location fix arrives after
 * onResume, and the recommended cities. The side bar is given MSG_SHOW_HINT and this activity's
 * handler; each show message displays the section hint and restarts a timer that later posts
 * MSG_HIDE_HINT.
 */
package com.iss.yimi.activity.work;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.work.adapter.CitySelectAdapter;
import com.iss.yimi.db.model.City;
import com.iss.yimi.model.SelectCity;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.service.LocationHelper;
import com.iss.yimi.util.CityCache;
import com.iss.yimi.util.DeviceInfo;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.view.CategorySelectView;
import com.iss.yimi.view.SideBar;
import com.iss.yimi.widget.xlistview.XListView;
import com.pelvano.android.core.b.PrefsStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class SelectLocationActivity extends BaseActivity implements View.OnClickListener {
    public String TAG = SelectLocationActivity.class.getSimpleName();
    /**
     * These message codes share one handler with MSG_SHOW_HINT (1) and MSG_HIDE_HINT (2), so every
     * code must stay distinct from those.
     */
    private final int MSG_LOAD_CITIES = 10000;
    private final int REQUEST_SEARCH = 20000;
    private XListView listView = null;
    private CitySelectAdapter adapter = null;
    /**
     * The same instance is handed to the adapter and to LocationHelper.setSelectCityList, so
     * reloads refill it in place; assigning a new list would leave the adapter showing the old
     * one.
     */
    private ArrayList<SelectCity> cityList = null;// 城市列表
    private View currentHeader = null;// 当前城市
    private View recommendHeader = null;// 推荐城市
    private View footer = null;
    private EditText searchView = null;// 搜索框
    private TextView hintView;// 显示选中

    private SideBar sideBar;

    /**
     * Overwritten in initViews with the side bar's layout width; both hint messages write it back
     * into the layout params so the bar keeps that width.
     */
    private int sideBarWidth = 25;
    public static final int MSG_SHOW_HINT = 1;
    public static final int MSG_HIDE_HINT = 2;

    /**
     * Milliseconds the section hint stays visible after the latest MSG_SHOW_HINT before
     * MSG_HIDE_HINT hides it.
     */
    private long hintDelay = 1500;

    private Timer hintTimer;
    private TimerTask hintTask;

    /**
     * Code of the caller's current choice, used to mark the selected entry in the adapter and in
     * both headers. It stays "0" without extras; if extras exist but lack LOCATION_CODE,
     * Bundle.getString gives null instead.
     */
    private String locationCode = "0";
    public static final String SELECT_CODE = "select_code";
    public static final String SELECT_NAME = "select_name";

    public static final String LOCATION_CODE = "location_code";// 位置编号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_location_activity);

        initViews();

        loadCities();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh fix is requested every time the screen resumes. The callback reads the city back
        // from LocationHelper rather than from bdLocation, redraws the current-city header, then
        // clears the callback so it runs once; onPause clears it as well.
        LocationHelper.getInstance().requestLocation(new LocationHelper.LocationCallback() {
            @Override
            public void callBack(BDLocation bdLocation) {
                City city = LocationHelper.getInstance().findCity(getApplicationContext());
                showCurrentCity(city);
                LocationHelper.getInstance().clearCallback();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        LocationHelper.getInstance().clearCallback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This empties the same list instance that was passed to the adapter and to
        // LocationHelper.setSelectCityList.
        if (cityList != null) {
            cityList.clear();
        }
    }

    private void initViews() {
        setTitle(getString(R.string.select_location));
        setBtnLeft(R.drawable.btn_back, this);

        // Read before currentHeader exists and drawn once it is inflated below; null means no city
        // is known yet, which shows the unknown-location text.
        City city = LocationHelper.getInstance().findCity(getApplicationContext());

        if (this.getIntent().getExtras() != null) {// 传参
            this.locationCode = this.getIntent().getExtras().getString(LOCATION_CODE);
        }

        searchView = findViewById(R.id.search);
        searchView.setOnClickListener(this);

        listView = findViewById(R.id.list);
        cityList = new ArrayList<>();
        cityList.addAll(CityCache.getInstance().getSelectCities(this));
        // Sorting uses SelectCity's natural order. Any exception it throws is swallowed, leaving
        // the cached order, and an empty list is never handed to LocationHelper.
        if (cityList.size() > 0) {
            try {
                Collections.sort(cityList);
            } catch (Exception ex) {
            }
            LocationHelper.getInstance().setSelectCityList(cityList);
        }
        // The adapter gets locationCode so it can mark the caller's current choice.
        adapter = new CitySelectAdapter(this, cityList, this.locationCode);

        currentHeader = LayoutInflater.from(this).inflate(R.layout.select_location_current_header, null);
        showCurrentCity(city);

        footer = LayoutInflater.from(this).inflate(R.layout.select_location_current_footer, null);

        // Both headers go in before setAdapter, the order ListView requires on older Android
        // versions; passing false for isSelectable keeps header taps from acting as item clicks.
        listView.addHeaderView(currentHeader, null, false);
        recommendHeader = LayoutInflater.from(this).inflate(R.layout.select_location_recommend_header, null);
        listView.addHeaderView(recommendHeader, null, false);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.addFooterView(footer);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int postion, long id) {
                try {
                    // Positions passed to this listener count the two headers, so the header count
                    // is subtracted before indexing the adapter: a tap at position 5 becomes item
                    // 3. With N cities the footer sits at N + 2, maps to N, and fails the bounds
                    // check, so footer taps are ignored.
                    int pos = postion - listView.getHeaderViewsCount();
                    if (pos >= 0) {
                        postion = pos;
                    }
                    if (postion >= 0 && postion < adapter.getCount()) {
                        SelectCity sc = (SelectCity) adapter.getItem(postion);
                        String code = sc.getCityId();
                        String name = sc.getCityName();
                        // A list pick is saved under the hope_location_city keys before returning,
                        // as recommended picks are; picking the located city removes these keys
                        // instead.
                        PrefsStore.getInstance().putString("hope_location_city_code", code);
                        PrefsStore.getInstance().putString("hope_location_city_name", name);
                        Intent i = new Intent();
                        i.putExtra(SELECT_CODE, code);
                        i.putExtra(SELECT_NAME, name);
                        setResult(RESULT_OK, i);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        sideBar = findViewById(R.id.sideBar);
        sideBar.setWhat(MSG_SHOW_HINT);
        // Read once from the layout so the hint handlers can restore this width.
        sideBarWidth = sideBar.getLayoutParams().width;
        hintView = findViewById(R.id.tvScrollSectionShow);

        // The hint starts hidden and only MSG_SHOW_HINT reveals it.
        hintView.setVisibility(View.INVISIBLE);

        initRecommend();

        initSideBar();
    }

    // 显示当前城市
    private void showCurrentCity(City cur) {
        // A known city becomes a single CategorySelectView item keyed by its city ID, so
        // setSelectKey(locationCode) highlights it when it matches the caller's code. This can run
        // again on every fix, rebuilding the item and the listener.
        if (cur != null) {
            currentHeader.findViewById(R.id.no_location).setVisibility(View.GONE);
            CategorySelectView.CategoryItem item = new CategorySelectView.CategoryItem();
            item.setValue(cur.getCity());
            item.setKey(cur.getCityID());
            item.setId(0);
            ArrayList<CategorySelectView.CategoryItem> items = new ArrayList<>();
            items.add(item);
            final CategorySelectView categorySelectView = currentHeader.findViewById(R.id.txt);
            categorySelectView.setVisibility(View.VISIBLE);
            categorySelectView.setSelectKey(locationCode);
            categorySelectView.setData(items);
            categorySelectView.refresh();
            categorySelectView.setOnClickListener(new CategorySelectView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, CategorySelectView.CategoryItem selectedItem) {
                    String code = selectedItem.getKey();
                    String name = selectedItem.getValue();

                    // Choosing the located city clears any saved preferred city rather than
                    // storing this one.
                    PrefsStore.getInstance().remove("hope_location_city_code");
                    PrefsStore.getInstance().remove("hope_location_city_name");

                    Intent i = new Intent();
                    i.putExtra(SELECT_CODE, code);
                    i.putExtra(SELECT_NAME, name);
                    setResult(RESULT_OK, i);
                    finish();
                }
            });
        } else {
            // With no city, the selector is hidden and the no_location text shows the
            // unknown-location message.
            currentHeader.findViewById(R.id.no_location).setVisibility(View.VISIBLE);
            currentHeader.findViewById(R.id.txt).setVisibility(View.GONE);
            TextView txt = currentHeader.findViewById(R.id.no_location);
            txt.setText(getString(R.string.select_location_unknown));
        }
    }

    // 推荐城市
    private void initRecommend() {
        // Runs from initViews and again on MSG_LOAD_CITIES. Each run re-registers the listener and
        // re-reads the recommended items from CityCache, so the header follows the refreshed
        // cache; a null or empty result hides the whole recommend block.
        CategorySelectView categorySelectView = recommendHeader.findViewById(R.id.category_select_view);
        categorySelectView.setOnClickListener(new CategorySelectView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, CategorySelectView.CategoryItem selectedItem) {
                String code = selectedItem.getKey();
                String name = selectedItem.getValue();
                PrefsStore.getInstance().putString("hope_location_city_code", code);
                PrefsStore.getInstance().putString("hope_location_city_name", name);
                Intent i = new Intent();
                i.putExtra(SELECT_CODE, code);
                i.putExtra(SELECT_NAME, name);
                setResult(RESULT_OK, i);
                finish();
            }
        });
        ArrayList<CategorySelectView.CategoryItem> items = CityCache.getInstance().getRecommendCities(this);
        if (items == null || items.isEmpty()) {
            recommendHeader.findViewById(R.id.recommend).setVisibility(View.GONE);
        } else {
            // 初始化选中的省市
            categorySelectView.setSelectKey(locationCode);
            categorySelectView.setData(items);
            categorySelectView.refresh();
            recommendHeader.findViewById(R.id.recommend).setVisibility(View.VISIBLE);
        }
    }

    private void initSideBar() {
        // Binds the side bar to the list, offset by the status bar height; it runs again after
        // each reload so the binding follows the refilled list.
        sideBar.bindListView(listView, DeviceInfo.getStatusBarHeight(SelectLocationActivity.this));
        sideBar.setHandler(getHandler());
    }

    /**
     * 拉取城市列表
     */
    private void loadCities() {

        // Network type 0 counts as offline: only a toast is shown and no refresh is asked for, so
        // the list keeps what the cache held at startup.
        boolean networkInvalidate = DeviceInfo.getNetworkType(this) == 0;
        if (networkInvalidate) {
            DialogUtils.showToast(getApplicationContext(),
                    this.getResources().getString(R.string.net_invalidate));
        } else {
            CityCache.getInstance().refreshCities(this, new BaseOperate.OperateCallback() {
                @Override
                public void onFinished() {
                    // The callback only posts a message, so the list and header updates run in
                    // handlerMessage on the handler's thread.
                    getHandler().sendEmptyMessage(MSG_LOAD_CITIES);
                }
            });
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_HINT:
                if (hintView != null) {
                    ViewGroup.LayoutParams lp = sideBar.getLayoutParams();
                    lp.width = sideBarWidth;
                    sideBar.setLayoutParams(lp);

                    // msg.obj must be non-null; its text is what the hint shows.
                    String text = msg.obj.toString();
                    hintView.setText(text);
                    hintView.setVisibility(View.VISIBLE);

                    // The pending task and timer are cancelled before new ones are scheduled, so
                    // quick side-bar moves keep pushing the hide back: the hint disappears 1500 ms
                    // after the latest show, not the first. The daemon Timer's task runs off the
                    // UI thread, which is why it only posts MSG_HIDE_HINT and leaves the views to
                    // the handler.
                    if (hintTask != null) {
                        hintTask.cancel();
                    }
                    if (hintTimer != null) {
                        hintTimer.cancel();
                    }

                    hintTask = new TimerTask() {
                        @Override
                        public void run() {
                            getHandler().sendEmptyMessage(MSG_HIDE_HINT);
                        }
                    };
                    hintTimer = new Timer(true);
                    hintTimer.schedule(hintTask, hintDelay);
                }
                break;
            case MSG_HIDE_HINT:
                if (hintView != null) {
                    hintView.setVisibility(View.INVISIBLE);
                    ViewGroup.LayoutParams lp = sideBar.getLayoutParams();
                    lp.width = sideBarWidth;
                    sideBar.setLayoutParams(lp);
                }
                break;
            case MSG_LOAD_CITIES:
                // Reload order: recommended header first, then the shared list refilled and sorted
                // in place, then adapter notification, then the side bar rebind.
                initRecommend();
                if (cityList == null) {
                    cityList = new ArrayList<>();
                }
                cityList.clear();
                cityList.addAll(CityCache.getInstance().getSelectCities(SelectLocationActivity.this));
                if (cityList.size() > 0) {
                    try {
                        Collections.sort(cityList);
                    } catch (Exception e) {
                    }
                    LocationHelper.getInstance().setSelectCityList(cityList);
                }
                adapter.notifyDataSetChanged();

                initSideBar();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_btn_left:
                finish();
                break;
            case R.id.search:
                // The search screen's choice comes back through onActivityResult under
                // REQUEST_SEARCH.
                startOtherActivity(SearchLocationActivity.class, new Bundle(), REQUEST_SEARCH);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A search pick is passed straight on to this screen's caller without touching the
        // hope_location_city keys; a cancelled search leaves this screen open.
        if (requestCode == REQUEST_SEARCH) {
            if (resultCode == RESULT_OK) {
                String code = data.getStringExtra(SELECT_CODE);
                String name = data.getStringExtra(SELECT_NAME);
                Intent i = new Intent();
                i.putExtra(SELECT_CODE, code);
                i.putExtra(SELECT_NAME, name);
                setResult(RESULT_OK, i);
                finish();
            }
        }
    }
}
