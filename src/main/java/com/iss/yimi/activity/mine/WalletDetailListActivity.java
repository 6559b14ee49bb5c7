/*
 * Shows the paged withdrawal list from the cash detail endpoint, with the same refresh, paging and
 * login flow as the wallet history screen. requestData sends currentPage, and the callback posts
 * the result to handlerMessage. parseJson appends the detail_list rows to records, the list the
 * adapter shows. handlerMessage then advances currentPage, or sets it to -1 and turns load-more
 * off. onClick here handles only the back button.
 */
package com.iss.yimi.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.mine.adapter.WalletDetailAdapter2;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.widget.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletDetailListActivity extends BaseActivity implements View.OnClickListener {
    private final int loginRequestCode = 20000;
    private final int listMessageWhat = 10000;

    private XListView listView = null;
    private ArrayList<JSONObject> records = null;
    private WalletDetailAdapter2 adapter = null;

    /**
     * nextPage is the server's next_page flag. currentPage is the page to request, and becomes -1
     * once the last page has arrived.
     */
    private int nextPage = 0;
    int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_wallet_detail_list_activity);
        initView();
    }

    /**
     * 停止刷新动画，无更多数据功能
     */
    public void finishLoadingNoMore() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setPullLoadEnable(false);
    }

    public void finishLoadingWithTime() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(FormatDataUtils.formatDate("yyyy-MM-dd HH:mm", System
                .currentTimeMillis()));
    }

    /*
     * 未登录时跳转登录页
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!UserManager.getInstance().hasLoginInfo(this)) {
            startOtherActivity(LoginActivity.class, null, loginRequestCode);
        }
    }

    private void initView() {

        setTitle("提现进度");
        setBtnLeft(R.drawable.btn_back, this);
        // records is shared by reference with the adapter, so changes show after
        // notifyDataSetChanged.
        records = new ArrayList<JSONObject>();
        adapter = new WalletDetailAdapter2(this, records);
        listView = (XListView) findViewById(R.id.list);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAdapter(adapter);
        listView.setXListViewListener(new XListView.XListViewListener() {

            @Override
            public void onRefresh() {
                // Refresh resets to page 1 so the next result clears records. Load-more reuses the
                // already advanced currentPage.
                currentPage = 1;
                requestData();
            }

            @Override
            public void onLoadMore() {
                requestData();
            }

        });
        requestData();
    }

    private void requestData() {
        final BaseOperate operate = new BaseOperate();
        String url = ApiUrls.getWalletCashDetailUrl();
        Bundle bundle = new Bundle();
        bundle.putInt("page", currentPage);
        // The result reaches handlerMessage as a listMessageWhat message carrying the operation.
        operate.fetchData(this, url, bundle, new BaseOperate.OperateCallback() {

            @Override
            public void onFinished() {
                getHandler().sendMessage(
                        getHandler().obtainMessage(listMessageWhat, operate));
            }
        });
    }

    /**
     * Missing paging fields default to next_page 0 and current_page 1. An absent or empty
     * detail_list also forces nextPage to 0, which ends paging.
     */
    public void parseJson(JSONObject data) {
        nextPage = data.optInt("next_page", 0);
        currentPage = data.optInt("current_page", 1);
        JSONArray dataArray = data.optJSONArray("detail_list");
        if (dataArray == null || dataArray.length() == 0) {
            nextPage = 0;
            return;
        }
        int len = dataArray.length();
        JSONObject obj = null;
        for (int i = 0; i < len; i++) {
            obj = dataArray.optJSONObject(i);
            records.add(obj);
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case listMessageWhat:
                BaseOperate op = (BaseOperate) msg.obj;
                if (op.checkResult(this)) {
                    JSONObject data = op.getResultJson();
                    // This test runs before parseJson rewrites currentPage, so only a page-1
                    // request replaces the list.
                    if (currentPage == 1) {
                        records.clear();
                    }
                    parseJson(data);
                    finishLoadingWithTime();
                    adapter.notifyDataSetChanged();
                    // 有下一页时页码加一，否则标记为 -1 并关闭加载更多
                    if (nextPage == 1) {
                        currentPage++;
                    } else {
                        currentPage = -1;
                    }
                    // Example: current_page 1 with next_page 1 leaves currentPage at 2 and
                    // load-more on. With next_page 0, currentPage becomes -1 and load-more turns
                    // off.
                    if (currentPage < 0) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    // The empty placeholder depends on all accumulated records, not just this
                    // page.
                    if (records.size() == 0) {
                        findViewById(R.id.no_item_container).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.no_item_container).setVisibility(View.GONE);
                    }
                } else {
                    // On failure, records and currentPage are kept, so the next pull asks for the
                    // same page again.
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
        // An OK login result reloads from page 1; a non-OK login result closes the screen.
        if (resultCode == RESULT_OK) {
            if (requestCode == loginRequestCode) {
                currentPage = 1;
                requestData();
            }
            return;
        }
        if (requestCode == loginRequestCode) {
            finish();
        }
    }
}
