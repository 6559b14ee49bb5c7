/*
 * Shows the user's red packet detail entries in a pull-to-refresh list, fetched page by page from
 * the red packet detail endpoint. requestList sends currentPage as the page number through
 * BaseOperate. Its callback posts the operation to the handler, so handlerMessage parses the
 * response and refreshes the adapter. currentPage is both the next page to ask for and the paging
 * state: it is rewritten from the server's current_page, advanced after a response with next_page
 * 1, and set to -1 when there is nothing more. A user without login info is sent to LoginActivity,
 * and the login result either closes the screen or restarts at page 1.
 */
package com.iss.yimi.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.mine.adapter.RedPacketAdapter;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.net.BaseOperate.OperateCallback;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.widget.xlistview.XListView;
import com.iss.yimi.widget.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>我的红包</p>
 */
public class PromotionActivity extends BaseActivity implements OnClickListener {

    /**
     * Request code for the login screen; onActivityResult acts only on this code.
     */
    private final int requestCodeLogin = 20000;
    private final int messageLoaded = 10000;
    private XListView listView = null;
    private ArrayList<JSONObject> list = null;
    private RedPacketAdapter adapter = null;
    private int nextPage = 0;
    /**
     * Package-visible. 1 means the next successful response replaces the list; -1 means paging is
     * over and pull-to-load is off.
     */
    int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_red_activity);
        initViews();
    }

    public void finishLoadWithoutMore() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setPullLoadEnable(false);
    }

    /**
     * Stops both indicators and stamps the refresh label with the current time; the load-more
     * setting is left unchanged.
     */
    public void finishRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(FormatDataUtils.formatDate("yyyy-MM-dd HH:mm", System.currentTimeMillis()));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!UserManager.getInstance().hasLoginInfo(this)) {
            startOtherActivity(LoginActivity.class, null, requestCodeLogin);
            return;
        }
    }

    private void initViews() {
        setTitle(getString(R.string.mine_red));
        setBtnLeft(R.drawable.btn_back, this);

        list = new ArrayList<JSONObject>();
        adapter = new RedPacketAdapter(this, list);
        listView = (XListView) findViewById(R.id.list);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAdapter(adapter);
        listView.setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 1 makes the next successful response clear the list before
                // appending.
                currentPage = 1;
                requestList();
            }

            @Override
            public void onLoadMore() {
                requestList();
            }
        });

        requestList();
    }

    private void requestList() {

        final BaseOperate operate = new BaseOperate();

        String url = ApiUrls.getRedPacketDetailUrl();
        Bundle params = new Bundle();
        // Example: after a first response with next_page 1, currentPage is 2, so the load-more
        // request asks for page 2.
        params.putInt("page", currentPage);
        operate.fetchData(this, url, params, new OperateCallback() {
            @Override
            public void onFinished() {
                getHandler().sendMessage(getHandler().obtainMessage(messageLoaded, operate));
            }

        });
    }

    public void parseJson(JSONObject obj) {
        nextPage = obj.optInt("next_page", 0);
        // The server's current_page, defaulting to 1, replaces the requested page before
        // handlerMessage advances it. An empty detail_list still updates it but forces nextPage to
        // 0.
        currentPage = obj.optInt("current_page", 1);
        JSONArray array = obj.optJSONArray("detail_list");
        if (array == null || array.length() == 0) {
            nextPage = 0;
            return;
        }
        final int length = array.length();
        for (int i = 0; i < length; i++) {
            JSONObject item = array.optJSONObject(i);
            list.add(item);
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case messageLoaded:
                BaseOperate operate = (BaseOperate) msg.obj;
                if (operate.checkSuccess(this)) {
                    JSONObject obj = operate.getResultJson();
                    // Tested before parseJson rewrites currentPage, so it still holds the page
                    // that was requested.
                    if (currentPage == 1) {
                        list.clear();
                    }
                    parseJson(obj);
                    finishRefresh();
                    adapter.notifyDataSetChanged();
                    // Example: a response with current_page 3 and next_page 1 makes the next
                    // request page 4. A next_page of 0 gives -1, and the block below disables
                    // pull-to-load.
                    if (nextPage == 1) {
                        currentPage++;
                    } else {
                        currentPage = -1;
                    }

                    if (currentPage < 0) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);

                    }
                    // The placeholder reflects the whole accumulated list, not just the latest
                    // page.
                    if (list.size() == 0) {
                        findViewById(R.id.no_item_container).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.no_item_container).setVisibility(View.GONE);
                    }
                } else {
                    // Failure only stops the indicators; currentPage is unchanged, so the next
                    // pull retries the same page.
                    listView.stopRefresh();
                    listView.stopLoadMore();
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
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A login that does not return RESULT_OK closes the screen, and a successful one reloads
        // page 1.
        if (resultCode != RESULT_OK && requestCode == requestCodeLogin) {
            this.finish();
        } else if (requestCode == requestCodeLogin) {
            currentPage = 1;
            requestList();
        }
    }
}
