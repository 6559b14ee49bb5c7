/*
 * Shows the user's recommendation prize entries in a pull-to-refresh list, loaded in batches from
 * the recommend endpoint. Each request goes through BaseOperate, whose callback posts the
 * operation to the activity handler, so handlerMessage parses the response and updates the list.
 * Paging is keyed by the create_time of the last item received. The page field doubles as the
 * paging state: 1 means replace the list, larger values mean append, and -1 means there is no more
 * data. onResume sends a user without login info to LoginActivity, and onActivityResult then
 * either closes the screen or reloads from the first page.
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
import com.iss.yimi.activity.mine.adapter.PrizeDetailAdapter;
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
 * <p>奖励明细列表</p>
 */
public class PrizeDetailListActivity extends BaseActivity implements OnClickListener {

    /**
     * Request code for the login screen; onActivityResult acts only on this code.
     */
    private final int requestCodeLogin = 20000;
    private final int messageLoaded = 10000;
    private XListView listView = null;
    private ArrayList<JSONObject> prizes = null;
    private PrizeDetailAdapter adapter = null;

    /**
     * 1 when the last response had next_page set to 1; otherwise 0, which includes a response
     * whose list was empty.
     */
    private int nextPage = 0;
    /**
     * 1 triggers a full reload: no cursor is sent, and the list is cleared on response. Values of
     * 2 and up append using createTime. -1 marks the end and disables pull-to-load.
     */
    private int page = 1;
    /**
     * create_time of the last item of the most recent non-empty batch; it is sent as the cursor
     * for every page after the first.
     */
    private String createTime = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_prize_detail_list_activity);
        initViews();
    }

    /**
     * Stops both indicators and turns off loading more, leaving the refresh time label as it was.
     */
    public void finishLoadWithoutMore() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setPullLoadEnable(false);
    }

    /**
     * Stops both indicators and stamps the refresh label with the current time as yyyy-MM-dd
     * HH:mm; the load-more setting is left unchanged.
     */
    public void finishRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(FormatDataUtils.formatDate("yyyy-MM-dd HH:mm", System.currentTimeMillis()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts login for a result, so the outcome is handled in onActivityResult.
        if (!UserManager.getInstance().hasLoginInfo(this)) {
            startOtherActivity(LoginActivity.class, null, requestCodeLogin);
            return;
        }
    }

    private void initViews() {
        setTitle("推荐奖金");
        setBtnLeft(R.drawable.btn_back, this);

        prizes = new ArrayList<JSONObject>();
        adapter = new PrizeDetailAdapter(this, prizes);
        listView = (XListView) findViewById(R.id.list);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {
                // Resetting page makes requestList omit the cursor and handlerMessage clear the
                // old rows.
                page = 1;
                requestList();
            }

            @Override
            public void onLoadMore() {
                // Requests with the current page and cursor; handlerMessage disables pull-to-load
                // once page becomes -1.
                requestList();
            }
        });

        requestList();
    }

    private void requestList() {

        final BaseOperate operate = new BaseOperate();

        String url = ApiUrls.getMyRecommendUrl();
        Bundle params = new Bundle();
        // The first page carries no cursor; later pages send the last create_time seen.
        if (page > 1) {
            params.putString("create_time", createTime);
        }
        operate.fetchData(this, url, params, new OperateCallback() {
            @Override
            public void onFinished() {
                // The callback only posts the operation; parsing and every view update happen in
                // handlerMessage.
                getHandler().sendMessage(getHandler().obtainMessage(messageLoaded, operate));
            }

        });
    }

    public void parseJson(JSONObject obj) {
        // A missing next_page reads as 0, which ends paging.
        nextPage = obj.optInt("next_page", 0);
        JSONArray array = obj.optJSONArray("recommend_list");
        if (array == null || array.length() == 0) {
            nextPage = 0;
            return;
        }
        final int length = array.length();
        for (int i = 0; i < length; i++) {
            JSONObject item = array.optJSONObject(i);
            prizes.add(item);

            // Only the last item's create_time is kept. With ten items, the value from index 9
            // becomes the cursor for the next request.
            if (i == length - 1) {
                createTime = item.optString("create_time");
            }
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case messageLoaded:
                BaseOperate operate = (BaseOperate) msg.obj;
                if (operate.checkSuccess(this)) {
                    JSONObject obj = operate.getResultJson();
                    // Checked before parsing, while page still reflects the request that was just
                    // answered.
                    if (page == 1) {
                        prizes.clear();
                    }
                    parseJson(obj);
                    finishRefresh();
                    adapter.notifyDataSetChanged();
                    // Example: page 1 answered with next_page 1 becomes page 2. Any other value
                    // sets page to -1, so the next block turns pull-to-load off.
                    if (nextPage == 1) {
                        page++;
                    } else {
                        page = -1;
                    }

                    if (page < 0) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);

                    }
                    // The placeholder reflects the whole accumulated list, not just the latest
                    // batch.
                    if (prizes.size() == 0) {
                        findViewById(R.id.no_item_container).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.no_item_container).setVisibility(View.GONE);
                    }
                } else {
                    // On failure, the rows, page and cursor are left untouched, so the next pull
                    // repeats the same request.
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

            case R.id.item_button_normal_view:
                // Only a JSONObject tag opens PrizeCheckActivity; its string form is passed under
                // the key item.
                Object obj = v.getTag();
                if (obj instanceof JSONObject) {
                    Bundle bundle = new Bundle();
                    bundle.putString("item", obj.toString());
                    startOtherActivity(PrizeCheckActivity.class, bundle);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A login that does not return RESULT_OK closes this screen, and a successful one reloads
        // from the first page.
        if (resultCode != RESULT_OK && requestCode == requestCodeLogin) {
            this.finish();
        } else if (requestCode == requestCodeLogin) {
            page = 1;
            requestList();
        }
    }
}
