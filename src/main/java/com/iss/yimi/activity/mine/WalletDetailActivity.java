/*
 * Shows a paged wallet history list and opens a detail screen for each entry. initView connects
 * the pull-to-refresh list to requestData, which fetches the page held in currentPage. The network
 * callback posts the finished operation to the activity handler. handlerMessage then merges the
 * parsed rows into details, the list shared with the adapter, and moves currentPage on. onResume
 * sends a logged-out user to login, and onActivityResult either reloads from page 1 or closes the
 * screen, depending on the login result.
 */
package com.iss.yimi.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.mine.adapter.WalletDetailAdapter;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.widget.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * loginRequestCode and detailRequestCode are passed to startOtherActivity; listMessageWhat
     * tags fetch results so that handlerMessage can pick them out.
     */
    private final int loginRequestCode = 20000;
    private final int listMessageWhat = 10000;
    private final int detailRequestCode = 10001;

    private XListView listView = null;
    private ArrayList<JSONObject> details = null;
    private WalletDetailAdapter adapter = null;

    /**
     * nextPage holds the server's next_page flag, where 1 means more pages exist. currentPage is
     * the page to request next: refresh resets it to 1, and it is set to -1 once no page remains.
     */
    private int nextPage = 0;
    int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_wallet_detail_activity);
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

    /**
     * Stops both list animations and stamps the refresh header with the current time. Load-more is
     * left as it is, because handlerMessage decides that right afterwards.
     */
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
        // Runs on every return to the screen, so a session lost while away also redirects. The
        // login result comes back to onActivityResult under loginRequestCode.
        if (!UserManager.getInstance().hasLoginInfo(this)) {
            startOtherActivity(LoginActivity.class, null, loginRequestCode);
        }
    }

    private void initView() {
        setTitle(getString(R.string.mine_wallet_detail));
        setBtnLeft(R.drawable.btn_back, this);
        // The adapter holds this same list object, so later adds and clears only need
        // notifyDataSetChanged to show.
        details = new ArrayList<JSONObject>();
        adapter = new WalletDetailAdapter(this, details);
        listView = (XListView) findViewById(R.id.list);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAdapter(adapter);
        listView.setXListViewListener(new XListView.XListViewListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1 so that handlerMessage clears the old rows.
                // Load-more keeps currentPage, which already points at the next page.
                currentPage = 1;
                requestData();
            }

            @Override
            public void onLoadMore() {
                requestData();
            }

        });
        // Loads page 1 before any user gesture.
        requestData();
    }

    private void requestData() {
        final BaseOperate operate = new BaseOperate();
        String url = ApiUrls.getWalletDetailUrl();
        Bundle bundle = new Bundle();
        bundle.putInt("page", currentPage);
        // This callback runs when the fetch ends. Posting the operation as a message hands the
        // result to handlerMessage under listMessageWhat.
        operate.fetchData(this, url, bundle, new BaseOperate.OperateCallback() {

            @Override
            public void onFinished() {
                getHandler().sendMessage(
                        getHandler().obtainMessage(listMessageWhat, operate));
            }
        });
    }

    /**
     * Copies the response's paging fields and appends every detail_list entry to details. Missing
     * fields default to next_page 0 and current_page 1. An absent or empty detail_list forces
     * nextPage to 0, so handlerMessage then stops paging. Entries that are not objects are added
     * as null by optJSONObject.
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
            details.add(obj);
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case listMessageWhat:
                BaseOperate op = (BaseOperate) msg.obj;
                if (op.checkResult(this)) {
                    JSONObject data = op.getResultJson();
                    // This check runs before parseJson overwrites currentPage. Only a page-1
                    // request (initial load, refresh or reload after login) replaces the rows; any
                    // other page appends.
                    if (currentPage == 1) {
                        details.clear();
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
                    // Example: a response with current_page 2 and next_page 1 leaves currentPage
                    // at 3, and load-more stays on. With next_page 0, currentPage becomes -1 and
                    // load-more turns off.
                    if (currentPage < 0) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    // The placeholder reflects the whole accumulated list, not just this page.
                    if (details.size() == 0) {
                        findViewById(R.id.no_item_container).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.no_item_container).setVisibility(View.GONE);
                    }
                } else {
                    // On a failed check the rows and currentPage stay unchanged, so the next pull
                    // asks for the same page again.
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
            // Item rows carry their view holder as the tag. Its item JSON is passed on as the
            // beanInfo string, which each detail screen parses again.
            case R.id.wallet_item:
                Bundle intentData = new Bundle();
                if (v.getTag() != null) {
                    Object tagObj = v.getTag();
                    if (tagObj instanceof WalletDetailAdapter.WalletDetailViewHolder) {
                        WalletDetailAdapter.WalletDetailViewHolder holder =
                                (WalletDetailAdapter.WalletDetailViewHolder) tagObj;
                        if (holder.item == null) {
                            break;
                        }
                        int changeType = holder.item.optInt("change_type", -1);
                        intentData.putString("beanInfo", holder.item.toString());
                        // change_type picks the screen: 1 opens WalletDetailItemActivity, 12 opens
                        // WalletDetailItem12Activity, and 2 opens WalletDetailItemProcessActivity.
                        // Any other value, including the default -1, opens nothing.
                        if (changeType == 1) {
                            startOtherActivity(WalletDetailItemActivity.class, intentData,
                                    detailRequestCode);
                        }
                        if (changeType == 12) {
                            startOtherActivity(WalletDetailItem12Activity.class, intentData,
                                    detailRequestCode);
                        }
                        if (changeType == 2) {

                            startOtherActivity(WalletDetailItemProcessActivity.class, intentData,
                                    detailRequestCode);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK return from login reloads page 1. A non-OK return from login closes the screen.
        // Results from the detail screens are otherwise ignored.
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
